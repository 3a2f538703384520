package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Messages of the cloud services' answers and failures. */
public class ErrorUtils {
    /** The "message" of a JSON answer, or null when it has none. */
    public static String extractMessage(String response) {
        try {
            String message = new JSONObject(response).optString("message");
            return message.isEmpty() ? null : message;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The failure's message (the server's, for an answer other than 2xx), else the fallback. */
    public static String getErrorMessage(Throwable throwable, String fallback) {
        String message = throwable != null ? throwable.getMessage() : null;
        return message == null || message.isEmpty() ? fallback : message;
    }
}
