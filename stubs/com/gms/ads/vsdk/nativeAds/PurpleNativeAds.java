/*
 * Stand-in for the private ads SDK's native ad com.gms.ads.vsdk.nativeAds.PurpleNativeAds (not
 * served by any registry): it attaches to its placeholder and shows nothing.
 */
package com.gms.ads.vsdk.nativeAds;

import android.app.Activity;
import android.widget.FrameLayout;

public class PurpleNativeAds {
    public PurpleNativeAds(Activity activity, FrameLayout placeholder, String adUnit) {
    }
}
