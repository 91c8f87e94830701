/*
 * Account area of the backend stand-in: users and their sessions, splash image,
 * zones, verification codes, register, login, password reset, profile, push token, chat account reset.
 */
package stubs.backend;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static stubs.backend.BackendServer.map;

final class Accounts {

    static final class User {
        final String id, mobile;
        String password, zoneId, nickname = "", photo = "", deviceType, deviceToken;
        int chatResets;

        User(String id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }
    }

    private final BackendServer server;
    final Map<String, User> byMobile = new LinkedHashMap<>();
    final Map<String, User> byId = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();

    Accounts(BackendServer server) {
        this.server = server;
    }

    User bySession(String sessId) {
        return sessId == null ? null : sessions.get(sessId);
    }

    /** A new session for the user; an earlier one of the same user ends. */
    private String newSession(User u) {
        sessions.values().remove(u);
        String sessId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessId, u);
        return sessId;
    }

    /** The zone's name, "" for an unknown zone. */
    String zoneName(String id) {
        for (JsonElement z : server.data.getAsJsonArray("zones"))
            if (z.getAsJsonObject().get("id").getAsString().equals(id)) return z.getAsJsonObject().get("name").getAsString();
        return "";
    }

    private Map<String, Object> verifyCode(String mobile) {
        return map("mobile", mobile, "code_verify", String.format("%06d", server.random.nextInt(1000000)));
    }

    Object startScreen(BackendServer.Request r) {
        return map("start_interface", server.fileUrl(server.data.get("start_interface").getAsString()));
    }

    Object zoneList(BackendServer.Request r) {
        return server.data.get("zones");
    }

    Object registerCode(BackendServer.Request r) {
        return verifyCode(r.need("mobile"));
    }

    Object passwordCode(BackendServer.Request r) {
        User u = byMobile.get(r.need("mobile"));
        if (u == null) throw new BackendServer.Answer(500, "该手机号未注册");
        Map<String, Object> m = verifyCode(u.mobile);
        m.put("userid", u.id);
        return m;
    }

    Object register(BackendServer.Request r) {
        String mobile = r.need("mobile"), password = r.need("password"), zoneId = r.need("zone_id");
        if (byMobile.containsKey(mobile)) throw new BackendServer.Answer(500, "该手机号已注册");
        if (zoneName(zoneId).isEmpty()) throw new BackendServer.Answer(500, "片区不存在");
        User u = new User(String.valueOf(1001 + byId.size()), mobile);
        u.password = password;
        u.zoneId = zoneId;
        byMobile.put(mobile, u);
        byId.put(u.id, u);
        return map("sess_id", newSession(u), "userid", u.id);
    }

    Object login(BackendServer.Request r) {
        User u = byMobile.get(r.need("mobile"));
        if (u == null || !u.password.equals(r.need("password"))) throw new BackendServer.Answer(500, "手机号或密码错误");
        return map("sess_id", newSession(u), "userid", u.id, "user_photo", u.photo, "nickname", u.nickname);
    }

    Object savePassword(BackendServer.Request r) {
        User u = byId.get(r.need("userid"));
        if (u == null || !u.mobile.equals(r.need("mobile"))) throw new BackendServer.Answer(500, "账号不存在");
        String password = r.need("newPwd");
        if (!password.equals(r.need("confirmPwd"))) throw new BackendServer.Answer(500, "两次输入的密码不一致");
        u.password = password;
        return null;
    }

    Object enterInfo(BackendServer.Request r) {
        User u = r.user();
        u.nickname = r.need("nickname");
        BackendServer.Upload photo = r.file("file");
        if (photo != null) u.photo = server.store(photo);
        return map("nickname", u.nickname, "user_photo", u.photo);
    }

    Object updateDevice(BackendServer.Request r) {
        User u = r.user();
        u.deviceType = r.param("device_type");
        u.deviceToken = r.need("token");
        return null;
    }

    /** The real server resets the user's chat (Easemob) account; here it is only counted. */
    Object resetChat(BackendServer.Request r) {
        User u = r.user();
        u.chatResets++;
        return map("userid", u.id);
    }
}
