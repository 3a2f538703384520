package com.zalnotec.androidx.videoplayer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalnotec.androidx.videoplayer.activities.SplashActivity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Paths;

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

    /** Points the app's config address at the server and starts SplashActivity. */
    public static SplashActivity startSplash(StandInServer server) {
        MyApplication.remoteConfig = null;
        MyApplication.getInstance().getPrefManager().setRemoteConfigUrl(server.getBaseUrl() + "/config");
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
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
}
