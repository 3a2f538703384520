/*
 * Sends a problem report as one plain-text mail over a raw SMTP socket, using the server, login
 * and addresses from the remote config. Each public report method builds a body from what it
 * reports plus the connection's server and user. It then runs send on a BackgroundTask so the
 * network talk stays off the calling thread, and onPostExecute shows a toast saying whether the
 * mail got through. send walks the SMTP dialogue in a fixed order, and step and expect end the
 * session with an IOException on any reply without the awaited code. The 24/7 overload copies the
 * name and stream id into a LiveChannelModel and reuses the channel path.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.prime.tv.player.R;
import com.zalnotec.androidx.videoplayer.MyApplication;
import com.zalnotec.androidx.videoplayer.models.ConnectionInfoModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel;
import com.zalnotec.androidx.videoplayer.models.LiveChannelModel247;
import com.zalnotec.androidx.videoplayer.models.RemoteConfigModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Reports a channel that doesn't play: a mail to the provider through the config's SMTP server. */
public class ChannelReporter {

    public void report(LiveChannelModel channel, ConnectionInfoModel connection, Context context) {
        // The config is fetched here, before the task starts, and the background send uses that
        // same object.
        RemoteConfigModel config = MyApplication.getRemoteConfig();
        // Lines end in CRLF because SMTP message lines must; e.g. a channel "News" with id 42
        // gives "Channel: News (42)\r\nServer: …".
        String body = "Channel: " + channel.getName() + " (" + channel.getStream_id() + ")\r\nServer: "
                + connection.getDomain_url() + "\r\nUser: " + connection.getUsername();
        new BackgroundTask<Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                try {
                    // Any IOException, including a wrong reply code from expect, and any
                    // RuntimeException, such as a NumberFormatException from a port that isn't a
                    // number, becomes false instead of crashing the worker.
                    send(config, "Channel report", body);
                    return true;
                } catch (IOException | RuntimeException e) {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean sent) {
                // Runs after doInBackground with its result and shows either the sent text or the
                // generic error toast.
                Toast.makeText(context, sent ? R.string.report_sent : R.string.something_went_wrong_toast,
                        Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    /** One SMTP session: login, one mail from the config's sender to its recipient. */
    private static void send(RemoteConfigModel config, String subject, String body) throws IOException {
        // try-with-resources closes the socket even when a step throws, so a failed dialogue
        // leaves no open connection; the port is stored as text and parsed here.
        try (Socket socket = new Socket(config.getSmtp_server(), Integer.parseInt(config.getSmtp_port()))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            // The server speaks first, so its 220 greeting must be read before EHLO, or each later
            // reply would be matched to the wrong command.
            expect(in, "220");
            step(in, out, "EHLO localhost", "250");
            // AUTH LOGIN takes the user name and the password as two base64 lines: each is
            // answered with 334 until the accepted password gets 235.
            step(in, out, "AUTH LOGIN", "334");
            step(in, out, base64(config.getSmtp_username()), "334");
            step(in, out, base64(config.getSmtp_pass()), "235");
            step(in, out, "MAIL FROM:<" + config.getReport_issue_from_email() + ">", "250");
            step(in, out, "RCPT TO:<" + config.getReport_issue_to_email() + ">", "250");
            step(in, out, "DATA", "354");
            // The blank line after Subject ends the headers. Lines of the body that start with a
            // dot get a second one so the server doesn't take them for the end: "a\r\n.b" goes out
            // as "a\r\n..b". The trailing "\r\n." plus the CRLF added by command forms the
            // "\r\n.\r\n" terminator.
            step(in, out, "Subject: " + subject + "\r\n\r\n" + body.replace("\r\n.", "\r\n..") + "\r\n.", "250");
            // QUIT has no expect, so its reply is never read before the socket closes.
            command(out, "QUIT");
        }
    }

    private static String base64(String text) {
        // NO_WRAP keeps the encoding on one line, since a line break would split the AUTH LOGIN
        // answer.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static void command(Writer out, String line) throws IOException {
        // Each command ends in CRLF and is flushed at once, because the next step blocks reading
        // the reply.
        out.write(line + "\r\n");
        out.flush();
    }

    /** Sends a command and expects the reply code. */
    private static void step(BufferedReader in, Writer out, String line, String code) throws IOException {
        command(out, line);
        expect(in, code);
    }

    /** Reads a reply (all its lines) and fails unless it has the code. */
    private static void expect(BufferedReader in, String code) throws IOException {
        String line;
        // The loop continues while the fourth character is '-', which marks a continuation line:
        // "250-SIZE" then "250 OK" reads two lines and stops on the second.
        do {
            // A null from readLine means the server closed the connection; it fails as "SMTP:
            // null".
            line = in.readLine();
            // Every line of a multi-line reply must carry the awaited code, not just the first.
            if (line == null || !line.startsWith(code)) {
                throw new IOException("SMTP: " + line);
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
    }

    /** Reports a problem with the app, from the screen named (where), for the connection. */
    public void report(Context context, ConnectionInfoModel connection, String where) {
        // Same flow as the channel report, with the subject "App report" and the screen name in
        // place of the channel.
        RemoteConfigModel config = MyApplication.getRemoteConfig();
        String body = "Report from: " + where + "\r\nServer: " + connection.getDomain_url()
                + "\r\nUser: " + connection.getUsername();
        new BackgroundTask<Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                try {
                    send(config, "App report", body);
                    return true;
                } catch (IOException | RuntimeException e) {
                    return false;
                }
            }

            @Override
            public void onPostExecute(Boolean sent) {
                Toast.makeText(context, sent ? R.string.report_sent : R.string.something_went_wrong_toast,
                        Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    /** Reports a 24/7 channel the same way. */
    public void report(LiveChannelModel247 channel, ConnectionInfoModel connection, Context context) {
        // Only the name and stream id are copied, which is all the channel report's body reads.
        LiveChannelModel reported = new LiveChannelModel();
        reported.setName(channel.getName());
        reported.setStream_id(channel.getStream_id());
        report(reported, connection, context);
    }
}
