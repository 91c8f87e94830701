/*
 * Stand-in of the app's backend server (test code, never shipped), on the JDK's HTTP server, bound to 127.0.0.1.
 * Protocol of the app (RequestNet, MultipartHttpStack, JsonFormat, UltimateNetFrag): GET carries its parameters in
 * the query, POST in a multipart/form-data body (text parts UTF-8, file parts for uploads); blank values count as
 * absent. Every answer is {"code":200,"data":...} (with a "message" where a screen shows one, see Done) or
 * {"code":<other>,"message":"..."}; 201 = session gone, sent for
 * any request with an unknown sess_id. Uploads are kept in memory and served under /files/ (a "!100"-style
 * thumbnail suffix is ignored). What the real world supplies comes from backend/data.json on the classpath.
 * Each area keeps its state and handlers in its own class and adds one line per endpoint to the route table.
 * Tests: BackendServer.start(0) ... stop(); alone: main([port]).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {

    /** An endpoint: returns the "data" of a 200 answer, or throws an {@link Answer}. */
    interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** A non-200 answer: 500 = error shown to the user, 201 = session gone, 600 = special jump. */
    static final class Answer extends RuntimeException {
        final int code;

        Answer(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    /** A success with no data whose message the screen shows (the publishing screens toast it). */
    static final class Done {
        final String message;

        Done(String message) {
            this.message = message;
        }
    }

    /** A web page that a handler answers in place of JSON. */
    static final class Page {
        final String html;

        Page(String title, String body) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3>" + body + "</body></html>";
        }
    }

    /** A file part of a request, or a stored file. */
    static final class Upload {
        final String name, type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: its text parameters (blank ones left out) and its file parts by field name. */
    final class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, List<Upload>> files = new HashMap<>();

        void put(String name, String value) {
            if (name != null && value != null && !value.trim().isEmpty()) params.put(name, value);
        }

        String param(String name) {
            return params.get(name);
        }

        String need(String name) {
            String v = params.get(name);
            if (v == null) throw new Answer(500, "缺少参数 " + name);
            return v;
        }

        Upload file(String name) {
            List<Upload> l = files.get(name);
            return l == null ? null : l.get(0);
        }

        /** The user of this request's session; 201 when there is none. */
        Accounts.User user() {
            Accounts.User u = accounts.bySession(param("sess_id"));
            if (u == null) throw new Answer(201, "登录已失效，请重新登录");
            return u;
        }
    }

    private static final String JSON = "application/json;charset=UTF-8";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Upload> stored = new HashMap<>();
    final Random random = new Random();
    final JsonObject data = read("data.json");
    final Accounts accounts;
    final Personal personal;
    final Shopping shopping;
    final Services services;
    final Social social;
    boolean verbose;

    private BackendServer(int port) throws IOException {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("images").entrySet())
            stored.put(e.getKey(), placeholder(Integer.decode(e.getValue().getAsString())));
        // bound first: the areas make the data files' URLs with the port
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        accounts = new Accounts(this);
        personal = new Personal(this);
        shopping = new Shopping(this);
        services = new Services(this);
        social = new Social(this);

        // route table: one line per endpoint
        route("/user/auth/startScreen", accounts::startScreen);
        route("/user/auth/getZoneList", accounts::zoneList);
        route("/user/auth/getVerityCode", accounts::registerCode);
        route("/user/auth/getVerity", accounts::passwordCode);
        route("/user/auth/register", accounts::register);
        route("/user/auth/login", accounts::login);
        route("/user/auth/savePwd", accounts::savePassword);
        route("/user/Userinfo/enterInfor", accounts::enterInfo);
        route("/user/Userinfo/updateDevice", accounts::updateDevice);
        route("/sns/hxfriendTwo/resetHuanxin", accounts::resetChat);
    }

    /** A data file of backend/ on the classpath. */
    static JsonObject read(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0 = a free one). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for AppConfig.ServerUrl.baseUrl: no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.verbose = true;
        System.out.println("Backend stand-in at " + s.baseUrl());
    }

    /** Keeps an uploaded file and returns its URL. */
    synchronized String store(Upload u) {
        String ext = u.name.matches(".*\\.[A-Za-z0-9]{1,5}") ? u.name.substring(u.name.lastIndexOf('.')) : "";
        String name = "u" + (stored.size() + 1) + ext;
        stored.put(name, u);
        return fileUrl(name);
    }

    String fileUrl(String name) {
        return baseUrl() + "/files/" + name;
    }

    /** Keeps the request's files of that field and returns their URLs. */
    JsonArray uploads(Request r, String field) {
        JsonArray urls = new JsonArray();
        List<Upload> files = r.files.get(field);
        if (files != null) for (Upload u : files) urls.add(store(u));
        return urls;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Upload u;
                synchronized (this) {
                    u = stored.get(path.substring(7).replaceFirst("!\\d+$", ""));
                }
                if (u == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, type(u), u.bytes);
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(ex, 404, JSON, gson.toJson(map("code", 404, "message", "no such path " + path)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request r = parse(ex);
            Map<String, Object> answer;
            Object data = null;
            synchronized (this) {
                try {
                    if (r.param("sess_id") != null) r.user();
                    data = handler.handle(r);
                    answer = data instanceof Done ? map("code", 200, "message", ((Done) data).message, "data", "")
                            : map("code", 200, "data", data == null ? "" : data);
                } catch (Answer a) {
                    answer = map("code", a.code, "message", a.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = map("code", 500, "message", String.valueOf(e));
                }
            }
            if (data instanceof Page) {
                send(ex, 200, "text/html;charset=UTF-8", ((Page) data).html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = gson.toJson(answer);
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " " + r.params + " " + r.files.keySet() + " -> " + body);
            send(ex, 200, JSON, body.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request r = new Request();
        form(r, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        byte[] body = out.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = BOUNDARY.matcher(type);
        if (type.startsWith("multipart/form-data") && m.find()) multipart(r, body, "--" + m.group(1));
        else if (type.startsWith("application/x-www-form-urlencoded")) form(r, new String(body, StandardCharsets.ISO_8859_1));
        return r;
    }

    private static void form(Request r, String query) throws IOException {
        if (query == null) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) r.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body; offsets are found in its ISO-8859-1 view, where a char is a byte. */
    private static void multipart(Request r, byte[] body, String delimiter) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int at = s.indexOf(delimiter);
        while (at >= 0 && !s.startsWith("--", at + delimiter.length())) {
            int start = s.indexOf("\r\n", at) + 2, headEnd = s.indexOf("\r\n\r\n", start);
            int end = s.indexOf("\r\n" + delimiter, start);
            if (start < 2 || headEnd < 0 || end < headEnd) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
            String name = header(head, "(?:^|[;\\s])name=\"([^\"]*)\""), filename = header(head, "filename=\"([^\"]*)\"");
            if (filename == null) r.put(name, new String(content, StandardCharsets.UTF_8));
            else if (content.length > 0) {
                if (!r.files.containsKey(name)) r.files.put(name, new ArrayList<Upload>());
                r.files.get(name).add(new Upload(filename, header(head, "(?i)content-type:\\s*([^;\\s]+)"), content));
            }
            at = end + 2;
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String type(Upload u) throws IOException {
        String t = URLConnection.guessContentTypeFromName(u.name);
        if (t == null) t = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(u.bytes));
        return t != null ? t : u.type != null ? u.type : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** A plain 320x320 PNG of one colour, for the images named in the data file. */
    private static Upload placeholder(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 320; y++) for (int x = 0; x < 320; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Upload("placeholder.png", "image/png", out.toByteArray());
    }
}
