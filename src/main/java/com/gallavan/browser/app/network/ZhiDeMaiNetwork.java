/*
 * Requests a product listing from the price endpoint and builds one result holding products plus
 * brand, site, tag and class filter lists. Gson first fills products and any fields whose names
 * match. The same text is then parsed again with org.json so the base-class helpers can build the
 * filter lists, and the merged result goes to the sale callback as Success.
 */
package com.gallavan.browser.app.network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.gallavan.browser.app.network.base.Network;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhiDeMaiNetwork extends BaseSaleNetwork {
    public class ZhiDeMaiNetworkResult extends BaseSaleNetworkResult {
        public List<BaseSaleNetwork.FilterItem> brandDatas;
        public List<BaseSaleNetwork.FilterItem> marketDatas;
        public List<BaseSaleNetwork.FilterItem> tagDatas;
        public BaseSaleNetwork.ClassFilterData classDatas;
        @SerializedName("product")
        public List<ZhiDeMaiProduct> products;
    }
    public class ZhiDeMaiProduct extends BaseSaleNetwork.Product{
        public String site_name;
        public String url;
        public String price_info;

        /**
         * Two products are equal when their url strings are equal, whatever their other fields;
         * any other type is handed to the parent's equals.
         */
        @Override
        public boolean equals(Object other){
            if(other instanceof ZhiDeMaiProduct) return ((ZhiDeMaiProduct) other).url.equals(this.url);
            return super.equals(other);
        }
    }

    public ZhiDeMaiNetwork() {
        path = "/app/price_zhi";
        params = new HashMap<>();
        // Every filter starts as an empty string so its key is always sent; requestData overwrites
        // the ones a caller sets.
        params.put("format","json");
        params.put("ps", "");
        params.put("img_width", "180");
        params.put("class_id", "");
        params.put("site_id", "");
        params.put("brand", "");
        params.put("tag", "");
        params.put("keyword", "");
        params.put("is_haitao", "");
        params.put("update_time", "");
    }

    @Override
    protected void networkSuccess(Object _data, Object userInfo) {
        String data = (String)_data;
        Gson gson = new Gson();
        ZhiDeMaiNetworkResult result = gson.fromJson(data, ZhiDeMaiNetworkResult.class);
        try {
            JSONObject dataJson = new JSONObject(data);
            result.classDatas = getClassFilterFromJSON(dataJson.getJSONArray("classes"), result.totalCount);
            result.marketDatas = getFilterListFromJSON(dataJson.getJSONArray("sites"), new String[]{"site_id", "site_name"});
            // Sites pass two different keys to the helper, while brands pass the same key twice.
            result.brandDatas = getFilterListFromJSON(dataJson.getJSONArray("brands"), new String[]{"brand", "brand"});
            result.tagDatas = getTagFilterFromJSON(dataJson.getJSONArray("tags"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) callback.saleNetwork(Network.State.Success, result, userInfo);
    }
}
