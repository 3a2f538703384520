package unnamed;

import android.app.Activity;
import android.app.Dialog;

/** Runs an action on a locked item once the parental PIN is given. */
public class ParentalControlHelper {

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

    /** A locked item asks for the PIN while parental control is on. */
    public static boolean isLocked(boolean parentalControl, String groupName) {
        return parentalControl && com.zalnotec.androidx.videoplayer.MyApplication.getInstance().getPrefManager().isParentalEnabled();
    }
}
