/*
 * Shows each ExternalPlayerModel of the list as one row of its name and package, inflated from
 * item_external_player. The list is kept by reference, so a caller that changes it must notify the
 * adapter itself. Each bind sets fresh click, focus and long-click listeners on the row, and these
 * pass the holder and its current adapter position to the one ItemActionListener.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.ExternalPlayerModel;

import java.util.List;

/** External players by name and package: click, focus and long click go to the listener. */
public class ExternalPlayerAdapter extends RecyclerView.Adapter<ExternalPlayerAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Held, not copied: getItemCount and every bind read it as it is now.
     */
    private final List<ExternalPlayerModel> players;
    private final ItemActionListener listener;

    public interface ItemActionListener {
        void onItemClick(ViewHolder viewHolder, int position);

        void onItemFocused(ViewHolder viewHolder, int position, boolean hasFocus);

        void onItemLongClick(ViewHolder viewHolder, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView packageName;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_player_name);
            packageName = view.findViewById(R.id.tv_player_package);
        }
    }

    public ExternalPlayerAdapter(Activity activity, List<ExternalPlayerModel> players, ItemActionListener listener) {
        this.activity = activity;
        this.players = players;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_external_player, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(players.get(position).getPlayer_name());
        holder.packageName.setText(players.get(position).getPlayer_package_name());
        // The position is read when the event fires, not when the row is bound, so it follows
        // moved rows; it is RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) ->
                listener.onItemFocused(holder, holder.getAdapterPosition(), hasFocus));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder, holder.getAdapterPosition());
            // Returning true consumes the long click, so no ordinary click follows it on release.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return players.size();
    }
}
