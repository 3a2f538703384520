/*
 * Shows one row per plugin, with its name and a status text chosen by whether the plugin's package
 * is installed on the device. Clicks and long clicks go to the ItemListener given at construction,
 * with the holder and its current position. The list is kept by reference, so changes to it appear
 * only after the owner notifies the adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.plugins.PluginsModel;

import java.util.List;

/** The rows of the app plugins: name, and whether it is installed. */
public class PluginsAdapter extends RecyclerView.Adapter<PluginsAdapter.ViewHolder> {
    private final Context context;
    private final List<PluginsModel> plugins;
    private final ItemListener listener;

    public interface ItemListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);

        void onItemLongClick(RecyclerView.ViewHolder holder, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView status;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.text_plugin_name);
            status = view.findViewById(R.id.text_plugin_status);
        }
    }

    public PluginsAdapter(Context context, List<PluginsModel> plugins, ItemListener listener) {
        this.context = context;
        this.plugins = plugins;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_plugin, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PluginsModel plugin = plugins.get(position);
        holder.name.setText(plugin.getName());
        // Installation is checked on every bind, so a row shows an install or removal the next
        // time it is rebound, for example after scrolling back or a notify call.
        holder.status.setText(AppUtils.isAppInstalled(context, plugin.getPkg_name())
                ? R.string.plugin_installed : R.string.plugin_install);
        // The position is read when the click happens, not captured at bind, so it stays right
        // after rows move; during a removal it can be RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder, holder.getAdapterPosition());
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return plugins.size();
    }
}
