/*
 * Lists a connection's live category names and hands the picked name to the listener. newInstance
 * stores only the connection in the arguments, and onCreate reads it back. onCreateView then loads
 * the connection's categories of type live in the background and sets the adapter when they
 * arrive. The nested comparator sorts models by season name, ignoring case.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundTask;
import unnamed.DialogCallbacks;
import unnamed.OptionsAdapter;

/** The connection's live categories; picking one hands its name to the listener. */
public class LiveCategoryFragment extends Fragment {
    /**
     * Public handle to the category RecyclerView, set again each time onCreateView runs.
     */
    public View categoryView;
    private ConnectionInfoModel connectionInfo;
    private DialogCallbacks.GroupSelectListener listener;

    public static LiveCategoryFragment newInstance(ConnectionInfoModel connectionInfo, String from,
                                                   DialogCallbacks.GroupSelectListener listener, boolean showAll) {
        LiveCategoryFragment fragment = new LiveCategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable("connectionInfo", connectionInfo);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionInfo = requireArguments().getParcelable("connectionInfo");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_category, container, false);
        ((TextView) view.findViewById(R.id.txt_list_title)).setText(R.string.live_categories);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        categoryView = list;
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        new BackgroundTask<Void, List<String>>() {
            @Override
            public List<String> doInBackground(Void... voids) {
                // The uid keeps categories from other connections out of the list, and "live"
                // picks only live categories.
                return AppDatabase.getInstance(view.getContext()).getCategories(connectionInfo.getUid(), "live");
            }

            @Override
            public void onPostExecute(List<String> categories) {
                // The adapter and the click lambda both read this copy, so a position always maps
                // to the same name.
                ArrayList<String> names = new ArrayList<>(categories);
                list.setAdapter(new OptionsAdapter(view.getContext(), names,
                        (holder, position) -> listener.onGroupSelected(names.get(position))));
            }
        }.execute();
        return view;
    }

    /** Orders seasons by their names, ignoring case. */
    public static class ChannelNameComparator implements java.util.Comparator<com.zalnotec.androidx.videoplayer.models.BaseModel> {
        @Override
        public int compare(com.zalnotec.androidx.videoplayer.models.BaseModel a, com.zalnotec.androidx.videoplayer.models.BaseModel b) {
            // Any model that is not a Seasons counts as the empty string, so all of them compare
            // equal and sort before every non-empty name. Comparing "season 10" with "Season 2"
            // after case-folding reaches '1' against '2' first, so "season 10" comes first.
            return String.CASE_INSENSITIVE_ORDER.compare(name(a), name(b));
        }

        private static String name(com.zalnotec.androidx.videoplayer.models.BaseModel model) {
            return model instanceof com.zalnotec.androidx.videoplayer.models.SeriesInfoModel.Seasons
                    ? String.valueOf(((com.zalnotec.androidx.videoplayer.models.SeriesInfoModel.Seasons) model).getName()) : "";
        }
    }
}
