package unnamed;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures the device's download and upload speed (bytes per second over the last second, from
 * TrafficStats) and reports it to the registered listeners while started.
 */
public class ConnectivityMonitor {
    /** Which traffic is measured. */
    public enum NetworkType {
        ALL
    }

    private final List<LocationCallback> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastRx;
    private long lastTx;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();
            for (LocationCallback listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(Math.max(0, rx - lastRx), Math.max(0, tx - lastTx));
            }
            lastRx = rx;
            lastTx = tx;
            handler.postDelayed(this, 1000);
        }
    };

    public ConnectivityMonitor(NetworkType type) {
    }

    public void start() {
        lastRx = TrafficStats.getTotalRxBytes();
        lastTx = TrafficStats.getTotalTxBytes();
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        listeners.clear();
    }

    public void register(LocationCallback listener) {
        listeners.add(listener);
    }

    public void unregister(LocationCallback listener) {
        listeners.remove(listener);
    }
}
