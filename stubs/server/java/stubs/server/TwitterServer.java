package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Twitter's API server, as twitter4j 4.0.7 calls it: the OAuth 1.0a sign-in (request
 * token, the authorization page, access token for the verifier that page hands back) and a status
 * update with media (statuses/update_with_media.json, multipart). It runs on 127.0.0.1 at a free
 * port; start() points twitter4j at it through its own system properties. Signatures are not
 * checked; tokens are: a verifier must belong to its request token, and only access tokens issued
 * here may post. What is posted is kept in {@link #posts}.
 */
public final class TwitterServer {

    /** A status update that was posted: its text and the media file sent with it. */
    public static final class Post {
        public final String status;
        public final String mediaName;
        public final byte[] media;

        Post(String status, String mediaName, byte[] media) {
            this.status = status;
            this.mediaName = mediaName;
            this.media = media;
        }
    }

    /** The status updates posted, oldest first. */
    public static final List<Post> posts = new CopyOnWriteArrayList<>();

    private static final Map<String, String> callbacks = new ConcurrentHashMap<>();
    private static final Map<String, String> verifiers = new ConcurrentHashMap<>();
    private static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static HttpServer server;
    private static int issued;

    private TwitterServer() {
    }

    /** Starts the server once and points twitter4j at it. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/request_token", TwitterServer::requestToken);
        server.createContext("/oauth/authenticate", TwitterServer::authorizationPage);
        server.createContext("/oauth/access_token", TwitterServer::accessToken);
        server.createContext("/1.1/statuses/update_with_media.json", TwitterServer::updateWithMedia);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authenticationURL", base + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base + "1.1/");
    }

    private static synchronized int next() {
        return ++issued;
    }

    private static void requestToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = oauthParameters(exchange);
        int n = next();
        String token = "request-" + n;
        callbacks.put(token, oauth.get("oauth_callback"));
        verifiers.put(token, "verifier-" + n);
        answer(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=requestsecret-" + n
                + "&oauth_callback_confirmed=true");
    }

    /** The page the player signs in on: it sends the browser back to the callback with the verifier. */
    private static void authorizationPage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String token = query == null ? null : query.replaceFirst("^.*oauth_token=([^&]*).*$", "$1");
        if (token == null || !callbacks.containsKey(token)) {
            answer(exchange, 404, "Unknown request token");
            return;
        }
        // The page is only a link to the callback, with no sign-in form to fill in; an oob
        // callback, for which Twitter shows a PIN instead, also gets a link.
        answer(exchange, 200, "<html><body><a href=\"" + callbacks.get(token) + "?oauth_token=" + token
                + "&oauth_verifier=" + verifiers.get(token) + "\">Authorize app</a></body></html>");
    }

    private static void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = oauthParameters(exchange);
        String token = oauth.get("oauth_token");
        String verifier = verifiers.remove(token == null ? "" : token);
        if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) {
            answer(exchange, 401, "Invalid request token or verifier");
            return;
        }
        callbacks.remove(token);
        int n = next();
        accessTokens.add("access-" + n);
        answer(exchange, 200, "oauth_token=access-" + n + "&oauth_token_secret=accesssecret-" + n
                + "&user_id=" + n + "&screen_name=player" + n);
    }

    private static void updateWithMedia(HttpExchange exchange) throws IOException {
        String token = oauthParameters(exchange).get("oauth_token");
        if (token == null || !accessTokens.contains(token)) {
            answer(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back into bytes.
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String status = null;
        String mediaName = null;
        byte[] media = null;
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || part.startsWith("--")) { // no headers, or the end mark
                continue;
            }
            String headers = part.substring(0, end);
            byte[] content = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"status\"")) {
                status = new String(content, StandardCharsets.UTF_8);
            } else if (headers.contains("name=\"media[]\"")) {
                mediaName = headers.replaceFirst("(?s)^.*filename=\"([^\"]*)\".*$", "$1");
                media = content;
            }
        }
        if (status == null || media == null) {
            answer(exchange, 400, "{\"errors\":[{\"code\":44,\"message\":\"status and media[] are required.\"}]}");
            return;
        }
        posts.add(new Post(status, mediaName, media));
        int n = next();
        // Only id and text vary: created_at is the same for every post, and the user is always id
        // 1, player, whatever token posted, where Twitter gives the time of posting and the
        // token's own account; ids come from the counter shared with the tokens.
        answer(exchange, 200, "{\"id\":" + n + ",\"id_str\":\"" + n + "\",\"created_at\":\"Mon Jan 01 00:00:00 +0000 2018\","
                + "\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"") + "\","
                + "\"user\":{\"id\":1,\"id_str\":\"1\",\"screen_name\":\"player\"}}");
    }

    /** The parameters of the Authorization header that twitter4j sends, and of a form-encoded body. */
    private static Map<String, String> oauthParameters(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            Matcher matcher = OAUTH_PARAM.matcher(header);
            while (matcher.find()) {
                parameters.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
            }
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return parameters;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                body.startsWith("{") ? "application/json;charset=utf-8" : "text/html;charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
