/*
 * Checks the premium purchase page. A demo login reaches the dashboard, the premium page is asked
 * for from there, and the fragment it hosts is found by its class-name tag. Clicking buy leaves
 * the status at not bought and keeps the button visible.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.fragments.PurchaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest extends StandInTest {

    @Test
    public void premiumPageOpensAndShowsUnpaid() {
        DashBoardActivity home = AppRun.open(AppRun.loginDemo(server));
        SessionManager.showPremiumPage(home, false);
        PurchaseActivity page = AppRun.open(shadowOf(home).getNextStartedActivity());
        // If no fragment carries this tag, premium is null and the click below throws.
        PurchaseFragment premium = (PurchaseFragment) page.getSupportFragmentManager()
                .findFragmentByTag(PurchaseFragment.class.getName());
        premium.buyButton.performClick();
        assertEquals("Premium not bought", premium.statusText.getText().toString());
        assertEquals(View.VISIBLE, premium.buyButton.getVisibility());
    }
}
