/*
 * Each bind casts the list entry to a season and counts the series' episodes whose season text
 * equals that season's number. It shows the name, or "Season N" when the name is null, with the
 * localized count. Clicks and every bind go to the listener, which runs after the defaults and so
 * can restyle the card; updateData swaps the list and redraws all of it.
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
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.SeriesInfoModel;

import java.util.List;

/** A series' seasons as cards (name and number of episodes), for the Netflix-style details' season row. */
public class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.SeasonViewHolder> {
    private final Context context;
    private List<BaseModel> seasons;
    private final OnItemClickListener listener;
    private final SeriesInfoModel seriesInfo;

    public interface OnItemClickListener {
        void onItemClick(SeasonViewHolder holder, int position, View view);

        void onBind(SeasonViewHolder holder, int position);
    }

    public static class SeasonViewHolder extends RecyclerView.ViewHolder {
        public final TextView seasonName;
        public final TextView episodeCount;

        SeasonViewHolder(View view) {
            super(view);
            seasonName = view.findViewById(R.id.txt_season);
            episodeCount = view.findViewById(R.id.txt_episode_count);
        }
    }

    /** vertical is the caller's layout choice; the cards are the same either way. */
    public SeasonsAdapter(Context context, List<BaseModel> seasons, boolean vertical, OnItemClickListener listener,
                          SeriesInfoModel seriesInfo) {
        this.context = context;
        this.seasons = seasons;
        this.listener = listener;
        this.seriesInfo = seriesInfo;
    }

    public void updateData(List<BaseModel> seasons) {
        this.seasons = seasons;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SeasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SeasonViewHolder(LayoutInflater.from(context).inflate(R.layout.item_season, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SeasonViewHolder holder, int position) {
        // Every entry must be a SeriesInfoModel.Seasons, or this cast throws.
        SeriesInfoModel.Seasons season = (SeriesInfoModel.Seasons) seasons.get(position);
        String number = String.valueOf(season.getSeason_number());
        int count = 0;
        // Matching is by exact text: season_number 2 becomes "2" and matches episodes whose season
        // is "2" but not "02". Each bind scans the whole episode list.
        for (SeriesInfoModel.Episodes episode : seriesInfo.getEpisodesList()) {
            if (number.equals(episode.getSeason())) {
                count++;
            }
        }
        holder.seasonName.setText(season.getName() != null ? season.getName() : "Season " + number);
        holder.episodeCount.setText(context.getString(R.string.str_episode_count, count));
        // The position is read at click time, so it follows moves made since the bind; it is -1
        // (NO_POSITION) if the item has been removed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition(), v));
        listener.onBind(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards.
        return seasons == null ? 0 : seasons.size();
    }
}
