/*
 * Shows the sport_guide page from remoteConfigModel in a WebView with JavaScript, DOM storage and
 * scripted window opening enabled. A progress bar is visible until the first page finishes
 * loading. The header is reset to show only the search and title areas, with empty text. Links
 * stay inside the view because the client loads each requested URL itself.
 */
package com.zalnotec.androidx.videoplayer.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.zalnotec.androidx.videoplayer.base.BaseActivity
import com.zalnotec.androidx.videoplayer.views.PageHeaderView
import com.prime.tv.player.R
import unnamed.AnalyticsTracker

class SportsPlayerActivity : BaseActivity() {
    private var headerView: PageHeaderView? = null
    private var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    var webUrl: String = ""

    /**
     * Hides the back and menu buttons and the divider, shows the search and title layouts, and
     * clears the title and subtitle text; the safe calls skip any view that is null.
     */
    private fun resetHeader() {
        headerView?.backButton?.visibility = View.GONE
        headerView?.menuButton?.visibility = View.GONE
        headerView?.layoutSearch?.visibility = View.VISIBLE
        headerView?.layoutTitle?.visibility = View.VISIBLE
        headerView?.viewDivider?.visibility = View.GONE
        headerView?.tvTitle?.text = ""
        headerView?.subtitleView?.text = ""
        headerView?.subtitleView?.text = ""
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sports_player)
        AnalyticsTracker.getInstance().logEvent("ACTIVITY ", "SportsPlayer")
        // Runs before any view is bound, since it only sets webUrl.
        readUrlFromIntent()
        webView = findViewById(R.id.wv)
        headerView = findViewById(R.id.header_view)
        progressBar = findViewById(R.id.webProgress)
        resetHeader()
        webView?.let {
            it.settings.javaScriptEnabled = true
            it.webViewClient = ProgressWebViewClient(progressBar)
            it.settings.javaScriptCanOpenWindowsAutomatically = true
            it.settings.domStorageEnabled = true
            val sportGuide = remoteConfigModel.sport_guide
            it.loadUrl(sportGuide)

        }
    }

    fun readUrlFromIntent() {
        val intent = intent ?: return
        if (intent.hasExtra("weburl")) {
            // If the extra is present but null, toString on the nullable result stores the text
            // "null".
            webUrl = intent.getStringExtra("weburl").toString()
        }
    }

    /**
     * The bar is shown as soon as the client is built, which is before the first load.
     * onPageFinished only hides it, so it is not shown again for later pages.
     */
    private class ProgressWebViewClient(private val progressBar: ProgressBar?) : WebViewClient() {

        init {
            progressBar?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            progressBar?.visibility = View.GONE
        }

        /**
         * Loading the URL here and returning true keeps navigation in this WebView instead of
         * handing the link to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }

    }

    companion object {
        const val TAG = "SportsPlayerActivity"
    }
}
