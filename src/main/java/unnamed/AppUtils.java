package unnamed;

import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import android.provider.Settings;
import android.text.format.DateFormat;
import java.util.Locale;
import java.text.SimpleDateFormat;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;

public class AppUtils {

    /** Shows the app's image named by key (the bundled drawable given). */
    public static void loadImage(Context context, String key, ImageView imageView, int drawableRes) {
        imageView.setImageResource(drawableRes);
    }

    /** Login from a phone by QR code is offered on TVs. */
    public static boolean isQrLoginSupported(Context context) {
        return isTvDevice(context);
    }

    /** True on a TV: the device runs in television UI mode. */
    public static boolean isTvDevice(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Guide times as hours and minutes, 24-hour or 12-hour as the device is set. */
    public static SimpleDateFormat createTimeFormat(Context context) {
        return new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a", Locale.getDefault());
    }

    /**
     * A stream's address: a playlist's own link (the .m3u8 one when asked for it), else the
     * account's server path type/username/password/id.extension.
     */
    public static String buildStreamUrl(Context context, ConnectionInfoModel connection, String type, String streamId,
                                        String extension, String linkTS, String linkM3u8) {
        if ("playlist".equalsIgnoreCase(connection.getType())) {
            return "m3u8".equals(extension) && linkM3u8 != null ? linkM3u8 : linkTS;
        }
        return connection.getDomain_url() + "/" + type + "/" + connection.getUsername() + "/"
                + connection.getPassword() + "/" + streamId + "." + extension;
    }

    /** This install's id, sent to the player SDK. */
    public static String getClientId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
