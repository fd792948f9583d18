/*
 * Loads a product listing from /app/price_nine and parses each response twice. Gson fills
 * totalCount and the product list, then org.json builds the class and tag filter menus with
 * helpers inherited from BaseSaleNetwork. The finished NineDotNineNetworkResult goes to the
 * saleNetwork callback as Success.
 */
package com.gallavan.browser.app.network;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.gallavan.browser.app.network.base.Network;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NineDotNineNetwork extends BaseSaleNetwork {

    public NineDotNineNetwork() {
        path = "/app/price_nine";
        params = new HashMap<>();
        // Every key starts empty except format, which is json, and img_width, which is 180.
        params.put("format", "json");
        params.put("ps", "");
        params.put("img_width", "180");
        params.put("class_id", "");
        params.put("is_tmall", "");
        params.put("r_max", "");
        params.put("r_min", "");
        params.put("tag", "");
        params.put("keyword", "");
        params.put("update_time", "");
    }

    //region State Methods

    @Override
    protected void networkSuccess(Object data, Object userInfo) {

        String dataString = (String) data;

        Gson gson = new Gson();

        NineDotNineNetworkResult result = gson.fromJson(dataString, NineDotNineNetworkResult.class);

        try {

            JSONObject dataJson = new JSONObject(dataString);
            // Classes are parsed first, with totalCount as their fallback. If the classes key is
            // missing, the exception also skips tags, leaving both filter fields null while
            // products stay filled.
            result.classDatas = getClassFilterFromJSON(dataJson.getJSONArray("classes"), result.totalCount);
            result.tagDatas = getTagFilterFromJSON(dataJson.getJSONArray("tags"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            callback.saleNetwork(Network.State.Success, result, userInfo);
        }
    }

    //endregion

    public class NineDotNineNetworkResult extends BaseSaleNetworkResult {

        @SerializedName("product")
        public List<NineDotNineProduct> products;
        public ClassFilterData classDatas;
        public List<FilterItem> tagDatas;
    }

    public class NineDotNineProduct extends Product {

        @SerializedName("go_url")
        public String url;

        public int is_tmall;

        @Override
        public boolean equals(Object obj) {

            if (obj instanceof NineDotNineProduct) {

                NineDotNineProduct otherProduct = (NineDotNineProduct) obj;
                // Two products are equal when their go_url values match, so equals-based checks
                // such as List.contains treat entries with the same link as one.
                return otherProduct.url.equals(url);
            } else {

                return super.equals(obj);
            }
        }
    }
}
