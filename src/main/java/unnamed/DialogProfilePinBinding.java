/*
 * Inflates dialog_profile_pin without a parent and finds its title, PIN field and two buttons
 * once, exposing them as fields; getRoot returns the inflated view for the dialog.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prime.tv.player.R;

/** View binding of dialog_profile_pin. */
public class DialogProfilePinBinding {
    private final View root;
    public final TextView tvTitle;
    public final EditText etPin;
    public final View btnCancel;
    public final View btnOk;

    /**
     * The constructor is private, so inflate is the only way to build one.
     */
    private DialogProfilePinBinding(View root) {
        this.root = root;
        tvTitle = root.findViewById(R.id.tvTitle);
        etPin = root.findViewById(R.id.etPin);
        btnCancel = root.findViewById(R.id.btnCancel);
        btnOk = root.findViewById(R.id.btnOk);
    }

    public View getRoot() {
        return root;
    }

    public static DialogProfilePinBinding inflate(LayoutInflater inflater) {
        return new DialogProfilePinBinding(inflater.inflate(R.layout.dialog_profile_pin, null, false));
    }
}
