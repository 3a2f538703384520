/*
 * Collects a profile name, optional PIN, avatar and default flag, then asks ProfileViewModel to
 * create or update the profile, finishing with RESULT_OK once the view model's saved-profile data
 * emits. Intent extras pick the mode: a profile id other than NO_PROFILE_ID switches to editing
 * and prefills the fields. The PIN lives in a field set by a separate dialog and is sent only if
 * the PIN checkbox is still checked at save time. The avatar URL likewise comes from the intent or
 * from the chooser dialog, whose categories load off the main thread. The wait dialog shown on
 * save is dismissed by the save observer, or in onDestroy when no save arrived.
 */
package com.zalnotec.androidx.videoplayer.activities

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.zalnotec.androidx.videoplayer.MyApplication
import com.zalnotec.androidx.videoplayer.base.BaseActivity
import com.zalnotec.androidx.videoplayer.fragments.logins.LoginPortalFragment
import com.zalnotec.androidx.videoplayer.models.AvatarCategoryModel
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel
import com.zalnotec.androidx.videoplayer.utils.UtilMethods
import com.prime.tv.player.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ActivityAddProfileBinding
import unnamed.AppUtils
import unnamed.AvatarCategoryAdapter
import unnamed.AvatarLoader
import unnamed.AvatarRepository
import unnamed.DialogAvatarChooserBinding
import unnamed.DialogProfilePinBinding
import unnamed.DialogUtils
import unnamed.ViewUtils
import unnamed.ProfileViewModel

/**
 * Screen for creating or editing a profile.
 */
class AddProfileActivity : BaseActivity() {

    private var connectionInfo: ConnectionInfoModel? = null
    private var avatarUrl: String? = null
    /**
     * Starts equal to NO_PROFILE_ID and stays so when creating a profile.
     */
    private var profileId = -1L
    /**
     * Names of the other profiles from the intent, compared case-insensitively in saveProfile to
     * reject duplicates.
     */
    private var otherProfileNames: List<String> = emptyList()
    /**
     * Only non-null when the PIN dialog accepted at least four characters, or when editing and the
     * intent held a non-empty PIN.
     */
    private var pin: String? = null
    /**
     * Set by the saved-profile observer so onDestroy leaves dialog dismissal to that observer.
     */
    private var profileSaved = false

    private lateinit var binding: ActivityAddProfileBinding
    private val viewModel by viewModels<ProfileViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityAddProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AppUtils.loadImage(this, "app_logo", binding.imgLogo, R.drawable.logo_wide)

        UtilMethods.setupWindow(this)

        // Not checked here; saveProfile uses it with !!, so a missing extra throws only when Save
        // is pressed.
        connectionInfo = intent.getParcelableExtra(EXTRA_CONNECTION)
        profileId = intent.getLongExtra(EXTRA_PROFILE_ID, NO_PROFILE_ID)
        otherProfileNames = intent.getStringArrayListExtra(EXTRA_OTHER_PROFILE_NAMES).orEmpty()
        // For example, an id of 5 opens edit mode, while an absent extra yields -1 and create
        // mode.
        val isUpdate = profileId != NO_PROFILE_ID

        avatarUrl = intent.getStringExtra(EXTRA_PROFILE_IMAGE)
        AvatarLoader.loadAvatar(avatarUrl, binding.imgProfileAvatar, binding.lottieProfileAvatar)

        if (isUpdate) {
            binding.tvTitle.setText(R.string.edit_profile)
            binding.btnSave.setText(R.string.update_profile)
            binding.etProfileName.setText(intent.getStringExtra(EXTRA_PROFILE_NAME))
            // An empty stored PIN becomes null, so the checkbox starts unchecked and checking it
            // later opens the PIN dialog.
            pin = intent.getStringExtra(EXTRA_PROFILE_PIN)?.takeIf { it.isNotEmpty() }
            // Set before the listener below is attached, so prefilling never opens the PIN dialog.
            binding.checkboxProfilePin.isChecked = pin != null
            binding.checkboxDefaultProfile.isChecked = intent.getBooleanExtra(EXTRA_PROFILE_IS_DEFAULT, false)
        }

        // The default-profile box shows only when the login portal is enabled; saveProfile treats
        // a hidden box as unchecked.
        val isRemoteEnabled = LoginPortalFragment.isLoginPortalEnabled(MyApplication.remoteConfig)
        binding.checkboxDefaultProfile.visibility = if (isRemoteEnabled) View.VISIBLE else View.GONE
        if (isRemoteEnabled) {
            // Routes D-pad focus through the default-profile checkbox only when it is shown.
            binding.checkboxProfilePin.nextFocusDownId = R.id.checkboxDefaultProfile
            binding.btnClear.nextFocusUpId = R.id.checkboxDefaultProfile
            binding.btnSave.nextFocusUpId = R.id.checkboxDefaultProfile
        }

        binding.etProfileName.requestFocus()
        binding.btnChooseAvatar.setOnClickListener { showAvatarChooserDialog() }
        binding.btnClear.setOnClickListener { binding.etProfileName.text?.clear() }
        binding.btnSave.setOnClickListener { saveProfile(isUpdate) }
        binding.checkboxProfilePin.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && pin.isNullOrEmpty()) {
                showPinDialog()
            }
        }

        // Any emission counts as a finished save; the emitted profile itself is not used.
        getProfileViewModel().getSavedProfile().observe(this) { profile ->
            profileSaved = true
            DialogUtils.dismissDialogs()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        if (!profileSaved) {
            DialogUtils.dismissDialogs()
        }
        super.onDestroy()
    }

    private fun showPinDialog() {
        val dialog = Dialog(this, R.style.ThemeDialog)
        val pinBinding = DialogProfilePinBinding.inflate(layoutInflater)
        dialog.setContentView(pinBinding.root)
        pinBinding.tvTitle.setText(R.string.set_profile_pin)
        pinBinding.etPin.requestFocus()

        // Shared by the Cancel button and the dialog's cancel listener; it unchecks the box only
        // when no PIN has been set yet.
        val onCancelled = {
            if (pin.isNullOrEmpty()) {
                binding.checkboxProfilePin.isChecked = false
            }
        }
        pinBinding.btnCancel.setOnClickListener {
            dialog.dismiss()
            onCancelled()
        }
        pinBinding.btnOk.setOnClickListener {
            val enteredPin = pinBinding.etPin.text?.toString() ?: ""
            // For example, "123" shows the hint as an error and keeps the dialog open, while
            // "1234" is accepted; no upper length is enforced here.
            if (enteredPin.length < 4) {
                pinBinding.etPin.error = getString(R.string.passcode_hint)
            } else {
                pin = enteredPin
                dialog.dismiss()
            }
        }
        dialog.setOnCancelListener { onCancelled() }
        dialog.window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        dialog.show()
    }


    private fun saveProfile(isUpdate: Boolean) {
        // Leading and trailing spaces are dropped, so "  Kids " is checked and saved as "Kids".
        val profileName = (binding.etProfileName.text?.toString() ?: "").trim()
        if (profileName.isEmpty()) {
            binding.etProfileName.error = getString(R.string.please_enter_name)
            return
        }

        // For example, "kids" is rejected when another profile is named "Kids".
        val hasDuplicate = otherProfileNames.any { it.equals(profileName, ignoreCase = true) }
        if (hasDuplicate) {
            binding.etProfileName.error = getString(R.string.already_profile_exist_error)
            return
        }

        // A PIN entered and then unchecked is not sent.
        val selectedPin = if (binding.checkboxProfilePin.isChecked) pin else null
        val isChecked = binding.checkboxDefaultProfile.visibility == View.VISIBLE && binding.checkboxDefaultProfile.isChecked

        // Stays open until the saved-profile observer dismisses it.
        DialogUtils.showWaitDialog(this, getString(R.string.please_wait))

        if (isUpdate) {
            getProfileViewModel().updateProfile(
                connectionInfo!!,
                profileId,
                profileName,
                selectedPin,
                avatarUrl,
                isChecked
            )
        } else {
            getProfileViewModel().createProfile(
                connectionInfo!!,
                profileName,
                selectedPin,
                avatarUrl,
                isChecked
            )
        }
    }

    /**
     * Shows the avatar categories and applies the picked avatar.
     */
    private fun showAvatarChooserDialog() {
        val dialog = Dialog(this, R.style.ThemeDialog)
        val avatarBinding = DialogAvatarChooserBinding.inflate(layoutInflater)
        dialog.setContentView(avatarBinding.root)

        // On a pick, stores the URL, refreshes the preview and closes the dialog; the URL is only
        // kept in memory until saved.
        val adapter = AvatarCategoryAdapter { avatar ->
            avatarUrl = avatar.imageUrl
            AvatarLoader.loadAvatar(
                avatarUrl,
                binding.imgProfileAvatar,
                binding.lottieProfileAvatar
            )
            dialog.dismiss()
        }

        // The second argument is true on devices that are not TVs.
        ViewUtils.configureGrid(
            avatarBinding.vgvAvatarCategories,
            !AppUtils.isTvDevice(this),
            1
        )
        avatarBinding.vgvAvatarCategories.adapter = adapter

        // Runs in the activity's lifecycle scope, so loading is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            val categories = withContext(Dispatchers.IO) {
                // A null result from the repository skips sorting and passes null to the adapter.
                AvatarRepository.getAvatarCategories()?.let { buildCategoryModels(it) }
            }
            adapter.setCategories(categories)
        }

        dialog.window?.apply {
            setGravity(Gravity.END)
            setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        dialog.show()
    }

    /**
     * Sorts the avatars within each category, then sorts the categories.
     */
    private fun buildCategoryModels(categories: List<AvatarCategoryModel>): List<AvatarCategoryModel> {
        // Avatars are ordered by URL string; categories then go largest first, so ones with 5 and
        // 3 items come out 5 then 3, and ties keep the repository's order because the sort is
        // stable.
        return categories
            .map { category ->
                category.copy(items = category.items.sortedBy { it.imageUrl })
            }
            .sortedByDescending { it.items.size }
    }

    private fun getProfileViewModel(): ProfileViewModel {
        return viewModel
    }

    companion object {
        const val EXTRA_CONNECTION = "extra_connection"
        const val EXTRA_PROFILE_ID = "extra_profile_id"
        const val EXTRA_PROFILE_NAME = "extra_profile_name"
        const val EXTRA_PROFILE_IMAGE = "extra_profile_image"
        const val EXTRA_PROFILE_IS_DEFAULT = "extra_profile_is_default"
        const val EXTRA_OTHER_PROFILE_NAMES = "extra_other_profile_names"
        const val EXTRA_PROFILE_PIN = "extra_profile_pin"

        /**
         * Compared with profileId in onCreate to tell create mode from edit mode.
         */
        const val NO_PROFILE_ID = -1L
    }
}
