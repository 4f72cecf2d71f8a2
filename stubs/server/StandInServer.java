// Stand-in for the app's backend server (which cannot be had): the HTTP side. One
// com.sun.net.httpserver server routes by path alone (the app's several hosts all land here),
// turns query, form, multipart and JSON bodies into one Req, and lets Backend answer from its
// in-memory state. Replies are JSON envelopes; "/files/..." values in them are sent out as
// absolute URLs on this server. Run: java -cp <classes>:gson.jar server.StandInServer <port> <seed.json>
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** One request: every text parameter (query, form, multipart, JSON body) and the uploaded files. */
    static class Req {
        String method, path, host;
        final JsonObject params = new JsonObject();
        final Map<String, Upload> files = new LinkedHashMap<>();

        String p(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The patient token: head.session (JSON body or a "head" form/multipart part) or h_session. */
        String session() {
            JsonElement head = params.get("head");
            if (head != null && head.isJsonPrimitive()) {
                try {
                    head = JsonParser.parseString(head.getAsString()); // lenient: single quotes pass
                } catch (RuntimeException e) {
                    head = null;
                }
            }
            if (head != null && head.isJsonObject() && head.getAsJsonObject().has("session")
                    && !head.getAsJsonObject().get("session").isJsonNull()) {
                return head.getAsJsonObject().get("session").getAsString();
            }
            return p("h_session");
        }
    }

    static class Upload {
        final String fileName, contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A non-JSON reply (PDF, image, 404). */
    static class Raw {
        final int status;
        final String type;
        final byte[] data;

        Raw(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Backend backend;

    private StandInServer(int port, String seedPath) throws IOException {
        backend = new Backend(seedPath);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newSingleThreadExecutor());
        http.start();
        System.out.println("[server] stand-in backend on port " + port() + ", seed " + seedPath);
    }

    public static StandInServer start(int port, String seedPath) {
        try {
            return new StandInServer(port, seedPath);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The last SMS code "sent" to this phone (there is no SMS gateway), or null. */
    public String lastSmsCode(String phone) {
        return backend.lastSmsCode(phone);
    }

    /** The device uploads stored so far, oldest first: their form fields, kind ("upload", "log", "upWifi"),
     *  fileName and url ("/files/x", served by this server). */
    public java.util.List<JsonObject> uploads() {
        return backend.uploads();
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: StandInServer <port> <seed.json>");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), args[1]);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req req = parse(ex);
            Object reply;
            synchronized (backend) {
                reply = backend.handle(req);
            }
            if (reply instanceof Raw) {
                Raw r = (Raw) reply;
                send(ex, r.status, r.type, r.data);
            } else {
                JsonElement json = reply instanceof JsonElement ? ((JsonElement) reply).deepCopy() : GSON.toJsonTree(reply);
                absolutize(json, "http://" + req.host);
                String body = GSON.toJson(json);
                String in = req.params.toString();
                System.out.println("[server] " + req.method + " " + req.path + " " + (in.length() > 200 ? in.substring(0, 200) + "..." : in) + " -> "
                        + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
                send(ex, 200, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    /** Stored file paths "/files/x" go out as absolute URLs of the host the client used. */
    private static void absolutize(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (isFilePath(v)) {
                    en.setValue(new JsonPrimitive(base + v.getAsString()));
                } else {
                    absolutize(v, base);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (isFilePath(a.get(i))) {
                    a.set(i, new JsonPrimitive(base + a.get(i).getAsString()));
                } else {
                    absolutize(a.get(i), base);
                }
            }
        }
    }

    private static boolean isFilePath(JsonElement v) {
        return v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/files/");
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        req.path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/"); // "/roles//familyDisease/..."
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host != null ? host : "127.0.0.1:" + port();
        addForm(req, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (body.length == 0) {
            return req;
        }
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) {
                parseMultipart(req, body, m.group(1));
            }
        } else if (type.contains("json") || body[0] == '{') {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Entry<String, JsonElement> en : json.getAsJsonObject().entrySet()) {
                    req.params.add(en.getKey(), en.getValue());
                }
            }
        } else {
            addForm(req, new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    /** key=value&...; values may arrive percent-encoded or raw, so decoding failures keep the raw text. */
    private static void addForm(Req req, String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            req.params.addProperty(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(Req req, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the boundary
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = group(headers, "(?<![A-Za-z])name=\"([^\"]*)\"");
            String fileName = group(headers, "filename=\"([^\"]*)\"");
            String ctype = group(headers, "(?i)content-type:\\s*([^\\r\\n]+)");
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, new Upload(fileName, ctype, data));
                } else {
                    req.params.addProperty(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String group(String s, String regex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
