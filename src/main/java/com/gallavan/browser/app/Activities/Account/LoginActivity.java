/*
 * Drives sign-in for subclasses. Either login overload records account details on the shared User,
 * shows a progress dialog and queues a LoginOperation whose callback routes to onLoginSucceded or
 * onLoginFailed. A successful reply is parsed for user id and name, then the auth token and email
 * are read from cookies the User holds, and getUserInfo runs last. Every reply path clears
 * isDialogShown and dismisses the dialog, so a later login can show it again.
 */
package com.gallavan.browser.app.Activities.Account;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperation.WebOperationCallback;
import com.gallavan.browser.app.Network.WebOperation.WebOperationHttpException;
import com.gallavan.browser.app.Network.WebOperation.WebOperationRequestResult;
import com.gallavan.browser.app.Network.WebOperations.LoginOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LoginActivity extends GallaVanBrowserNetworkActivity {
	public static final String IS_NEW_REG_KEY = "isNewRegister";

	/**
	 * Id passed to showDialog and dismissDialog; onCreateDialog maps it to the logging-in progress
	 * dialog.
	 */
	protected final static int LOGIN_DIALOG = 1;
	/**
	 * Guards only the password login path against calling showDialog again while a login is out;
	 * the reply resets it.
	 */
	protected boolean isDialogShown = false;

	/**
	 * An empty username or password only shows a hint toast and sends nothing. Otherwise the
	 * password, the username (stored as email) and the account type are saved on User before the
	 * request, so they are in place when the callback runs.
	 */
	protected void login(final int account, final String username,
			final String password) {
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, R.string.login_username_hint,
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.login_password_hint,
					Toast.LENGTH_LONG).show();
		} else {
			if (!isDialogShown) {
				isDialogShown = true;
				showDialog(LOGIN_DIALOG);
			}
			User.getUser(this).setPassword(password);
			User.getUser(this).setEmail(username);
			User.getUser(this).setAccountType(account);
			getScheduler().sendOperation(
					new LoginOperation(username, password,
							new WebOperationCallback() {
								@Override
								public void operationExecutedSuccess(
										WebOperation operation,
										WebOperationRequestResult data) {
									LoginActivity.this.onLoginSucceded(data);
								}

								@Override
								public void operationExecutedFailed(
										WebOperation operation,
										Exception exception) {
									LoginActivity.this.onLoginFailed(exception);
								}

							}));
		}
	}

	/**
	 * Sends the account type with uid, user name and image URL instead of a password. Unlike the
	 * other overload, it shows the dialog without checking isDialogShown and stores only the
	 * account type up front.
	 */
	protected void login(final int accountType, String uid, String userName,
			String imgUrl) {
		showDialog(LOGIN_DIALOG);
		User.getUser(this).setAccountType(accountType);
		getScheduler().sendOperation(
				new LoginOperation(accountType, uid, userName, imgUrl,
						new WebOperationCallback() {
							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperationRequestResult data) {
								LoginActivity.this.onLoginSucceded(data);
							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation, Exception exception) {
								LoginActivity.this.onLoginFailed(exception);
							}

						}));
	}

	protected void onLoginSucceded(WebOperationRequestResult data) {
		String result = (String) data.getResponseContent();
		isDialogShown = false;

		// A reply without a readable result fails like a network error. "0" means the credentials
		// were rejected.
		if (result == null) {
			onLoginFailed(null);
			return;
		}
		if (result.equals("0")) {
			try {
				dismissDialog(LOGIN_DIALOG);
			} catch (IllegalArgumentException ex) {
			}
			Toast.makeText(LoginActivity.this, R.string.username_error,
					Toast.LENGTH_LONG).show();
		} else {
			try {
				dismissDialog(LOGIN_DIALOG);
			} catch (IllegalArgumentException ex) {
			}
			// The limit of 3 keeps any further hyphens in the last part. For example,
			// "1-42-Ann-Lee" gives ["1", "42", "Ann-Lee"], so the user id is "42" and the name is
			// "Ann-Lee".
			String[] strs = result.split("-", 3);

			if (result.startsWith("1-") && strs.length == 3) {
				User.getUser(LoginActivity.this).setUsername(strs[2]);
				User.getUser(LoginActivity.this).setUserId(strs[1]);
			}

			// 获取Authorization
			String[] cookies = User.getUser(LoginActivity.this).getCookie()
					.split(";");
			try {
				// Only the first cookie segment is read, so "plt_auth=abc; path=/" yields the auth
				// value "abc". Exceptions here are swallowed and do not stop the login.
				if (cookies[0].startsWith("plt_auth")) {
					User.getUser(LoginActivity.this).setAuth(
							cookies[0].replace("plt_auth=", ""));
				}
			} catch (Exception ex) {
			}

			// 如果cookie中有没有带邮箱，则使用输入的邮箱
			String[] emailCookies = User.getUser(LoginActivity.this)
					.getEmailCookie().split(";");
			try {
				// The email cookie value is URL-decoded as GBK; if that charset is unsupported,
				// the still-encoded value is stored instead.
				if (emailCookies[0].startsWith("plt_user_email")) {
					User.getUser(LoginActivity.this).setEmail(
							URLDecoder.decode(
									emailCookies[0].replace(
											"plt_user_email=", "")
											, "GBK"));
				}
			} catch (UnsupportedEncodingException e) {
				User.getUser(LoginActivity.this).setEmail(
						emailCookies[0].replace("plt_user_email=", ""));
			} catch (Exception ex) {
			}

			// Runs only after the user fields above are set; in this class it does nothing.
			getUserInfo();
		}
	}

	protected void onLoginFailed(Exception exception) {
		isDialogShown = false;
		try {
			dismissDialog(LOGIN_DIALOG);
		} catch (IllegalArgumentException ex) {
		}
		// A null exception, as passed for a reply without content, fails the instanceof test and
		// gets the generic network error. Only HTTP 401 gets the username_error message.
		if (exception instanceof WebOperationHttpException) {
			WebOperationHttpException httpException = (WebOperationHttpException) exception;
			if (httpException.getHttpCode() == 401) {
				Toast.makeText(LoginActivity.this, R.string.username_error,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		Toast.makeText(LoginActivity.this, R.string.default_network_error,
				Toast.LENGTH_LONG).show();
	}

	protected void getUserInfo() {

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Android calls this the first time showDialog uses an id and reuses the dialog
		// afterwards; unknown ids fall through to the superclass.
		switch (id) {
		case LOGIN_DIALOG:
			dialog = DialogUtil.createProgressDialog(this,
					getString(R.string.loggingin_hint), null);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

}
