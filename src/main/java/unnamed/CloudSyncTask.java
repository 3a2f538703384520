/*
 * Runs one HTTP request through a shared OkHttpClient, either as a BackgroundTask that reports to
 * an ApiCallback or through the blocking get and post helpers. In the task, onPreExecute calls
 * onStart. doInBackground builds the request from the URL, the constructor's headers and then the
 * callback's headers, adds the callback's body for POST, and passes the answer text to onResponse.
 * onPostExecute then calls onSuccess, or onError with the message and code that doInBackground
 * stored. call turns any answer other than 2xx into an HttpError that carries the server's
 * message.
 */
package unnamed;

import android.content.Context;

import com.prime.tv.player.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One request to a server, reported to an ApiCallback. POST (11111) sends the callback's form;
 * GET (11011) fetches the URL.
 */
public class CloudSyncTask extends BackgroundTask<Void, Void> {
    public static final int POST = 11111;
    public static final int GET = 11011;
    /**
     * One client serves every request so connections and threads are shared; a connect waits up to
     * 20 seconds and a read up to 60.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private final Context context;
    private final int method;
    private final String url;
    private final Map<String, String> headers;
    private final ApiCallback callback;
    /**
     * Set only on failure, so null tells onPostExecute to report success; errorCode holds the HTTP
     * status, or -1 when the server couldn't be reached.
     */
    private String error;
    private int errorCode;

    public CloudSyncTask(Context context, int method, String url, Map<String, String> headers, ApiCallback callback) {
        this.context = context;
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        callback.onStart();
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            Request.Builder request = new Request.Builder().url(url);
            HashMap<String, String> callbackHeaders = callback.getHeaders();
            // The callback's headers are applied after the constructor's, and header replaces an
            // earlier value of the same name, so the callback wins on a clash; a null map is
            // skipped.
            for (Map<String, String> map : new Map[]{headers, callbackHeaders}) {
                if (map != null) {
                    map.forEach(request::header);
                }
            }
            // Any method other than POST, GET included, leaves the builder on its default GET.
            if (method == POST) {
                request.post(callback.buildRequest());
            }
            // onResponse runs here on the background thread, before onPostExecute.
            callback.onResponse(call(request.build()));
        } catch (HttpError e) {
            // An HttpError keeps the server's message and status; it is taken apart from the
            // general IOException case below, which would report it as unreachable with -1.
            error = e.getMessage();
            errorCode = e.code;
        } catch (IOException | IllegalArgumentException e) {
            // An unreachable server, a failed read, or an IllegalArgumentException such as a
            // malformed URL rejected by Request.Builder all end here.
            error = context.getString(R.string.server_unreachable);
            errorCode = -1;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void unused) {
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onError(error, errorCode);
        }
    }

    /** A GET on the calling thread; an answer other than 2xx throws with the server's message. */
    public static String get(String url) throws IOException {
        return call(new Request.Builder().url(url).build());
    }

    /** A POST of the form on the calling thread, answered as get is. */
    public static String post(String url, RequestBody form) throws IOException {
        return call(new Request.Builder().url(url).post(form).build());
    }

    private static String call(Request request) throws IOException {
        try (Response response = CLIENT.newCall(request).execute()) {
            // The body is read before the status check so the error can carry it; an empty body
            // falls back to the reason phrase of the status line.
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                // E.g. a 401 whose body is {"error":"Bad token"} throws HttpError("Bad token",
                // 401).
                throw new HttpError(body.isEmpty() ? response.message() : message(body), response.code());
            }
            return body;
        }
    }

    /** The message inside a JSON answer (its "error", else its "message"), else the answer as it is. */
    private static String message(String body) {
        try {
            JSONObject answer = new JSONObject(body);
            // "error" is tried first, then "message", then the raw text; valid JSON that isn't an
            // object also throws and returns the raw text.
            return answer.optString("error", answer.optString("message", body));
        } catch (JSONException e) {
            return body;
        }
    }

    /** An answer other than 2xx: the server's message and status. */
    private static class HttpError extends IOException {
        /**
         * The HTTP status of the refused answer.
         */
        final int code;

        HttpError(String message, int code) {
            super(message);
            this.code = code;
        }
    }

    public void start() {
        // execute runs the steps in order: onStart, then the request, then onSuccess or onError.
        execute();
    }
}
