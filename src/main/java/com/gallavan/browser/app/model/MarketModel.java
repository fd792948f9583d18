/*
 * Manages the list of market categories and the markets in each, caching each category's markets
 * in memory and storing the user's interested set in SharedPreferences as JSON.
 * setMarketTypeSelected is the entry point: it serves a cached list, loads the interested list
 * locally, or starts a network request whose result arrives in marketNetwork. marketFocusKeys
 * holds the working interested set by site id. addFocusMarket and removeFocusMarket change only
 * that map; syncFocusMarket later copies it into the cached list and saves it. Only one market
 * request is kept open at a time, because a new one cancels the one held in network.
 */
package com.gallavan.browser.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.network.MarketNetwork;
import com.gallavan.browser.app.network.MarketTypeNetwork;
import com.gallavan.browser.app.network.base.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketModel implements MarketTypeNetwork.MarketTypeNetworkCallback, MarketNetwork.MarketNetworkCallback{

    /**
     * marketChanged reports market loads and marketTypeChanged reports category-list loads. A
     * false result with Success state means the data arrived for a category that is no longer
     * selected.
     */
    public static interface MarketDataChangedCallback {
        void marketChanged(boolean result, Network.State type, Object userInfo);
        void marketTypeChanged(boolean result, Network.State type, Object userInfo);
    }

    // 系统预设的"感兴趣"分类的 KEY
    public static final String FOCUS_MARKET_TYPE_KEY = "-1";
    // 全部商城的 KEY
    public static final String ALL_MARKET_TYPE_KEY = "-2";
    // 本地存储名称
    private static final String SHARED_PREFERENCES = "GWDCOMPARE_DB";
    /**
     * Preference key for the interested list. An empty string stored here means the list was
     * cleared, which differs from the key being absent, when the defaults are loaded.
     */
    private static final String FOCUS_MARKET_PREFS_KEY = "FOCUS_MARKET";

    private int modelColor;
    private String modelName;

    private MarketDataChangedCallback callback;
    private MarketNetwork     network;
    /**
     * Key of the selected category; replies for other keys are cached but not shown.
     */
    private String marketType = "";
    private Context mContext;
    private SharedPreferences preferences;

    private Map<String, String> networkParams;

    private List<MarketNetwork.Market> data = new ArrayList<>();
    /**
     * Cache from category key to its market list, so returning to a category does not fetch it
     * again.
     */
    private Map<String, List<MarketNetwork.Market>> markets = new HashMap<>();
    private List<MarketTypeNetwork.MarketType> marketTypes = new ArrayList<>();

    /**
     * Interested markets keyed by site id as a string; marketHasFocus checks this map, not the
     * cached list.
     */
    private Map<String, MarketNetwork.Market> marketFocusKeys = new HashMap<>();

    public MarketModel(Context context) {
        this.mContext = context;
        this.networkParams = new HashMap<String, String>();
        this.networkParams.put("type", "");
        // The constructor loads no markets. It only seeds the category list with the local
        // interested entry, so categories from the server are appended after it.
        preferences = this.mContext.getSharedPreferences(MarketModel.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        this.initMarketTypeData();
    }

    // 初始化筛选商城的种类列表
    private void initMarketTypeData() {
        MarketTypeNetwork.MarketType focus = new MarketTypeNetwork.MarketType(MarketModel.FOCUS_MARKET_TYPE_KEY, "感兴趣");
        this.marketTypes.add(focus);
    }

    // 获得商城种类列表
    public void getMarketTypeFromNetwork() {
        MarketTypeNetwork network = new MarketTypeNetwork();
        network.setCallback(this);
        network.requestData(null);
    }

    // 获得该商城种类中的商城列表
    private void getMarketFromNetwork(Object userInfo) {
        // userInfo is expected to be a String-to-String HashMap carrying oldType and nowType.
        Map<String, String> nowUserInfo = null;

        if (userInfo != null) {
            nowUserInfo = (HashMap<String, String>) userInfo;
        }

        // 取消之前的请求
        if (this.network != null) {
            // While a request is still open, its oldType is copied into the new userInfo before it
            // is cancelled, so the reply can tell which category was shown before the earlier
            // switch.
            Map<String, String> oldUserInfo = (HashMap<String, String>) this.network.getUserInfo();
            if (nowUserInfo != null)
                nowUserInfo.put("oldType", oldUserInfo.get("oldType"));

            this.network.cancelCall();
        }

        MarketNetwork network = new MarketNetwork();
        network.setCallback(this);
        network.setUserInfo(nowUserInfo);
        network.requestData(this.networkParams);

        // Kept so the next call and marketNetwork can tell whether a request is still open.
        this.network = network;
    }

    // 获得感兴趣的商城列表
    private void getFocusMarket() {
        List<MarketNetwork.Market> result;

        // There are three cases: a present but empty key gives an empty list, a present key
        // holding JSON is parsed, and an absent key loads the built-in default list from
        // resources. Parsed entries also fill marketFocusKeys.
        if (this.preferences.contains(MarketModel.FOCUS_MARKET_PREFS_KEY)) {
            String dataString = preferences.getString(MarketModel.FOCUS_MARKET_PREFS_KEY, "");

            if (dataString.isEmpty()) {
                result = new ArrayList<>();
            } else {
                Gson gson = new Gson();
                result = gson.fromJson(dataString, new TypeToken<ArrayList<MarketNetwork.Market>>(){}.getType());

                for (MarketNetwork.Market data : result) {
                    this.marketFocusKeys.put(String.valueOf(data.site_id), data);
                }
            }
        } else {
            String jsonString = this.mContext.getString(R.string.market_focus_default);
            Gson gson = new Gson();
            result = gson.fromJson(jsonString, new TypeToken<ArrayList<MarketNetwork.Market>>() {
            }.getType());

            for (MarketNetwork.Market data : result) {
                this.marketFocusKeys.put(String.valueOf(data.site_id), data);
            }
        }

        // The loaded list becomes both the cached interested list and the shown data, and
        // listeners are then told with null userInfo.
        this.markets.put(MarketModel.FOCUS_MARKET_TYPE_KEY, result);
        this.data = result;

        if (this.callback != null) this.callback.marketChanged(true, Network.State.Success, null);
    }

    // 保存感兴趣的商城
    private void saveFocusMarket() {
        // An absent or empty interested list is saved as an empty string rather than removed, so
        // getFocusMarket reads it as cleared instead of loading the defaults.
        if (!this.markets.containsKey(MarketModel.FOCUS_MARKET_TYPE_KEY) || this.markets.get(MarketModel.FOCUS_MARKET_TYPE_KEY).isEmpty()){
            this.preferences.edit().putString(MarketModel.FOCUS_MARKET_PREFS_KEY, "").apply();
        } else {
            List<MarketNetwork.Market> data = this.markets.get(MarketModel.FOCUS_MARKET_TYPE_KEY);

            Gson gson = new Gson();
            String dataString = gson.toJson(data, new TypeToken<ArrayList<MarketNetwork.Market>>(){}.getType());

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(MarketModel.FOCUS_MARKET_PREFS_KEY, dataString);
            editor.apply();
        }
    }

    // 同步已关注的商城和兴趣列表
    public void syncFocusMarket() {
        // The interested list must already be cached, or data is null. Entries whose site id has
        // left marketFocusKeys are dropped first, then map entries not yet in the list are
        // appended. Kept markets stay in their old order, and new ones go at the end in HashMap
        // iteration order.
        List<MarketNetwork.Market> data = this.markets.get(MarketModel.FOCUS_MARKET_TYPE_KEY);
        int index = 0;

        // index advances only when nothing is removed, because remove shifts the next element into
        // the same slot.
        while (index < data.size()) {
            if (!this.marketFocusKeys.containsKey(String.valueOf(data.get(index).site_id))) {
                data.remove(index);
            } else {
                index++;
            }
        }

        for (String key: this.marketFocusKeys.keySet()) {
            boolean contain = false;

            for (MarketNetwork.Market market : data) {
                if (key.equals(String.valueOf(market.site_id))) {
                    contain = true;
                    break;
                }
            }

            if (!contain) {
                data.add(marketFocusKeys.get(key));
            }
        }

        // The list was changed in place, so this put stores the same object; saving is what makes
        // the change last across restarts.
        this.markets.put(MarketModel.FOCUS_MARKET_TYPE_KEY, data);
        this.saveFocusMarket();
    }

    // 重置已关注的商城列表
    public void resetFocusMarket() {
        // Clearing first lets getFocusMarket refill the map from storage, which drops adds and
        // removes that were never saved.
        this.marketFocusKeys.clear();
        this.marketType = MarketModel.FOCUS_MARKET_TYPE_KEY;
        this.getFocusMarket();
    }

    // 设置选择了筛选的商城种类
    public boolean setMarketTypeSelected(String marketTypeKey) {
        // Returns true only when a network request was started; cached and local loads report
        // through the callback at once.
        String oldType = this.marketType;
        this.marketType = marketTypeKey;

        boolean isRequest = false;

        // A cached list is used even for the interested category, so getFocusMarket runs only the
        // first time that category is chosen.
        if (this.markets.containsKey(marketTypeKey)) {
            // 本地有数据就直接返回
            this.data = this.markets.get(marketTypeKey);
            if (this.callback != null) this.callback.marketChanged(true, Network.State.Success, null);
        } else if (this.marketType.equals(MarketModel.FOCUS_MARKET_TYPE_KEY)) {
            this.getFocusMarket();
        }else {
            // 网络请求数据
            isRequest = true;

            // The all-markets key is sent as an empty type, the same as the constructor's default.
            if (this.marketType.equals(MarketModel.ALL_MARKET_TYPE_KEY)) {
                this.networkParams.put("type", "");
            } else {
                this.networkParams.put("type", marketTypeKey);
            }

            Map userInfo = new HashMap();
            userInfo.put("oldType", oldType);
            userInfo.put("nowType", marketTypeKey);

            this.getMarketFromNetwork(userInfo);
        }

        return isRequest;
    }

    // 获取商城是否关注
    public boolean marketHasFocus(String key) {
        return this.marketFocusKeys.containsKey(key);
    }

    // 添加感兴趣的商城
    public void addFocusMarket(MarketNetwork.Market market) {
        this.marketFocusKeys.put(String.valueOf(market.site_id), market);
    }

    // 移除感兴趣的商城
    public void removeFocusMarket(String key) {
        this.marketFocusKeys.remove(key);
    }

    @Override
    public void marketNetwork(Network.State type, Object result, Object userInfo) {
        // A cancelled call leaves network alone, so the newer request set in getMarketFromNetwork
        // is not cleared; every other outcome clears it.
        if (type == Network.State.Cancelled) {
            if (this.callback != null) this.callback.marketChanged(false, Network.State.Cancelled, userInfo);
        } else {
            this.network = null;

            if (type == Network.State.NoConnection) {
                if (this.callback != null) this.callback.marketChanged(false, Network.State.NoConnection, userInfo);
            } else if (type == Network.State.CannotConnect) {
                if (this.callback != null) this.callback.marketChanged(false, Network.State.CannotConnect, userInfo);
            } else if (type == Network.State.Success && userInfo != null) {
                // Reached only on Success with non-null userInfo; the category key comes from its
                // nowType entry.
                MarketNetwork.MarketNetworkResult mResult = (MarketNetwork.MarketNetworkResult) result;
                String nowType = (String) ((HashMap) userInfo).get("nowType");
                this.markets.put(nowType, mResult.markets);

                // The reply is cached for its category either way but shown only if that category
                // is still selected. For example, after switching quickly from A to B, a late
                // reply for A is stored and reported with result false.
                if (nowType.equals(this.marketType)) {
                    this.data = mResult.markets;
                    if (this.callback != null) this.callback.marketChanged(true, Network.State.Success, userInfo);
                } else {
                    if (this.callback != null) this.callback.marketChanged(false, Network.State.Success, userInfo);
                }
            }
        }
    }

    @Override
    public void marketTypeNetwork(Network.State type, Object result, Object userInfo) {
        if (type == Network.State.NoConnection) {
            if (this.callback != null) this.callback.marketTypeChanged(false, Network.State.NoConnection, userInfo);
        } else if (type == Network.State.Cancelled) {
            if (this.callback != null) this.callback.marketTypeChanged(false, Network.State.Cancelled, userInfo);
        } else if (type == Network.State.CannotConnect) {
            if (this.callback != null) this.callback.marketTypeChanged(false, Network.State.CannotConnect, userInfo);
        } else if (type == Network.State.Success) {
            MarketTypeNetwork.MarketTypeNetworkResult mResult = (MarketTypeNetwork.MarketTypeNetworkResult) result;
            // Categories from the server are appended after the local interested entry added in
            // the constructor.
            this.marketTypes.addAll(mResult.types);
            if (this.callback != null) this.callback.marketTypeChanged(true, Network.State.Success, userInfo);
        }
    }

    public void setCallback(MarketDataChangedCallback callback) {
        this.callback = callback;
    }

    public List<MarketNetwork.Market> getData() {
        return this.data;
    }

    public List<MarketTypeNetwork.MarketType> getMarketTypes() {
        return this.marketTypes;
    }

    public void setModelColor(int color) {
        this.modelColor = color;
    }

    public void setModelName(String name) {
        this.modelName = name;
    }

    public int getModelColor() {
        return this.modelColor;
    }

    public String getModelName() {
        return this.modelName;
    }
}
