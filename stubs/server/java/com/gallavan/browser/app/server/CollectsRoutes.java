/*
 * Stand-in for the collects and user-centre endpoints of the app's web API: a user's collected
 * products (10 a page, narrowed by keyword and class, with the classes and their counts), the
 * offers of one product in one market, and a user's reminders (paged). Computed from
 * products.json, stores.json and the users, sessions, collects and prices NetworkRoutes keeps.
 * Prices go out in hundredths, as the app's lists read them.
 */
package com.gallavan.browser.app.server;

import static com.gallavan.browser.app.server.NetworkRoutes.cents;
import static com.gallavan.browser.app.server.NetworkRoutes.str;

import com.gallavan.browser.app.server.StubServer.Reply;
import com.gallavan.browser.app.server.StubServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectsRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer s) {
        s.route(NetworkRoutes.APP, "/app/collect_list", r -> collectList(s, r));
        s.route(NetworkRoutes.APP, "/app/more_market", r -> moreMarket(r));
        s.route(NetworkRoutes.APP, "/app/remind_list", r -> {
            String email = NetworkRoutes.emailOf(s, r);
            if (email == null) {
                return Reply.status(401, "not signed in");
            }
            JsonArray all = NetworkRoutes.remindList(s, email);
            List<JsonElement> list = new ArrayList<>();
            all.forEach(list::add);
            JsonObject o = new JsonObject();
            o.add("remind", page(list, r));
            return Reply.json(o);
        });
    }

    /** The class id of a category: its place among the categories of products.json, from 1. */
    private static String classId(String category) {
        List<String> categories = new ArrayList<>();
        for (JsonObject p : NetworkRoutes.products()) {
            if (!categories.contains(str(p, "category"))) {
                categories.add(str(p, "category"));
            }
        }
        return String.valueOf(categories.indexOf(category) + 1);
    }

    private static Reply collectList(StubServer s, Request r) {
        String email = null;
        for (Map<String, String> u : NetworkRoutes.<Map<String, String>>map(s, "users").values()) {
            if (u.get("id").equals(r.param("user_id"))) {
                email = u.get("email");
            }
        }
        List<String> ids = email == null ? new ArrayList<String>()
                : new ArrayList<>(NetworkRoutes.collects(s, email).keySet());
        Collections.reverse(ids);
        Map<String, Integer> sums = new LinkedHashMap<>();
        List<JsonElement> found = new ArrayList<>();
        for (String id : ids) {
            JsonObject p = NetworkRoutes.product(id);
            if (p == null) {
                continue;
            }
            sums.merge(str(p, "category"), 1, Integer::sum);
            if (!str(p, "title").toLowerCase().contains(r.param("q").toLowerCase())
                    || !r.param("class_id").isEmpty() && !r.param("class_id").equals(classId(str(p, "category")))) {
                continue;
            }
            JsonObject main = null;
            double max = 0;
            Set<String> sites = new LinkedHashSet<>();
            for (JsonElement e : p.getAsJsonArray("offers")) {
                JsonObject offer = e.getAsJsonObject();
                sites.add(str(offer, "site_id"));
                max = Math.max(max, Double.parseDouble(str(offer, "price")));
                if (main == null && str(offer, "site_id").equals(str(p, "site_id"))) {
                    main = offer;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("url_crc", str(p, "dp_id"));
            o.addProperty("site_id", str(p, "site_id"));
            o.addProperty("title", str(p, "title"));
            o.addProperty("url", str(main, "url"));
            o.addProperty("img_160", NetworkRoutes.IMG + "dp" + str(p, "dp_id") + "-" + str(p, "site_id") + "_160.jpg");
            o.addProperty("min_price", cents(NetworkRoutes.price(s, p)));
            o.addProperty("max_price", cents(String.valueOf(Math.max(max, Double.parseDouble(NetworkRoutes.price(s, p))))));
            o.addProperty("site_cnt_onsale", String.valueOf(sites.size()));
            o.addProperty("site_name", str(NetworkRoutes.store(str(p, "site_id")), "name"));
            o.addProperty("avg_star", "0");
            o.addProperty("avg_score", "0");
            o.addProperty("review_cnt", "0");
            found.add(o);
        }
        JsonArray classes = new JsonArray();
        for (Map.Entry<String, Integer> c : sums.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("class_id", classId(c.getKey()));
            o.addProperty("class_name", c.getKey());
            o.addProperty("sum", String.valueOf(c.getValue()));
            classes.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("product", page(found, r));
        o.add("class", classes);
        return Reply.json(o);
    }

    private static Reply moreMarket(Request r) {
        JsonObject p = NetworkRoutes.product(r.param("dp_id"));
        if (p == null) {
            return Reply.status(404, "no such product");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            if (str(offer, "site_id").equals(r.param("site_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("dp_id", str(p, "dp_id") + "-" + str(offer, "site_id"));
                o.addProperty("url", str(offer, "url"));
                o.addProperty("market_name", offer.has("nick") ? str(offer, "nick")
                        : str(NetworkRoutes.store(str(offer, "site_id")), "name"));
                o.addProperty("dp_title", str(p, "title"));
                o.addProperty("price", cents(str(offer, "price")));
                o.addProperty("url_m", str(offer, "url").matches("http://([^/]*\\.)?m\\..*") ? "1" : "0");
                o.addProperty("sum_pic_url", NetworkRoutes.IMG + "tb/" + str(offer, "num_iid") + ".jpg");
                list.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("product", list);
        return Reply.json(o);
    }

    private static JsonArray page(List<JsonElement> all, Request r) {
        int ps = r.param("ps").isEmpty() ? 10 : Integer.parseInt(r.param("ps"));
        int pg = r.param("pg").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.param("pg")));
        JsonArray list = new JsonArray();
        for (int i = (pg - 1) * ps; i < Math.min(all.size(), pg * ps); i++) {
            list.add(all.get(i));
        }
        return list;
    }
}
