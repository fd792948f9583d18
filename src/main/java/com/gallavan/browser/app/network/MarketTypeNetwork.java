/*
 * Requests /app/market_type and parses the body, a JSON array of objects with id and name, into a
 * list of MarketType for MarketTypeNetworkCallback. Parsing uses org.json rather than Gson, and
 * Success is reported even when parsing fails part way.
 */
package com.gallavan.browser.app.network;

import com.gallavan.browser.app.network.base.Network;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketTypeNetwork extends Network {

    public MarketTypeNetwork() {
        path = "/app/market_type";
    }

    //region State Methods

    @Override
    protected void networkSuccess(Object data, Object userInfo) {

        String dataString = (String) data;

        MarketTypeNetworkResult result = new MarketTypeNetworkResult();
        // Created before parsing so that types is never null, even for a body that cannot be
        // parsed.
        result.types = new ArrayList<>();

        try {
            JSONArray dataJson = new JSONArray(dataString);

            for (int i = 0; i < dataJson.length(); i++) {

                JSONObject itemJson = dataJson.getJSONObject(i);

                // Both fields are read with getString, which also accepts a numeric id and returns
                // it as text.
                result.types.add(new MarketType(itemJson.getString("id"), itemJson.getString("name")));
            }
        } catch (JSONException e) {
            // On a JSONException the types added so far are kept. If the third item lacks name,
            // the result holds the first two and still goes out as Success.
            e.printStackTrace();
        }

        if (callback != null) {
            callback.marketTypeNetwork(State.Success, result, userInfo);
        }
    }

    @Override
    protected void networkNoConnection(Object userInfo) {

        if (callback != null) {
            callback.marketTypeNetwork(State.NoConnection, null, userInfo);
        }
    }

    @Override
    protected void networkCannotConnect(Object userInfo) {

        if (callback != null) {
            callback.marketTypeNetwork(State.CannotConnect, null, userInfo);
        }
    }

    @Override
    protected void networkCancelled(Object userInfo) {

        if (callback != null) {
            callback.marketTypeNetwork(State.Cancelled, null, userInfo);
        }
    }

    //endregion

    public class MarketTypeNetworkResult {

        public List<MarketType> types;
    }

    public static class MarketType {

        public MarketType(String id, String name) {
            this.id = id;
            this.name = name;
        }
        public String id;
        public String name;
    }

    public interface MarketTypeNetworkCallback {
        void marketTypeNetwork(State state, Object result, Object userInfo);
    }
    private MarketTypeNetworkCallback callback;

    public void setCallback(MarketTypeNetworkCallback callback) {
        this.callback = callback;
    }
}
