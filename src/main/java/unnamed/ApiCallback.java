package unnamed;

import okhttp3.RequestBody;

import java.io.InputStream;
import java.util.HashMap;

/**
 * What a CloudSyncTask reports: onStart on the main thread, onStream and onResponse with the
 * answer on the worker thread, then onSuccess or onError on the main thread.
 */
public interface ApiCallback {
    default void onStart() {
    }

    default void onStream(InputStream inputStream) {
    }

    void onResponse(String response);

    void onSuccess();

    void onError(String message, int code);

    default HashMap<String, String> getHeaders() {
        return null;
    }

    /** The form sent by a POST request. */
    default RequestBody buildRequest() {
        return null;
    }
}
