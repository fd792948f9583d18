/*
 * Runs a QQ login through the Tencent SDK and returns the user's openid, nickname and avatar URL
 * to the caller as extras under UID, NICK_NAME and IMG_URL. onCreate finishes at once when no
 * network is active. Otherwise it either asks the m_me endpoint for the openid, when the SDK
 * session is still valid, or starts the SDK login and parses the openid from its completion JSON.
 * parseOpenId then always requests the simple user info, and parseUserInfo sets RESULT_OK and
 * finishes. The openId, nickname and avatarUrl fields carry state between these asynchronous
 * steps, while failures, errors and cancels finish without setting a result.
 */
package com.gallavan.browser.app.Activities.Account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.DialogUtil;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentSsoOauth2Activity extends GallaVanBrowserNetworkActivity {
    /**
     * Comma-separated permission list passed only to mTencent.login; reAuth is given the
     * listener's mScope instead.
     */
    private static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends," +
            "add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info," +
            "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
    /**
     * Extra keys under which parseUserInfo hands the openid, nickname and avatar URL back to the
     * caller.
     */
    public static final String UID = "uid";
    public static final String NICK_NAME = "nick_name";
    public static final String IMG_URL = "img_url";
    private int accountType;
    private Tencent mTencent;
    /**
     * Set by parseOpenId and left null if no response carried an "openid" key, in which case the
     * UID extra is null.
     */
    private String openId;
    /**
     * Both set by parseUserInfo; a missing key leaves the field null and its extra null.
     */
    private String nickname;
    private String avatarUrl;
    private TextView titleView;
    /**
     * Dialog id built in onCreateDialog, shown by getUserInfo, dismissed by parseUserInfo or
     * removed by failToOAuthLogin.
     */
    private static final int LOADING = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_for_third_view);
        // accountType is fixed to QQ_ACCOUNT, so only the QQ title branch can run.
        accountType = User.AccountType.QQ_ACCOUNT;
        titleView = (TextView)findViewById(R.id.navigation_title);
        if (accountType == User.AccountType.SINA_ACCOUNT){
            titleView.setText("新浪微博账号授权登录");
        } else if (accountType == User.AccountType.QQ_ACCOUNT) {
            titleView.setText("QQ账号授权登录");
        }

        // 检查网络可用性
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, so both checks are needed
        // before any SDK call.
        NetworkInfo nw = cm.getActiveNetworkInfo();
        if (nw == null || !nw.isAvailable()) {
            Toast.makeText(this, "无法连接到网络,请检查网络配置",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // QQ 登录，使用 SDK 对 OpenAPI 的封装
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                this.getApplicationContext());
        // A valid saved session skips the login screen and goes straight to the openid request;
        // otherwise the login listener logs the completion JSON and parses the openid from it.
        if (mTencent != null && mTencent.isSessionValid()) {
            getOpenId();
        } else {
            BaseUiListener listener = new BaseUiListener(){
                @Override
                protected void doComplete(JSONObject values) {
                    super.doComplete(values);
                    showResult(values.toString());
                    parseOpenId(values.toString());
                }
            };
            mTencent.login(this, SCOPE, listener);
        }
    }

    /**
     * needReAuth is true only here, so a ret of 100030 on the openid request is the one case that
     * starts reAuth.
     */
    private void getOpenId() {
        mTencent.requestAsync("oauth2.0/m_me", null, "GET",
                new BaseApiListener("m_me", true), null);
    }

    /**
     * The listener's scope "get_user_info", not the request path, is what makes doComplete call
     * parseUserInfo. The response handler is posted to the UI thread, so when this runs on the UI
     * thread showDialog finishes before parseUserInfo dismisses the dialog.
     */
    private void getUserInfo() {
        mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new BaseApiListener("get_user_info", false), null);
        showDialog(LOADING);
    }

    /**
     * Bad JSON or a missing "openid" key leaves openId unchanged, and the flow still moves on to
     * getUserInfo.
     */
    private void parseOpenId(String openIdStr) {
        try {
            JSONObject jsonObject = new JSONObject(openIdStr);
            if (jsonObject.has("openid")) {
                openId = jsonObject.getString("openid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getUserInfo();
    }

    /**
     * Reads figureurl_qq_2 and nickname, then always returns RESULT_OK, even on bad JSON. For
     * example, {"nickname":"a"} yields NICK_NAME "a" and IMG_URL null.
     */
    private void parseUserInfo(String userInfoStr){
        try {
            JSONObject jsonObject = new JSONObject(userInfoStr);
            if(jsonObject.has("figureurl_qq_2")){
                avatarUrl = jsonObject.getString("figureurl_qq_2");
            }
            if(jsonObject.has("nickname")){
                nickname = jsonObject.getString("nickname");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dismissDialog(LOADING);
        Intent intent = new Intent();
        intent.putExtra(UID, openId);
        intent.putExtra(NICK_NAME, nickname);
        intent.putExtra(IMG_URL, avatarUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Called from the SDK's worker thread too, so it runs on the UI thread; the dialog is not shown
     * yet when the openid request fails.
     */
    private void failToOAuthLogin (){
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(TencentSsoOauth2Activity.this, "认证失败", Toast.LENGTH_SHORT).show();
                removeDialog(LOADING);
                finish();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id){
            case LOADING:
                dialog = DialogUtil.createProgressDialog(TencentSsoOauth2Activity.this,  "正在登录", null);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Writes the string through GallaVanBrowserLog under the tag "1"; nothing is shown to the
     * user.
     */
    private void showResult(String result) {
        GallaVanBrowserLog.log("1", result);
    }

    /**
     * Routes a response by mScope: "m_me" parses the openid and "get_user_info" parses the
     * profile, while any other scope only gets the ret check. The SDK answers on its worker
     * thread, so a response is handled on the UI thread. Every transport error finishes the
     * activity through failToOAuthLogin.
     */
    private class BaseApiListener implements IRequestListener {
        /**
         * The default "all" is always replaced by the constructor; the value picks the parser in
         * doComplete and is the scope handed to reAuth.
         */
        private String mScope = "all";
        private Boolean mNeedReAuth = false;

        public BaseApiListener(String scope, boolean needReAuth) {
            mScope = scope;
            mNeedReAuth = needReAuth;
        }

        @Override
        public void onComplete(final JSONObject response, final Object state) {
            // Logs on the SDK's calling thread before the handling is posted.
            showResult("IRequestListener.onComplete:" + response.toString());
            runOnUiThread(new Runnable() {
                public void run() {
                    doComplete(response, state);
                }
            });
        }

        protected void doComplete(JSONObject response, Object state) {
            try {
                int ret = response.getInt("ret");
                // Only ret 100030 with mNeedReAuth set triggers reauthorization, whose result
                // goes on with the login; any other nonzero ret fails it.
                if (ret == 100030) {
                    if (mNeedReAuth) {
                        Runnable r = new Runnable() {
                            public void run() {
                                // The reAuth result goes back into parseOpenId, which then
                                // requests user info; its error and cancel handling come from
                                // BaseUiListener.
                                mTencent.reAuth(TencentSsoOauth2Activity.this, mScope, new BaseUiListener() {
                                    @Override
                                    protected void doComplete(JSONObject values) {
                                        parseOpenId(values.toString());
                                    }
                                });
                            }
                        };
                        // reAuth opens a screen, so it runs on the UI thread.
                        runOnUiThread(r);
                        // Returning here keeps the failed m_me body from being parsed or treated
                        // as a failure.
                        return;
                    }
                }
                // For example, a ret of 100030 from the user info request reaches this check,
                // because mNeedReAuth is false there, and fails like any other nonzero ret.
                if (ret != 0) {
                    failToOAuthLogin();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The raw body is logged, and control falls through to the scope dispatch below.
                Log.e("toddtest", response.toString());
            }
            // A body without a "ret" key, like the m_me answer, is parsed like a ret of 0.
            if (mScope.equals("m_me")){
                parseOpenId(response.toString());
            } else if (mScope.equals("get_user_info")) {
                parseUserInfo(response.toString());
            }
        }

        @Override
        public void onIOException(final IOException e, Object state) {
            // The exception message is only logged; there is no retry, and the activity finishes
            // with a toast.
            showResult("IRequestListener.onIOException:"
                    + e.getMessage());
            failToOAuthLogin();
        }

        @Override
        public void onMalformedURLException(final MalformedURLException e,
                                            Object state) {
            showResult("IRequestListener.onMalformedURLException" + e.toString());
            failToOAuthLogin();
        }

        @Override
        public void onJSONException(final JSONException e, Object state) {
            showResult("IRequestListener.onJSONException:" + e.getMessage());
            failToOAuthLogin();
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e,
                                              Object state) {
            showResult("IRequestListener.onConnectTimeoutException:"
                    + e.getMessage());
            failToOAuthLogin();
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e,
                                             Object state) {
            showResult("IRequestListener.SocketTimeoutException:"
                    + e.getMessage());
            failToOAuthLogin();
        }

        @Override
        public void onUnknowException(Exception e, Object state) {
            showResult("IRequestListener.onUnknowException:" + e.getMessage());
            failToOAuthLogin();
        }

        @Override
        public void onHttpStatusException(HttpStatusException e, Object state) {
            showResult("IRequestListener.HttpStatusException:" + e.getMessage());
            failToOAuthLogin();
        }

        @Override
        public void onNetworkUnavailableException(
                final NetworkUnavailableException e, Object state) {
            showResult("IRequestListener.onNetworkUnavailableException:"
                    + e.getMessage());
            failToOAuthLogin();
        }
    }

    /**
     * onError logs and finishes, while onCancel shows a toast and finishes.
     */
    private class BaseUiListener implements IUiListener{
        @Override
        public void onComplete(JSONObject response) {
            // Success is forwarded to doComplete so that subclasses override only the success path
            // and keep this error and cancel handling.
            doComplete(response);
        }

        /**
         * Empty by default; the login and reAuth listeners override this.
         */
        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
            showResult("onError:code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
            // Finishes without a result, so the caller gets RESULT_CANCELED.
            TencentSsoOauth2Activity.this.finish();
        }

        @Override
        public void onCancel() {
            showResult("onCancel");
            Toast.makeText(TencentSsoOauth2Activity.this, "取消授权认证", Toast.LENGTH_SHORT).show();
            TencentSsoOauth2Activity.this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded so that the SDK can deliver the login and reAuth outcomes to
        // their listeners.
        mTencent.onActivityResult(requestCode, resultCode, data);
    }
}
