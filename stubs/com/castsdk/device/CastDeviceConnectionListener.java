/*
 * Stand-in for the cast SDK's device connection listener com.castsdk.device.CastDeviceConnectionListener
 * (not served by any registry; a cast device is a device). The app implements it to hear about
 * the cast device it connects to and the video it sends.
 */
package com.castsdk.device;

public interface CastDeviceConnectionListener {
    void onConnected(Object deviceSession);

    void onDisConnected(Object deviceSession);

    void onVideoPlayedSuccess(Object videoSession);

    void onVideoPlayedError(Object videoSession);
}
