/*
 * Shares text, with optional image bytes supplied by subclasses, to Sina Weibo. prepareSendWeibo
 * stores the text and posts SINA_SHARE. sendWeibo opens the text editor when the token's session
 * is valid, and otherwise opens the SSO login, whose RESULT_OK reloads the token and opens the
 * editor with the stored text. The edited text comes back as the "text" extra, and addNewWeibo
 * posts it on a background thread, reporting success, failure or a repeat back through the
 * handler. accessToken is static, so every instance shares it, and each onCreate reloads it.
 */
package com.gallavan.browser.app.Activities.Base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Weibo.AccessTokenKeeper;
import com.weibo.net.Status;
import com.weibo.net.WeiboException;
import com.weibo.sdk.android.Oauth2AccessToken;

public class WeiboShareActivity extends GallaVanBrowserNetworkActivity {
    /**
     * A WeiboException with this status code selects SINA_SHARE_REPEAT instead of SINA_SHARE_FAIL.
     */
    private static final int WEIBO_REPEAT_CODE = 20019;
    /**
     * Handler message codes; SINA_LOGIN and EDIT_WEIBO are request codes matched in
     * onActivityResult.
     */
    private static final int SINA_SHARE = 777;
    private static final int SINA_SHARE_FAIL = 779;
    private static final int SINA_SHARE_OK = 780;
    private static final int SINA_SHARE_REPEAT = 788;
    private static final int SINA_LOGIN = 829;
    private static final int EDIT_WEIBO = 876;

    protected static Oauth2AccessToken accessToken;
    private String weiboStr = null;

    @SuppressLint({ "HandlerLeak", "HandlerLeak" })
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what == SINA_SHARE) {
                sendWeibo(weiboStr);
            } else if(msg.what == SINA_SHARE_OK){
                onShareToWeiboOk();
            } else if (msg.what == SINA_SHARE_FAIL){
                onShareToWeiboFail((String)msg.obj);
            } else if(msg.what == SINA_SHARE_REPEAT){
                // A repeat shows a fixed message instead of the exception text.
                onShareToWeiboFail("相同内容请间隔10分钟再发布哦");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accessToken = AccessTokenKeeper.readAccessToken(this);
    }

    protected void prepareSendWeibo(String weibo){
        // The text is kept in weiboStr so that onActivityResult can reuse it after a login detour.
        weiboStr = weibo;
        // 通过Handler发消息再发送微博
        handler.sendEmptyMessage(SINA_SHARE);
    }

    protected void sendWeibo(String weibo){//判断accessToken是否可用
        if(accessToken.isSessionValid()){
            editWeibo(weibo);
        } else {
            ActivityUtility.gotoSinaSsoOAuth2Activity(this, SINA_LOGIN);
        }
    }

    private void editWeibo(String weibo){
        ActivityUtility.gotoInputTextActivity(WeiboShareActivity.this, weibo, EDIT_WEIBO);
    }

    /**
     * Returning null makes addNewWeibo post text only; a subclass overrides this to attach an
     * image.
     */
    protected byte[] getImageBytes(){
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == SINA_LOGIN) {
            if(resultCode == RESULT_OK){
                accessToken = AccessTokenKeeper.readAccessToken(WeiboShareActivity.this);
                editWeibo(weiboStr);
            }
        } else if(requestCode == EDIT_WEIBO) {
            if(resultCode == RESULT_OK){
                // The editor is expected to return the edited text under the "text" extra.
                String text = data.getExtras().getString("text");
                addNewWeibo(text);
            }
        }
        // The superclass handler runs after the codes handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void addNewWeibo(final String text) {
        // The network call runs off the main thread, and its outcome returns through the handler
        // so that the toasts run on the handler's thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] content = getImageBytes();
                    if(content != null) {
                        Status.updateStatus(WeiboShareActivity.this, text, content, accessToken.getToken());
                    } else {
                        Status.updateStatus(WeiboShareActivity.this, text, accessToken.getToken());
                    }
                    handler.sendEmptyMessage(SINA_SHARE_OK);
                } catch (WeiboException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = SINA_SHARE_FAIL;
                    msg.obj = e.toString();
                    // For example, status 20019 becomes SINA_SHARE_REPEAT with the fixed message,
                    // while any other code stays SINA_SHARE_FAIL and carries e.toString().
                    if(e.getStatusCode() == WEIBO_REPEAT_CODE) {
                        msg.what = SINA_SHARE_REPEAT;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    /**
     * Default success and failure hooks only show a toast; subclasses may override them.
     */
    protected void onShareToWeiboOk(){
        showToast(getString(R.string.send_weibo_ok));
    }

    protected void onShareToWeiboFail(String message){
        showToast(getString(R.string.send_weibo_failed) + ": " + message);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
