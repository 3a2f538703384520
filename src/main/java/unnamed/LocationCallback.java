package unnamed;

/** Hears ConnectivityMonitor's speeds: bytes per second down and up. */
public interface LocationCallback {
    void onLocationChanged(double down, double up);
}
