/*
 * Logs a user in with a POST to the auth host, either with email and password or with a
 * third-party account's uid, nickname and avatar. The constructor used decides which fields are
 * set. buildUrlQuery and fillPostData both branch on the same accountType test, so the request
 * path and the posted fields stay matched. Only the "result" string of the JSON response is handed
 * back, wrapped in a WebOperationRequestResult.
 */
package com.gallavan.browser.app.Network.WebOperations;

import android.content.Context;

import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.SHA1;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * LoginOperation
 * <p>
 * 	用户登录（邮箱密码登录或第三方账号登录）
 * <p>
 * 
 */
public class LoginOperation extends WebOperation {
	
	private String email;
	private String password;
	private String uid;
	private String userName;
	private String imgUrl;
	/**
	 * The email/password constructor leaves this at 0, and both branching methods compare it with
	 * User.AccountType.GWD_ACCOUNT.
	 */
	private int accountType = 0;
	
	/**
	 * For third-party logins, email and password stay null, and accountType is posted as "pl" and
	 * also folded into the signed key.
	 */
	public LoginOperation(int accountType, String uid, String userName, String imgUrl, WebOperationCallback webOperationCallback) {
		super(webOperationCallback);
		
		this.accountType   = accountType;
		this.uid           = uid;
		this.userName      = userName;
		this.imgUrl        = imgUrl;
	}
	
	public LoginOperation(String email, String password, WebOperationCallback webOperationCallback) {
		super(webOperationCallback);

		this.email = email;
		this.password = password;
	}

	@Override
	public HttpMethod getMethod() {
		return HttpMethod.Post;
	}

	@Override
	public String buildUrlQuery() {
		
		// This is the same test fillPostData uses, so each path receives the field set built for
		// it.
		if (this.accountType==User.AccountType.GWD_ACCOUNT)
			return "/app/login";
		else
			return "/app/user_oauth";
	}
	
	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseString) {
		
		GallaVanBrowserLog.log("LoginResult", responseString);
		
		String result = null;
		try {
			
			JSONObject jsonObject         = new JSONObject(responseString);
			// If the body is not JSON or has no "result" key, the exception is swallowed and
			// result stays null, so the callback gets a result wrapping null.
			result = jsonObject.getString("result");

		} catch (JSONException e) {
		}
		
		return new WebOperationRequestResult(result);
	}

	@Override
	public void fillPostData(List<NameValuePair> data) {
		
		if (this.accountType==User.AccountType.GWD_ACCOUNT) {
			data.add(new BasicNameValuePair("email",  email));
			data.add(new BasicNameValuePair("password", password));
		} else {
			data.add(new BasicNameValuePair("pl",     String.valueOf(this.accountType)));
			data.add(new BasicNameValuePair("uid",    this.uid));
			data.add(new BasicNameValuePair("nick",   this.userName));
			data.add(new BasicNameValuePair("avatar", this.imgUrl));
			//SHA1
			String key = String.valueOf(accountType) + "_" + uid + "_" + "gallavan_" + userName + "_" +imgUrl;
			SHA1 sha1 = new SHA1();
			String result = sha1.getDigestOfString(key.getBytes());
			data.add(new BasicNameValuePair("key", result));
		}
	}
	
	@Override
	protected String getServerAddress() {
		return NetworkConfig.OnlineHost_AUTH();
	}
	
}
