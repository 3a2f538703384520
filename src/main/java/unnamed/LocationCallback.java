package unnamed;

/** Hears the network speed a ConnectivityMonitor measures: download and upload, in bytes per second. */
public interface LocationCallback {
    void onLocationChanged(double download, double upload);
}
