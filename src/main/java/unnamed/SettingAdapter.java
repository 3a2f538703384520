/*
 * Each bind fills a tile's label and icon from its SettingModel, wires focus and click to the
 * listener, and lets onBindItem adjust the tile last. Gaining focus and clicking both report the
 * holder's current adapter position, so remote navigation and selection reach the host screen.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.SettingModel;

import java.util.List;

/** The tiles of the settings menu: icon and label (the profile tile: the profile's name). */
public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.ViewHolder> {
    private final Activity activity;
    private final List<SettingModel> items;
    private final Listener listener;

    public interface Listener {
        void onBindItem(@NonNull ViewHolder holder, int position);

        void onItemFocus(ViewHolder holder, int position);

        void onItemClick(@NonNull ViewHolder holder, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_setting);
            name = view.findViewById(R.id.tv_setting);
        }
    }

    public SettingAdapter(Activity activity, List<SettingModel> items, Listener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SettingModel item = items.get(position);
        holder.name.setText(item.getSettingname());
        // An icon id of 0 marks a tile without its own drawable, and such a tile shows the avatar.
        holder.icon.setImageResource(item.getSetingic() != 0 ? item.getSetingic() : R.drawable.ic_avatar);
        // The listener is set again on each bind because holders are recycled; losing focus
        // reports nothing.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) listener.onItemFocus(holder, holder.getAdapterPosition());
        });
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
        // Called after the defaults, so the host can override the text, the icon or the listeners.
        listener.onBindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the caller changes it and then notifies the adapter.
        return items.size();
    }
}
