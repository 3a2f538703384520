package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;

/** The app's dialogs; the one showing is kept so that dismissDialogs can close it. */
public class DialogUtils {
    private static AlertDialog current;
    private static Context owner;

    public static void showWaitDialog(Context context, String message) {
        show(context, new AlertDialog.Builder(context).setMessage(message).setCancelable(false));
    }

    /** Closes the dialog showing, unless its screen has closed (and taken the dialog with it). */
    public static void dismissDialogs() {
        if (current != null && current.isShowing() && UtilMethods.isContextValid(owner)) {
            current.dismiss();
        }
        current = null;
        owner = null;
    }

    private static AlertDialog show(Context context, AlertDialog.Builder builder) {
        dismissDialogs();
        owner = context;
        current = builder.show();
        return current;
    }

    /** Asks before leaving the app; yes runs onExit, or closes the app's screens when it is null. */
    public static void showExitDialog(Activity activity, Runnable onExit) {
        show(activity, new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    if (onExit != null) {
                        onExit.run();
                    } else {
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton(R.string.no, null));
    }

    /**
     * Asks for the parental PIN. The right PIN confirms to the listener, or closes the screen
     * when there is none.
     */
    public static void showPinDialog(Activity activity, DialogCallbacks.ConfirmDialogListener listener) {
        showPinDialog(activity, MyApplication.getInstance().getPrefManager().getParentalPin(),
                listener != null ? listener : new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        activity.finish();
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                });
    }

    /** Asks for a PIN: the right one confirms to the listener, a wrong one keeps the dialog with an error. */
    public static void showPinDialog(Activity activity, String pin, DialogCallbacks.ConfirmDialogListener listener) {
        EditText pinInput = new EditText(activity);
        pinInput.setId(R.id.et_pin);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        AlertDialog dialog = show(activity, new AlertDialog.Builder(activity)
                .setTitle(R.string.enter_pin)
                .setView(pinInput)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onCancel((Dialog) d)));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (!pinInput.getText().toString().equals(pin)) {
                pinInput.setError(activity.getString(R.string.wrong_pin));
                return;
            }
            dialog.dismiss();
            listener.onConfirm(dialog);
        });
    }

    /** Asks to confirm the message: yes confirms to the listener, no cancels. */
    public static void showConfirmDialog(Context context, String message, DialogCallbacks.ConfirmDialogListener listener) {
        show(context, new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> listener.onConfirm((Dialog) dialog))
                .setNegativeButton(R.string.no, (dialog, which) -> listener.onCancel((Dialog) dialog)));
    }
}
