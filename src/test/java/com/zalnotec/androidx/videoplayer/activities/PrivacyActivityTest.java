/*
 * Checks the privacy consent screen reached from the splash screen. openFromStart builds it from
 * the intent the splash screen starts and runs it through setup. Agreeing stores consent and
 * returns RESULT_OK. The exit button and back both return RESULT_CANCELED and leave consent unset.
 * A last test checks the legal text shown on the screen.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest extends StandInTest {

    private PrivacyActivity openFromStart() {
        return Robolectric.buildActivity(PrivacyActivity.class,
                AppRun.nextScreen(AppRun.startSplash(server))).setup().get();
    }

    @Test
    public void agreeWaitsForTheCheckboxThenStoresConsent() {
        PrivacyActivity privacy = openFromStart();
        TextView agree = privacy.findViewById(R.id.btnIAgree);
        // Agree stays disabled until the checkbox frame is clicked.
        assertFalse(agree.isEnabled());
        privacy.findViewById(R.id.flCheckBoxIAgree).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        assertTrue(MyApplication.getInstance().getPrefManager().isPrivacyAccepted());
        assertEquals(Activity.RESULT_OK, shadowOf(privacy).getResultCode());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void exitAndBackDecline() {
        PrivacyActivity privacy = openFromStart();
        privacy.findViewById(R.id.btnExit).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(privacy).getResultCode());
        assertTrue(privacy.isFinishing());

        // A fresh instance is opened because the first one has finished.
        PrivacyActivity again = openFromStart();
        again.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
        // Neither way of declining stored consent.
        assertFalse(MyApplication.getInstance().getPrefManager().isPrivacyAccepted());
    }

    @Test
    public void legalMessageComesFromTheConfig() {
        PrivacyActivity privacy = openFromStart();
        String legal = ((TextView) privacy.findViewById(R.id.txtLegalMsg)).getText().toString();
        // The legal text comes from the config, and its HTML tags do not appear in the shown text.
        assertTrue(legal.startsWith("Legal notice"));
        assertFalse(legal.contains("<h3>"));
    }
}
