/*
 * A Fragment for logging in to a playlist tied to a code, either by typing credentials and picking
 * a server from a DNS list or by scanning a QR code whose session delivers the credentials.
 * onCreate parses the argument bundle built by newInstance into code, dnsList and codeModeConfig.
 * onViewCreated binds the views, sets what is shown from that config and the feature flags, and
 * starts observing the activity-scoped login and QR view models. A submit goes from submitLogin to
 * CodeLoginViewModel, and its result returns through handleLoginResult and connectAfterLogin to a
 * profile chooser or the fetch-data screen. A DNS refresh replaces dnsList and the config in place
 * and lays out the button grid again.
 */
package com.zalnotec.androidx.videoplayer.fragments.logins

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.github.alexzhirkevich.customqrgenerator.QrData
import com.github.alexzhirkevich.customqrgenerator.vector.QrCodeDrawable
import com.github.alexzhirkevich.customqrgenerator.vector.QrVectorOptions
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorColor
import com.github.alexzhirkevich.customqrgenerator.vector.style.QrVectorColors
import com.google.gson.Gson
import com.zalnotec.androidx.videoplayer.MyApplication
import com.zalnotec.androidx.videoplayer.activities.ChooseProfileActivity
import com.zalnotec.androidx.videoplayer.activities.CustomLoginActivity
import com.zalnotec.androidx.videoplayer.activities.DashBoardActivity
import com.zalnotec.androidx.videoplayer.activities.FetchDataActivity
import com.zalnotec.androidx.videoplayer.activities.SettingsFragmentActivity
import com.zalnotec.androidx.videoplayer.database.AppDatabase
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel
import com.zalnotec.androidx.videoplayer.models.DnsModel
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel
import com.zalnotec.androidx.videoplayer.utils.UtilMethods
import com.prime.tv.player.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.AccessChecker
import unnamed.AppUtils
import unnamed.CodeLoginViewModel
import unnamed.CodeModeConfig
import unnamed.CodeModeConfigParser
import unnamed.ConnectionHelper
import unnamed.DialogUtils
import unnamed.DnsRefreshHelper
import unnamed.FeatureFlags
import unnamed.LoginResult
import unnamed.OptionsAdapter
import unnamed.QrLoginState
import unnamed.QrLoginViewModel
import unnamed.RequestNames
import unnamed.SessionManager

/**
 * Login screen for a code-based playlist: DNS selection, credential fields and optional QR login.
 */
class DnsCodeLoginFragment : Fragment() {

    /**
     * Keys shared by newInstance, which writes them, and onCreate, which reads them; renaming a
     * key on one side only makes onCreate fall back to its defaults.
     */
    companion object {
        const val ARG_CODE = "code"
        const val ARG_DNS_ARRAY_JSON = "dns_array_json"
        const val ARG_IS_ONE_STREAM = "is_one_stream"
        const val ARG_CODE_MODE_CONFIG_JSON = "code_mode_config_json"

        /**
         * dnsArrayJson is read as a JSON array of DnsModel and codeModeConfigJson as a serialized
         * CodeModeConfig; onCreate turns empty or malformed text into an empty list or a default
         * config rather than failing.
         */
        @JvmStatic
        fun newInstance(
            code: String,
            dnsArrayJson: String,
            isOneStream: Boolean,
            codeModeConfigJson: String
        ): DnsCodeLoginFragment = DnsCodeLoginFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_CODE, code)
                putString(ARG_DNS_ARRAY_JSON, dnsArrayJson)
                putBoolean(ARG_IS_ONE_STREAM, isOneStream)
                putString(ARG_CODE_MODE_CONFIG_JSON, codeModeConfigJson)
            }
        }
    }

    // ── ViewModels ─────────────────────────────────────────────────────────
    private val loginViewModel by activityViewModels<CodeLoginViewModel>()
    /**
     * Both view models are scoped to the hosting activity, so their state outlives this fragment's
     * view; that is why the login observer clears each result after reading it and onDestroyView
     * stops the QR session.
     */
    private val qrViewModel by activityViewModels<QrLoginViewModel>()

    // ── Arguments ──────────────────────────────────────────────────────────
    private var code: String = ""
    /**
     * onCreate sets these from the arguments, and refreshDns may later reassign dnsList and
     * codeModeConfig, so code that reads them should not keep earlier copies.
     */
    private var isOneStream: Boolean = false
    private var dnsList: List<DnsModel> = emptyList()
    private var codeModeConfig: CodeModeConfig = CodeModeConfig()

    // ── Views ──────────────────────────────────────────────────────────────
    private lateinit var mContext: CustomLoginActivity

    // Form inputs
    private lateinit var dnsDropDown: TextView
    /**
     * Every lateinit view below is assigned in onViewCreated; reading one before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tilPlaylistName: TextInputLayout
    private lateinit var tilUsername: TextInputLayout
    private lateinit var tilPassword: TextInputLayout
    private lateinit var tilServerUrl: TextInputLayout
    private lateinit var etPlaylistName: TextInputEditText
    private lateinit var etUserName: TextInputEditText
    private lateinit var etPassword: TextInputEditText
    private lateinit var etServerUrl: TextInputEditText

    // Buttons
    private lateinit var btnLogin: TextView
    private lateinit var progressLogin: ProgressBar
    private lateinit var btnChangeCode: TextView
    private lateinit var btnRefreshDns: TextView
    private lateinit var progressRefreshDns: ProgressBar

    // QR
    private lateinit var mainData: View
    private lateinit var qrPanel: View
    private lateinit var imgQrCode: ImageView
    private lateinit var progressQr: ProgressBar
    private lateinit var verticalDivider: View
    private var qrJob: Job? = null

    // Profile
    private lateinit var llDefaultProfile: View
    /**
     * Its selected state serves as the remember-as-default toggle that handleLoginResult reads;
     * both this view and the txt_remember label flip it.
     */
    private lateinit var sfDefaultProfile: View

    // DNS State
    private var selectedDns: DnsModel? = null
    /**
     * Defaults to the first DNS entry; submitLogin takes its URL whenever dnsList is non-empty, so
     * a null here gives an empty URL and the fill-all-details toast.
     */
    private var dnsPopup: PopupWindow? = null

    // View cache
    private val viewCache = mutableMapOf<Int, View>()

    // ── Lifecycle ──────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This cast means the fragment only works inside CustomLoginActivity; any other host
        // throws ClassCastException here.
        mContext = requireActivity() as CustomLoginActivity
        code = arguments?.getString(ARG_CODE) ?: ""
        // Bundle.getBoolean already returns false for a missing key, so the elvis only takes
        // effect when there is no arguments bundle at all.
        isOneStream = arguments?.getBoolean(ARG_IS_ONE_STREAM) ?: false

        val dnsJson = arguments?.getString(ARG_DNS_ARRAY_JSON)
        dnsList = try {
            // Gson returns null for a JSON null literal and throws on malformed text; both become
            // an empty list, which later shows the free server URL field instead of the dropdown.
            if (dnsJson.isNullOrEmpty()) emptyList()
            else Gson().fromJson(dnsJson, Array<DnsModel>::class.java)?.toList() ?: emptyList()
        } catch (e: Exception) { emptyList() }

        val configJson = arguments?.getString(ARG_CODE_MODE_CONFIG_JSON)
        codeModeConfig = try {
            // Same fallback as the DNS list: missing, null or malformed config JSON gives a
            // default CodeModeConfig.
            if (configJson.isNullOrEmpty()) CodeModeConfig()
            else Gson().fromJson(configJson, CodeModeConfig::class.java) ?: CodeModeConfig()
        } catch (e: Exception) { CodeModeConfig() }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_dns_code_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ── Find all views ────────────────────────────────────────────────────
        tilPlaylistName = view.findViewById(R.id.til_playlist_name)
        AppUtils.loadImage(requireContext(), "app_logo", view.findViewById<ImageView>(R.id.app_logo), R.drawable.logo_wide)
        dnsDropDown = view.findViewById(R.id.dns_dropdown)
        tilServerUrl = view.findViewById(R.id.til_server_url)
        etServerUrl = view.findViewById(R.id.et_server_url)
        tilUsername = view.findViewById(R.id.til_username)
        tilPassword = view.findViewById(R.id.til_password)
        etPlaylistName = view.findViewById(R.id.et_playlist_name)
        etUserName = view.findViewById(R.id.et_user_name)
        etPassword = view.findViewById(R.id.et_password)
        btnLogin = view.findViewById(R.id.btn_login)
        progressLogin = view.findViewById(R.id.progress_login)
        btnChangeCode = view.findViewById(R.id.btn_change_code)
        mainData = view.findViewById(R.id.ll_main_data)
        qrPanel = view.findViewById(R.id.qr_panel)
        verticalDivider = view.findViewById(R.id.vertical_divider)
        imgQrCode = view.findViewById(R.id.img_qr_code)
        progressQr = view.findViewById(R.id.progress_qr)
        llDefaultProfile = view.findViewById(R.id.ll_default_profile_selection)
        sfDefaultProfile = view.findViewById(R.id.sf_linear)
        btnRefreshDns = view.findViewById(R.id.btnRefreshDns)
        progressRefreshDns = view.findViewById(R.id.progress_refresh_dns)

        // ── Configure field visibility from code mode ────────────────────────
        tilPlaylistName.isVisible = codeModeConfig.showPlaylistFieldOrDefault()
        tilUsername.isVisible = codeModeConfig.showUsernameFieldOrDefault()
        tilPassword.isVisible = codeModeConfig.showPasswordFieldOrDefault()

        // ── DNS dropdown ──────────────────────────────────────────────────────
        dnsDropDown.setOnClickListener { showDnsPopup(it) }
        // This must run after dnsDropDown and tilServerUrl are bound; it also preselects the first
        // DNS entry, so a user who never opens the dropdown still submits a URL.
        updateServerUrlVisibility()

        // ── Login button ──────────────────────────────────────────────────────
        btnLogin.setOnClickListener { submitLogin() }

        // ── Change Code button ────────────────────────────────────────────────
        btnChangeCode.setOnClickListener { openUniversalCodeLogin() }
        updateChangeCodeVisibility()

        // ── Setup click listeners ─────────────────────────────────────────────
        if (FeatureFlags.isDnsRefreshEnabled())
            // The VPN, user-list, refresh and remember controls are wired, and remote config
            // bound, only with the DNS-refresh flag on; otherwise llDefaultProfile and
            // fl_refresh_dns keep their inflated visibility.
            setupClickListeners(view)

        // ── Layout button grid ────────────────────────────────────────────────
        layoutButtonGrid(view)

        // ── Auto-focus first visible input ────────────────────────────────────
        val focusTarget = if (tilPlaylistName.isVisible) etPlaylistName else etUserName
        // Focus goes to the playlist field when it is shown, otherwise to the user name field,
        // even if config has hidden that field.
        focusTarget.requestFocus()

        // ── Login result observer ─────────────────────────────────────────────
        loginViewModel.getLoginResult().observe(viewLifecycleOwner) { result ->
            if (result == null) return@observe
            // Clearing before handling keeps a result stored in the activity-scoped view model
            // from being handled again when a new view re-attaches the observer; a null emitted by
            // the clear is dropped by the guard above.
            loginViewModel.clearLoginResult()
            handleLoginResult(result)
        }
        observeQrState()
        // Collection is launched before updateQrPanel can start a session, so the states from that
        // session reach the panel.
        updateQrPanel()
    }

    override fun onDestroyView() {
        // The popup is dismissed so it does not stay on screen after its anchor view is gone.
        dnsPopup?.dismiss()
        dnsPopup = null
        viewCache.clear()
        qrJob?.cancel()
        // The QR session is stopped here because its view model lives on with the activity after
        // this view is destroyed.
        qrViewModel.stopSession()
        super.onDestroyView()
    }

    // ── View cache ──────────────────────────────────────────────────────────

    private fun findCachedView(root: View, id: Int): View {
        // findViewById runs only on the first request for an id, and later calls return that same
        // instance even after it is removed from its parent, which layoutButtonGrid relies on;
        // root is ignored once an id is cached.
        return viewCache.getOrPut(id) { root.findViewById(id) }
    }

    // ── DNS Dropdown ────────────────────────────────────────────────────────

    private fun getDnsLabel(dns: DnsModel, index: Int): String {
        // Uses the DNS title when it is non-empty, otherwise the placeholder with a 1-based
        // number; index 0 with no title formats server_number_placeholder with 1.
        return dns.getDnsTitle()?.takeIf { it.isNotEmpty() }
            ?: getString(R.string.server_number_placeholder, index + 1)
    }

    private fun selectDns(dns: DnsModel, index: Int) {
        selectedDns = dns
        dnsDropDown.text = getDnsLabel(dns, index)
    }

    private fun showDnsPopup(anchor: View) {
        // Dismissing any open popup first keeps two lists from stacking when the dropdown is
        // tapped twice.
        dnsPopup?.dismiss()
        val popupView = LayoutInflater.from(mContext).inflate(R.layout.layout_popup, null)
        val recycler = popupView.findViewById<RecyclerView>(R.id.recycler_popup)
        recycler.layoutManager = LinearLayoutManager(mContext)

        val popupWidth = anchor.width
        // The width matches the anchor so the list lines up under the dropdown; a focusable
        // PopupWindow also closes on outside touches and on back.
        val popup = PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        dnsPopup = popup

        val dnsLabels = ArrayList(dnsList.mapIndexed { i, dns -> getDnsLabel(dns, i) })
        recycler.adapter = OptionsAdapter(
            mContext,
            dnsLabels,
            OptionsAdapter.ItemClickListener { _, index ->
                dnsList.getOrNull(index)?.let { selectDns(it, index) }
                popup.dismiss()
            }
        )
        popup.showAsDropDown(anchor)
    }

    // ── Login ───────────────────────────────────────────────────────────────

    private fun submitLogin() {
        // Input is trimmed before validation, so text made only of whitespace counts as empty.
        val user = etUserName.text?.trim().toString()
        val pass = etPassword.text?.trim().toString()
        val playlistName = if (tilPlaylistName.isVisible) etPlaylistName.text?.trim().toString() else ""

        // With no DNS list the typed server URL is used; otherwise only the selected DNS's URL is
        // used, and the hidden URL field is ignored.
        val url = if (dnsList.isEmpty()) {
            etServerUrl.text?.trim().toString()
        } else {
            selectedDns?.getmUrl() ?: ""
        }

        // Validate required fields
        if (tilPlaylistName.isVisible && playlistName.isEmpty() || url.isEmpty() ||
            (codeModeConfig.showUsernameFieldOrDefault() && user.isEmpty()) ||
            (codeModeConfig.showPasswordFieldOrDefault() && pass.isEmpty())) {
            Toast.makeText(mContext, R.string.please_fill_all_playlist_details, Toast.LENGTH_SHORT).show()
            return
        }

        // Validate URL format
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            Toast.makeText(mContext, R.string.str_error_invalid_url, Toast.LENGTH_SHORT).show()
            return
        }

        // handleLoginResult turns loading off again for both success and error, so every path that
        // calls login must lead to a result.
        setLoading(true)
        // Arguments are positional: the null and the literal LOGIN_WITH_CODE pass as they stand,
        // and the whole dnsList goes last only when config hides the DNS dropdown, otherwise null.
        loginViewModel.login(
            url,
            playlistName,
            user,
            pass,
            isOneStream,
            null,
            selectedDns,
            code,
            "LOGIN_WITH_CODE",
            if (!codeModeConfig.showDnsFieldOrDefault()) dnsList else null
        )
    }

    private fun handleLoginResult(result: LoginResult) {
        setLoading(false)
        when (result) {
            is LoginResult.Success -> {
                // When the default-profile row is hidden, the remember toggle is ignored and the
                // connection flow continues at once.
                if (llDefaultProfile.visibility != View.VISIBLE) {
                    connectAfterLogin(result.connection)
                    return
                }
                // The toggle is read on the main thread before the database write moves to IO;
                // connectAfterLogin then runs back on the main dispatcher, and it is skipped if
                // the view's scope is cancelled during the write.
                val isDefault = sfDefaultProfile.isSelected
                viewLifecycleOwner.lifecycleScope.launch {
                    withContext(Dispatchers.IO) { AppDatabase.getInstance(mContext).updateDefault(result.connection, isDefault) }
                    connectAfterLogin(result.connection)
                }
            }
            is LoginResult.Error -> {
                Toast.makeText(mContext, result.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    // ── QR login ────────────────────────────────────────────────────────────

    private fun isQrLoginAvailable(remoteConfig: RemoteConfigModel): Boolean {
        // QR login is offered only when the device supports it, the DNS-refresh flag is on, config
        // declares none of the four form fields, and both remote QR URLs are non-empty; if any
        // check fails, the panel is hidden.
        return AppUtils.isQrLoginSupported(mContext) &&
            FeatureFlags.isDnsRefreshEnabled() &&
            !codeModeConfig.hasPlaylistField() &&
            !codeModeConfig.hasUsernameField() &&
            !codeModeConfig.hasPasswordField() &&
            !codeModeConfig.hasDnsField() &&
            remoteConfig.getIoQrLoginFormBaseUrl().isNotEmpty() &&
            remoteConfig.getIoQrLoginBaseUrl().isNotEmpty()
    }

    private fun updateQrPanel() {
        // The non-null assertion throws if remote config has not been loaded by the time the view
        // is created.
        val remoteConfig = MyApplication.getRemoteConfig()!!
        if (isQrLoginAvailable(remoteConfig)) {
            qrPanel.visibility = View.VISIBLE
            verticalDivider.visibility = View.VISIBLE
            // One session is started per view creation; later sessions come only from the Expired
            // branch in observeQrState.
            startQrSession(remoteConfig)
        } else {
            qrPanel.visibility = View.GONE
            verticalDivider.visibility = View.GONE
        }
    }

    private fun startQrSession(remoteConfigModel: RemoteConfigModel) {
        // The session is opened against the QR login base URL with this fragment's code and
        // Build.MODEL, the device model string.
        qrViewModel.startSession(remoteConfigModel.getIoQrLoginBaseUrl(), code, Build.MODEL)
    }

    private fun observeQrState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops the handling of a state once a newer one arrives; collection
            // belongs to the view lifecycle scope, so it stops with the view.
            qrViewModel.getQrState().collectLatest { state ->
                when (state) {
                    is QrLoginState.Loading -> progressQr.isVisible = true
                    is QrLoginState.SessionCreated -> {
                        progressQr.isVisible = false
                        showQrCode(state.sessionId)
                    }
                    is QrLoginState.CredentialsReceived -> applyCredentials(state.credentialsJson)
                    is QrLoginState.Expired -> MyApplication.getRemoteConfig()?.let { startQrSession(it) }
                    else -> Unit
                }
            }
        }
    }

    // Fills the form from QR-supplied credentials and submits it
    private fun applyCredentials(credentialsJson: String) {
        try {
            // For {"username":"a","password":"b","dns":{"dns_title":"X"}}, both fields are filled,
            // the DNS titled exactly X is selected, and X becomes the playlist name if that field
            // is visible and empty.
            val json = JSONObject(credentialsJson)
            val username = json.optString("username", "")
            val password = json.optString("password", "")
            val dnsTitle = json.optJSONObject("dns")?.optString("dns_title", "") ?: ""

            // Blank values leave whatever the user already typed.
            if (username.isNotBlank()) etUserName.setText(username)
            if (password.isNotBlank()) etPassword.setText(password)

            if (dnsTitle.isNotBlank()) {
                val index = dnsList.indexOfFirst { it.getDnsTitle() == dnsTitle }
                // When no entry has that title, the current selection stays as it is.
                if (index >= 0) selectDns(dnsList[index], index)
            }

            if (tilPlaylistName.isVisible) {
                if (etPlaylistName.text.isNullOrBlank() && dnsTitle.isNotBlank()) {
                    etPlaylistName.setText(dnsTitle)
                }
            }
            // Submitting through the button sends QR credentials through submitLogin's validation
            // and toasts, the same as typed input.
            btnLogin.performClick()
        } catch (e: Exception) {
            // Malformed credentials are ignored
        }
    }

    private fun showQrCode(sessionId: String) {
        // The session id is appended directly to the form base URL, with nothing inserted between
        // them.
        val qrUrl = MyApplication.getRemoteConfig().getIoQrLoginFormBaseUrl() + sessionId
        val options = QrVectorOptions.Builder()
            .setPadding(0.1f)
            .setColors(
                QrVectorColors(
                    dark = QrVectorColor.Solid(Color.BLACK),
                    ball = QrVectorColor.Solid(Color.BLACK)
                )
            )
            .build()
        val drawable = QrCodeDrawable(QrData.Url(qrUrl), options)
        imgQrCode.setImageDrawable(drawable)
    }

    // ── Loading state ───────────────────────────────────────────────────────

    private fun setLoading(isLoading: Boolean) {
        // While loading, the login button gives way to its spinner, change-code is disabled and
        // the main data block is dimmed to half opacity.
        btnLogin.visibility = if (isLoading) View.GONE else View.VISIBLE
        progressLogin.visibility = if (isLoading) View.VISIBLE else View.GONE
        btnChangeCode.isEnabled = !isLoading
        mainData.alpha = if (isLoading) 0.5f else 1f
        mainData.isEnabled = !isLoading
    }

    // ── DNS refresh ─────────────────────────────────────────────────────────

    private fun setDnsRefreshing(isRefreshing: Boolean) {
        // INVISIBLE keeps the button's space while the spinner shows, so the row does not shift;
        // focus then moves to whichever of the two is visible so D-pad focus is not lost.
        btnRefreshDns.visibility = if (isRefreshing) View.INVISIBLE else View.VISIBLE
        progressRefreshDns.visibility = if (isRefreshing) View.VISIBLE else View.GONE
        (if (isRefreshing) progressRefreshDns else btnRefreshDns).requestFocus()
    }

    private fun updateServerUrlVisibility() {
        // The free URL field appears only when there is no DNS list to choose from.
        tilServerUrl.isVisible = dnsList.isEmpty()
        // Dropdown needs a DNS list and the config flag; with the feature flag on, a single entry hides it
        dnsDropDown.isVisible = dnsList.isNotEmpty() && codeModeConfig.showDnsFieldOrDefault() &&
                !(FeatureFlags.isDnsRefreshEnabled() && dnsList.size <= 1)
        // Resetting first means an empty list leaves no selection, and a refresh discards the
        // user's earlier choice in favour of the first entry.
        selectedDns = null
        dnsList.firstOrNull()?.let { selectDns(it, 0) }
    }

    private fun updateChangeCodeVisibility() {
        // The button is hidden only when the flag is on and config either hides the DNS field or
        // shows the playlist field; with the flag off it is always shown.
        btnChangeCode.isVisible = !(FeatureFlags.isDnsRefreshEnabled() &&
                (!codeModeConfig.showDnsFieldOrDefault() || codeModeConfig.showPlaylistFieldOrDefault()))
    }

    // ── Navigation ──────────────────────────────────────────────────────────

    private fun openUniversalCodeLogin() {
        // This fragment is popped before the container is replaced, so back does not return to it;
        // the new fragment gets two empty arguments.
        parentFragmentManager.popBackStack()
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, LoginWithUniversalCodeFragment.newInstance("", ""))
            .commit()
    }

    private fun refreshDns() {
        setDnsRefreshing(true)
        DnsRefreshHelper.refreshDns(mContext, code) { newList ->
            if (view == null) return@refreshDns
            setDnsRefreshing(false)
            // A null list means the refresh failed; an empty list keeps the old DNS list but still
            // goes on as a success.
            if (newList == null) {
                Toast.makeText(mContext, R.string.something_went_wrong_toast, Toast.LENGTH_SHORT).show()
                return@refreshDns
            }
            if (newList.isNotEmpty()) {
                dnsList = newList
            }
            val remoteConfig = MyApplication.getRemoteConfig()
            if (remoteConfig != null && ("Xstream".equals(remoteConfig.app_mode, ignoreCase = true) ||
                        "OneStream".equals(remoteConfig.app_mode, ignoreCase = true))) {
                // Config is re-parsed only in these two app modes, and only playlist and
                // change-code visibility are applied again here, not the username or password
                // fields.
                codeModeConfig = CodeModeConfigParser.fromRemoteConfig(remoteConfig)
                tilPlaylistName.isVisible = codeModeConfig.showPlaylistFieldOrDefault()
                updateChangeCodeVisibility()
            }
            updateServerUrlVisibility()
            view?.let {
                bindRemoteConfig(it)
                layoutButtonGrid(it)
            }
            Toast.makeText(mContext, R.string.dns_refreshed_successfully, Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupClickListeners(view: View) {
        btnLogin.setText(R.string.str_login_login)
        // fl_refresh_dns becomes visible only here, so layoutButtonGrid places it only when the
        // DNS-refresh flag is on.
        findCachedView(view, R.id.fl_refresh_dns).visibility = View.VISIBLE
        findCachedView(view, R.id.btn_vpn).setOnClickListener {
            // The request name and tag 19 are passed to the settings activity as they stand.
            startActivity(
                Intent(mContext, SettingsFragmentActivity::class.java)
                    .putExtra("req_name", RequestNames.VPN)
                    .putExtra("req_tag", 19)
            )
        }
        findCachedView(view, R.id.btn_user_list).setOnClickListener {
            SessionManager.openUserList(mContext, true)
            // finishAffinity closes this activity and those below it in the same task, so back
            // does not return to login.
            mContext.finishAffinity()
        }
        btnRefreshDns.setOnClickListener { refreshDns() }
        sfDefaultProfile.setOnClickListener { it.isSelected = !it.isSelected }
        view.findViewById<View>(R.id.txt_remember).setOnClickListener {
            sfDefaultProfile.isSelected = !sfDefaultProfile.isSelected
        }
        bindRemoteConfig(view)
    }

    // ── Connection flow ─────────────────────────────────────────────────────

    private fun handleConnectionSelected(connection: ConnectionInfoModel) {
        // A connection that should open the user list leaves this screen; otherwise the connection
        // is prepared with the remote DNS array before navigation.
        if (AccessChecker.shouldOpenUserList(connection)) {
            SessionManager.openUserList(mContext, true)
            mContext.finishAffinity()
        } else {
            DialogUtils.showWaitDialog(mContext, getString(R.string.please_wait))
            // This uses the fragment's lifecycleScope, not the view's, so preparation continues if
            // only the view is destroyed.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) { }
                ConnectionHelper.prepareConnection(
                    mContext,
                    connection,
                    MyApplication.getRemoteConfig()?.getDnsArray()
                ) {
                    navigateToFetchData(connection)
                }
            }
        }
    }

    private fun connectAfterLogin(connection: ConnectionInfoModel) {
        // The connection is used directly only when no profile selection is needed and it has no
        // profiles; otherwise ChooseProfileActivity receives it under extra_connection.
        if (!AccessChecker.needsProfileSelection(connection) && !AccessChecker.hasProfiles(connection)) {
            handleConnectionSelected(connection)
            return
        }
        mContext.startActivity(
            Intent(mContext, ChooseProfileActivity::class.java)
                .putExtra("extra_connection", connection)
        )
        mContext.finishAffinity()
    }

    private fun openDashboard(connection: ConnectionInfoModel) {
        mContext.startActivity(
            Intent(mContext, DashBoardActivity::class.java)
                .putExtra("connectionInfoModel", connection)
        )
        mContext.finishAffinity()
    }

    private fun navigateToFetchData(connection: ConnectionInfoModel) {
        val intent = Intent(mContext, FetchDataActivity::class.java)
            .putExtra("connectionInfoModel", connection)

        // The media_type extra is set to live only for connections that FetchDataActivity reports
        // as live-only.
        if (FetchDataActivity.isLiveOnly(connection)) {
            intent.putExtra("media_type", "live")
        }
        mContext.startActivity(intent)
        mContext.finishAffinity()
    }

    // ── Remote config helper ────────────────────────────────────────────────

    private fun bindRemoteConfig(view: View) {
        // Remote config may be null: the VPN button and legal message then stay hidden, while the
        // user-list and default-profile helpers receive null and decide for themselves.
        val remoteConfig = MyApplication.getRemoteConfig()

        // VPN button
        val vpnBtn = findCachedView(view, R.id.btn_vpn)
        vpnBtn.isVisible = remoteConfig?.isIs_vpn_on() == true && UtilMethods.isVpnSupported(remoteConfig)

        // User List button
        val userListBtn = findCachedView(view, R.id.btn_user_list)
        userListBtn.isVisible = CustomLoginActivity.isMultiProfileEnabled(remoteConfig?.getMulti_profile())

        // Default profile selection
        llDefaultProfile.visibility = if (LoginPortalFragment.isLoginPortalEnabled(remoteConfig))
            View.VISIBLE
        else
            View.GONE

        // Legal message
        val legalMsg = remoteConfig?.getLegal_msg()
        val txtLegal = view.findViewById<TextView>(R.id.txtLegalMsg)
        if (!legalMsg.isNullOrEmpty() && FeatureFlags.isLoginLegalMessageEnabled()) {
            // Flag 0 equals HtmlCompat.FROM_HTML_MODE_LEGACY; the message shows only when it is
            // non-empty and the legal-message flag is on.
            txtLegal.text = HtmlCompat.fromHtml(legalMsg, 0)
            txtLegal.visibility = View.VISIBLE
        } else {
            txtLegal.visibility = View.GONE
        }
    }

    /**
     * Rebuilds the grid from scratch on every call, with the visible buttons in list order, two
     * per row; for example, with login, change code, refresh and user list visible and VPN hidden,
     * the rows are login and change code, then refresh and user list, and an odd count leaves one
     * button alone in the last row.
     */
    fun layoutButtonGrid(root: View) {
        val grid = root.findViewById<ViewGroup>(R.id.button_grid)

        val buttonIds = listOf(
            R.id.fl_login, R.id.btn_vpn, R.id.btn_change_code,
            R.id.fl_refresh_dns, R.id.btn_user_list
        )

        // A view that still has a parent cannot be added elsewhere without an
        // IllegalStateException, so each button is detached first; the cache lets a second call
        // find buttons whose old rows were removed.
        val buttons = buttonIds.map { findCachedView(root, it) }
            .onEach { (it.parent as? ViewGroup)?.removeView(it) }

        grid.removeAllViews()

        val paddingDp = 20
        // 20dp becomes pixels through screen density; at density 2.0 that is 40px.
        val paddingPx = (paddingDp * resources.displayMetrics.density).toInt()

        // Chunk into rows of max 2
        val rows = buttons
            .filter { it.isVisible }
            .chunked(2)

        for (rowButtons in rows) {
            val row = LinearLayout(mContext).apply {
                gravity = Gravity.CENTER
            }
            grid.addView(
                row,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Spacing between rows comes from this top margin, which is why each button's
                    // own top margin is zeroed below.
                    topMargin = paddingPx
                }
            )

            rowButtons.forEachIndexed { col, button ->
                val lp = button.layoutParams as ViewGroup.MarginLayoutParams
                lp.topMargin = 0
                // The first button in a row gets no start margin and the second is pushed away
                // from it by the 20dp gap.
                lp.marginStart = if (col == 0) 0 else paddingPx
                row.addView(button)
            }
        }
    }
}
