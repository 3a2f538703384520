package unnamed;

/** Hears the network speed a ConnectivityMonitor measures: download and upload, in bytes per second. */
public interface NetworkSpeedListener {
    void onSpeedUpdate(double downloadSpeed, double uploadSpeed);
}
