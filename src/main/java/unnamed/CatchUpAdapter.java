/*
 * Inflates item_catch_up rows and sets each one focusable or not from the constructor flag. It
 * then fills the time and title from the show. Each bind first wires the click, which reports the
 * holder's adapter position read at click time. It then calls the listener's onBind with the bound
 * position, after the text is set, so the caller can restyle or focus the row last.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.models.CatchupShowModel;

import java.util.List;

/** The catch-up panel's rows: a past programme's start and title; a click hands it to the listener. */
public class CatchUpAdapter extends RecyclerView.Adapter<CatchUpAdapter.ViewHolder> {
    private final Context context;
    private final List<CatchupShowModel> shows;
    /**
     * Applied when a view is created, not when it is bound, so every row of this adapter shares
     * the same focusability.
     */
    private final boolean focusable;
    private final OnCatchUpClickListener listener;

    public interface OnCatchUpClickListener {
        void onBind(ViewHolder holder, int position);

        void onItemClick(ViewHolder holder, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView time;
        public final TextView title;

        public ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.txt_catch_up_time);
            title = view.findViewById(R.id.txt_catch_up_title);
        }
    }

    public CatchUpAdapter(Context context, List<CatchupShowModel> shows, boolean focusable, OnCatchUpClickListener listener) {
        this.context = context;
        this.shows = shows;
        this.focusable = focusable;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_catch_up, parent, false);
        // With focusable false, a D-pad cannot move onto the rows.
        view.setFocusable(focusable);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CatchupShowModel show = shows.get(position);
        holder.time.setText(show.getStart());
        holder.title.setText(show.getProgramTitle());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
        // onBind receives the position passed to this bind, which can differ from the click's
        // later adapter position if the list changes in between.
        listener.onBind(holder, position);
    }

    @Override
    public int getItemCount() {
        return shows.size();
    }
}
