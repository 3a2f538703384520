/*
 * Stand-in for the ads/video SDK player com.gms.ads.vsdk.BluePlayer (a private SDK, not served).
 * It attaches to its view and shows nothing.
 */
package com.gms.ads.vsdk;

import android.content.Context;
import android.os.Bundle;

import androidx.media3.ui.BluePlayerView;

public class BluePlayer {
    private BluePlayerView view;

    public BluePlayer(Context context, boolean live, Object listener, String partner, String appName,
                      String clientId, boolean debug, Bundle config) {
    }

    public BluePlayer initPlayer(BluePlayerView view) {
        this.view = view;
        return this;
    }

    public void onRelease() {
        view = null;
    }
}
