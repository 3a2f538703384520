/*
 * Offers a two-item list for choosing a TV or a mobile layout and saves the choice in preferences.
 * onCreate reads the request tag and the context, then onCreateView binds the buttons and builds
 * the list with FormatAdapter. Clicking an item marks a layout as chosen and sets the TV-layout
 * flag from the item's label. The back button finishes the host activity, and the reset button,
 * hidden at start, picks the layout from AppUtils.isTvDevice.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.prime.tv.player.R;

import java.util.Objects;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.DataCallback;
import unnamed.FormatAdapter;

public class SettingsDeviceTypeFragment extends Fragment implements View.OnClickListener {

    /**
     * Same key that newInstance writes and onCreate reads into requestTag.
     */
    public static final String ARG_REQ_TAG = "req_tag";
    public TextView resetButton, backButton, noFormatText;
    public Context context;
    public static DataCallback dataCallback;
    public LinearLayout formatListLayout;
    public RecyclerView layoutRecycler;
    public String requestTag;
    public ArrayList<String> layoutOptions;
    public FormatAdapter layoutAdapter;

    public SettingsDeviceTypeFragment() {
    }

    public static SettingsDeviceTypeFragment newInstance(String requestTags) {
        SettingsDeviceTypeFragment fragment = new SettingsDeviceTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REQ_TAG, requestTags);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the activity at creation time and used for every string lookup and adapter
        // setup, so it is null if the fragment is created unattached.
        context = getActivity();
        if (getArguments() != null) {
            requestTag = getArguments().getString(ARG_REQ_TAG);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_device_type, container, false);
        bindViews(rootView);
        setupLayoutList();
        return rootView;
    }

    private void bindViews(View root) {
        layoutRecycler = root.findViewById(R.id.recycler_sf);
        resetButton = root.findViewById(R.id.tv_btn_reset);
        backButton = root.findViewById(R.id.tv_btn_back);
        formatListLayout = root.findViewById(R.id.ll_list_format);
        noFormatText = root.findViewById(R.id.tv_no_format);

        resetButton.setOnClickListener(this);
        // The listener is wired but the button starts hidden, so the reset branch of onClick runs
        // only if the button is shown.
        resetButton.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
    }

    private void setupLayoutList() {
        // The order is fixed: the TV label is at position 0 and the mobile label at position 1.
        layoutOptions = new ArrayList<>();
        layoutOptions.add(context.getString(R.string.setting_tv_layout));
        layoutOptions.add(context.getString(R.string.setting_mobile_layout));

        formatListLayout.setVisibility(View.VISIBLE);
        noFormatText.setVisibility(View.GONE);

        layoutAdapter = new FormatAdapter(context, layoutOptions, new FormatAdapter.FormatListener() {
            @Override
            public void onItemFocus(FormatAdapter.FormatViewHolder holder, int position, boolean hasFocus) {

            }

            @Override
            public void onItemClick(FormatAdapter.FormatViewHolder holder, int position) {
                // A layout is marked as selected on any click, before the label is checked.
                MyApplication.getInstance().getPrefManager().setLayoutSelected(true);
                // Labels are matched with contains against the resource strings. Clicking position
                // 1 sets tvLayout to false and the last action to "bindData". Clicking position 0
                // changes only tvLayout.
                if(layoutOptions.get(position).contains(context.getString(R.string.setting_tv_layout))){
                    MyApplication.getInstance().getPrefManager().setTvLayout(true);
                }else if(layoutOptions.get(position).contains(context.getString(R.string.setting_mobile_layout))){
                    MyApplication.getInstance().getPrefManager().setTvLayout(false);
                    MyApplication.getInstance().getPrefManager().setLastAction("bindData");
                }
            }
        });
        layoutRecycler.setLayoutManager(new LinearLayoutManager(context));
        layoutRecycler.setAdapter(layoutAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_btn_back) {
            Activity activity = getActivity();
            // Throws NullPointerException if the fragment is no longer attached when back is
            // pressed.
            Objects.requireNonNull(activity);
            activity.finish();
        }
        else if (id == R.id.tv_btn_reset) {
            MyApplication.getInstance().getPrefManager().setLayoutSelected(true);
            // On a device reported as TV, the layout is reset to TV. Otherwise it is set to mobile
            // and the last action records "tv_btn_reset".
            if(AppUtils.isTvDevice(context)){
                MyApplication.getInstance().getPrefManager().setTvLayout(true);
            }
            else{
                MyApplication.getInstance().getPrefManager().setTvLayout(false);
                MyApplication.getInstance().getPrefManager().setLastAction("tv_btn_reset");
            }
            // Redraws the two rows. The list contents themselves do not change.
            layoutAdapter.notifyDataSetChanged();
        }
    }
}
