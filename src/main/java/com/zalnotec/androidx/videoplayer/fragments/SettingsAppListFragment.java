/*
 * Lists every launcher activity the package manager reports, by label, in one of two modes chosen
 * by the "lock_mode" argument. The packages and names lists are filled in the same loop, so one
 * list position indexes both. The locked set from PrefManager is read once and shared with the
 * click listener. In lock mode the check marks mirror that set and each click writes the whole set
 * back; otherwise a click launches the package, through the PIN dialog first when the package is
 * in the set.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.DialogCallbacks;
import unnamed.DialogUtils;

/**
 * The installed apps (home's app list, tag 22): a click opens one, after the parental PIN when it
 * is locked. In lock mode (locked apps, tag 23) a click locks or unlocks it.
 */
public class SettingsAppListFragment extends Fragment {

    /**
     * onCreateView reads the mode with requireArguments, which throws without arguments, so
     * instances must come from here.
     */
    public static SettingsAppListFragment newInstance(boolean lockMode) {
        SettingsAppListFragment fragment = new SettingsAppListFragment();
        Bundle args = new Bundle();
        args.putBoolean("lock_mode", lockMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_settings_list, container, false);
        boolean lockMode = requireArguments().getBoolean("lock_mode");
        PackageManager pm = requireContext().getPackageManager();
        List<String> packages = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // One entry per launcher activity, so a package with two launcher activities appears twice
        // under the same package name.
        for (ResolveInfo app : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            packages.add(app.activityInfo.packageName);
            names.add(app.loadLabel(pm).toString());
        }
        // Read once; lock-mode clicks then change this same set in place.
        Set<String> locked = MyApplication.getInstance().getPrefManager().getLockedApps();
        if (lockMode) {
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, names));
            for (int i = 0; i < packages.size(); i++) {
                // Row i stands for packages.get(i), because names and packages were filled in the
                // same order.
                list.setItemChecked(i, locked.contains(packages.get(i)));
            }
        } else {
            list.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.item_playlist, names));
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            String pkg = packages.get(position);
            if (lockMode) {
                // ListView has already toggled the row's check before it calls this listener, so
                // isItemChecked gives the new state.
                if (list.isItemChecked(position)) locked.add(pkg); else locked.remove(pkg);
                // The whole set is written back after every single toggle.
                MyApplication.getInstance().getPrefManager().setLockedApps(locked);
            } else if (locked.contains(pkg)) {
                DialogUtils.showPinDialog(requireActivity(), new DialogCallbacks.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        // Runs only after the PIN dialog confirms; cancelling leaves the app
                        // unopened.
                        startActivity(pm.getLaunchIntentForPackage(pkg));
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                    }
                });
            } else {
                // Packages not in the locked set open directly, with no PIN.
                startActivity(pm.getLaunchIntentForPackage(pkg));
            }
        });
        return list;
    }
}
