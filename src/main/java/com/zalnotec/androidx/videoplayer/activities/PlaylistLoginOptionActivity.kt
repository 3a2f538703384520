/*
 * Builds a login-choice screen from three options (login types 3, 4 and 5) and hands each choice
 * to SessionManager. On TV devices the options go into hgvChooseOption, and a text label shows the
 * option the adapter last bound. On other devices they go into rvChooseOption, a horizontal
 * RecyclerView that cannot be scrolled and is re-centred by left padding after every layout pass.
 * One adapter serves both layouts: its bind callback updates txtLabel and its click callback
 * dispatches on loginType. Back presses either show an exit dialog or fall through to the default
 * behaviour.
 */
package com.zalnotec.androidx.videoplayer.activities

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalnotec.androidx.videoplayer.base.BaseActivity
import com.zalnotec.androidx.videoplayer.databinding.ActivityPlaylistLoginOptionBinding
import com.zalnotec.androidx.videoplayer.models.NewLoginOptionModel
import unnamed.AppUtils
import unnamed.DialogUtils
import com.zalnotec.androidx.videoplayer.utils.ExitConfirmUtils
import unnamed.NewTvLoginOptionAdapter
import unnamed.ViewUtils
import unnamed.SessionManager
import com.zalnotec.androidx.videoplayer.utils.UtilMethods
import com.prime.tv.player.R
import kotlin.math.abs

class PlaylistLoginOptionActivity : BaseActivity() {
    private lateinit var binding: ActivityPlaylistLoginOptionBinding
    /**
     * List order is display order; it is filled once in onCreate and then passed to whichever list
     * view is visible.
     */
    private val loginOptions = arrayListOf<NewLoginOptionModel>()
    private lateinit var newTvLoginOptionAdapter: NewTvLoginOptionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        val activity = this@PlaylistLoginOptionActivity
        super.onCreate(savedInstanceState)
        binding = ActivityPlaylistLoginOptionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AppUtils.loadImage(activity, "app_logo", binding.imgLogo, R.drawable.logo_wide)
        UtilMethods.setupWindow(this@PlaylistLoginOptionActivity)

        // The three options carry login types 3, 4 and 5, which handleOptionClick routes to
        // openLoginFlow with an empty final argument.
        loginOptions.add(
            NewLoginOptionModel(
                R.drawable.ic_option_m3u,
                3,
                getString(R.string.login_with_m3u)
            )
        )
        loginOptions.add(
            NewLoginOptionModel(
                R.drawable.ic_option_xstream,
                4,
                getString(R.string.login_with_xstream)
            )
        )
        loginOptions.add(
            NewLoginOptionModel(
                R.drawable.ic_cube,
                5,
                getString(R.string.login_with_one_stream)
            )
        )

        if (AppUtils.isTvDevice(this@PlaylistLoginOptionActivity)) {
            binding.rvChooseOption.visibility = View.GONE
            binding.hgvChooseOption.visibility = View.VISIBLE
            ViewUtils.resetFocus(binding.hgvChooseOption)
            ViewUtils.setFocusEnabled(
                binding.hgvChooseOption,
                !AppUtils.isTvDevice(this@PlaylistLoginOptionActivity),
                1
            )
        } else {
            binding.rvChooseOption.visibility = View.VISIBLE
            binding.hgvChooseOption.visibility = View.GONE
            // Horizontal swiping is disabled, so the items stay where padding puts them; centring
            // is done by scrollToCenter rather than by scrolling.
            val scrollingLayoutManager =
                object : LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
                    override fun canScrollHorizontally() = false
                }

            // The listener is never removed and runs on every layout pass, so scrollToCenter must
            // be cheap and must stop changing padding once the middle item is centred.
            binding.rvChooseOption.viewTreeObserver.addOnGlobalLayoutListener {
                scrollToCenter(activity, scrollingLayoutManager)
            }
            binding.rvChooseOption.layoutManager = scrollingLayoutManager
            // The label and selector are hidden on phones, so bindOptionLabel still writes
            // txtLabel here but the text is not shown.
            binding.view.visibility = View.GONE
            binding.txtLabel.visibility = View.GONE
            binding.imgSelector.visibility = View.GONE

        }
        newTvLoginOptionAdapter = NewTvLoginOptionAdapter(
            onBind = { option ->
                bindOptionLabel(this, option)
            },
            onClick = { option ->
                handleOptionClick(this, option)
            }
        )

        if (AppUtils.isTvDevice(activity)) {
            binding.hgvChooseOption.adapter = newTvLoginOptionAdapter
            // No option has loginType 1, so indexOfFirst gives -1, and coerceIn turns it into 0,
            // selecting the first (m3u) option by default.
            val defaultIndex = loginOptions.indexOfFirst {
                it.loginType == 1
            }.coerceIn(0, loginOptions.lastIndex)

            loginOptions.getOrNull(defaultIndex)?.let { option ->
                binding.txtLabel.text = option.label
            }
            binding.hgvChooseOption.layoutManager?.scrollToPosition(defaultIndex)
            newTvLoginOptionAdapter.submitList(loginOptions)
            if (AppUtils.isTvDevice(activity)) {
                ViewUtils.smoothScrollTo(
                    binding.hgvChooseOption.adapter,
                    defaultIndex,
                    20
                )
            }

        } else {
            binding.rvChooseOption.adapter = newTvLoginOptionAdapter
            newTvLoginOptionAdapter.submitList(loginOptions)
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (ExitConfirmUtils.shouldShowExitDialog(this@PlaylistLoginOptionActivity)) {
                    DialogUtils.showExitDialog(this@PlaylistLoginOptionActivity, null)
                } else {
                    // Disabling this callback before re-dispatching lets the dispatcher reach the
                    // next handler or finish the activity; otherwise onBackPressed would call this
                    // handler again. Re-enabling it keeps later back presses intercepted.
                    isEnabled = false  // Allow back
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })

    }

    /**
     * Called from the adapter's onBind callback, so txtLabel shows whichever option the adapter
     * bound most recently.
     */
    fun bindOptionLabel(activity: PlaylistLoginOptionActivity, option: NewLoginOptionModel) {
        activity.binding.txtLabel.text = option.label

    }

    /**
     * A when with no else branch, so a loginType not listed here is silently ignored.
     */
    fun handleOptionClick(activity: PlaylistLoginOptionActivity, option: NewLoginOptionModel) {
        when (option.loginType) {

            1 -> {
                SessionManager.openLoginScreen(activity, true, option.loginType)
            }

            2 -> {
                SessionManager.openLoginFlow(activity, false, false, option.loginType, "")
            }

            3, 4, 5 -> {
                SessionManager.openLoginFlow(activity, false, false, option.loginType, "")
            }

            6 -> {
                SessionManager.openLoginForm(activity, true)
            }

            7 -> {
                // The same call as types 3, 4 and 5, except the final argument is "2" instead of
                // an empty string.
                SessionManager.openLoginFlow(activity, false, false, option.loginType, "2")

            }

            10 -> {
                SessionManager.openLoginFlow(activity, false, false, option.loginType, "")

            }
        }
    }

    // Pads the list on the left so that its middle item sits at the centre of the view.
    private fun scrollToCenter(
        activity: PlaylistLoginOptionActivity,
        scrollingLayoutManager: LinearLayoutManager
    ) {

        val parentWidth = binding.rvChooseOption.width
        // childCount counts attached item views, so with three options totalItems / 2 = 1 picks
        // the middle one.
        val totalItems = binding.rvChooseOption.childCount
        if (parentWidth > 0 && totalItems > 0) {
            val midChild = scrollingLayoutManager.findViewByPosition(totalItems / 2)
            if (midChild != null) {
                val childCenter = midChild.left + midChild.width / 2
                val recyclerViewCenter = parentWidth / 2
                val correctCenter = childCenter - binding.rvChooseOption.paddingLeft
                // Example: width 1000, padding 0, middle child at left 300 and width 300 gives
                // childCenter 450 and padding 500 - 450 = 50. On the next pass the child sits at
                // 350, so correctCenter is again 450 and the padding is stable.
                val paddingLeft = recyclerViewCenter - correctCenter
                // The 2-pixel tolerance avoids calling setPadding, and so requesting another
                // layout, on every pass. This setPadding call also resets the top, right and
                // bottom padding to zero.
                if (paddingLeft > 0 && abs(paddingLeft - binding.rvChooseOption.paddingLeft) > 2) {
                    binding.rvChooseOption.setPadding(paddingLeft, 0, 0, 0)
                }

            }
        }
    }

}
