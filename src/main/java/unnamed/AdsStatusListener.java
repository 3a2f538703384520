package unnamed;

/** Told when the ads state changes (the remove-ads purchase), so a screen can show or hide its offer. */
public interface AdsStatusListener {
    void onAdsStatusChanged();
}
