/*
 * Backs the DNS-code login screen. CodeModeConfig, read from the remote config by
 * CodeModeConfigParser, decides which fields the screen shows, and CodeLoginViewModel checks the
 * entered account against the chosen server. login calls one of two server APIs on the IO
 * dispatcher and asks refusal whether the JSON answer denies the account. On acceptance it stores
 * a new ConnectionInfoModel in AppDatabase before posting Success. DnsRefreshHelper fetches a
 * code's DNS list on a plain thread and returns it on the UI thread, and ConnectionHelper closes
 * the open dialog, marks the app logged in and calls the continuation.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.prime.tv.player.R
import com.zalnotec.androidx.videoplayer.MyApplication
import com.zalnotec.androidx.videoplayer.database.AppDatabase
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel
import com.zalnotec.androidx.videoplayer.models.DnsModel
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel
import com.zalnotec.androidx.videoplayer.utils.UtilMethods
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/** Which fields the DNS-code login shows; a field the config leaves out takes its default. */
class CodeModeConfig {
    /**
     * Nullable so that a key missing from the JSON stays null: the OrDefault methods then supply
     * the default, and the has methods report that the config left the key out.
     */
    @SerializedName("show_playlist") private val showPlaylist: Boolean? = null
    @SerializedName("show_username") private val showUsername: Boolean? = null
    @SerializedName("show_password") private val showPassword: Boolean? = null
    @SerializedName("show_dns") private val showDns: Boolean? = null

    /**
     * The playlist field is hidden by default; the username, password and DNS fields are shown.
     */
    fun showPlaylistFieldOrDefault() = showPlaylist ?: false
    fun showUsernameFieldOrDefault() = showUsername ?: true
    fun showPasswordFieldOrDefault() = showPassword ?: true
    fun showDnsFieldOrDefault() = showDns ?: true
    fun hasPlaylistField() = showPlaylist != null
    fun hasUsernameField() = showUsername != null
    fun hasPasswordField() = showPassword != null
    fun hasDnsField() = showDns != null
}

/**
 * A null code_mode_config gives a CodeModeConfig with every default; otherwise Gson maps the show_
 * keys of the JSON onto its fields.
 */
object CodeModeConfigParser {
    /** The remote config's code_mode_config, or the defaults. */
    @JvmStatic
    fun fromRemoteConfig(config: RemoteConfigModel): CodeModeConfig =
        config.code_mode_config?.let { Gson().fromJson(it, CodeModeConfig::class.java) } ?: CodeModeConfig()
}

/**
 * The outcome of login, observed through getLoginResult.
 */
sealed class LoginResult {
    data class Success(val connection: ConnectionInfoModel) : LoginResult()
    data class Error(val message: String) : LoginResult()
}

/**
 * The DNS-code login: checks the account on the server (Xstream player_api.php, or OneStream's
 * auth) and stores the connection.
 */
class CodeLoginViewModel : ViewModel() {
    /**
     * Holds the latest outcome; null means none yet, or that clearLoginResult reset it after the
     * screen handled it.
     */
    private val result = MutableLiveData<LoginResult?>()

    fun getLoginResult(): LiveData<LoginResult?> = result

    fun clearLoginResult() {
        result.value = null
    }

    fun login(
        url: String, playlistName: String, username: String, password: String, isOneStream: Boolean,
        macKey: String?, dns: DnsModel?, code: String, loginType: String, dnsList: List<DnsModel>?
    ) {
        val app = MyApplication.getInstance()
        viewModelScope.launch {
            // The whole try is the assigned value, so every path, success or failure, ends as
            // exactly one LoginResult set on the main thread.
            result.value = try {
                withContext(Dispatchers.IO) {
                    // The address is normalized once and used both for the request and as the
                    // stored domain_url.
                    val base = UtilMethods.normalizeUrl(url)
                    // With isOneStream the credentials go as a form POST to the auth path;
                    // otherwise they go as query parameters of a GET on player_api.php, which Uri
                    // encodes.
                    val answer = if (isOneStream) {
                        CloudSyncTask.post("$base/play/b2c/v1/auth", okhttp3.FormBody.Builder()
                            .add("username", username).add("password", password).build())
                    } else {
                        CloudSyncTask.get(Uri.parse("$base/player_api.php").buildUpon()
                            .appendQueryParameter("username", username)
                            .appendQueryParameter("password", password).build().toString())
                    }
                    // A non-2xx answer has already thrown inside CloudSyncTask, so only 2xx bodies
                    // reach here; a body that isn't a JSON object throws JSONException.
                    val refusal = refusal(app, JSONObject(answer), isOneStream)
                    if (refusal != null) {
                        LoginResult.Error(refusal)
                    } else {
                        val connection = ConnectionInfoModel()
                        // An empty playlist name falls back to the DNS title, then to the app's
                        // name.
                        connection.friendly_name = playlistName.ifEmpty { dns?.getDnsTitle() ?: app.getString(R.string.app_name) }
                        connection.domain_url = base
                        connection.username = username
                        connection.password = password
                        connection.type = if (isOneStream) "onestream" else "portal"
                        // The remaining fields take fixed starting values, and codelogindata keeps
                        // the server's raw answer.
                        connection.epg_mode = "Normal"
                        connection.epg_offset = "0"
                        connection.group_channel_numbering = "Yes"
                        connection.expire_date = -1
                        connection.loginType = loginType
                        connection.codelogindata = answer
                        // The insert still runs inside withContext(IO), off the main thread, and
                        // Success is built only after it returns.
                        AppDatabase.getInstance(app).insertConnection(connection)
                        LoginResult.Success(connection)
                    }
                }
            } catch (e: IOException) {
                // The message is the server's own text when CloudSyncTask threw HttpError, and the
                // unreachable text when the exception has none.
                LoginResult.Error(e.message ?: app.getString(R.string.server_unreachable))
            } catch (e: JSONException) {
                // A missing user_info or a body that isn't JSON ends here as an unknown error.
                LoginResult.Error(app.getString(R.string.str_error_unknown))
            }
        }
    }

    /**
     * Returns the message to show when the answer denies the account, or null when it is accepted.
     */
    private fun refusal(app: Application, answer: JSONObject, isOneStream: Boolean): String? {
        if (isOneStream) {
            // With isOneStream, an answer counts as accepted only when it holds a non-empty
            // auth_token.
            return if (answer.optString("auth_token").isEmpty()) app.getString(R.string.str_error_invalid_credentials) else null
        }
        // getJSONObject throws when user_info is missing, and login reports that as the unknown
        // error.
        val user = answer.getJSONObject("user_info")
        return when {
            // auth must be 1 before status is checked, and status must then be "Active" in any
            // case; e.g. auth 1 with status "Expired" gives the no-longer-active message.
            user.optInt("auth") != 1 -> app.getString(R.string.str_error_invalid_credentials)
            !user.optString("status").equals("Active", true) -> app.getString(R.string.str_error_account_no_longer_active)
            else -> null
        }
    }
}

object DnsRefreshHelper {
    /** Asks the code server for the code's DNS list: null on failure. */
    @JvmStatic
    fun refreshDns(activity: Activity, code: String, onResult: (List<DnsModel>?) -> Unit) {
        // The code is added as an encoded query parameter, e.g. ".../dns?code=AB12".
        val url = Uri.parse(MyApplication.getRemoteConfig().code_api_url + "/dns").buildUpon()
            .appendQueryParameter("code", code).build().toString()
        // A plain thread is used because CloudSyncTask.get blocks the thread it runs on.
        Thread {
            val list = try {
                Gson().fromJson(JSONObject(CloudSyncTask.get(url)).getJSONArray("dns").toString(),
                    Array<DnsModel>::class.java).toList()
            } catch (e: Exception) {
                null
            }
            // onResult runs on the UI thread whether it gets a list or null.
            activity.runOnUiThread { onResult(list) }
        }.start()
    }
}

object ConnectionHelper {
    /** Makes the connection the one the app uses, then goes on. */
    @JvmStatic
    fun prepareConnection(activity: Activity, connection: ConnectionInfoModel, dnsList: List<DnsModel>?, onReady: () -> Unit) {
        // Closes whatever dialog DialogUtils has open before going on.
        DialogUtils.dismissDialogs()
        MyApplication.getInstance().prefManager.setLoggedIn(true)
        // onReady runs synchronously on the caller's thread, after the logged-in flag is set.
        onReady()
    }
}
