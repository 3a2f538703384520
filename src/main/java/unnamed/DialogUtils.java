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
import com.zalnotec.androidx.videoplayer.views.FlowLayout;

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

    /**
     * Asks before leaving: yes exits (closes the app's screens when there is no callback), restart
     * opens the screen anew, no stays.
     */
    public static void showExitDialog(Activity activity, DialogCallbacks.ExitCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_confirm)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    if (callback != null) {
                        callback.onExit();
                    } else {
                        activity.finishAffinity();
                    }
                })
                .setNegativeButton(R.string.no, null);
        if (callback != null) {
            builder.setNeutralButton(R.string.restart, (dialog, which) -> callback.onRestart());
        }
        show(activity, builder);
    }

    /** Lets the user pick a multi-screen layout (FlowLayout's LAYOUT_ constants, in the order of R.array.multi_layouts). */
    public static void showLayoutDialog(Activity activity, DialogCallbacks.LayoutTypeCallback callback) {
        int[] types = {FlowLayout.LAYOUT_2, FlowLayout.LAYOUT_3A, FlowLayout.LAYOUT_3B, FlowLayout.LAYOUT_4A,
                FlowLayout.LAYOUT_4B, FlowLayout.LAYOUT_6};
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_layout)
                .setCancelable(false)
                .setItems(R.array.multi_layouts, (dialog, which) -> callback.onLayoutTypeSelected(types[which])));
    }

    /** A message with OK, which continues. */
    public static void showMessageDialog(Activity activity, String message, DialogCallbacks.ConnectionLimitCallback callback) {
        show(activity, new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> callback.onContinue()));
    }

    /** Asks to confirm the message: yes confirms to the listener, no cancels. */
    public static void showConfirmDialog(Context context, String message, DialogCallbacks.ConfirmDialogListener listener) {
        show(context, new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> listener.onConfirm((Dialog) dialog))
                .setNegativeButton(R.string.no, (dialog, which) -> listener.onCancel((Dialog) dialog)));
    }

    /** Lets the user pick the channel order; the current one (sortKey) is checked. */
    public static void showSortDialog(Activity activity, DialogCallbacks.SortListener listener, String sortKey) {
        int[] types = {0, 1, 3, 4};
        int checked = 0;
        for (int i = 0; i < types.length; i++) {
            if (String.valueOf(types[i]).equals(sortKey)) {
                checked = i;
            }
        }
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(R.string.sort_by)
                .setSingleChoiceItems(R.array.sort_types, checked, (dialog, which) -> {
                    dialog.dismiss();
                    listener.onSortSelected((Dialog) dialog, types[which]);
                }));
    }

    /** Asks to confirm, with an icon and the buttons' words: each button closes the dialog and calls its listener. */
    public static void showConfirmDialog(Activity activity, int icon, String title, String message, String yes, String no,
                                         android.view.View.OnClickListener onYes, android.view.View.OnClickListener onNo) {
        AlertDialog dialog = show(activity, new AlertDialog.Builder(activity)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, null)
                .setNegativeButton(no, null));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onYes.onClick(v);
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
            dialog.dismiss();
            onNo.onClick(v);
        });
    }

    /** Asks for the settings password (the parental PIN). */
    public static void showSettingsPasswordDialog(Activity activity, DialogCallbacks.PasswordListener listener) {
        showPinDialog(activity, MyApplication.getInstance().getPrefManager().getParentalPin(),
                new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        listener.onPasswordAccepted(dialog);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        listener.onCancel(dialog);
                    }
                });
    }

    /**
     * Asks to record a 24/7 channel; yes hands its stream, name and the recordings path to the
     * recording plugin.
     */
    public static void showRecordingDialog(Context context, com.zalnotec.androidx.videoplayer.models.LiveChannelModel247 channel,
                                           String name, String url, com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel connection) {
        showConfirmDialog(context, context.getString(R.string.dialog_start_recording), new DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                android.content.Intent intent = context.getPackageManager().getLaunchIntentForPackage(AppConstants.RECORDING_PACKAGE);
                if (intent != null) {
                    context.startActivity(intent.putExtra("url", url).putExtra("name", name)
                            .putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath()));
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Asks to record a stream now for the minutes given; yes hands its address, file name, the
     * minutes and the recordings folder to the recording plugin.
     */
    public static void showRecordDialog(Activity activity, String name, String url, int minutes,
                                        com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel connection, boolean is247) {
        showConfirmDialog(activity, activity.getString(R.string.dialog_start_recording), new DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                android.content.Intent intent = activity.getPackageManager().getLaunchIntentForPackage(AppConstants.RECORDING_PACKAGE);
                if (intent != null) {
                    activity.startActivity(intent.putExtra("url", url).putExtra("name", name).putExtra("duration", minutes)
                            .putExtra("path", MyApplication.getInstance().getPrefManager().getRecordingPath()));
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }
}
