package com.zalnotec.androidx.videoplayer.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.castsdk.device.CastDeviceConnectionListener;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Casting through the cast SDK: the devices it finds, the one connected and the video sent to it.
 * The cast SDK is a stand-in here: it finds no devices, so none connects.
 */
public class CastUtils {
    /** The cast devices found on the network, by name. */
    public final List<String> devices = new ArrayList<>();
    private String connectedDevice;
    private boolean videoError;

    /** Lists the devices found; picking one connects it and tells the listener. */
    public void showCastDeviceList(Activity activity, CastDeviceConnectionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.cast_to);
        if (devices.isEmpty()) {
            builder.setMessage(R.string.no_cast_devices);
        } else {
            builder.setItems(devices.toArray(new String[0]), (dialog, which) -> {
                connectedDevice = devices.get(which);
                videoError = false;
                if (listener != null) {
                    listener.onConnected(connectedDevice);
                }
            });
        }
        builder.setNegativeButton(R.string.cancel, null).show();
    }

    public boolean isDeviceConnected() {
        return connectedDevice != null;
    }

    public boolean isVideoError() {
        return videoError;
    }

    /** Sends the video to the connected device. */
    public void castVideo(String url, String name, String icon) {
        videoError = !isDeviceConnected();
    }

    public void disconnect() {
        connectedDevice = null;
    }
}
