/*
 * Inflates dialog_avatar_chooser with no parent and looks up its vgvAvatarCategories grid once, so
 * callers reach the view through a field; getRoot gives the view to put in a dialog.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import com.prime.tv.player.R;

/** View binding of dialog_avatar_chooser. */
public class DialogAvatarChooserBinding {
    private final View root;
    public final VerticalGridView vgvAvatarCategories;

    private DialogAvatarChooserBinding(View root) {
        this.root = root;
        vgvAvatarCategories = root.findViewById(R.id.vgvAvatarCategories);
    }

    public View getRoot() {
        return root;
    }

    /**
     * With a null parent, the layout params of the layout's root apply only once the view is
     * attached.
     */
    public static DialogAvatarChooserBinding inflate(LayoutInflater inflater) {
        return new DialogAvatarChooserBinding(inflater.inflate(R.layout.dialog_avatar_chooser, null, false));
    }
}
