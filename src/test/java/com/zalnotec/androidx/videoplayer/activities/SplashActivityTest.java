/*
 * Tests where the splash screen sends the app on start-up, based on stored consent, onboarding,
 * stored connections and whether the server answers. Each test starts a splash through AppRun
 * against the inherited server and reads the next screen it starts. prefs is taken from the
 * application before each test so that flags can be set before a start. The remote config's legal
 * message is checked both in memory and in preferences, and it must still be there when the server
 * is stopped.
 */
package com.zalnotec.androidx.videoplayer.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalnotec.androidx.videoplayer.AppRun;
import com.zalnotec.androidx.videoplayer.StandInTest;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends StandInTest {
    private PrefManager prefs;

    @Before
    public void setUp() {
        prefs = MyApplication.getInstance().getPrefManager();
    }

    @Test
    public void freshInstallLoadsConfigAndAsksConsent() {
        Intent next = AppRun.nextScreen(AppRun.startSplash(server));
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MyApplication.getRemoteConfig().getLegal_msg().contains("Legal notice"));
        assertTrue(prefs.getRemoteConfig().getLegal_msg().contains("Legal notice"));
    }

    @Test
    public void asksForTheRecordingPermissionsUntilGrantedAndGoesOn() {
        SplashActivity denied = AppRun.startSplash(server);
        // A splash without granted permissions asks for the required set and still goes on to
        // privacy.
        assertArrayEquals(SplashActivity.REQUIRED_PERMISSIONS, shadowOf(denied).getLastRequestedPermission().requestedPermissions);
        assertEquals(PrivacyActivity.class.getName(), AppRun.nextScreen(denied).getComponent().getClassName());
        // The splash started with true, named granted, also requests the required set and moves on
        // to privacy.
        SplashActivity granted = AppRun.startSplash(server, true);
        assertArrayEquals(SplashActivity.REQUIRED_PERMISSIONS, shadowOf(granted).getLastRequestedPermission().requestedPermissions);
        assertEquals(PrivacyActivity.class.getName(), AppRun.nextScreen(granted).getComponent().getClassName());
        // A third plain start records no permission request.
        assertNull(shadowOf(AppRun.startSplash(server)).getLastRequestedPermission());
    }

    @Test
    public void storedConsentAndOnboardingAreSkippedForSignInOrAStoredConnection() {
        prefs.setPrivacyAccepted(true);
        prefs.setOnboardingDone(true);
        SplashActivity splash = AppRun.startSplash(server);
        // With both flags set and no stored connection, the splash goes straight to the sign-in
        // options and finishes.
        assertEquals(NewTVLoginOptionActivity.class.getName(), AppRun.nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ConnectionInfoModel stored = new ConnectionInfoModel();
        AppDatabase.getInstance(splash).insertConnection(stored);
        // A single stored connection that is not yet the default sends the app to playlist login.
        Intent playlists = AppRun.nextScreen(AppRun.startSplash(server));
        assertEquals(PlaylistLoginActivity.class.getName(), playlists.getComponent().getClassName());
        // A missing tab extra reads as 0, so the playlists tab must be set explicitly.
        assertEquals(PlaylistLoginActivity.TAB_PLAYLISTS, playlists.getIntExtra(PlaylistLoginActivity.EXTRA_TAB, 0));

        // Once the connection is marked default, start-up goes to profile choice instead.
        AppDatabase.getInstance(splash).updateDefault(stored, true);
        Intent profiles = AppRun.nextScreen(AppRun.startSplash(server));
        assertEquals(ChooseProfileActivity.class.getName(), profiles.getComponent().getClassName());
    }

    @Test
    public void consentGivenGoesToOnboardingAndDeclinedCloses() {
        SplashActivity splash = AppRun.startSplash(server);
        Intent privacy = AppRun.nextScreen(splash);
        prefs.setPrivacyAccepted(true);
        // Consent is stored before the result is delivered, so the splash finds it accepted when
        // the result arrives.
        shadowOf(splash).receiveResult(privacy, Activity.RESULT_OK, new Intent());
        Intent onboarding = AppRun.nextScreen(splash);
        assertEquals(OnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());
        assertTrue(onboarding.getBooleanExtra("startup_device_select", false));

        // Declined consent together with a cancelled result closes the splash.
        prefs.setPrivacyAccepted(false);
        SplashActivity again = AppRun.startSplash(server);
        shadowOf(again).receiveResult(AppRun.nextScreen(again), Activity.RESULT_CANCELED, new Intent());
        assertTrue(again.isFinishing());
    }

    @Test
    public void unreachableServerKeepsTheStoredConfig() {
        // The first start fetches and stores the config, and the second start, with the server
        // stopped, must fall back on that stored copy.
        AppRun.nextScreen(AppRun.startSplash(server));
        server.stop();
        Intent next = AppRun.nextScreen(AppRun.startSplash(server));
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MyApplication.getRemoteConfig().getLegal_msg().contains("Legal notice"));
    }
}
