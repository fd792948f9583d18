/*
 * Requests /app/price_trend on the mobile host for a product's price history over the days
 * parameter, which is 90 by default. It builds a PriceTrendNetworkResult in two passes: Gson for
 * the top-level fields, then org.json for the chart points and the price range of the first store.
 * Success goes to PriceTrendNetworkCallback even when the second pass stops early.
 */
package com.gallavan.browser.app.network;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gallavan.browser.app.network.base.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceTrendNetwork extends Network {

    public PriceTrendNetwork() {
        host = Host.Mobile;
        path = "/app/price_trend";
        params = new HashMap<>();
        params.put("format", "json");
        params.put("from_device", "mobile");
        params.put("days", "90");
        params.put("dp_id", "");
    }

    //region State Methods

    @Override
    protected void networkSuccess(Object data, Object userInfo) {

        String dataString = (String) data;

        Gson gson = new Gson();
        // Gson fills price_status and startY/startM/startD by field name. points is rebuilt below.
        // An empty body (null) or one that is not JSON is reported as CannotConnect.
        PriceTrendNetworkResult result = null;
        try {
            result = gson.fromJson(dataString, PriceTrendNetworkResult.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (result == null) {
            networkCannotConnect(userInfo);
            return;
        }

        // Replaced with a new empty list, so points is never null from here on, whatever Gson
        // filled in.
        result.points = new ArrayList<>();

        try {
            JSONObject dataJson = new JSONObject(dataString);

            JSONArray dataStoreJson = dataJson.getJSONArray("store");
            if(dataStoreJson.length() > 0) {

                // Only the first store is used, and any further stores are ignored.
                JSONObject first = dataStoreJson.getJSONObject(0);

                JSONArray dataPointJson = first.getJSONArray("data");
                for (int i = 0; i < dataPointJson.length(); i++) {

                    JSONArray pointJson = dataPointJson.getJSONArray(i);
                    // Each point is a two-element array, [time, price], with time read as a long
                    // and price as an int.
                    PriceTrendPoint point = new PriceTrendPoint(pointJson.getLong(0), pointJson.getInt(1));
                    result.points.add(point);
                }

                // For example, "1,299.00 - 1,599.50" loses its commas and spaces to become
                // "1299.00-1599.50". Each side is then cut at the dot, giving minPrice 1299 and
                // maxPrice 1599.
                String price_range = first.getString("price_range");
                if(price_range.length() > 0) {

                    if(price_range.contains(",")) {
                        price_range = price_range.replace(",", "");
                    }

                    if(price_range.contains(" ")) {
                        price_range = price_range.replace(" ", "");
                    }

                    // Without a dash, minPrice and maxPrice keep whatever Gson set, which is 0
                    // when the body has no keys by those names.
                    if(price_range.contains("-")) {
                        String[] ranges = price_range.split("-");
                        result.minPrice = Integer.valueOf(ranges[0].split("\\.")[0]);
                        result.maxPrice = Integer.valueOf(ranges[1].split("\\.")[0]);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException keeps the points read so far, and the result still goes out as
            // Success.
            e.printStackTrace();
        }

        if (callback != null) {
            callback.priceTrendNetwork(State.Success, result, userInfo);
        }
    }

    @Override
    protected void networkNoConnection(Object userInfo) {

        if (callback != null) {
            callback.priceTrendNetwork(State.NoConnection, null, userInfo);
        }
    }

    @Override
    protected void networkCannotConnect(Object userInfo) {

        if (callback != null) {
            callback.priceTrendNetwork(State.CannotConnect, null, userInfo);
        }
    }

    @Override
    protected void networkCancelled(Object userInfo) {

        if (callback != null) {
            callback.priceTrendNetwork(State.Cancelled, null, userInfo);
        }
    }

    //endregion

    class PriceTrendNetworkResult {

        List<PriceTrendPoint> points;
        int price_status;
        int minPrice;
        int maxPrice;
        int startY;
        int startM;
        int startD;
    }

    class PriceTrendPoint {

        public PriceTrendPoint(long time, int price) {
            this.time = time;
            this.price = price;
        }

        long time;
        int price;
    }

    public interface PriceTrendNetworkCallback {
        void priceTrendNetwork(State state, Object result, Object userInfo);
    }
    private PriceTrendNetworkCallback callback;

    public void setCallback(PriceTrendNetworkCallback callback) {
        this.callback = callback;
    }
}
