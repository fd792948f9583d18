/*
 * Asks the update endpoint about the running app's version code and returns its answer as an
 * UpdateInfo. The query carries only os=android and vc, so version code 42 gives
 * "/app/update_explorer?os=android&vc=42".
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Network.WebOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdateInfoOperation extends WebOperation {

    public static class UpdateInfo{
        public String result_code;
        public String update_url;
        public String update_content;
    }

    private int currentVersionCode;

    public GetUpdateInfoOperation(int currentVersionCode,
                                  WebOperationCallback callback) {
        super(callback);

        this.currentVersionCode = currentVersionCode;
    }


    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        return "/app/update_explorer?os=android&vc="+currentVersionCode;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        // The UpdateInfo is created before parsing and always returned, even for malformed JSON,
        // so its fields can be null. update_url and update_content default to "" when their keys
        // are missing, while result_code stays null.
        UpdateInfo result = new UpdateInfo();
        try {
            JSONObject jsonObject = new JSONObject(string);
            if (jsonObject.has("result_code"))
                result.result_code = jsonObject.getString("result_code");
            if (jsonObject.has("update_url"))
                result.update_url = jsonObject.getString("update_url");
            else
                result.update_url="";
            if (jsonObject.has("update_content"))
                result.update_content = jsonObject.getString("update_content");
            else
                result.update_content="";

        } catch (JSONException e) {
        }
        return new WebOperationRequestResult(result);
    }
}
