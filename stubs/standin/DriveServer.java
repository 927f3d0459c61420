/*
 * Serves Drive v2 calls over one local folder. A single in-memory map ties ids to paths, and
 * trashing or renaming updates that map. Only the query terms, parameters and operations handled
 * here take effect; others are ignored or answered with an error.
 */
package standin;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the Google Drive v2 REST API (its drive/v2 and upload/drive/v2 paths) over a local
 * folder, served on 127.0.0.1 by the JDK's HTTP server, for the calls the app makes: files.list (the
 * "'id' in parents", title, mimeType and "trashed = false" query terms, page tokens), files.get (and
 * alt=media), files.insert and files.update (metadata, or multipart upload), files.copy, files.delete,
 * and the thumbnail links it hands out. Requests need a token that DriveSignIn gave out. The folder
 * itself has the id "root"; the files in it get ids as they are first seen. A files.update whose labels
 * say trashed moves the file out of the folder into the trash folder beside it (trashOf), under a
 * folder named by its id, where it keeps its id and is no longer listed.
 */
public final class DriveServer {
    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final int PAGE_SIZE = 100;

    private final HttpServer server;
    private final Map<String, java.io.File> byId = new HashMap<>();
    private final java.io.File trash;
    private int lastId;

    public DriveServer(java.io.File folder) throws IOException {
        folder.mkdirs();
        byId.put("root", folder);
        trash = trashOf(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The trash folder beside the served folder. */
    public static java.io.File trashOf(java.io.File folder) {
        return new java.io.File(folder.getAbsoluteFile().getParentFile(), folder.getName() + ".trash");
    }

    /** The root URL the Drive client is built with. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !DriveSignIn.isIssued(auth.replaceFirst("^Bearer ", ""))) {
                send(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if (path.startsWith("/thumbnail/")) {
                sendFile(exchange, file(path.substring("/thumbnail/".length())));
                return;
            }
            String[] parts = path.substring(path.indexOf("/files") + "/files".length()).split("/");
            String id = parts.length > 1 ? parts[1] : null;
            boolean copy = parts.length > 2 && parts[2].equals("copy");
            if (id == null && method.equals("GET")) {
                sendJson(exchange, list(query.get("q"), query.get("pageToken")));
            } else if (id == null && method.equals("POST")) {
                sendJson(exchange, insert(exchange));
            } else if (copy && method.equals("POST")) {
                sendJson(exchange, copy(file(id), (File) body(exchange)[0]));
            } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                sendFile(exchange, file(id));
            } else if (method.equals("GET")) {
                sendJson(exchange, metadata(file(id)));
            } else if (method.equals("PUT")) {
                sendJson(exchange, update(file(id), exchange));
            } else if (method.equals("DELETE")) {
                delete(file(id));
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                send(exchange, 400, "{\"error\":{\"code\":400,\"message\":\"Bad Request\"}}");
            }
        } catch (FileNotFoundException e) {
            send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + e.getMessage() + "\"}}");
        } catch (Exception e) {
            send(exchange, 500, "{\"error\":{\"code\":500,\"message\":\"" + e + "\"}}");
        }
    }

    private FileList list(String q, String pageToken) throws IOException {
        String parentId = term(q, "'((?:[^'\\\\]|\\\\.)*)' in parents");
        String title = term(q, "title = '((?:[^'\\\\]|\\\\.)*)'");
        String mime = term(q, "mimeType = '((?:[^'\\\\]|\\\\.)*)'");
        String notMime = term(q, "mimeType != '((?:[^'\\\\]|\\\\.)*)'");
        // Without an in-parents term only the folder's direct children are listed. Drive v2
        // files.list without a query covers all of the user's files. Trashed files are never
        // listed here, since they move out of the folder, while Drive lists them unless the query
        // excludes them.
        java.io.File[] children = file(parentId == null ? "root" : parentId).listFiles();
        List<java.io.File> found = new ArrayList<>();
        for (java.io.File child : children == null ? new java.io.File[0] : children) {
            if ((title == null || title.equals(child.getName())) && (mime == null || mime.equals(mimeType(child)))
                    && (notMime == null || !notMime.equals(mimeType(child)))) {
                found.add(child);
            }
        }
        Collections.sort(found);
        int start = pageToken == null ? 0 : Integer.parseInt(pageToken);
        List<File> items = new ArrayList<>();
        // Pages always hold 100 items, and any maxResults parameter is ignored. Drive honours it.
        for (java.io.File child : found.subList(start, Math.min(found.size(), start + PAGE_SIZE))) {
            items.add(metadata(child));
        }
        FileList page = new FileList().setKind("drive#fileList").setItems(items);
        return start + PAGE_SIZE < found.size() ? page.setNextPageToken(String.valueOf(start + PAGE_SIZE)) : page;
    }

    private File insert(HttpExchange exchange) throws IOException {
        Object[] body = body(exchange);
        File meta = (File) body[0];
        // A title that already exists in the parent is overwritten in place, whereas Drive would
        // add a second file with its own id. The mimeType sent for a non-folder is ignored, and
        // the type is later guessed from the file name.
        java.io.File target = new java.io.File(parentOf(meta, "root"), meta.getTitle());
        if (FOLDER_MIME.equals(meta.getMimeType())) {
            target.mkdirs();
        } else {
            Files.write(target.toPath(), body[1] == null ? new byte[0] : (byte[]) body[1]);
        }
        return metadata(target);
    }

    private File update(java.io.File source, HttpExchange exchange) throws IOException {
        Object[] body = body(exchange);
        File meta = (File) body[0];
        if (body[1] != null) {
            Files.write(source.toPath(), (byte[]) body[1]);
        }
        boolean trashed = meta != null && meta.getLabels() != null && Boolean.TRUE.equals(meta.getLabels().getTrashed());
        if (trashed || meta != null && meta.getTitle() != null && !meta.getTitle().equals(source.getName())) {
            java.io.File renamed = trashed ? new java.io.File(new java.io.File(trash, idOf(source)), source.getName())
                    : new java.io.File(source.getParentFile(), meta.getTitle());
            renamed.getParentFile().mkdirs();
            if (!source.renameTo(renamed)) {
                throw new IOException("cannot rename " + source);
            }
            String prefix = source.getPath() + java.io.File.separator;
            for (Map.Entry<String, java.io.File> entry : byId.entrySet()) {
                String path = entry.getValue().getPath();
                if (path.equals(source.getPath()) || path.startsWith(prefix)) {
                    entry.setValue(new java.io.File(renamed.getPath() + path.substring(source.getPath().length())));
                }
            }
            source = renamed;
        }
        return metadata(source);
    }

    private File copy(java.io.File source, File meta) throws IOException {
        java.io.File target = new java.io.File(parentOf(meta, idOf(source.getParentFile())),
                meta.getTitle() == null ? source.getName() : meta.getTitle());
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return metadata(target);
    }

    private void delete(java.io.File target) throws IOException {
        java.io.File[] children = target.listFiles();
        for (java.io.File child : children == null ? new java.io.File[0] : children) {
            delete(child);
        }
        byId.values().remove(target);
        Files.delete(target.toPath());
    }

    private File metadata(java.io.File file) {
        // The served folder itself reports the id root. Drive treats root as an alias and returns
        // the root folder's real id.
        String id = idOf(file);
        boolean trashed = file.getPath().startsWith(trash.getPath() + java.io.File.separator);
        File meta = new File().setKind("drive#file").setId(id).setTitle(file.getName()).setMimeType(mimeType(file))
                .setModifiedDate(new DateTime(file.lastModified())).setLabels(new File.Labels().setTrashed(trashed));
        if (!id.equals("root") && !trashed) {
            meta.setParents(Collections.singletonList(new ParentReference().setId(idOf(file.getParentFile()))));
        }
        if (file.isFile()) {
            meta.setFileSize(file.length());
        }
        if (meta.getMimeType().startsWith("image/")) {
            meta.setThumbnailLink(rootUrl() + "thumbnail/" + id);
        }
        return meta;
    }

    private java.io.File parentOf(File meta, String defaultId) throws IOException {
        List<ParentReference> parents = meta == null ? null : meta.getParents();
        return file(parents == null || parents.isEmpty() ? defaultId : parents.get(0).getId());
    }

    private java.io.File file(String id) throws IOException {
        java.io.File file = byId.get(id);
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(id);
        }
        return file;
    }

    private String idOf(java.io.File file) {
        for (Map.Entry<String, java.io.File> entry : byId.entrySet()) {
            if (entry.getValue().equals(file)) {
                return entry.getKey();
            }
        }
        String id = "0B" + (++lastId);
        byId.put(id, file);
        return id;
    }

    private static String mimeType(java.io.File file) {
        if (file.isDirectory()) {
            return FOLDER_MIME;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type == null ? "application/octet-stream" : type;
    }

    /** The metadata and the content of a request: JSON alone, or a multipart/related upload. */
    private static Object[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        byte[] bytes = buffer.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            return new Object[] {bytes.length == 0 ? null : parse(bytes), null};
        }
        byte[] delimiter = ("--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.UTF_8);
        List<byte[]> parts = new ArrayList<>();
        for (int at = indexOf(bytes, delimiter, 0), next; at >= 0; at = next) {
            next = indexOf(bytes, delimiter, at + delimiter.length);
            if (next < 0) {
                break;
            }
            int start = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), at) + 4;
            parts.add(Arrays.copyOfRange(bytes, start, next - 2));
        }
        return new Object[] {parse(parts.get(0)), parts.size() > 1 ? parts.get(1) : new byte[0]};
    }

    private static File parse(byte[] json) throws IOException {
        return GsonFactory.getDefaultInstance().fromInputStream(new ByteArrayInputStream(json), File.class);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String term(String q, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(q == null ? "" : q);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static void sendJson(HttpExchange exchange, Object data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, 200, GsonFactory.getDefaultInstance().toString(data));
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendFile(HttpExchange exchange, java.io.File file) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", mimeType(file));
        exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
