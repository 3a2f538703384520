/*
 * Builds the menu row from MenuModel entries, each inflated from item_dashboard_menu with its icon
 * resource and name. Entry widths come from the layout view passed in, read when each holder is
 * created, and one flag shows or removes the labels for the whole row. Each bind sets click and
 * focus listeners that report the holder with its position at event time.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.MenuModel;

import java.util.List;

/** A home theme's menu row: icon and label per entry; clicks and focus go to the listener. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    public interface OnMenuClickListener {
        void onItemClick(ViewHolder holder, int position);

        void onItemFocused(ViewHolder holder, int position, boolean focused);
    }

    private final Context context;
    private final List<MenuModel> items;
    private final OnMenuClickListener listener;
    private final boolean showLabels;
    private final View layout;

    /** Each entry takes a sixth of the layout's width; labels show when showLabels is set. */
    public MenuAdapter(Context context, List<MenuModel> items, OnMenuClickListener listener, boolean showLabels, View layout) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.showLabels = showLabels;
        this.layout = layout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dashboard_menu, parent, false);
        // The layout has width 0 until it is measured, and then the inflated width is kept. A
        // width of 1920 px gives 320 px per entry, and 1000 px gives 166 by integer division.
        if (layout.getWidth() > 0) {
            // Holders made before a width change keep their old width, since only creation sets
            // it.
            view.getLayoutParams().width = layout.getWidth() / 6;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuModel item = items.get(position);
        holder.icon.setImageResource(item.getMenuIcon());
        holder.name.setText(item.getMenuName());
        // GONE, not INVISIBLE, so a hidden label takes no room in the entry.
        holder.name.setVisibility(showLabels ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> listener.onItemFocused(holder, holder.getAdapterPosition(), hasFocus));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_icon);
            name = itemView.findViewById(R.id.menu_name);
        }
    }
}
