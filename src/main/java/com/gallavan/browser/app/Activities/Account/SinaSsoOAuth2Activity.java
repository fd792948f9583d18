/*
 * Runs Weibo single sign-on and returns the signed-in user's uid, nickname and large avatar URL to
 * the caller. onCreate starts authorization through SsoHandler, and onActivityResult hands the SSO
 * result to that handler, which calls AuthDialogListener. With a valid token, the token is stored,
 * api is built, and two chained requests run: getUid fills uid, then getWeiboUserInfo uses it and
 * finishes with RESULT_OK and three extras. A failure shows a toast and finishes without setting a
 * result.
 */
package com.gallavan.browser.app.Activities.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.DialogUtil;
import com.gallavan.browser.app.Weibo.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过新浪微博 SSO 授权登录，并返回用户的 uid、昵称和头像地址。
 */
public class SinaSsoOAuth2Activity extends GallaVanBrowserNetworkActivity {

	/**
	 * Id of the progress dialog that requestLogin shows and that success or failure dismisses.
	 */
	private static final int LOADING = 1;

	/**
	 * Extra keys of the result intent, which RequestLoginInActivity reads.
	 */
	public static final String UID = "uid";
	public static final String NICK_NAME = "nick_name";
	public static final String IMG_URL = "img_url";

	/** 封装了 "access_token"，"expires_in" */
	private static Oauth2AccessToken mAccessToken;

	/**
	 * Created in onCreate and kept so onActivityResult can pass the SSO result to it.
	 */
	private SsoHandler mSsoHandler;

	private String screen_name;
	private String name;
	private String profile_image_url;
	private String avatar_large;
	/**
	 * getUid sets this and getWeiboUserInfo reads it, so the info request must follow the uid
	 * request.
	 */
	private long uid;
	private Weibo mWeibo;
	/**
	 * Built only after a valid token in AuthDialogListener.onComplete; requestLogin must not run
	 * before that.
	 */
	private AccountAPI api;
	private int accountType;

	private TextView titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wv_for_third_view);
		// accountType is fixed at SINA_ACCOUNT, so the title always takes the Sina branch.
		accountType = User.AccountType.SINA_ACCOUNT;
		titleView = (TextView)findViewById(R.id.navigation_title);
		if(accountType == User.AccountType.SINA_ACCOUNT)
			titleView.setText("新浪微博账号授权登录");
		else if(accountType == User.AccountType.QQ_ACCOUNT)
			titleView.setText("QQ账号授权登录");
		// 创建微博实例
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY","http://www.app-site.example/");
		mSsoHandler = new SsoHandler(SinaSsoOAuth2Activity.this, mWeibo);
		// authorize only starts the SSO flow; its outcome arrives through onActivityResult and
		// then the listener, not as a return value.
		mSsoHandler.authorize(new AuthDialogListener());
		
	}
	
	private void requestLogin(){
		// The dialog is shown before the first request, so every later dismissDialog(LOADING)
		// refers to a dialog that has been shown.
		showDialog(LOADING);
		getUid();
	}
	
	private void getWeiboUserInfo(){
		// Any I/O or API error ends the flow through failToOAuthLogin.
		api.getUserInfo(uid, new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				failToOAuthLogin();
			}
			
			@Override
			public void onError(WeiboException e) {
				failToOAuthLogin();
			}
			
			@Override
			public void onComplete(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Each field is set only when its key is present; a missing key leaves the
					// earlier value, which is null on the first run.
					if(jsonObject.has("screen_name"))
						screen_name = jsonObject.getString("screen_name");
					if(jsonObject.has("name"))
						name = jsonObject.getString("name");
					if(jsonObject.has("profile_image_url"))
						profile_image_url = jsonObject.getString("profile_image_url");
					if(jsonObject.has("avatar_large"))
						avatar_large = jsonObject.getString("avatar_large");
					dismissDialog(LOADING);
					Intent intent = new Intent();
					// uid is sent as a decimal string, so 1234567 becomes "1234567".
					intent.putExtra(UID, String.valueOf(uid));
					intent.putExtra(NICK_NAME, screen_name);
					intent.putExtra(IMG_URL, avatar_large);
					setResult(Activity.RESULT_OK,intent);
					
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					failToOAuthLogin();
				}
			}
		});
	}
	
	private void getUid(){
		api.getUid(new RequestListener() {
			
			@Override
			public void onIOException(IOException e) {
				failToOAuthLogin();
			}
			
			@Override
			public void onError(WeiboException e) {
				failToOAuthLogin();
			}
			
			@Override
			public void onComplete(String response) {
				try {
					GallaVanBrowserLog.log("uid_response", response);
					JSONObject jsonObject = new JSONObject(response);
					// getLong throws when uid is missing or not numeric, and the catch turns that
					// into a failed login.
					uid = jsonObject.getLong("uid");
					GallaVanBrowserLog.log("uid", uid+"");
					// The second request is started only once uid has been set.
					getWeiboUserInfo();
				} catch (JSONException e) {
					e.printStackTrace();
					failToOAuthLogin();
				}
			}
		});
	}
	
	/**
	 * Finishes without setResult, so the caller receives RESULT_CANCELED. The API answers on a
	 * worker thread, so this runs on the UI thread.
	 */
	private void failToOAuthLogin(){
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(SinaSsoOAuth2Activity.this, "登录失败", Toast.LENGTH_SHORT).show();
				dismissDialog(LOADING);
				finish();
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case LOADING:
			dialog = DialogUtil.createProgressDialog(this, "正在登录", null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first; then the SSO handler receives every result.
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			// AuthDialogListener is called only after the result is passed on here.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 微博认证授权回调类。SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。
	 */
	private class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// values holds the token and its lifetime as strings, just as the SSO flow returned
			// them.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			mAccessToken = new Oauth2AccessToken(token, expires_in);
			// With an invalid token, no request is made and the activity finishes.
			if (mAccessToken.isSessionValid()) {

				// 保存 Token
				AccessTokenKeeper.keepAccessToken(SinaSsoOAuth2Activity.this,
						mAccessToken);
				// api must be set before requestLogin, because getUid calls it.
				api = new AccountAPI(mAccessToken);
				requestLogin();
			} else {
				finish();
			}
		}

		/**
		 * Like onCancel and onWeiboException, this shows a toast and finishes without setResult,
		 * so the caller gets RESULT_CANCELED.
		 */
		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"授权认证失败",
					Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "取消授权认证",
					Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"授权认证失败",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

}
