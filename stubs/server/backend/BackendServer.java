// Stands in for the app's PHP backend (which can't be had here): a small HTTP server on the JDK's
// com.sun.net.httpserver that answers each script the app calls, from the in-memory Store.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes every request by the last segment of its path, whatever host or folder the app named:
 * "<script>.php" runs that script in the Store; anything else is a static file (product, shop and
 * banner images) served from the uploads, or a small built-in PNG.
 */
public class BackendServer {

    static final String SEED = "stubs/server/backend/seed.txt";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** A 1x1 grey PNG, served for every image that was never uploaded. */
    private static final byte[] PLACEHOLDER_PNG = HexFormat.of().parseHex("89504e470d0a1a0a0000000d49484452000000010000000108"
            + "02000000907753de0000000c49444154789c63d8b0ef280004550234108e44fd0000000049454e44ae426082");

    private final Store store;
    private volatile boolean log;

    private BackendServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with a store freshly loaded from the seed file. */
    public static BackendServer start(int port) throws IOException {
        Path seed = Paths.get(SEED);
        if (!Files.exists(seed)) throw new IOException("Seed file not found: " + seed.toAbsolutePath() + " (run from the project root)");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        BackendServer server = new BackendServer(http, Store.load(seed));
        http.createContext("/", server::handle);
        http.setExecutor(server.executor);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    /** Usage: java -cp target/backend backend.BackendServer [port, default 8080], from the project root. */
    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.log = true;
        System.out.println("Backend stand-in listening on " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String name = decode(path.substring(path.lastIndexOf('/') + 1));
            if (log) System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (!name.toLowerCase(Locale.ROOT).endsWith(".php")) {
                String[] segments = path.split("/");
                String folder = segments.length > 1 ? decode(segments[segments.length - 2]) : "";
                byte[] data = store.file(folder + "/" + name);
                if (data == null) data = PLACEHOLDER_PNG;
                send(exchange, 200, contentType(data), data);
                return;
            }
            String script = name.substring(0, name.length() - 4);
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            Store.Upload upload = readBody(exchange, params);
            Object reply = store.call(script, params, upload);
            if (reply == null) {
                send(exchange, 404, "application/json; charset=utf-8",
                        json(Map.of("success", false, "message", "Unknown script " + name)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    json(Map.of("success", false, "message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String contentType(byte[] data) {
        if (data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P') return "image/png";
        if (data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) return "image/jpeg";
        return "application/octet-stream";
    }

    // Parameters

    /** Reads a url-encoded form or a multipart body into params; returns the multipart file part, if any. */
    private static Store.Upload readBody(HttpExchange exchange, Map<String, String> params) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (body.length == 0) return null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) return parseMultipart(type, body, params);
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        return null;
    }

    /**
     * Parses `a=1&b=2` leniently: `+` and valid %xx are decoded, anything else is kept as sent, and
     * a piece without `=` (a raw `&` inside a value) is joined back onto the value before it.
     */
    static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        String lastKey = null;
        for (String piece : raw.split("&")) {
            int eq = piece.indexOf('=');
            if (eq < 0) {
                if (lastKey != null) params.put(lastKey, params.get(lastKey) + "&" + decode(piece));
                continue;
            }
            lastKey = decode(piece.substring(0, eq));
            params.put(lastKey, decode(piece.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); ) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 3;
            } else {
                int cp = s.codePointAt(i);
                byte[] bytes = (c == '+' ? " " : new String(Character.toChars(cp))).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
                i += Character.charCount(cp);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    /** Text parts go into params; the first part with a file name is returned. */
    private static Store.Upload parseMultipart(String type, byte[] body, Map<String, String> params) {
        String boundary = null;
        for (String attribute : type.split(";")) {
            attribute = attribute.trim();
            if (attribute.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = attribute.substring(9).replace("\"", "");
        }
        if (boundary == null) return null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Store.Upload upload = null;
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4, dataEnd = next;
            if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (fileName != null) {
                if (upload == null) upload = new Store.Upload(fileName, data);
            } else if (name != null) {
                params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return upload;
    }

    /** The value of `key="…"` in the Content-Disposition header of a part. */
    private static String attribute(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // JSON

    /** Writes Maps as objects, Lists as arrays, numbers and booleans bare, anything else (null too) as a string. */
    static String json(Object value) {
        StringBuilder out = new StringBuilder();
        write(out, value);
        return out.toString();
    }

    private static void write(StringBuilder out, Object value) {
        if (value instanceof Map) {
            out.append('{');
            String comma = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(comma);
                write(out, String.valueOf(e.getKey()));
                out.append(':');
                write(out, e.getValue());
                comma = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String comma = "";
            for (Object item : (List<?>) value) {
                out.append(comma);
                write(out, item);
                comma = ",";
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            String s = value == null ? "" : value.toString();
            out.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                        else out.append(c);
                }
            }
            out.append('"');
        }
    }
}
