/*
 * Personal-centre area of the backend stand-in: summary and
 * daily sign-in, profile, addresses, favourites, conversion codes, red packets, publications, zones, about-us,
 * the user's orders (shop, take-out, group-buy, points) with their payment, cancelling, refunds and reviews, and the
 * service orders (appointments, express tracking, shop applications). What the user places elsewhere is read from
 * the area that keeps it: orders, favourites, points, shops and group buys from Shopping,
 * appointments, publications and shop applications from Services; what happens to an order afterwards
 * is kept here in a Track. Red packets, share text, agreement and express tracking come from backend/personal.json.
 * "/stub/personal/progress" is the shop's or the service's side moving an order or appointment on (accepted, delivered,
 * refund done, parcel sent...).
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubs.backend.BackendServer.map;
import static stubs.backend.BackendServer.money;
import static stubs.backend.BackendServer.now;

final class Personal {

    /** What the personal centre keeps of a user beyond the account. */
    static final class Profile {
        Accounts.User user;
        String sex = "0", birthday = "", signature = "";
        int total, continuous;
        long lastSign;
        final List<Map<String, Object>> addresses = new ArrayList<>();
        final Set<String> spentBonuses = new HashSet<>();
    }

    /**
     * What happens to a placed order. status: 0 unpaid, 1 paid, 2 finished, 3 refunded, 4 refunding, 5 delivering,
     * 6 refused (group buys: 3 paid, 5 finished, 6 refunding, 7 refunded); "deleted" once cancelled.
     */
    static final class Track {
        String status, isComment = "0", refundReply = "", cdkey = "";
        long payTime, confirmTime, downTime, cancelTime, replayTime, backTime;
    }

    private final BackendServer server;
    private final Map<String, Profile> profiles = new HashMap<>();
    private final Map<Shopping.Order, Track> tracks = new HashMap<>();
    private final JsonObject data = BackendServer.read("personal.json");
    private int nextId = 5001;

    Personal(BackendServer server) {
        this.server = server;
        server.route("/user/index/index", this::summary);
        server.route("/user/index/registration", this::signIn);
        server.route("/user/myinfo/editData", this::editData);
        server.route("/user/myinfo/upSignature", this::signature);
        server.route("/user/myinfo/index", this::myInfo);
        server.route("/user/myset/changePwd", this::changePassword);
        server.route("/main/addrecenter/index", r -> profile(r).addresses);
        server.route("/main/addrecenter/add", this::addAddress);
        server.route("/main/addrecenter/edit", this::editAddress);
        server.route("/main/addrecenter/delete", r -> {
            profile(r).addresses.remove(address(r));
            return null;
        });
        server.route("/main/addrecenter/getDefaultAddress", this::defaultAddress);
        server.route("/shop/Collect/index", this::favourites);
        server.route("/user/userclub/bonusIndex", this::bonuses);
        server.route("/user/issue/index", this::issues);
        server.route("/user/issue/issueDetail", r -> issueRow(issue(r)));
        server.route("/user/issue/delete", this::deleteIssue);
        server.route("/user/issue/update", this::updateIssue);
        server.route("/user/issue/upload_image", this::uploadIssueImages);
        server.route("/user/myzone/index", this::zones);
        server.route("/user/myzone/setZone", this::setZone);
        server.route("/user/aboutus/feedback", this::addFeedback);
        server.route("/user/aboutus/agreement", r -> data.get("agreement"));
        server.route("/user/aboutus/getQrcode", r -> map("qrcode_img", server.fileUrl(data.get("qrcode").getAsString())));
        server.route("/user/serviceorder/shopApply", this::shopApplies);
        // orders
        server.route("/stub/personal/progress", this::progress);
        server.route("/user/Myorder/unPayOrder", this::unpaidOrders);
        server.route("/user/Myorder/index", this::shopOrders);
        server.route("/user/Myorder/orderPay", this::orderPay);
        server.route("/user/myorder/delete", this::deleteOrder);
        server.route("/user/Myorder/refund", r -> refund(r, order(r, r.need("order_id"))));
        server.route("/user/Groupbuyorder/refund", r -> refund(r, order(r, r.need("order_id"))));
        server.route("/user/index/cdKeyTwo", this::codes);
        server.route("/user/index/cdKeyInfo", this::orderInfo);
        server.route("/shop/ShopComment/getGoods", this::reviewGoods);
        server.route("/shop/ShopComment/fileUpload", this::uploadFiles);
        server.route("/shop/ShopComment/add", this::addReviews);
        server.route("/user/takeout/index", this::takeoutOrders);
        server.route("/user/takeout/Another", this::orderAgain);
        server.route("/user/takeout/getstatus", this::takeoutStatus);
        server.route("/user/takeout/detail", this::takeoutDetail);
        server.route("/user/groupbuyorder/index", this::groupOrders);
        server.route("/user/Myorder/integral", this::integralOrders);
        // service orders (appointments of the service area)
        server.route("/service/housekeep/myAppoint", r -> appointments(r, "housekeep", "appointid"));
        server.route("/service/property/myAppoint", r -> appointments(r, "property", "appoint"));
        server.route("/service/Government/myAppoint", r -> appointments(r, "government", "appointid"));
        server.route("/service/express/expressorder", r -> map("orderInfo", appointments(r, "express", "hairid")));
        server.route("/service/housekeep/cancelAppoint", r -> cancelAppointment(r, "housekeep", r.need("appointid")));
        server.route("/service/property/cancelAppoint", r -> cancelAppointment(r, "property", r.need("appoint")));
        server.route("/service/Government/cancelAppoint", r -> cancelAppointment(r, "government", r.need("appointid")));
        server.route("/service/express/expressCancel", r -> cancelAppointment(r, "express", r.need("hairid")));
        server.route("/service/express/searchOnline", this::expressTrack);
    }

    private Profile profile(BackendServer.Request r) {
        return profile(r.user());
    }

    /** What the personal centre keeps of a user (sex, birthday, signature...), as other areas show it. */
    Profile profile(Accounts.User u) {
        if (!profiles.containsKey(u.id)) profiles.put(u.id, new Profile());
        profiles.get(u.id).user = u;
        return profiles.get(u.id);
    }

    private static String time(long t) {
        return t == 0 ? "" : String.valueOf(t);
    }

    private static String date(long t, String pattern) {
        return new java.text.SimpleDateFormat(pattern, Locale.US).format(new java.util.Date(t * 1000));
    }

    // ---------------------------------------------------------------- summary, profile

    Object summary(BackendServer.Request r) {
        Accounts.User u = r.user();
        Profile p = profile(r);
        JsonObject share = data.getAsJsonObject("share");
        return map("userInfo", map("nickname", u.nickname, "photo", u.photo, "sex", p.sex, "age", age(p), "my_integral", points(u)),
                "collect_number", server.shopping.collected(u).size(), "cdkey_number", ((List<?>) codes(r)).size(),
                "zone_name", server.accounts.zoneName(u.zoneId),
                "regInfo", map("is_today", signedToday(p) ? "1" : "0", "total", p.total, "continuous", p.continuous, "last_time", p.lastSign),
                "share", map("id", share.get("id").getAsString(), "title", share.get("title").getAsString(),
                        "content", share.get("content").getAsString(), "image", server.fileUrl(share.get("image").getAsString()),
                        "url", server.baseUrl() + share.get("url").getAsString()));
    }

    static String age(Profile p) {
        if (p.birthday.isEmpty()) return "";
        return String.valueOf((now() - Long.parseLong(p.birthday)) / (365L * 24 * 3600 + 6 * 3600));
    }

    private static boolean signedToday(Profile p) {
        return p.lastSign / 86400 == now() / 86400;
    }

    /** One sign-in a day: 5 points, plus one per day of the streak up to 10. */
    Object signIn(BackendServer.Request r) {
        Profile p = profile(r);
        if (signedToday(p)) throw new BackendServer.Answer(500, "今天已经签到过了");
        p.continuous = p.lastSign / 86400 == now() / 86400 - 1 ? p.continuous + 1 : 1;
        p.total++;
        p.lastSign = now();
        int points = 4 + Math.min(p.continuous, 6);
        addPoints(p.user, points);
        return String.valueOf(points);
    }

    /** Reads the profile; any of file, sex, birthday, nickname that the request carries is changed first. */
    Object editData(BackendServer.Request r) {
        Accounts.User u = r.user();
        Profile p = profile(r);
        String nickname = r.param("nickname"), sex = r.param("sex"), birthday = r.param("birthday");
        if (nickname != null) {
            if (nickname.length() > 10) throw new BackendServer.Answer(500, "昵称不能超过10个字");
            for (Accounts.User other : server.accounts.byId.values())
                if (other != u && nickname.equals(other.nickname)) throw new BackendServer.Answer(500, "该昵称已存在");
            u.nickname = nickname;
        }
        if (sex != null) {
            if (!sex.matches("[012]")) throw new BackendServer.Answer(500, "性别不正确");
            p.sex = sex;
        }
        if (birthday != null) {
            if (!birthday.matches("-?\\d+") || Long.parseLong(birthday) > now()) throw new BackendServer.Answer(500, "生日不正确");
            p.birthday = birthday;
        }
        if (r.file("file") != null) u.photo = server.store(r.file("file"));
        return map("photo", u.photo, "nickname", u.nickname, "sex", p.sex, "birthday", p.birthday, "signature", p.signature);
    }

    Object signature(BackendServer.Request r) {
        profile(r).signature = r.param("signature") == null ? "" : r.param("signature");
        return null;
    }

    Object myInfo(BackendServer.Request r) {
        Accounts.User u = r.user();
        Profile p = profile(r);
        return map("myInfo", map("photo", u.photo, "nickname", u.nickname, "sex", p.sex, "age", age(p),
                "signature", p.signature, "community_name", server.accounts.zoneName(u.zoneId)));
    }

    Object changePassword(BackendServer.Request r) {
        Accounts.User u = r.user();
        if (!u.password.equals(r.need("password"))) throw new BackendServer.Answer(500, "原密码错误");
        String password = r.need("newPwd");
        if (password.length() < 6) throw new BackendServer.Answer(500, "密码不能少于6位");
        if (!password.equals(r.need("confirmPwd"))) throw new BackendServer.Answer(500, "两次输入的密码不一致");
        u.password = password;
        return null;
    }

    Object addAddress(BackendServer.Request r) {
        Map<String, Object> a = map("id", String.valueOf(nextId++), "phone", r.need("phone"),
                "consigneename", r.need("consigneename"), "address", r.need("address"));
        profile(r).addresses.add(a);
        return a;
    }

    Object editAddress(BackendServer.Request r) {
        Map<String, Object> a = address(r);
        a.putAll(map("phone", r.need("phone"), "consigneename", r.need("consigneename"), "address", r.need("address")));
        return a;
    }

    /** The user's address with the id sent. */
    private Map<String, Object> address(BackendServer.Request r) {
        String id = r.need("id");
        for (Map<String, Object> a : profile(r).addresses) if (a.get("id").equals(id)) return a;
        throw new BackendServer.Answer(500, "地址不存在");
    }

    Object defaultAddress(BackendServer.Request r) {
        return defaultAddress(r.user());
    }

    Map<String, Object> defaultAddress(Accounts.User u) {
        List<Map<String, Object>> l = profile(u).addresses;
        return l.isEmpty() ? map() : l.get(0);
    }

    // ---------------------------------------------------------------- favourites, red packets, publications, zones

    /** The user's favourite shops, as the shopping area's /shop/Collect/add and delete keep them. */
    Object favourites(BackendServer.Request r) {
        Accounts.User u = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : server.shopping.collected(u)) {
            JsonObject s = server.shopping.shopRow(server.shopping.byId("shops", id), u);
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[]{"id", "shop_name", "shop_logo", "address", "count", "sum", "score", "show_type", "send_price", "sale_sum"})
                m.put(k, s.get(k).getAsString());
            list.add(m);
        }
        return list;
    }

    Object bonuses(BackendServer.Request r) {
        return bonuses(r.user());
    }

    /** The red packets of the data file, given to every user; end_days counts from now; one spent on an order has status 1. */
    List<Map<String, Object>> bonuses(Accounts.User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        int i = 1;
        for (JsonElement e : data.getAsJsonArray("bonuses")) {
            JsonObject b = e.getAsJsonObject();
            Map<String, Object> m = map("id", String.valueOf(i++), "userid", u.id);
            for (Map.Entry<String, JsonElement> f : b.entrySet())
                if (!f.getKey().equals("end_days")) m.put(f.getKey(), f.getValue().getAsString());
            m.put("end_time", String.valueOf(now() + b.get("end_days").getAsLong() * 86400));
            if (profile(u).spentBonuses.contains(m.get("id"))) m.put("status", "1");
            list.add(m);
        }
        return list;
    }

    /** The user's rentals (issue_type 1) and second-hand posts (2) of the service area, as "my publications" list them. */
    Object issues(BackendServer.Request r) {
        Accounts.User u = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : server.services.rentals)
            if (o.get("userid").getAsString().equals(u.id)) list.add(issueRow(o));
        for (JsonObject o : server.services.secondhands)
            if (o.get("uid").getAsString().equals(u.id)) list.add(issueRow(o));
        return list;
    }

    private static JsonObject issueRow(JsonObject o) {
        JsonObject row = o.deepCopy();
        row.addProperty("id", o.get("i_id").getAsString());
        row.addProperty("issue_type", o.has("rentalid") ? "1" : "2");
        if (!row.has("create_time")) row.add("create_time", o.get("update_time"));
        if (!row.has("imageurl"))
            row.addProperty("imageurl", o.getAsJsonArray("photo").size() > 0 ? o.getAsJsonArray("photo").get(0).getAsString() : "");
        return row;
    }

    private JsonObject issue(BackendServer.Request r) {
        Accounts.User u = r.user();
        String id = r.need(r.param("i_id") != null ? "i_id" : "id");
        for (JsonObject o : server.services.rentals)
            if (o.get("i_id").getAsString().equals(id) && o.get("userid").getAsString().equals(u.id)) return o;
        for (JsonObject o : server.services.secondhands)
            if (o.get("i_id").getAsString().equals(id) && o.get("uid").getAsString().equals(u.id)) return o;
        throw new BackendServer.Answer(500, "发布信息不存在");
    }

    Object deleteIssue(BackendServer.Request r) {
        JsonObject o = issue(r);
        if (!server.services.rentals.remove(o)) server.services.secondhands.remove(o);
        return null;
    }

    /** Edits a publication: every field sent except the keys; photo is a JSON array of URLs. */
    Object updateIssue(BackendServer.Request r) {
        JsonObject o = issue(r);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            String k = e.getKey();
            if (k.equals("photo")) o.add("photo", new JsonParser().parse(e.getValue()));
            else if (k.matches("room|hall|bathroom") && o.has("apartment")) o.getAsJsonObject("apartment").addProperty(k, e.getValue());
            else if (!k.matches("sess_id|i_id|issue_type")) o.addProperty(k, e.getValue());
        }
        if (o.has("imageurl"))
            o.addProperty("imageurl", o.getAsJsonArray("photo").size() > 0 ? o.getAsJsonArray("photo").get(0).getAsString() : "");
        return null;
    }

    Object uploadIssueImages(BackendServer.Request r) {
        return map("file", uploadFiles(r));
    }

    Object zones(BackendServer.Request r) {
        Accounts.User u = r.user();
        List<Map<String, Object>> others = new ArrayList<>();
        for (JsonElement z : server.data.getAsJsonArray("zones")) {
            String id = z.getAsJsonObject().get("id").getAsString();
            if (!id.equals(u.zoneId)) others.add(map("id", id, "name", server.accounts.zoneName(id)));
        }
        return map("default_zone", map("name", server.accounts.zoneName(u.zoneId)), "zoneList", others);
    }

    Object setZone(BackendServer.Request r) {
        Accounts.User u = r.user();
        String id = r.need("id");
        if (server.accounts.zoneName(id).isEmpty()) throw new BackendServer.Answer(500, "片区不存在");
        u.zoneId = id;
        return null;
    }

    /** Feedback is only checked: nothing of the stand-in reads it. */
    Object addFeedback(BackendServer.Request r) {
        r.user();
        r.need("content");
        return null;
    }

    /** The user's shop-opening applications, as the service area's /shop/Apply/apply keeps them. */
    Object shopApplies(BackendServer.Request r) {
        Accounts.User u = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : server.services.shopApplies) if (o.get("userid").getAsString().equals(u.id)) list.add(0, o);
        return list;
    }


    // ---------------------------------------------------------------- orders

    private int points(Accounts.User u) {
        return server.shopping.integralOf(u);
    }

    private void addPoints(Accounts.User u, int n) {
        server.shopping.integral.put(u.id, points(u) + n);
    }

    private static String sn(Shopping.Order o) {
        return "SN" + o.id;
    }

    private Track track(Shopping.Order o) {
        if (!tracks.containsKey(o)) {
            Track t = new Track();
            t.status = o.status.equals("paid") ? "1" : "0";
            if (t.status.equals("1")) paid(o, t);
            tracks.put(o, t);
        }
        return tracks.get(o);
    }

    private void paid(Shopping.Order o, Track t) {
        o.status = "paid";
        t.status = o.kind.equals("group") ? "3" : "1";
        t.payTime = now();
        if (o.kind.matches("integral|group")) t.cdkey = String.format("%08d", server.random.nextInt(100000000));
    }

    /** The user's orders of one kind (ordinary, takeout, integral, group), newest first, cancelled ones left out. */
    private List<Shopping.Order> ordersOf(Accounts.User u, String kind) {
        List<Shopping.Order> list = new ArrayList<>();
        for (Shopping.Order o : server.shopping.orders)
            if (o.userId.equals(u.id) && o.kind.equals(kind) && !track(o).status.equals("deleted")) list.add(0, o);
        return list;
    }

    private Shopping.Order order(BackendServer.Request r, String id) {
        Accounts.User u = r.user();
        for (Shopping.Order o : server.shopping.orders)
            if (o.userId.equals(u.id) && (o.id.equals(id) || sn(o).equals(id)) && !track(o).status.equals("deleted")) return o;
        throw new BackendServer.Answer(500, "订单不存在");
    }

    private List<Shopping.Order> batch(BackendServer.Request r) {
        Accounts.User u = r.user();
        String listId = r.need("order_list_id");
        List<Shopping.Order> list = new ArrayList<>();
        for (Shopping.Order o : server.shopping.orders)
            if (o.userId.equals(u.id) && o.orderListId.equals(listId) && !track(o).status.equals("deleted")) list.add(o);
        if (list.isEmpty()) throw new BackendServer.Answer(500, "订单不存在");
        return list;
    }

    private JsonObject shopOf(Shopping.Order o) {
        return server.shopping.byId("shops", o.shopId);
    }

    private Map<String, Object> address(Shopping.Order o) {
        Profile p = profiles.get(o.userId);
        if (p != null) for (Map<String, Object> a : p.addresses) if (a.get("id").equals(o.addressId)) return a;
        return map("id", "", "phone", "", "consigneename", "", "address", "");
    }

    /** The goods of an order under the names the order screens read. */
    private static List<Map<String, Object>> goodsOf(Shopping.Order o, String... names) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : o.goods) {
            Map<String, Object> all = map("goods_id", g.get("goods_id"), "goods_name", g.get("title"),
                    "goods_number", String.valueOf(g.get("num")), "shop_id", o.shopId,
                    "goods_price", String.valueOf(g.containsKey("now_price") ? g.get("now_price") : g.get("integral")),
                    "home_img", g.containsKey("home_img") ? g.get("home_img") : "",
                    "attribute_name", g.containsKey("attribute_name") ? g.get("attribute_name") : "",
                    "attribute_id", g.containsKey("attribute_id") ? g.get("attribute_id") : "");
            Map<String, Object> m = new LinkedHashMap<>();
            for (String n : names) m.put(n, all.get(n));
            list.add(m);
        }
        return list;
    }

    /** What the goods and the delivery of an order come to, before offers, red packet and points. */
    private static double total(Shopping.Order o) {
        double t = o.deliveryPrice;
        for (Map<String, Object> g : o.goods) t += Double.parseDouble((String) g.get("now_price")) * ((Number) g.get("num")).intValue();
        return t;
    }

    private static int count(Shopping.Order o) {
        int n = 0;
        for (Map<String, Object> g : o.goods) n += ((Number) g.get("num")).intValue();
        return n;
    }

    /** Unpaid ordinary orders, one entry per payment (order_list_id) with its shops. */
    Object unpaidOrders(BackendServer.Request r) {
        Map<String, List<Shopping.Order>> batches = new LinkedHashMap<>();
        for (Shopping.Order o : ordersOf(r.user(), "ordinary"))
            if (track(o).status.equals(r.need("order_status"))) {
                if (!batches.containsKey(o.orderListId)) batches.put(o.orderListId, new ArrayList<Shopping.Order>());
                batches.get(o.orderListId).add(o);
            }
        List<Map<String, Object>> list = new ArrayList<>();
        for (List<Shopping.Order> b : batches.values()) {
            List<Map<String, Object>> shops = new ArrayList<>();
            double due = 0;
            int used = 0;
            for (Shopping.Order o : b) {
                JsonObject shop = shopOf(o);
                shops.add(map("shop_id", o.shopId, "shop_name", shop.get("shop_name").getAsString(),
                        "goods_info", goodsOf(o, "goods_name", "goods_price", "goods_number"), "order_sn", sn(o),
                        "shop_logo", shop.get("shop_logo").getAsString()));
                due += o.orderAmount;
                used += o.useIntegral;
            }
            Shopping.Order first = b.get(0);
            list.add(map("pay_no", first.orderListId, "order_list_id", first.orderListId, "use_integral", String.valueOf(used),
                    "bonus_money", "0", "pay_type", first.payType, "integral_money", money(used / 100.0), "need_to_paid", money(due),
                    "shop_info", shops, "order_status", "0", "order_sn", sn(first)));
        }
        return list;
    }

    /** A page (10 a page, from 1) of orders as the ordinary and take-out lists read them. */
    private Object page(BackendServer.Request r, List<Shopping.Order> all) {
        int page = r.param("page") == null ? 1 : Integer.parseInt(r.param("page"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Shopping.Order o : all.subList(Math.min(all.size(), (page - 1) * 10), Math.min(all.size(), page * 10))) {
            Track t = track(o);
            JsonObject shop = shopOf(o);
            list.add(map("refund_reply", t.refundReply, "order_id", o.id, "order_sn", sn(o), "order_status", t.status,
                    "need_to_paid", money(o.orderAmount), "goods_list", goodsOf(o, "goods_name", "goods_number", "goods_price"),
                    "order_amount", money(o.orderAmount), "shop_logo", shop.get("shop_logo").getAsString(),
                    "shop_name", shop.get("shop_name").getAsString(), "is_comment", t.isComment, "order_list_id", o.orderListId,
                    "shop_id", o.shopId, "order_type", "1", "shipping_fee", money(o.deliveryPrice),
                    "send_price", shop.get("send_price").getAsString(), "pay_type", o.payType, "remark", o.remark,
                    "add_time", String.valueOf(o.addTime), "goods_count", String.valueOf(o.goods.size()),
                    "goods_name", o.goods.get(0).get("title")));
        }
        return map("total", all.size(), "page", page, "order_info", list);
    }

    /** Tabs: 1 under way (paid, delivering, refused), 2 finished, 3 refunds (done, under way). */
    Object shopOrders(BackendServer.Request r) {
        String tab = r.need("order_status");
        String statuses = tab.equals("1") ? "156" : tab.equals("2") ? "2" : tab.equals("3") ? "34" : "-";
        List<Shopping.Order> all = new ArrayList<>();
        for (Shopping.Order o : ordersOf(r.user(), "ordinary")) if (statuses.contains(track(o).status)) all.add(o);
        return page(r, all);
    }

    Object takeoutOrders(BackendServer.Request r) {
        return page(r, ordersOf(r.user(), "takeout"));
    }

    /** The payment of an unpaid order list: an Alipay order text or a WeChat prepay id, as the order was placed. */
    Object orderPay(BackendServer.Request r) {
        List<Shopping.Order> b = batch(r);
        double due = 0;
        for (Shopping.Order o : b) {
            if (!track(o).status.equals("0")) throw new BackendServer.Answer(500, "订单已支付");
            due += o.orderAmount;
        }
        String payType = b.get(0).payType;
        if (!payType.matches("ALIPAY|WXPAY")) throw new BackendServer.Answer(500, "货到付款的订单无需在线支付");
        return map("pay_type", payType, "data", server.shopping.payInfo(payType, b.get(0).orderListId, due));
    }

    /**
     * The shop's side moves an order on: 1 paid (cash on delivery), 5 delivering, 2 finished, 6 refused, 3 refund done
     * (group buys: 5 finished, 7 refund done);
     * or the service's side an appointment (appointid): 1 accepted, 2 refused, 3 sent (express: a tracking number).
     */
    Object progress(BackendServer.Request r) {
        String status = r.need("status");
        if (r.param("appointid") != null) {
            for (JsonObject a : server.services.appointments)
                if (a.get("appointid").getAsString().equals(r.param("appointid"))) {
                    a.addProperty("status", status);
                    if (status.equals("3")) {
                        a.addProperty("orderNum", "75" + a.get("appointid").getAsString() + "0001");
                        a.addProperty("send_time", now());
                    }
                    return a;
                }
            throw new BackendServer.Answer(500, "预约不存在");
        }
        for (Shopping.Order o : server.shopping.orders)
            if (o.id.equals(r.need("order_id"))) {
                Track t = track(o);
                if (status.equals("1") && t.status.equals("0")) paid(o, t);
                if (status.matches("[25]") && t.confirmTime == 0) t.confirmTime = now();
                if (status.equals("2")) t.downTime = now();
                if (status.equals("6")) t.cancelTime = now();
                if (status.matches("[37]")) t.backTime = now();
                if (!status.equals("1")) t.status = status;
                return map("order_id", o.id, "order_sn", sn(o), "status", t.status);
            }
        throw new BackendServer.Answer(500, "订单不存在");
    }

    /** Cancels the unpaid orders of an order list (they stay stored, marked deleted). */
    Object deleteOrder(BackendServer.Request r) {
        List<Shopping.Order> b = batch(r);
        for (Shopping.Order o : b) if (!track(o).status.equals("0")) throw new BackendServer.Answer(500, "只能删除未付款的订单");
        for (Shopping.Order o : b) {
            track(o).status = "deleted";
            o.status = "deleted";
        }
        return null;
    }

    private Object refund(BackendServer.Request r, Shopping.Order o) {
        Track t = track(o);
        boolean group = o.kind.equals("group");
        if (!t.status.equals(group ? "3" : "1")) throw new BackendServer.Answer(500, "该订单不能退款");
        t.status = group ? "6" : "4";
        r.need("refund_apply");
        t.replayTime = now();
        return null;
    }

    /** Conversion codes of the user's paid points and group-buy orders. */
    Object codes(BackendServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String kind : new String[]{"integral", "group"})
            for (Shopping.Order o : ordersOf(r.user(), kind))
                if (!track(o).cdkey.isEmpty())
                    list.add(map("title", o.goods.get(0).get("title"), "cdkey", track(o).cdkey, "order_sn", sn(o),
                            "order_type", kind.equals("group") ? "group_buy" : "integral_buy"));
        return list;
    }

    private static String payName(String code) {
        return "ALIPAY".equals(code) ? "支付宝" : "WXPAY".equals(code) ? "微信支付" : "OUTLINEPAY".equals(code) ? "货到付款" : code;
    }

    /** The detail of an order by its number, for the conversion-code and order-detail screens. */
    Object orderInfo(BackendServer.Request r) {
        Accounts.User u = r.user();
        Shopping.Order o = order(r, r.need("order_sn"));
        Map<String, Object> a = address(o);
        boolean shop = !o.shopId.isEmpty();
        JsonObject item = shop ? shopOf(o) : server.shopping.byId(o.kind.equals("group") ? "group_buys" : "integral_goods",
                String.valueOf(o.goods.get(0).get("goods_id")));
        return map("photo", shop ? item.get("shop_logo").getAsString() : item.get(o.kind.equals("group") ? "image_url" : "home_img").getAsString(),
                "title", shop ? item.get("shop_name").getAsString() : item.get("title").getAsString(),
                "order_amount", o.kind.equals("integral") ? String.valueOf(o.useIntegral) : money(o.orderAmount),
                "bonus_money", money(o.bonusMoney), "shipping_fee", money(o.deliveryPrice),
                "goodslist", goodsOf(o, "goods_id", "goods_name", "goods_number", "goods_price", "home_img", "shop_id"),
                "order_id", o.id, "order_sn", sn(o), "add_time", String.valueOf(o.addTime), "pay_type", payName(o.payType),
                "goods_total", String.valueOf(count(o)), "nickname", a.get("consigneename").toString().isEmpty() ? u.nickname : a.get("consigneename"),
                "address", a.get("address"), "phone", a.get("phone").toString().isEmpty() ? u.mobile : a.get("phone"),
                "total_integral", o.kind.equals("integral") ? "0" : String.valueOf(o.useIntegral));
    }

    Object reviewGoods(BackendServer.Request r) {
        Shopping.Order o = order(r, r.need("order_id"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : goodsOf(o, "shop_id", "goods_id", "goods_name", "goods_number", "goods_price", "home_img"))
            list.add(map("shop_id", g.get("shop_id"), "order_sn", sn(o), "goods_id", g.get("goods_id"), "attribute_id", "0",
                    "goods_name", g.get("goods_name"), "goods_number", g.get("goods_number"), "goods_price", g.get("goods_price"),
                    "goods_image", g.get("home_img"), "praise", "0"));
        return list;
    }

    Object uploadFiles(BackendServer.Request r) {
        r.user();
        JsonArray urls = server.uploads(r, "file[]");
        if (urls.size() == 0) throw new BackendServer.Answer(500, "请选择图片");
        return urls;
    }

    /**
     * Reviews of a finished order: goods_list = {order_id, shop_id, goods_list: "[{goods_id, score, content, images}]"}.
     * The scores are checked, each review is stored with the shopping area's and the order marked reviewed.
     */
    Object addReviews(BackendServer.Request r) {
        JsonObject all = new JsonParser().parse(r.need("goods_list")).getAsJsonObject();
        Shopping.Order o = order(r, all.get("order_id").getAsString());
        Track t = track(o);
        if (!t.status.equals("2") || !t.isComment.equals("0")) throw new BackendServer.Answer(500, "该订单不能评价");
        JsonArray reviews = new JsonParser().parse(all.get("goods_list").getAsString()).getAsJsonArray();
        for (JsonElement e : reviews) {
            double score = e.getAsJsonObject().get("score").getAsDouble();
            if (score <= 0 || score > 5) throw new BackendServer.Answer(500, "评分不正确");
        }
        for (JsonElement e : reviews) server.shopping.addReview(r.user(), o, e.getAsJsonObject());
        t.isComment = "1";
        return null;
    }

    /** The goods of an order again, with the shop category and attribute the shop page matches them by. */
    Object orderAgain(BackendServer.Request r) {
        Shopping.Order o = order(r, r.need("order_id"));
        List<Map<String, Object>> goods = goodsOf(o, "goods_id", "goods_number", "attribute_id");
        for (Map<String, Object> g : goods)
            g.put("shop_cat_id", server.shopping.byId("goods", (String) g.get("goods_id")).get("shop_cat_id").getAsString());
        return map("shop_id", o.shopId, "show_type", shopOf(o).get("show_type").getAsString(), "goods_list", goods);
    }

    Object takeoutStatus(BackendServer.Request r) {
        Shopping.Order o = order(r, r.need("order_id"));
        Track t = track(o);
        String pay = t.payTime != 0 ? String.valueOf(t.payTime) : t.status.equals("0") && !o.payType.equals("OUTLINEPAY") ? "need_pay" : "";
        return map("add_time", time(o.addTime), "pay_time", pay, "confirm_time", time(t.confirmTime), "down_time", time(t.downTime),
                "cancel_time", time(t.cancelTime), "replay_time", time(t.replayTime), "back_time", time(t.backTime), "pay_type", o.payType);
    }

    /** The take-out detail; pay_type here is the name shown to the user. */
    Object takeoutDetail(BackendServer.Request r) {
        Shopping.Order o = order(r, r.need("order_id"));
        Track t = track(o);
        JsonObject shop = shopOf(o);
        Map<String, Object> a = address(o);
        Map<String, Object> info = map("order_id", o.id, "order_sn", sn(o), "order_status", t.status,
                "need_to_paid", money(o.orderAmount), "order_type", "1", "shipping_fee", money(o.deliveryPrice),
                "send_price", shop.get("send_price").getAsString(), "order_amount", money(total(o)),
                "pay_type", payName(o.payType), "remark", o.remark, "discount", o.discount, "address_id", o.addressId,
                "add_time", String.valueOf(o.addTime), "confirm_time", time(t.confirmTime), "delivery_time", time(o.deliveryTime),
                "total_integral", String.valueOf(o.integral), "bonus_money", money(o.bonusMoney), "invoice_info", o.invoice,
                "shop_name", shop.get("shop_name").getAsString(), "mobile", shop.get("mobile").getAsString(), "is_comment", t.isComment,
                "order_list_id", o.orderListId, "use_integral", String.valueOf(o.useIntegral));
        return map("order_info", info, "goods_list", goodsOf(o, "shop_id", "goods_number", "goods_name", "goods_price", "attribute_name"),
                "address_info", map("phone", a.get("phone"), "address", a.get("address"), "consigneename", a.get("consigneename")));
    }

    /**
     * Group-buy tabs: 1 not paid (0 sign-up of a group that ended, 1 waiting for the group to open, 2 joined, to pay),
     * 2 paid (3), 3 finished (5), 4 refunds (6 under way, 7 done). Sign-ups and group buys are the shopping area's.
     */
    Object groupOrders(BackendServer.Request r) {
        Accounts.User u = r.user();
        String tab = r.need("checked");
        List<Map<String, Object>> list = new ArrayList<>();
        Set<String> paidGroups = new java.util.HashSet<>();
        Map<String, Shopping.Order> toPay = new LinkedHashMap<>();
        for (Shopping.Order o : ordersOf(u, "group")) {
            Track t = track(o);
            String groupId = String.valueOf(o.goods.get(0).get("goods_id"));
            if (t.status.equals("0")) {
                if (!toPay.containsKey(groupId)) toPay.put(groupId, o);
                continue;
            }
            paidGroups.add(groupId);
            if ((tab.equals("2") ? "34" : tab.equals("3") ? "5" : tab.equals("4") ? "67" : "-").contains(t.status))
                list.add(groupRow(server.shopping.byId("group_buys", groupId), t.status, o));
        }
        if (tab.equals("1"))
            for (JsonObject g : server.shopping.all("group_buys")) {
                String id = g.get("id").getAsString(), status = g.get("status").getAsString();
                if (paidGroups.contains(id)) continue;
                if (toPay.containsKey(id)) list.add(groupRow(g, "2", toPay.get(id)));
                else if (server.shopping.signUps(id).contains(u.id))
                    list.add(groupRow(g, g.get("end_time").getAsLong() < now() ? "0" : status.equals("1") ? "1" : "2", null));
            }
        return list;
    }

    private Map<String, Object> groupRow(JsonObject g, String status, Shopping.Order o) {
        return map("group_id", g.get("id").getAsString(), "order_list_id", o == null ? "" : o.orderListId,
                "order_id", o == null ? "" : o.id, "order_sn", o == null ? "" : sn(o), "status", status,
                "create_time", String.valueOf(o == null ? now() : o.addTime), "title", g.get("title").getAsString(),
                "number_price", g.get("number_price"), "actual_price", g.get("actual_price").getAsString(),
                "image_url", g.get("image_url").getAsString(), "buy_number", o == null ? "1" : String.valueOf(o.goods.get(0).get("num")),
                "need_to_paid", o == null ? g.get("actual_price").getAsString() : money(o.orderAmount));
    }

    /** The user's own status in a group buy, as its detail reads it: 3 bought (paid or finished), 2 joined (signed up or to pay), else 0. */
    String groupStatus(Accounts.User u, String groupId) {
        String status = server.shopping.signUps(groupId).contains(u.id) ? "2" : "0";
        for (Shopping.Order o : ordersOf(u, "group"))
            if (String.valueOf(o.goods.get(0).get("goods_id")).equals(groupId)) {
                if (track(o).status.matches("[35]")) return "3";
                if (track(o).status.equals("0")) status = "2";
            }
        return status;
    }

    /** Points orders: 1 under way (exchanged, not yet taken), 2 taken. */
    Object integralOrders(BackendServer.Request r) {
        String tab = r.need("order_status");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Shopping.Order o : ordersOf(r.user(), "integral")) {
            Track t = track(o);
            if (!t.status.equals(tab)) continue;
            Map<String, Object> g = o.goods.get(0);
            list.add(map("userid", o.userId, "id", o.id, "order_sn", sn(o), "order_status", t.status, "integral_goods", g.get("goods_id"),
                    "title", g.get("title"), "number", String.valueOf(g.get("num")), "address_id", o.addressId,
                    "total_integral", String.valueOf(o.useIntegral), "cdkey", t.cdkey, "add_time", String.valueOf(o.addTime)));
        }
        return list;
    }

    // ---------------------------------------------------------------- service orders

    /** The user's appointments of one kind, not cancelled, newest first; the id goes under idName. */
    private List<Map<String, Object>> appointments(BackendServer.Request r, String kind, String idName) {
        Accounts.User u = r.user();
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject a : server.services.appointments) {
            if (!a.get("kind").getAsString().equals(kind) || !a.get("userid").getAsString().equals(u.id) || a.has("del")) continue;
            Map<String, Object> m = map(idName, a.get("appointid").getAsString(), "create_time", a.get("create_time").getAsString(),
                    "status", a.get("status").getAsString(), "address", a.get("address").getAsString(), "del", "0");
            if (kind.equals("express")) {
                m.put("create_time", date(a.get("create_time").getAsLong(), "yyyy-MM-dd"));
                for (String k : new String[]{"expressid", "express_name"}) m.put(k, a.get(k).getAsString());
                m.put("orderNum", a.has("orderNum") ? a.get("orderNum").getAsString() : "");
                m.put("consigneename", a.has("consigneename") ? a.get("consigneename").getAsString() : u.nickname);
                m.put("phone", a.has("phone") ? a.get("phone").getAsString() : u.mobile);
                m.put("contact", "");
            } else {
                m.put("cateid", a.get("cateid").getAsString());
                m.put("category", map("cateid", a.get("cateid").getAsString(), "cate_name", a.get("cate_name").getAsString()));
                m.put("contact_name", a.has("contact_name") && !a.get("contact_name").isJsonNull() ? a.get("contact_name").getAsString() : u.nickname);
                m.put("mobile", a.has("mobile") && !a.get("mobile").isJsonNull() ? a.get("mobile").getAsString() : u.mobile);
                m.put("message", a.get("message").getAsString());
                m.put("visit_time", a.get("visit_time").getAsString());
            }
            list.add(0, m);
        }
        return list;
    }

    /** Cancels a waiting appointment (status 0); it leaves the user's lists. */
    Object cancelAppointment(BackendServer.Request r, String kind, String id) {
        Accounts.User u = r.user();
        for (JsonObject a : server.services.appointments)
            if (a.get("kind").getAsString().equals(kind) && a.get("appointid").getAsString().equals(id)
                    && a.get("userid").getAsString().equals(u.id) && !a.has("del")) {
                if (!a.get("status").getAsString().equals("0")) throw new BackendServer.Answer(500, "该预约已受理，不能取消");
                a.addProperty("status", "2");
                a.addProperty("del", "1");
                return null;
            }
        throw new BackendServer.Answer(500, "预约不存在");
    }

    /**
     * Tracking of a sent express appointment of the user: the steps of the data file (hours after the sending) that have
     * passed, newest first; the state is the newest step's, and a parcel is checked once signed for (state 3).
     */
    Object expressTrack(BackendServer.Request r) {
        Accounts.User u = r.user();
        String number = r.need("orderNum");
        for (JsonObject a : server.services.appointments)
            if (a.get("kind").getAsString().equals("express") && a.get("userid").getAsString().equals(u.id)
                    && a.has("orderNum") && a.get("orderNum").getAsString().equals(number)) {
                List<Map<String, Object>> steps = new ArrayList<>();
                String state = "";
                for (JsonElement e : data.getAsJsonArray("express_track")) {
                    long t = a.get("send_time").getAsLong() + e.getAsJsonObject().get("hours").getAsLong() * 3600;
                    if (t > now()) break;
                    String when = date(t, "yyyy-MM-dd HH:mm:ss");
                    steps.add(0, map("time", when, "ftime", when, "context", e.getAsJsonObject().get("context").getAsString()));
                    state = e.getAsJsonObject().get("state").getAsString();
                }
                return map("ischeck", state.equals("3") ? "1" : "0", "status", "200", "condition", "00", "state", state, "data", steps,
                        "exp_photo", server.fileUrl(data.get("express_logo").getAsString()));
            }
        throw new BackendServer.Answer(500, "查询不到该运单");
    }
}
