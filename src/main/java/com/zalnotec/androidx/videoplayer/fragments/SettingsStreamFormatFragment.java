/*
 * Lets the user choose the stream format from a fixed list of auto, m3u8 and ts, and saves the
 * choice through the app's preference manager. setupAdapter builds the list and a FormatAdapter
 * whose click callback writes the chosen format and marks that a format has been chosen. The reset
 * button writes FORMAT_AUTO back and asks the adapter to redraw. The back button finishes the host
 * activity.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.prime.tv.player.R;

import java.util.Objects;

import java.util.ArrayList;

import unnamed.DataCallback;
import unnamed.FormatAdapter;
import unnamed.RequestNames;

public class SettingsStreamFormatFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key written by newInstance and read into reqTag in onCreate.
     */
    public static final String ARG_REQ_TAG = "req_tag";
    public String reqTag;
    public TextView backButton;
    public TextView resetButton;
    public LinearLayout formatListLayout;
    public TextView noFormatText;
    public RecyclerView formatRecycler;
    public ArrayList<String> formats;
    public FormatAdapter adapter;
    /**
     * The host activity, captured in onCreate; used later to build the adapter and the layout
     * manager.
     */
    public Context context;
    public static DataCallback dataCallback;

    public SettingsStreamFormatFragment() {
        // Required empty public constructor
    }


    public static SettingsStreamFormatFragment newInstance(String req_tag) {
        SettingsStreamFormatFragment fragment = new SettingsStreamFormatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REQ_TAG, req_tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        if (getArguments() != null) {
            reqTag = getArguments().getString(ARG_REQ_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings_stream_format, container, false);
        // bindViews must run first, because setupAdapter uses formatListLayout, noFormatText and
        // formatRecycler.
        bindViews(view);
        setupAdapter();
        return view;
    }

    private void bindViews(View view) {
        formatRecycler = view.findViewById(R.id.recycler_sf);
        backButton = (TextView) view.findViewById(R.id.tv_btn_back);
        resetButton = (TextView) view.findViewById(R.id.tv_btn_reset);
        noFormatText = (TextView) view.findViewById(R.id.tv_no_format);
        formatListLayout = view.findViewById(R.id.ll_list_format);
        resetButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_btn_back:
                Activity activity = getActivity();
                // Throws a NullPointerException right away if the fragment is no longer attached,
                // rather than failing inside the finish call.
                Objects.requireNonNull(activity);
                activity.finish();
                break;
            case R.id.tv_btn_reset:
                // Reset stores FORMAT_AUTO but leaves the isFormatSelected flag as it is;
                // notifyDataSetChanged then rebinds every row.
                MyApplication.getInstance().getPrefManager().setStreamFormat(RequestNames.FORMAT_AUTO);
                adapter.notifyDataSetChanged();
                break;
        }

    }

    private void setupAdapter() {
        // FORMAT_AUTO is added first, so it sits at position 0. Example: tapping position 2 stores
        // "ts".
        formats = new ArrayList<>();
        formats.add(RequestNames.FORMAT_AUTO);
        formats.add("m3u8");
        formats.add("ts");
        // The list is always filled with three entries here, so the list is shown and the
        // empty-state text is hidden.
        formatListLayout.setVisibility(View.VISIBLE);
        noFormatText.setVisibility(View.GONE);

        adapter = new FormatAdapter(context, formats, new FormatAdapter.FormatListener() {
            @Override
            public void onItemClick(FormatAdapter.FormatViewHolder holder, int pos) {

                // pos indexes formats directly, so the adapter's row order must match the order of
                // this list.
                MyApplication.getInstance().getPrefManager().setStreamFormat(formats.get(pos));
                // The flag is set only on the first pick; later picks find it already true and
                // leave it unchanged.
                if (!MyApplication.getInstance().getPrefManager().isFormatSelected()){
                    MyApplication.getInstance().getPrefManager().setFormatSelected(true);
                }
            }

            @Override
            public void onItemFocus(FormatAdapter.FormatViewHolder holder, int pos, boolean hasFocused) {
            }
        });
        // Rows are laid out in a vertical list using the host context.
        formatRecycler.setLayoutManager(new LinearLayoutManager(context));
        formatRecycler.setAdapter(adapter);
    }
}
