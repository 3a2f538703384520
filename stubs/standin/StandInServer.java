package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the app reaches (its config server, an Xtream Codes panel, an M3U/XMLTV
 * playlist server and a OneStream portal), run on this machine (README). Its answers are computed
 * from the data files in stubs/data (remote_config.json, catalogue.json) and the request:
 * GET /config: the app's remote config (remote_config.json), each ${server} replaced by this server's address.
 * GET /live/maxx-{user}-{pass}.m3u: the account's M3U playlist of the live streams (401 unknown, 403 not active).
 * GET /live/xml/maxx-{user}-{pass}.xml: the XMLTV guide of the live streams, around the current time.
 * GET /live/{user}/{pass}/{stream_id}.ts: a few bytes of MPEG-TS for a live stream (404 unknown stream).
 * GET /player_api.php?username=U&password=P: Xtream Codes user_info and server_info (auth 0 when wrong; any action: 400).
 * GET /play/b2c/v1/auth: OneStream probe, {"status":"ok"}.
 * POST /play/b2c/v1/auth: OneStream login (form or multipart username, password): auth_token and exp, or 401.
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

    /** Port 0 takes a free port. */
    public StandInServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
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
                if (requireGet(exchange)) {
                    sendPlayerApi(exchange);
                }
            } else if (path.equals("/play/b2c/v1/auth")) {
                if ("GET".equals(method)) {
                    send(exchange, 200, "application/json", "{\"status\":\"ok\"}");
                } else if ("POST".equals(method)) {
                    oneStreamLogin(exchange);
                } else {
                    send(exchange, 405, "text/plain", "GET or POST only");
                }
            } else if (path.startsWith("/live/")) {
                if (requireGet(exchange)) {
                    sendLive(exchange, path.substring("/live/".length()).split("/", -1));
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

    /** This server's address as the client reached it: "http://" + the Host header. */
    private String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? getBaseUrl() : "http://" + host;
    }

    private Catalogue catalogue() throws IOException {
        return Catalogue.load(data.resolve("catalogue.json"));
    }

    private void sendConfig(HttpExchange exchange) throws IOException {
        String config = new String(Files.readAllBytes(data.resolve("remote_config.json")), StandardCharsets.UTF_8);
        String quoted = GSON.toJson(base(exchange));
        send(exchange, 200, "application/json", config.replace("${server}", quoted.substring(1, quoted.length() - 1)));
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
        } else if (parts.length == 3 && parts[2].endsWith(".ts")) {
            Catalogue.Account account = catalogue.account(decode(parts[0]), decode(parts[1]));
            if (checkAccount(exchange, account)) {
                String id = decode(parts[2].substring(0, parts[2].length() - ".ts".length()));
                Catalogue.Stream stream = catalogue.liveStream(id);
                if (stream == null) {
                    send(exchange, 404, "text/plain", "No stream " + id);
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

    // ---- Xtream Codes player_api.php ----

    private void sendPlayerApi(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (query.containsKey("action")) {
            send(exchange, 400, "application/json", "{\"error\":\"action not supported\"}");
            return;
        }
        Catalogue.Account account = catalogue().account(query.get("username"), query.get("password"));
        JsonObject userInfo = new JsonObject();
        JsonObject answer = new JsonObject();
        answer.add("user_info", userInfo);
        if (account == null) {
            userInfo.addProperty("auth", 0);
            send(exchange, 200, "application/json", GSON.toJson(answer));
            return;
        }
        long now = nowSeconds();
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

    // ---- OneStream login ----

    private void oneStreamLogin(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = type != null && type.toLowerCase().startsWith("multipart/form-data")
                ? multipart(body, type)
                : form(new String(body, StandardCharsets.UTF_8));
        Catalogue.Account account = catalogue().account(fields.get("username"), fields.get("password"));
        if (account == null) {
            send(exchange, 401, "application/json", "{\"error\":\"Invalid username or password\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("auth_token", UUID.randomUUID().toString().replace("-", ""));
        answer.add("exp", account.expDate == null ? JsonNull.INSTANCE
                : GSON.toJsonTree(ONESTREAM_EXP.format(Instant.ofEpochSecond(account.expDate))));
        send(exchange, 200, "application/json", GSON.toJson(answer));
    }

    // ---- helpers ----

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
        System.out.println("Stand-in server at " + server.getBaseUrl());
    }
}
