/*
 * Hosts RemainderListFragment for the reminders. onCreate keeps the intent's connection in a
 * public field, then adds the fragment with an asynchronous commit, so the fragment is not yet
 * attached when onCreate returns.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.os.Bundle;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.base.BaseActivity;
import com.zalnotec.androidx.videoplayer.fragments.RemainderListFragment;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

/** The reminders set on programmes of the connection in the extra "connectionInfoModel". */
public class RemainderListActivity extends BaseActivity {
    public ConnectionInfoModel connectionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remainder_list);
        connectionInfo = getIntent().getParcelableExtra("connectionInfoModel");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, RemainderListFragment.newInstance("", ""))
                .commit();
    }
}
