/*
 * Fills each item_app view through AppsRowAdapter's static bind, so the label and icon look the
 * same as in the home row, and then marks the view selected from the app's added flag. Click and
 * long press go to the Listener with the holder's position at the time of the event. The list is
 * kept as given, not copied, so the caller must notify the adapter when it changes it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.ExternalAppModel;

import java.util.List;

/** The installed apps to pick shortcuts from: an added app is shown selected; the item at focusPosition takes focus. */
public class AppsGridAdapter extends RecyclerView.Adapter<AppsGridAdapter.ViewHolder> {
    private final Context context;
    private final List<ExternalAppModel> apps;
    private final Listener listener;
    /**
     * Adapter index of the item that asks for focus when it is bound; a negative or out-of-range
     * value means no item does.
     */
    private final int focusPosition;

    public interface Listener {
        void onItemClick(ViewHolder holder, int position);

        void onItemLongPress(ViewHolder holder, int position);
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

    public AppsGridAdapter(Context context, List<ExternalAppModel> apps, Listener listener, int focusPosition) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
        this.focusPosition = focusPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ExternalAppModel app = apps.get(position);
        AppsRowAdapter.bind(context, holder.icon, holder.name, app);
        // Only a case-insensitive "true" selects the item, and null gives false. Selection is set
        // on every bind because a recycled view may still carry the previous app's state.
        holder.itemView.setSelected("true".equalsIgnoreCase(app.getIsadded()));
        // The position is read when the click happens, not captured at bind, so it stays correct
        // after items are inserted or moved.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongPress(holder, holder.getAdapterPosition());
            // Returning true consumes the long press, so the view does not also fire a click when
            // the key or touch is released.
            return true;
        });
        // Focus is requested each time this position is bound, including rebinding after
        // recycling. With focusPosition 3, the fourth item takes focus as soon as it is bound.
        if (position == focusPosition) {
            holder.itemView.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
