/*
 * Polls the device's total received and sent byte counters once a second on the main thread and
 * gives each listener the bytes moved since the previous poll. start begins the loop; stop ends it
 * and forgets the last counters, so after a restart the first poll only records a baseline.
 */
package unnamed;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Measures the device's network speed once a second and tells its listeners, from start until stop. */
public class ConnectivityMonitor {
    /** Which traffic is measured. */
    public enum Type {ALL}

    private final List<NetworkSpeedListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 marks that there is no earlier sample, so the first run reports nothing.
     */
    private long lastRx = -1;
    private long lastTx = -1;
    private final Runnable measure = new Runnable() {
        @Override
        public void run() {
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();
            if (lastRx >= 0) {
                // A copy is iterated so that a listener may register or unregister during its own
                // callback.
                for (NetworkSpeedListener listener : new ArrayList<>(listeners)) {
                    // E.g. 5000 then 8000 received bytes reports 3000; a negative difference, as
                    // after a counter reset, is reported as 0.
                    listener.onSpeedUpdate(Math.max(0, rx - lastRx), Math.max(0, tx - lastTx));
                }
            }
            lastRx = rx;
            lastTx = tx;
            handler.postDelayed(this, 1000);
        }
    };

    public ConnectivityMonitor(Type type) {
    }

    public void start() {
        // Removing first keeps a second start from running two loops at once.
        handler.removeCallbacks(measure);
        handler.post(measure);
    }

    public void stop() {
        handler.removeCallbacks(measure);
        lastRx = -1;
        lastTx = -1;
    }

    public void register(NetworkSpeedListener listener) {
        listeners.add(listener);
    }

    public void unregister(NetworkSpeedListener listener) {
        listeners.remove(listener);
    }
}
