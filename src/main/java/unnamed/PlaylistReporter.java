/*
 * Sends a stored playlist's uid, name and extra fields to the signed-in user's cloud playlist
 * address as a multipart form POST through CloudSyncTask. No request is made when no user, or no
 * user id, is stored. The callback builds the form when asked and only logs errors; the response
 * and success callbacks do nothing.
 */
package unnamed;

import android.app.Activity;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.models.OnlineUserModel;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.util.Map;

/** Adds a stored playlist to the signed-in cloud account; without one it does nothing. */
public class PlaylistReporter {

    public static void report(Activity activity, long uid, String name, Map<String, String> fields) {
        OnlineUserModel user = MyApplication.getInstance().getPrefManager().getOnlineUser();
        // A stored user without an id counts as signed out, since the form cannot be built without
        // userid.
        if (user == null || user.getUserId() == null) {
            return;
        }
        new CloudSyncTask(activity, CloudSyncTask.POST, user.getOnlineAddM3uList(), null, new ApiCallback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String message, int code) {
                UtilMethods.log("PlaylistReporter", message);
            }

            @Override
            public RequestBody buildRequest() {
                MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("userid", user.getUserId())
                        .addFormDataPart("playlist_uid", String.valueOf(uid))
                        .addFormDataPart("name", name);
                // Each map entry is added as another form part after the fixed three; a key such
                // as "name" adds a second part with that name.
                fields.forEach(form::addFormDataPart);
                return form.build();
            }
        }).execute();
    }
}
