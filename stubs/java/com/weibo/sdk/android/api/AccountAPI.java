/*
 * Stand-in for the Sina Weibo SDK 2.x account API (com.weibo.sdk.android.api). The Weibo web API
 * is not rebuilt: the answers are computed from the token that sso.SsoHandler issued (it carries
 * the uid) and come on a worker thread, as the SDK's do.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountAPI {

    private static final Pattern TOKEN = Pattern.compile("2\\.00(\\d+)_\\w+");

    private final Oauth2AccessToken token;

    public AccountAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /** {"uid": the token's account}. */
    public void getUid(RequestListener listener) {
        answer(listener, -1);
    }

    /** screen_name, name, profile_image_url, avatar_large of the user uid. */
    public void getUserInfo(long uid, RequestListener listener) {
        answer(listener, uid);
    }

    private void answer(final RequestListener listener, final long uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Matcher m = TOKEN.matcher(token.getToken());
                if (!token.isSessionValid() || !m.matches()) {
                    listener.onError(new WeiboException(21332, "invalid_access_token"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject();
                    if (uid < 0) {
                        json.put("uid", Long.parseLong(m.group(1)));
                    } else {
                        json.put("id", uid).put("screen_name", "微博用户" + uid).put("name", "微博用户" + uid)
                                .put("profile_image_url", "http://tp.weibo-avatar.example/" + uid + "/50/1")
                                .put("avatar_large", "http://tp.weibo-avatar.example/" + uid + "/180/1");
                    }
                    listener.onComplete(json.toString());
                } catch (JSONException e) {
                    listener.onError(new WeiboException(-1, e.toString()));
                }
            }
        }).start();
    }
}
