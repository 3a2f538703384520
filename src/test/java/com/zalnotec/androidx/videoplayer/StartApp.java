/*
 * Runs the app from the command line. main hands the one Robolectric test class to JUnit, prints
 * each failure's trace and exits with 0 or 1 by the result. The test starts the server and reaches
 * a screen in one of two ways: following the launcher's chain of started screens, or signing in
 * through the options and the playlist form. It then prints that screen's class and view tree, and
 * it stops the server even when a step throws.
 */
package com.zalnotec.androidx.videoplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The app's start (README): runs the stand-in server on this machine, points the app's config
 * address at it, launches SplashActivity under Robolectric and prints the screen it reaches. With
 * -Dstart.account=USER:PASSWORD (an account of stubs/data/catalogue.json), it then signs in to
 * that account as a user would and prints home.
 */
public class StartApp {

    public static void main(String[] args) {
        // The work runs as a JUnit test so that RobolectricTestRunner can set up the simulated
        // Android environment it needs.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            StandInServer server = AppRun.startServer();
            try {
                String account = System.getProperty("start.account");
                // The account is split at each colon and only the first two parts are used.
                // "demo:demo123" gives user demo and password demo123, a password holding a colon
                // is cut there, and a value with no colon throws ArrayIndexOutOfBoundsException.
                Activity screen = account == null ? AppRun.startSplash(server)
                        : AppRun.open(AppRun.login(server, account.split(":")[0], account.split(":")[1]));
                // Without an account, the loop follows each started screen and passes by any that
                // finishes while being built. It stops at the first that stays, or keeps the
                // current screen when that screen finishes without starting another (nextScreen
                // returns null).
                for (Intent next; account == null && (next = AppRun.nextScreen(screen)) != null; ) {
                    screen = AppRun.open(next);
                    if (screen.isFinishing()) {
                        continue;
                    }
                    break;
                }
                System.out.println("Screen: " + screen.getClass().getName());
                // Printing starts at the content frame, so the window's own decor views are left
                // out.
                print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
            } finally {
                server.stop();
            }
        }

        private static void print(View view, String indent) {
            // A view with an id prints its resource entry name as #name, and one without prints no
            // id.
            String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            String state = view.isEnabled() ? "" : " (disabled)";
            System.out.println(indent + view.getClass().getSimpleName() + id + text + state);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
