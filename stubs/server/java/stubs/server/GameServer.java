package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's own server, which can't be had: the application properties, the music and the
 * daily challenges. It serves the files of a folder (stubs/server/files unless a test names another) on
 * 127.0.0.1:8642, the address of the manifest's URLs. A challenge, /challenge/&lt;yyyyMMdd&gt;&lt;type&gt;.properties,
 * is there for any day: one of the levels kept in the folder's challenge/, picked by the date.
 */
public final class GameServer {

    private static final Pattern CHALLENGE = Pattern.compile("/challenge/(\\d{8})\\d\\.properties");
    /** The folder served, kept JVM-wide so that every test's class loader serves the same. */
    private static final String FOLDER = "stubs.server.files";
    private static HttpServer server;

    private GameServer() {
    }

    /** Starts the server, or leaves the running one (of this or another test's class loader) as it is. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        } catch (BindException alreadyServed) {
            return;
        }
        server.createContext("/", GameServer::serve);
        server.start();
    }

    /** Serves the files of another folder from now on (tests: a newer version, a broken or missing file); null: the usual one. */
    public static void serveFrom(File files) {
        if (files == null) {
            System.clearProperty(FOLDER);
        } else {
            System.setProperty(FOLDER, files.getPath());
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File folder = new File(System.getProperty(FOLDER, "stubs/server/files"));
        File file = new File(folder, path);
        Matcher challenge = CHALLENGE.matcher(path);
        if (challenge.matches()) {
            File[] levels = new File(folder, "challenge").listFiles();
            if (levels != null && levels.length > 0) {
                Arrays.sort(levels);
                file = levels[Integer.parseInt(challenge.group(1)) % levels.length];
            }
        }
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
