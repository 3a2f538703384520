/*
 * Builds and shows a screen of login choices. A single background thread assembles the option
 * list, then posts back to the main thread to bind it to one of two lists. A runnable delayed by
 * 200 ms shows a wait dialog if assembly runs long, and updateViews cancels it and dismisses any
 * dialog once the list is ready. TV devices use the focus-driven grid scrolled to a preferred
 * option. Other devices use a horizontal RecyclerView whose start padding is recomputed after each
 * layout so the middle item stays centred. Picking an item routes by its loginType to a
 * SessionManager call.
 */
package com.zalnotec.androidx.videoplayer.activities

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalnotec.androidx.videoplayer.base.BaseActivity
import com.zalnotec.androidx.videoplayer.database.AppDatabase
import com.zalnotec.androidx.videoplayer.models.NewLoginOptionModel
import com.zalnotec.androidx.videoplayer.utils.UtilMethods
import com.prime.tv.player.R
import java.util.concurrent.Executors
import unnamed.ActivityNewTvLoginOptionBinding
import unnamed.AppUtils
import unnamed.DialogUtils
import unnamed.FeatureFlags
import unnamed.LockHelper
import unnamed.NewTvLoginOptionAdapter
import unnamed.SessionManager
import unnamed.ViewUtils

class NewTVLoginOptionActivity : BaseActivity() {
    private lateinit var binding: ActivityNewTvLoginOptionBinding
    private lateinit var newTvLoginOptionAdapter: NewTvLoginOptionAdapter
    /**
     * Appended to on the executor thread by loadOptions, then handed to the adapter on the main
     * thread by updateViews.
     */
    private var options = ArrayList<NewLoginOptionModel>()
    /**
     * One worker thread keeps the AppDatabase lookup in loadOptions off the main thread; it is
     * shut down in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Bound to the main looper, so work posted from the worker thread and the delayed wait dialog
     * run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    // Shows the wait dialog only if loading the options takes longer than the delay.
    private val showWaitRunnable = Runnable { showPleaseWait() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewTvLoginOptionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppUtils.loadImage(this, "app_logo", binding.imgLogo, R.drawable.logo_wide)
        UtilMethods.setupWindow(this)
        // If updateViews runs within 200 ms it removes this callback, so fast loads never show the
        // wait dialog.
        handler.postDelayed(showWaitRunnable, 200)
        executor.execute {
            loadOptions()
        }

        // When LockHelper reports a lock, back opens the PIN dialog and keeps the activity open;
        // otherwise it finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (LockHelper.isLocked(this@NewTVLoginOptionActivity)) {
                    DialogUtils.showPinDialog(this@NewTVLoginOptionActivity, null)
                } else finish()
            }
        })
    }

    private fun showPleaseWait(){
        DialogUtils.showWaitDialog(this@NewTVLoginOptionActivity,getString(R.string.please_wait))
    }


    /**
     * Add playlist always comes first. With the new-login flag on, purple login is added only when
     * no playlist id is stored, then login-with-code follows. Example: flag on and a playlist
     * present gives [add playlist, login with code].
     */
    private fun loadOptions() {
        val hasPlaylist = AppDatabase.getInstance(this).playlistId != null


        options.add(NewLoginOptionModel(R.drawable.ic_add_playlist, ADD_PLAYLIST_ID, getString(R.string.add_playlist)))

        if (FeatureFlags.isNewLoginEnabled()) {
        if (!hasPlaylist) {
            options.add(NewLoginOptionModel(R.drawable.ic_option_purple_login, PURPLE_LOGIN_ID, getString(R.string.purple_login)))
        }
       options.add(NewLoginOptionModel(R.drawable.ic_option_with_code, LOGIN_WITH_CODE_ID, getString(R.string.login_with_code)))
        }


        // Views may only be touched on the main thread, so binding is posted there rather than run
        // on the executor.
        handler.post {
            updateViews()
        }
    }

    /**
     * Passed to the adapter as its first callback to show an option's label in txtLabel, which
     * updateViews hides on non-TV layouts.
     */
    private fun bindOptionLabel(optionModel: NewLoginOptionModel){
        binding.txtLabel.text=optionModel.label
    }

    private fun updateViews() {
        // Removes the pending wait runnable and closes any dialog already shown, before the list
        // appears.
        handler.removeCallbacks(showWaitRunnable)
        DialogUtils.dismissDialogs()
        if (!AppUtils.isTvDevice(this)){
            binding.rvChooseOption.visibility=View.VISIBLE
            binding.hgvChooseOption.visibility=View.GONE
            val layoutManager = CenteringLayoutManager(this)
            // Item positions and widths exist only after layout, so the padding is recomputed on
            // every global layout pass.
            binding.rvChooseOption.viewTreeObserver.addOnGlobalLayoutListener {
                updateEdgePadding(layoutManager)
            }
            binding.rvChooseOption.layoutManager = layoutManager
            binding.view.visibility=View.GONE
            binding.txtLabel.visibility=View.GONE
            binding.imgSelector.visibility=View.GONE
        }else{
            binding.rvChooseOption.visibility=View.GONE
            binding.hgvChooseOption.visibility=View.VISIBLE

            ViewUtils.resetFocus(binding.hgvChooseOption)
            ViewUtils.setFocusEnabled(binding.hgvChooseOption,
                !AppUtils.isTvDevice(this), 1)
        }

        newTvLoginOptionAdapter = NewTvLoginOptionAdapter({ bindOptionLabel(it) }) { onOptionSelected(it) }
        if (AppUtils.isTvDevice(this)){
            binding.hgvChooseOption.adapter = newTvLoginOptionAdapter
            // The purple login option is the preferred start item. If it is absent, index 1 is
            // used, or the last index when the list is shorter. Example: [add playlist, login with
            // code] gives minOf(1, 1) = 1, and a single item gives 0.
            var position = options.indexOfFirst { it.loginType == PURPLE_LOGIN_ID }
            if (position == -1) position = minOf(1, options.lastIndex)
            binding.hgvChooseOption.layoutManager?.scrollToPosition(position)
            newTvLoginOptionAdapter.submitList(options)
            if (AppUtils.isTvDevice(this)){
                ViewUtils.smoothScrollTo(binding.hgvChooseOption.adapter,position, 20)
            }
        }else{
            binding.rvChooseOption.adapter = newTvLoginOptionAdapter
            newTvLoginOptionAdapter.submitList(options)
        }

    }

    /**
     * Types that match no branch do nothing. Only the M3U, MAC and SRV types also finish this
     * activity; the others leave it on the back stack beneath the opened screen.
     */
    private fun onOptionSelected(optionModel: NewLoginOptionModel) {
        when (optionModel.loginType) {
            ADD_PLAYLIST_ID -> SessionManager.startAddPlaylist(this)
            PURPLE_LOGIN_ID -> SessionManager.openLoginScreen(this, true, optionModel.loginType)
            PURPLE_LOGIN_QR_ID -> SessionManager.startQrLogin(this)
            LOGIN_WITH_CODE_ID,XTREAM_LOGIN_ID -> SessionManager.openLoginFlow(this, false, false, optionModel.loginType, "")
            M3U_LOGIN_ID, MAC_LOGIN_ID, SRV_LOGIN_ID -> {
                SessionManager.openLoginFlow(this, false, true, optionModel.loginType, "")
                finish()
            }
            CODE_LOGIN_ID -> SessionManager.openLoginForm(this,true)
        }
    }

    /**
     * Removing the runnable stops the wait dialog from being shown for a destroyed activity, and
     * the executor stops taking new work.
     */
    override fun onDestroy() {
        handler.removeCallbacks(showWaitRunnable)
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * loginType codes shared by the option models and onOptionSelected; each must stay distinct
     * for the when branches to route correctly.
     */
    companion object {
        private const val PURPLE_LOGIN_ID = 1
        private const val M3U_LOGIN_ID = 3
        private const val SRV_LOGIN_ID = 4
        private const val MAC_LOGIN_ID = 5
        private const val PURPLE_LOGIN_QR_ID = 7
        private const val ADD_PLAYLIST_ID = 8
        private const val XTREAM_LOGIN_ID = 2
        private const val CODE_LOGIN_ID = 6
        private const val LOGIN_WITH_CODE_ID = 10
        const val refreshDelayMs = 200L
    }

    /**
     * A horizontal, non-reversed list whose own type is what updateEdgePadding takes as its
     * parameter.
     */
    private class CenteringLayoutManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    // Pads the list's start so that the middle item sits in the centre of the list.
    private fun updateEdgePadding(layoutManager: CenteringLayoutManager) {
        val parentWidth = binding.rvChooseOption.width
        /**
         * childCount counts the views currently attached, not adapter items, so the centre index
         * reflects what is laid out.
         */
        val itemCount = binding.rvChooseOption.childCount
        if (parentWidth <= 0 || itemCount <= 0) return

        /**
         * Example: width 1000, three children, middle item at left 420 with width 160, and padding
         * 100. That gives itemCenter 500, adjustedCenter 400 and padding 500 − 400 = 100, equal to
         * the current padding, so nothing is set.
         */
        val centerItemIndex = itemCount / 2
        val middleItem = layoutManager.findViewByPosition(centerItemIndex) ?: return

        val itemWidth = middleItem.width
        val itemLeft = middleItem.left
        val itemCenter = itemLeft + itemWidth / 2

        val currentPadding = binding.rvChooseOption.paddingLeft
        val adjustedCenter = itemCenter - currentPadding

        val padding = (parentWidth / 2) - adjustedCenter

        /**
         * Only positive padding is applied, and only when it differs by more than 2 px. setPadding
         * starts another layout pass and another call here, so tiny differences would otherwise
         * keep repeating.
         */
        if (padding > 0) {
            if (kotlin.math.abs(padding - currentPadding) > 2) {
                binding.rvChooseOption.setPadding(padding, 0,0,0)
            }
        }
    }



}
