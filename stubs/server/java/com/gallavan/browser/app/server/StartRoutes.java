/*
 * Stand-in for the start screens' endpoints of the app's web API: the daily data (refresh date and
 * home stores, from stores.json) and the announcements (announcements.json, kept in state under
 * "announcements" so tests may add or remove some), with their detail pages.
 */
package com.gallavan.browser.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartRoutes implements StubServer.Routes {

    /** The announcements the server holds, newest first; tests may change it. */
    public static JsonArray announcements(StubServer server) {
        return (JsonArray) server.state.computeIfAbsent("announcements",
                k -> StubServer.data("announcements.json").getAsJsonArray());
    }

    @Override
    public void register(StubServer server) {
        server.route("*", "/app/daily_request", req -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("refreshed_date",
                    URLEncoder.encode(new SimpleDateFormat("yyyyMMdd").format(new Date()), "UTF-8"));
            JsonArray stores = new JsonArray();
            for (JsonElement e : StubServer.data("stores.json").getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                JsonObject store = new JsonObject();
                for (String key : new String[] {"site_id", "name", "name_en", "icon", "url", "description"}) {
                    if (s.has(key)) {
                        store.addProperty(key, s.get(key).getAsString());
                    }
                }
                for (String key : new String[] {"pattern", "isbn", "title"}) {
                    store.add(key, s.has(key) ? s.get(key) : new JsonArray());
                }
                stores.add(store);
            }
            reply.add("store_list", stores);
            return StubServer.Reply.json(reply);
        });
        server.route("*", "/app/announcement", req -> {
            JsonArray all = announcements(server);
            int page = req.param("pg").isEmpty() ? 1 : Integer.parseInt(req.param("pg"));
            int size = req.param("ps").isEmpty() ? 10 : Integer.parseInt(req.param("ps"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                list.add(all.get(i));
            }
            JsonObject reply = new JsonObject();
            reply.add("announcement", list);
            return StubServer.Reply.json(reply);
        });
        server.route("www.shopcompare.example", "/news/*", req -> {
            String id = req.path.substring(req.path.lastIndexOf('/') + 1);
            for (JsonElement e : announcements(server)) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("id").getAsString().equals(id)) {
                    return StubServer.Reply.html("<html><head><title>" + a.get("title").getAsString()
                            + "</title></head><body><p>" + a.get("content").getAsString() + "</p></body></html>");
                }
            }
            return StubServer.Reply.status(404, "no announcement " + id);
        });
    }
}
