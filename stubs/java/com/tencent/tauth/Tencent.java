/*
 * Stand-in for the Tencent open SDK (com.tencent.tauth.Tencent). QQ sign-in is not rebuilt:
 * login() answers as mobile QQ would once its user confirms, for the QQ account signed in on this
 * device (its openid for this app is derived from the app id and the device id); requestAsync()
 * answers the OpenAPI calls from that session on a worker thread, as the SDK does.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.open.HttpStatusException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {

    private final String appId;
    private final Context context;
    private String openId;
    private long expiresTime;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    private static Tencent instance;

    /** One instance per app id, as the SDK keeps it: its session outlives the screen that logged in. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new Tencent(appId, context);
        }
        return instance;
    }

    public boolean isSessionValid() {
        return openId != null && System.currentTimeMillis() < expiresTime;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        openId = UUID.nameUUIDFromBytes((appId + ":" + device).getBytes()).toString().replace("-", "").toUpperCase();
        expiresTime = System.currentTimeMillis() + 7776000000L;
        try {
            post(listener, new JSONObject().put("ret", 0).put("openid", openId)
                    .put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase())
                    .put("expires_in", 7776000).put("msg", ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    public int reAuth(Activity activity, String scope, IUiListener listener) {
        return login(activity, scope, listener);
    }

    /** The answer to login() is delivered by login() itself, so no activity result is awaited. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** What shareToQQ handed to mobile QQ, oldest first. */
    public static final List<Bundle> SHARED = new CopyOnWriteArrayList<Bundle>();

    /** Mobile QQ shares what params describe; listener may be null. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        SHARED.add(params);
        if (listener != null) {
            try {
                post(listener, new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void requestAsync(final String graphPath, Bundle params, String httpMethod,
            final IRequestListener listener, final Object state) {
        // The call starts once the caller's current main-thread work is done (a network answer
        // takes longer than that).
        final Thread call = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    if (!isSessionValid()) {
                        json.put("ret", 100016).put("msg", "access token check failed");
                    } else if (graphPath.equals("oauth2.0/m_me")) {
                        json.put("client_id", appId).put("openid", openId);
                    } else if (graphPath.equals("user/get_simple_userinfo")) {
                        String figure = "http://qzapp.qlogo.example/qzapp/" + appId + "/" + openId;
                        json.put("ret", 0).put("msg", "").put("nickname", "QQ用户" + openId.substring(0, 6))
                                .put("gender", "男").put("figureurl_qq_1", figure + "/40")
                                .put("figureurl_qq_2", figure + "/100");
                    } else {
                        listener.onHttpStatusException(new HttpStatusException("http status code error:404"), state);
                        return;
                    }
                    listener.onComplete(json, state);
                } catch (JSONException e) {
                    listener.onJSONException(e, state);
                }
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                call.start();
            }
        });
    }

    private static void post(final IUiListener listener, final JSONObject response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
