/*
 * Inflates activity_add_profile with no parent and keeps its root and each child view found by id,
 * so an activity can set the root as its content and reach the views through final fields. The
 * constructor is private, so inflate is the only way to get one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.prime.tv.player.R;

/** View binding of activity_add_profile. */
public class ActivityAddProfileBinding {
    private final View root;
    public final ImageView imgLogo;
    public final ImageView imgProfileAvatar;
    public final LottieAnimationView lottieProfileAvatar;
    public final TextView tvTitle;
    public final TextView btnSave;
    public final EditText etProfileName;
    public final CheckBox checkboxProfilePin;
    public final CheckBox checkboxDefaultProfile;
    public final View btnClear;
    public final View btnChooseAvatar;

    /**
     * Every lookup runs once, against the root given; an id absent from the layout leaves its
     * field null, and a view of another type than its field throws ClassCastException.
     */
    private ActivityAddProfileBinding(View root) {
        this.root = root;
        imgLogo = root.findViewById(R.id.imgLogo);
        imgProfileAvatar = root.findViewById(R.id.imgProfileAvatar);
        lottieProfileAvatar = root.findViewById(R.id.lottieProfileAvatar);
        tvTitle = root.findViewById(R.id.tvTitle);
        btnSave = root.findViewById(R.id.btnSave);
        etProfileName = root.findViewById(R.id.etProfileName);
        checkboxProfilePin = root.findViewById(R.id.checkboxProfilePin);
        checkboxDefaultProfile = root.findViewById(R.id.checkboxDefaultProfile);
        btnClear = root.findViewById(R.id.btnClear);
        btnChooseAvatar = root.findViewById(R.id.btnChooseAvatar);
    }

    public View getRoot() {
        return root;
    }

    public static ActivityAddProfileBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root comes back unattached and is added
        // later, e.g. by setContentView.
        return new ActivityAddProfileBinding(inflater.inflate(R.layout.activity_add_profile, null, false));
    }
}
