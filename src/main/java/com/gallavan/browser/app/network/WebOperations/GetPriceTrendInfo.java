/*
 * Fetches 180 days of price history for one product id with a GET and parses the JSON reply into a
 * PriceTrendInfo that holds a list of PriceTrendItem points. The start date parts and the price
 * status come from the top level. The price range, the current and last price and the points come
 * only from the first element of the "store" array.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Model.PriceTrendInfo;
import com.gallavan.browser.app.Model.PriceTrendItem;
import com.gallavan.browser.app.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPriceTrendInfo extends WebOperation {

    private String dpId;

    public GetPriceTrendInfo(String dpId, WebOperationCallback callback) {
        super(callback);

        this.dpId = dpId;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        // dpId is inserted unescaped; a null id produces "dp_id=null" in the query.
        return String.format("/app/price_trend?dp_id=%s&format=json&days=180", this.dpId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String result) {

        PriceTrendInfo priceTrendInfo = new PriceTrendInfo();
        // Created up front so the list is never null, even when the reply has no data or fails to
        // parse.
        priceTrendInfo.priceTrendList = new ArrayList<PriceTrendItem>();

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.has("startY")) {
                priceTrendInfo.startY = jsonObject.getString("startY");
            }

            if (jsonObject.has("startM")) {
                priceTrendInfo.startM = jsonObject.getString("startM");
            }

            if (jsonObject.has("startD")) {
                priceTrendInfo.startD = jsonObject.getString("startD");
            }

            if (jsonObject.has("price_status")) {
                priceTrendInfo.price_status = jsonObject.getString("price_status");
            }

            if (jsonObject.has("store")) {
                JSONArray jsonArray = jsonObject.getJSONArray("store");
                // Only the first store is read; an empty array throws here, which leaves the
                // top-level fields set and the list empty.
                JSONObject jObj = jsonArray.getJSONObject(0);

                if (jObj.has("min_stamp")) {
                    priceTrendInfo.min_stamp = jObj.getString("min_stamp");
                }

                if (jObj.has("price_range")) {
                    priceTrendInfo.price_range = jObj.getString("price_range");
                }

                if (jObj.has("current_price")) {
                    priceTrendInfo.current_price = jObj.getString("current_price");
                }

                if (jObj.has("last_price")) {
                    priceTrendInfo.last_price = jObj.getString("last_price");
                }

                if (jObj.has("data")) {
                    JSONArray jArray = jObj.getJSONArray("data");
                    // Each entry is a pair with the timestamp at index 0 and the price at index 1,
                    // so [[100, 9.9], [200, 8.5]] gives two items, ("100", "9.9") then ("200",
                    // "8.5"); an entry shorter than two elements throws and ends the loop, keeping
                    // earlier points.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONArray itemArray = jArray.getJSONArray(i);

                        PriceTrendItem item = new PriceTrendItem();
                        item.timeStamp = itemArray.getString(0);
                        item.price = itemArray.getString(1);

                        priceTrendInfo.priceTrendList.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            // The error is only logged; the partly filled info is still returned.
            e.printStackTrace();
        }

        return new WebOperationRequestResult(priceTrendInfo);
    }
}
