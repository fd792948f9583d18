/* Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk): members the app calls only. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The share API: the Weibo app counts as installed when the package manager knows
 * "com.sina.weibo"; sent requests are recorded in SENT; the app's answer comes back as an intent
 * with the extras RESP_ERRCODE and RESP_ERRSTR.
 */
public class WeiboShareSDK {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String RESP_ERRCODE = "_weibo_resp_errcode";
    public static final String RESP_ERRSTR = "_weibo_resp_errstr";
    public static final List<SendMultiMessageToWeiboRequest> SENT =
            Collections.synchronizedList(new ArrayList<SendMultiMessageToWeiboRequest>());

    public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return isWeiboAppInstalled();
            }

            @Override
            public boolean isWeiboAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                if (!isWeiboAppInstalled() || request.multiMessage == null) return false;
                SENT.add(request);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(RESP_ERRCODE)) return false;
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(RESP_ERRCODE, 0);
                response.errMsg = intent.getStringExtra(RESP_ERRSTR);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
