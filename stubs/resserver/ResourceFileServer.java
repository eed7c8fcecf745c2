// Stands in for the remote resource servers (store fonts, wallpaper and doodle storage), not served here: a plain HTTP server on 127.0.0.1 serving the files of one folder.
package resserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Answers GET /a/b with the file root/a/b (the query is ignored), 404 when there is none. Point
 * the app at it by setting the system property notes.resource.ResourceUpdater.SERVER_PROPERTY to
 * {@link #getOrigin()}.
 */
public class ResourceFileServer {

    private final HttpServer server;
    private final File root;

    private ResourceFileServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ResourceFileServer start(File root) throws IOException {
        return new ResourceFileServer(root);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Resource server at " + start(new File(args[0])).getOrigin());
    }

    public String getOrigin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File getRoot() {
        return root;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            File file = new File(root, exchange.getRequestURI().getPath());
            boolean inside = file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
            if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        } finally {
            exchange.close();
        }
    }
}
