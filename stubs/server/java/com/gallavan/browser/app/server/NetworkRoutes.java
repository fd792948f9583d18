/*
 * Stand-in endpoints of the web API used by the older network layer (Network.WebOperations), the
 * image hosts and the store product pages.
 *
 * Data (stubs/server/data, read by other areas too):
 *   stores.json   [{site_id, name, name_en (the site key the plug-in derives from a page URL), url,
 *                   icon, description}]
 *   products.json [{dp_id (the url_crc), site_id (main store), title, category, brand, barcode
 *                   (EAN-13, ISBN for books), offers: [{site_id, url (store product page), price
 *                   (current, text), history: [["yyyy-MM-dd", price], ...] oldest first, last = price;
 *                   Tmall (83) / Taobao (123) offers also num_iid, nick, volume, item_location}]}]
 *   A dp_id in a request may be "<dp_id>" or "<dp_id>-<site_id>".
 *   A product's current price is its lowest offer price unless state "prices" (dp_id -> price)
 *   sets another one, which is then its main store's price too (tests change prices there).
 * State (server.state): "users" email -> {id, email, nickname, password, avatar}; "sessions" auth
 *   (plt_auth) -> email; "collects" email -> LinkedHashMap dp_id -> price when collected;
 *   "remind_email" email -> address; "feedback", "barcodes": lists of the forms received.
 * Helpers for other areas: products(), product(dpId), store(siteId), price(server, product),
 * emailOf(server, request) (the e-mail of a valid email + auth pair), collects(server, email).
 */
package com.gallavan.browser.app.server;

import com.gallavan.browser.app.server.StubServer.Reply;
import com.gallavan.browser.app.server.StubServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class NetworkRoutes implements StubServer.Routes {

    public static final String APP = "app.shopcompare.example";
    public static final String AUTH = "www.shopcompare.example";
    public static final String BROWSER = "browser.shopcompare.example";
    public static final String IMG = "http://img.productimages.example/";
    /** The newest app version the stand-in offers. */
    public static final int LATEST_VERSION_CODE = 16013001;

    @Override
    public void register(StubServer s) {
        s.route(AUTH, "/app/login", r -> login(s, r));
        s.route(AUTH, "/app/user_oauth", r -> oauth(s, r));
        s.route(AUTH, "/app/reg", r -> register(s, r));
        s.route(AUTH, "/app/profile", r -> profile(s, r));
        s.route(AUTH, "/app/android_feedback", r -> keep(s, "feedback", r));
        s.route(AUTH, "/app/submitbarcode", r -> keep(s, "barcodes", r));
        s.route(APP, "/go/tb", r -> taobaoPage(r.param("title")));
        s.route(APP, "/app/update_explorer", NetworkRoutes::update);
        // The download route answers with a short text body made from a fixed prefix and the
        // request path, labelled as an Android package. It is not an installable package, unlike a
        // real download of the offered version.
        s.route(APP, "/download/*", r -> Reply.bytes(("PK\3\4 apk " + r.path).getBytes(StandardCharsets.UTF_8),
                "application/vnd.android.package-archive"));
        s.route(APP, "/app/collect_add", r -> collect(s, r, true));
        s.route(APP, "/app/collect_del", r -> collect(s, r, false));
        s.route(APP, "/app/check_remind_email", r -> remindEmail(s, r));
        s.route(APP, "/app/remind", r -> reminds(s, r));
        s.route(APP, "/app/bar_search_tb", r -> searchTaobao(r));
        s.route(APP, "/app/search", r -> search(s, r));
        s.route(APP, "/app/dp", r -> detail(s, r));
        s.route(APP, "/app/price_trend", r -> trend(r));
        s.route(APP, "/app/price_tip", r -> priceTip(r));
        s.route(BROWSER, "/brwext/dp_query_new", r -> plugIn(s, r));
        s.route(BROWSER, "/brwext/url", r -> {
            JsonObject o = new JsonObject();
            JsonObject p = productAt(r.param("url"));
            o.addProperty("dp_id", p == null ? "" : str(p, "dp_id"));
            return Reply.json(o);
        });
        for (String host : new String[] {"img.productimages.example", "img.product-images.example"}) {
            // Every path on the image hosts gets the same kind of picture: an 8x8 PNG of one
            // colour taken from the path's hash, sent as image/png even for .jpg names. A real
            // image host serves the picture stored at that path.
            s.route(host, "/*", r -> Reply.bytes(png(r.path.hashCode() & 0xffffff), "image/png"));
        }
        Set<String> storeHosts = new LinkedHashSet<>();
        for (JsonElement e : StubServer.data("stores.json").getAsJsonArray()) {
            storeHosts.add(host(str(e.getAsJsonObject(), "url")));
        }
        for (JsonObject p : products()) {
            for (JsonElement o : p.getAsJsonArray("offers")) {
                storeHosts.add(host(str(o.getAsJsonObject(), "url")));
            }
        }
        for (String host : storeHosts) {
            // Each store page is a bare HTML page whose title and only heading are the product's
            // title, the store's name or the host. It has no prices or product content as a real
            // store page would.
            s.route(host, "/*", r -> storePage(r));
        }
    }

    // ---- data -----------------------------------------------------------------------------------

    public static List<JsonObject> products() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : StubServer.data("products.json").getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The product of a dp_id ("1001" or "1001-3"), or null. */
    public static JsonObject product(String dpId) {
        String crc = dpId.contains("-") ? dpId.substring(0, dpId.lastIndexOf('-')) : dpId;
        for (JsonObject p : products()) {
            if (str(p, "dp_id").equals(crc) || str(p, "dp_id").equals(dpId)) {
                return p;
            }
        }
        return null;
    }

    public static JsonObject store(String siteId) {
        for (JsonElement e : StubServer.data("stores.json").getAsJsonArray()) {
            if (str(e.getAsJsonObject(), "site_id").equals(siteId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The current price of a product: state "prices" or its lowest offer. */
    public static String price(StubServer s, JsonObject product) {
        String set = setPrice(s, product);
        return set != null ? set : money(minOffer(product, false));
    }

    /** The price state "prices" sets for a product, or null. */
    private static String setPrice(StubServer s, JsonObject product) {
        return NetworkRoutes.<String>map(s, "prices").get(str(product, "dp_id"));
    }

    /** The e-mail (any case) of the request's email + auth pair when it is a session of that user, else null. */
    public static String emailOf(StubServer s, Request r) {
        String email = NetworkRoutes.<String>map(s, "sessions").get(r.param("auth"));
        return email != null && email.equalsIgnoreCase(r.param("email")) ? email : null;
    }

    /** The user's collects: dp_id -> price when collected, oldest first. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> collects(StubServer s, String email) {
        return (Map<String, String>) map(s, "collects").computeIfAbsent(email,
                k -> Collections.synchronizedMap(new LinkedHashMap<String, String>()));
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> map(StubServer s, String name) {
        return (Map<String, V>) s.state.computeIfAbsent(name, k -> new ConcurrentHashMap<String, V>());
    }

    static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** A price in hundredths, as the app's where-to-buy, more-markets and reminder lists read it. */
    static String cents(String price) {
        return String.valueOf(Math.round(Double.parseDouble(price) * 100));
    }

    private static double minOffer(JsonObject p, boolean max) {
        double best = max ? 0 : Double.MAX_VALUE;
        for (JsonElement o : p.getAsJsonArray("offers")) {
            double v = Double.parseDouble(str(o.getAsJsonObject(), "price"));
            best = max ? Math.max(best, v) : Math.min(best, v);
        }
        return best;
    }

    private static JsonObject productAt(String url) {
        for (JsonObject p : products()) {
            if (offerAt(p, url) != null) {
                return p;
            }
        }
        return null;
    }

    private static JsonObject offerAt(JsonObject p, String url) {
        for (JsonElement o : p.getAsJsonArray("offers")) {
            if (str(o.getAsJsonObject(), "url").equals(url)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private static String host(String url) {
        String h = url.substring(url.indexOf("//") + 2);
        return h.split("[/?]")[0];
    }

    private static boolean matches(JsonObject p, String keyword) {
        for (String word : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!str(p, "title").toLowerCase(Locale.ROOT).contains(word) && !str(p, "barcode").equals(word)) {
                return false;
            }
        }
        return true;
    }

    // ---- accounts -------------------------------------------------------------------------------

    private static Reply login(StubServer s, Request r) throws Exception {
        Map<String, String> user = NetworkRoutes.<Map<String, String>>map(s, "users").get(r.param("email").toLowerCase());
        if (user == null) {
            return result("0");
        }
        if (!user.get("password").equals(r.param("password"))) {
            return Reply.status(401, "wrong password");
        }
        return signIn(s, user, result("1-" + user.get("id") + "-" + user.get("nickname")));
    }

    private static Reply oauth(StubServer s, Request r) throws Exception {
        String key = r.param("pl") + "_" + r.param("uid") + "_gallavan_" + r.param("nick") + "_" + r.param("avatar");
        if (r.param("uid").isEmpty() || !sha1(key).equals(r.param("key"))) {
            return result("0");
        }
        String email = r.param("pl") + "_" + r.param("uid") + "@oauth.shopcompare.example";
        Map<String, Map<String, String>> users = map(s, "users");
        Map<String, String> user = users.get(email.toLowerCase());
        if (user == null) {
            user = newUser(s, email, r.param("nick"), "");
        }
        user.put("avatar", r.param("avatar"));
        return signIn(s, user, result("1-" + user.get("id") + "-" + user.get("nickname")));
    }

    private static Reply register(StubServer s, Request r) throws Exception {
        String email = r.param("email");
        String nickname = r.param("nickname");
        Map<String, Map<String, String>> users = map(s, "users");
        if (users.containsKey(email.toLowerCase())) {
            return Reply.text("2");
        }
        if (!nickname.matches("[\\w\\u4e00-\\u9fa5]{2,20}")) {
            return Reply.text("3");
        }
        for (Map<String, String> u : users.values()) {
            if (u.get("nickname").equals(nickname)) {
                return Reply.text("4");
            }
        }
        Map<String, String> user = newUser(s, email, nickname, r.param("password"));
        String auth = UUID.randomUUID().toString().replace("-", "");
        map(s, "sessions").put(auth, email);
        return Reply.text("1-" + user.get("id")).cookie("plt_auth", auth);
    }

    private static synchronized Map<String, String> newUser(StubServer s, String email, String nickname, String password) {
        Map<String, Map<String, String>> users = map(s, "users");
        Map<String, String> user = new ConcurrentHashMap<>();
        user.put("id", String.valueOf(10001 + users.size()));
        user.put("email", email);
        user.put("nickname", nickname);
        user.put("password", password);
        user.put("avatar", "");
        users.put(email.toLowerCase(), user); // e-mail addresses are not case-sensitive
        return user;
    }

    private static Reply signIn(StubServer s, Map<String, String> user, Reply reply) throws Exception {
        String auth = UUID.randomUUID().toString().replace("-", "");
        map(s, "sessions").put(auth, user.get("email"));
        return reply.cookie("plt_auth", auth).cookie("plt_user_email", URLEncoder.encode(user.get("email"), "GBK"));
    }

    private static Reply result(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("result", value);
        return Reply.json(o);
    }

    private static Reply profile(StubServer s, Request r) {
        for (Map<String, String> u : NetworkRoutes.<Map<String, String>>map(s, "users").values()) {
            if (u.get("id").equals(r.param("people_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", u.get("id"));
                o.addProperty("nickname", u.get("nickname"));
                for (String k : new String[] {"birthday", "lp_province", "lp_city_1", "lp_city_2", "personal_intro"}) {
                    o.addProperty(k, "");
                }
                o.addProperty("sex_type", "0");
                o.addProperty("following_count", "0");
                o.addProperty("follower_count", "0");
                o.addProperty("remind_count", String.valueOf(remindList(s, u.get("email")).size()));
                o.addProperty("following_status", "0");
                return Reply.json(o);
            }
        }
        return Reply.status(404, "no such user");
    }

    private static Reply keep(StubServer s, String name, Request r) {
        @SuppressWarnings("unchecked")
        List<Map<String, String>> list = (List<Map<String, String>>) s.state.computeIfAbsent(name,
                k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        list.add(new LinkedHashMap<>(r.form));
        return Reply.text("1");
    }

    private static Reply update(Request r) {
        JsonObject o = new JsonObject();
        boolean newer = Integer.parseInt(r.param("vc").isEmpty() ? "0" : r.param("vc")) < LATEST_VERSION_CODE;
        o.addProperty("result_code", newer ? "1" : "0");
        if (newer) {
            o.addProperty("update_url", "http://" + APP + "/download/browser_" + LATEST_VERSION_CODE + ".apk");
            o.addProperty("update_content", "新版本 " + LATEST_VERSION_CODE);
        }
        return Reply.json(o);
    }

    // ---- collects and reminders -----------------------------------------------------------------

    private static Reply collect(StubServer s, Request r, boolean add) {
        String email = emailOf(s, r);
        if (email == null) {
            return Reply.status(401, "not signed in");
        }
        JsonObject p = product(r.param("dp_id"));
        String dpId = p == null ? r.param("dp_id") : str(p, "dp_id");
        Map<String, String> collects = collects(s, email);
        synchronized (collects) {
            if (add == collects.containsKey(dpId)) {
                return Reply.text("4");
            }
            if (add) {
                collects.put(dpId, p == null ? "" : price(s, p));
            } else {
                collects.remove(dpId);
            }
        }
        return Reply.text("1");
    }

    private static Reply remindEmail(StubServer s, Request r) {
        String email = emailOf(s, r);
        if (email == null) {
            return Reply.status(401, "not signed in");
        }
        Map<String, String> addresses = map(s, "remind_email");
        String code = "1";
        if (r.param("action").equals("update")) {
            if (r.param("new_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                addresses.put(email, r.param("new_email"));
            } else {
                code = "0";
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("remind_email", addresses.getOrDefault(email, email.contains("@oauth.") ? "" : email));
        return Reply.json(o);
    }

    /** The reminders of a user: the collected products whose price dropped below the collected one. */
    public static JsonArray remindList(StubServer s, String email) {
        JsonArray list = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, String> c : new ArrayList<>(collects(s, email).entrySet())) {
            JsonObject p = product(c.getKey());
            if (p == null || c.getValue().isEmpty()) {
                continue;
            }
            double diff = Double.parseDouble(price(s, p)) - Double.parseDouble(c.getValue());
            if (diff >= 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("remind_id", c.getKey());
            o.addProperty("remind_type", "3");
            for (String k : new String[] {"follow_user_id", "follow_nickname", "from_user_id", "from_nickname",
                    "from_reply_content", "review_id"}) {
                o.addProperty(k, "");
            }
            o.addProperty("time", String.valueOf(now));
            o.addProperty("time_friendly", "刚刚");
            o.addProperty("dp_id", c.getKey());
            o.addProperty("dp_title", str(p, "title"));
            o.addProperty("remind_content", str(p, "title") + " 降价了");
            o.addProperty("now_price", cents(price(s, p)));
            o.addProperty("last_price", cents(c.getValue()));
            o.addProperty("price_diff", cents(String.valueOf(diff)));
            list.add(o);
        }
        return list;
    }

    private static Reply reminds(StubServer s, Request r) {
        String email = emailOf(s, r);
        if (email == null) {
            return Reply.status(401, "not signed in");
        }
        JsonObject o = new JsonObject();
        o.add("remind", remindList(s, email));
        return Reply.json(o);
    }

    // ---- search, detail, trend ------------------------------------------------------------------

    private static Reply searchTaobao(Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : products()) {
            if (!r.param("title").trim().isEmpty() && matches(p, r.param("title"))) {
                for (JsonElement e : p.getAsJsonArray("offers")) {
                    JsonObject offer = e.getAsJsonObject();
                    if (str(offer, "site_id").equals("123")) {
                        JsonObject o = new JsonObject();
                        String img = IMG + "tb/" + str(offer, "num_iid") + ".jpg";
                        o.addProperty("img_url", img);
                        o.addProperty("img_url_90", img);
                        o.addProperty("img_url_160", img);
                        o.addProperty("title", str(p, "title"));
                        o.addProperty("url", str(offer, "url"));
                        o.addProperty("price", str(offer, "price"));
                        o.addProperty("volume", str(offer, "volume"));
                        o.addProperty("nick", str(offer, "nick"));
                        list.add(o);
                    }
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("product", list);
        return Reply.json(o);
    }

    private static Reply search(StubServer s, Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : products()) {
            double price = Double.parseDouble(price(s, p));
            if (matches(p, r.param("s_product"))
                    && (r.param("price_st").isEmpty() || price >= Double.parseDouble(r.param("price_st")))
                    && (r.param("price_end").isEmpty() || price <= Double.parseDouble(r.param("price_end")))) {
                found.add(p);
            }
        }
        int ps = r.param("ps").isEmpty() ? 10 : Integer.parseInt(r.param("ps"));
        int pg = r.param("pg").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.param("pg")));
        JsonArray list = new JsonArray();
        for (int i = (pg - 1) * ps; i < Math.min(found.size(), pg * ps); i++) {
            JsonObject p = found.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("title", str(p, "title"));
            o.addProperty("url_crc", str(p, "dp_id"));
            o.addProperty("site_id", str(p, "site_id"));
            o.addProperty("site_name", str(store(str(p, "site_id")), "name"));
            o.addProperty("min_price", price(s, p));
            o.addProperty("max_price", money(minOffer(p, true)));
            o.addProperty("site_cnt_onsale", String.valueOf(p.getAsJsonArray("offers").size()));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total_cnt", String.valueOf(found.size()));
        o.add("product", list);
        o.addProperty("title_by_scanner", r.param("scanner").equals("1") && !found.isEmpty() ? str(found.get(0), "title") : "");
        return Reply.json(o);
    }

    private static Reply detail(StubServer s, Request r) {
        JsonObject p = product(r.param("dp_id"));
        if (p == null) {
            return Reply.status(404, "no such product");
        }
        String email = null;
        for (Map<String, String> u : NetworkRoutes.<Map<String, String>>map(s, "users").values()) {
            if (u.get("id").equals(r.param("user_id"))) {
                email = u.get("email");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("has_collected", email != null && collects(s, email).containsKey(str(p, "dp_id")) ? "1" : "0");
        o.addProperty("has_reviewed", "0");
        o.addProperty("my_review_id", "");
        JsonObject product = new JsonObject();
        for (String k : new String[] {"title", "category", "brand", "site_id"}) {
            product.addProperty(k, str(p, k));
        }
        product.addProperty("url_crc", str(p, "dp_id"));
        product.addProperty("name", str(store(str(p, "site_id")), "name"));
        product.addProperty("price", price(s, p));
        product.addProperty("min_price", price(s, p));
        product.addProperty("max_price", money(minOffer(p, true)));
        product.addProperty("wherebuycnt", String.valueOf(p.getAsJsonArray("offers").size()));
        o.add("product", product);
        JsonArray markets = new JsonArray();
        Map<String, JsonObject> bySite = new LinkedHashMap<>();
        String set = setPrice(s, p);
        for (JsonElement e : p.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            // the product's own store sells at the price set on the stand-in, as reminders show it
            String offerPrice = set != null && str(offer, "site_id").equals(str(p, "site_id")) ? set : str(offer, "price");
            JsonObject m = bySite.get(str(offer, "site_id"));
            if (m != null) {
                // a market with several offers: one row, its lowest price, "more" opens the offers
                m.addProperty("more", "1");
                m.addProperty("name", str(store(str(offer, "site_id")), "name"));
                m.addProperty("price", String.valueOf(Math.min(Long.parseLong(str(m, "price")),
                        Long.parseLong(cents(offerPrice)))));
                continue;
            }
            m = new JsonObject();
            m.addProperty("site_id", str(offer, "site_id"));
            m.addProperty("url_crc", str(p, "dp_id"));
            m.addProperty("spec", "");
            m.addProperty("more", "");
            m.addProperty("name", offer.has("nick") ? str(offer, "nick") : str(store(str(offer, "site_id")), "name"));
            m.addProperty("price", cents(offerPrice));
            m.addProperty("url_m", str(offer, "url").matches("http://([^/]*\\.)?m\\..*") ? "1" : "0");
            m.addProperty("url", str(offer, "url"));
            m.addProperty("ship_fee_policy", "满99免运费");
            bySite.put(str(offer, "site_id"), m);
            markets.add(m);
        }
        o.add("market", markets);
        o.add("feature_key", new JsonObject());
        return Reply.json(o);
    }

    /** The offer a dp_id names: its site's offer, else the product's main store's, else the first. */
    private static JsonObject mainOffer(JsonObject p, String dpId) {
        String site = dpId.contains("-") ? dpId.substring(dpId.lastIndexOf('-') + 1) : str(p, "site_id");
        for (JsonElement e : p.getAsJsonArray("offers")) {
            if (str(e.getAsJsonObject(), "site_id").equals(site)) {
                return e.getAsJsonObject();
            }
        }
        return p.getAsJsonArray("offers").get(0).getAsJsonObject();
    }

    /** "1" when the offer's price rose at its last change, "-1" when it fell, else "0". */
    private static String priceStatus(JsonObject offer) {
        JsonArray h = offer.getAsJsonArray("history");
        int n = h.size();
        return n < 2 ? "0" : String.valueOf((int) Math.signum(
                h.get(n - 1).getAsJsonArray().get(1).getAsDouble() - h.get(n - 2).getAsJsonArray().get(1).getAsDouble()));
    }

    private static Reply trend(Request r) throws Exception {
        JsonObject p = product(r.param("dp_id"));
        if (p == null) {
            return Reply.status(404, "no such product");
        }
        JsonObject offer = mainOffer(p, r.param("dp_id"));
        JsonArray h = offer.getAsJsonArray("history");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        JsonArray data = new JsonArray();
        double min = Double.MAX_VALUE;
        double max = 0;
        long minStamp = 0;
        for (JsonElement e : h) {
            long ms = day.parse(e.getAsJsonArray().get(0).getAsString()).getTime();
            double v = e.getAsJsonArray().get(1).getAsDouble();
            JsonArray point = new JsonArray();
            point.add(String.valueOf(ms));
            point.add(money(v));
            data.add(point);
            if (v < min) {
                min = v;
                minStamp = ms;
            }
            max = Math.max(max, v);
        }
        String[] start = h.get(0).getAsJsonArray().get(0).getAsString().split("-");
        JsonObject store = new JsonObject();
        store.addProperty("min_stamp", String.valueOf(minStamp));
        store.addProperty("price_range", money(min) + "-" + money(max));
        store.addProperty("current_price", str(offer, "price"));
        store.addProperty("last_price", h.size() < 2 ? str(offer, "price")
                : money(h.get(h.size() - 2).getAsJsonArray().get(1).getAsDouble()));
        store.add("data", data);
        JsonArray stores = new JsonArray();
        stores.add(store);
        JsonObject o = new JsonObject();
        o.addProperty("startY", start[0]);
        o.addProperty("startM", start[1]);
        o.addProperty("startD", start[2]);
        o.addProperty("price_status", priceStatus(offer));
        o.add("store", stores);
        return Reply.json(o);
    }

    private static Reply priceTip(Request r) {
        JsonObject p = product(r.param("dp_id"));
        if (p == null) {
            return Reply.status(404, "no such product");
        }
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : mainOffer(p, r.param("dp_id")).getAsJsonArray("history")) {
            rows.append("<li>").append(e.getAsJsonArray().get(0).getAsString()).append(" ￥")
                    .append(money(e.getAsJsonArray().get(1).getAsDouble())).append("</li>");
        }
        return Reply.html("<html><head><title>" + str(p, "title") + " 价格走势</title></head><body><ul>" + rows
                + "</ul></body></html>");
    }

    // ---- plug-in --------------------------------------------------------------------------------

    private static Reply plugIn(StubServer s, Request r) {
        JsonObject p = productAt(r.param("url"));
        if (p == null) {
            return Reply.status(404, "no product on this page");
        }
        JsonObject o = new JsonObject();
        o.addProperty("now_dp_id", str(p, "dp_id"));
        o.addProperty("is_exact", "1");
        o.addProperty("price_status", priceStatus(offerAt(p, r.param("url"))));
        for (JsonElement e : p.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            String site = str(offer, "site_id");
            String group = site.equals("83") ? "tmall" : site.equals("123") ? "taobao" : "b2c";
            if (!o.has(group)) {
                JsonObject g = new JsonObject();
                g.addProperty("min_price", "");
                g.addProperty("more_link", "");
                g.add("product", new JsonArray());
                o.add(group, g);
            }
            JsonObject g = o.getAsJsonObject(group);
            String min = str(g, "min_price");
            if (min.isEmpty() || Double.parseDouble(str(offer, "price")) < Double.parseDouble(min)) {
                g.addProperty("min_price", str(offer, "price"));
            }
            JsonObject item = new JsonObject();
            item.addProperty("title", str(p, "title"));
            item.addProperty("url", str(offer, "url"));
            item.addProperty("price", str(offer, "price"));
            if (group.equals("b2c")) {
                item.addProperty("dp_id", str(p, "dp_id") + "-" + site);
                item.addProperty("img_url", IMG + "dp" + str(p, "dp_id") + "-" + site + "_160.jpg");
                item.addProperty("ori_pic_url", IMG + "dp" + str(p, "dp_id") + "-" + site + ".jpg");
                JsonArray h = offer.getAsJsonArray("history");
                item.addProperty("oprice", money(h.get(0).getAsJsonArray().get(1).getAsDouble()));
                item.addProperty("more", "");
                item.addProperty("site_name", str(store(site), "name"));
                item.addProperty("fee", "0");
            } else {
                item.addProperty("nick", str(offer, "nick"));
                item.addProperty("num_iid", str(offer, "num_iid"));
                item.addProperty("pic_url", IMG + "tb/" + str(offer, "num_iid") + ".jpg");
                item.addProperty("ori_pic_url", IMG + "tb/" + str(offer, "num_iid") + ".jpg");
                item.addProperty("volume", str(offer, "volume"));
                if (group.equals("taobao")) {
                    item.addProperty("item_location", str(offer, "item_location"));
                }
            }
            g.getAsJsonArray("product").add(item);
        }
        return Reply.json(o);
    }

    // ---- pages and images -----------------------------------------------------------------------

    private static Reply storePage(Request r) {
        String url = "http://" + r.host + r.path + (r.rawQuery == null ? "" : "?" + r.rawQuery);
        JsonObject p = productAt(url);
        String title = null;
        if (p != null) {
            title = str(p, "title");
        } else {
            for (JsonElement e : StubServer.data("stores.json").getAsJsonArray()) {
                if (host(str(e.getAsJsonObject(), "url")).equals(r.host)) {
                    title = str(e.getAsJsonObject(), "name");
                }
            }
        }
        return Reply.html("<html><head><title>" + (title == null ? r.host : title) + "</title></head><body><h1>"
                + (title == null ? r.host : title) + "</h1></body></html>");
    }

    private static Reply taobaoPage(String title) {
        StringBuilder items = new StringBuilder();
        for (JsonObject p : products()) {
            if (!title.trim().isEmpty() && matches(p, title)) {
                for (JsonElement e : p.getAsJsonArray("offers")) {
                    JsonObject offer = e.getAsJsonObject();
                    if (str(offer, "site_id").equals("123")) {
                        items.append("<li><a href=\"").append(str(offer, "url")).append("\">").append(str(p, "title"))
                                .append(" ￥").append(str(offer, "price")).append("</a></li>");
                    }
                }
            }
        }
        return Reply.html("<html><head><title>淘宝搜索 " + title + "</title></head><body><ul>" + items + "</ul></body></html>");
    }

    /** An 8x8 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(data, "IHDR", new byte[] {0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(data, "IDAT", z.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }

    static String sha1(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
