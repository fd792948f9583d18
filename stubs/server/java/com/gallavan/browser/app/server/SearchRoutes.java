/*
 * Stand-in for the search area's endpoint of the app's web API: keyword suggestions, computed from
 * the titles of the products the stand-in holds (products.json).
 */
package com.gallavan.browser.app.server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SearchRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        // The titles that hold the keyword (case aside), at most ten, in the data file's order.
        server.route(NetworkRoutes.APP, "/app/search_sugg", req -> {
            String keyword = req.param("s_product").trim().toLowerCase(Locale.ROOT);
            List<String> sugg = new ArrayList<>();
            for (JsonElement e : StubServer.data("products.json").getAsJsonArray()) {
                String title = e.getAsJsonObject().get("title").getAsString();
                if (!keyword.isEmpty() && title.toLowerCase(Locale.ROOT).contains(keyword) && sugg.size() < 10) {
                    sugg.add(title);
                }
            }
            return StubServer.Reply.json(Collections.singletonMap("sugg", sugg));
        });
    }
}
