/*
 * Turns each code in the language_codes array into that language's own name and shows the names as
 * a single-choice list. The stored code's row is checked, and a click saves the clicked code
 * through PrefManager. The codes array and the names list share positions.
 */
package com.zalnotec.androidx.videoplayer.fragments;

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
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Chooses the app's language; LocaleHelper applies it to the screens opened next (settings tile 9). */
public class SettingsLanguageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_settings_list, container, false);
        String[] codes = getResources().getStringArray(R.array.language_codes);
        List<String> names = new ArrayList<>();
        for (String code : codes) {
            // Each name is given in its own language, so a code "de" shows as "Deutsch" whatever
            // the current UI language is.
            names.add(new Locale(code).getDisplayLanguage(new Locale(code)));
        }
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        // The stored code's index in the array picks the checked row.
        list.setItemChecked(Arrays.asList(codes).indexOf(MyApplication.getInstance().getPrefManager().getLanguage()), true);
        list.setOnItemClickListener((parent, view, position, id) ->
                MyApplication.getInstance().getPrefManager().setLanguage(codes[position]));
        return list;
    }
}
