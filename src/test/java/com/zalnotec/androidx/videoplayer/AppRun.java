package com.zalnotec.androidx.videoplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.activities.PlaylistLoginActivity;
import com.zalnotec.androidx.videoplayer.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test help: the stand-in server on a free port, and the app's start from its launcher. */
public final class AppRun {
    private AppRun() {
    }

    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer(Paths.get("stubs/data"), 0);
        server.start();
        return server;
    }

    /** Points the app's config address at the server and starts SplashActivity; the user denies the permissions it asks for. */
    public static SplashActivity startSplash(StandInServer server) {
        return startSplash(server, false);
    }

    /** Points the app's config address at the server and starts SplashActivity; the user grants or denies the permissions it asks for. */
    public static SplashActivity startSplash(StandInServer server, boolean grant) {
        MyApplication.remoteConfig = null;
        MyApplication.getInstance().getPrefManager().setRemoteConfigUrl(server.getBaseUrl() + "/config");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(splash).getNextStartedActivity(); // the system's permission dialog, answered here
            if (grant) {
                shadowOf(splash.getApplication()).grantPermissions(asked.requestedPermissions);
            }
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        return splash;
    }

    /** Starts the app with consent and onboarding stored, and builds the screen it opens. */
    public static <T extends Activity> T startToSignIn(StandInServer server) {
        MyApplication.getInstance().getPrefManager().setPrivacyAccepted(true);
        MyApplication.getInstance().getPrefManager().setOnboardingDone(true);
        return open(nextScreen(startSplash(server)));
    }

    /** Builds the activity an intent starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until the activity opens another screen (returned) or finishes (null). */
    public static Intent nextScreen(Activity activity) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || activity.isFinishing()) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " went nowhere in 10 s");
    }

    /** Runs the main thread, its clock keeping pace, until the condition holds, 10 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** From the start, signs in to the stand-in server's demo account; returns the intent that opens home. */
    public static Intent loginDemo(StandInServer server) {
        return login(server, "demo", "demo123");
    }

    /**
     * From the start, as a user would: the sign-in options, Add playlist, Xstream, the account in
     * the form, then the saved playlist, which FetchDataActivity loads; returns the intent that
     * opens home.
     */
    public static Intent login(StandInServer server, String username, String password) {
        Activity signIn = startToSignIn(server);
        Activity options = open(clickOption(signIn, 0));
        PlaylistLoginActivity playlists = open(clickOption(options, 1));
        ((EditText) playlists.findViewById(R.id.et_xstream_name)).setText("Demo");
        ((EditText) playlists.findViewById(R.id.et_xstream_username)).setText(username);
        ((EditText) playlists.findViewById(R.id.et_xstream_password)).setText(password);
        ((EditText) playlists.findViewById(R.id.et_xstream_url)).setText(server.getBaseUrl());
        playlists.findViewById(R.id.btn_xstream_login).performClick();
        ListView list = playlists.findViewById(R.id.list_playlists);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return nextScreen(open(shadowOf(playlists).getNextStartedActivity()));
    }

    /** Clicks an option of a sign-in options screen; returns the intent it starts. */
    private static Intent clickOption(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvChooseOption);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks a view of a screen and builds the screen it starts. */
    public static <T extends Activity> T openFrom(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return open(shadowOf(activity).getNextStartedActivity());
    }
}
