/*
 * Shopping area of the backend stand-in: shops, goods, reviews, search, carts, ordering, integral mall, group buying.
 * Shops, goods, ads, menus, reviews, integral goods, group buys and promotions come from backend/shopping.json (the reviews
 * users write are added to them); collects, carts, orders, integral and group-buy sign-ups are kept per user in memory.
 * Orders are stored, never paid (no payment notify).
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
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

/**
 * Serves the shopping routes registered in the constructor from the loaded data file, whose .png
 * strings are first rewritten to file URLs; byId answers a 500 for any unknown id. Goods and shop
 * rows are deep copies with counts added from the reviews and from the shared orders list, so
 * sales rise as orders are stored. confirmOrder and addOrder both price the app's shop_list
 * through price. addOrder stores one Order per shop, but when order_list_id matches the user's
 * stored orders it answers those instead. groupPay only updates a group order that groupPayInfo
 * made, and integral orders are stored as paid.
 */
final class Shopping {

    /** One stored order: a shop's part of an order list (take-out / ordinary), an integral exchange or a group-buy order. */
    static final class Order {
        final String id, orderListId, userId, kind, shopId;
        final List<Map<String, Object>> goods = new ArrayList<>();
        String payType, addressId, remark = "", invoice = "", status = "unpaid";
        Object discount = "";
        double deliveryPrice, orderAmount, bonusMoney;
        int integral, useIntegral;
        long deliveryTime, addTime = now();

        Order(String id, String orderListId, String userId, String kind, String shopId) {
            this.id = id;
            this.orderListId = orderListId;
            this.userId = userId;
            this.kind = kind;
            this.shopId = shopId;
        }
    }

    private final BackendServer server;
    private final JsonObject data;
    private final Map<String, Set<String>> collects = new HashMap<>();
    private final Map<String, Map<String, Integer>> carts = new HashMap<>();
    final Map<String, Integer> integral = new HashMap<>();
    private final Map<String, Set<String>> groupSignUps = new HashMap<>();
    final List<Order> orders = new ArrayList<>();

    Shopping(BackendServer server) {
        this.server = server;
        data = (JsonObject) images(BackendServer.read("shopping.json"));
        server.route("/shop/Index/index", this::home);
        server.route("/shop/Index/search", this::search);
        server.route("/shop/Nearby/shopType", r -> data.get("shop_types"));
        server.route("/shop/Nearby/index", this::nearby);
        server.route("/shop/Nearby/shopCenter", this::shopCenter);
        server.route("/shop/Nearby/goodsList", this::goodsList);
        server.route("/shop/Nearby/goodsType", this::goodsType);
        server.route("/shop/Nearby/goodsDetail", this::goodsDetail);
        server.route("/shop/Nearby/shopDetail", this::shopDetail);
        server.route("/shop/TakeOut/shopDetail", this::shopDetail);
        server.route("/shop/Market/shopDetail", this::shopDetail);
        server.route("/shop/ShopComment/index", this::reviews);
        server.route("/shop/Collect/add", r -> collect(r, true));
        server.route("/shop/Collect/delete", r -> collect(r, false));
        server.route("/shop/TakeOut/index", r -> shopList(r, "takeout"));
        server.route("/shop/Market/index", r -> shopList(r, "market"));
        server.route("/shop/TakeOut/shopNotice", this::shopNotice);
        server.route("/shop/takeOut/getShopGoods", this::shopGoods);
        server.route("/shop/ShopCart/add", this::cartAdd);
        server.route("/shop/ShopCart/index", this::cart);
        server.route("/shop/ShopCart/delete", this::cartDelete);
        server.route("/shop/commonorder/confirmOrder", this::confirmOrder);
        server.route("/shop/commonorder/addOrder", this::addOrder);
        server.route("/shop/Hot/shop", r -> hotShops());
        server.route("/shop/Hot/goods", r -> hotGoods());
        server.route("/shop/NewShop/index", r -> newShops());
        server.route("/shop/activity/index", this::activities);
        server.route("/shop/activity/get_activity_list", r -> promotions());
        server.route("/shop/activity/page", r -> {
            JsonObject a = byId("activities", r.need("id"));
            return new BackendServer.Page(s(a, "activity_name"), "<p>" + s(a, "brief") + "</p>");
        });
        server.route("/shop/home", r -> {
            StringBuilder shops = new StringBuilder();
            for (JsonObject shop : all("shops")) shops.append("<p>").append(s(shop, "shop_name")).append("</p>");
            return new BackendServer.Page("商城", shops.toString());
        });
        server.route("/shop/IntegralShop/index", r -> data.get("integral_goods"));
        server.route("/shop/IntegralShop/detail", this::integralDetail);
        server.route("/shop/integralorder/confirmOrder", this::integralConfirm);
        server.route("/shop/integralorder/addOrder", this::integralOrder);
        server.route("/shop/groupbuy/index", this::groupList);
        server.route("/shop/groupbuy/groupInfo", this::groupInfo);
        server.route("/shop/groupbuy/getgroupinfo", this::groupPage);
        server.route("/shop/groupbuy/register", r -> groupSignUp(r, true));
        server.route("/user/groupbuyorder/deleteGroup", r -> groupSignUp(r, false));
        server.route("/user/groupbuyorder/makePayInfo", this::groupPayInfo);
        server.route("/user/groupbuyorder/payGrouporder", this::groupPay);
    }

    /** The data file's image names become URLs of the stand-in's files. */
    private JsonElement images(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, images(a.get(i)));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(images(m.getValue()));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().endsWith(".png")) {
            return new JsonPrimitive(server.fileUrl(e.getAsString()));
        }
        return e;
    }

    List<JsonObject> all(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) l.add(e.getAsJsonObject());
        return l;
    }

    JsonObject byId(String name, String id) {
        for (JsonObject o : all(name)) if (o.get("id").getAsString().equals(id)) return o;
        throw new BackendServer.Answer(500, "不存在或已下架");
    }

    private static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static double d(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private List<JsonObject> goodsOf(String shopId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : all("goods")) if (s(g, "shop_id").equals(shopId)) l.add(g);
        return l;
    }

    private List<JsonObject> reviewsOf(String shopId, String goodsId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : all("reviews"))
            if (s(c, "shop_id").equals(shopId) && (goodsId == null || s(c, "goods_id").equals(goodsId))) l.add(c);
        return l;
    }

    /** Sales of a goods: the data file's count plus what was ordered here. */
    private int sales(JsonObject g) {
        int n = g.get("sale_total").getAsInt();
        for (Order o : orders)
            for (Map<String, Object> line : o.goods) if (s(g, "id").equals(line.get("goods_id"))) n += (Integer) line.get("num");
        return n;
    }

    /** A goods row as the lists read it: the data plus counts and the shop's show_type. */
    private JsonObject goodsRow(JsonObject g) {
        JsonObject row = g.deepCopy();
        int comments = reviewsOf(s(g, "shop_id"), s(g, "id")).size(), sales = sales(g);
        row.addProperty("goods_id", s(g, "id"));
        row.addProperty("sale_total", sales);
        row.addProperty("sum_sale", sales);
        row.addProperty("order_count", sales);
        row.addProperty("sale_count", sales);
        row.addProperty("comment_total", comments);
        row.addProperty("comment_count", comments);
        row.addProperty("praise", comments);
        row.addProperty("show_type", s(byId("shops", s(g, "shop_id")), "show_type"));
        return row;
    }

    /** A shop row: the data plus counts, the user's collect flag (number) and its goods' tallies. */
    JsonObject shopRow(JsonObject shop, Accounts.User u) {
        JsonObject row = shop.deepCopy();
        String id = s(shop, "id");
        List<JsonObject> reviews = reviewsOf(id, null), goods = goodsOf(id);
        int sales = 0, isNew = 0, promote = 0;
        double score = 0;
        for (JsonObject g : goods) {
            sales += sales(g);
            isNew += g.get("is_new").getAsInt();
            promote += g.get("is_promote").getAsInt();
        }
        for (JsonObject c : reviews) score += d(c, "score");
        row.addProperty("count", reviews.size());
        row.addProperty("comment_count", reviews.size());
        row.addProperty("comment_sum", reviews.size());
        row.addProperty("sum", score);
        row.addProperty("sale_sum", sales);
        row.addProperty("order_count", sales);
        row.addProperty("total", goods.size());
        row.addProperty("goods_total", goods.size());
        row.addProperty("is_new", isNew);
        row.addProperty("is_promote", promote);
        row.addProperty("is_collect", u != null && collected(u).contains(id) ? 1 : 0);
        return row;
    }

    Set<String> collected(Accounts.User u) {
        if (!collects.containsKey(u.id)) collects.put(u.id, new HashSet<String>());
        return collects.get(u.id);
    }

    private Accounts.User optionalUser(BackendServer.Request r) {
        return r.param("sess_id") == null ? null : r.user();
    }

    // ---- home, search, shops, goods, reviews, collect

    Object home(BackendServer.Request r) {
        List<JsonObject> recommend = new ArrayList<>();
        for (JsonElement id : data.getAsJsonArray("recommend")) {
            JsonObject g = goodsRow(byId("goods", id.getAsString()));
            g.addProperty("shop_name", s(byId("shops", s(g, "shop_id")), "shop_name"));
            recommend.add(g);
        }
        JsonArray ad3 = data.getAsJsonArray("ad3").deepCopy();
        for (JsonElement ad : ad3) {
            String url = s(ad.getAsJsonObject(), "ad_url");
            if (url.startsWith("/")) ad.getAsJsonObject().addProperty("ad_url", server.baseUrl() + url);
        }
        return map("recommend", recommend, "ad1", data.get("ad1"), "ad2", data.get("ad2"), "ad3", ad3,
                "activity_url", server.baseUrl() + s(data, "activity_url"), "menus", data.get("menus"));
    }

    Object search(BackendServer.Request r) {
        String key = r.need("key");
        List<JsonObject> shops = new ArrayList<>(), goods = new ArrayList<>();
        for (JsonObject shop : all("shops")) if (s(shop, "shop_name").contains(key)) shops.add(shopRow(shop, null));
        for (JsonObject g : all("goods"))
            if (s(g, "title").contains(key) || s(g, "subtitle").contains(key)) goods.add(goodsRow(g));
        return map("shop", shops, "goods", goods);
    }

    Object nearby(BackendServer.Request r) {
        String type = r.param("type");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject shop : all("shops"))
            if (s(shop, "kind").equals("nearby") && (type == null || s(shop, "type").equals(type))) l.add(shopRow(shop, null));
        return l;
    }

    Object shopCenter(BackendServer.Request r) {
        return shopRow(byId("shops", r.need("id")), optionalUser(r));
    }

    Object goodsList(BackendServer.Request r) {
        String shopId = byId("shops", r.need("id")).get("id").getAsString();
        boolean hot = "1".equals(r.param("is_hot")), promote = "1".equals(r.param("is_promote")), isNew = "1".equals(r.param("is_new"));
        String cat = r.param("cat_id");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : goodsOf(shopId))
            if ((!hot || g.get("is_hot").getAsInt() == 1) && (!promote || g.get("is_promote").getAsInt() == 1)
                    && (!isNew || g.get("is_new").getAsInt() == 1) && (cat == null || cat.equals("0") || s(g, "shop_cat_id").equals(cat)))
                l.add(goodsRow(g));
        return l;
    }

    private List<JsonObject> categoriesOf(String shopId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : all("shop_categories")) if (s(c, "shop_id").equals(shopId)) l.add(c.deepCopy());
        return l;
    }

    Object goodsType(BackendServer.Request r) {
        JsonObject shop = byId("shops", r.need("id"));
        return map("category", categoriesOf(s(shop, "id")), "shop_info", s(shop, "shop_info"));
    }

    Object goodsDetail(BackendServer.Request r) {
        return goodsRow(byId("goods", r.need("id")));
    }

    Object shopDetail(BackendServer.Request r) {
        return shopRow(byId("shops", r.need("id")), optionalUser(r));
    }

    Object reviews(BackendServer.Request r) {
        List<JsonObject> l = reviewsOf(r.need("shop_id"), r.param("goods_id"));
        l.sort((a, b) -> Long.compare(b.get("add_time").getAsLong(), a.get("add_time").getAsLong()));
        return map("ret", l, "page", map("total", l.size(), "curPage", 1));
    }

    /** Stores a user's review of a goods of an order: {goods_id, score, content[, images]}; it is listed with the data file's. */
    void addReview(Accounts.User u, Order o, JsonObject in) {
        data.getAsJsonArray("reviews").add(new Gson().toJsonTree(map("id", String.valueOf(data.getAsJsonArray("reviews").size() + 1),
                "shop_id", o.shopId, "goods_id", s(in, "goods_id"), "user_name", u.nickname, "user_id", u.id, "user_photo", u.photo,
                "order_id", o.id, "content", in.has("content") ? s(in, "content") : "", "images", in.has("images") ? in.get("images") : new JsonArray(),
                "is_reply", 0, "reply", "", "score", d(in, "score"), "reply_time", 0, "add_time", now(), "status", 1)));
    }

    Object collect(BackendServer.Request r, boolean add) {
        String shopId = s(byId("shops", r.need("shop_id")), "id");
        Set<String> set = collected(r.user());
        if (add) set.add(shopId);
        else set.remove(shopId);
        return null;
    }

    /** Take-out and market lists: left = all | send_low | delivery_low, right = one filter. */
    Object shopList(BackendServer.Request r, String kind) {
        String sort = r.param("left"), filter = r.param("right");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject shop : all("shops")) {
            if (!s(shop, "kind").equals(kind) || filter != null && !matches(shop, filter)) continue;
            l.add(shopRow(shop, null));
        }
        if ("send_low".equals(sort)) l.sort(Comparator.comparingDouble(o -> d(o, "send_price")));
        else if ("delivery_low".equals(sort)) l.sort(Comparator.comparingDouble(o -> d(o, "delivery_price")));
        return l;
    }

    private static boolean matches(JsonObject shop, String filter) {
        String discount = filter.equals("full_cut") ? "1" : filter.equals("full_free") ? "2" : filter.equals("full_give") ? "3" : null;
        if (discount != null) {
            for (JsonElement e : shop.getAsJsonArray("shop_discount"))
                if (s(e.getAsJsonObject(), "type").equals(discount)) return true;
            return false;
        }
        switch (filter) {
            case "delivery_free": return d(shop, "delivery_price") == 0;
            case "send_zero": return d(shop, "send_price") == 0;
            case "has_invoice": return shop.get("invoice").getAsInt() == 1;
            default: return true;
        }
    }

    Object shopNotice(BackendServer.Request r) {
        JsonObject shop = byId("shops", r.need("id"));
        return map("shop_discount", shop.get("shop_discount"),
                "shop_info", map("notify", s(shop, "notify"), "id", s(shop, "id"), "shop_name", s(shop, "shop_name")));
    }

    /** A take-out or market shop's goods by category; is_open "1" while the shop's hours hold now. */
    Object shopGoods(BackendServer.Request r) {
        JsonObject shop = byId("shops", r.need("id"));
        List<JsonObject> categories = categoriesOf(s(shop, "id"));
        for (JsonObject c : categories) {
            JsonArray goods = new JsonArray();
            for (JsonObject g : goodsOf(s(shop, "id"))) if (s(g, "shop_cat_id").equals(s(c, "id"))) goods.add(goodsRow(g));
            c.add("goods_list", goods);
        }
        String now = String.format(Locale.US, "%tR", Calendar.getInstance());
        boolean open = now.compareTo(s(shop, "open_time")) >= 0 && now.compareTo(s(shop, "close_time")) <= 0;
        return map("category", categories, "shop_info", map("send_price", s(shop, "send_price"),
                "delivery_price", s(shop, "delivery_price"), "shop_name", s(shop, "shop_name"),
                "shop_logo", s(shop, "shop_logo"), "is_open", open ? "1" : "0"));
    }

    // ---- cart, ordering

    private Map<String, Integer> cartOf(Accounts.User u) {
        if (!carts.containsKey(u.id)) carts.put(u.id, new LinkedHashMap<String, Integer>());
        return carts.get(u.id);
    }

    Object cartAdd(BackendServer.Request r) {
        JsonObject g = byId("goods", r.need("goods_id"));
        Map<String, Integer> cart = cartOf(r.user());
        Integer n = cart.get(s(g, "id"));
        if (n != null && n >= g.get("max_buy").getAsInt()) throw new BackendServer.Answer(500, "超过限购数量");
        cart.put(s(g, "id"), n == null ? 1 : n + 1);
        return null;
    }

    Object cart(BackendServer.Request r) {
        Accounts.User u = r.user();
        Map<String, Map<String, Object>> shops = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> line : cartOf(u).entrySet()) {
            JsonObject g = byId("goods", line.getKey()), shop = byId("shops", s(g, "shop_id"));
            Map<String, Object> m = shops.get(s(shop, "id"));
            if (m == null) shops.put(s(shop, "id"), m = map("shop_id", s(shop, "id"), "shop_name", s(shop, "shop_name"),
                    "shop_logo", s(shop, "shop_logo"), "goods_amount", 0.0, "goods_list", new ArrayList<Object>()));
            m.put("goods_amount", (Double) m.get("goods_amount") + d(g, "now_price") * line.getValue());
            ((List<Object>) m.get("goods_list")).add(map("userid", u.id, "goods_id", s(g, "id"), "num", line.getValue(),
                    "title", s(g, "title"), "subtitle", s(g, "subtitle"), "original_price", s(g, "original_price"),
                    "now_price", s(g, "now_price"), "home_img", s(g, "home_img"), "inventory", g.get("inventory").getAsInt(),
                    "is_inventory", s(g, "is_inventory"), "max_buy", g.get("max_buy").getAsInt()));
        }
        for (Map<String, Object> m : shops.values()) m.put("goods_amount", money((Double) m.get("goods_amount")));
        return new ArrayList<>(shops.values());
    }

    Object cartDelete(BackendServer.Request r) {
        Map<String, Integer> cart = cartOf(r.user());
        for (String id : r.need("goods_id").split(",")) cart.remove(id.trim());
        return null;
    }

    int integralOf(Accounts.User u) {
        Integer n = integral.get(u.id);
        return n != null ? n : data.get("start_integral").getAsInt();
    }

    /** Points worth one yuan. */
    private int integralRate() {
        return data.get("integral_money").getAsInt();
    }

    /**
     * The priced lines of a shop_list as the app sends it: shop_id and goods_list [{goods_id, num[, attribute_id]}]; the shops'
     * full-cut, free-delivery and gift offers only with discounts (cash on delivery has none).
     */
    private List<Map<String, Object>> price(String shopList, boolean discounts) {
        List<Map<String, Object>> shops = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(shopList).getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject(), shop = byId("shops", s(in, "shop_id"));
            List<Map<String, Object>> lines = new ArrayList<>();
            double amount = 0;
            int sendIntegral = 0;
            for (JsonElement le : in.getAsJsonArray("goods_list")) {
                JsonObject line = le.getAsJsonObject(), g = byId("goods", s(line, "goods_id"));
                if (!s(g, "shop_id").equals(s(shop, "id"))) throw new BackendServer.Answer(500, "商品不属于该店铺");
                int num = line.get("num").getAsInt();
                if (num < 1 || num > g.get("max_buy").getAsInt()) throw new BackendServer.Answer(500, s(g, "title") + " 数量不对");
                if (s(g, "is_inventory").equals("2") && num > g.get("inventory").getAsInt())
                    throw new BackendServer.Answer(500, s(g, "title") + " 库存不足");
                String attribute = "";
                if (line.has("attribute_id") && !line.get("attribute_id").isJsonNull())
                    for (JsonElement a : g.getAsJsonArray("goods_attribute"))
                        if (s(a.getAsJsonObject(), "id").equals(line.get("attribute_id").getAsString()))
                            attribute = s(a.getAsJsonObject(), "attribute_name");
                amount += d(g, "now_price") * num;
                sendIntegral += g.get("send_integral").getAsInt() * num;
                lines.add(map("goods_id", s(g, "id"), "num", num, "title", s(g, "title"), "subtitle", s(g, "subtitle"),
                        "original_price", s(g, "original_price"), "now_price", s(g, "now_price"), "home_img", s(g, "home_img"),
                        "attribute_id", line.has("attribute_id") ? line.get("attribute_id").getAsString() : "",
                        "attribute_name", attribute));
            }
            double delivery = s(shop, "kind").equals("nearby") ? 0 : d(shop, "delivery_price"), cut = 0, free = 0;
            Map<String, Object> discount = new LinkedHashMap<>();
            for (JsonElement de : discounts ? shop.getAsJsonArray("shop_discount") : new JsonArray()) {
                JsonObject dis = de.getAsJsonObject();
                for (JsonElement ce : dis.getAsJsonArray("content")) {
                    JsonObject c = ce.getAsJsonObject();
                    if (amount < d(c, "full")) continue;
                    if (s(dis, "type").equals("1") && d(c, "cut") > cut) discount.put("full_cut", map("full", s(c, "full"), "cut", money(cut = d(c, "cut"))));
                    if (s(dis, "type").equals("2")) discount.put("full_free", money(free = delivery));
                    if (s(dis, "type").equals("3")) discount.put("full_give", map("full", s(c, "full"), "give", 1, "goods_name", s(c, "goods_name")));
                }
            }
            shops.add(map("shop_id", s(shop, "id"), "shop_name", s(shop, "shop_name"), "shop_logo", s(shop, "shop_logo"),
                    "goods_list", lines, "goods_amount", money(amount), "delivery_price", money(delivery),
                    "order_amount", money(amount + delivery - cut - free), "bonus_money", "0.00",
                    "discount", discount.isEmpty() ? "" : discount, "invoice", shop.get("invoice").getAsInt(),
                    "cut", cut, "free", free, "send_integral", sendIntegral, "kind", s(shop, "kind"), "close_time", s(shop, "close_time"),
                    "open_time", s(shop, "open_time")));
        }
        if (shops.isEmpty()) throw new BackendServer.Answer(500, "请选择商品");
        return shops;
    }

    private static long today(String hhmm) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3)));
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The user's default address as the confirm screens read it; "" when there is none (they then ask for one). */
    private Object address(Accounts.User u) {
        Map<String, Object> a = server.personal.defaultAddress(u);
        return a.isEmpty() ? "" : a;
    }

    /** The user's red packets usable on priced shops: unused, not expired, for all shops or one of them, its spending reached. */
    private List<Map<String, Object>> usableBonuses(Accounts.User u, List<Map<String, Object>> shops) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> b : server.personal.bonuses(u)) {
            double spent = 0;
            for (Map<String, Object> shop : shops)
                if (b.get("shop_id").equals("0") || b.get("shop_id").equals(shop.get("shop_id"))) spent += Double.parseDouble((String) shop.get("goods_amount"));
            if (b.get("status").equals("0") && Long.parseLong((String) b.get("end_time")) > now() && spent > 0
                    && spent >= Double.parseDouble((String) b.get("money_limit"))) l.add(b);
        }
        return l;
    }

    /** The order preview: priced shops, the user's default address, points (as addOrder takes them), usable red packets, what is left to pay. */
    Object confirmOrder(BackendServer.Request r) {
        Accounts.User u = r.user();
        List<Map<String, Object>> shops = price(r.need("shop_list"), true), bonuses = usableBonuses(u, shops);
        double due = 0, cut = 0, free = 0;
        int send = 0, mine = integralOf(u), use = 0;
        boolean takeout = false;
        for (Map<String, Object> shop : shops) {
            double amount = Double.parseDouble((String) shop.get("order_amount"));
            due += amount;
            use += (int) Math.min(mine - use, Math.floor(amount) * integralRate());
            cut += (Double) shop.remove("cut");
            free += (Double) shop.remove("free");
            send += (Integer) shop.remove("send_integral");
            takeout |= !"nearby".equals(shop.remove("kind"));
        }
        Map<String, Object> first = shops.get(0);
        return map("address", address(u), "add_address", 1, "shop_list", shops, "use_integral", String.valueOf(use), "bonus_list", bonuses,
                "send_integral", send, "my_integral", mine, "integral_money", money(use / (double) integralRate()),
                "need_to_paid", money(due), "is_takeout", takeout ? 1 : 0, "open_time", today((String) first.remove("open_time")),
                "close_time", today((String) first.remove("close_time")), "discount_sum", map("full_cut", money(cut), "full_free", money(free)));
    }

    /**
     * Stores one order per shop under one order list (or answers the stored list again for order_list_id): the chosen red packet
     * comes off the first shop it is for, then the points; cash on delivery takes no offer, red packet or points.
     */
    Object addOrder(BackendServer.Request r) {
        Accounts.User u = r.user();
        String listId = r.param("order_list_id");
        List<Order> placed = new ArrayList<>();
        for (Order o : orders) if (o.orderListId.equals(listId) && o.userId.equals(u.id)) placed.add(o);
        JsonObject info = new JsonParser().parse(r.need("order_info")).getAsJsonObject();
        String payType = s(info, "pay_type");
        if (!payType.matches("ALIPAY|WXPAY|OUTLINEPAY")) throw new BackendServer.Answer(500, "支付方式不对");
        if (placed.isEmpty()) {
            boolean cash = payType.equals("OUTLINEPAY");
            JsonElement list = info.get("shop_list");
            List<Map<String, Object>> shops = price(list.isJsonPrimitive() ? list.getAsString() : list.toString(), !cash);
            Map<String, Object> bonus = null;
            for (Map<String, Object> b : usableBonuses(u, shops))
                if (!cash && info.has("bonus_id") && b.get("id").equals(s(info, "bonus_id"))) bonus = b;
            listId = "L" + (orders.size() + 1);
            int points = !cash && "1".equals(s(info, "is_use_integral")) ? integralOf(u) : 0;
            for (Map<String, Object> shop : shops) {
                Order o = new Order(String.valueOf(orders.size() + 1), listId, u.id, "nearby".equals(shop.get("kind")) ? "ordinary" : "takeout",
                        (String) shop.get("shop_id"));
                for (Map<String, Object> line : (List<Map<String, Object>>) shop.get("goods_list")) o.goods.add(line);
                o.deliveryPrice = Double.parseDouble((String) shop.get("delivery_price"));
                o.orderAmount = Double.parseDouble((String) shop.get("order_amount"));
                o.discount = shop.get("discount");
                if (bonus != null && (bonus.get("shop_id").equals("0") || bonus.get("shop_id").equals(o.shopId))) {
                    o.bonusMoney = Math.min(Double.parseDouble((String) bonus.get("bonus_money")), o.orderAmount);
                    o.orderAmount -= o.bonusMoney;
                    server.personal.profile(u).spentBonuses.add((String) bonus.get("id"));
                    bonus = null;
                }
                int use = (int) Math.min(points, Math.floor(o.orderAmount) * integralRate());
                o.useIntegral = use;
                o.orderAmount -= use / (double) integralRate();
                points -= use;
                o.integral = (Integer) shop.get("send_integral");
                o.addressId = info.has("address_id") ? s(info, "address_id") : "";
                o.remark = info.has("remark") ? s(info, "remark") : "";
                o.invoice = info.has("invoice_info") ? s(info, "invoice_info") : "";
                o.deliveryTime = info.has("delivery_time") ? info.get("delivery_time").getAsLong() : 0;
                orders.add(o);
                placed.add(o);
                integral.put(u.id, integralOf(u) - use);
                if (info.has("cart")) for (Map<String, Object> line : o.goods) cartOf(u).remove(line.get("goods_id"));
            }
        }
        double total = 0;
        int send = 0;
        for (Order o : placed) {
            o.payType = payType;
            total += o.orderAmount;
            send += o.integral;
        }
        return map("pay_type", payType, "send_integral", send, "pay_info", payInfo(payType, listId, total),
                "order_list_id", listId, "order_id", placed.get(0).id);
    }

    /** What the payment SDKs are given: an Alipay order string, a WeChat prepay object; nothing for cash on delivery. */
    Object payInfo(String payType, String orderId, double total) {
        if (payType.equals("ALIPAY")) return "out_trade_no=\"" + orderId + "\"&total_fee=\"" + money(total) + "\"";
        if (payType.equals("WXPAY")) return map("prepayId", "wx" + orderId, "total_fee", money(total));
        return "";
    }

    Object hotShops() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject shop : all("shops")) l.add(shopRow(shop, null));
        l.sort((a, b) -> b.get("sale_sum").getAsInt() - a.get("sale_sum").getAsInt());
        return l;
    }

    Object hotGoods() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : all("goods")) l.add(goodsRow(g));
        l.sort((a, b) -> b.get("sale_total").getAsInt() - a.get("sale_total").getAsInt());
        return l;
    }

    Object newShops() {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject shop : all("shops")) l.add(0, shopRow(shop, null));
        return l;
    }

    Object activities(BackendServer.Request r) {
        JsonArray list = data.getAsJsonArray("activities");
        return map("total", list.size(), "page", 1, "list", list, "url", server.baseUrl() + s(data, "activity_url"));
    }

    /** The running promotions: one alone is answered as its detail, several as a list. */
    Object promotions() {
        List<JsonObject> running = new ArrayList<>();
        for (JsonObject p : all("promotions"))
            if (s(p, "status").equals("1") && p.get("start_time").getAsLong() <= now() && now() <= p.get("end_time").getAsLong()) running.add(p);
        return running.size() == 1 ? map("type", "detail", "data", running.get(0)) : map("type", "list", "data", running);
    }

    // ---- integral mall

    Object integralDetail(BackendServer.Request r) {
        JsonObject g = byId("integral_goods", r.need("id")).deepCopy();
        g.addProperty("reserve_sum", g.get("reserve").getAsInt());
        g.addProperty("my_integral", integralOf(r.user()));
        return g;
    }

    private JsonObject integralLine(BackendServer.Request r, Accounts.User u) {
        JsonObject g = byId("integral_goods", r.need("id"));
        int num = Integer.parseInt(r.need("num"));
        if (num < 1 || num > g.get("max_buy").getAsInt()) throw new BackendServer.Answer(500, "超过限兑数量");
        if (num > g.get("reserve").getAsInt()) throw new BackendServer.Answer(500, "库存不足");
        if (num * g.get("integral").getAsInt() > integralOf(u)) throw new BackendServer.Answer(500, "积分不足");
        return g;
    }

    Object integralConfirm(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonObject g = integralLine(r, u);
        return map("address", address(u), "add_address", 1, "goods_info", map("id", s(g, "id"), "num", Integer.parseInt(r.need("num")),
                "integral", g.get("integral").getAsInt(), "title", s(g, "title"), "info", s(g, "subtitle")), "theGroupInfo", "");
    }

    Object integralOrder(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonObject g = integralLine(r, u);
        int num = Integer.parseInt(r.need("num")), cost = num * g.get("integral").getAsInt();
        Order o = new Order(String.valueOf(orders.size() + 1), "I" + (orders.size() + 1), u.id, "integral", "");
        o.goods.add(map("goods_id", s(g, "id"), "num", num, "title", s(g, "title"), "integral", g.get("integral").getAsInt()));
        o.addressId = r.need("address_id");
        o.remark = r.param("text") == null ? "" : r.param("text");
        o.useIntegral = cost;
        o.status = "paid";
        orders.add(o);
        integral.put(u.id, integralOf(u) - cost);
        g.addProperty("reserve", g.get("reserve").getAsInt() - num);
        return map("order_id", o.id);
    }

    // ---- group buying

    Set<String> signUps(String groupId) {
        if (!groupSignUps.containsKey(groupId)) groupSignUps.put(groupId, new HashSet<String>());
        return groupSignUps.get(groupId);
    }

    /** A group buy with its sign-ups; status is the user's own in it (as the personal centre's group orders tell it). */
    private JsonObject groupRow(JsonObject g, Accounts.User u) {
        JsonObject row = g.deepCopy();
        Set<String> in = signUps(s(g, "id"));
        row.addProperty("status", u == null ? "0" : server.personal.groupStatus(u, s(g, "id")));
        row.addProperty("register_number", in.size());
        row.addProperty("mystatus", u != null && in.contains(u.id) ? "1" : "0");
        row.addProperty("nowPrice", s(g, "actual_price"));
        return row;
    }

    /** checked = 1: groups not opened yet (sign-up), 2: opened groups (join and pay). */
    Object groupList(BackendServer.Request r) {
        String checked = r.need("checked");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : all("group_buys")) if (s(g, "status").equals(checked)) l.add(groupRow(g, optionalUser(r)));
        return l;
    }

    Object groupInfo(BackendServer.Request r) {
        return groupRow(byId("group_buys", r.need("id")), optionalUser(r));
    }

    Object groupPage(BackendServer.Request r) {
        JsonObject g = byId("group_buys", r.need("id"));
        return map("content", s(g, "info"), "title", s(g, "title"));
    }

    Object groupSignUp(BackendServer.Request r, boolean in) {
        JsonObject g = byId("group_buys", r.need("group_id"));
        if (!s(g, "status").equals("1")) throw new BackendServer.Answer(500, "该团购已开团");
        Set<String> set = signUps(s(g, "id"));
        if (in ? !set.add(r.user().id) : !set.remove(r.user().id)) throw new BackendServer.Answer(500, in ? "已报名" : "未报名");
        return null;
    }

    /** Joining an opened group makes an unpaid group order; the app then pays it. */
    Object groupPayInfo(BackendServer.Request r) {
        Accounts.User u = r.user();
        JsonObject g = byId("group_buys", r.need("id"));
        if (!s(g, "status").equals("2")) throw new BackendServer.Answer(500, "该团购尚未开团");
        Order o = new Order(String.valueOf(orders.size() + 1), "G" + (orders.size() + 1), u.id, "group", "");
        o.goods.add(map("goods_id", s(g, "id"), "num", 1, "title", s(g, "title"), "now_price", s(g, "actual_price")));
        o.orderAmount = d(g, "actual_price");
        orders.add(o);
        return map("address", address(u), "add_address", 1, "theGroupInfo", map("group_id", s(g, "id"), "order_id", o.id,
                "title", s(g, "title"), "actual_price", s(g, "actual_price")));
    }

    Object groupPay(BackendServer.Request r) {
        Accounts.User u = r.user();
        Order o = null;
        for (Order x : orders) if (x.id.equals(r.need("order_id")) && x.userId.equals(u.id) && x.kind.equals("group")) o = x;
        if (o == null) throw new BackendServer.Answer(500, "订单不存在");
        JsonObject g = byId("group_buys", r.need("group_id"));
        int num = Integer.parseInt(r.need("buy_number"));
        if (num < 1) throw new BackendServer.Answer(500, "数量不对");
        String payType = r.need("pay_type");
        o.goods.get(0).put("num", num);
        o.orderAmount = d(g, "actual_price") * num;
        o.addressId = r.need("id");
        o.payType = payType;
        return map("pay_type", payType, "pay_info", payInfo(payType, o.orderListId, o.orderAmount));
    }
}
