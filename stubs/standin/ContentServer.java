// Stand-in for the publisher's content server: serves a folder over HTTP on localhost and answers
// the print-subscription coupling endpoint.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Serves a folder read-only on 127.0.0.1 and answers POST /coupling from accounts.properties. */
public final class ContentServer {
    /** The port the app's config URL points at. */
    public static final int PORT = 8642;

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor;

    private ContentServer(File folder, HttpServer server, ExecutorService executor) {
        this.folder = folder;
        this.server = server;
        this.executor = executor;
    }

    /** Binds 127.0.0.1:port, serves folder and returns the running server. */
    public static ContentServer start(File folder, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool();
        ContentServer cs = new ContentServer(folder.getAbsoluteFile(), http, executor);
        http.createContext("/", cs::handle);
        http.setExecutor(executor);
        http.start();
        return cs;
    }

    /** Stops the server at once and shuts its threads down. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Starts on stubs/content (or args[0]) and keeps running. */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/content");
        start(folder, PORT);
        System.out.println("Serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + PORT + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(method) && "/coupling".equals(path)) {
                coupling(ex);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(ex, path, "HEAD".equals(method));
            } else {
                send(ex, 405, "text/plain", "method not allowed");
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path, boolean head) throws IOException {
        File file = new File(folder, path);
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        long length = file.length();
        ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
        ex.getResponseHeaders().set("Content-Length", Long.toString(length));
        if (head) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /** Form fields u and p must match a line "name=password|id1,id2" of accounts.properties. */
    private void coupling(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String json = "{\"success\":false}";
        File accounts = new File(folder, "accounts.properties");
        List<String> lines = accounts.isFile()
                ? Files.readAllLines(accounts.toPath(), StandardCharsets.UTF_8) : List.of();
        for (String line : lines) {
            int eq = line.indexOf('=');
            int bar = line.indexOf('|', eq + 1);
            if (line.startsWith("#") || eq <= 0 || bar < 0) {
                continue;
            }
            if (line.substring(0, eq).trim().equals(form.get("u"))
                    && line.substring(eq + 1, bar).equals(form.get("p"))) {
                StringBuilder ids = new StringBuilder();
                for (String id : line.substring(bar + 1).split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.append(ids.length() > 0 ? "," : "").append(quote(id.trim()));
                    }
                }
                json = "{\"success\":true,\"all issues\":[" + ids + "]}";
                break;
            }
        }
        send(ex, 200, "application/json", json);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "xml": return "text/xml";
            case "html": return "text/html";
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "js": return "application/javascript";
            case "css": return "text/css";
            default: return "application/octet-stream";
        }
    }
}
