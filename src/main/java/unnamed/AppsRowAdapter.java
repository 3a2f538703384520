/*
 * Inflates item_app views, optionally fixing their height, and fills each one through the static
 * bind, which AppsGridAdapter also calls. Click, long press and focus gain go to the Listener with
 * the holder's adapter position read at event time, so indices stay right after the list changes.
 * bind asks the PackageManager for the launcher icon by package name. When the package is gone it
 * clears the icon, so a recycled view never shows another app's picture.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.ExternalAppModel;

import java.util.List;

/** Home's row of app shortcuts: each app's icon and label, as tall as the row. */
public class AppsRowAdapter extends RecyclerView.Adapter<AppsRowAdapter.ViewHolder> {
    private final Context context;
    private final List<ExternalAppModel> apps;
    private final Listener listener;
    /**
     * Item height in pixels written into each view's layout params; zero or less keeps the height
     * from the layout file.
     */
    private final int height;

    public interface Listener {
        void onItemClick(ViewHolder holder, int position);

        void onItemLongPress(ViewHolder holder, int position);

        void onItemFocused(ViewHolder holder, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_app_icon);
            name = view.findViewById(R.id.txt_app_name);
        }
    }

    public AppsRowAdapter(Context context, List<ExternalAppModel> apps, Listener listener, int height, int width) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
        this.height = height;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        if (height > 0) {
            // The layout params exist here because inflating with a parent, even without
            // attaching, makes the inflater create params that match that parent.
            view.getLayoutParams().height = height;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bind(context, holder.icon, holder.name, apps.get(position));
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongPress(holder, holder.getAdapterPosition());
            return true;
        });
        // Only gaining focus is reported, so the listener hears about each newly focused item
        // once, and losing focus is ignored.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) listener.onItemFocused(holder, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /** Shows the app's label and its launcher icon (none when it is no longer installed). */
    static void bind(Context context, ImageView icon, TextView name, ExternalAppModel app) {
        // The label is set before the icon lookup, so it shows even when the lookup fails.
        name.setText(app.getPlayer_name());
        try {
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getPlayer_package_name()));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageDrawable(null);
        }
    }
}
