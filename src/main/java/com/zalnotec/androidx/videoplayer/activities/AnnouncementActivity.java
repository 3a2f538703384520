/*
 * Shows the single announcement stored in preferences as JSON. It is parsed into a list of zero or
 * one entries and turned into title and text rows; a tap hands that entry, again as JSON, with the
 * incoming connection extra to DialogMessageActivity.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.models.ModelNotifications;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The provider's announcements (the notification of the remote config): title and text; one opens
 * in the notification dialog (DialogMessageActivity) with its image.
 */
public class AnnouncementActivity extends BaseActivity {
    public final List<ModelNotifications> notifications = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        String json = MyApplication.getInstance().getPrefManager().getNotificationsJson();
        // Gson returns null for a null or empty string, so nothing stored leaves the list empty.
        ModelNotifications notification = new Gson().fromJson(json, ModelNotifications.class);
        if (notification != null) {
            notifications.add(notification);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (ModelNotifications n : notifications) {
            // The keys "title" and "msg" tie each value to text1 and text2 through the adapter's
            // from and to arrays.
            Map<String, String> row = new HashMap<>();
            row.put("title", n.getTitle());
            row.put("msg", n.getMsg());
            rows.add(row);
        }
        ListView list = findViewById(R.id.list_notifications);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "msg"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The list position indexes notifications directly, because rows was built from it in the
        // same order.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, DialogMessageActivity.class)
                .putExtra("connectionInfoModel", (android.os.Parcelable) getIntent().getParcelableExtra("connectionInfoModel"))
                .putExtra("noti", new Gson().toJson(notifications.get(position)))));
        // Shown only when nothing was stored or parsed.
        findViewById(R.id.text_no_data).setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
