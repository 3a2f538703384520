/*
 * Two independent parts share one layout. The PIN part takes the new PIN from the edit text. When
 * parental control is not enabled it stores the PIN at once; otherwise the PIN dialog must be
 * confirmed first, and storing clears the field and shows a saved message. The category part runs
 * only when the host SettingsFragmentActivity has a connection. It loads that connection's live,
 * movie and series categories in a BackgroundTask, shows them as a checklist of their lock state,
 * and writes each toggle straight to the database.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity;
import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.BackgroundTask;
import unnamed.DialogCallbacks;
import unnamed.DialogUtils;
import unnamed.PrefManager;

/**
 * Sets the parental PIN the locks check (changing it asks for the old PIN first), and lists the
 * connection's live, movie and series categories, each with its lock.
 */
public class SettingsParentalControlFragment extends Fragment {

    /**
     * Argument key that newInstance fills; nothing in this class reads it back.
     */
    public static final String ARG_REQ_TAG = "req_tag";
    /**
     * Set in onCreateView; storePin clears it after saving.
     */
    public EditText newPinEdit;
    /**
     * Set in onCreateView; storePin writes the saved message here.
     */
    public TextView statusText;

    public static SettingsParentalControlFragment newInstance(String requestTag) {
        SettingsParentalControlFragment fragment = new SettingsParentalControlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REQ_TAG, requestTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_parental_control, container, false);
        newPinEdit = root.findViewById(R.id.et_new_pin);
        statusText = root.findViewById(R.id.tv_pin_status);
        root.findViewById(R.id.btn_save_pin).setOnClickListener(v -> savePin());
        // The host must be a SettingsFragmentActivity, or this cast throws; a null connection
        // leaves the category list unfilled.
        ConnectionInfoModel connection = ((SettingsFragmentActivity) requireActivity()).connectionInfoModel;
        if (connection != null) {
            loadCategories(root.findViewById(R.id.list_parental_categories), connection.getUid());
        }
        return root;
    }

    /** The categories, checked when locked; a click locks or unlocks one. */
    private void loadCategories(ListView list, long connectionId) {
        // The same database instance serves the background load and the later click listener.
        AppDatabase db = AppDatabase.getInstance(requireContext());
        new BackgroundTask<Void, List<LiveChannelModel>>() {
            @Override
            public List<LiveChannelModel> doInBackground(Void... voids) {
                List<LiveChannelModel> categories = new ArrayList<>();
                // Categories of the three media types are appended in this order, so live ones
                // come first, then movie, then series.
                for (String mediaType : new String[]{"live", "movie", "series"}) {
                    categories.addAll(db.getLiveCategories(connectionId, mediaType));
                }
                return categories;
            }

            @Override
            public void onPostExecute(List<LiveChannelModel> categories) {
                // The result may arrive after the fragment is detached, when requireContext would
                // throw, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                List<String> names = new ArrayList<>();
                for (LiveChannelModel category : categories) {
                    names.add(category.getCategory_name());
                }
                list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, names));
                for (int i = 0; i < categories.size(); i++) {
                    // Row i stands for categories.get(i), because names was built from categories
                    // in the same order.
                    list.setItemChecked(i, categories.get(i).isParental_control());
                }
                list.setOnItemClickListener((parent, view, position, id) ->
                        db.setParentalControl(connectionId, categories.get(position).getCategory_id(), list.isItemChecked(position)));
            }
        }.execute();
    }

    /**
     * Stores the typed PIN, asking for the current PIN first when parental control is enabled.
     */
    private void savePin() {
        String pin = newPinEdit.getText().toString();
        if (pin.isEmpty()) {
            // Empty input changes nothing and shows no message.
            return;
        }
        PrefManager prefs = MyApplication.getInstance().getPrefManager();
        if (!prefs.isParentalEnabled()) {
            // With parental control not enabled, the PIN is stored without any dialog.
            storePin(pin);
            return;
        }
        // The pin local was captured before the dialog, so that value is the one stored on
        // confirm; cancelling keeps the old PIN.
        DialogUtils.showPinDialog(requireActivity(), new DialogCallbacks.ConfirmDialogListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                storePin(pin);
            }

            @Override
            public void onCancel(Dialog dialog) {
            }
        });
    }

    private void storePin(String pin) {
        // Saves through PrefManager, then clears the field so the PIN does not stay on screen.
        MyApplication.getInstance().getPrefManager().setParentalPin(pin);
        newPinEdit.setText("");
        statusText.setText(R.string.parental_pin_saved);
    }
}
