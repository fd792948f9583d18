/*
 * Collects email, nickname and password, validates them locally and posts a RegisterOperation
 * while a progress dialog shows. The server's reply string picks the toast message. A reply
 * starting with "1-" marks the user logged in on the shared User, stores the id, account type and
 * any auth cookie, then returns RESULT_OK and finishes. Network failures dismiss the dialog and
 * show a generic error.
 */
package com.gallavan.browser.app.Activities.Account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperation.WebOperationCallback;
import com.gallavan.browser.app.Network.WebOperation.WebOperationRequestResult;
import com.gallavan.browser.app.Network.WebOperations.RegisterOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.DialogUtil;
import com.gallavan.browser.app.Utility.HelperUtility;

public class RegisterActivity extends GallaVanBrowserNetworkActivity {
	private static final int LOAD_USER_INFO_DIALOG = 2;
	private final static int REGISTER_DIALOG = 1;
	private EditText emailEdit;
	private EditText nicknameEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.request_register_view);
		emailEdit = (EditText) this.findViewById(R.id.username);
		nicknameEdit = (EditText) this.findViewById(R.id.nickname);
		passwordEdit = (EditText) this.findViewById(R.id.password);

		Button registerBtn = (Button) this.findViewById(R.id.register);
		registerBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Each field is trimmed before validation and sending, so spaces around the input
				// are neither checked nor stored.
				String email = emailEdit.getEditableText().toString().trim();
				String nickname = nicknameEdit.getEditableText().toString()
						.trim();
				String password = passwordEdit.getEditableText().toString()
						.trim();

				if (verifyInput(email, nickname, password)) {
					register(email, nickname, password);
				}
			}

		});

		View cancelBtn = this.findViewById(R.id.top_navigator_back);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}

		});
	}

	private void register(final String email, final String nickname,
			final String password) {
		// Shown before the operation is queued; both callbacks dismiss it.
		showDialog(REGISTER_DIALOG);
		this.getScheduler().sendOperation(
				new RegisterOperation(email, nickname, password,
						new WebOperationCallback() {

							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperationRequestResult result) {
								dismissDialog(REGISTER_DIALOG);
								String response = (String) result
										.getResponseContent();

								// Default message for any reply not matched below; "2", "3" and
								// "4" select the email-taken, illegal-nickname and nickname-taken
								// messages.
								String tip = "对不起，注册失败，请重试";

								if (response.equals("2")) {
									tip = "注册失败，" + email + "已被注册";
								} else if (response.equals("3")) {
									tip = "注册失败，昵称" + nickname + "含有非法字符";
								} else if (response.equals("4")) {
									tip = "注册失败，昵称" + nickname + "已被占用";
								} else if (response.startsWith("1-")) {
									tip = "注册成功";
									User.getUser(RegisterActivity.this)
											.setIsLoggedIn(true);
									User.getUser(RegisterActivity.this)
											.setEmail(email);
									User.getUser(RegisterActivity.this)
											.setNickname(nickname);

									// Splitting "1-1234" gives ["1", "1234"], so the user id is
									// the text between the first hyphen and the next one, if any.
									String[] strs = response.split("-");
									User.getUser(RegisterActivity.this)
											.setUserId(strs[1]);
									// An email registration is a GWD_ACCOUNT.
									User.getUser(RegisterActivity.this)
											.setAccountType(User.AccountType.GWD_ACCOUNT);

									// 获取Authorization
									String[] cookies = User
											.getUser(RegisterActivity.this)
											.getCookie().split(";");
									try {
										// Follows the same rule as login: only the first cookie
										// segment is checked, "plt_auth=abc" stores "abc", and
										// errors are ignored.
										if (cookies[0]
												.startsWith("plt_auth")) {
											User.getUser(RegisterActivity.this)
													.setAuth(
															cookies[0]
																	.replace(
																			"plt_auth=",
																			""));
										}
									} catch (Exception ex) {

									}

									// The caller receives RESULT_OK; the toast below still runs
									// after finish, carrying the success tip.
									RegisterActivity.this.setResult(Activity.RESULT_OK);
									RegisterActivity.this.finish();
								}
								Toast.makeText(RegisterActivity.this, tip,
										Toast.LENGTH_LONG).show();

							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation,
									Exception exception) {
								try {
									dismissDialog(REGISTER_DIALOG);
								} catch (IllegalArgumentException ex) {
								}
								Toast.makeText(RegisterActivity.this,
										R.string.default_network_error,
										Toast.LENGTH_SHORT).show();
							}

						}

				));

	}

	/**
	 * Checks run in order and stop at the first failure, which shows its own toast; the method
	 * returns true only when every check passes.
	 */
	private boolean verifyInput(String email, String nickname, String password) {
		boolean legal = false;

		if (email.replace(" ", "").equals("")) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
		} else if (email
				.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+") == false) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
		} else if (email.length() > 32) {
			Toast.makeText(this, "邮箱也太长了吧", Toast.LENGTH_LONG).show();
		} else if (nickname.replace(" ", "").equals("")) {
			Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
		}
		else if (HelperUtility.getLenOfString(nickname) < 4) {
			Toast.makeText(this, "昵称至少4个字符，1个汉字算两个字符",
					Toast.LENGTH_LONG).show();
		} else if (HelperUtility.getLenOfString(nickname) > 14) {
			Toast.makeText(this, "昵称至多14个字符，1个汉字算两个字符",
					Toast.LENGTH_LONG).show();
		} else if (password.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(this, "密码至少6位", Toast.LENGTH_LONG).show();
		} else {
			legal = true;
		}

		return legal;

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// REGISTER_DIALOG uses an inline message, while LOAD_USER_INFO_DIALOG uses a string
		// resource.
		switch (id) {
		case REGISTER_DIALOG:
			dialog = DialogUtil.createProgressDialog(this, "正在注册,请稍后", null);
			break;
		case LOAD_USER_INFO_DIALOG:
			dialog = DialogUtil.createProgressDialog(this,
					getString(R.string.load_user_info), null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
