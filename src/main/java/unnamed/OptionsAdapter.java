/*
 * Shows each string of the options list as a TextView row from item_popup. Clicks go to one
 * ItemClickListener, with the holder and its position at click time. The list is read as it is
 * now, not copied, and rows set no focus handling of their own.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;

import java.util.List;

/** The rows of a popup list of options. */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.PopupViewHolder> {
    private final Context context;
    private final List<String> options;
    private final ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(PopupViewHolder holder, int position);
    }

    public static class PopupViewHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        PopupViewHolder(View view) {
            super(view);
            // The item_popup root must be a TextView, or this cast fails.
            text = (TextView) view;
        }
    }

    public OptionsAdapter(Context context, List<String> options, ItemClickListener listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public PopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PopupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(PopupViewHolder holder, int position) {
        holder.text.setText(options.get(position));
        // The position is RecyclerView.NO_POSITION (-1) if the row is clicked while it is being
        // removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
