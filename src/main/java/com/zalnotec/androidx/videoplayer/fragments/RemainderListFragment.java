/*
 * Shows the user's scheduled programme reminders in a sectioned list and lets the user delete one.
 * On view creation it binds the layout views and sets up the page header. It then reads every
 * reminder from the app database on a background task and, back on the main thread, sorts them
 * into airing-now, today, tomorrow, later and expired lists that feed a new
 * ReminderRecyclerAdapter. Deleting goes from a popup menu to a confirmation dialog, then list
 * removal, database delete and alarm cancellation. The adapter's change callback restarts the
 * whole load, so every reload rebuilds both the lists and the adapter. A static helper also
 * deletes recording files from plain or document-tree storage.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.RemainderListActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseFakeModel;
import com.zalnotec.androidx.videoplayer.models.BaseModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc;
import com.zalnotec.androidx.videoplayer.models.RecordingModel;
import com.zalnotec.androidx.videoplayer.services.MyIntentService;
import com.zalnotec.androidx.videoplayer.utils.UtilMethods;
import com.zalnotec.androidx.videoplayer.views.PageHeaderView;
import com.prime.tv.player.R;

import java.util.TimeZone;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.ChannelListAdapter;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import org.jetbrains.annotations.NotNull;
import unnamed.OptionsAdapter;
import unnamed.PermissionHelper;
import unnamed.ReminderRecyclerAdapter;
import androidx.documentfile.provider.DocumentFile;

/**
 * Must be hosted by RemainderListActivity, since onCreate casts the host to it and
 * setupRecyclerView reads its connectionInfo.
 */
public class RemainderListFragment extends Fragment implements View.OnClickListener {

    public static final String RECORDING_FRAGMENT_TAG = "RecordingFragment";
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public ChannelListAdapter listAdapter;
    public RecyclerView recyclerView;
    public String firstArg;
    public String secondArg;
    public PageHeaderView headerView;
    public TextView categoryNameText;
    public TextView emptyText;
    public ProgressBar loadingProgress;
    /**
     * Every reminder row from the last database read; written on the background thread by
     * loadReminders and read on the main thread by rebuildLists.
     */
    public List<LiveChannelModelforsc> allChannels;
    public PopupWindow popupWindow;
    public RemainderListActivity activity;
    public ArrayList<BaseModel> models;
    public int counter;
    /**
     * Formats a reminder's start time to text in rebuildLists, where that text is compared with
     * day strings.
     */
    public SimpleDateFormat dateFormat = AppUtils.createDateFormat(activity);
    public ReminderRecyclerAdapter reminderAdapter;
    /**
     * The five section lists are replaced by rebuildLists on each load and passed straight to the
     * adapter, so removing an item from one of them in confirmDelete changes what the adapter
     * shows.
     */
    public List<LiveChannelModelforsc> expiredList;
    public List<LiveChannelModelforsc> laterList;
    public List<LiveChannelModelforsc> todayList;
    public List<LiveChannelModelforsc> tomorrowList;
    public List<LiveChannelModelforsc> airingNowList;
    /**
     * Marker entries handed to the adapter alongside the section lists; rebuilt on each load.
     */
    public ArrayList<BaseFakeModel> headerModels;

    /**
     * Arguments go into the Bundle so they survive fragment recreation; onCreate reads them back
     * into firstArg and secondArg.
     */
    public static RemainderListFragment newInstance(String param1, String param2) {
        RemainderListFragment fragment = new RemainderListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deletes a recording's file, either directly from the file system or through the
     * document tree stored as the external storage location.
     */
    public static boolean deleteRecording(final Context context, RecordingModel recordingModel) {
        // When no external location is saved, only the recording's own file path is tried.
        String storagePath = MyApplication.getInstance().getPrefManager().getExternalUrl();
        if (storagePath != null) {
            File storageDir = new File(storagePath);
            // A path that contains "emulated" and exists is treated as ordinary file storage; any
            // other saved value is parsed as a document tree URI.
            if (storageDir.getAbsolutePath().contains("emulated") && storageDir.exists()) {
                if (recordingModel != null && recordingModel.getFilePath() != null) {
                    File file = new File(recordingModel.getFilePath());
                    if (file.exists()) {
                        return file.delete();
                    }
                }
            } else {
                // fromTreeUri needs the string to be a tree URI this app can access; the file is
                // then located by name, not by path.
                DocumentFile tree = DocumentFile.fromTreeUri(context, Uri.parse(storagePath));
                if (tree != null) {
                    try {
                        // If no child has that name, or recordingModel is null, the resulting
                        // NullPointerException is caught and false is returned.
                        return tree.findFile(recordingModel.getFileName()).delete();
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        } else if (recordingModel != null && recordingModel.getFilePath() != null) {
            File file = new File(recordingModel.getFilePath());
            if (file.exists()) {
                return file.delete();
            }
        }
        // False covers every case where nothing was deleted, including a file that does not exist.
        return false;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The host is cached once here; later code uses it without null checks, so the methods
        // below assume the fragment is attached.
        activity = (RemainderListActivity) getActivity();
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_remainderlist, container, false);
        // Views must be bound before initData, because setupHeader and later setupRecyclerView
        // write to them.
        bindViews(view);
        initData();
        AnalyticsTracker.getInstance().logEvent("FRAGMENT ", "ReminderList");
        return view;

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int rc, @NotNull String[] p, @NotNull int[] r) {
        // A grant closes the host activity; a denial leaves the screen as it is.
        PermissionHelper.with(activity).handleResult(rc, p, r, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                activity.finish();
            }

            @Override
            public void onDenied() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Header setup is synchronous; the reminder list appears later, once the background read
     * finishes.
     */
    private void initData() {
        setupHeader();
        loadReminders();
    }

    @SuppressLint("StaticFieldLeak")
    private void deleteEntryInBackground(final long id) {
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... param) {
                AppDatabase.getInstance(activity).deleteByUid(id);
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public final void loadReminders() {
        new BackgroundTask<Void, Void>() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                rebuildLists();

            }

            @Override
            public Void doInBackground(Void... param) {
                // Assigning here and reading in onPostExecute relies on the task running
                // doInBackground before onPostExecute.
                allChannels = AppDatabase.getInstance(activity).getAll();
                new StringBuilder().append("doInBackground: ArrayList:").append(allChannels.size());
                return null;
            }
        }.execute();
    }

    /**
     * Sorts each reminder by its start and end time against the current clock. For example, a
     * reminder starting two hours ahead whose formatted date equals today's string goes to
     * todayList. One that started ten minutes ago and that isAiringNow accepts goes to
     * airingNowList, and one that started and ended yesterday goes to expiredList. With
     * allChannels still null nothing happens, and any exception skips the adapter update.
     */
    public final void rebuildLists() {

        if (allChannels != null) {
            try {

                // Old lists are emptied in place before new ones replace them, so any object still
                // holding the old references sees them empty.
                if (todayList != null && !todayList.isEmpty()) {
                    todayList.clear();
                }
                if (tomorrowList != null && !tomorrowList.isEmpty()) {
                    tomorrowList.clear();
                }
                if (laterList != null && !laterList.isEmpty()) {
                    laterList.clear();
                }
                if (expiredList != null && !expiredList.isEmpty()) {
                    expiredList.clear();
                }
                if (airingNowList != null && !airingNowList.isEmpty()) {
                    airingNowList.clear();
                }
                todayList = new ArrayList<>();
                tomorrowList = new ArrayList<>();
                laterList = new ArrayList<>();
                expiredList = new ArrayList<>();
                airingNowList = new ArrayList<>();

                for (LiveChannelModelforsc channel : allChannels) {

                    // The formatted start time is compared as text with the day strings below.
                    String channelDate = dateFormat.format(channel.getStart_time());


                    Calendar today = Calendar.getInstance();
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.add(Calendar.DAY_OF_MONTH, 1);

                    // Today and tomorrow are written in the time zone chosen in preferences. An
                    // upcoming reminder matches them only when dateFormat gives identical text for
                    // its start time; otherwise it falls into laterList.
                    DateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(MyApplication.getInstance().getPrefManager().getTimeZone()));
                    String today_= simpleDateFormat.format(today.getTime());

                    String todayDate = simpleDateFormat.format(today.getTime());
                    String tomorrowDate = simpleDateFormat.format(tomorrow.getTime());

                    // Only a start strictly later than now counts as upcoming; a start equal to
                    // now goes to the airing-now or expired branch.
                    if (channel.getStart_time() > System.currentTimeMillis()) {
                        if (todayDate.equals(channelDate)) {
                            todayList.add(channel);
                        } else if (tomorrowDate.equals(channelDate)) {
                            tomorrowList.add(channel);
                        } else {
                            laterList.add(channel);
                        }
                    } else {
                        if (UtilMethods.isAiringNow(System.currentTimeMillis(), channel.getStart_time(), channel.getEnd_time())) {
                            airingNowList.add(channel);
                        } else {
                            expiredList.add(channel);
                        }

                    }
                }
                // Four entries are always added, plus 102 only when laterList has items, so the
                // adapter receives four or five markers.
                headerModels = new ArrayList<>();
                headerModels.add(new BaseFakeModel(99));
                headerModels.add(new BaseFakeModel(100));
                headerModels.add(new BaseFakeModel(101));
                if (laterList != null && !laterList.isEmpty()) {
                    headerModels.add(new BaseFakeModel(102));

                }
                headerModels.add(new BaseFakeModel(103));

                setupRecyclerView();
            } catch (Exception e) {
                new StringBuilder().append("setad: catch:").append(e.getMessage());
            }

        }
    }

    public final void onRecordingRemoved(RecordingModel recording) {
    }

    /**
     * Always returns false, so the caller never treats the key as consumed here.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent keyEvent) {

        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP
                && activity.getCurrentFocus() != null) {
            activity.getCurrentFocus().getId();
        }
        return false;
    }

    /**
     * Only one popup exists at a time: an open one is dismissed before the new one is built.
     */
    public final void showPopupMenu(View anchorView, final List<LiveChannelModelforsc> channels, final int position) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        View popupView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_popup, null);
        RecyclerView recyclerViewPopup = (RecyclerView) popupView.findViewById(R.id.recycler_popup);
        recyclerViewPopup.setLayoutManager(new LinearLayoutManager(activity));
        popupWindow = new PopupWindow(popupView, (int) activity.getResources().getDimension(R.dimen.popup_dialog_width), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // position must be a valid index in channels; otherwise get throws before the popup is
        // shown.
        final LiveChannelModelforsc reminder = channels.get(position);
        final List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.str_delete));
        items.add(activity.getString(R.string.popup_close));
        recyclerViewPopup.setAdapter(new OptionsAdapter(activity, items, new OptionsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(OptionsAdapter.PopupViewHolder holder, int index) {
                // The chosen option is matched by its label text, so both sides use the same
                // string resource.
                if (items.get(index).equals(activity.getString(R.string.str_delete))) {
                    confirmDelete("", channels, position);
                }
                // The popup closes after any choice, including Delete, whose dialog is opened
                // first.
                popupWindow.dismiss();
            }
        }));
        if (popupWindow != null && anchorView != null) {
            // The offsets start the popup at the anchor's horizontal middle, raised by the
            // anchor's height so it overlaps the row.
            popupWindow.showAsDropDown(anchorView, anchorView.getWidth() / 2, -anchorView.getHeight());
        }
    }

    public final void updateItems(List<LiveChannelModelforsc> reminders, RecyclerView.ViewHolder
            holder, int position) {

    }

    /**
     * Same plain-file deletion as deleteRecording's fallback, without consulting the saved storage
     * location.
     */
    public final boolean deleteLocalFile(RecordingModel recording) {
        if (recording != null && recording.getFilePath() != null) {
            File file = new File(recording.getFilePath());
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    private void setupHeader() {
        headerView.tvTitle.setText(activity.getString(R.string.str_dashboard_remainder));
        // Disable any non-related views
        headerView.layoutSearch.setVisibility(View.GONE);
        headerView.menuButton.setVisibility(View.GONE);
        headerView.helpButton.setVisibility(View.GONE);
        headerView.profileButton.setVisibility(View.GONE);
    }


    private void bindViews(View view) {
        headerView = view.findViewById(R.id.header_view);
        recyclerView = view.findViewById(R.id.recycler_category);
        categoryNameText = view.findViewById(R.id.text_category_name);
        emptyText = view.findViewById(R.id.text_no_data);
        loadingProgress = view.findViewById(R.id.progressBar);

    }

    /**
     * A new adapter and layout manager are created on each rebuild. The change callback passed in
     * sends any change back through loadReminders, which ends here again.
     */
    public final void setupRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        reminderAdapter = new ReminderRecyclerAdapter(activity.connectionInfo, headerModels, expiredList, laterList, todayList, tomorrowList, airingNowList, getContext(), new ReminderRecyclerAdapter.OnReminderChangedListener() {
            @Override
            public void onReminderChanged() {
                loadReminders();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(reminderAdapter);
        reminderAdapter.notifyDataSetChanged();
    }

    @SuppressLint("StaticFieldLeak")
    public final void cancelReminder(final LiveChannelModelforsc liveChannelModel) {
        if (liveChannelModel != null) {
            new BackgroundTask<Void, Void>() {
                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

                    Intent intent = new Intent(activity, MyIntentService.class);

                    PendingIntent alarmIntent;
                    // The uid is cast to int as the request code, and an alarm is found only if it
                    // was registered with the same request code and an equal intent. A uid beyond
                    // int range wraps around in the cast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Android 12 (API 31) and higher require a mutability flag; only look up an existing intent
                        alarmIntent = PendingIntent.getBroadcast(activity, (int) liveChannelModel.getUid(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
                    } else {
                        // Before Android 12 this call creates a PendingIntent when none exists, so
                        // on this branch cancel always receives a non-null value.
                        alarmIntent = PendingIntent.getBroadcast(activity, (int) liveChannelModel.getUid(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // With FLAG_NO_CREATE, getBroadcast returns null when no matching intent
                    // exists, and then there is nothing to cancel.
                    if (alarmIntent != null) {
                        alarmManager.cancel(alarmIntent);
                    }

                    Toast.makeText(activity, "Reminder Removed Successfully", Toast.LENGTH_SHORT).show();
                }

                @Override
                public Void doInBackground(Void... param) {
                    AppDatabase.getInstance(activity).deleteByUid(liveChannelModel.getUid());
                    return null;
                }
            }.execute();
        }
    }

    /**
     * message is passed to the dialog as given; showPopupMenu passes an empty string.
     */
    public final void confirmDelete(String message, final List<LiveChannelModelforsc> reminders, final int position) {
        DialogUtils.showConfirmDialog(activity, message, new DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                // The item is read before removal so it can still be cancelled afterwards. It is
                // removed from the list only when reminderAdapter is set.
                final LiveChannelModelforsc reminder = reminders.get(position);
                if (reminderAdapter != null) {
                    reminders.remove(position);
                    reminderAdapter.notifyDataSetChanged();
                }
                cancelReminder(reminder);
                // The check counts only the section list passed in, not all sections together.
                if (reminders.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(activity.getString(R.string.str_error_no_remainder_found));
                    emptyText.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

}
