/*
 * Endpoints of the newer generation (lowercase packages): the sale lists (price_zhi, price_nine)
 * with their class, site, brand and tag facets and paging by update_time, the markets and market
 * types and search suggestions (NetworkRoutes answers the feedback form).
 * Data: stubs/server/data/sales.json, markets.json.
 */
package com.gallavan.browser.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class NewerRoutes implements StubServer.Routes {

    private static final String APP = "app.shopcompare.example";

    @Override
    public void register(StubServer server) {
        server.route(APP, "/app/price_zhi", r -> saleList(r, "zhi"));
        server.route(APP, "/app/price_nine", r -> saleList(r, "nine"));
        server.route(APP, "/app/market_type", r -> StubServer.Reply.json(StubServer.data("markets.json").getAsJsonObject().get("types")));
        server.route(APP, "/app/market", NewerRoutes::markets);
        server.route(APP, "/suggest.php", NewerRoutes::suggest);
    }

    private static List<JsonObject> items(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : StubServer.data("sales.json").getAsJsonObject().getAsJsonArray(kind)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** The request's filters by parameter name; an empty parameter filters nothing. */
    private static Map<String, Predicate<JsonObject>> filters(StubServer.Request r, String kind) {
        Map<String, Predicate<JsonObject>> f = new LinkedHashMap<>();
        String keyword = r.param("keyword").toLowerCase();
        f.put("keyword", o -> s(o, "title").toLowerCase().contains(keyword));
        // "01020000" selects every class whose id starts with "0102".
        String cls = r.param("class_id").replaceAll("(00)+$", "");
        f.put("class_id", o -> s(o, "class_id").startsWith(cls));
        f.put("tag", o -> r.param("tag").isEmpty() || r.param("tag").equals(s(o, "tag")));
        for (String key : kind.equals("zhi") ? new String[] {"is_haitao", "site_id", "brand"} : new String[] {"is_tmall"}) {
            f.put(key, o -> r.param(key).isEmpty() || r.param(key).equals(s(o, key)));
        }
        if (kind.equals("nine")) {
            f.put("price", o -> (r.param("r_min").isEmpty() || o.get("price").getAsInt() >= Integer.parseInt(r.param("r_min")))
                    && (r.param("r_max").isEmpty() || o.get("price").getAsInt() <= Integer.parseInt(r.param("r_max"))));
        }
        return f;
    }

    /** The items that pass every filter but the one named (null: all of them). */
    private static List<JsonObject> match(List<JsonObject> items, Map<String, Predicate<JsonObject>> filters, String except) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            boolean ok = true;
            for (Map.Entry<String, Predicate<JsonObject>> e : filters.entrySet()) {
                ok &= e.getKey().equals(except) || e.getValue().test(o);
            }
            if (ok) out.add(o);
        }
        return out;
    }

    private static StubServer.Reply saleList(StubServer.Request r, String kind) throws Exception {
        List<JsonObject> all = items(kind);
        all.sort((a, b) -> s(b, "update_time").compareTo(s(a, "update_time")));
        Map<String, Predicate<JsonObject>> filters = filters(r, kind);
        List<JsonObject> matched = match(all, filters, null);
        JsonObject reply = new JsonObject();
        reply.addProperty("total_count", matched.size());

        // Paging: the items older than update_time (Unix seconds), ps at a time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String before = r.param("update_time");
        int ps = r.param("ps").isEmpty() ? 20 : Integer.parseInt(r.param("ps"));
        JsonArray products = new JsonArray();
        for (JsonObject o : matched) {
            if (products.size() < ps && (before.isEmpty()
                    || format.parse(s(o, "update_time")).getTime() / 1000 < Long.parseLong(before))) {
                products.add(o);
            }
        }
        reply.add("product", products);

        JsonArray classes = new JsonArray();
        classes.add(classTree(match(all, filters, "class_id")));
        reply.add("classes", classes);
        reply.add("tags", tags(match(all, filters, "tag")));
        if (kind.equals("zhi")) {
            reply.add("sites", distinct(match(all, filters, "site_id"), "site_id", "site_name"));
            reply.add("brands", distinct(match(all, filters, "brand"), "brand"));
        }
        return StubServer.Reply.json(reply);
    }

    /** {level-one id: {class_id, name, sum, next: {level-two id: {..., next: {...}}}}}. */
    private static JsonObject classTree(List<JsonObject> items) {
        JsonObject names = StubServer.data("sales.json").getAsJsonObject().getAsJsonObject("classes");
        JsonObject tree = new JsonObject();
        for (JsonObject o : items) {
            String id = s(o, "class_id");
            JsonObject level = tree;
            for (int depth = 2; depth <= 6 && !id.substring(depth - 2, depth).equals("00"); depth += 2) {
                String key = (id.substring(0, depth) + "000000").substring(0, 8);
                if (!level.has(key)) {
                    JsonObject node = new JsonObject();
                    node.addProperty("class_id", key);
                    node.addProperty("name", s(names, key));
                    node.addProperty("sum", 0);
                    level.add(key, node);
                }
                JsonObject node = level.getAsJsonObject(key);
                node.addProperty("sum", node.get("sum").getAsInt() + 1);
                if (depth < 6 && !id.substring(depth, depth + 2).equals("00")) {
                    if (!node.has("next")) node.add("next", new JsonObject());
                    level = node.getAsJsonObject("next");
                }
            }
        }
        return tree;
    }

    private static JsonArray tags(List<JsonObject> items) {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (JsonObject o : items) count.merge(s(o, "tag"), 1, Integer::sum);
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(count.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray out = new JsonArray();
        for (Map.Entry<String, Integer> e : sorted) {
            JsonObject t = new JsonObject();
            t.addProperty("tag", e.getKey());
            t.addProperty("num", e.getValue());
            out.add(t);
        }
        return out;
    }

    private static JsonArray distinct(List<JsonObject> items, String... keys) {
        Set<String> seen = new LinkedHashSet<>();
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            if (seen.add(s(o, keys[0]))) {
                JsonObject d = new JsonObject();
                for (String k : keys) d.addProperty(k, s(o, k));
                out.add(d);
            }
        }
        return out;
    }

    /** The markets of a type (all for an empty type), most visited first. */
    private static StubServer.Reply markets(StubServer.Request r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : StubServer.data("markets.json").getAsJsonObject().getAsJsonArray("markets")) {
            JsonObject m = e.getAsJsonObject();
            if (r.param("type").isEmpty() || r.param("type").equals(s(m, "type"))) list.add(m);
        }
        list.sort((a, b) -> b.get("visit_num").getAsInt() - a.get("visit_num").getAsInt());
        JsonObject reply = new JsonObject();
        JsonArray hot = new JsonArray();
        list.forEach(hot::add);
        reply.add("hot_market", hot);
        return StubServer.Reply.json(reply);
    }

    /** The words of the sale titles that contain q, one a line, ten at most. */
    private static StubServer.Reply suggest(StubServer.Request r) {
        String q = r.param("q").trim().toLowerCase();
        Set<String> words = new LinkedHashSet<>();
        for (String kind : new String[] {"zhi", "nine"}) {
            for (JsonObject o : items(kind)) {
                for (String w : s(o, "title").split(" ")) {
                    if (!q.isEmpty() && w.toLowerCase().contains(q) && words.size() < 10) words.add(w);
                }
            }
        }
        return StubServer.Reply.text(String.join("\n", words));
    }
}
