/*
 * Asks the browser host, NetworkConfig.OnlineHost_BROWSER(), for the dp_id matching a page URL.
 * The constructor URL-encodes the page URL as UTF-8 once, so "a b&c" becomes "a+b%26c", and
 * buildUrlQuery drops it straight into the url parameter.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.Network.WebOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWebDpIdOperation extends WebOperation {

    private String url;

    public GetWebDpIdOperation(String url,WebOperationCallback callback) {
        super(callback);
        try {
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            url = "";
        }

        this.url = url;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/brwext/url/?url=%s", url);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        try {
            // A reply without dp_id and a malformed reply both give an empty string, so "" rather
            // than null is the no-match result callers see.
            JSONObject jsonObject = new JSONObject(string);
            String dpId= "";
            if (jsonObject.has("dp_id")){
                dpId = jsonObject.getString("dp_id");
            }else{
                dpId="";
            }
            return new WebOperationRequestResult(dpId);
        } catch (JSONException e) {
            return new WebOperationRequestResult("");
        }

    }

    @Override
    protected String getServerAddress() {
        return NetworkConfig.OnlineHost_BROWSER();
    }
}
