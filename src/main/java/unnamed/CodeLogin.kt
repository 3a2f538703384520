/*
 * Posts a universal or short code, with this device's id and model, to the code server and turns
 * the JSON answer into one of two observable states. The answer's "result" field picks the
 * outcome. DNS-code, active-device and MAC-key answers go to lookupResult, while notice, in-use,
 * login and any other answer go to loginState. Network and JSON failures are reported on
 * lookupResult as an error, whichever path the code was sent on.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalnotec.androidx.videoplayer.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/** Where a universal or short code leads: a login screen, or an error. */
sealed class CodeLookupResult {
    /** A DNS code: its DNS list (JSON) and code-mode config (JSON) for the DNS-code login. */
    data class DnsCode(val dns: String, val code: String, val isOneStream: Boolean, val config: String) : CodeLookupResult()
    object ActiveDevice : CodeLookupResult()
    object MacKey : CodeLookupResult()
    data class Error(val message: String) : CodeLookupResult()
}

/** A code that signs this device in directly. */
sealed class CodeLoginState {
    /**
     * Not a CodeLoginState itself; it only rides inside Success and holds the server's "remaining"
     * count.
     */
    class DeviceLimit(val remaining: Int)
    data class Success(val deviceLimit: DeviceLimit?) : CodeLoginState()
    data class Error(val message: String) : CodeLoginState()
    data class Notice(val message: String) : CodeLoginState()
    data class AlreadyInUse(val code: String) : CodeLoginState()
}

/** Sends universal and short codes to the provider's code server (remote config code_api_url). */
class UniversalCodeViewModel : ViewModel() {
    /**
     * Private mutable holders behind the read-only views below, so only send and clearLookupResult
     * change them.
     */
    private val lookup = MutableLiveData<CodeLookupResult?>()
    private val login = MutableLiveData<CodeLoginState?>()
    val lookupResult: LiveData<CodeLookupResult?> = lookup
    val loginState: LiveData<CodeLoginState?> = login

    /**
     * Each submit posts to code_api_url plus "/" plus its path, e.g. ".../lookup".
     */
    fun submitUniversalCode(code: String) = send("lookup", code)

    fun submitShortCode(code: String) = send("short", code)

    /** Takes over a code that another device holds. */
    fun confirmUniversalCode(code: String) = send("confirm", code)

    fun clearLookupResult() {
        // Lets the screen consume a lookup result so it isn't delivered again when an observer
        // reattaches.
        lookup.value = null
    }

    private fun send(path: String, code: String) {
        val prefs = MyApplication.getInstance().prefManager
        // The form is built on the calling thread; only the post runs on the IO dispatcher.
        val form = FormBody.Builder().add("code", code).add("device_id", prefs.deviceId)
            .add("device_name", android.os.Build.MODEL).build()
        viewModelScope.launch {
            try {
                // The post runs on the IO dispatcher and the coroutine resumes on the main thread,
                // so the LiveData values below can be set directly through value.
                val json = JSONObject(withContext(Dispatchers.IO) {
                    CloudSyncTask.post(MyApplication.getRemoteConfig().code_api_url + "/" + path, form)
                })
                // A DNS-code answer needs a "dns" array and a "code" string, or their getters
                // throw into the JSON branch. type is compared without regard to case, a missing
                // config becomes an empty string, and in_use falls back to the submitted code.
                // device_limit needs "remaining", and any other result, an empty one included,
                // becomes an Error with the "error" text.
                when (json.optString("result")) {
                    "dns_code" -> lookup.value = CodeLookupResult.DnsCode(
                        json.getJSONArray("dns").toString(), json.getString("code"),
                        json.optString("type").equals("onestream", true),
                        json.optJSONObject("config")?.toString() ?: ""
                    )
                    "active_device" -> lookup.value = CodeLookupResult.ActiveDevice
                    "mac_key" -> lookup.value = CodeLookupResult.MacKey
                    "notice" -> login.value = CodeLoginState.Notice(json.optString("message"))
                    "in_use" -> login.value = CodeLoginState.AlreadyInUse(json.optString("code", code))
                    "login" -> login.value = CodeLoginState.Success(
                        json.optJSONObject("device_limit")?.let { CodeLoginState.DeviceLimit(it.getInt("remaining")) }
                    )
                    else -> login.value = CodeLoginState.Error(json.optString("error"))
                }
            } catch (e: IOException) {
                // For a non-2xx answer the exception text is the server's message, and
                // errorMessage tries once more to read an "error" field from it.
                lookup.value = CodeLookupResult.Error(errorMessage(e.message))
            } catch (e: JSONException) {
                lookup.value = CodeLookupResult.Error(e.message ?: "")
            }
        }
    }

    /**
     * Gives the "error" field when body is a JSON object that has one, otherwise body itself, and
     * an empty string for null.
     */
    private fun errorMessage(body: String?): String =
        runCatching { JSONObject(body ?: "").getString("error") }.getOrDefault(body ?: "")
}
