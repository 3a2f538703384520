/*
 * Both entry points build the same share Intent: ACTION_SEND of any type, carrying the stream
 * name, its url and the recording folder from the saved preferences. The user then picks the
 * receiving app from a chooser titled with the stream name.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;

/** Hands a recording to the recording plugin app: the stream's name and address, and the folder. */
public class RecordingHelper {
    public static void startRecording(Context context, LiveChannelModel channel, String name, String url,
                                      ConnectionInfoModel connection) {
        send(context, name, url);
    }

    public static void startRecording247(Context context, LiveChannelModel247 channel, String name, String url,
                                         ConnectionInfoModel connection) {
        send(context, name, url);
    }

    private static void send(Context context, String name, String url) {
        // The folder is read from preferences on each call, so a changed setting applies to the
        // next recording.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("*/*")
                .putExtra("name", name)
                .putExtra("url", url)
                .putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath());
        context.startActivity(Intent.createChooser(intent, name));
    }
}
