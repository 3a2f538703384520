/*
 * Checks the device authorization page: it lists the account's devices with this device first,
 * adds a device from a scan result, and removes one after confirmation. This device's id is
 * written to the app_prefs shared preferences, and the camera permission is granted, before
 * settings open. The add step hands a result to the activity that the add button started, with an
 * id and a name separated by a comma. The removal step uses the bound view holder's remove button
 * and the dialog's positive button, then rechecks both the list and the count label.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.activities.SettingListActivityTest;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.models.LoginDeviceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsDeviceAuthFragmentTest extends StandInTest {

    @Test
    public void listsTheAccountsDevicesThisOneFirstAddsAScannedOneAndRemovesOne() {
        // this device is the account's kitchen TV; its camera may be used
        MyApplication.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putString("device_id", "TV-KITCHEN").apply();
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        Intent started = SettingListActivityTest.clickTile(SettingListActivityTest.openSettings(server), "Device authorization");
        // The "Device authorization" tile starts its screen with request tag 28.
        assertEquals(28, started.getIntExtra("req_tag", 0));
        SettingsDeviceAuthFragment page = (SettingsDeviceAuthFragment) ((SettingsFragmentActivity) AppRun.open(started)).currentFragment;
        // The list checks start only once the page's devices list has entries.
        AppRun.waitUntil(() -> !page.devices.isEmpty());
        assertEquals(List.of("Kitchen TV", "Anna's phone"), names(page));
        // Two logged devices out of a maximum of 5.
        assertEquals("Logged devices: 2/5", page.devicesCountText.getText().toString());

        page.addDeviceButton.performClick();
        ShadowActivity host = shadowOf(page.requireActivity());
        // receiveResult answers the intent the add button started. SCAN_RESULT carries the new
        // device's id, then its display name after a comma.
        host.receiveResult(host.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "TV-BEDROOM, Bedroom TV"));
        AppRun.waitUntil(() -> page.devices.size() == 3);
        assertEquals(List.of("Kitchen TV", "Anna's phone", "Bedroom TV"), names(page));

        RecyclerView list = page.deviceRecycler;
        // Row 1 is "Anna's phone". Its remove button is read from the bound view holder, so the
        // wait requires that holder to exist.
        AppRun.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(com.prime.tv.player.R.id.tv_btn_remove_device).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> page.devices.size() == 2);
        assertEquals(List.of("Kitchen TV", "Bedroom TV"), names(page));
        // One device was added and one removed, so the count is back at 2 of 5.
        assertEquals("Logged devices: 2/5", page.devicesCountText.getText().toString());
    }

    /**
     * Collects the device names in list order, so the assertions check order as well as content.
     */
    private static List<String> names(SettingsDeviceAuthFragment page) {
        List<String> names = new ArrayList<>();
        for (LoginDeviceModel device : page.devices) {
            names.add(device.getDeviceName());
        }
        return names;
    }
}
