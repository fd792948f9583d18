/*
 * Fetches one user's profile by people_id and host_id and copies it into a UserInfo.
 * getServerAddress is overridden to send the request to NetworkConfig.OnlineHost_AUTH().
 * buildUrlQuery fills both ids with String.format, where a null id prints as "null".
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.Model.UserInfo;
import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.Network.WebOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoOperation extends WebOperation {

    private String userId;
    private String hostId;

    public GetUserInfoOperation(String userId,String hostId,WebOperationCallback callback) {
        super(callback);
        this.userId = userId;
        this.hostId = hostId;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/app/profile?people_id=%s&host_id=%s",userId,hostId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        try {
            // All twelve keys are read with getString, which throws when any of them is missing.
            // An incomplete profile therefore yields a result wrapping null rather than a partly
            // filled UserInfo, so callers must check the data for null. Counts are kept as
            // strings.
            JSONObject jsonObject = new JSONObject(string);
            
            UserInfo userInfo = new UserInfo();
            userInfo.userId = jsonObject.getString("id");
            userInfo.nickname = jsonObject.getString("nickname");
            userInfo.sexType = jsonObject.getString("sex_type");
            userInfo.birthday = jsonObject.getString("birthday");
            userInfo.province = jsonObject.getString("lp_province");
            userInfo.city_1 = jsonObject.getString("lp_city_1");
            userInfo.city_2 = jsonObject.getString("lp_city_2");
            userInfo.personalIntro = jsonObject.getString("personal_intro");
            userInfo.followingCount = jsonObject.getString("following_count");
            userInfo.followerCount = jsonObject.getString("follower_count");
            userInfo.remindCount = jsonObject.getString("remind_count");
            userInfo.followingStatus = jsonObject.getString("following_status");
            
            return new WebOperationRequestResult(userInfo);
        } catch (JSONException e) {

            return new WebOperationRequestResult(null);
        }

    }

    @Override
    protected String getServerAddress() {
        return NetworkConfig.OnlineHost_AUTH();
    }
}
