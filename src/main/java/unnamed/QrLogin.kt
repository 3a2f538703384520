/*
 * A view model runs a phone login as a state flow. startSession posts the code and device and
 * publishes the session id it gets back. It then polls that session until the server reports
 * credentials or any status other than pending. One job polls at a time, and a new start or
 * stopSession cancels it.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import org.json.JSONObject

/**
 * A run goes Idle, Loading, SessionCreated, then CredentialsReceived or Expired; stopSession
 * brings it back to Idle.
 */
sealed class QrLoginState {
    object Idle : QrLoginState()
    object Loading : QrLoginState()
    data class SessionCreated(val sessionId: String) : QrLoginState()
    data class CredentialsReceived(val credentialsJson: String) : QrLoginState()
    object Expired : QrLoginState()
}

/**
 * Login from a phone: opens a session on the QR server, then asks it every second until the
 * phone has sent credentials for the session or the session has expired.
 */
class QrLoginViewModel : ViewModel() {
    private val state = MutableStateFlow<QrLoginState>(QrLoginState.Idle)
    private var session: Job? = null

    fun getQrState(): StateFlow<QrLoginState> = state

    fun startSession(baseUrl: String, code: String, device: String) {
        // Cancels a running poll so that two jobs never write the same state.
        session?.cancel()
        state.value = QrLoginState.Loading
        session = viewModelScope.launch {
            try {
                val created = JSONObject(withContext(Dispatchers.IO) {
                    CloudSyncTask.post("$baseUrl/session", FormBody.Builder().add("code", code).add("device", device).build())
                })
                val id = created.getString("session_id")
                state.value = QrLoginState.SessionCreated(id)
                while (isActive) {
                    delay(POLL_MS)
                    val answer = JSONObject(withContext(Dispatchers.IO) { CloudSyncTask.get("$baseUrl/session/$id") })
                    // pending waits and asks again; credentials hands on the nested object as JSON
                    // text; any other status, or none at all, ends as Expired.
                    when (answer.optString("status")) {
                        "pending" -> continue
                        "credentials" -> state.value = QrLoginState.CredentialsReceived(answer.getJSONObject("credentials").toString())
                        else -> state.value = QrLoginState.Expired
                    }
                    break
                }
            } catch (e: Exception) {
                // Cancelling also throws into this catch. While the job is cancelled nothing is
                // written, so the Idle or Loading set by the caller that cancelled stays.
                if (isActive) state.value = QrLoginState.Expired
            }
        }
    }

    fun stopSession() {
        session?.cancel()
        session = null
        state.value = QrLoginState.Idle
    }

    private companion object {
        const val POLL_MS = 1000L
    }
}
