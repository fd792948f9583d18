/*
 * Builds a GET for /app/announcement with a page number and a fixed page size, adding device_id
 * when built with a device id, and turns the reply's announcement array into SystemNews objects.
 * The two constructors exclude each other: the device form leaves page at 1, and the page form
 * leaves deviceId null, so no device_id is sent.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Model.SystemNews;
import com.gallavan.browser.app.Network.WebOperation;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the announcements, newest first, 10 a page: for a device (the latest page, for the
 * notification) or page by page (the news screens).
 */
public class GetAnnouncementListOperation extends WebOperation {

    private String deviceId;
    /**
     * Page 1 is the first page; only the page constructor changes it.
     */
    private int page = 1;

    public GetAnnouncementListOperation(String deviceId, WebOperationCallback callback) {
        super(callback);
        this.deviceId = deviceId;
    }

    public GetAnnouncementListOperation(int page, WebOperationCallback callback) {
        super(callback);
        this.page = page;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        // For page 3 this gives /app/announcement?format=json&pg=3&ps=10; WebOperation then puts
        // the host in front and appends from and version.
        String query = String.format("/app/announcement?format=json&pg=%d&ps=10", page);
        if (deviceId != null) {
            // The one-argument encode uses the platform's default charset.
            query += "&device_id=" + URLEncoder.encode(deviceId);
        }
        return query;
    }

    /**
     * A reply without an "announcement" array gives a null result.
     */
    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        ArrayList<SystemNews> result = null;
        try {
            JSONArray jArray = new JSONObject(string).getJSONArray("announcement");
            // The list is created only after the array is found, so an empty array gives an empty
            // list, not null.
            result = new ArrayList<SystemNews>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jObj = jArray.getJSONObject(i);
                SystemNews news = new SystemNews();
                // optString turns missing fields into empty strings.
                news.title = jObj.optString("title");
                news.content = jObj.optString("content");
                news.version_code = jObj.optString("version_code");
                news.detail_url = jObj.optString("detail_url");
                news.create_time = jObj.optString("create_time");
                result.add(news);
            }
        } catch (JSONException e) {
            // A malformed item partway through also discards the items already read.
            result = null;
        }
        return new WebOperationRequestResult(result);
    }
}
