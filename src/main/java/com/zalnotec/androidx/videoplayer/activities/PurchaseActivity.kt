/*
 * Hosts a PurchaseFragment in fragment_container and logs a "Purchase" activity event.
 */
package com.zalnotec.androidx.videoplayer.activities

import android.os.Bundle
import com.zalnotec.androidx.videoplayer.base.BaseActivity
import com.zalnotec.androidx.videoplayer.fragments.PurchaseFragment
import com.prime.tv.player.R
import unnamed.AnalyticsTracker

class PurchaseActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.fragment_container, PurchaseFragment(), PurchaseFragment::class.java.name)
        // Committing after the state is saved would throw an IllegalStateException, so in that
        // case the transaction is dropped.
        if (!fm.isStateSaved) {
            ft.commit()
        }
        AnalyticsTracker.getInstance().logEvent("ACTIVITY ", "Purchase")

    }
}
