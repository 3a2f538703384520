package unnamed;

import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;

/** Server addresses of a connection. */
public class StreamUrlBuilder {
    /** The server address a kind of request ("catch_up" …) goes to: the connection's server. */
    public static String getBaseUrl(ConnectionInfoModel connection, String kind) {
        return connection.getDomain_url();
    }
}
