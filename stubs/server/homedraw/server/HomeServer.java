/* Replacement for the maker's server (not available): a small HTTP server on this machine, one
   handler per action path and SDK command that the app sends. It keeps its own store (accounts,
   tokens, houses ...), seeded from seed.json for catalogue data, and replies
   {"errorCode":..,"errorMessage":..,"result":..}. Payment orders stay unpaid. */
package homedraw.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class HomeServer {
    private static HomeServer shared;

    final Gson gson = new Gson();
    final Store store;
    private final HttpServer http;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /** An error reply: errorCode and errorMessage, no result. */
    static class ApiError extends Exception {
        final int code;
        JsonObject result;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        ApiError(int code, String message, JsonObject result) {
            this(code, message);
            this.result = result;
        }
    }

    /** One request: its path, query, JSON body and the caller's token. */
    class Req {
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        String token;
        final List<JsonObject> events = new ArrayList<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String path) {
            this.path = path;
        }

        String str(String key) {
            String value = query.get(key);
            if (value != null) {
                return value;
            }
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }

        String need(String key, String message) throws ApiError {
            String value = str(key);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(1001, message);
            }
            return value.trim();
        }

        int num(String key, int def) {
            String value = str(key);
            try {
                return value == null || value.isEmpty() ? def : (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        JsonObject obj(String key) {
            JsonElement e = body.get(key);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The signed-in user; 401 when the token is missing or no longer valid. */
        JsonObject user() throws ApiError {
            String t = str("token");
            JsonObject user = store.userByToken(t != null && !t.isEmpty() ? t : token);
            if (user == null) {
                throw new ApiError(401, "登录状态失效，请重新登录");
            }
            return user;
        }
    }

    private HomeServer(int port, File seed) throws IOException {
        store = new Store(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        Routes.register(this);
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    /**
     * The server of this JVM, started once on a free port; the app's setting homedraw.server
     * points at it.
     */
    public static synchronized HomeServer shared() throws IOException {
        if (shared == null) {
            // a client that sends no request line (e.g. https to this http port) is dropped soon
            System.setProperty("sun.net.httpserver.maxReqTime", "2");
            shared = new HomeServer(0, new File(System.getProperty("user.dir"), "stubs/server/seed.json"));
            shared.http.start();
            System.setProperty("homedraw.server", shared.url());
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HomeServer server = new HomeServer(port, new File("stubs/server/seed.json"));
        server.http.start();
        System.out.println("server replacement on " + server.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Req req = new Req(path);
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                req.query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        req.token = ex.getRequestHeaders().getFirst("token");
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (req.token == null && authorization != null && authorization.startsWith("Bearer ")) {
            req.token = authorization.substring(7); // afinal FinalHttp uploads send the token so
        }
        byte[] bytes = read(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (bytes.length > 0 && (contentType == null || contentType.contains("json"))) {
            try {
                JsonElement e = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    req.body = e.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // not JSON: the handler sees an empty body
            }
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Multipart.parse(bytes, contentType, req);
        }

        JsonObject reply = new JsonObject();
        Handler handler = find(path);
        Object result = null;
        int status = 200;
        if (handler == null) {
            reply.addProperty("errorCode", 1003);
            reply.addProperty("errorMessage", "未知接口 " + path);
            status = 404;
        } else {
            try {
                synchronized (store) {
                    result = handler.handle(req);
                }
                if (result instanceof Raw) {
                    send(ex, 200, ((Raw) result).type, ((Raw) result).data);
                    return;
                }
                reply.addProperty("errorCode", 0);
                reply.addProperty("errorMessage", "");
            } catch (ApiError e) {
                reply.addProperty("errorCode", e.code);
                reply.addProperty("errorMessage", e.getMessage());
                result = e.result;
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.addProperty("errorCode", 500);
                reply.addProperty("errorMessage", "服务器错误：" + e);
            }
        }
        if (result instanceof JsonObject && path.startsWith("/sdk/")) {
            // the engine's replies carry their fields beside the result too (identifer, files ...)
            for (Map.Entry<String, JsonElement> field : ((JsonObject) result).entrySet()) {
                if (!reply.has(field.getKey())) {
                    reply.add(field.getKey(), field.getValue());
                }
            }
        }
        reply.add("result", result == null ? JsonNull.INSTANCE : gson.toJsonTree(result));
        if (!req.events.isEmpty()) {
            JsonArray events = new JsonArray();
            for (JsonObject event : req.events) {
                events.add(event);
            }
            reply.add("events", events);
        }
        send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        if (handler != null) {
            return handler;
        }
        // paths that carry ids, e.g. /house/dxf/{house}/{file}/cad.dxf, are routed by their prefix
        for (Map.Entry<String, Handler> entry : routes.entrySet()) {
            if (entry.getKey().endsWith("/") && path.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** A reply that is not JSON: a file, an image. */
    static class Raw {
        final String type;
        final byte[] data;

        Raw(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
