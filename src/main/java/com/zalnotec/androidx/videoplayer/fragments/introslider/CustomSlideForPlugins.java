/*
 * An intro-slider page that lists plugins loaded from the app database and lets the user install
 * or uninstall each one. onCreateView finds the views, then starts a background load, and the
 * adapter is built only once that load finishes. A click on a plugin checks whether its package is
 * installed and hands the request to the install or uninstall listener passed to the
 * three-argument constructor. The next button forwards to the next-click listener.
 */
package com.zalnotec.androidx.videoplayer.fragments.introslider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotec.androidx.videoplayer.database.AppDatabase;
import com.zalnotec.androidx.videoplayer.introScreen.SlideFragment;
import com.zalnotec.androidx.videoplayer.introScreen.parallax.ParallaxLinearLayout;
import com.zalnotec.androidx.videoplayer.models.plugins.PluginsModel;
import com.prime.tv.player.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.PluginsAdapter;

public class CustomSlideForPlugins extends SlideFragment {
    public static final String TAG = "CustomSlideForPlugins";
    public NextClickListener nextListener;
    public RecyclerView recyclerView;
    public PluginsAdapter adapter;
    /**
     * Starts as an empty list so the field is non-null before the load, which later replaces the
     * whole reference rather than filling this list.
     */
    public List<PluginsModel> pluginsModels=new ArrayList<>();
    public LinearLayoutManager layoutManager;
    public Context context;
    public CustomSlideForPlugins.InstallRequestListener installListener;
    public CustomSlideForPlugins.UninstallRequestListener uninstallListener;
    public ParallaxLinearLayout parallaxLayout;
    public ImageView nextButton;
    public interface NextClickListener {
        void onNextClick();
    }
    public interface InstallRequestListener {
         void onInstallRequest(int i,String s,String s1);
     }
    public interface UninstallRequestListener {
        void onUninstallRequest(String s);
    }

    /**
     * With this constructor all three listeners stay null, so next and uninstall clicks do
     * nothing.
     */
    public CustomSlideForPlugins() {
    }

    public CustomSlideForPlugins(NextClickListener nextListener, InstallRequestListener installListener, UninstallRequestListener uninstallListener){
        this.nextListener=nextListener;
        this.installListener=installListener;
        this.uninstallListener=uninstallListener;

    }
    @Override
    public boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public int getBackgroundColor() {
        return R.color.selected_color;
    }

    @Override
    public int getButtonsColor() {
        return R.color.selected_color;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_forplugins, container, false);
        context=getContext();
        // initViews must run before loadPlugins, because setupAdapter later uses the recyclerView
        // and layoutManager that it assigns.
        initViews(view);
        loadPlugins();

        parallaxLayout = (ParallaxLinearLayout) view.findViewById(R.id.layout);
        parallaxLayout.setBackgroundResource(R.drawable.app_bg);
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    private void loadPlugins() {
        new BackgroundTask<Void, Void>(){
            @Override
            public void onPostExecute(Void o) {
                super.onPostExecute(o);
                // Runs on completion after doInBackground, so the adapter always receives the list
                // loaded from the database, not the initial empty one.
                setupAdapter();
            }
            @Override
            public Void doInBackground(Void... voids) {
                // Runs off the main thread and swaps the field's reference, so the adapter and
                // click handler built afterwards read this new list.
                pluginsModels=AppDatabase.getInstance(getContext()).getPlugins();
                new StringBuilder().append("doInBackground: pluginsModelArrayList:").append(pluginsModels.size());
                return null;
            }
        }.execute();

    }


    private void setupAdapter() {

        adapter = new PluginsAdapter(context, pluginsModels, new PluginsAdapter.ItemListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {

                // The position indexes the same list handed to the adapter, so it matches the
                // clicked row.
                PluginsModel plugin = pluginsModels.get(position);
                String pkg_name=plugin.getPkg_name();
                // The check uses getContext() because the fragment may be detached by the time of
                // the click, while the context field was captured at view creation.
                if(getContext()!=null) {
                    boolean isInstalled = AppUtils.isAppInstalled(context, pkg_name);

                    if (isInstalled) {
                        if (uninstallListener != null) {
                            uninstallListener.onUninstallRequest(pkg_name);
                        }
                    } else if (!AppUtils.isAppInstalled(context, pkg_name)) {
                        // Request code: 2 = APK and Play Store link, 1 = APK only, 3 = Play Store only
                        if (pkg_name != null && !pkg_name.equals("") && !plugin.getApk_url().equals("") && !plugin.getPlaystore_url().equals("")) {
                            // Branches are tried in order, so a package with both URLs gets code 2
                            // with the APK URL. For example, pkg "x", apk "a" and Play Store ""
                            // skips to code 1 with "a". An empty or null package name falls
                            // through to the toast.
                            installListener.onInstallRequest(2, pkg_name, plugin.getApk_url());
                        } else if (pkg_name != null && !pkg_name.equals("") && !plugin.getApk_url().equals("")) {
                            installListener.onInstallRequest(1, pkg_name, plugin.getApk_url());
                        } else if (pkg_name != null && !pkg_name.equals("") && !plugin.getPlaystore_url().equals("")) {
                            installListener.onInstallRequest(3, pkg_name, plugin.getPlaystore_url());
                        }else{
                    Toast.makeText(context, "Something Went Wrong...", Toast.LENGTH_SHORT).show();}
                    }
                }


            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder,int position) {}
        });
        recyclerView.setAdapter(adapter);
        // The layout manager was created in initViews but is attached only here, together with the
        // adapter.
        recyclerView.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();

    }

    /**
     * Looks up the list and next button in the inflated view and makes the next button visible
     * with its click handler.
     */
    private void initViews(View view) {
        recyclerView=(RecyclerView)view.findViewById(R.id.rv_plugin);
        nextButton=(ImageView)view.findViewById(R.id.button_next);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (nextListener != null) {
                    nextListener.onNextClick();
                }
            }
        });
         // The manager is created now but stays unattached until setupAdapter runs after the load.
         layoutManager = new LinearLayoutManager(getContext());
    }
}
