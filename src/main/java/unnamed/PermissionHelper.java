/*
 * Wraps one activity, made by with, to check permissions through ContextCompat and to turn a
 * request's result array into one granted or denied callback.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Tells whether an activity holds runtime permissions. */
public class PermissionHelper {
    private final Activity activity;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    /** All the permissions are granted. */
    public boolean hasPermissions(String... permissions) {
        // With no permissions given, the loop never runs and the answer is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Answers a permission request: granted when every permission asked was granted. */
    public void handleResult(int requestCode, String[] permissions, int[] results, PermissionCallback callback) {
        // An empty result array counts as denied, as no grant was reported.
        if (results.length == 0) {
            callback.onDenied();
            return;
        }
        // Stops at the first refusal, so onDenied is called once: results GRANTED, DENIED give one
        // onDenied.
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied();
                return;
            }
        }
        callback.onGranted();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
