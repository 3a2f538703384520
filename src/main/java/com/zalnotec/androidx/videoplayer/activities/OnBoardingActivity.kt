/*
 * Hosts the onboarding flow in a full-screen immersive window and forwards back presses to the
 * onboarding fragment in main_media_frame. onCreate sets a translucent status bar and the
 * immersive flags. The visibility listener and onWindowFocusChanged both write the flags back when
 * the bars reappear or focus returns. The base context is wrapped by LocaleHelper, and if
 * prefManager reports onboarding as done the activity finishes once setup completes.
 */
package com.zalnotec.androidx.videoplayer.activities

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import com.zalnotec.androidx.videoplayer.MyApplication
import com.zalnotec.androidx.videoplayer.utils.UtilMethods
import com.prime.tv.player.R
import unnamed.LocaleHelper

class OnBoardingActivity : FragmentActivity() {
    // Intent data
    private var startupDeviceSelect: Boolean = false
    /**
     * Copy of SDK_INT taken in onCreate and checked in onWindowFocusChanged.
     */
    private var sdkVersion: Int = 0

    companion object {
        /**
         * The layout flags let content sit under the hidden status and navigation bars.
         * IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these flags.
         */
        private const val ACTIVITY_MODE: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Reads the startup_device_select extra, which defaults to false when absent.
     */
    private fun handleIntent() {
        getIntent().apply {
            startupDeviceSelect = getBooleanExtra("startup_device_select", false)
        }
        "getIntentdata: $intent"
    }
    /**
     * Wraps the context before the activity attaches it, so resources resolved here use the locale
     * LocaleHelper applies.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back is always consumed. It reaches the fragment only when main_media_frame holds an
        // OnBoardingFrag, and otherwise nothing happens, so back alone never closes this activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val listFragment = supportFragmentManager.findFragmentById(R.id.main_media_frame)
                if (listFragment is ActivityMediaList.OnBoardingFrag) {
                    listFragment.onBackPressed()
                }
            }
        })
        val currentOSVersion = Build.VERSION.SDK_INT

        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        LocaleHelper.wrapContext(this)
        sdkVersion = currentOSVersion
        window.decorView.systemUiVisibility = ACTIVITY_MODE
        val decorView = window.decorView
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            applyUiFlags(decorView, ACTIVITY_MODE, visibility)
        }

        setContentView(R.layout.activity_on_boarding)

        UtilMethods.setupWindow(this)
        handleIntent()

        // This check comes after the layout is set, so a finished onboarding still inflates the
        // screen before closing.
        if (MyApplication.getInstance().prefManager.isOnboardingDone()) finish()

    }

    @SuppressLint("NewApi")
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Re-applies the immersive flags each time the window regains focus.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasWindowFocus) {
            window.decorView.systemUiVisibility = ACTIVITY_MODE
        }
    }

    // Re-applies the immersive flags once the system bars have been brought back.
    private fun applyUiFlags(decorView: View, uiOptions: Int, visibility: Int) {
        // A cleared FULLSCREEN bit in the reported visibility means the bars are showing, so the
        // full flag set is written back.
        if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            decorView.systemUiVisibility = uiOptions
        }
    }

}
