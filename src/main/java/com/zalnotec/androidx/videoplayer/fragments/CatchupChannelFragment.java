/*
 * Shows one category's live channels as a text list and passes the picked channel to the listener.
 * newInstance puts the connection and the category name in the arguments, and onCreate reads them
 * back. onCreateView then queries the database for that connection's channels in the category and
 * builds the adapter once the result arrives. The row labels and the channel list are kept in the
 * same order, so a click's position picks the matching channel.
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
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundTask;
import unnamed.DialogCallbacks;
import unnamed.OptionsAdapter;

/** The live channels of one category, each with its guide; picking one hands it to the listener. */
public class CatchupChannelFragment extends Fragment {
    /**
     * Its uid limits the database query to this connection's channels.
     */
    private ConnectionInfoModel connectionInfo;
    /**
     * The category name serves both as the list title and as the query filter.
     */
    private String group;
    private DialogCallbacks.GroupSelectListener listener;

    public static CatchupChannelFragment newInstance(ConnectionInfoModel connectionInfo, String group,
                                                     DialogCallbacks.GroupSelectListener listener) {
        CatchupChannelFragment fragment = new CatchupChannelFragment();
        Bundle args = new Bundle();
        args.putParcelable("connectionInfo", connectionInfo);
        args.putString("group", group);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionInfo = requireArguments().getParcelable("connectionInfo");
        group = requireArguments().getString("group");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_category, container, false);
        ((TextView) view.findViewById(R.id.txt_list_title)).setText(group);
        RecyclerView list = view.findViewById(R.id.recycler_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The query runs in doInBackground, and the adapter is set only in onPostExecute, so the
        // list stays empty until the result arrives.
        new BackgroundTask<Void, List<LiveChannelWithEpgModel>>() {
            @Override
            public List<LiveChannelWithEpgModel> doInBackground(Void... voids) {
                return AppDatabase.getInstance(view.getContext()).getLiveChannelsWithEpg(connectionInfo.getUid(), group);
            }

            @Override
            public void onPostExecute(List<LiveChannelWithEpgModel> channels) {
                ArrayList<String> names = new ArrayList<>();
                for (LiveChannelWithEpgModel channel : channels) {
                    // A label is the number, two spaces, then the name: number 101 and name News
                    // give "101  News".
                    names.add(channel.getLiveTVModel().getNum() + "  " + channel.getLiveTVModel().getName());
                }
                // position indexes channels directly, which works because names was filled from
                // channels in the same order.
                list.setAdapter(new OptionsAdapter(view.getContext(), names,
                        (holder, position) -> listener.onChannelSelected(channels.get(position))));
            }
        }.execute();
        return view;
    }
}
