/*
 * Queries /brwext/dp_query_new on the mobile host for a product's price comparison and turns the
 * JSON into a PricePluginNetworkResult. The result holds the current product id, a current price
 * and three market sections: b2c, tmall and taobao. networkSuccess reads the top-level fields and
 * hands each market to getPriceMarketFromJSON, which converts price strings through
 * StringTools.priceStringToInt. Results go to PricePluginNetworkCallback as Success, and each
 * failure state passes null.
 */
package com.gallavan.browser.app.network;

import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricePluginNetwork extends Network {

    public PricePluginNetwork() {
        host = Host.Mobile;
        path = "/brwext/dp_query_new";
        params = new HashMap<>();
        params.put("format", "json");
        params.put("device", "mobile");
        // url and site start empty.
        params.put("url", "");
        params.put("site", "");
    }

    //region State Methods

    @Override
    protected void networkSuccess(Object data, Object userInfo) {

        String dataString = (String) data;

        PricePluginNetworkResult result = new PricePluginNetworkResult();

        try {
            JSONObject dataJson = new JSONObject(dataString);

            // now is read first. Without it the exception leaves every field at its default, and
            // the result is still sent as Success.
            result.nowID = dataJson.getJSONObject("now").getString("now_dp_id");

            // A non-empty exact_arr wins and its integer price is used; otherwise the
            // now.min_price string is converted.
            if (dataJson.has("exact_arr") && dataJson.getJSONObject("exact_arr").length() > 0) {

                result.nowPrice = dataJson.getJSONObject("exact_arr").getInt("price");
            } else {

                result.nowPrice = StringTools.priceStringToInt(dataJson.getJSONObject("now").getString("min_price"));
            }

            // Markets are parsed in the order b2c, tmall, taobao, so a failure in one leaves that
            // market and the later ones null. b2c stores are named by site_name, and the other two
            // by nick.
            result.b2c = getPriceMarketFromJSON(dataJson.getJSONObject("b2c"),"site_name");
            result.tmall = getPriceMarketFromJSON(dataJson.getJSONObject("tmall"),"nick");
            result.taobao = getPriceMarketFromJSON(dataJson.getJSONObject("taobao"),"nick");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.pricePluginNetwork(State.Success, result, userInfo);
        }
    }

    /**
     * Reads min_price and a store array from one market object. Each store becomes a
     * PriceMarketItem that keeps both the raw price text and its integer form.
     */
    private PriceMarket getPriceMarketFromJSON(JSONObject dataJson, String marketNameKey) throws JSONException {

        PriceMarket data = new PriceMarket();

        if (dataJson.length() > 0) {
            data.minPrice = dataJson.getString("min_price");
            data.minPriceInt = StringTools.priceStringToInt(data.minPrice);
            data.items = new ArrayList<>();

            JSONArray dataStoreJson = dataJson.getJSONArray("store");
            for (int i = 0; i < dataStoreJson.length(); i++) {

                JSONObject itemJson = dataStoreJson.getJSONObject(i);

                PriceMarketItem item = new PriceMarketItem(itemJson.getString(marketNameKey),
                        itemJson.getString("price"),
                        StringTools.priceStringToInt(itemJson.getString("price")),
                        itemJson.getString("url"));

                data.items.add(item);
            }
        } else {
            data.minPrice = "";
            // An empty market gets Integer.MAX_VALUE so that any market with a real price compares
            // lower when minPriceInt values are compared. Its items is still an empty list rather
            // than null.
            data.minPriceInt = Integer.MAX_VALUE;
            data.items = new ArrayList<>();
        }

        return data;
    }

    @Override
    protected void networkNoConnection(Object userInfo) {

        if (callback != null) {
            callback.pricePluginNetwork(State.NoConnection, null, userInfo);
        }
    }

    @Override
    protected void networkCannotConnect(Object userInfo) {

        if (callback != null) {
            callback.pricePluginNetwork(State.CannotConnect, null, userInfo);
        }
    }

    @Override
    protected void networkCancelled(Object userInfo) {

        if (callback != null) {
            callback.pricePluginNetwork(State.Cancelled, null, userInfo);
        }
    }

    //endregion

    class PricePluginNetworkResult {

        String nowID;
        int nowPrice;
        PriceMarket b2c;
        PriceMarket tmall;
        PriceMarket taobao;
    }

    class PriceMarket {

        String minPrice;
        int minPriceInt;
        List<PriceMarketItem> items;
    }

    class PriceMarketItem {

        public PriceMarketItem(String name, String price, int priceInt, String url) {
            this.name = name;
            this.price = price;
            this.priceInt = priceInt;
            this.url = url;
        }
        String name;
        String price;
        int priceInt;
        String url;
    }

    public interface PricePluginNetworkCallback {
        void pricePluginNetwork(Network.State state, Object result, Object userInfo);
    }
    private PricePluginNetworkCallback callback;

    public void setCallback(PricePluginNetworkCallback callback) {
        this.callback = callback;
    }
}
