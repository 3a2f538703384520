package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jakarta.mail.internet.MimeMessage;

/**
 * Stand-in for the servers the app reaches (its config server, an Xtream Codes panel, an M3U/XMLTV
 * playlist server, a OneStream portal, the provider's code and QR login services and its avatar
 * catalogue), run on this machine (README). Its answers are computed from the data files in stubs/data
 * (remote_config.json, catalogue.json, codes.json, avatars.json) and the request; code bindings and QR
 * sessions live in this object:
 * GET /config: the app's remote config (remote_config.json), each ${server} replaced by this server's address,
 *   ${smtp_server} and ${smtp_port} by the address of its mail server.
 * The mail server (GreenMail's SMTP, on a free port of 127.0.0.1) takes the config's smtp_username and
 *   smtp_pass (AUTH LOGIN or PLAIN) and keeps the mails it receives by recipient (receivedMail(to)).
 * GET /live/maxx-{user}-{pass}.m3u: the account's M3U playlist of the live streams (401 unknown, 403 not active).
 * GET /live/xml/maxx-{user}-{pass}.xml: the XMLTV guide of the live streams, around the current time.
 * GET /live/{user}/{pass}/{stream_id}.ts: a few bytes of MPEG-TS for a live stream (404 unknown stream);
 * .m3u8: an HLS playlist of that one .ts segment.
 * GET /movie/{user}/{pass}/{stream_id}.{ext}: a few bytes of a movie; ext is its container_extension (404 otherwise).
 * GET /series/{user}/{pass}/{episode_id}.{ext}: a few bytes of an episode; ext is its container_extension (404 otherwise).
 * GET /player_api.php?username=U&password=P: Xtream Codes user_info and server_info (auth 0 when wrong);
 *   a POST with the same fields as a form answers as the GET does.
 *   Each action below first answers auth 0 when wrong, 403 {"user_info":{"auth":1,"status":...}} when not active:
 * GET /player_api.php?...&action=get_live_categories: the live categories, [{category_id, category_name, parent_id}].
 * GET /player_api.php?...&action=get_vod_categories: the VOD categories, same form.
 * GET /player_api.php?...&action=get_series_categories: the series categories, same form.
 * GET /player_api.php?...&action=get_live_streams[&category_id=C]: the live streams (of category C), num from 1.
 * GET /player_api.php?...&action=get_vod_streams[&category_id=C]: the movies (of category C), num from 1.
 * GET /player_api.php?...&action=get_series[&category_id=C]: the series (of category C), num from 1.
 * GET /player_api.php?...&action=get_series_info&series_id=N: seasons, info, episodes by season ([] each when unknown).
 * GET /player_api.php?...&action=get_vod_info&vod_id=N: a movie's info and movie_data ([] each when unknown).
 * GET /player_api.php?...&action=get_short_epg&stream_id=N[&limit=K]: the stream's next K (4) programmes not ended.
 * GET /player_api.php?...&action=get_simple_data_table&stream_id=N: all the stream's programmes, now_playing, has_archive.
 *   player_api.php takes its parameters as a POST form too (form or multipart), merged over the query's.
 * GET /xmltv.php?username&password: the account's XMLTV guide, as /live/xml/maxx-{user}-{pass}.xml.
 * GET /streaming/timeshift.php?username&password&stream=N&start=yyyy-MM-dd:HH-mm&duration=M: a few bytes of
 *   MPEG-TS for the stream's archive from start, when the stream keeps one that far back (404 unknown stream,
 *   400 a start or duration not in that form, 410 before its archive or not yet ended).
 * GET /player_api.php?...&action= anything else: 400.
 * GET /sports: the sports guide page: the channels of the live categories named Sport..., each with its
 *   programmes now and next, and a link to each channel's page /sports/{stream_id}.
 * GET /play/b2c/v1/auth: OneStream probe, {"status":"ok"}.
 * GET /moved/{path}: 302 to /{path} on this server (a server address that has moved).
 * POST /play/b2c/v1/auth: OneStream login (form or multipart username, password): auth_token and exp, 401, or 403
 *   when the account's status is not Active (its expiry is the app's to check, from exp).
 *   The code and QR posts take form or multipart fields too:
 * POST /code/lookup (code, device_id, device_name): the code's result (dns_code, active_device, mac_key, notice,
 *   login with device_limit, or in_use); 400 without code, 404 unknown.
 * POST /code/short (same fields): the same for the code whose short_code is code, in any case.
 * POST /code/confirm (code, device_id): takeover of a login code: the other holders dropped, login; 404, 400 not login.
 * GET /code/dns?code=C: {"dns":[...]} of the dns_code whose code or short_code is C; 404 unknown, 400 not a dns_code.
 * POST /qr/session (code, device): a new QR login session, {"session_id", "expires_in"} (qr_session_seconds).
 * GET /qr/session/{id}: {"status":"pending"}, "credentials" with them once (then ended), or "expired" (404 never made).
 * POST /qr/session/{id}/credentials (username, password, dns_title): {"status":"ok"}; 410 expired; 400 no user/pass.
 * GET /qr/form/{id}: the phone's HTML form posting to the credentials URL above (410 page when expired).
 * GET /avatars: the profile avatars, {"categories":[{"name", "items":[{"image_url"}]}]} in avatars.json's order.
 * GET /avatars/img/{file}.png: the avatar's 64x64 PNG, its shape in its colour on transparent (404 unknown).
 * POST /cloud/favourites (fbname, friendlyname, url, user, pass, type favorite|history, stream_type, reqtype
 *   clear|select, connectionId): the account's cloud favourites and history (cloud.json, then kept by this server):
 *   clear removes the type's entries (of stream_type, all when empty), {"status":"cleared"}; select lists them,
 *   {"live":{"defaultplay":[],"history":[],"favorite":[]},"movie":{...},"series":{...}}; 401 unknown account.
 *   reqtype add|del (stream_id, or series_id for a series, "{type}_{id}") adds or removes the item, {"status":"add"|"del"}.
 * GET /trailer?id=Y: the trailer service: {"url"} of the video of the movie or series whose youtube_trailer is Y; 404 else.
 * GET /trailer/{Y}.mp4: a few bytes of that trailer (404 unknown).
 * GET /tmdb/movie/{tmdb_id}: the movie-details service: {"title", "logo"} of the movie with that tmdb_id; 404 else.
 * GET /tmdb/search?query=NAME: the same for the movie or series named NAME (any case); 404 else.
 * GET /vpn/servers: the VPN servers of vpn.json, {"files":[{country, city, file, username, password}]}, each file
 *   its .ovpn on this server (the server's own credentials only when it has them); GET /vpn/files/{n}.ovpn: the
 *   n-th server's OpenVPN config (remote its host, auth-user-pass), 404 unknown.
 * The device-authorisation service (devices.json, then kept by this server):
 * GET /devices/list?user_id=U: the account's devices, {"devices":[{device_key, device_name, device_type, package_name}]};
 *   404 unknown account.
 * POST /devices/add (email, [password], device_key, device_name, [device_type], package_name): adds the device to the
 *   account of that e-mail (a password given must be the account's: 401), {"message"}; 400 no key or name, 404 unknown.
 * POST /devices/remove (user_id, device_key): removes the account's device, {"message"}; 404 unknown account or device.
 * GET /plugins: the app plugins of plugins.json, {"plugins":[{pkg_name, name, apk_url, playstore_url}]} ("" when
 *   absent, ${server} set); GET /plugins/{name}.apk: a few bytes of that plugin's APK (404 unknown).
 * Other paths: 404.
 */
public class StandInServer {
    private static final DateTimeFormatter XMLTV_TIME =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmss '+0000'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter ONESTREAM_EXP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000000Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter TIME_NOW =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final Path data;
    private final SecureRandom random = new SecureRandom();
    /** Per login code (its universal code), the device ids holding it; it starts with the code's bound_device. */
    private final Map<String, Set<String>> codeHolders = new HashMap<>();
    /** QR login sessions by id; ended or timed-out ones stay, to answer "expired". */
    private final Map<String, QrSession> qrSessions = new HashMap<>();
    private final GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    /** Port 0 takes a free port. */
    public StandInServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        JsonObject config = JsonParser.parseString(Files.readString(data.resolve("remote_config.json"))).getAsJsonObject();
        mail.setUser(config.get("report_issue_from_email").getAsString(), config.get("smtp_username").getAsString(),
                config.get("smtp_pass").getAsString());
    }

    public void start() {
        server.start();
        mail.start();
    }

    public void stop() {
        server.stop(0);
        mail.stop();
    }

    /** The mails the mail server has delivered to the address, oldest first. */
    public List<MimeMessage> receivedMail(String to) {
        return mail.findReceivedMessages(user -> to.equals(user.getEmail()), message -> true).collect(Collectors.toList());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Ends every open QR login session now: their next poll answers "expired". */
    public void expireQrSessions() {
        synchronized (qrSessions) {
            for (QrSession session : qrSessions.values()) {
                session.ended = true;
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/config")) {
                if (requireGet(exchange)) {
                    sendConfig(exchange);
                }
            } else if (path.equals("/player_api.php")) {
                if ("GET".equals(method) || "POST".equals(method)) {
                    sendPlayerApi(exchange);
                } else {
                    send(exchange, 405, "text/plain", "GET or POST only");
                }
            } else if (path.equals("/xmltv.php")) {
                if (requireGet(exchange)) {
                    sendXmltv(exchange);
                }
            } else if (path.equals("/streaming/timeshift.php")) {
                if (requireGet(exchange)) {
                    sendTimeshift(exchange);
                }
            } else if (path.equals("/play/b2c/v1/auth")) {
                if ("GET".equals(method)) {
                    send(exchange, 200, "application/json", "{\"status\":\"ok\"}");
                } else if ("POST".equals(method)) {
                    oneStreamLogin(exchange);
                } else {
                    send(exchange, 405, "text/plain", "GET or POST only");
                }
            } else if (path.startsWith("/moved/")) {
                exchange.getResponseHeaders().set("Location", path.substring("/moved".length()));
                send(exchange, 302, "text/plain", "Moved");
            } else if (path.startsWith("/code/")) {
                codeApi(exchange, path);
            } else if (path.startsWith("/qr/")) {
                qrLogin(exchange, path);
            } else if (path.equals("/avatars") || path.startsWith("/avatars/")) {
                if (requireGet(exchange)) {
                    sendAvatars(exchange, path);
                }
            } else if (path.equals("/cloud/favourites")) {
                if (requirePost(exchange)) {
                    cloudFavourites(exchange);
                }
            } else if (path.startsWith("/live/")) {
                if (requireGet(exchange)) {
                    sendLive(exchange, path.substring("/live/".length()).split("/", -1));
                }
            } else if (path.equals("/sports") || path.startsWith("/sports/")) {
                if (requireGet(exchange)) {
                    sendSportsGuide(exchange, path.length() > "/sports/".length() ? path.substring("/sports/".length()) : null);
                }
            } else if (path.equals("/trailer") || path.startsWith("/trailer/")) {
                if (requireGet(exchange)) {
                    sendTrailer(exchange, path);
                }
            } else if (path.startsWith("/tmdb/")) {
                if (requireGet(exchange)) {
                    sendMovieDetails(exchange, path);
                }
            } else if (path.startsWith("/movie/") || path.startsWith("/series/")) {
                if (requireGet(exchange)) {
                    sendMedia(exchange, path.startsWith("/movie/"), path.substring(path.indexOf('/', 1) + 1).split("/", -1));
                }
            } else if (path.equals("/speedtest")) {
                if (requireGet(exchange)) {
                    sendSpeedTest(exchange);
                }
            } else if (path.startsWith("/vpn/")) {
                if (requireGet(exchange)) {
                    sendVpn(exchange, path);
                }
            } else if (path.startsWith("/devices/")) {
                deviceAuth(exchange, path);
            } else if (path.equals("/plugins") || path.startsWith("/plugins/")) {
                if (requireGet(exchange)) {
                    sendPlugins(exchange, path);
                }
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", "Stand-in error: " + e);
        }
    }

    private boolean requireGet(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            return true;
        }
        send(exchange, 405, "text/plain", "GET only");
        return false;
    }

    private boolean requirePost(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            return true;
        }
        send(exchange, 405, "text/plain", "POST only");
        return false;
    }

    /** This server's address as the client reached it: "http://" + the Host header. */
    private String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? getBaseUrl() : "http://" + host;
    }

    /** A data file, read anew on each request so that edits show at once. */
    private <T> T read(String name, Class<T> type) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try (Reader reader = Files.newBufferedReader(data.resolve(name), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    private Catalogue catalogue() throws IOException {
        return read("catalogue.json", Catalogue.class);
    }

    private void sendConfig(HttpExchange exchange) throws IOException {
        String config = new String(Files.readAllBytes(data.resolve("remote_config.json")), StandardCharsets.UTF_8);
        String quoted = GSON.toJson(base(exchange));
        send(exchange, 200, "application/json", config.replace("${server}", quoted.substring(1, quoted.length() - 1))
                .replace("${smtp_server}", "127.0.0.1").replace("${smtp_port}", String.valueOf(mail.getSmtp().getPort())));
    }

    // ---- M3U, XMLTV and streams under /live/ ----

    private void sendLive(HttpExchange exchange, String[] parts) throws IOException {
        Catalogue catalogue = catalogue();
        if (parts.length == 1 && parts[0].startsWith("maxx-") && parts[0].endsWith(".m3u")) {
            Catalogue.Account account = userDashPassAccount(exchange, catalogue, parts[0], ".m3u");
            if (account != null) {
                send(exchange, 200, "audio/x-mpegurl", playlist(catalogue, account, base(exchange)));
            }
        } else if (parts.length == 2 && parts[0].equals("xml") && parts[1].startsWith("maxx-") && parts[1].endsWith(".xml")) {
            Catalogue.Account account = userDashPassAccount(exchange, catalogue, parts[1], ".xml");
            if (account != null) {
                send(exchange, 200, "application/xml", guide(catalogue));
            }
        } else if (parts.length == 3 && (parts[2].endsWith(".ts") || parts[2].endsWith(".m3u8"))) {
            Catalogue.Account account = catalogue.account(decode(parts[0]), decode(parts[1]));
            if (checkAccount(exchange, account)) {
                boolean hls = parts[2].endsWith(".m3u8");
                String id = decode(parts[2].substring(0, parts[2].lastIndexOf('.')));
                Catalogue.Stream stream = catalogue.liveStream(id);
                if (stream == null) {
                    send(exchange, 404, "text/plain", "No stream " + id);
                } else if (hls) {
                    // One segment: the same stream's .ts address.
                    send(exchange, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n"
                            + parts[2].substring(0, parts[2].length() - ".m3u8".length()) + ".ts\n#EXT-X-ENDLIST\n");
                } else {
                    send(exchange, 200, "video/mp2t", transportStream(stream));
                }
            }
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /** The account named by "maxx-{user}-{pass}" + suffix, or null after answering 401 or 403. */
    private Catalogue.Account userDashPassAccount(HttpExchange exchange, Catalogue catalogue, String name, String suffix)
            throws IOException {
        String userDashPass = decode(name.substring("maxx-".length(), name.length() - suffix.length()));
        Catalogue.Account account = catalogue.accountByUserDashPass(userDashPass);
        return checkAccount(exchange, account) ? account : null;
    }

    /** True for an active account; otherwise answers 401 (unknown) or 403 (not active). */
    private boolean checkAccount(HttpExchange exchange, Catalogue.Account account) throws IOException {
        if (account == null) {
            send(exchange, 401, "text/plain", "Wrong username or password");
            return false;
        }
        String status = account.statusAt(nowSeconds());
        if (!"Active".equals(status)) {
            send(exchange, 403, "text/plain", "Account " + status.toLowerCase());
            return false;
        }
        return true;
    }

    private String playlist(Catalogue catalogue, Catalogue.Account account, String base) {
        String user = encode(account.username);
        String pass = encode(account.password);
        StringBuilder m3u = new StringBuilder("#EXTM3U url-tvg=\"" + base + "/live/xml/"
                + encode("maxx-" + account.username + "-" + account.password) + ".xml\"\n");
        for (Catalogue.Stream stream : catalogue.liveStreams) {
            m3u.append("#EXTINF:-1 tvg-id=\"").append(attribute(stream.epgChannelId))
                    .append("\" tvg-name=\"").append(attribute(stream.name))
                    .append("\" tvg-logo=\"").append(attribute(stream.streamIcon))
                    .append("\" group-title=\"").append(attribute(catalogue.categoryName(stream.categoryId)))
                    .append("\",").append(stream.name).append('\n')
                    .append(base).append("/live/").append(user).append('/').append(pass).append('/')
                    .append(stream.streamId).append(".ts\n");
        }
        return m3u.toString();
    }

    /** The XMLTV guide: the programme offsets count from the start of the current hour, in UTC. */
    private String guide(Catalogue catalogue) {
        Instant hour = Instant.now().truncatedTo(ChronoUnit.HOURS);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stand-in\">\n");
        for (Catalogue.Stream stream : catalogue.liveStreams) {
            if (stream.epgChannelId != null && !stream.epgChannelId.isEmpty()) {
                xml.append("  <channel id=\"").append(xmlEscape(stream.epgChannelId)).append("\"><display-name>")
                        .append(xmlEscape(stream.name)).append("</display-name></channel>\n");
            }
        }
        for (Catalogue.Programme programme : catalogue.epg) {
            xml.append("  <programme start=\"").append(XMLTV_TIME.format(hour.plus(programme.startOffsetMin, ChronoUnit.MINUTES)))
                    .append("\" stop=\"").append(XMLTV_TIME.format(hour.plus(programme.stopOffsetMin, ChronoUnit.MINUTES)))
                    .append("\" channel=\"").append(xmlEscape(programme.epgChannelId)).append("\"><title>")
                    .append(xmlEscape(programme.title)).append("</title><desc>")
                    .append(xmlEscape(programme.description)).append("</desc></programme>\n");
        }
        return xml.append("</tv>\n").toString();
    }

    /** Two 188-byte MPEG-TS null packets (PID 0x1FFF) whose payload names the stream. */
    private static byte[] transportStream(Catalogue.Stream stream) {
        byte[] body = new byte[2 * 188];
        byte[] text = ("stand-in stream " + stream.streamId + " " + stream.name).getBytes(StandardCharsets.UTF_8);
        for (int packet = 0; packet < 2; packet++) {
            int at = packet * 188;
            body[at] = 0x47;
            body[at + 1] = 0x1F;
            body[at + 2] = (byte) 0xFF;
            body[at + 3] = (byte) (0x10 | packet);
            for (int i = 4; i < 188; i++) {
                int t = i - 4;
                body[at + i] = t < text.length && t < 184 ? text[t] : (byte) 0xFF;
            }
        }
        return body;
    }

    // ---- movies and episodes under /movie/ and /series/ ----

    /** parts: user, pass, "{id}.{ext}"; the ext must be the movie's or episode's container_extension. */
    private void sendMedia(HttpExchange exchange, boolean movie, String[] parts) throws IOException {
        int dot = parts.length == 3 ? parts[2].lastIndexOf('.') : -1;
        if (dot <= 0) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        Catalogue catalogue = catalogue();
        Catalogue.Account account = catalogue.account(decode(parts[0]), decode(parts[1]));
        if (!checkAccount(exchange, account)) {
            return;
        }
        String id = decode(parts[2].substring(0, dot));
        String extension = decode(parts[2].substring(dot + 1));
        String container;
        String text;
        if (movie) {
            Catalogue.Movie found = catalogue.movie(id);
            container = found == null ? null : found.containerExtension;
            text = found == null ? null : "stand-in movie " + found.streamId + " " + found.name;
        } else {
            Catalogue.Episode found = catalogue.episode(id);
            container = found == null ? null : found.containerExtension;
            text = found == null ? null : "stand-in episode " + found.id + " " + found.title;
        }
        if (container == null || !container.equalsIgnoreCase(extension)) {
            send(exchange, 404, "text/plain", "No " + (movie ? "movie " : "episode ") + id + "." + extension);
        } else {
            send(exchange, 200, mediaType(container), mediaFile(container, text));
        }
    }

    private static String mediaType(String extension) {
        switch (extension.toLowerCase()) {
            case "mp4":
            case "m4v":
                return "video/mp4";
            case "mkv":
                return "video/x-matroska";
            case "avi":
                return "video/x-msvideo";
            default:
                return "application/octet-stream";
        }
    }

    /** For mp4/m4v an ISO BMFF "ftyp" box then a "free" box holding the text; otherwise the text's bytes. */
    private static byte[] mediaFile(String extension, String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        String lower = extension.toLowerCase();
        if (!lower.equals("mp4") && !lower.equals("m4v")) {
            return payload;
        }
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        int freeSize = 8 + payload.length;
        byte[] body = new byte[ftyp.length + freeSize];
        System.arraycopy(ftyp, 0, body, 0, ftyp.length);
        int at = ftyp.length;
        body[at] = (byte) (freeSize >>> 24);
        body[at + 1] = (byte) (freeSize >>> 16);
        body[at + 2] = (byte) (freeSize >>> 8);
        body[at + 3] = (byte) freeSize;
        body[at + 4] = 'f';
        body[at + 5] = 'r';
        body[at + 6] = 'e';
        body[at + 7] = 'e';
        System.arraycopy(payload, 0, body, at + 8, payload.length);
        return body;
    }

    // ---- Xtream Codes player_api.php ----

    /** A recorded stretch of a stream's archive, as a few bytes of MPEG-TS. */
    /** GET /xmltv.php?username&password: the account's XMLTV guide (as /live/xml/maxx-…xml). */
    private void sendXmltv(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Catalogue catalogue = catalogue();
        if (checkAccount(exchange, catalogue.account(query.get("username"), query.get("password")))) {
            send(exchange, 200, "application/xml", guide(catalogue));
        }
    }

    private void sendTimeshift(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Catalogue catalogue = catalogue();
        Catalogue.Account account = catalogue.account(query.get("username"), query.get("password"));
        if (!checkAccount(exchange, account)) {
            return;
        }
        Catalogue.Stream stream = catalogue.liveStream(query.get("stream"));
        if (stream == null) {
            send(exchange, 404, "text/plain", "No stream " + query.get("stream"));
            return;
        }
        String start = query.get("start");
        String duration = query.get("duration");
        if (start == null || !start.matches("\\d{4}-\\d{2}-\\d{2}:\\d{2}-\\d{2}") || duration == null || !duration.matches("\\d{1,5}")) {
            send(exchange, 400, "text/plain", "start yyyy-MM-dd:HH-mm and duration in minutes");
            return;
        }
        long from = java.time.LocalDateTime.parse(start, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm"))
                .toEpochSecond(java.time.ZoneOffset.UTC);
        long now = nowSeconds();
        if (stream.tvArchive != 1 || from < now - stream.tvArchiveDuration * 86400L || from + Long.parseLong(duration) * 60 > now) {
            send(exchange, 410, "text/plain", "Not in the archive");
            return;
        }
        send(exchange, 200, "video/mp2t", transportStream(stream));
    }

    private void sendPlayerApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            query.putAll(fields(exchange));
        }
        Catalogue catalogue = catalogue();
        Catalogue.Account account = catalogue.account(query.get("username"), query.get("password"));
        JsonObject userInfo = new JsonObject();
        JsonObject answer = new JsonObject();
        answer.add("user_info", userInfo);
        if (account == null) {
            userInfo.addProperty("auth", 0);
            send(exchange, 200, "application/json", GSON.toJson(answer));
            return;
        }
        long now = nowSeconds();
        if (query.containsKey("action")) {
            String status = account.statusAt(now);
            if (!"Active".equals(status)) {
                userInfo.addProperty("auth", 1);
                userInfo.addProperty("status", status);
                send(exchange, 403, "application/json", GSON.toJson(answer));
            } else {
                sendAction(exchange, catalogue, query, now);
            }
            return;
        }
        userInfo.addProperty("username", account.username);
        userInfo.addProperty("password", account.password);
        userInfo.addProperty("message", "");
        userInfo.addProperty("auth", 1);
        userInfo.addProperty("status", account.statusAt(now));
        userInfo.add("exp_date", account.expDate == null ? JsonNull.INSTANCE : GSON.toJsonTree(String.valueOf(account.expDate)));
        userInfo.addProperty("is_trial", account.isTrial ? "1" : "0");
        userInfo.addProperty("active_cons", "0");
        userInfo.addProperty("created_at", String.valueOf(account.createdAt));
        userInfo.addProperty("max_connections", String.valueOf(account.maxConnections));
        JsonArray formats = new JsonArray();
        formats.add("m3u8");
        formats.add("ts");
        userInfo.add("allowed_output_formats", formats);

        String host = base(exchange).substring("http://".length());
        Matcher hostPort = Pattern.compile("^(\\[[^]]*]|[^:]*)(?::(\\d+))?$").matcher(host);
        boolean parsed = hostPort.matches();
        JsonObject serverInfo = new JsonObject();
        serverInfo.addProperty("url", parsed ? hostPort.group(1) : host);
        serverInfo.addProperty("port", parsed && hostPort.group(2) != null ? hostPort.group(2) : "80");
        serverInfo.addProperty("https_port", "443");
        serverInfo.addProperty("server_protocol", "http");
        serverInfo.addProperty("rtmp_port", "1935");
        serverInfo.addProperty("timezone", "UTC");
        serverInfo.addProperty("timestamp_now", now);
        serverInfo.addProperty("time_now", TIME_NOW.format(Instant.ofEpochSecond(now)));
        answer.add("server_info", serverInfo);
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    /** An action for an active account: its JSON, or 400 for an action not known. */
    private void sendAction(HttpExchange exchange, Catalogue catalogue, Map<String, String> query, long now)
            throws IOException {
        String category = query.get("category_id");
        JsonElement answer;
        switch (query.get("action")) {
            case "get_live_categories":
                answer = categories(catalogue.liveCategories);
                break;
            case "get_vod_categories":
                answer = categories(catalogue.vodCategories);
                break;
            case "get_series_categories":
                answer = categories(catalogue.seriesCategories);
                break;
            case "get_live_streams":
                answer = liveStreams(catalogue, category);
                break;
            case "get_vod_streams":
                answer = vodStreams(catalogue, category);
                break;
            case "get_series":
                answer = seriesList(catalogue, category);
                break;
            case "get_series_info":
                answer = seriesInfo(catalogue.series(query.get("series_id")));
                break;
            case "get_vod_info":
                answer = vodInfo(catalogue.movie(query.get("vod_id")));
                break;
            case "get_short_epg":
                answer = shortEpg(catalogue, catalogue.liveStream(query.get("stream_id")), query.get("limit"), now);
                break;
            case "get_simple_data_table":
                answer = dataTable(catalogue, catalogue.liveStream(query.get("stream_id")), now);
                break;
            default:
                send(exchange, 400, "application/json", "{\"error\":\"action not supported\"}");
                return;
        }
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    private static JsonArray categories(List<Catalogue.Category> categories) {
        JsonArray answer = new JsonArray();
        for (Catalogue.Category category : categories) {
            JsonObject item = new JsonObject();
            item.addProperty("category_id", category.categoryId);
            item.addProperty("category_name", category.categoryName);
            item.addProperty("parent_id", category.parentId);
            answer.add(item);
        }
        return answer;
    }

    /** True when no category is asked for (absent or empty), or categoryId is the one asked for. */
    private static boolean inCategory(String categoryId, String asked) {
        return asked == null || asked.isEmpty() || asked.equals(categoryId);
    }

    private static JsonArray liveStreams(Catalogue catalogue, String category) {
        JsonArray answer = new JsonArray();
        for (Catalogue.Stream stream : catalogue.liveStreams) {
            if (!inCategory(stream.categoryId, category)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("num", answer.size() + 1);
            item.addProperty("name", stream.name);
            item.addProperty("stream_type", stream.streamType == null ? "live" : stream.streamType);
            item.addProperty("stream_id", stream.streamId);
            item.addProperty("stream_icon", text(stream.streamIcon));
            item.addProperty("epg_channel_id", text(stream.epgChannelId));
            item.addProperty("added", String.valueOf(stream.added));
            item.addProperty("category_id", stream.categoryId);
            item.addProperty("custom_sid", "");
            item.addProperty("tv_archive", stream.tvArchive);
            item.addProperty("direct_source", "");
            item.addProperty("tv_archive_duration", stream.tvArchiveDuration);
            answer.add(item);
        }
        return answer;
    }

    private static JsonArray vodStreams(Catalogue catalogue, String category) {
        JsonArray answer = new JsonArray();
        for (Catalogue.Movie movie : catalogue.vodStreams) {
            if (!inCategory(movie.categoryId, category)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("num", answer.size() + 1);
            item.addProperty("name", movie.name);
            item.addProperty("stream_type", "movie");
            item.addProperty("stream_id", movie.streamId);
            item.addProperty("stream_icon", text(movie.streamIcon));
            item.addProperty("rating", text(movie.rating));
            item.addProperty("rating_5based", fiveBased(movie.rating));
            item.addProperty("added", String.valueOf(movie.added));
            item.addProperty("category_id", movie.categoryId);
            item.addProperty("container_extension", movie.containerExtension);
            item.addProperty("custom_sid", "");
            item.addProperty("direct_source", "");
            answer.add(item);
        }
        return answer;
    }

    private static JsonArray seriesList(Catalogue catalogue, String category) {
        JsonArray answer = new JsonArray();
        for (Catalogue.Series series : catalogue.series) {
            if (!inCategory(series.categoryId, category)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("num", answer.size() + 1);
            for (Map.Entry<String, JsonElement> field : seriesFields(series).entrySet()) {
                item.add(field.getKey(), field.getValue());
            }
            answer.add(item);
        }
        return answer;
    }

    /** A series' fields as get_series lists them (less num), also get_series_info's info. */
    private static JsonObject seriesFields(Catalogue.Series series) {
        JsonObject item = new JsonObject();
        item.addProperty("name", series.name);
        item.addProperty("series_id", series.seriesId);
        item.addProperty("cover", text(series.cover));
        item.addProperty("plot", text(series.plot));
        item.addProperty("cast", text(series.cast));
        item.addProperty("director", text(series.director));
        item.addProperty("genre", text(series.genre));
        item.addProperty("releaseDate", text(series.releaseDate));
        item.addProperty("last_modified", String.valueOf(series.lastModified));
        item.addProperty("rating", text(series.rating));
        item.addProperty("rating_5based", fiveBased(series.rating));
        item.add("backdrop_path", strings(series.backdropPath));
        item.addProperty("youtube_trailer", text(series.youtubeTrailer));
        item.addProperty("episode_run_time", String.valueOf(series.episodeRunTime));
        item.addProperty("category_id", series.categoryId);
        return item;
    }

    /** get_series_info: seasons, info and the episodes keyed by season number, in season order. */
    private static JsonObject seriesInfo(Catalogue.Series series) {
        JsonObject answer = new JsonObject();
        if (series == null) {
            answer.add("seasons", new JsonArray());
            answer.add("info", new JsonArray());
            answer.add("episodes", new JsonArray());
            return answer;
        }
        List<Catalogue.Season> seasons = new ArrayList<>(series.seasons);
        seasons.sort(Comparator.comparingInt(season -> season.seasonNumber));
        JsonArray seasonList = new JsonArray();
        JsonObject episodes = new JsonObject();
        for (Catalogue.Season season : seasons) {
            JsonObject item = new JsonObject();
            item.addProperty("air_date", text(season.airDate));
            item.addProperty("episode_count", season.episodes.size());
            item.addProperty("id", season.seasonNumber);
            item.addProperty("name", season.name != null ? season.name : "Season " + season.seasonNumber);
            item.addProperty("overview", text(season.overview));
            item.addProperty("season_number", season.seasonNumber);
            item.addProperty("cover", text(series.cover));
            item.addProperty("cover_big", text(series.cover));
            seasonList.add(item);

            List<Catalogue.Episode> inOrder = new ArrayList<>(season.episodes);
            inOrder.sort(Comparator.comparingInt(episode -> episode.episodeNum));
            JsonArray seasonEpisodes = new JsonArray();
            for (Catalogue.Episode episode : inOrder) {
                JsonObject info = new JsonObject();
                info.addProperty("duration_secs", episode.durationSecs);
                info.addProperty("duration", duration(episode.durationSecs));
                info.addProperty("plot", text(episode.plot));
                info.addProperty("movie_image", text(series.cover));
                JsonObject entry = new JsonObject();
                entry.addProperty("id", String.valueOf(episode.id));
                entry.addProperty("episode_num", episode.episodeNum);
                entry.addProperty("title", episode.title);
                entry.addProperty("container_extension", episode.containerExtension);
                entry.add("info", info);
                entry.addProperty("custom_sid", "");
                entry.addProperty("added", String.valueOf(series.lastModified));
                entry.addProperty("season", season.seasonNumber);
                entry.addProperty("direct_source", "");
                seasonEpisodes.add(entry);
            }
            episodes.add(String.valueOf(season.seasonNumber), seasonEpisodes);
        }
        answer.add("seasons", seasonList);
        answer.add("info", seriesFields(series));
        answer.add("episodes", episodes);
        return answer;
    }

    private static JsonObject vodInfo(Catalogue.Movie movie) {
        JsonObject answer = new JsonObject();
        if (movie == null) {
            answer.add("info", new JsonArray());
            answer.add("movie_data", new JsonArray());
            return answer;
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", movie.name);
        info.addProperty("plot", text(movie.plot));
        info.addProperty("cast", text(movie.cast));
        info.addProperty("director", text(movie.director));
        info.addProperty("genre", text(movie.genre));
        info.addProperty("releasedate", text(movie.releasedate));
        info.addProperty("duration_secs", movie.durationSecs);
        info.addProperty("duration", duration(movie.durationSecs));
        info.addProperty("rating", text(movie.rating));
        info.addProperty("youtube_trailer", text(movie.youtubeTrailer));
        info.addProperty("movie_image", text(movie.streamIcon));
        info.add("backdrop_path", strings(movie.backdropPath));
        if (movie.tmdbId != null) {
            info.addProperty("tmdb_id", movie.tmdbId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("stream_id", movie.streamId);
        data.addProperty("name", movie.name);
        data.addProperty("added", String.valueOf(movie.added));
        data.addProperty("category_id", movie.categoryId);
        data.addProperty("container_extension", movie.containerExtension);
        data.addProperty("custom_sid", "");
        data.addProperty("direct_source", "");
        answer.add("info", info);
        answer.add("movie_data", data);
        return answer;
    }

    /** get_short_epg: the stream's programmes not ended at now, by start, at most limit (default 4). */
    private static JsonObject shortEpg(Catalogue catalogue, Catalogue.Stream stream, String limit, long now) {
        int most = 4;
        if (limit != null && limit.matches("\\d{1,9}") && Integer.parseInt(limit) > 0) {
            most = Integer.parseInt(limit);
        }
        Instant hour = Instant.ofEpochSecond(now).truncatedTo(ChronoUnit.HOURS);
        JsonArray listings = new JsonArray();
        for (Catalogue.Programme programme : programmes(catalogue, stream)) {
            if (listings.size() < most && stop(programme, hour) > now) {
                listings.add(listing(catalogue, programme, hour));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("epg_listings", listings);
        return answer;
    }

    /** get_simple_data_table: all the stream's programmes, by start, with now_playing and has_archive. */
    private static JsonObject dataTable(Catalogue catalogue, Catalogue.Stream stream, long now) {
        Instant hour = Instant.ofEpochSecond(now).truncatedTo(ChronoUnit.HOURS);
        JsonArray listings = new JsonArray();
        for (Catalogue.Programme programme : programmes(catalogue, stream)) {
            JsonObject item = listing(catalogue, programme, hour);
            boolean ended = stop(programme, hour) <= now;
            item.addProperty("now_playing", start(programme, hour) <= now && !ended ? 1 : 0);
            item.addProperty("has_archive", ended && stream.tvArchive == 1 ? 1 : 0);
            listings.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("epg_listings", listings);
        return answer;
    }

    /** The guide's programmes on the stream's epg_channel_id, by start; none for no stream or no guide. */
    private static List<Catalogue.Programme> programmes(Catalogue catalogue, Catalogue.Stream stream) {
        List<Catalogue.Programme> found = new ArrayList<>();
        if (stream == null || stream.epgChannelId == null || stream.epgChannelId.isEmpty()) {
            return found;
        }
        for (Catalogue.Programme programme : catalogue.epg) {
            if (stream.epgChannelId.equals(programme.epgChannelId)) {
                found.add(programme);
            }
        }
        found.sort(Comparator.comparingInt(programme -> programme.startOffsetMin));
        return found;
    }

    /** An EPG listing: id is the programme's place in the guide from 1; title and description in Base64. */
    private static JsonObject listing(Catalogue catalogue, Catalogue.Programme programme, Instant hour) {
        long start = start(programme, hour);
        long stop = stop(programme, hour);
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(catalogue.epg.indexOf(programme) + 1));
        item.addProperty("epg_id", "1"); // the one guide source
        item.addProperty("title", base64(programme.title));
        item.addProperty("lang", "en");
        item.addProperty("start", TIME_NOW.format(Instant.ofEpochSecond(start)));
        item.addProperty("end", TIME_NOW.format(Instant.ofEpochSecond(stop)));
        item.addProperty("description", base64(programme.description));
        item.addProperty("channel_id", programme.epgChannelId);
        item.addProperty("start_timestamp", String.valueOf(start));
        item.addProperty("stop_timestamp", String.valueOf(stop));
        return item;
    }

    private static long start(Catalogue.Programme programme, Instant hour) {
        return hour.getEpochSecond() + programme.startOffsetMin * 60L;
    }

    private static long stop(Catalogue.Programme programme, Instant hour) {
        return hour.getEpochSecond() + programme.stopOffsetMin * 60L;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text(text).getBytes(StandardCharsets.UTF_8));
    }

    /** A rating out of 10 ("7.1") out of 5 (3.55); 0 when there is none. */
    private static BigDecimal fiveBased(String rating) {
        try {
            return new BigDecimal(rating.trim()).divide(BigDecimal.valueOf(2));
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** Seconds as "HH:mm:ss". */
    private static String duration(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static JsonArray strings(List<String> values) {
        JsonArray array = new JsonArray();
        if (values != null) {
            values.forEach(array::add);
        }
        return array;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    // ---- OneStream login ----

    private void oneStreamLogin(HttpExchange exchange) throws IOException {
        Map<String, String> fields = fields(exchange);
        Catalogue.Account account = catalogue().account(fields.get("username"), fields.get("password"));
        if (account == null) {
            send(exchange, 401, "application/json", "{\"error\":\"Invalid username or password\"}");
            return;
        }
        if (!"Active".equals(account.status)) {
            send(exchange, 403, "application/json", error("Account " + account.status.toLowerCase()));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("auth_token", UUID.randomUUID().toString().replace("-", ""));
        answer.add("exp", account.expDate == null ? JsonNull.INSTANCE
                : GSON.toJsonTree(ONESTREAM_EXP.format(Instant.ofEpochSecond(account.expDate))));
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    // ---- the provider's code API under /code/ ----

    private Codes codes() throws IOException {
        return read("codes.json", Codes.class);
    }

    private void codeApi(HttpExchange exchange, String path) throws IOException {
        switch (path) {
            case "/code/lookup":
            case "/code/short":
                if (requirePost(exchange)) {
                    codeLookup(exchange, path.equals("/code/short"));
                }
                break;
            case "/code/confirm":
                if (requirePost(exchange)) {
                    codeConfirm(exchange);
                }
                break;
            case "/code/dns":
                if (requireGet(exchange)) {
                    codeDns(exchange);
                }
                break;
            default:
                send(exchange, 404, "text/plain", "Not found");
        }
    }

    /** /code/lookup (code is a universal code) and /code/short (code is a short code). */
    private void codeLookup(HttpExchange exchange, boolean shortCode) throws IOException {
        Map<String, String> fields = fields(exchange);
        String asked = fields.get("code");
        if (isBlank(asked)) {
            send(exchange, 400, "application/json", error("Enter a code"));
            return;
        }
        Codes codes = codes();
        Codes.Code code = shortCode ? codes.byShortCode(asked) : codes.byCode(asked);
        if (code == null) {
            send(exchange, 404, "application/json", error("Unknown code"));
            return;
        }
        JsonObject answer = new JsonObject();
        switch (text(code.kind)) {
            case "dns_code":
                String base = base(exchange);
                answer.addProperty("result", "dns_code");
                answer.addProperty("code", code.code);
                answer.addProperty("name", code.name);
                answer.addProperty("type", code.type);
                answer.add("dns", dnsList(code, base));
                answer.add("config", withServer(code.config == null ? new JsonObject() : code.config, base));
                break;
            case "active_device":
            case "mac_key":
                answer.addProperty("result", code.kind);
                break;
            case "notice":
                answer.addProperty("result", "notice");
                answer.addProperty("message", text(code.message));
                break;
            case "login":
                answer = codeLogin(code, text(fields.get("device_id")));
                break;
            default:
                send(exchange, 500, "text/plain", "Stand-in error: code " + code.code + " has kind " + code.kind);
                return;
        }
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    /**
     * A login code asked for by device: in_use when others hold all its places, or its bound device
     * still holds it; otherwise the device holds it (again) and the places left are told.
     */
    private JsonObject codeLogin(Codes.Code code, String device) {
        synchronized (codeHolders) {
            Set<String> holders = holders(code);
            boolean full = !holders.isEmpty() && !holders.contains(device) && holders.size() >= code.maxDevices;
            boolean bound = !isBlank(code.boundDevice) && holders.contains(code.boundDevice)
                    && !code.boundDevice.equals(device);
            if (full || bound) {
                JsonObject answer = new JsonObject();
                answer.addProperty("result", "in_use");
                answer.addProperty("code", code.code);
                return answer;
            }
            holders.add(device);
            return loggedIn(code, holders);
        }
    }

    /** The devices holding a login code; call with codeHolders locked. */
    private Set<String> holders(Codes.Code code) {
        return codeHolders.computeIfAbsent(code.code, key -> {
            Set<String> start = new LinkedHashSet<>();
            if (!isBlank(code.boundDevice)) {
                start.add(code.boundDevice);
            }
            return start;
        });
    }

    private static JsonObject loggedIn(Codes.Code code, Set<String> holders) {
        JsonObject limit = new JsonObject();
        limit.addProperty("remaining", Math.max(0, code.maxDevices - holders.size()));
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "login");
        answer.add("device_limit", limit);
        return answer;
    }

    /** /code/confirm: the device takes a login code over from the devices holding it. */
    private void codeConfirm(HttpExchange exchange) throws IOException {
        Map<String, String> fields = fields(exchange);
        String asked = fields.get("code");
        if (isBlank(asked)) {
            send(exchange, 400, "application/json", error("Enter a code"));
            return;
        }
        Codes.Code code = codes().byEitherCode(asked);
        if (code == null) {
            send(exchange, 404, "application/json", error("Unknown code"));
        } else if (!code.is("login")) {
            send(exchange, 400, "application/json", error("Not a login code"));
        } else {
            String device = text(fields.get("device_id"));
            JsonObject answer;
            synchronized (codeHolders) {
                Set<String> holders = holders(code);
                holders.clear();
                holders.add(device);
                answer = loggedIn(code, holders);
            }
            send(exchange, 200, "application/json", GSON.toJson(answer));
        }
    }

    /** /code/dns?code=C: the DNS list of a dns_code, by its universal or short code. */
    private void codeDns(HttpExchange exchange) throws IOException {
        String asked = form(exchange.getRequestURI().getRawQuery()).get("code");
        if (isBlank(asked)) {
            send(exchange, 400, "application/json", error("Enter a code"));
            return;
        }
        Codes.Code code = codes().byEitherCode(asked);
        if (code == null) {
            send(exchange, 404, "application/json", error("Unknown code"));
        } else if (!code.is("dns_code")) {
            send(exchange, 400, "application/json", error("Not a DNS code"));
        } else {
            JsonObject answer = new JsonObject();
            answer.add("dns", dnsList(code, base(exchange)));
            send(exchange, 200, "application/json", GSON.toJson(answer));
        }
    }

    /** A dns_code's [{dns_title, url}], each ${server} replaced by base. */
    private static JsonArray dnsList(Codes.Code code, String base) {
        JsonArray list = new JsonArray();
        for (Codes.Dns dns : code.dns) {
            JsonObject item = new JsonObject();
            item.addProperty("dns_title", text(dns.dnsTitle));
            item.addProperty("url", text(dns.url).replace("${server}", base));
            list.add(item);
        }
        return list;
    }

    /** A copy of free JSON with each ${server} in its strings replaced by base. */
    private static JsonElement withServer(JsonElement json, String base) {
        String quoted = GSON.toJson(base);
        return JsonParser.parseString(GSON.toJson(json).replace("${server}", quoted.substring(1, quoted.length() - 1)));
    }

    private static String error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return GSON.toJson(answer);
    }

    // ---- QR login from a phone under /qr/ ----

    /** A QR login session: the phone posts credentials to it, the app collects them once. */
    private static class QrSession {
        final String code;
        final String device;
        final long expiresAtMillis;
        /** What the phone posted, not yet collected; null before. */
        JsonObject credentials;
        /** Collected, or ended by expireQrSessions. */
        boolean ended;

        QrSession(String code, String device, long expiresAtMillis) {
            this.code = code;
            this.device = device;
            this.expiresAtMillis = expiresAtMillis;
        }

        boolean isOpen() {
            return !ended && System.currentTimeMillis() < expiresAtMillis;
        }
    }

    private void qrLogin(HttpExchange exchange, String path) throws IOException {
        String sessionPrefix = "/qr/session/";
        String formPrefix = "/qr/form/";
        if (path.equals("/qr/session")) {
            if (requirePost(exchange)) {
                qrNewSession(exchange);
            }
        } else if (path.startsWith(sessionPrefix) && path.endsWith("/credentials")
                && path.length() > sessionPrefix.length() + "/credentials".length()
                && path.indexOf('/', sessionPrefix.length()) == path.length() - "/credentials".length()) {
            if (requirePost(exchange)) {
                qrCredentials(exchange, decode(path.substring(sessionPrefix.length(), path.length() - "/credentials".length())));
            }
        } else if (path.startsWith(sessionPrefix) && path.length() > sessionPrefix.length()
                && path.indexOf('/', sessionPrefix.length()) < 0) {
            if (requireGet(exchange)) {
                qrStatus(exchange, decode(path.substring(sessionPrefix.length())));
            }
        } else if (path.startsWith(formPrefix) && path.length() > formPrefix.length()
                && path.indexOf('/', formPrefix.length()) < 0) {
            if (requireGet(exchange)) {
                qrForm(exchange, decode(path.substring(formPrefix.length())));
            }
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /** POST /qr/session: a new session lasting codes.json's qr_session_seconds. */
    private void qrNewSession(HttpExchange exchange) throws IOException {
        Map<String, String> fields = fields(exchange);
        int seconds = codes().qrSessionSeconds;
        String id;
        synchronized (qrSessions) {
            do {
                id = sessionId();
            } while (qrSessions.containsKey(id));
            qrSessions.put(id, new QrSession(text(fields.get("code")), text(fields.get("device")),
                    System.currentTimeMillis() + seconds * 1000L));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("session_id", id);
        answer.addProperty("expires_in", seconds);
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    /** 16 random letters and digits. */
    private String sessionId() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            id.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return id.toString();
    }

    /** GET /qr/session/{id}: pending, the credentials (once; the session then ends) or expired. */
    private void qrStatus(HttpExchange exchange, String id) throws IOException {
        JsonObject answer = new JsonObject();
        int status = 200;
        synchronized (qrSessions) {
            QrSession session = qrSessions.get(id);
            if (session == null) {
                status = 404;
                answer.addProperty("status", "expired");
            } else if (!session.isOpen()) {
                answer.addProperty("status", "expired");
            } else if (session.credentials != null) {
                answer.addProperty("status", "credentials");
                answer.add("credentials", session.credentials);
                session.ended = true;
            } else {
                answer.addProperty("status", "pending");
            }
        }
        send(exchange, status, "application/json", GSON.toJson(answer));
    }

    /** POST /qr/session/{id}/credentials: the phone's username, password and dns_title for the app. */
    private void qrCredentials(HttpExchange exchange, String id) throws IOException {
        Map<String, String> fields = fields(exchange);
        synchronized (qrSessions) {
            QrSession session = qrSessions.get(id);
            if (session == null || !session.isOpen()) {
                send(exchange, 410, "application/json", "{\"status\":\"expired\"}");
                return;
            }
            if (isBlank(fields.get("username")) || isBlank(fields.get("password"))) {
                send(exchange, 400, "application/json", error("Enter a username and password"));
                return;
            }
            JsonObject dns = new JsonObject();
            dns.addProperty("dns_title", text(fields.get("dns_title")));
            JsonObject credentials = new JsonObject();
            credentials.addProperty("username", fields.get("username"));
            credentials.addProperty("password", fields.get("password"));
            credentials.add("dns", dns);
            session.credentials = credentials;
        }
        send(exchange, 200, "application/json", "{\"status\":\"ok\"}");
    }

    /** GET /qr/form/{id}: the page the QR code leads to; the servers offered are those of the session's code. */
    private void qrForm(HttpExchange exchange, String id) throws IOException {
        boolean open;
        QrSession session;
        synchronized (qrSessions) {
            session = qrSessions.get(id);
            open = session != null && session.isOpen();
        }
        String head = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Sign in on your TV</title></head>\n<body>\n";
        if (!open) {
            send(exchange, 410, "text/html; charset=utf-8", head
                    + "<h1>This code has expired</h1>\n<p>Show a new QR code on your TV and scan it again.</p>\n</body></html>\n");
            return;
        }
        List<String> titles = new ArrayList<>();
        Codes.Code code = codes().byEitherCode(session.code);
        if (code != null) {
            for (Codes.Dns dns : code.dns) {
                titles.add(text(dns.dnsTitle));
            }
        }
        StringBuilder page = new StringBuilder(head)
                .append("<h1>Sign in on your TV</h1>\n<form method=\"post\" action=\"")
                .append(xmlEscape(base(exchange) + "/qr/session/" + encode(id) + "/credentials"))
                .append("\">\n<p><label>Username <input name=\"username\" autocomplete=\"username\" required></label></p>\n")
                .append("<p><label>Password <input name=\"password\" type=\"password\" autocomplete=\"current-password\" required></label></p>\n");
        if (titles.isEmpty()) {
            page.append("<p><label>Server <input name=\"dns_title\"></label></p>\n");
        } else {
            page.append("<p><label>Server <select name=\"dns_title\">");
            for (String title : titles) {
                page.append("<option>").append(xmlEscape(title)).append("</option>");
            }
            page.append("</select></label></p>\n");
        }
        page.append("<p><button type=\"submit\">Sign in</button></p>\n</form>\n</body></html>\n");
        send(exchange, 200, "text/html; charset=utf-8", page.toString());
    }

    // ---- the provider's avatar catalogue under /avatars ----

    private Avatars avatars() throws IOException {
        return read("avatars.json", Avatars.class);
    }

    private void sendAvatars(HttpExchange exchange, String path) throws IOException {
        String imagePrefix = "/avatars/img/";
        if (path.equals("/avatars")) {
            sendAvatarList(exchange);
        } else if (path.startsWith(imagePrefix) && path.endsWith(".png")
                && path.length() > imagePrefix.length() + ".png".length()
                && path.indexOf('/', imagePrefix.length()) < 0) {
            String image = decode(path.substring(imagePrefix.length()));
            Avatars.Item item = avatars().item(image);
            if (item == null) {
                send(exchange, 404, "text/plain", "No avatar " + image);
            } else {
                send(exchange, 200, "image/png", Avatars.png(item));
            }
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    /** GET /avatars: each category's name and its items' image URLs on this server, in the data's order. */
    private void sendAvatarList(HttpExchange exchange) throws IOException {
        String images = base(exchange) + "/avatars/img/";
        JsonArray categories = new JsonArray();
        for (Avatars.Category category : avatars().categories) {
            JsonArray items = new JsonArray();
            for (Avatars.Item item : category.items) {
                JsonObject one = new JsonObject();
                one.addProperty("image_url", images + encode(text(item.image)));
                items.add(one);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("name", text(category.name));
            entry.add("items", items);
            categories.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("categories", categories);
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    // ---- helpers ----

    /** The fields of a POST body, application/x-www-form-urlencoded or multipart/form-data. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type != null && type.toLowerCase().startsWith("multipart/form-data")
                ? multipart(body, type)
                : form(new String(body, StandardCharsets.UTF_8));
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Fields of a query string or application/x-www-form-urlencoded body. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.putIfAbsent(name, value);
        }
        return fields;
    }

    /** The text fields of a multipart/form-data body. */
    private static Map<String, String> multipart(byte[] body, String contentType) {
        Map<String, String> fields = new HashMap<>();
        Matcher boundaryMatch = Pattern.compile("(?i)boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(contentType);
        if (!boundaryMatch.find()) {
            return fields;
        }
        String boundary = "--" + (boundaryMatch.group(2) != null ? boundaryMatch.group(2) : boundaryMatch.group(1));
        // ISO-8859-1 keeps one char per byte, so the values can be turned back into their bytes.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
        for (String part : text.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String name = null;
            for (String header : part.substring(0, headersEnd).split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    Matcher nameMatch = namePattern.matcher(header.substring(header.indexOf(':') + 1));
                    if (nameMatch.find()) {
                        name = nameMatch.group(1);
                    }
                }
            }
            String value = part.substring(headersEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            if (name != null) {
                fields.putIfAbsent(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /** Decodes one percent-encoded path segment ('+' stays '+'). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** Percent-encodes one path segment. */
    private static String encode(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** An M3U attribute value: double quotes would end it, so they become single ones. */
    /** The sports channels (or the one whose stream id is given) with their programmes now and next. */
    private void sendSportsGuide(HttpExchange exchange, String streamId) throws IOException {
        Catalogue catalogue = catalogue();
        StringBuilder page = new StringBuilder("<html><body><h1>Sports guide</h1>");
        Instant hour = Instant.now().truncatedTo(ChronoUnit.HOURS);
        for (Catalogue.Stream stream : catalogue.liveStreams) {
            boolean shown = streamId == null ? catalogue.categoryName(stream.categoryId).startsWith("Sport")
                    : String.valueOf(stream.streamId).equals(streamId);
            if (!shown) {
                continue;
            }
            page.append("<h2><a href=\"/sports/").append(stream.streamId).append("\">")
                    .append(xmlEscape(stream.name)).append("</a></h2><ul>");
            for (Catalogue.Programme programme : catalogue.epg) {
                if (programme.epgChannelId.equals(stream.epgChannelId) && stop(programme, hour) > Instant.now().getEpochSecond()) {
                    page.append("<li>").append(TIME_NOW.format(Instant.ofEpochSecond(start(programme, hour))))
                            .append(' ').append(xmlEscape(programme.title)).append("</li>");
                }
            }
            page.append("</ul>");
        }
        send(exchange, 200, "text/html", page.append("</body></html>").toString());
    }

    private static String attribute(String value) {
        return value == null ? "" : value.replace('"', '\'');
    }

    private static String xmlEscape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static long nowSeconds() {
        return Instant.now().getEpochSecond();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Args: [port] [data folder]; by default 8080 and stubs/data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/data");
        StandInServer server = new StandInServer(data, port);
        server.start();
        System.out.println("Stand-in server at " + server.getBaseUrl() + ", mail server at 127.0.0.1:" + server.mail.getSmtp().getPort());
    }

    // ---- the cloud copy of favourites and history ----

    private Cloud cloud;

    private void cloudFavourites(HttpExchange exchange) throws IOException {
        Map<String, String> fields = fields(exchange);
        if (catalogue().account(fields.get("user"), fields.get("pass")) == null) {
            send(exchange, 401, "application/json", "{\"error\":\"Invalid username or password\"}");
            return;
        }
        synchronized (this) {
            if (cloud == null) {
                cloud = read("cloud.json", Cloud.class);
            }
        }
        if ("clear".equals(fields.get("reqtype"))) {
            cloud.clear(fields.get("user"), fields.get("type"), fields.get("stream_type"));
            send(exchange, 200, "application/json", "{\"status\":\"cleared\"}");
        } else if ("select".equals(fields.get("reqtype"))) {
            send(exchange, 200, "application/json", GSON.toJson(cloud.select(fields)));
        } else if ("add".equals(fields.get("reqtype")) || "del".equals(fields.get("reqtype"))) {
            // the item: series_id for a series, else stream_id, each "{type}_{id}"
            String series = fields.get("series_id");
            String item = "series".equals(fields.get("stream_type")) && series != null ? series : fields.get("stream_id");
            String prefix = fields.get("type") + "_";
            if (item == null || !item.startsWith(prefix) || item.length() == prefix.length()) {
                send(exchange, 400, "text/plain", "stream_id or series_id {type}_{id}");
                return;
            }
            cloud.set(fields.get("user"), fields.get("type"), fields.get("stream_type"), item.substring(prefix.length()),
                    "add".equals(fields.get("reqtype")));
            send(exchange, 200, "application/json", "{\"status\":\"" + fields.get("reqtype") + "\"}");
        } else {
            send(exchange, 400, "text/plain", "reqtype clear, select, add or del");
        }
    }

    // ---- the trailer service ----

    /** /trailer?id=Y: the video address of the title whose youtube_trailer is Y; /trailer/{Y}.mp4: the video. */
    private void sendTrailer(HttpExchange exchange, String path) throws IOException {
        boolean lookup = path.equals("/trailer");
        String id = lookup ? form(exchange.getRequestURI().getRawQuery()).get("id")
                : path.endsWith(".mp4") ? decode(path.substring("/trailer/".length(), path.length() - 4)) : null;
        String title = null;
        Catalogue catalogue = catalogue();
        for (Catalogue.Movie movie : catalogue.vodStreams) {
            if (id != null && !id.isEmpty() && id.equals(movie.youtubeTrailer)) {
                title = movie.name;
            }
        }
        for (Catalogue.Series series : catalogue.series) {
            if (id != null && !id.isEmpty() && id.equals(series.youtubeTrailer)) {
                title = series.name;
            }
        }
        if (title == null) {
            send(exchange, 404, "application/json", "{\"error\":\"no trailer\"}");
        } else if (lookup) {
            JsonObject answer = new JsonObject();
            answer.addProperty("url", base(exchange) + "/trailer/" + id + ".mp4");
            send(exchange, 200, "application/json", GSON.toJson(answer));
        } else {
            send(exchange, 200, "video/mp4", mediaFile("mp4", "stand-in trailer of " + title));
        }
    }

    // ---- the movie-details service ----

    /** /tmdb/movie/{tmdb_id} or /tmdb/search?query=NAME: the title's name and logo (its poster). */
    private void sendMovieDetails(HttpExchange exchange, String path) throws IOException {
        String byId = path.startsWith("/tmdb/movie/") ? decode(path.substring("/tmdb/movie/".length())) : null;
        String query = path.equals("/tmdb/search") ? form(exchange.getRequestURI().getRawQuery()).get("query") : null;
        JsonObject answer = null;
        Catalogue catalogue = catalogue();
        for (Catalogue.Movie movie : catalogue.vodStreams) {
            if (answer == null && (byId != null && byId.equals(movie.tmdbId) || query != null && query.equalsIgnoreCase(movie.name))) {
                answer = new JsonObject();
                answer.addProperty("title", movie.name);
                answer.addProperty("logo", text(movie.streamIcon));
            }
        }
        for (Catalogue.Series series : catalogue.series) {
            if (answer == null && query != null && query.equalsIgnoreCase(series.name)) {
                answer = new JsonObject();
                answer.addProperty("title", series.name);
                answer.addProperty("logo", text(series.cover));
            }
        }
        if (answer == null) {
            send(exchange, 404, "application/json", "{\"error\":\"no such title\"}");
        } else {
            send(exchange, 200, "application/json", GSON.toJson(answer));
        }
    }

    // ---- the speed test ----

    /** /speedtest?bytes=N: N bytes (1 MB when not given, at most 16 MB) for the app's speed test to time. */
    private void sendSpeedTest(HttpExchange exchange) throws IOException {
        String asked = form(exchange.getRequestURI().getRawQuery()).get("bytes");
        int size = asked == null || asked.isEmpty() ? 1 << 20 : Math.min(Integer.parseInt(asked), 16 << 20);
        send(exchange, 200, "application/octet-stream", new byte[size]);
    }

    // ---- the VPN server list ----

    static class VpnServers {
        List<VpnServer> servers = new ArrayList<>();
    }

    static class VpnServer {
        String country;
        String city;
        String host;
        String username;
        String password;
    }

    private void sendVpn(HttpExchange exchange, String path) throws IOException {
        List<VpnServer> servers = read("vpn.json", VpnServers.class).servers;
        if (path.equals("/vpn/servers")) {
            JsonArray files = new JsonArray();
            for (int i = 0; i < servers.size(); i++) {
                VpnServer server = servers.get(i);
                JsonObject file = new JsonObject();
                file.addProperty("country", server.country);
                if (server.city != null) {
                    file.addProperty("city", server.city);
                }
                file.addProperty("file", base(exchange) + "/vpn/files/" + (i + 1) + ".ovpn");
                if (server.username != null && server.password != null) {
                    file.addProperty("username", server.username);
                    file.addProperty("password", server.password);
                }
                files.add(file);
            }
            JsonObject answer = new JsonObject();
            answer.add("files", files);
            send(exchange, 200, "application/json", GSON.toJson(answer));
            return;
        }
        Matcher file = Pattern.compile("/vpn/files/(\\d+)\\.ovpn").matcher(path);
        int n = file.matches() ? Integer.parseInt(file.group(1)) : 0;
        if (n < 1 || n > servers.size()) {
            send(exchange, 404, "text/plain", "Not found");
        } else {
            send(exchange, 200, "application/x-openvpn-profile", "client\ndev tun\nproto udp\nremote "
                    + servers.get(n - 1).host + " 1194\nauth-user-pass\n");
        }
    }

    // ---- the device-authorisation service ----

    private DeviceAuth deviceAuth;

    private void deviceAuth(HttpExchange exchange, String path) throws IOException {
        synchronized (this) {
            if (deviceAuth == null) {
                deviceAuth = read("devices.json", DeviceAuth.class);
            }
        }
        if (path.equals("/devices/list")) {
            if (!requireGet(exchange)) {
                return;
            }
            DeviceAuth.Account account = deviceAuth.byUserId(String.valueOf(form(exchange.getRequestURI().getRawQuery()).get("user_id")));
            if (account == null) {
                send(exchange, 404, "application/json", "{\"message\":\"Unknown account\"}");
                return;
            }
            JsonObject answer = new JsonObject();
            synchronized (deviceAuth) {
                answer.add("devices", new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create().toJsonTree(account.devices));
            }
            send(exchange, 200, "application/json", GSON.toJson(answer));
        } else if (path.equals("/devices/add") || path.equals("/devices/remove")) {
            if (!requirePost(exchange)) {
                return;
            }
            Map<String, String> fields = fields(exchange);
            if (path.equals("/devices/remove")) {
                DeviceAuth.Account account = deviceAuth.byUserId(String.valueOf(fields.get("user_id")));
                if (account == null || !deviceAuth.remove(account, fields.get("device_key"))) {
                    send(exchange, 404, "application/json", "{\"message\":\"Unknown device\"}");
                } else {
                    send(exchange, 200, "application/json", "{\"message\":\"Device removed\"}");
                }
                return;
            }
            DeviceAuth.Account account = deviceAuth.byEmail(String.valueOf(fields.get("email")));
            if (isBlank(fields.get("device_key")) || isBlank(fields.get("device_name"))) {
                send(exchange, 400, "application/json", "{\"message\":\"device_key and device_name\"}");
            } else if (account == null) {
                send(exchange, 404, "application/json", "{\"message\":\"Unknown account\"}");
            } else if (fields.containsKey("password") && !fields.get("password").equals(account.password)) {
                send(exchange, 401, "application/json", "{\"message\":\"Wrong password\"}");
            } else {
                DeviceAuth.Device device = new DeviceAuth.Device();
                device.deviceKey = fields.get("device_key");
                device.deviceName = fields.get("device_name");
                device.deviceType = fields.get("device_type");
                device.packageName = fields.get("package_name");
                deviceAuth.add(account, device);
                send(exchange, 200, "application/json", "{\"message\":\"Device added\"}");
            }
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    // ---- the app plugins ----

    static class Plugins {
        List<Plugin> plugins = new ArrayList<>();
    }

    static class Plugin {
        String pkgName;
        String name;
        String apkUrl = "";
        String playstoreUrl = "";
    }

    private void sendPlugins(HttpExchange exchange, String path) throws IOException {
        List<Plugin> plugins = read("plugins.json", Plugins.class).plugins;
        if (path.equals("/plugins")) {
            for (Plugin plugin : plugins) {
                plugin.apkUrl = plugin.apkUrl.replace("${server}", base(exchange));
                plugin.playstoreUrl = plugin.playstoreUrl.replace("${server}", base(exchange));
            }
            JsonObject answer = new JsonObject();
            answer.add("plugins", new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().toJsonTree(plugins));
            send(exchange, 200, "application/json", GSON.toJson(answer));
            return;
        }
        for (Plugin plugin : plugins) {
            if (plugin.apkUrl.equals("${server}" + path)) {
                send(exchange, 200, "application/vnd.android.package-archive", mediaFile("apk", "stand-in APK of " + plugin.name));
                return;
            }
        }
        send(exchange, 404, "text/plain", "Not found");
    }
}
