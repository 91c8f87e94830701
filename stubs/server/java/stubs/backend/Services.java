/*
 * Service area of the backend stand-in: notices, app version, property fees, housekeeping, repairs,
 * express, rentals, second-hand goods, phone directory, laundry shop, shop applications, more services; government
 * notices, policies, opinions, guides, party branch, member reports, party activities, employment.
 * What the community and the government supply comes from backend/services.json; what users create is kept here.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.backend.BackendServer.map;
import static stubs.backend.BackendServer.now;

public final class Services {

    private static final int PAGE_SIZE = 5;

    private final BackendServer server;
    private final JsonObject data;
    private String apkUrl;
    /** Property fee bills per user id (the household's bills, from the data file); status "0" unpaid. */
    final Map<String, JsonArray> bills = new HashMap<>();
    /** Housekeeping, property and express appointments; "kind" tells them apart. */
    final List<JsonObject> appointments = new ArrayList<>();
    /** Rental listings and second-hand items, newest first; "userid"/"uid" is the publisher ("0" = data file). */
    final List<JsonObject> rentals = new ArrayList<>(), secondhands = new ArrayList<>();
    final List<JsonObject> shopApplies = new ArrayList<>(), opinions = new ArrayList<>(), memberReports = new ArrayList<>();
    final List<JsonObject> events = new ArrayList<>();
    /** Who signed up for each activity, by event id. */
    final Map<String, Map<String, Accounts.User>> eventJoins = new HashMap<>();
    /** Pending opinion codes by mobile: one code until it is used. */
    private final Map<String, String> opinionCodes = new HashMap<>();
    private int nextId = 1;

    Services(BackendServer server) {
        this.server = server;
        data = BackendServer.read("services.json");
        seed();
        server.route("/service/index/index", this::home);
        server.route("/main/index/index", this::version);
        server.route("/service/notify/listnotify", r -> notices(r, "notices"));
        server.route("/service/notify/notifydetail", r -> noticeDetail(r, "notices", "noticeid"));
        server.route("/service/propertyfee/index", this::bills);
        server.route("/service/propertyfee/payFee", this::payFee);
        server.route("/service/housekeep/category", this::housekeepCategories);
        server.route("/service/housekeep/appoint", this::housekeepAppoint);
        server.route("/service/property/topCategory", this::propertyTop);
        server.route("/service/property/secondCategory", this::propertySecond);
        server.route("/service/property/addAppoint", this::propertyAppoint);
        server.route("/service/express/index", r -> map("expresslist", data.get("express")));
        server.route("/service/express/expressAppoint", this::expressAppoint);
        server.route("/service/Rentalhouse/index", this::rentalList);
        server.route("/service/rentalhouse/changeCount", r -> seen(rentals, r.need("i_id")));
        server.route("/service/rentalhouse/add", this::rentalAdd);
        server.route("/service/Secondhands/index", this::secondhandList);
        server.route("/service/Secondhands/changeCount", r -> seen(secondhands, r.need("i_id")));
        server.route("/service/Secondhands/add", this::secondhandAdd);
        server.route("/service/Coniphone/index", this::phones);
        server.route("/service/laundry/index", r -> map("id", data.get("laundry_shop_id").getAsString()));
        server.route("/shop/Apply/apply", this::shopApply);
        server.route("/service/conservice/index", r -> data.get("life_services"));
        server.route("/service/poineering/listNotify", r -> notices(r, "entrepreneur_notices"));
        server.route("/service/poineering/notifydetail", r -> noticeDetail(r, "entrepreneur_notices", "poineeringid"));
        server.route("/government/function/index", r -> data.get("government_services"));
        server.route("/government/notify/index", r -> titles(r, "gov_notices", "notify_id", true));
        server.route("/government/notify/gov_detail", r -> titleDetail(r, "gov_notices", "notify_id"));
        server.route("/government/policy/index", r -> titles(r, "policies", "policy_id", false));
        server.route("/government/policy/policy_detail", r -> titleDetail(r, "policies", "policy_id"));
        server.route("/government/opinion/getVerityCode", this::opinionCode);
        server.route("/government/opinion/add", this::opinionAdd);
        server.route("/government/opinion/index", this::opinionList);
        server.route("/government/guide/index", r -> map("theme", data.get("guide_themes"), "department", data.get("guide_departments")));
        server.route("/government/guide/search", this::guideSearch);
        server.route("/government/guide/guide_detail", this::guideDetail);
        server.route("/government/branch/index", r -> data.get("branch"));
        server.route("/government/member/upload_image", r -> map("photo", server.uploads(r, "photo[]")));
        server.route("/government/member/add", this::memberAdd);
        server.route("/government/event/index", this::eventList);
        server.route("/government/event/eventDetail", this::eventDetail);
        server.route("/government/event/register", r -> join(r, true));
        server.route("/government/event/cancel", r -> join(r, false));
        server.route("/government/event/sendEvent", this::eventSend);
        server.route("/government/venture/index", this::ventures);
        server.route("/government/venture/venture_detail", this::ventureDetail);
    }

    /** For tests: what the area stored so far (appointments, rentals, secondhands, opinions, member_reports, events), as JSON. */
    public static String stored(BackendServer server, String what) {
        Services s = server.services;
        synchronized (server) {
            return array(what.equals("appointments") ? s.appointments : what.equals("rentals") ? s.rentals : what.equals("secondhands")
                    ? s.secondhands : what.equals("opinions") ? s.opinions : what.equals("member_reports") ? s.memberReports : s.events).toString();
        }
    }

    private void seed() {
        for (JsonElement e : data.getAsJsonArray("rentals")) rentals.add(rental(copy(e), "0"));
        for (JsonElement e : data.getAsJsonArray("secondhands")) secondhands.add(secondhand(copy(e), "0"));
        long now = now();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject src = e.getAsJsonObject(), ev = new JsonObject();
            for (String k : new String[]{"title", "address", "person_limit", "nickname"}) ev.add(k, src.get(k));
            ev.addProperty("userid", "0");
            ev.addProperty("text", src.get("text").getAsString());
            ev.addProperty("image", src.get("images").getAsString());
            ev.addProperty("start_time", now + src.get("start_in").getAsLong());
            ev.addProperty("end_time", now + src.get("end_in").getAsLong());
            ev.addProperty("deadline", now + src.get("deadline_in").getAsLong());
            ev.addProperty("create_time", now);
            addEvent(ev);
        }
    }

    private static JsonObject copy(JsonElement e) {
        return e.getAsJsonObject().deepCopy();
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static BackendServer.Answer refuse(String message) {
        return new BackendServer.Answer(500, message);
    }

    private String image(String name) {
        return name.startsWith("http") ? name : server.fileUrl(name);
    }

    private JsonArray images(JsonElement names) {
        JsonArray a = new JsonArray();
        for (JsonElement n : names.getAsJsonArray()) a.add(image(n.getAsString()));
        return a;
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (o.get(key).getAsString().equals(value)) return o;
        return null;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static JsonArray page(JsonArray all, int page) {
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < all.size() && i < page * PAGE_SIZE; i++) a.add(all.get(i));
        return a;
    }

    private static int pageOf(BackendServer.Request r) {
        String p = r.param("page");
        try {
            return p == null ? 1 : Integer.parseInt(p);
        } catch (NumberFormatException e) {
            throw refuse("页码有误");
        }
    }

    private static long time(BackendServer.Request r, String name) {
        try {
            return Long.parseLong(r.need(name));
        } catch (NumberFormatException e) {
            throw refuse("时间有误");
        }
    }

    // ---- service home, version, notices

    Object home(BackendServer.Request r) {
        r.user();
        JsonArray three = new JsonArray();
        for (JsonElement n : data.getAsJsonArray("notices")) {
            if (three.size() == 3) break;
            JsonObject o = new JsonObject();
            o.add("title", n.getAsJsonObject().get("title"));
            o.add("noticeid", n.getAsJsonObject().get("noticeid"));
            three.add(o);
        }
        return map("ad", new JsonArray(), "three_notify", three);
    }

    /** The newest app release; its package is a file the stand-in serves (not a signed APK). */
    Object version(BackendServer.Request r) {
        JsonObject v = data.getAsJsonObject("version");
        if (apkUrl == null)
            apkUrl = server.store(new BackendServer.Upload(v.get("pkg").getAsString(), "application/vnd.android.package-archive",
                    "stand-in release package".getBytes(StandardCharsets.UTF_8)));
        return map("os", v.get("os").getAsString(), "version", v.get("version").getAsString(), "pkg", apkUrl);
    }

    Object notices(BackendServer.Request r, String list) {
        r.user();
        JsonArray a = new JsonArray();
        for (JsonElement n : data.getAsJsonArray(list)) {
            JsonObject o = copy(n);
            o.remove("content");
            a.add(o);
        }
        return a;
    }

    Object noticeDetail(BackendServer.Request r, String list, String key) {
        r.user();
        String id = r.need(key);
        for (JsonElement n : data.getAsJsonArray(list))
            if (n.getAsJsonObject().get(key).getAsString().equals(id)) return n;
        throw refuse("公告不存在");
    }

    // ---- property fee

    private JsonArray billsOf(Accounts.User u) {
        JsonArray a = bills.get(u.id);
        if (a == null) {
            bills.put(u.id, a = new JsonArray());
            for (JsonElement e : data.getAsJsonArray("property_fees")) {
                JsonObject b = copy(e);
                b.addProperty("mobile", u.mobile);
                b.addProperty("status", "0");
                b.addProperty("order_id", "PF" + u.id + b.get("id").getAsString());
                if (!u.nickname.isEmpty()) b.addProperty("owner", u.nickname);
                a.add(b);
            }
        }
        return a;
    }

    Object bills(BackendServer.Request r) {
        return billsOf(r.user());
    }

    /** Starts a payment; the bill stays unpaid until the payment provider reports (no provider here). */
    Object payFee(BackendServer.Request r) {
        Accounts.User u = r.user();
        String id = r.need("id"), type = r.need("pay_type");
        for (JsonElement e : billsOf(u)) {
            JsonObject b = e.getAsJsonObject();
            if (!b.get("id").getAsString().equals(id)) continue;
            if (!b.get("order_id").getAsString().equals(r.need("order_id")) || !b.get("cost").getAsString().equals(r.need("cost")))
                throw refuse("账单信息有误");
            if (!b.get("status").getAsString().equals("0")) throw refuse("该账单已缴费");
            String order = b.get("order_id").getAsString();
            if (type.equals("ALIPAY"))
                return map("pay_type", type, "pay_info", "out_trade_no=\"" + order + "\"&subject=\"物业费\"&total_fee=\"" + b.get("cost").getAsString() + "\"");
            if (type.equals("WXPAY")) return map("pay_type", type, "pay_info", map("prepayId", "wx" + order));
            throw refuse("不支持的支付方式");
        }
        throw refuse("账单不存在");
    }

    // ---- housekeeping, property service, express

    Object housekeepCategories(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("housekeep")) {
            JsonObject c = copy(e);
            c.addProperty("zone_id", u.zoneId);
            c.addProperty("communityid", u.zoneId);
            c.addProperty("show", "1");
            c.addProperty("parentid", "0");
            for (JsonElement s : c.getAsJsonArray("son")) {
                JsonObject o = s.getAsJsonObject();
                o.addProperty("zone_id", u.zoneId);
                o.addProperty("communityid", u.zoneId);
                o.addProperty("show", "1");
                o.addProperty("parentid", c.get("cateid").getAsString());
                o.add("icon", c.get("icon"));
            }
            a.add(c);
        }
        return a;
    }

    /** The category (top or child) with that id in a list of the data file, or null. */
    private JsonObject category(String list, String cateid) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("cateid").getAsString().equals(cateid)) return c;
            for (JsonElement s : c.getAsJsonArray("son"))
                if (s.getAsJsonObject().get("cateid").getAsString().equals(cateid)) return s.getAsJsonObject();
        }
        return null;
    }

    private JsonObject appoint(BackendServer.Request r, String kind, String list) {
        Accounts.User u = r.user();
        JsonObject cate = category(list, r.need("cateid"));
        if (cate == null) throw refuse("服务类别不存在");
        long visit = time(r, "visit_time");
        if (visit < now()) throw refuse("预约时间应大于当前时间");
        JsonObject a = new JsonObject();
        a.addProperty("appointid", id());
        a.addProperty("kind", kind);
        a.addProperty("userid", u.id);
        a.addProperty("cateid", cate.get("cateid").getAsString());
        a.addProperty("cate_name", cate.get("cate_name").getAsString());
        a.addProperty("address", r.need("address"));
        a.addProperty("message", r.param("message") == null ? "" : r.param("message"));
        a.addProperty("visit_time", visit);
        a.addProperty("create_time", now());
        a.addProperty("status", "0");
        a.add("photo", server.uploads(r, "file[]"));
        appointments.add(a);
        return a;
    }

    Object housekeepAppoint(BackendServer.Request r) {
        JsonObject a = appoint(r, "housekeep", "housekeep");
        a.addProperty("contact_name", r.param("contact_name"));
        a.addProperty("mobile", r.param("mobile"));
        JsonObject category = new JsonObject();
        category.add("cate_name", a.get("cate_name"));
        return map("category", category, "visit_time", a.get("visit_time"), "message", a.get("message"), "appointid", a.get("appointid"));
    }

    private JsonArray propertyCategories(Accounts.User u, JsonArray list, String parent) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) {
            JsonObject c = e.getAsJsonObject(), o = new JsonObject();
            o.add("cateid", c.get("cateid"));
            o.addProperty("parentid", parent);
            o.add("cate_name", c.get("cate_name"));
            o.addProperty("communityid", u.zoneId);
            o.addProperty("zone_id", u.zoneId);
            a.add(o);
        }
        return a;
    }

    Object propertyTop(BackendServer.Request r) {
        return propertyCategories(r.user(), data.getAsJsonArray("property_categories"), "0");
    }

    Object propertySecond(BackendServer.Request r) {
        Accounts.User u = r.user();
        String id = r.need("cateid");
        for (JsonElement e : data.getAsJsonArray("property_categories"))
            if (e.getAsJsonObject().get("cateid").getAsString().equals(id))
                return propertyCategories(u, e.getAsJsonObject().getAsJsonArray("son"), id);
        throw refuse("服务类型不存在");
    }

    Object propertyAppoint(BackendServer.Request r) {
        JsonObject a = appoint(r, "property", "property_categories");
        if (a.get("visit_time").getAsLong() < now() + 2 * 3600 - 60) {
            appointments.remove(a);
            throw refuse("预约时间应至少大于当前两小时");
        }
        return map("appointid", a.get("appointid"));
    }

    Object expressAppoint(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonObject company = null;
        for (JsonElement e : data.getAsJsonArray("express"))
            if (e.getAsJsonObject().get("expressid").getAsString().equals(r.need("expressid"))) company = e.getAsJsonObject();
        if (company == null) throw refuse("快递公司不存在");
        JsonObject a = new JsonObject();
        a.addProperty("appointid", id());
        a.addProperty("kind", "express");
        a.addProperty("userid", u.id);
        a.add("expressid", company.get("expressid"));
        a.add("express_name", company.get("express_name"));
        a.addProperty("default", r.need("default"));
        a.addProperty("address", r.need("address"));
        if (r.param("default").equals("1")) {
            a.addProperty("phone", r.need("phone"));
            a.addProperty("consigneename", r.need("consigneename"));
        }
        a.addProperty("create_time", now());
        a.addProperty("status", "0");
        appointments.add(a);
        return map("appointid", a.get("appointid"));
    }

    // ---- rentals and second-hand goods

    private JsonObject rental(JsonObject o, String userid) {
        String id = id();
        o.addProperty("i_id", id);
        o.addProperty("rentalid", id);
        o.addProperty("userid", userid);
        o.add("photo", images(o.get("photo")));
        o.addProperty("head", "");
        o.addProperty("invalid", "0");
        o.addProperty("see_count", 0);
        if (!o.has("update_time")) o.add("update_time", o.get("create_time"));
        return o;
    }

    private JsonObject secondhand(JsonObject o, String uid) {
        String id = id();
        o.addProperty("id", id);
        o.addProperty("i_id", id);
        o.addProperty("uid", uid);
        o.add("photo", images(o.get("photo")));
        o.addProperty("imageurl", o.getAsJsonArray("photo").size() > 0 ? o.getAsJsonArray("photo").get(0).getAsString() : "");
        o.addProperty("zone_id", "1");
        o.addProperty("head", "");
        o.addProperty("see_count", 0);
        return o;
    }

    private static JsonArray ofType(List<JsonObject> list, String type) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) if (o.get("type").getAsString().equals(type)) a.add(o);
        return a;
    }

    Object rentalList(BackendServer.Request r) {
        r.user();
        return ofType(rentals, r.need("type"));
    }

    Object seen(List<JsonObject> list, String id) {
        JsonObject o = find(list, "i_id", id);
        if (o == null) throw refuse("信息不存在");
        o.addProperty("see_count", o.get("see_count").getAsInt() + 1);
        return null;
    }

    Object rentalAdd(BackendServer.Request r) {
        Accounts.User u = r.user();
        String type = r.need("type");
        if (!type.matches("[123]")) throw refuse("房屋类型有误");
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        for (String k : new String[]{"title", "place_info", "rent", "area", "landlord", "mobile", "sex", "floors"}) o.addProperty(k, r.need(k));
        for (String k : new String[]{"description", "decoration"}) o.addProperty(k, r.param(k) == null ? "" : r.param(k));
        if (!o.get("floors").getAsString().matches("\\d+/\\d+")) throw refuse("楼层有误");
        JsonObject apartment = new JsonObject();
        for (String k : new String[]{"room", "hall", "bathroom"}) apartment.addProperty(k, r.need(k));
        o.add("apartment", apartment);
        o.add("photo", new JsonArray());
        o.addProperty("create_time", now());
        rental(o, u.id).add("photo", server.uploads(r, "photo[]"));
        o.addProperty("head", u.photo);
        rentals.add(0, o);
        return map("i_id", o.get("i_id"));
    }

    Object secondhandList(BackendServer.Request r) {
        r.user();
        return page(ofType(secondhands, r.need("type")), pageOf(r));
    }

    Object secondhandAdd(BackendServer.Request r) {
        Accounts.User u = r.user();
        String type = r.need("type");
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        for (String k : new String[]{"title", "info", "price", "name", "sex", "mobile", "location"}) o.addProperty(k, r.need(k));
        o.addProperty("low_price", type.equals("1") ? "" : r.need("low_price"));
        JsonArray photos = server.uploads(r, "file[]");
        if (type.equals("1") && (photos.size() < 2 || photos.size() > 6)) throw refuse("请上传2至6张图片");
        o.add("photo", new JsonArray());
        o.addProperty("update_time", now());
        secondhand(o, u.id).add("photo", photos);
        o.addProperty("imageurl", photos.size() > 0 ? photos.get(0).getAsString() : "");
        o.addProperty("head", u.photo);
        secondhands.add(0, o);
        return map("i_id", o.get("i_id"));
    }

    // ---- phones, shop application

    Object phones(BackendServer.Request r) {
        r.user();
        JsonArray a = new JsonArray();
        for (int g = 0; g < data.getAsJsonArray("phones").size(); g++) {
            JsonObject group = copy(data.getAsJsonArray("phones").get(g));
            for (JsonElement c : group.getAsJsonArray("child")) c.getAsJsonObject().addProperty("pid", String.valueOf(g + 1));
            a.add(group);
        }
        return a;
    }

    Object shopApply(BackendServer.Request r) {
        Accounts.User u = r.user();
        if (!r.need("mail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw refuse("邮箱格式有误");
        JsonObject o = new JsonObject();
        o.addProperty("id", id());
        o.addProperty("userid", u.id);
        for (String k : new String[]{"linkman", "mail", "mobile", "address"}) o.addProperty(k, r.need(k));
        o.addProperty("status", "1");
        o.addProperty("create_time", now());
        shopApplies.add(o);
        return null;
    }

    // ---- government notices, policies, guides

    /** A paged list of the titles of a list of the data file; the id is the 1-based position. */
    Object titles(BackendServer.Request r, String list, String key, boolean withImage) {
        r.user();
        JsonArray all = new JsonArray();
        JsonArray titles = data.getAsJsonArray(list);
        for (int i = 0; i < titles.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty(key, String.valueOf(i + 1));
            o.add("title", titles.get(i).getAsJsonObject().get("title"));
            if (withImage) o.addProperty("image", server.fileUrl("splash.png"));
            all.add(o);
        }
        int page = pageOf(r);
        return map("page", page, "list", page(all, page));
    }

    Object titleDetail(BackendServer.Request r, String list, String key) {
        r.user();
        JsonArray titles = data.getAsJsonArray(list);
        int i;
        try {
            i = Integer.parseInt(r.need(key)) - 1;
        } catch (NumberFormatException e) {
            i = -1;
        }
        if (i < 0 || i >= titles.size()) throw refuse("内容不存在");
        return titles.get(i);
    }

    Object guideSearch(BackendServer.Request r) {
        r.user();
        String theme = r.need("theme_id"), department = r.need("department_id");
        JsonArray all = new JsonArray(), guides = data.getAsJsonArray("guides");
        for (int i = 0; i < guides.size(); i++) {
            JsonObject g = guides.get(i).getAsJsonObject();
            if (!g.get("theme_id").getAsString().equals(theme) || !g.get("department_id").getAsString().equals(department)) continue;
            all.add(guide(i, g));
        }
        int page = pageOf(r);
        return map("page", page, "list", page(all, page));
    }

    private static JsonObject guide(int i, JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("guide_id", String.valueOf(i + 1));
        o.add("title", g.get("title"));
        return o;
    }

    Object guideDetail(BackendServer.Request r) {
        r.user();
        JsonArray guides = data.getAsJsonArray("guides");
        for (int i = 0; i < guides.size(); i++)
            if (String.valueOf(i + 1).equals(r.need("guide_id"))) return guides.get(i);
        throw refuse("指南不存在");
    }

    // ---- opinions

    Object opinionCode(BackendServer.Request r) {
        r.user();
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw refuse("手机号有误");
        String code = opinionCodes.get(mobile);
        if (code == null) opinionCodes.put(mobile, code = String.format("%06d", server.random.nextInt(1000000)));
        return map("mobile", mobile, "code_verify", code);
    }

    Object opinionAdd(BackendServer.Request r) {
        Accounts.User u = r.user();
        String mobile = r.need("mobile");
        if (!r.need("opinion_code_verify").equals(opinionCodes.get(mobile))) throw refuse("验证码错误");
        opinionCodes.remove(mobile);
        JsonObject o = new JsonObject();
        o.addProperty("opinion_id", id());
        o.addProperty("userid", u.id);
        o.addProperty("name", r.need("name"));
        o.addProperty("content", r.need("content"));
        o.addProperty("mobile", mobile);
        o.addProperty("create_time", now());
        o.addProperty("reply_status", "1");
        o.addProperty("reply_content", "");
        opinions.add(0, o);
        return null;
    }

    Object opinionList(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonArray mine = new JsonArray();
        for (JsonObject o : opinions) if (o.get("userid").getAsString().equals(u.id)) mine.add(o);
        int page = pageOf(r);
        return map("page", page, "list", page(mine, page));
    }

    // ---- member reports

    Object memberAdd(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonObject o = new JsonObject();
        o.addProperty("id", id());
        o.addProperty("userid", u.id);
        for (String k : new String[]{"name", "sex", "nation", "identity", "mobile", "address"}) o.addProperty(k, r.need(k));
        if (!o.get("sex").getAsString().matches("[12]")) throw refuse("性别有误");
        o.addProperty("time", time(r, "time"));
        o.add("photo", r.param("photo") == null ? new JsonArray() : new JsonParser().parse(r.param("photo")));
        memberReports.add(o);
        return null;
    }

    // ---- party activities

    private void addEvent(JsonObject ev) {
        ev.addProperty("event_id", id());
        events.add(0, ev);
        eventJoins.put(ev.get("event_id").getAsString(), new LinkedHashMap<String, Accounts.User>());
    }

    private JsonObject eventFor(JsonObject ev, Accounts.User u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"event_id", "userid", "title", "address", "person_limit", "start_time", "end_time", "create_time", "deadline", "nickname"})
            o.add(k, ev.get(k));
        JsonObject content = new JsonObject();
        content.add("text", ev.get("text"));
        content.addProperty("images", image(ev.get("image").getAsString()));
        o.add("content", content);
        Map<String, Accounts.User> joined = eventJoins.get(ev.get("event_id").getAsString());
        o.addProperty("attend_count", joined.size());
        o.addProperty("is_join", joined.containsKey(u.id) ? 1 : 0);
        o.addProperty("by_me", ev.get("userid").getAsString().equals(u.id) ? 1 : 0);
        return o;
    }

    Object eventList(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonArray a = new JsonArray();
        for (JsonObject ev : events) a.add(eventFor(ev, u));
        return a;
    }

    Object eventDetail(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonObject ev = find(events, "event_id", r.need("event_id"));
        if (ev == null) throw refuse("活动不存在");
        JsonArray people = new JsonArray();
        for (Accounts.User p : eventJoins.get(ev.get("event_id").getAsString()).values()) {
            JsonObject o = new JsonObject();
            o.addProperty("nickname", p.nickname);
            o.addProperty("photo", p.photo);
            o.addProperty("age", Personal.age(server.personal.profile(p)));
            o.addProperty("sex", server.personal.profile(p).sex);
            o.addProperty("mobile", p.mobile);
            people.add(o);
        }
        return map("eventDetail", eventFor(ev, u), "join_people", people);
    }

    Object join(BackendServer.Request r, boolean register) {
        Accounts.User u = r.user();
        JsonObject ev = find(events, "event_id", r.need("event_id"));
        if (ev == null) throw refuse("活动不存在");
        Map<String, Accounts.User> joined = eventJoins.get(ev.get("event_id").getAsString());
        if (register) {
            if (ev.get("deadline").getAsLong() < now()) throw refuse("报名已截止");
            if (joined.containsKey(u.id)) throw refuse("您已报名");
            if (joined.size() >= ev.get("person_limit").getAsInt()) throw refuse("报名人数已满");
            joined.put(u.id, u);
        } else if (joined.remove(u.id) == null) throw refuse("您未报名");
        return null;
    }

    Object eventSend(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonObject ev = new JsonObject();
        for (String k : new String[]{"title", "address"}) ev.addProperty(k, r.need(k));
        if (!r.need("person_limit").matches("[1-9]\\d*")) throw refuse("人数有误");
        ev.addProperty("person_limit", r.need("person_limit"));
        long start = time(r, "start_time"), end = time(r, "end_time"), deadline = time(r, "deadline");
        if (end < start || deadline > start) throw refuse("活动时间有误");
        ev.addProperty("start_time", start);
        ev.addProperty("end_time", end);
        ev.addProperty("deadline", deadline);
        ev.addProperty("create_time", now());
        ev.addProperty("userid", u.id);
        ev.addProperty("nickname", u.nickname);
        ev.addProperty("text", r.param("text") == null ? "" : r.param("text"));
        JsonArray photos = server.uploads(r, "file[]");
        ev.addProperty("image", photos.size() > 0 ? photos.get(0).getAsString() : "");
        addEvent(ev);
        return new BackendServer.Done("发布成功");
    }

    // ---- employment

    Object ventures(BackendServer.Request r) {
        r.user();
        JsonArray all = new JsonArray(), list = data.getAsJsonArray("ventures");
        for (int i = 0; i < list.size(); i++) {
            JsonObject v = list.get(i).getAsJsonObject(), o = new JsonObject();
            o.addProperty("venture_id", String.valueOf(i + 1));
            for (String k : new String[]{"title", "label", "create_time"}) o.add(k, v.get(k));
            all.add(o);
        }
        int page = pageOf(r);
        return map("page", page, "total", all.size(), "list", page(all, page));
    }

    Object ventureDetail(BackendServer.Request r) {
        r.user();
        JsonArray list = data.getAsJsonArray("ventures");
        for (int i = 0; i < list.size(); i++)
            if (String.valueOf(i + 1).equals(r.need("venture_id"))) return list.get(i);
        throw refuse("信息不存在");
    }
}
