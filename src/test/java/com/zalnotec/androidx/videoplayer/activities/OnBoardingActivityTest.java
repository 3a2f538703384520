/*
 * Checks the onboarding slides that follow the splash screen once privacy is accepted, and that
 * onboarding is skipped once it is done. Both tests set and read flags through the application's
 * PrefManager, which setUp fetches.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest extends StandInTest {
    private PrefManager prefs;

    @Before
    public void setUp() {
        prefs = MyApplication.getInstance().getPrefManager();
    }

    @Test
    public void firstStartShowsTheSlidesUntilDone() {
        // Privacy must already be accepted for the splash screen to lead to onboarding.
        prefs.setPrivacyAccepted(true);
        Intent intent = AppRun.nextScreen(AppRun.startSplash(server));
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, intent).setup().get();
        assertFalse(onboarding.isFinishing());
        TextView title = onboarding.findViewById(R.id.txtSlideTitle);
        TextView next = onboarding.findViewById(R.id.btnNext);
        assertEquals("Welcome", title.getText().toString());
        next.performClick();
        // Back from the second slide returns to the first, titled Welcome.
        onboarding.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Welcome", title.getText().toString());
        next.performClick();
        // Two more clicks reach the third and last slide, whose button reads Get started.
        next.performClick();
        assertEquals("Get started", next.getText().toString());
        // The last click stores the done flag, returns RESULT_OK and finishes.
        next.performClick();
        assertTrue(prefs.isOnboardingDone());
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).getResultCode());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void finishesAtOnceWhenDone() {
        prefs.setOnboardingDone(true);
        // Started without an intent, the activity finishes during setup because the flag is set.
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        assertTrue(onboarding.isFinishing());
    }
}
