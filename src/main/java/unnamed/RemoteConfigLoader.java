/*
 * load fetches the url with the given headers through CloudSyncTask, and onResponse parses the
 * body as a RemoteConfigModel. onSuccess counts the server addresses that are new to the current
 * config, replaces the app-wide config with the loaded one and saves it. onError, or a body that
 * was not parsed, reaches the listener as zero added plus a message.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.models.DnsModel;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads the remote config from its server. A loaded config becomes the app's config and is kept
 * for the next start; the listener hears how many server addresses it added, or the error.
 */
public class RemoteConfigLoader {

    public interface OnDnsUpdated {
        void onUpdated(int added, String error);
    }

    public void load(Context context, String url, OnDnsUpdated listener, Map<String, String> headers) {
        new CloudSyncTask(context, CloudSyncTask.GET, url, headers, new ApiCallback() {
            private RemoteConfigModel config;
            private String error;

            @Override
            public void onResponse(String response) {
                try {
                    config = new Gson().fromJson(response, RemoteConfigModel.class);
                } catch (JsonParseException e) {
                    error = context.getString(R.string.str_error_unknown);
                }
            }

            @Override
            public void onSuccess() {
                // config is set only when onResponse parsed a body. Otherwise the parse error
                // text, or the generic unknown-error text, goes through onError.
                if (config == null) {
                    onError(error != null ? error : context.getString(R.string.str_error_unknown), 0);
                    return;
                }
                Set<String> known = new HashSet<>();
                for (DnsModel dns : MyApplication.getRemoteConfig().getDnsArray()) {
                    known.add(dns.getmUrl());
                }
                int added = 0;
                // Set.add is true only for a url not seen before, so duplicates within the new
                // list count once: current {a, b} and new {b, c, c} give added = 1.
                for (DnsModel dns : config.getDnsArray()) {
                    if (known.add(dns.getmUrl())) {
                        added++;
                    }
                }
                MyApplication.remoteConfig = config;
                MyApplication.getInstance().getPrefManager().setRemoteConfig(config);
                listener.onUpdated(added, null);
            }

            @Override
            public void onError(String message, int code) {
                listener.onUpdated(0, message);
            }
        }).execute();
    }
}
