/*
 * Lets a user sign in with a typed code and then sends them on to the next screen. The typed code
 * goes to a view model shared across the whole activity; one of two submit calls is used, chosen
 * by the code's length. Two LiveData streams report back. A lookup result either swaps in another
 * login fragment or shows a toast. A login state saves the login flags and shows dialogs, then
 * opens the home screen or connection setup depending on whether the local database holds any
 * connections. The submit button and progress bar take turns being visible: submitting shows the
 * progress bar, and any event from either stream shows the button again.
 */
package com.zalnotec.androidx.videoplayer.fragments.logins

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.google.android.material.textfield.TextInputEditText
import com.zalnotec.androidx.videoplayer.MyApplication
import com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity
import com.zalnotec.androidx.videoplayer.database.AppDatabase
import com.zalnotec.androidx.videoplayer.fragments.logins.DnsCodeLoginFragment
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel
import com.zalnotec.androidx.videoplayer.utils.UtilMethods
import com.prime.tv.player.R

import unnamed.AnalyticsTracker
import unnamed.AppUtils
import unnamed.CodeLoginState
import unnamed.CodeLookupResult
import unnamed.MessageDialog
import unnamed.StringUtils
import unnamed.UniversalCodeViewModel
import unnamed.openConnectionSetup
import unnamed.openHome

class LoginWithUniversalCodeFragment : Fragment() {

    private lateinit var mContext: CustomLoginActivity
    /**
     * Scoped to the activity, so its values outlive this fragment's view and survive fragment
     * replacement and back navigation; this is why both observers must guard against old values.
     */
    private val loginViewModel: UniversalCodeViewModel by activityViewModels()

    private lateinit var btnSubmit: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var edtCode: TextInputEditText

    /**
     * Set in onCreate and read by bindViews for the legal message, so onCreate must run before
     * onCreateView, which the fragment lifecycle ensures.
     */
    private lateinit var remoteConfigModel: RemoteConfigModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws ClassCastException if this fragment is hosted by any other activity.
        this.mContext = requireActivity() as CustomLoginActivity
        remoteConfigModel = MyApplication.getRemoteConfig()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.fragment_login_with_universal_code, container, false)

        // Must come before observeViewModel, because the observers call setSubmitting, which uses
        // the views bound here.
        bindViews(view)

        observeViewModel()
        AnalyticsTracker.getInstance().logEvent("LOGIN ", "Login With Universal Code")

        return view
    }

    /**
     * The code is trimmed first, so the space check only catches inner spaces: "  ab12 " passes as
     * "ab12", while "AB 12" fails. Only the space character is tested, not tabs. On failure the
     * error shows on the field itself.
     */
    private fun validateCode(): Boolean {
        val code = edtCode.text.toString().trim()
        if (code.isEmpty()) {
            edtCode.error = getString(R.string.str_enter_code)
            return false
        }
        if (code.contains(" ")) {
            edtCode.error = getString(R.string.please_enter_valid_code)
            return false
        }
        return true
    }

    private fun bindViews(view: View) {
        edtCode = view.findViewById(R.id.edt_universal_code)
        btnSubmit = view.findViewById(R.id.btn_submit)
        progressBar = view.findViewById(R.id.progress_login)

        AppUtils.loadImage(
            requireContext(), "app_logo",
            view.findViewById<ImageView>(R.id.app_logo), R.drawable.logo_wide
        )

        // When the message is empty or the context check fails, the layout's own text stays in
        // place.
        if (!StringUtils.isEmpty(remoteConfigModel.legal_msg)) {
            if (UtilMethods.isContextValid(mContext))
                view.findViewById<TextView>(R.id.txtLegalMsg).text =
                    Html.fromHtml(remoteConfigModel.legal_msg)
        }

        btnSubmit.setOnClickListener {
            if (validateCode()) {
                AnalyticsTracker.getInstance().trackClick(this, "universal code submit")

                // Trimmed the same way as in validateCode, so the length test sees exactly the
                // code that was validated.
                val code = edtCode.text.toString().trim()
                // The progress state is cleared by whichever observer receives the next value.
                setSubmitting(true)
                // Six-character codes go through a separate submission path
                if (code.length == 6) {
                    // For example, "ABC123" goes here, while "ABC1234" or "ABC12" goes to
                    // submitUniversalCode.
                    loginViewModel.submitShortCode(code)
                } else {
                    loginViewModel.submitUniversalCode(code)
                }
            }
        }
    }

    /**
     * Queries stored connections on the IO dispatcher, then resumes on the main thread to
     * navigate. The coroutine runs in the view lifecycle scope, so it is cancelled if the view is
     * destroyed before the query returns.
     */
    private fun finishLoginFlow() {
        viewLifecycleOwner.lifecycleScope.launch {
            val hasUser = withContext(Dispatchers.IO) {
                AppDatabase.getInstance(mContext).getAllConnections().isNotEmpty()
            }
            if (hasUser) {
                mContext.openHome(false)
            } else {
                if (UtilMethods.isContextValid(mContext)) {
                    mContext.openConnectionSetup()
                }
            }
            // Runs in both branches, including when connection setup was skipped because the
            // context check failed.
            mContext.finishAffinity()
        }
    }

    private fun setSubmitting(isSubmitting: Boolean) {
        btnSubmit.isVisible = !isSubmitting
        progressBar.isVisible = isSubmitting
    }

    /**
     * Registers both observers against the view lifecycle, so each new view of this fragment gets
     * a fresh pair and the old pair is dropped.
     */
    fun observeViewModel() {
        loginViewModel.lookupResult
            .observe(viewLifecycleOwner) { event: CodeLookupResult? ->
                setSubmitting(false)
                // Each handled result is cleared afterwards so that returning to this view does
                // not act on it again; the null case does nothing beyond restoring the submit
                // button.
                when (event) {
                    is CodeLookupResult.DnsCode -> {
                        // Added to the back stack, so pressing back returns to this code screen;
                        // the lookup's code, DNS, one-stream flag and config are passed on.
                        parentFragmentManager.beginTransaction()
                            .replace(
                                R.id.fragment_container,
                                DnsCodeLoginFragment.newInstance(
                                    event.code,
                                    event.dns,
                                    event.isOneStream,
                                    event.config
                                )
                            )
                            .addToBackStack(null)
                            .commit()
                        loginViewModel.clearLookupResult()
                    }
                    is CodeLookupResult.ActiveDevice -> {
                        // The factory receives empty strings; nothing from the lookup result is
                        // passed along.
                        parentFragmentManager.beginTransaction()
                            .replace(
                                R.id.fragment_container,
                                LoginWithActiveDeviceFragment.newInstance("", "")
                            )
                            .addToBackStack(null)
                            .commit()
                        loginViewModel.clearLookupResult()
                    }
                    is CodeLookupResult.MacKey -> {
                        parentFragmentManager.beginTransaction()
                            .replace(
                                R.id.fragment_container,
                                LoginWithMacKeyFragment.newInstance("", "")
                            )
                            .addToBackStack(null)
                            .commit()
                        loginViewModel.clearLookupResult()
                    }
                    is CodeLookupResult.Error -> {
                        // The message is shown as a toast, and the result is cleared so it is not
                        // shown a second time.
                        Toast.makeText(mContext, event.message, Toast.LENGTH_LONG).show()
                        loginViewModel.clearLookupResult()
                    }
                    null -> {}
                }
            }

        // The activity-scoped LiveData gives its last value to each new observer. That value was
        // already handled by an earlier view, so only states that arrive after this point are used.
        val staleLoginState = loginViewModel.loginState.value
        // Unlike lookup results, login states are not cleared; instead the value seen at
        // registration is matched by reference to filter it out.
        loginViewModel.loginState
            .observe(viewLifecycleOwner) { state: CodeLoginState? ->
                setSubmitting(false)
                // Example: an earlier Success remains stored; a new view receives the same object,
                // sees that it is identical and returns, having only restored the button. A newly
                // posted state is a different object and is handled.
                if (state != null && state === staleLoginState) return@observe
                when (state) {
                    is CodeLoginState.Success -> {
                        // Both flags are set before any dialog appears, so they stay set even if
                        // the dialog is never confirmed.
                        MyApplication.getInstance().prefManager.setLoggedIn(true)
                        MyApplication.getInstance().prefManager.setUniversalCodeLogin(true)

                        val limitInfo = state.deviceLimit
                        if (limitInfo != null) {
                            // A remaining count of zero or less uses the last-device text; for
                            // example, a count of 3 picks the plural form for 3 and inserts 3 into
                            // it.
                            val message = if (limitInfo.remaining <= 0) {
                                getString(R.string.device_limit_last_device_code)
                            } else {
                                resources.getQuantityString(
                                    R.plurals.device_limit_remaining,
                                    limitInfo.remaining,
                                    limitInfo.remaining
                                )
                            }

                            MessageDialog.Builder()
                                .setTitle(getString(R.string.alert))
                                .setMessage(message)
                                .setPositiveButton(getString(R.string.ok)) {
                                    finishLoginFlow()
                                }
                                .show(mContext)
                        } else {
                            finishLoginFlow()
                        }
                    }

                    is CodeLoginState.Error -> {
                        // Clears both flags so that no earlier success survives a failed attempt.
                        MyApplication.getInstance().prefManager.setLoggedIn(false)
                        MyApplication.getInstance().prefManager.setUniversalCodeLogin(false)
                        Toast.makeText(mContext, state.message, Toast.LENGTH_SHORT).show()
                    }

                    is CodeLoginState.Notice -> {
                        // Confirming the dialog moves on just as a success does, but this branch
                        // does not change the login flags.
                        MessageDialog.Builder()
                            .setTitle(getString(R.string.alert))
                            .setMessage(state.message)
                            .setPositiveButton(getString(R.string.ok)) {
                                finishLoginFlow()
                            }
                            .show(mContext)
                    }

                    is CodeLoginState.AlreadyInUse -> {
                        MessageDialog.Builder()
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.this_code_is_already_used_if_you_continue_it_will_be_removed_from_the_previous_app_do_you_want_to_proceed))
                            .setPositiveButton(getString(R.string.yes)) {
                                // Yes shows the progress bar again and resends the code carried in
                                // the state; No only closes the dialog, and the button is already
                                // visible.
                                setSubmitting(true)
                                loginViewModel.confirmUniversalCode(state.code)
                            }
                            .setNegativeButton(getString(R.string.no))
                            .show(mContext)
                    }

                    null -> {}
                }
            }
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment LoginWithUniversalCode.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            LoginWithUniversalCodeFragment().apply {
                // The arguments are stored under "param1" and "param2", but nothing in this class
                // reads them.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
