/*
 * Stands in for Dropbox's servers (the API host, the content host and the shared-link pages), which
 * can't be had here. A small HTTP server on 127.0.0.1 over one local folder, the account's Dropbox,
 * answering the calls the app makes through dropbox-core-sdk, in the JSON the SDK parses:
 * oauth2/token; users/get_current_account; files/list_folder(/continue), get_metadata,
 * create_folder_v2, move_v2, move, delete_v2, delete, copy_v2, download, get_thumbnail, upload,
 * upload_session/start, append_v2, finish; sharing/create_shared_link_with_settings.
 * The app reaches it through DropboxClients.host and DropboxClients.httpRequestor, which the start sets.
 */
package standin.dropbox;

import com.dropbox.core.DbxHost;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class DropboxServer {
    /** The one account of this Dropbox. */
    public static final String UID = "100001";
    public static final String ACCOUNT_ID = "dbid:AAStandInAccountOfTheLocalFolder001";
    public static final String DISPLAY_NAME = "Local Dropbox";
    static final int PAGE = 50;

    private final File root;
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, ByteArrayOutputStream> sessions = new HashMap<>();

    private DropboxServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves this folder as the account's Dropbox, on a free port of 127.0.0.1. */
    public static DropboxServer start(File root) throws IOException {
        root.mkdirs();
        return new DropboxServer(root);
    }

    public void stop() {
        server.stop(0);
    }

    /** The api, content, web and notify hosts, all this server (the SDK's host names carry no port). */
    public DbxHost host() {
        return new DbxHost("127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1");
    }

    /** The SDK addresses its hosts with https on the default port; this server speaks plain http on its own port. */
    public HttpRequestor requestor() {
        final String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE) {
            @Override
            protected HttpURLConnection prepRequest(String url, Iterable<Header> headers, boolean streaming) throws IOException {
                return super.prepRequest(url.startsWith("https://127.0.0.1/") ? address + url.substring(18) : url, headers, streaming);
            }
        };
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String route = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (route.startsWith("/s/")) {
                sendFile(exchange, file(route.substring(2)));
            } else if (route.equals("/oauth2/token")) {
                token(exchange, new String(body, StandardCharsets.UTF_8));
            } else if (!tokens.contains(bearer(exchange))) {
                send(exchange, 401, new JSONObject().put("error_summary", "invalid_access_token/")
                        .put("error", tag("invalid_access_token")));
            } else {
                String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
                String json = arg != null ? arg : new String(body, StandardCharsets.UTF_8).trim();
                JSONObject args = json.isEmpty() || json.equals("null") ? new JSONObject() : new JSONObject(json);
                route(exchange, route, args, body);
            }
        } catch (Exception e) {
            // Any failure, including a missing or malformed argument, gives 500 with an "other"
            // error here, where the real API answers a bad argument with 400.
            send(exchange, 500, "{\"error_summary\": \"other/\", \"error\": {\".tag\": \"other\"}}");
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String route, JSONObject args, byte[] body) throws Exception {
        switch (route) {
            case "/2/users/get_current_account":
                send(exchange, 200, account());
                return;
            case "/2/files/list_folder":
                list(exchange, args.optString("path"), 0);
                return;
            case "/2/files/list_folder/continue": {
                String[] cursor = new String(Base64.getUrlDecoder().decode(args.getString("cursor")), StandardCharsets.UTF_8).split("\n", 2);
                list(exchange, cursor[1], Integer.parseInt(cursor[0]));
                return;
            }
            case "/2/files/get_metadata": {
                File file = file(args.getString("path"));
                if (!file.exists()) {
                    conflict(exchange, "path", tag("not_found"));
                } else {
                    send(exchange, 200, metadata(args.getString("path"), file));
                }
                return;
            }
            case "/2/files/create_folder_v2": {
                File folder = file(args.getString("path"));
                if (folder.exists()) {
                    conflict(exchange, "path", tag("conflict").put("conflict", tag(folder.isDirectory() ? "folder" : "file")));
                } else {
                    folder.mkdirs();
                    send(exchange, 200, new JSONObject().put("metadata", metadata(args.getString("path"), folder)));
                }
                return;
            }
            case "/2/files/move_v2":
            case "/2/files/move":
            case "/2/files/copy_v2": {
                File from = file(args.getString("from_path"));
                File to = file(args.getString("to_path"));
                if (!from.exists()) {
                    conflict(exchange, "from_lookup", tag("not_found"));
                } else if (to.exists() && !to.getCanonicalPath().equals(from.getCanonicalPath())) {
                    conflict(exchange, "to", tag("conflict").put("conflict", tag(to.isDirectory() ? "folder" : "file")));
                } else {
                    to.getParentFile().mkdirs();
                    if (route.endsWith("copy_v2")) {
                        copy(from, to);
                    } else if (!from.renameTo(to)) {
                        throw new IOException("cannot move " + from);
                    }
                    JSONObject metadata = metadata(args.getString("to_path"), to);
                    send(exchange, 200, route.endsWith("/move") ? metadata : new JSONObject().put("metadata", metadata));
                }
                return;
            }
            case "/2/files/delete_v2":
            case "/2/files/delete": {
                File file = file(args.getString("path"));
                if (!file.exists()) {
                    conflict(exchange, "path_lookup", tag("not_found"));
                } else {
                    JSONObject metadata = metadata(args.getString("path"), file);
                    delete(file);
                    send(exchange, 200, route.endsWith("_v2") ? new JSONObject().put("metadata", metadata) : metadata);
                }
                return;
            }
            case "/2/files/download":
            case "/2/files/get_thumbnail": {
                File file = file(args.getString("path"));
                if (!file.isFile()) {
                    conflict(exchange, "path", tag("not_found"));
                    return;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                if (route.endsWith("get_thumbnail")) {
                    // Always returns a JPEG. It ignores the format argument, though real Dropbox
                    // can also give PNG, and it ignores the resize mode.
                    data = thumbnail(data, args.has("size") ? tagOf(args.get("size")) : "w64h64");
                    if (data == null) {
                        send(exchange, 409, new JSONObject().put("error_summary", "unsupported_image/").put("error", tag("unsupported_image")));
                        return;
                    }
                }
                exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(args.getString("path"), file).toString());
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
                return;
            }
            case "/2/files/upload": {
                File file = file(args.getString("path"));
                // Any mode but overwrite, update included, refuses an existing file. The real
                // API's update mode overwrites when the given rev matches, and it honours
                // autorename, which is ignored here.
                if (file.exists() && !mode(args).equals("overwrite")) {
                    send(exchange, 409, new JSONObject().put("error_summary", "path/conflict/file/").put("error", tag("path")
                            .put("reason", tag("conflict").put("conflict", tag("file"))).put("upload_session_id", "")));
                } else {
                    send(exchange, 200, write(args.getString("path"), body));
                }
                return;
            }
            case "/2/files/upload_session/start": {
                String session = UUID.randomUUID().toString();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bytes.write(body);
                sessions.put(session, bytes);
                send(exchange, 200, new JSONObject().put("session_id", session));
                return;
            }
            case "/2/files/upload_session/append_v2":
            case "/2/files/upload_session/finish": {
                JSONObject cursor = args.getJSONObject("cursor");
                ByteArrayOutputStream bytes = sessions.get(cursor.getString("session_id"));
                boolean finish = route.endsWith("finish");
                JSONObject lookup = bytes == null ? tag("not_found") : bytes.size() != cursor.getLong("offset")
                        ? tag("incorrect_offset").put("correct_offset", bytes.size()) : null;
                if (lookup != null) {
                    send(exchange, 409, new JSONObject().put("error_summary", "lookup_failed/")
                            .put("error", finish ? tag("lookup_failed").put("lookup_failed", lookup) : lookup));
                    return;
                }
                bytes.write(body);
                if (!finish) {
                    send(exchange, 200, null);
                    return;
                }
                sessions.remove(cursor.getString("session_id"));
                // The commit's mode is not read, so finishing a session always overwrites an
                // existing file, unlike the real API, which applies the commit mode.
                send(exchange, 200, write(args.getJSONObject("commit").getString("path"), bytes.toByteArray()));
                return;
            }
            case "/2/sharing/create_shared_link_with_settings": {
                String path = args.getString("path");
                File file = file(path);
                if (!file.exists()) {
                    conflict(exchange, "path", tag("not_found"));
                    return;
                }
                // A new link is made on every call and the settings are ignored. The real API
                // reports shared_link_already_exists for a path that already has a link, and its
                // link opens a preview page, where this one serves the raw bytes.
                JSONObject link = metadata(path, file).put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/s" + path)
                        .put("link_permissions", new JSONObject().put("can_revoke", true).put("visibility_policies", new JSONArray())
                                .put("can_set_expiry", false).put("can_remove_expiry", false).put("allow_download", true)
                                .put("can_allow_download", false).put("can_disallow_download", false).put("allow_comments", false)
                                .put("team_restricts_comments", false));
                send(exchange, 200, link);
                return;
            }
            default:
                send(exchange, 404, new JSONObject().put("error_summary", "unknown route " + route).put("error", tag("other")));
        }
    }

    /** The authorization code is the sign-in's PKCE challenge: the verifier must hash to it. */
    private void token(HttpExchange exchange, String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String verifier = params.get("code_verifier");
        // Only the authorization_code grant is accepted; a refresh_token grant gets invalid_grant
        // here, though the real token endpoint supports it.
        if (!"authorization_code".equals(params.get("grant_type")) || verifier == null
                || !challenge(verifier).equals(params.get("code"))) {
            send(exchange, 400, new JSONObject().put("error", "invalid_grant").put("error_description", "code doesn't exist or has expired"));
            return;
        }
        // This server's tokens do not expire, so it gives no refresh token.
        String token = "sl." + UUID.randomUUID();
        tokens.add(token);
        send(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "bearer").put("expires_in", 14400)
                .put("uid", UID).put("account_id", ACCOUNT_ID).put("scope", params.containsKey("scope") ? params.get("scope") : ""));
    }

    public static String challenge(String verifier) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    private JSONObject account() throws JSONException {
        return new JSONObject().put("account_id", ACCOUNT_ID)
                .put("name", new JSONObject().put("given_name", "Local").put("surname", "Dropbox").put("familiar_name", "Local")
                        .put("display_name", DISPLAY_NAME).put("abbreviated_name", "LD"))
                .put("email", "local@127.0.0.1").put("email_verified", true).put("disabled", false).put("locale", "en")
                .put("referral_link", "http://127.0.0.1/referrals").put("is_paired", false).put("account_type", tag("basic"))
                .put("root_info", tag("user").put("root_namespace_id", "1").put("home_namespace_id", "1"));
    }

    private void list(HttpExchange exchange, String path, int from) throws Exception {
        File folder = file(path);
        if (!folder.isDirectory()) {
            conflict(exchange, "path", tag(folder.exists() ? "not_folder" : "not_found"));
            return;
        }
        String[] names = folder.list();
        Arrays.sort(names);
        JSONArray entries = new JSONArray();
        for (int i = from; i < names.length && i < from + PAGE; i++) {
            entries.put(metadata(path + "/" + names[i], new File(folder, names[i])));
        }
        // The cursor records only a position in the sorted names, so list_folder/continue pages
        // through the folder as it is now. The real cursor reports changes made since it was
        // given, and the real API honours the recursive argument, which is ignored here.
        int next = Math.min(names.length, from + PAGE);
        String cursor = Base64.getUrlEncoder().encodeToString((next + "\n" + path).getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, new JSONObject().put("entries", entries).put("cursor", cursor).put("has_more", next < names.length));
    }

    private JSONObject metadata(String path, File file) throws JSONException {
        // The id is a hash of the lower-cased path, so a moved or renamed entry gets a new id,
        // whereas real Dropbox ids stay the same across moves. Files here also carry no
        // content_hash, which the real API includes.
        JSONObject o = tag(file.isDirectory() ? "folder" : "file").put("name", file.getName())
                .put("id", "id:" + Integer.toHexString(path.toLowerCase(Locale.ROOT).hashCode()))
                .put("path_lower", path.toLowerCase(Locale.ROOT)).put("path_display", path);
        if (file.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = format.format(new Date(file.lastModified()));
            o.put("client_modified", time).put("server_modified", time).put("size", file.length())
                    .put("rev", String.format(Locale.ROOT, "%016x", file.lastModified()));
        }
        return o;
    }

    private JSONObject write(String path, byte[] data) throws Exception {
        File file = file(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return metadata(path, file);
    }

    /** A JPEG of the picture scaled into the asked size ("w64h64"), or null for a file that is no picture. */
    private static byte[] thumbnail(byte[] data, String size) throws IOException {
        BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(data));
        if (image == null) {
            return null;
        }
        String[] wh = size.substring(1).split("h");
        double scale = Math.min(1.0, Math.min(Double.parseDouble(wh[0]) / image.getWidth(), Double.parseDouble(wh[1]) / image.getHeight()));
        int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    private static String mode(JSONObject args) throws JSONException {
        return args.has("mode") ? tagOf(args.get("mode")) : "add";
    }

    /** A union member is sent as its name or as an object with its ".tag". */
    private static String tagOf(Object value) {
        return value instanceof JSONObject ? ((JSONObject) value).optString(".tag") : value.toString();
    }

    private File file(String path) {
        // Paths map straight onto the local file system, so lookups follow its case rules; real
        // Dropbox paths are case-insensitive.
        return path.equals("") || path.equals("/") ? root : new File(root, path);
    }

    private static JSONObject tag(String tag) throws JSONException {
        return new JSONObject().put(".tag", tag);
    }

    private static void conflict(HttpExchange exchange, String tag, JSONObject value) throws IOException, JSONException {
        send(exchange, 409, new JSONObject().put("error_summary", tag + "/" + value.optString(".tag") + "/")
                .put("error", tag(tag).put(tag, value)));
    }

    private static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] data = String.valueOf(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, data.length);
        exchange.getResponseBody().write(data);
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        Files.copy(file.toPath(), exchange.getResponseBody());
    }

    private static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
