/*
 * Fetches the hot market list from /app/market and maps the JSON body with Gson into
 * MarketNetworkResult, which goes to MarketNetworkCallback as Success. Connection failures reach
 * the same callback with a null result, and the type parameter starts empty.
 */
package com.gallavan.browser.app.network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.LogTools;

import java.util.HashMap;
import java.util.List;

public class MarketNetwork extends Network {

    public MarketNetwork() {
        path = "/app/market";
        params = new HashMap<>();
        params.put("type", "");
    }

    //region State Methods

    @Override
    protected void networkSuccess(Object data, Object userInfo) {

        String dataString = (String) data;
        LogTools.i("MarketNetwork", "networkSuccess: "+dataString);
        Gson gson = new Gson();

        // Gson fills markets from the hot_market key and fills each Market by matching field
        // names. Unknown keys are ignored, and a body without hot_market leaves markets null.
        MarketNetworkResult result = gson.fromJson(dataString, MarketNetworkResult.class);

        if (callback != null) {
            callback.marketNetwork(State.Success, result, userInfo);
        }
    }

    @Override
    protected void networkNoConnection(Object userInfo) {

        if (callback != null) {
            callback.marketNetwork(State.NoConnection, null, userInfo);
        }
    }

    @Override
    protected void networkCannotConnect(Object userInfo) {

        if (callback != null) {
            callback.marketNetwork(State.CannotConnect, null, userInfo);
        }
    }

    @Override
    protected void networkCancelled(Object userInfo) {

        if (callback != null) {
            callback.marketNetwork(State.Cancelled, null, userInfo);
        }
    }

    //endregion

    public class MarketNetworkResult {

        @SerializedName("hot_market")
        public List<Market> markets;
    }

    public class Market {

        public int site_id;
        public String name;
        public String url;
        public String icon;
        public int visit_num;
    }

    public interface MarketNetworkCallback {
        void marketNetwork(State state, Object result, Object userInfo);
    }
    /**
     * Only one callback is held, and setCallback replaces any earlier one.
     */
    private MarketNetworkCallback callback;

    public void setCallback(MarketNetworkCallback callback) {
        this.callback = callback;
    }
}
