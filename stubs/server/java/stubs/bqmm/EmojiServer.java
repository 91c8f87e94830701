/*
 * Stand-in of the emoji SDK's own server (test code, never shipped), on the JDK's HTTP server, bound to 127.0.0.1.
 * Protocol of the SDK (com.ixdetec: ApiRequest, Signed*Request, JsonParser): API paths are /v1/...; a token comes from
 * GET /v1/token?op=refresh&appid=..&secret=..; every other call carries access_token, timestamp and signature in its
 * (unencoded) query, signature = upper(HashUtil.hash("http://" + Host + path + "k=v&..." sorted by key, without
 * signature)). Calls come as GET or POST (a JSON body for the emoji-code and usage calls). Every answer is HTTP 200
 * with {"error_code":0,"data"|"data_list":...} or {"error_code":N,"message":...}: 30001 = unknown token, 10001 = bad
 * request, 40001 = unknown app. Packages come from bqmm/emoji-data.json on the classpath; pictures are plain squares
 * coloured per package or emoji under /img/<package>/, package zips are built from the data under /cdn/<package>.zip.
 * Tests: EmojiServer.start(0) ... stop(); alone: main([port]), 8091 being the SDK's default (SdkInfo.serverHost).
 */
package stubs.bqmm;

import com.ixdetec.util.HashUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class EmojiServer {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final Map<String, JSONObject> packages = new TreeMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Tokens handed out so far. */
    public final AtomicInteger tokenGrants = new AtomicInteger();
    /** Downloads reported per package (/callback/package/{id}, action=download). */
    public final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    /** Bodies of /callback/emojis/usage, in arrival order. */
    public final List<String> usages = new CopyOnWriteArrayList<>();

    private EmojiServer(int port) throws IOException, JSONException {
        try (InputStream in = EmojiServer.class.getResourceAsStream("/bqmm/emoji-data.json")) {
            data = new JSONObject(new String(read(in), StandardCharsets.UTF_8));
        }
        JSONArray list = data.getJSONArray("packages");
        for (int i = 0; i < list.length(); i++) {
            packages.put(list.getJSONObject(i).getString("guid"), list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static EmojiServer start(int port) {
        try {
            return new EmojiServer(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /** Forgets every token handed out, as when they expire: the next call is answered 30001. */
    public void expireTokens() {
        tokens.clear();
    }

    public static void main(String[] args) {
        EmojiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("Emoji server stand-in at http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        byte[] body;
        String type = "application/json;charset=UTF-8";
        int status = 200;
        try {
            String[] parts = path.substring(1).split("/");
            if (parts[0].equals("img") && parts.length == 3 && packages.containsKey(parts[1])) {
                body = picture(parts[1] + "/" + parts[2].replaceAll("(_thumb)?\\.\\w+$", ""), path.endsWith(".gif") ? "gif" : "png");
                type = path.endsWith(".gif") ? "image/gif" : "image/png";
            } else if (parts[0].equals("cdn") && path.endsWith(".zip") && packages.containsKey(parts[1].replace(".zip", ""))) {
                body = zip(packages.get(parts[1].replace(".zip", "")));
                type = "application/zip";
            } else if (parts[0].equals("img") || parts[0].equals("cdn")) {
                body = new byte[0];
                status = 404;
            } else {
                body = api(ex, path, base).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            body = error(10001, e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JSONObject api(HttpExchange ex, String path, String base) throws IOException, JSONException {
        Map<String, String> q = new TreeMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (!path.startsWith("/v1/")) {
            return error(10001, "unknown path " + path);
        }
        String[] s = path.substring(4).split("/");
        if (s[0].equals("token")) {
            String secret = data.getJSONObject("apps").optString(String.valueOf(q.get("appid")), null);
            if (!"refresh".equals(q.get("op")) || secret == null || !secret.equals(q.get("secret"))) {
                return error(40001, "unknown app");
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            tokenGrants.incrementAndGet();
            return ok("data", new JSONObject().put("access_token", token).put("expires_in", 7200));
        }
        if (!tokens.contains(q.get("access_token"))) {
            return error(30001, "token invalid");
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (!e.getKey().equals("signature")) {
                signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        if (!HashUtil.hash(base + path + signed).toUpperCase().equals(q.get("signature"))) {
            return error(10001, "bad signature");
        }
        if (s[0].equals("category")) {
            if (s.length == 1) {
                return ok("data_list", page(categories(base, null), q));
            }
            JSONArray found = s[2].equals("recommend") ? new JSONArray().put(category(base, new JSONObject()
                    .put("guid", "c-recommend").put("category_name", "推荐").put("code", "recommend").put("packages", data.get("recommend"))))
                    : categories(base, s[2]);
            return found.length() == 0 ? error(10001, "no category " + s[2]) : ok("data_list", found);
        }
        switch (s[0]) {
            case "package":
                JSONObject pkg = packages.get(s.length > 1 ? s[1] : "");
                return pkg == null ? error(10001, "no package") : ok("data", packageJson(pkg, base, true));
            case "ad_banner":
                JSONObject banner = data.getJSONObject("banners").optJSONObject(s[1]);
                return banner == null ? error(10001, "no banner " + s[1]) : ok("data", new JSONObject().put("guid", banner.get("guid"))
                        .put("banner_name", banner.get("banner_name")).put("code", s[1]).put("emoticion_packages", packageList(banner.getJSONArray("packages"), base)));
            case "checkpackage":
                int count = 0;
                long newest = 0;
                for (JSONObject p : packages.values()) {
                    count += p.getInt("promotion");
                    newest = Math.max(newest, p.getLong("createtime"));
                }
                return ok("data", new JSONObject().put("newEmojiCount", count).put("newEmojiCountTimestamp", String.valueOf(newest)));
            case "callback":
                if (s[1].equals("package") && "download".equals(q.get("action"))) {
                    downloads.merge(s[2], 1, Integer::sum);
                } else if (s[1].equals("emojis")) {
                    usages.add(body);
                }
                return ok("data", "ok");
            case "emoji":
                Object codes = new JSONObject(body).get("codes");
                String wanted = codes instanceof JSONArray ? codes.toString() : "[]";
                JSONArray list = new JSONArray();
                for (JSONObject p : packages.values()) {
                    JSONArray emojis = p.getJSONArray("emojis");
                    for (int i = 0; i < emojis.length(); i++) {
                        if (p.getBoolean("is_emoji") == s[1].startsWith("small") && wanted.contains("\"" + emojis.getJSONObject(i).getString("emo_code") + "\"")) {
                            list.put(emoji(p, emojis.getJSONObject(i), base));
                        }
                    }
                }
                return ok("data_list", list);
            default:
                return error(10001, "unknown path " + path);
        }
    }

    /** Every category, or those of the code given. */
    private JSONArray categories(String base, String code) throws JSONException {
        JSONArray all = data.getJSONArray("categories");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (code == null || code.equals(all.getJSONObject(i).getString("code"))) {
                list.put(category(base, all.getJSONObject(i)));
            }
        }
        return list;
    }

    private JSONObject category(String base, JSONObject c) throws JSONException {
        return new JSONObject().put("guid", c.get("guid")).put("category_name", c.get("category_name")).put("code", c.get("code"))
                .put("isActive", true).put("emoticion_packages", packageList(c.getJSONArray("packages"), base));
    }

    private JSONArray packageList(JSONArray guids, String base) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < guids.length(); i++) {
            list.put(packageJson(packages.get(guids.getString(i)), base, false));
        }
        return list;
    }

    private static JSONObject packageJson(JSONObject p, String base, boolean withEmojis) throws JSONException {
        String img = base + "/img/" + p.getString("guid") + "/";
        JSONObject o = new JSONObject();
        for (String key : new String[]{"guid", "name", "intro", "author", "copyright", "type", "promotion", "display_order", "is_emoji", "createtime"}) {
            o.put(key, p.get(key));
        }
        o.put("updatetime", p.get("createtime")).put("downstate", "0").put("chat_icon", img + "icon.png").put("cover", img + "cover.png")
                .put("banner", img + "banner.png").put("recommend_pic", img + "recommend.png");
        if (withEmojis) {
            JSONArray emojis = new JSONArray();
            for (int i = 0; i < p.getJSONArray("emojis").length(); i++) {
                emojis.put(emoji(p, p.getJSONArray("emojis").getJSONObject(i), base));
            }
            o.put("emoticions", emojis);
        }
        return o;
    }

    private static JSONObject emoji(JSONObject p, JSONObject e, String base) throws JSONException {
        String img = base + "/img/" + p.getString("guid") + "/" + e.getString("guid");
        return new JSONObject().put("guid", e.get("guid")).put("emo_code", e.get("emo_code")).put("emo_text", e.get("emo_text"))
                .put("thumbail", img + "_thumb.png").put("main_image", img + ".gif").put("package_id", p.get("guid"));
    }

    /** The page of list asked by the optional page (from 1) and size parameters. */
    private static JSONArray page(JSONArray list, Map<String, String> q) throws JSONException {
        int size = q.containsKey("size") ? Integer.parseInt(q.get("size")) : list.length();
        int from = q.containsKey("page") ? (Integer.parseInt(q.get("page")) - 1) * size : 0;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(list.length(), from + size); i++) {
            page.put(list.get(i));
        }
        return page;
    }

    /** The package's files as the SDK names them: chat icon, thumbnails and main images. */
    private static byte[] zip(JSONObject p) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("title_keyboard_icon.png"));
            zip.write(picture(p.getString("guid") + "/icon", "png"));
            JSONArray emojis = p.getJSONArray("emojis");
            for (int i = 0; i < emojis.length(); i++) {
                String id = p.getString("guid") + "/" + emojis.getJSONObject(i).getString("guid");
                zip.putNextEntry(new ZipEntry("THUMB_" + emojis.getJSONObject(i).getString("guid") + ".png"));
                zip.write(picture(id, "png"));
                zip.putNextEntry(new ZipEntry("IMAGE_" + emojis.getJSONObject(i).getString("guid") + ".gif"));
                zip.write(picture(id, "gif"));
            }
        }
        return out.toByteArray();
    }

    /** A 96-pixel square in one colour made from the id ("package/emoji" or "package/icon"), as png or gif. */
    private static byte[] picture(String id, String format) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 256f, 0.6f, 0.9f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static JSONObject ok(String key, Object value) throws JSONException {
        return new JSONObject().put("error_code", 0).put(key, value);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error_code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
