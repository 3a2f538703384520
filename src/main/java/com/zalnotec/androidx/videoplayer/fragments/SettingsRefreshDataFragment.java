/*
 * Presents a settings screen of refresh buttons, one per content type plus a refresh-all button,
 * and hands every refresh to FetchDataActivity through an Intent. onCreate captures the hosting
 * SettingsFragmentActivity, and onCreateView reads that activity's connection info, so the host
 * must be of that type. The 24/7 button is shown only when FetchDataActivity reports the option
 * enabled for the current connection. The same static flag decides whether refreshAll queues the
 * 24_7 type. A single refresh passes one media_type. Refresh-all passes "live" as the media_type
 * and the remaining types as a pending list.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.views.SplashSubBtnTextView;
import com.prime.tv.player.R;

import java.util.ArrayList;

import unnamed.BackgroundTask;
import unnamed.DataCallback;

public class SettingsRefreshDataFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "SettingsRefreshDataFra";
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    public static final String REQ_TAG_KEY = "req_tag";
    public SplashSubBtnTextView liveTvButton;
    public SplashSubBtnTextView tvGuideButton;
    public SplashSubBtnTextView seriesButton;
    public SplashSubBtnTextView movieButton;
    public SplashSubBtnTextView clearAllButton;
    public SplashSubBtnTextView liveTv247Button;
    public String reqTag;
    public SettingsFragmentActivity activity;
    public static DataCallback dataCallback;
    public ConnectionInfoModel connectionInfo;
    /**
     * Static, so it is shared by every instance of this fragment; it is recomputed on each view
     * creation and read later by refreshAll.
     */
    public static boolean show247Option;
    public Dialog dialog;

    public SettingsRefreshDataFragment() {
        // Required empty public constructor
    }


    /**
     * The tag goes into the arguments bundle rather than a field so the framework can hand it back
     * when it recreates the fragment.
     */
    public static SettingsRefreshDataFragment newInstance(String param1) {
        SettingsRefreshDataFragment fragment = new SettingsRefreshDataFragment();
        Bundle args = new Bundle();
        args.putString(REQ_TAG_KEY, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static accessor that lets the anonymous task in refreshAll reach the host activity through
     * the enclosing fragment instance.
     */
    public static SettingsFragmentActivity getHostActivity(SettingsRefreshDataFragment fragment) {
        return fragment.activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a SettingsFragmentActivity, or a ClassCastException is
        // thrown here; the fragment is already attached at onCreate, so getActivity returns the
        // host.
        activity = (SettingsFragmentActivity) getActivity();
        if (getArguments() != null) {
            reqTag = getArguments().getString(REQ_TAG_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_refresh_data, container, false);
        // Relies on onCreate having set activity first; the connection captured here is what every
        // single-type refresh sends.
        connectionInfo = activity.connectionInfoModel;
        // Recomputed on every view creation, so both the 24/7 button and refreshAll follow the
        // connection the host holds at that moment.
        show247Option = FetchDataActivity.isLive247Enabled(connectionInfo);

        bindViews(view);
        initData();
        return view;
    }

    private void bindViews(View view) {
        liveTv247Button = view.findViewById(R.id.text_clearlivetv247);
        liveTvButton = view.findViewById(R.id.text_clearlivetv);
        movieButton = view.findViewById(R.id.text_clearmovie);
        seriesButton = view.findViewById(R.id.text_clearseries);
        tvGuideButton = view.findViewById(R.id.text_cleartvguide);
        clearAllButton = view.findViewById(R.id.text_clearall);

        // All six buttons share the centred gravity and the icon size from splash_sub_btn_size;
        // only the label and the icon differ.
        clearAllButton.setLabel(activity.getString(R.string.refresh_all), Gravity.CENTER, R.drawable.ic_refresh_white_svg, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
        tvGuideButton.setLabel(activity.getString(R.string.refresh_epg), Gravity.CENTER, R.drawable.new_ic_epg, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
        seriesButton.setLabel(activity.getString(R.string.refresh_show), Gravity.CENTER, R.drawable.new_ic_series, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
        movieButton.setLabel(activity.getString(R.string.refresh_movie), Gravity.CENTER, R.drawable.new_ic_movies, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
        liveTvButton.setLabel(activity.getString(R.string.refresh_live_data), Gravity.CENTER, R.drawable.new_ic_tv, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));
        liveTv247Button.setLabel(activity.getString(R.string.refresh_live_data247), Gravity.CENTER, R.drawable.ic_247_video_white_24dp, (int) activity.getResources().getDimension(R.dimen.splash_sub_btn_size));


        // A single listener, this fragment, serves all six buttons; onClick tells them apart by
        // view id.
        liveTvButton.setOnClickListener(this);
        movieButton.setOnClickListener(this);
        seriesButton.setOnClickListener(this);
        tvGuideButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);
        liveTv247Button.setOnClickListener(this);

        // GONE rather than INVISIBLE, so a hidden 24/7 button takes no space in the layout.
        if (show247Option){
            liveTv247Button.setVisibility(View.VISIBLE);
        }else {
            liveTv247Button.setVisibility(View.GONE);
        }

    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        // The live TV and TV guide buttons share one branch, so tapping text_cleartvguide also
        // sends media_type "live"; an id outside the six cases does nothing.
        switch (v.getId()) {
            case R.id.text_clearlivetv:
            case R.id.text_cleartvguide:
                startFetch("live");
                break;
            case R.id.text_clearmovie:
                startFetch("movie");
                break;
            case R.id.text_clearseries:
                startFetch("series");
                break;
            case R.id.text_clearall:
                refreshAll();
                break;
            case R.id.text_clearlivetv247:
                startFetch("24_7");
                break;
        }
    }

    /**
     * Each single refresh starts FetchDataActivity with the current connection, one media_type,
     * and isfromsetting, isrefresh and fromMain all set to true; the fetch itself happens in that
     * activity.
     */
    private void startFetch(String media_type) {
        Intent intent = new Intent(activity, FetchDataActivity.class);
        intent.putExtra("connectionInfoModel", connectionInfo);
        intent.putExtra("fromMain", true);
        intent.putExtra("media_type", media_type);
        intent.putExtra("isfromsetting", true);
        intent.putExtra("isrefresh", true);
        activity.startActivity(intent);
    }


    @SuppressLint("StaticFieldLeak")
    public final void refreshAll() {
        // doInBackground does no work, so everything happens in onPostExecute once the task
        // completes.
        new BackgroundTask<Void, Void>() {

            @Override
            @SuppressLint("StaticFieldLeak")
            public Void doInBackground(Void... voids) {
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Live data is fetched first; the remaining types follow afterwards
                ArrayList<String> strings = new ArrayList<>();
                // Example: with show247Option true the pending list is [movie, series, 24_7]; with
                // it false the list is [movie, series].
                strings.add("movie");
                strings.add("series");
                if (show247Option){
                    strings.add("24_7");
                }
                Intent intent = new Intent(getHostActivity(SettingsRefreshDataFragment.this), FetchDataActivity.class);
                // Reads the connection from the host activity directly rather than from the
                // connectionInfo field copied in onCreateView.
                intent.putExtra("connectionInfoModel", getHostActivity(SettingsRefreshDataFragment.this).connectionInfoModel);
                intent.putExtra("isfromsetting", true);
                intent.putExtra("fromMain", true);
                intent.putExtra("media_type", "live");
                intent.putExtra("isrefresh", true);
                // The pending types travel under pending_refresh_all_media_types alongside
                // media_type "live", so one launch carries the whole refresh order.
                intent.putStringArrayListExtra("pending_refresh_all_media_types", strings);
                getHostActivity(SettingsRefreshDataFragment.this).startActivity(intent);
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismiss and cancel are wrapped so that any exception from the dialog during teardown is
        // printed instead of escaping onDestroy.
        try {
            if (dialog!=null){
                dialog.dismiss();
                dialog.cancel();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
