package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the daily data (refresh date and home store list) from /app/daily_request.
 */
public class GetDailyRequestOperation extends WebOperation {

    /**
     * The daily reply as received; toString() gives the JSON that DailyRequestManager saves.
     */
    public static class DailyRequestData {
        private String json;

        public DailyRequestData(String json) {
            this.json = json;
        }

        @Override
        public String toString() {
            return json;
        }
    }

    public static class HomeStoreData {
        public String site_id;
        public String name;
        public String name_en;
        public String icon;
        public String url;
        public String description;
        public ArrayList<String> patternList;
        public ArrayList<String> isbnList;
        public ArrayList<String> titleList;
    }

    public GetDailyRequestOperation(WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        return "/app/daily_request?format=json";
    }

    /**
     * A reply that is not a JSON object with a store_list gives a null result.
     */
    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        try {
            new JSONObject(string).getJSONArray("store_list");
        } catch (JSONException e) {
            return new WebOperationRequestResult(null);
        }
        return new WebOperationRequestResult(new DailyRequestData(string));
    }
}
