/*
 * Shows a consent screen whose agreement line links to the privacy policy URL from remote config,
 * and may show a legal message rendered from HTML. The agree button stays disabled and dimmed
 * until the checkbox is ticked. Agreeing saves the acceptance through prefManager and returns
 * RESULT_OK, while back returns RESULT_CANCELED. Taps on the two frame layouts are forwarded to
 * the checkbox and the link text, so each frame works as a larger touch target.
 */
package com.zalnotec.androidx.videoplayer.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.text.HtmlCompat
import com.zalnotec.androidx.videoplayer.MyApplication
import com.zalnotec.androidx.videoplayer.base.BaseActivity
import com.zalnotec.androidx.videoplayer.utils.UtilMethods
import com.prime.tv.player.R

class PrivacyActivity : BaseActivity() {
    lateinit var btnIAgree: TextView
    lateinit var txtLegalMsg: TextView
    lateinit var btnExit: TextView
    lateinit var flCheckBoxIAgree: FrameLayout
    lateinit var flTxtIAgreeMsg: FrameLayout
    lateinit var checkBoxIAgree: AppCompatCheckBox
    lateinit var txtIAgreeMsg: TextView
    /**
     * Read once when the activity object is built; the link HTML and the click handler both take
     * web_privacy_policy from this same object.
     */
    var remoteConfig = MyApplication.getRemoteConfig()

    /**
     * Returns RESULT_CANCELED with an empty Intent, so the caller can tell the screen was left
     * without agreeing.
     */
    override fun onBackPressedCompat() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        txtIAgreeMsg = findViewById(R.id.txtIAgreeMsg)
        btnIAgree = findViewById(R.id.btnIAgree)
        btnExit = findViewById(R.id.btnExit)
        checkBoxIAgree = findViewById(R.id.checkBoxIAgree)
        txtLegalMsg = findViewById(R.id.txtLegalMsg)
        flTxtIAgreeMsg = findViewById(R.id.flTxtIAgreeMsg)
        flCheckBoxIAgree = findViewById(R.id.flCheckBoxIAgree)
        val privacyPolicyUrl = remoteConfig.web_privacy_policy
        // Both anchors use the same URL, so "Terms of Service" and "Privacy Policy" point to one
        // page.
        val agreeHtml =
            "I agree to the <a href=" + privacyPolicyUrl + ">" + "<b>Terms of Service</b>" +
                "</a> and <a href=" + privacyPolicyUrl + "><b>" + "Privacy Policy</b>" + "</a>"
        val spanned: Spanned = HtmlCompat.fromHtml(agreeHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
        txtIAgreeMsg.text = spanned
        txtIAgreeMsg.setLinksClickable(true)
        // This is the starting state; the checkbox listener moves between it (disabled, alpha 0.7)
        // and enabled at full alpha.
        btnIAgree.isEnabled = false
        btnIAgree.alpha = 0.7f
        // The legal text is set only when it is non-empty and a network connection is reported;
        // otherwise txtLegalMsg keeps its layout content.
        if (!remoteConfig.legal_msg.isNullOrEmpty() && UtilMethods.isNetworkConnected(this)) {
            var legalStr: String = remoteConfig.legal_msg!!
            val sTag = "<h3>"
            val el = "</br>"
            legalStr = legalStr.replace(sTag, sTag)
            legalStr = legalStr.replace(el, el)
            txtLegalMsg.text = HtmlCompat.fromHtml(legalStr, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        // The whole text is one click target that opens web_privacy_policy; if no app handles
        // ACTION_VIEW, startActivity throws and a toast is shown instead.
        txtIAgreeMsg.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(remoteConfig.web_privacy_policy))
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(
                    this, "You don't have any browser to open web page", Toast.LENGTH_SHORT
                ).show()
            }
        }
        checkBoxIAgree.setOnCheckedChangeListener { buttonView, isChecked ->
            btnIAgree.isEnabled = isChecked
            btnIAgree.alpha = if (isChecked) 1f else 0.7f
        }
        btnIAgree.setOnClickListener {
            // The acceptance is saved before RESULT_OK is set and the screen closes.
            MyApplication.getInstance().prefManager.setPrivacyAccepted(true)
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
        // performClick toggles the checkbox, which also runs the checked listener above and so
        // updates the button.
        flCheckBoxIAgree.setOnClickListener { checkBoxIAgree.performClick() }
        flTxtIAgreeMsg.setOnClickListener { txtIAgreeMsg.performClick() }
        // Closes without calling setResult, so the caller gets the default result,
        // RESULT_CANCELED.
        btnExit.setOnClickListener {
            finish()
        }
    }
}
