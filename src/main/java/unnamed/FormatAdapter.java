/*
 * Binds each string as a RadioButton row and checks the row equal to the stored choice, which
 * stored() reads from PrefManager at every bind. A click calls the listener first and then rebinds
 * every row, so whatever the listener saves is what ends up checked. Focus changes only go to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;

import java.util.List;

/**
 * The choices of a settings list (stream format or device type), the stored one checked: the
 * format list holds RequestNames.FORMAT_AUTO, the layout list the TV and mobile layouts.
 */
public class FormatAdapter extends RecyclerView.Adapter<FormatAdapter.FormatViewHolder> {
    private final Context context;
    private final List<String> items;
    private final FormatListener listener;

    public interface FormatListener {
        void onItemFocus(FormatViewHolder holder, int position, boolean hasFocus);

        void onItemClick(FormatViewHolder holder, int position);
    }

    public static class FormatViewHolder extends RecyclerView.ViewHolder {
        public final RadioButton text;

        FormatViewHolder(View view) {
            super(view);
            // The item_format root must itself be a RadioButton; any other root fails this cast.
            text = (RadioButton) view;
        }
    }

    public FormatAdapter(Context context, List<String> items, FormatListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The item stored as chosen. */
    private String stored() {
        PrefManager prefs = MyApplication.getInstance().getPrefManager();
        // A list holding FORMAT_AUTO compares against the stored stream format; any other list
        // compares against the localized layout label, so its items must match those strings
        // exactly.
        if (items.contains(RequestNames.FORMAT_AUTO)) {
            return prefs.getStreamFormat();
        }
        return context.getString(prefs.isTvLayout() ? R.string.setting_tv_layout : R.string.setting_mobile_layout);
    }

    @Override
    public FormatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FormatViewHolder(LayoutInflater.from(context).inflate(R.layout.item_format, parent, false));
    }

    @Override
    public void onBindViewHolder(FormatViewHolder holder, int position) {
        holder.text.setText(items.get(position));
        holder.text.setChecked(items.get(position).equals(stored()));
        holder.itemView.setOnFocusChangeListener((v, hasFocus) ->
                listener.onItemFocus(holder, holder.getAdapterPosition(), hasFocus));
        holder.itemView.setOnClickListener(v -> {
            listener.onItemClick(holder, holder.getAdapterPosition());
            // Runs after the listener, so rows rebind against the freshly stored value: if the
            // listener stores item 2, only row 2 comes back checked.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
