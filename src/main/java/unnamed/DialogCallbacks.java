/*
 * Gathers the listener interfaces that the app's dialogs call back on, such as the PIN, exit,
 * layout, message, sort and settings-password dialogs of DialogUtils.
 */
package unnamed;

import android.app.Dialog;

import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;

public class DialogCallbacks {

    public interface ConfirmDialogListener {
        void onConfirm(Dialog dialog);

        /**
         * Does nothing by default, so callers need only onConfirm; DialogUtils calls it from its
         * no and cancel buttons.
         */
        default void onCancel(Dialog dialog) {
        }
    }

    public interface GroupSelectListener {
        void onGroupSelected(String groupName);

        void onChannelSelected(LiveChannelWithEpgModel channel);
    }

    public interface ExitCallback {
        void onExit();

        void onRestart();
    }

    public interface LayoutTypeCallback {
        void onLayoutTypeSelected(int layoutType);
    }

    public interface ConnectionLimitCallback {
        void onContinue();
    }

    public interface SortListener {
        /**
         * sortType is the value picked in the sort dialog of DialogUtils: 0, 1, 3 or 4.
         */
        void onSortSelected(android.app.Dialog dialog, int sortType);
    }

    public interface PasswordListener {
        void onPasswordAccepted(Dialog dialog);

        void onCancel(Dialog dialog);
    }
}
