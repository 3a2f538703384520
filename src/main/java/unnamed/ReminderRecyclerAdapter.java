/*
 * Builds a vertical list of reminder sections, one row per entry in items, where each entry's view
 * type picks which of five prepared reminder lists that row shows. Each row is a
 * ReminderSectionView that inflates the same layout, fills its title, count and inner list when it
 * is created, and wires click, long press and focus callbacks for that inner list. A long press
 * opens a popup of options; choosing delete asks for confirmation, removes the entry from the
 * section's list, then deletes the database row in the background and cancels the matching alarm.
 * The outer listener is called after that deletion so the host can reload the sections.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.activities.RemainderTVActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.BaseFakeModel;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModelforsc;
import com.zalnotec.androidx.videoplayer.models.ViewWrapper;
import com.zalnotec.androidx.videoplayer.services.MyIntentService;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Outer adapter whose rows are whole sections rather than single reminders; the per-reminder rows
 * live in a ChannelAdapter inside each section.
 */
public class ReminderRecyclerAdapter extends RecyclerView.Adapter {
    public static final String TAG = "RecordingMultiAdapter";
    public Context context;
    /**
     * One entry per section row; its size is the outer row count and each entry's getViewType
     * decides which section type onCreateViewHolder builds.
     */
    public ArrayList<BaseFakeModel> items;
    public int itemLimit = 150;

    /**
     * The five section lists are held by reference, not copied, so removing an entry in a section
     * also changes the list the caller passed in.
     */
    public List<LiveChannelModelforsc> alreadyList;
    public List<LiveChannelModelforsc> futureList;
    public List<LiveChannelModelforsc> todayList;
    public List<LiveChannelModelforsc> tomorrowList;
    public List<LiveChannelModelforsc> currentList;
    /**
     * Passed unchanged to the player screen when a currently running reminder is clicked.
     */
    public ConnectionInfoModel connectionInfo;

    /**
     * Filled once from the display metrics in the constructor.
     */
    public int screenHeight;
    public int screenWidth;
    /**
     * Called after a reminder's database row is deleted; may be null, in which case removeReminder
     * skips the call.
     */
    public OnReminderChangedListener listener;

    /**
     * The context must be an Activity, because the constructor casts it to read the window's
     * display size; any other Context throws a ClassCastException here.
     */
    public ReminderRecyclerAdapter(ConnectionInfoModel connectionInfo, ArrayList<BaseFakeModel> items, List<LiveChannelModelforsc> alreadyList, List<LiveChannelModelforsc> futureList,
                                   List<LiveChannelModelforsc> todayList, List<LiveChannelModelforsc> tomorrowList, List<LiveChannelModelforsc> currentList,
                                   Context context, OnReminderChangedListener listener ){
        this.connectionInfo = connectionInfo;
        this.items = items;
        this.alreadyList = alreadyList;
        this.futureList = futureList;
        this.todayList = todayList;
        this.tomorrowList = tomorrowList;
        this.currentList = currentList;
        this.context = context;
        this.listener = listener;
        // Screen size in pixels is measured once and kept in screenHeight and screenWidth, so it
        // does not follow later rotation or resizing.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        System.out.println("window height" + screenHeight);
        screenWidth = displayMetrics.widthPixels;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The outer RecyclerView passes this value to onCreateViewHolder, which is how each row learns
     * which section to build.
     */
    @Override
    public int getItemViewType(int position) {

        return items.get(position).getViewType();
    }

    /**
     * Sections fill their contents in their constructor, so binding does not change anything per
     * position.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int listPosition) {
        ReminderSectionView view = (ReminderSectionView) holder.itemView;
        switch (holder.getItemViewType()) {
            case 111:
            case 112:
                break;
            case 333:

                break;
        }
    }

    /**
     * Each call builds a fresh section from the view type; the section reads its list at this
     * moment, so a changed list is shown only when a new section view is created.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewWrapper<>(new ReminderSectionView(this,context,viewType));
    }

    /**
     * A single section row: a title, a reminder count, a "no data" message and an inner list, all
     * taken from the inflated layout.
     */
    public class ReminderSectionView extends FrameLayout {
        public ChannelAdapter adapter;
        public LinearLayout container;
        public TextView countText;
        public TextView noDataText;
        public TextView titleText;
        public VerticalGridView recyclerView;

        /**
         * Position of the inner row that last received focus or selection, updated by the
         * child-selected listener.
         */
        public int selectedPosition;
        /**
         * The popup currently on screen for this section, kept so a new long press can dismiss the
         * old one first.
         */
        public PopupWindow popup;

        /**
         * The type chooses the section: 99 is currently running, 100 today, 101 tomorrow, 102
         * future and 103 reminded and ended; any other type leaves the frame empty because no
         * layout is inflated.
         */
        public ReminderSectionView(final ReminderRecyclerAdapter adapterPortraitVideoList, @NonNull final Context context, int type) {
            super(context);
            switch (type) {
                // Currently running section; it reads the list through getCurrentList, which
                // returns the outer currentList field itself.
                case 99:
                    inflate(context,R.layout.layoutrecording,this);
                    container = findViewById(R.id.rcldashvoardvideos);
                    titleText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);
                    recyclerView = findViewById(R.id.recyclerView);
                    noDataText = findViewById(R.id.text_no_data);
                    // The count is the list size followed by the reminders string, so three
                    // entries show 3 followed directly by that string.
                    countText.setText(getCurrentList(ReminderRecyclerAdapter.this).size() + ReminderRecyclerAdapter.this.context.getResources().getString(R.string.reminders));
                    titleText.setText(ReminderRecyclerAdapter.this.context.getResources().getString(R.string.currently_running_reminder));
                    // An empty list shows the "no reminder" text and hides the inner list, and no
                    // ChannelAdapter is created, so adapter stays null for this section.
                    if (getCurrentList(ReminderRecyclerAdapter.this) == null || getCurrentList(ReminderRecyclerAdapter.this).isEmpty()) {
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText(ReminderRecyclerAdapter.this.context.getResources().getString(R.string.no_reminder_found_for_current));
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // The ChannelAdapter shares the same list object, so removing an item from
                        // the list and notifying the adapter is enough to update the rows.
                        adapter = new ChannelAdapter(ReminderRecyclerAdapter.this.context, getCurrentList(ReminderRecyclerAdapter.this),  new ChannelAdapter.ChannelItemListener() {

                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                                // Only this section opens the player on click; the other sections
                                // leave onItemClick empty.
                                openRecording(getCurrentList(getOuter()),holder,position);
                            }
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                LiveChannelModelforsc model = getCurrentList(ReminderRecyclerAdapter.this).get(position);
                                View anchor = ((ChannelAdapter.ChannelViewHolder) holder).itemView;
                                if (anchor != null) {
                                    // getOuter is used because inside this anonymous listener
                                    // "this" is the listener, not the enclosing adapter.
                                    showPopup(anchor, getCurrentList(getOuter()), position, adapter);
                                }
                            }
                        });
                        // Records which inner row has focus, for example when moving with a
                        // remote's direction keys in a VerticalGridView.
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override
                            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        // A LinearLayoutManager gives the inner grid a single vertical column.
                        recyclerView.setLayoutManager(new LinearLayoutManager(ReminderRecyclerAdapter.this.context));
                        recyclerView.setAdapter(adapter);
                    }
                    break;
                // Today section; it follows the same steps as the currently running section but
                // with a fixed title and no click action.
                case 100:
                    inflate(context,R.layout.layoutrecording,this);
                    container = findViewById(R.id.rcldashvoardvideos);
                    titleText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);
                    countText.setText(todayList.size() + ReminderRecyclerAdapter.this.context.getResources().getString(R.string.reminders));
                    titleText.setText("Today");
                    recyclerView = findViewById(R.id.recyclerView);
                    noDataText = findViewById(R.id.text_no_data);
                    if (todayList == null || todayList.isEmpty()) {
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText(ReminderRecyclerAdapter.this.context.getResources().getString(R.string.no_reminder_found_for_today));
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter = new ChannelAdapter(ReminderRecyclerAdapter.this.context, todayList,  new ChannelAdapter.ChannelItemListener() {

                            // A click does nothing in this section; only a long press acts, by
                            // opening the options popup.
                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                LiveChannelModelforsc model = todayList.get(position);
                                View anchor = ((ChannelAdapter.ChannelViewHolder) holder).itemView;
                                if (anchor != null) {
                                    showPopup(anchor, getOuter().todayList, position, adapter);
                                }
                            }
                        });
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override
                            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        recyclerView.setLayoutManager(new LinearLayoutManager(ReminderRecyclerAdapter.this.context));
                        recyclerView.setAdapter(adapter);
                    }
                    break;
                // Tomorrow section; here the title and empty message are set from string resource
                // ids directly.
                case 101:
                    inflate(context, R.layout.layoutrecording, this);
                    titleText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);
                    countText.setText(tomorrowList.size() + ReminderRecyclerAdapter.this.context.getResources().getString(R.string.reminders));
                    recyclerView = findViewById(R.id.recyclerView);
                    titleText.setText(R.string.tomorrow);
                    noDataText = findViewById(R.id.text_no_data);
                    if (tomorrowList == null || tomorrowList.isEmpty()) {
                        noDataText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        noDataText.setText(R.string.no_reminder_found_for_tomorrow);
                    } else {
                        noDataText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter = new ChannelAdapter(ReminderRecyclerAdapter.this.context, tomorrowList,  new ChannelAdapter.ChannelItemListener() {

                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                LiveChannelModelforsc model = tomorrowList.get(position);
                                View anchor = ((ChannelAdapter.ChannelViewHolder) holder).itemView;
                                if (anchor != null) {
                                    showPopup(anchor, getOuter().tomorrowList, position, adapter);
                                }
                            }
                        });
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override
                            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        recyclerView.setLayoutManager(new LinearLayoutManager(ReminderRecyclerAdapter.this.context));
                        recyclerView.setAdapter(adapter);
                    }
                    break;
                // Future section; unlike the others, an empty list hides the title, count and
                // inner list instead of showing a "no reminder" message.
                case 102:
                    inflate(context,R.layout.layoutrecording,this);

                    titleText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);
                    recyclerView = findViewById(R.id.recyclerView);
                    noDataText = findViewById(R.id.text_no_data);
                    // The size is read only after the empty check in this section, so the count
                    // text is set only when there is at least one entry.
                    if (futureList == null || futureList.isEmpty()) {

                        recyclerView.setVisibility(View.GONE);
                        titleText.setVisibility(View.GONE);
                        countText.setVisibility(View.GONE);
                    } else {
                        // Example: two future reminders make the count read 2 followed by the
                        // reminders string.
                        countText.setText(futureList.size() + ReminderRecyclerAdapter.this.context.getResources().getString(R.string.reminders));
                        titleText.setText("Future");
                        noDataText.setVisibility(View.GONE);

                        adapter = new ChannelAdapter(ReminderRecyclerAdapter.this.context, futureList,  new ChannelAdapter.ChannelItemListener() {

                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                LiveChannelModelforsc model = futureList.get(position);
                                View anchor = ((ChannelAdapter.ChannelViewHolder) holder).itemView;
                                if (anchor != null) {
                                    showPopup(anchor, getOuter().futureList, position, adapter);
                                }
                            }
                        });
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override
                            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        recyclerView.setLayoutManager(new LinearLayoutManager(ReminderRecyclerAdapter.this.context));
                        recyclerView.setAdapter(adapter);
                    }
                    break;
                // Reminded and ended section, built from alreadyList with the same steps as the
                // today section.
                case 103:
                    inflate(context,R.layout.layoutrecording,this);

                    titleText=findViewById(R.id.txtfreelable);
                    countText=findViewById(R.id.txthowmuch);
                    countText.setText(alreadyList.size() + ReminderRecyclerAdapter.this.context.getResources().getString(R.string.reminders));
                    recyclerView = findViewById(R.id.recyclerView);
                    titleText.setText(R.string.reminded_and_ended);
                    noDataText = findViewById(R.id.text_no_data);
                    if (alreadyList == null || alreadyList.isEmpty()) {
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText(R.string.no_reminder_found);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter = new ChannelAdapter(ReminderRecyclerAdapter.this.context, alreadyList, new ChannelAdapter.ChannelItemListener() {

                            @Override
                            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                            }
                            @Override
                            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                                LiveChannelModelforsc model = alreadyList.get(position);
                                View anchor = ((ChannelAdapter.ChannelViewHolder) holder).itemView;
                                if (anchor != null) {
                                    showPopup(anchor, getOuter().alreadyList, position, adapter);
                                }
                            }
                        });
                        recyclerView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
                            @Override
                            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                                super.onChildViewHolderSelected(parent, child, position, subposition);
                                selectedPosition = position;
                            }
                        });
                        recyclerView.setLayoutManager(new LinearLayoutManager(ReminderRecyclerAdapter.this.context));
                        recyclerView.setAdapter(adapter);
                    }
                break;

            }
        }

        /**
         * Deletes one reminder's stored row and cancels its alarm; a null channel does nothing at
         * all, with no toast and no listener call.
         */
        @SuppressLint("StaticFieldLeak")
        public final void removeReminder(final LiveChannelModelforsc currentPlayingChannel) {
            if (currentPlayingChannel != null) {
                // The database delete runs in doInBackground, and the alarm, toast and listener
                // steps run afterwards in onPostExecute.
                new BackgroundTask<Void, Void>() {

                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The alarm is found by rebuilding a PendingIntent with the reminder's
                        // uid, cast to int, as request code and an Intent for MyIntentService; it
                        // only matches an alarm created with the same request code and an equal
                        // Intent.
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(context, MyIntentService.class);
                        PendingIntent pendingIntent = null;
                        // From Android S onward a PendingIntent must declare mutability;
                        // FLAG_NO_CREATE makes getBroadcast return null when no matching
                        // PendingIntent exists, instead of creating one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(context, (int) currentPlayingChannel.getUid(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
                        } else {
                            // Below Android S, FLAG_UPDATE_CURRENT returns the existing
                            // PendingIntent or creates a new one, so cancel runs even if no alarm
                            // was scheduled.
                            pendingIntent = PendingIntent.getBroadcast(context, (int) currentPlayingChannel.getUid(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        // The null check matters on Android S and later, where FLAG_NO_CREATE can
                        // give null when no alarm was set.
                        if (pendingIntent != null)
                            alarmManager.cancel(pendingIntent);
                        // The toast appears whether or not a matching alarm was found, because it
                        // only follows the database delete.
                        Toast.makeText(context, "Reminder Removed Successfully", Toast.LENGTH_SHORT).show();
                        // Notify the listener about the change
                        if (listener != null) {
                            // Calling the listener after the delete lets the host reload the
                            // section lists from the database without the removed row.
                            listener.onReminderChanged();
                        }
                    }
                    @Override
                    public Void doInBackground(Void... voids) {
                        // The row is deleted by uid, so every copy of this reminder in any section
                        // goes away in storage, even though only one list was edited in memory.
                        AppDatabase.getInstance(context).deleteByUid(currentPlayingChannel.getUid());
                        return null;
                    }
                }.execute();
            }
        }

        // ── show the popup ────────────────────────────────────────────────────────
        public final void showPopup(View anchor, final List<LiveChannelModelforsc> list, final int position, final ChannelAdapter adapter) {
            // Only one popup per section stays open; a new long press first closes the previous
            // one.
            if (popup != null) popup.dismiss();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the PopupWindow, not a view group, owns this
            // view.
            View popupView = inflater.inflate(R.layout.layout_popup, null);
            RecyclerView recycler = popupView.findViewById(R.id.recycler_popup);
            recycler.setLayoutManager(new LinearLayoutManager(context));

            // The last argument makes the popup focusable, so it takes key and touch input and
            // closes on outside touches or back.
            popup = new PopupWindow(
                    popupView,
                    (int) context.getResources().getDimension(R.dimen.popup_dialog_width),
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
            );

            LiveChannelModelforsc model = list.get(position);

            // Always two options, delete then close; the click handler compares labels, not
            // positions.
            ArrayList<String> options = new ArrayList<>();
            options.add(context.getString(R.string.str_delete));
            options.add(context.getString(R.string.popup_close));

            OptionsAdapter optionsAdapter = new OptionsAdapter(context, options, new OptionsAdapter.ItemClickListener() {
                @Override
                public void onItemClick(OptionsAdapter.PopupViewHolder holder, int pos) {
                    // The label at the clicked position is checked against the delete string; any
                    // other option, such as close, only dismisses the popup.
                    String selectedOption = options.get(pos);
                    if (selectedOption.equals(context.getString(R.string.str_delete))){
                        // An empty name is passed, so the confirmation dialog gets no item name to
                        // show.
                        confirmDeleteOf("", list, position, adapter);
                    }

                    // The popup closes on every option, including delete, before the confirmation
                    // dialog is answered.
                    popup.dismiss();
                }
            });

            recycler.setAdapter(optionsAdapter);

            if (popup != null && anchor != null) {
                // showAsDropDown places the popup below the anchor; moving it up by the anchor's
                // height and right by half its width puts the top-left corner at the anchor's top
                // centre, for example a 400 by 80 row gives offsets 200 and -80.
                popup.showAsDropDown(anchor, anchor.getWidth() / 2, -anchor.getHeight());
            }
        }

        /**
         * Opens the full-screen player for the clicked reminder; the holder argument is not read.
         */
        public final void openRecording(List<LiveChannelModelforsc> list, RecyclerView.ViewHolder holder, int position){
            LiveChannelModelforsc model = list.get(position);
            Intent intent = new Intent(context, RemainderTVActivity.class);
            // The extras carry the connection, the "all" group name, the live full-screen media
            // type and the chosen reminder model.
            intent.putExtra("connectionInfoModel",connectionInfo);
            intent.putExtra("currentlySelectedGroupName", "all");
            intent.putExtra("media_type", "live_fullscreen");
            intent.putExtra("currentPlayingChannel", model);
            context.startActivity(intent);

        }
        /**
         * The position is the one captured at long-press time, so the list must not change between
         * the popup and the confirmation.
         */
        public final void confirmDeleteOf(String name, final List<LiveChannelModelforsc> list, final int position, final ChannelAdapter adapter) {
            // The lambda given to DialogUtils.showConfirmDialog runs onDeleteConfirmed with the
            // dialog it receives.
            DialogUtils.showConfirmDialog(context, name, dialog -> {
                onDeleteConfirmed(list, position, adapter, dialog);
            });
        }

        /**
         * Removes the entry in memory first, then starts the stored delete; the dialog argument is
         * not read here.
         */
        public final void onDeleteConfirmed(List<LiveChannelModelforsc> list, int position, ChannelAdapter adapter, Dialog dialog) {
            // The model is read before removal because removeReminder still needs its uid after
            // the list has shifted.
            LiveChannelModelforsc model = list.get(position);

            // The in-memory removal happens only when the section has an adapter; the stored
            // delete through removeReminder happens in both cases.
            if (adapter != null) {
                list.remove(position);
                // notifyDataSetChanged redraws every inner row, which also refreshes the positions
                // each holder reads at click time.
                adapter.notifyDataSetChanged();
            }

            // The listener is told once the background database delete has finished.
            removeReminder(model) ;

            int remaining = list.size();
        }

        /**
         * Gives anonymous listener classes inside the section a way to reach the enclosing
         * adapter's fields.
         */
        final ReminderRecyclerAdapter getOuter(){
            return ReminderRecyclerAdapter.this;
        }

    }
    /**
     * Implemented by the host to react after a reminder has been removed from the database.
     */
    public interface OnReminderChangedListener {
        void onReminderChanged();
    }

    /**
     * Returns the outer adapter's currentList field itself, so changes made through it affect the
     * adapter's own list.
     */
    public static List<LiveChannelModelforsc> getCurrentList(ReminderRecyclerAdapter adapter) {
        return adapter.currentList;
    }

    /** One section's reminders: channel, programme and its time; click and long press go to the listener. */
    public static class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {
        /**
         * Used both to inflate rows and to build the time format for each bind.
         */
        private final Context context;
        /**
         * Shared with the section that created this adapter; this adapter never copies or edits
         * it.
         */
        private final List<LiveChannelModelforsc> channels;
        /**
         * Receives every click and long press on a row; it is called without a null check, so it
         * must be supplied.
         */
        private final ChannelItemListener listener;

        /**
         * Both methods receive the holder and its current adapter position, which the sections use
         * to find the model and the popup anchor.
         */
        public interface ChannelItemListener {
            void onItemClick(RecyclerView.ViewHolder holder, int position);

            void onItemLongClick(RecyclerView.ViewHolder holder, int position);
        }

        /**
         * Holds the three text views of one reminder row so binding does not look them up again.
         */
        public static class ChannelViewHolder extends RecyclerView.ViewHolder {
            public final TextView channelName;
            public final TextView programmeName;
            public final TextView programmeTime;

            /**
             * The view is expected to be inflated from item_reminder, which must contain these
             * three ids.
             */
            ChannelViewHolder(View view) {
                super(view);
                channelName = view.findViewById(R.id.text_reminder_channel);
                programmeName = view.findViewById(R.id.text_reminder_programme);
                programmeTime = view.findViewById(R.id.text_reminder_time);
            }
        }

        /**
         * Stores the list reference given by the section, so later removals in that list show up
         * after a notify call.
         */
        public ChannelAdapter(Context context, List<LiveChannelModelforsc> channels, ChannelItemListener listener) {
            this.context = context;
            this.channels = channels;
            this.listener = listener;
        }

        /**
         * Rows are inflated with attachToRoot false because the RecyclerView attaches them itself.
         */
        @NonNull
        @Override
        public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ChannelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reminder, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
            // Each bind reads the channel at this position from the shared list.
            LiveChannelModelforsc channel = channels.get(position);
            // A new time format is made on each bind from AppUtils.createTimeFormat with this
            // adapter's context.
            java.text.SimpleDateFormat time = AppUtils.createTimeFormat(context);
            holder.channelName.setText(channel.getName());
            holder.programmeName.setText(channel.getProgramme_title());
            // Start and end times are joined with " - "; if the format turned them into 20:00 and
            // 21:30, the row reads 20:00 - 21:30.
            holder.programmeTime.setText(String.format("%s - %s", time.format(channel.getStart_time()), time.format(channel.getEnd_time())));
            // getAdapterPosition is read at click time rather than using the bound position, so
            // after removals and a notify the callback gets the row's current index.
            holder.itemView.setOnClickListener(v -> listener.onItemClick(holder, holder.getAdapterPosition()));
            holder.itemView.setOnLongClickListener(v -> {
                listener.onItemLongClick(holder, holder.getAdapterPosition());
                // Returning true consumes the long press, so no normal click fires after it.
                return true;
            });
        }

        /**
         * The row count follows the shared list's size, which changes as soon as a section removes
         * an entry.
         */
        @Override
        public int getItemCount() {
            return channels.size();
        }
    }
}
