/*
 * Sends usage events to App Center Analytics through the static Analytics.trackEvent, with one
 * shared instance for the non-static methods. Most events carry a fixed name and a one-entry
 * property map keyed by the calling screen's simple class name; logEvent and trackSettingClick put
 * the value in the event name instead. startSession and endSession share the sessionStart field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.microsoft.appcenter.analytics.Analytics;

import java.util.Collections;

/** Usage events, sent to App Center Analytics (nothing is sent until App Center is started). */
public class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, String value) {
        // Name and value are joined with no separator, e.g. "open" and "Live" give the event
        // "openLive".
        Analytics.trackEvent(name + value);
    }

    public void trackClick(Fragment fragment, String button) {
        Analytics.trackEvent("CLICK", Collections.singletonMap(fragment.getClass().getSimpleName(), button));
    }

    /** Where a playlist or login came from. */
    public void trackSource(String source) {
        Analytics.trackEvent("SOURCE", Collections.singletonMap("source", source));
    }

    public static void trackScreen(String screen, Activity activity) {
        Analytics.trackEvent("SCREEN", Collections.singletonMap(activity.getClass().getSimpleName(), screen));
    }

    /**
     * Only startSession sets it; a later startSession overwrites it, so one session is timed at a
     * time.
     */
    private long sessionStart;

    /** Marks the start of a playback session; endSession reports its length. */
    public void startSession() {
        sessionStart = System.currentTimeMillis();
    }

    public void endSession(String screen, String player) {
        // The length is in whole seconds, truncated: 125,900 ms gives "125"; the key joins screen
        // and player with a space.
        Analytics.trackEvent("SESSION", Collections.singletonMap(screen + " " + player,
                String.valueOf((System.currentTimeMillis() - sessionStart) / 1000)));
    }

    public static void logMessage(String message, Context context) {
        Analytics.trackEvent("MESSAGE", Collections.singletonMap(context.getClass().getSimpleName(), message));
    }

    public void trackClick(Activity activity, String button) {
        Analytics.trackEvent("CLICK", Collections.singletonMap(activity.getClass().getSimpleName(), button));
    }

    /** The home theme shown. */
    public void trackLayout(String layout) {
        Analytics.trackEvent("LAYOUT", Collections.singletonMap("layout", layout));
    }

    public void trackClick(View view, Fragment fragment) {
        // The value is the view's id entry name, e.g. btn_play; getResourceEntryName throws
        // Resources.NotFoundException for a view with no id.
        Analytics.trackEvent("CLICK", Collections.singletonMap(fragment.getClass().getSimpleName(),
                view.getResources().getResourceEntryName(view.getId())));
    }

    public void trackSettingClick(String setting) {
        Analytics.trackEvent("SETTING " + setting);
    }
}
