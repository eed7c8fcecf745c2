// Stands in for the Google Drive v3 server: keeps files in a local folder and answers list, create (media, multipart, resumable), get (alt=media), update and delete on 127.0.0.1.
package driveserver;

import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.zip.GZIPInputStream;
import java.util.regex.Pattern;

/**
 * Each Drive file is two files in the folder: id.json (its metadata) and id.bin (its content).
 * A run points the Drive client at it with the system property drive.rootUrl, which start sets.
 */
public class LocalDriveServer {
    public static final String ROOT_URL_PROPERTY = "drive.rootUrl";
    private static final GsonFactory JSON = GsonFactory.getDefaultInstance();
    private final HttpServer server;
    private final java.io.File folder;
    private final Map<String, File> uploads = new HashMap<>();

    private LocalDriveServer(java.io.File folder, int port) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static LocalDriveServer start(java.io.File folder, int port) throws IOException {
        LocalDriveServer s = new LocalDriveServer(folder, port);
        s.server.start();
        System.setProperty(ROOT_URL_PROPERTY, s.getRootUrl());
        return s;
    }

    public static void main(String[] args) throws IOException {
        LocalDriveServer s = start(new java.io.File(args.length > 0 ? args[0] : "drive-files"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("Drive server at " + s.getRootUrl() + " keeping files in " + s.folder);
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public java.io.File getFolder() {
        return folder;
    }

    /** The metadata of every stored file. */
    public synchronized List<File> files() throws IOException {
        List<File> files = new ArrayList<>();
        java.io.File[] list = folder.listFiles((d, n) -> n.endsWith(".json"));
        if (list != null) {
            for (java.io.File f : list) {
                files.add(read(f.getName().substring(0, f.getName().length() - 5)));
            }
        }
        return files;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(ROOT_URL_PROPERTY);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any Bearer token is let through whatever its value, while Drive checks the token and
            // answers 401 when it is invalid or expired.
            if (auth == null || !auth.startsWith("Bearer ")) {
                send(ex, 401, "{\"error\":{\"code\":401,\"message\":\"not signed in\"}}");
                return;
            }
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] body = readAll(in);
            Matcher m = Pattern.compile("^/(upload/|download/)?drive/v3/files(?:/([^/]+))?$").matcher(path);
            Matcher session = Pattern.compile("^/upload/session/([^/]+)$").matcher(path);
            if (session.matches()) {
                resumable(ex, session.group(1), body);
            } else if (!m.matches()) {
                send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"no such call\"}}");
            } else if (m.group(2) == null && "GET".equals(method)) {
                // Every match comes back in one list with no nextPageToken, and pageSize,
                // pageToken, orderBy and fields are not read, while Drive splits long results into
                // pages.
                FileList list = new FileList().setFiles(list(query.get("q")));
                send(ex, 200, JSON.toString(list));
            } else if (m.group(2) == null && "POST".equals(method)) {
                write(ex, new File(), query.get("uploadType"), body, ex.getRequestHeaders().getFirst("Content-Type"));
            } else if (!exists(m.group(2))) {
                send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"File not found: " + m.group(2) + "\"}}");
            } else if ("GET".equals(method)) {
                if ("media".equals(query.get("alt"))) {
                    media(ex, m.group(2));
                } else {
                    // The whole stored metadata is sent without reading fields, while Drive v3
                    // sends only a few default fields unless fields asks for more.
                    send(ex, 200, JSON.toString(read(m.group(2))));
                }
            } else if ("PATCH".equals(method) || "PUT".equals(method)) {
                write(ex, read(m.group(2)), query.get("uploadType"), body, ex.getRequestHeaders().getFirst("Content-Type"));
            } else if ("DELETE".equals(method)) {
                new java.io.File(folder, m.group(2) + ".json").delete();
                new java.io.File(folder, m.group(2) + ".bin").delete();
                ex.sendResponseHeaders(204, -1);
                ex.close();
            } else {
                send(ex, 405, "{\"error\":{\"code\":405,\"message\":\"method\"}}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"error\":{\"code\":500,\"message\":\"" + e.getClass().getSimpleName() + "\"}}");
        }
    }

    /** Creates (a file without an id) or updates one, from plain metadata, media, multipart or a resumable start. */
    private void write(HttpExchange ex, File file, String uploadType, byte[] body, String contentType) throws IOException {
        File metadata = null;
        byte[] content = null;
        if ("media".equals(uploadType)) {
            content = body;
        } else if ("multipart".equals(uploadType)) {
            List<byte[]> parts = multipart(body, contentType);
            metadata = parse(parts.get(0));
            content = parts.size() > 1 ? parts.get(1) : new byte[0];
        } else if (body.length > 0) {
            metadata = parse(body);
        }
        if (metadata != null) {
            merge(file, metadata);
        }
        if ("resumable".equals(uploadType)) {
            String sessionId = UUID.randomUUID().toString();
            uploads.put(sessionId, file);
            new java.io.File(folder, sessionId + ".part").delete();
            ex.getResponseHeaders().set("Location", getRootUrl() + "upload/session/" + sessionId);
            send(ex, 200, "");
            return;
        }
        send(ex, 200, JSON.toString(store(file, content)));
    }

    /** A resumable upload's content, whole or in chunks; the last chunk completes it. */
    private void resumable(HttpExchange ex, String sessionId, byte[] body) throws IOException {
        File file = uploads.get(sessionId);
        if (file == null) {
            send(ex, 404, "{\"error\":{\"code\":404,\"message\":\"no upload session\"}}");
            return;
        }
        java.io.File part = new java.io.File(folder, sessionId + ".part");
        try (OutputStream out = new java.io.FileOutputStream(part, true)) {
            // Chunks are appended in arrival order without checking the start offset in
            // Content-Range, so a re-sent chunk is stored twice, while Drive goes by the stated
            // offset.
            out.write(body);
        }
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = range == null ? null : Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)").matcher(range);
        boolean done = m == null || !m.matches() || !"*".equals(m.group(3)) && part.length() >= Long.parseLong(m.group(3));
        if (!done) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (part.length() - 1));
            ex.sendResponseHeaders(308, -1);
            ex.close();
            return;
        }
        byte[] content = Files.readAllBytes(part.toPath());
        part.delete();
        uploads.remove(sessionId);
        send(ex, 200, JSON.toString(store(file, content)));
    }

    private File store(File file, byte[] content) throws IOException {
        DateTime now = new DateTime(System.currentTimeMillis());
        // A file created without a name keeps a null name here, where Drive names it Untitled.
        if (file.getId() == null) {
            file.setId(UUID.randomUUID().toString().replace("-", ""));
            file.setCreatedTime(now);
            if (file.getParents() == null || file.getParents().isEmpty()) {
                // The alias root itself is stored as the parent, where Drive stores the root
                // folder's real id; a query for 'root' in parents still finds the file.
                file.setParents(Collections.singletonList("root"));
            }
            if (file.getMimeType() == null) {
                // The Content-Type of uploaded media is never read, so without a mimeType in the
                // metadata this type is used, while Drive tries to detect one from the content.
                file.setMimeType("application/octet-stream");
            }
        }
        // A modifiedTime sent in the metadata is overwritten with the current time, while Drive
        // keeps a value the client sets.
        file.setModifiedTime(now);
        java.io.File bin = new java.io.File(folder, file.getId() + ".bin");
        if (content != null) {
            Files.write(bin.toPath(), content);
        } else if (!bin.exists()) {
            Files.write(bin.toPath(), new byte[0]);
        }
        file.setSize(bin.length());
        Files.write(new java.io.File(folder, file.getId() + ".json").toPath(),
                JSON.toPrettyString(file).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private void media(HttpExchange ex, String id) throws IOException {
        byte[] content = Files.readAllBytes(new java.io.File(folder, id + ".bin").toPath());
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        // Content is always sent as this type rather than the file's stored mimeType, unlike
        // Drive.
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (m != null && m.matches() && content.length > 0) {
            int start = Integer.parseInt(m.group(1));
            int end = m.group(2).isEmpty() ? content.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), content.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
            ex.sendResponseHeaders(206, end - start + 1);
            ex.getResponseBody().write(content, start, end - start + 1);
        } else {
            ex.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
            ex.getResponseBody().write(content);
        }
        ex.close();
    }

    /** Answers the query forms the Drive v3 client is given: "trashed = false", "'id' in parents", "name = 'x'", "mimeType = 'x'", joined by "and". */
    private List<File> list(String q) throws IOException {
        List<File> result = new ArrayList<>();
        for (File file : files()) {
            if (matches(file, q)) {
                result.add(file);
            }
        }
        return result;
    }

    private static boolean matches(File file, String q) {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        for (String term : q.split("(?i)\\s+and\\s+")) {
            term = term.trim();
            Matcher parent = Pattern.compile("'([^']*)'\\s+in\\s+parents").matcher(term);
            Matcher equals = Pattern.compile("(name|mimeType)\\s*=\\s*'([^']*)'").matcher(term);
            if (parent.matches()) {
                if (file.getParents() == null || !file.getParents().contains(parent.group(1))) {
                    return false;
                }
            } else if (equals.matches()) {
                String value = "name".equals(equals.group(1)) ? file.getName() : file.getMimeType();
                if (!equals.group(2).equals(value)) {
                    return false;
                }
            } else if (!term.matches("trashed\\s*=\\s*false")) {
                throw new IllegalArgumentException("query not understood: " + term);
            }
        }
        return true;
    }

    private static void merge(File file, File metadata) {
        for (Map.Entry<String, Object> e : metadata.entrySet()) {
            if (!"id".equals(e.getKey())) {
                file.set(e.getKey(), e.getValue());
            }
        }
    }

    private boolean exists(String id) {
        return new java.io.File(folder, id + ".json").exists();
    }

    private File read(String id) throws IOException {
        return parse(Files.readAllBytes(new java.io.File(folder, id + ".json").toPath()));
    }

    private static File parse(byte[] json) throws IOException {
        return new JsonObjectParser(JSON).parseAndClose(new StringReader(new String(json, StandardCharsets.UTF_8)), File.class);
    }

    private static List<byte[]> multipart(byte[] body, String contentType) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<byte[]> parts = new ArrayList<>();
        for (String part : text.split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0 || part.startsWith("--")) {
                continue;
            }
            String content = part.substring(start + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.add(content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }
}
