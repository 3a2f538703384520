/*
 * When the start button is clicked, shows a running message and downloads the whole file at the
 * config's speed test URL in a BackgroundTask. It counts the bytes and times the run with
 * System.nanoTime. The speed in megabits per second then goes to resultText, or the unknown-error
 * text when opening or reading fails.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;

import java.io.InputStream;
import java.net.URL;

import unnamed.BackgroundTask;

/** Times a download of the config's speed test file and shows the speed (settings tile 14). */
public class SettingsSpeedTestFragment extends Fragment {
    /**
     * Set in onCreateView; written once before each run and once after it.
     */
    public TextView resultText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_text, container, false);
        resultText = root.findViewById(R.id.tv_settings_text);
        TextView start = root.findViewById(R.id.btn_settings_action);
        start.setVisibility(View.VISIBLE);
        start.setText(R.string.settings_speed_test);
        start.setOnClickListener(v -> measure());
        return root;
    }

    private void measure() {
        // Read at click time, so each run uses the config as it stands then.
        String url = MyApplication.getRemoteConfig().getSpeed_test_url();
        resultText.setText(R.string.speed_test_running);
        new BackgroundTask<Void, Double>() {
            @Override
            public Double doInBackground(Void... nothing) {
                long start = System.nanoTime();
                long bytes = 0;
                // Reads in 8192-byte chunks; only the byte count is kept and the data is thrown
                // away.
                byte[] buffer = new byte[8192];
                try (InputStream in = new URL(url).openStream()) {
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        bytes += read;
                    }
                } catch (Exception e) {
                    // Any exception while opening or reading gives null, which onPostExecute shows
                    // as the unknown-error text.
                    return null;
                }
                // Bits over seconds over a million. For example, 25,000,000 bytes in 4 s gives
                // 200,000,000 bits / 4 = 50,000,000 bit/s, or 50.0 Mbps; the timed span includes
                // opening the connection.
                return bytes * 8 / ((System.nanoTime() - start) / 1e9) / 1e6;
            }

            @Override
            public void onPostExecute(Double mbps) {
                // Skipped when the fragment is detached, since getString needs an attached
                // fragment.
                if (isAdded()) {
                    resultText.setText(mbps == null ? getString(R.string.str_error_unknown) : getString(R.string.speed_test_result, mbps));
                }
            }
        }.execute();
    }
}
