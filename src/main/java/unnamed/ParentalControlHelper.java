package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.zalnotec.androidx.videoplayer.MyApplication;

/**
 * Parental control of locked channels: while a parental PIN is set, a locked channel plays only
 * after the PIN, which then holds for the rest of its category (group) until another is unlocked.
 */
public class ParentalControlHelper {
    private static String unlockedGroup;

    /** Whether a channel with this lock flag, in this group, needs the PIN. */
    public static boolean isLocked(boolean locked, String group) {
        return locked && MyApplication.getInstance().getPrefManager().isParentalEnabled()
                && (group == null || !group.equals(unlockedGroup));
    }

    /** Runs the action at once, or after the right PIN when locked. */
    public static void checkParental(Context context, boolean locked, String group, Runnable action) {
        if (!isLocked(locked, group)) {
            action.run();
            return;
        }
        DialogUtils.showPinDialog((Activity) context, new DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                unlockedGroup = group;
                action.run();
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
    }

    /** Runs the action at once when not locked, else after the PIN dialog confirms. */
    public static void checkParentalControl(Activity activity, boolean locked, String groupName, Runnable action) {
        if (!locked) {
            action.run();
            return;
        }
        DialogUtils.showPinDialog(activity, new DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                action.run();
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
