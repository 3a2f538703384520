/*
 * Inflates activity_new_tv_login_option with no parent and keeps its root and child views found by
 * id, for an activity to use as content and reach through final fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;

/** View binding of activity_new_tv_login_option. */
public class ActivityNewTvLoginOptionBinding {
    private final View rootView;
    public final ImageView imgLogo;
    /**
     * A RecyclerView and a leanback HorizontalGridView are both looked up; each field is null if
     * the layout has no view with that id.
     */
    public final RecyclerView rvChooseOption;
    public final HorizontalGridView hgvChooseOption;
    public final View view;
    public final TextView txtLabel;
    public final View imgSelector;

    /**
     * Protected, so a subclass can bind a view it inflated itself; inflate covers the usual case.
     */
    protected ActivityNewTvLoginOptionBinding(View rootView) {
        this.rootView = rootView;
        imgLogo = rootView.findViewById(R.id.imgLogo);
        rvChooseOption = rootView.findViewById(R.id.rvChooseOption);
        hgvChooseOption = rootView.findViewById(R.id.hgvChooseOption);
        view = rootView.findViewById(R.id.view);
        txtLabel = rootView.findViewById(R.id.txtLabel);
        imgSelector = rootView.findViewById(R.id.imgSelector);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityNewTvLoginOptionBinding inflate(LayoutInflater inflater) {
        return new ActivityNewTvLoginOptionBinding(inflater.inflate(R.layout.activity_new_tv_login_option, null, false));
    }
}
