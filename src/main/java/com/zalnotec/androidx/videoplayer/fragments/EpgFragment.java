/*
 * Hosts a guide grid that shows the given channels and forwards the user's actions to the
 * callback. onCreateView makes a fresh EPGView, wires its listener and then loads the channel list
 * into it. Each action wraps the position and programme in a ProgramSchedule. A single click and a
 * double click both report a click, and a selection reports a selection.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.libsdk.epg.EPGView;
import com.zalnotec.androidx.videoplayer.models.EPGModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelWithEpgModel;

import java.util.Collections;
import java.util.List;

import unnamed.ProgramSchedule;

/**
 * The guide grid of the new guide layout (in LiveEPGFragment's flEPG): the channels with their
 * programmes in time; a programme selected or clicked goes to the callback with its channel row.
 */
public class EpgFragment extends Fragment {
    /** What a schedule of this grid holds: a programme (EPGModel). */
    public interface ScheduleData {
    }

    public interface ScheduleCallback {
        void onScheduleSelected(ProgramSchedule<ScheduleData> schedule);

        void onScheduleClicked(ProgramSchedule<ScheduleData> schedule);
    }

    /**
     * Fixed when the fragment is built; the no-argument constructor gives an empty list and no
     * callback.
     */
    private final List<LiveChannelWithEpgModel> channels;
    private final ScheduleCallback callback;
    /**
     * This field is public and is replaced each time onCreateView runs, so it points to the most
     * recently created grid.
     */
    public EPGView epgView;

    public EpgFragment() {
        this(Collections.emptyList(), null);
    }

    public EpgFragment(List<LiveChannelWithEpgModel> channels, ScheduleCallback callback) {
        this.channels = channels;
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        epgView = new EPGView(inflater.getContext());
        epgView.setOnActionListener(new EPGView.OnActionListener() {
            // A double click goes to the same callback as a single click.
            @Override
            public void onDoubleClick(int position, EPGModel epgModel, Object obj) {
                callback.onScheduleClicked(new ProgramSchedule<>(position, epgModel));
            }

            @Override
            public void onSelected(int position, EPGModel epgModel) {
                callback.onScheduleSelected(new ProgramSchedule<>(position, epgModel));
            }

            @Override
            public void onClick(int position, EPGModel epgModel, Object obj) {
                callback.onScheduleClicked(new ProgramSchedule<>(position, epgModel));
            }
        });
        epgView.setEpgList(channels);
        return epgView;
    }
}
