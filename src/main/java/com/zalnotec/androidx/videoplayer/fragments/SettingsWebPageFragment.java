/*
 * Shows the URL passed to newInstance in a WebView built in code, with JavaScript enabled and a
 * default WebViewClient.
 */
package com.zalnotec.androidx.videoplayer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** A page of the config shown in the app: the privacy policy (tile 10), the live chat (tile 18). */
public class SettingsWebPageFragment extends Fragment {

    /**
     * onCreateView reads "url" with requireArguments, so instances must come from here.
     */
    public static SettingsWebPageFragment newInstance(String url) {
        SettingsWebPageFragment fragment = new SettingsWebPageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView page = new WebView(requireContext());
        page.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, clicked links load inside this view instead of being handed to
        // another app.
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(requireArguments().getString("url"));
        return page;
    }
}
