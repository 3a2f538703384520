package unnamed;

import java.io.InputStream;

/** What a StreamLoader reports, on the main thread. */
public interface LoadListener {
    void onLoadStarted();

    void onStreamLoaded(InputStream stream);

    void onRawResponse(String response);

    /** A movie's MediaInfoModel. */
    void onInfoLoaded(Object mediaInfoModel);

    /** A series' MediaInfoModel and SeriesInfoModel. */
    void onDetailLoaded(Object mediaInfoModel, Object seriesInfoModel);

    void onLoadFailed(String error, int httpcode, boolean tryWithPOST);
}
