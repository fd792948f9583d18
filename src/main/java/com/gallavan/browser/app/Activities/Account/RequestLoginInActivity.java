/*
 * Lets a user sign in with email and password, register, or sign in through Sina or QQ, then loads
 * the profile and returns RESULT_OK. Email login checks the address, lowercases it, and passes the
 * credentials to the inherited three-argument login. The Sina and QQ flows are started for a
 * result; their uid, nickname and image URL come back in onActivityResult, which passes them to
 * the four-argument login. getUserInfo fetches the profile under a progress dialog, copies it into
 * the User object and finishes with RESULT_OK, and a successful registration leads to the same
 * call. Each tracked tap first sends an analytics event naming its target.
 */
package com.gallavan.browser.app.Activities.Account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Dialog.CloudCollectInfoDialog;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Model.UserInfo;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetUserInfoOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RequestLoginInActivity extends LoginActivity {
	/**
	 * Dialog id that onCreateDialog maps to the profile-loading progress dialog; getUserInfo shows
	 * it and both of its callbacks dismiss it.
	 */
	private static final int LOAD_USER_INFO_DIALOG = 2213124;
	/**
	 * Sina and QQ use the request codes THIRD_PARTY_LOGIN_SINA and THIRD_PARTY_LOGIN_QQ, which
	 * onActivityResult matches, so this value must stay different from both.
	 */
	private static final int REQUEST_REGISTER = 3;
	/**
	 * Boolean intent extra read in onCreate; when the extras or the key are absent, showHelpDialog
	 * stays false.
	 */
	public static final String SHOW_HELP_DIALOG = "show_help_dialog";
	private EditText emailView;
	private EditText passwordView;
	private UserInfo userInfo;
	/**
	 * Tracks whether the password is shown as plain text; it starts false, so the first tap on the
	 * toggle takes the reveal branch.
	 */
	private boolean isShowPassword = false;
	private ImageView passwordSlideView;
	private boolean showHelpDialog = false;
	/**
	 * Built once in onCreate and reused each time the help item is tapped.
	 */
	private CloudCollectInfoDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.request_login_view);
		
		emailView = (EditText)this.findViewById(R.id.email);
		passwordView = (EditText)this.findViewById(R.id.password);
		
		// Prefills the address stored on User, so a returning user only has to type the password.
		if(!TextUtils.isEmpty(User.getUser(this).getEmail()))
			emailView.setText(User.getUser(this).getEmail());
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null&&extras.containsKey(SHOW_HELP_DIALOG))
			showHelpDialog= extras.getBoolean(SHOW_HELP_DIALOG);
		else
			showHelpDialog= false;
		
		passwordSlideView = (ImageView)findViewById(R.id.password_slide_view);
		passwordSlideView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap flips isShowPassword and swaps both the transformation method and the
				// icon. Both branches then put the cursor after the last character, so typing
				// continues at the end.
				if(!isShowPassword){
					isShowPassword = true;
					passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordSlideView.setImageResource(R.drawable.icon_slide_on);
					
					CharSequence text = passwordView.getText();
		            if (text instanceof Spannable) {
		                Spannable spanText = (Spannable)text;
		                Selection.setSelection(spanText, text.length());
		            }
				}else{
					isShowPassword = false;
					passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordSlideView.setImageResource(R.drawable.icon_slide_off);
					
					CharSequence text = passwordView.getText();
		            if (text instanceof Spannable) {
		                Spannable spanText = (Spannable)text;
		                Selection.setSelection(spanText, text.length());
		            }
				}
				
			}});
		
		TextView loginButton = (TextView)this.findViewById(R.id.login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "to" value names the tapped target; every tracked button sends the same
				// event id and differs only in this value.
				HashMap<String, String> map = new HashMap<String,  String>();
		        map.put("to", "Login");
		        MobclickAgent.onEvent(RequestLoginInActivity.this,"RequestLoginInActivityClickEvent", map);

				login();
			}
		});
		
		TextView registerButton = (TextView)this.findViewById(R.id.register);
		registerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String,  String>();
		        map.put("to", "Register");
		        MobclickAgent.onEvent(RequestLoginInActivity.this,"RequestLoginInActivityClickEvent", map);

				// Registration is started for a result with REQUEST_REGISTER; onActivityResult
				// loads the profile when it comes back with RESULT_OK.
				ActivityUtility.gotoRegisterActivity(RequestLoginInActivity.this, REQUEST_REGISTER);
			}
		});
		
		this.findViewById(R.id.sina_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String,  String>();
		        map.put("to", "ThirdPartyLoginActivity_Sina");
		        MobclickAgent.onEvent(RequestLoginInActivity.this,"RequestLoginInActivityClickEvent", map);

				// This request code lets onActivityResult read the uid, nick_name and img_url
				// extras that the Sina activity returns.
				ActivityUtility.gotoSinaSsoOAuth2Activity(RequestLoginInActivity.this,THIRD_PARTY_LOGIN_SINA);
			}
		});
		
		this.findViewById(R.id.qq_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String,  String>();
		        map.put("to", "ThirdPartyLoginActivity_QQ");
		        MobclickAgent.onEvent(RequestLoginInActivity.this,"RequestLoginInActivityClickEvent", map);

				ActivityUtility.gotoTencentSsoOauth2Activity(RequestLoginInActivity.this,THIRD_PARTY_LOGIN_QQ);
			}
		});
		
		this.findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Finishing without setResult gives the caller RESULT_CANCELED.
				finish();
			}
			
		});
		
		//==============<帮助对话框>==================
		dialog = new CloudCollectInfoDialog(this);
		this.findViewById(R.id.cloud_collect_info_item).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String,  String>();
		        map.put("to", "show_dialog");
		        MobclickAgent.onEvent(RequestLoginInActivity.this,"RequestLoginInActivityClickEvent", map);

				dialog.getDialog().show();
			}
			
		});
		//==============</帮助对话框>==================
	}

	
	/**
	 * Checks the address first, then the password, and shows a toast and returns at the first
	 * failure, so no request is sent unless both pass.
	 */
	private void login(){
		String email = emailView.getEditableText().toString().trim();
		// Trim has already removed the outer spaces, so this catches only an empty field; an inner
		// space is rejected by the pattern below.
		if(email.replace(" ", "").equals("")){
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(!email.matches("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+")) {
		    Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
			return ;
		}
		email = email.toLowerCase();
		String password = passwordView.getEditableText().toString().trim();
		if(password.replace(" ", "").equals("")){
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The field is cleared before the request while the local copy is still passed on, so the
		// typed password leaves the screen whatever the outcome.
		passwordView.getEditableText().clear();
		login(User.AccountType.GWD_ACCOUNT, email,password);
	}
	
	@Override
	protected void getUserInfo(){
		// The dialog is shown before sending, because dismissDialog in either callback is valid
		// only for an id already shown through showDialog.
		showDialog(LOAD_USER_INFO_DIALOG);
		String userId = User.getUser(this).getUserId();
		this.getScheduler().sendOperation(new GetUserInfoOperation(userId, userId, new WebOperation.WebOperationCallback(){

			@Override
			public void operationExecutedSuccess(
					WebOperation operation,
					WebOperation.WebOperationRequestResult data) {
				userInfo = (UserInfo)data.getResponseContent();
				dismissDialog(LOAD_USER_INFO_DIALOG);
				// A success with no content counts as a failure: a toast appears and the screen
				// stays open without marking the user logged in.
				if(userInfo == null){
					Toast.makeText(RequestLoginInActivity.this, getString(R.string.load_user_info_fail), Toast.LENGTH_SHORT).show();
					return ;
				}
				User.getUser(RequestLoginInActivity.this).setIsLoggedIn(true);
				User.getUser(RequestLoginInActivity.this).setNickname(userInfo.nickname);
				User.getUser(RequestLoginInActivity.this).setSexType(userInfo.sexType);
				// Joins the three location parts with single spaces; for example "P", "C1" and
				// "C2" become "P C1 C2".
				User.getUser(RequestLoginInActivity.this).setAddress(userInfo.province+" "+userInfo.city_1+" "+userInfo.city_2);
				User.getUser(RequestLoginInActivity.this).setFollowingCount(userInfo.followingCount);
				User.getUser(RequestLoginInActivity.this).setFollowerCount(userInfo.followerCount);
				User.getUser(RequestLoginInActivity.this).setUserIconUrl(userInfo.getImgUrl_75());
				
				// RESULT_OK tells the caller that login and profile loading both finished.
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void operationExecutedFailed(WebOperation operation,
					Exception exception) {
				
				// After a network failure the activity stays open, so the user can try again.
				dismissDialog(LOAD_USER_INFO_DIALOG);
				Toast.makeText(RequestLoginInActivity.this, R.string.default_network_error, Toast.LENGTH_LONG).show();
			}
			
		}));
	}
	
	
	/**
	 * showDialog calls this the first time an id is used. Ids other than LOAD_USER_INFO_DIALOG go
	 * to the superclass, so its dialogs keep working.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		case LOAD_USER_INFO_DIALOG:
			dialog = DialogUtil.createProgressDialog(this, this.getString(R.string.load_user_info), null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		
		}
		return dialog;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A registration result goes straight to loading the profile, without calling login.
		if(requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK){
			getUserInfo();
		}else if(requestCode == THIRD_PARTY_LOGIN_SINA && resultCode == Activity.RESULT_OK){
			Bundle extras = data.getExtras();
			// The keys come from SinaSsoOAuth2Activity, which puts the uid in as a decimal string.
			String uid = extras.getString(SinaSsoOAuth2Activity.UID);
			String screen_name = extras.getString(SinaSsoOAuth2Activity.NICK_NAME);
			String avatar_large = extras.getString(SinaSsoOAuth2Activity.IMG_URL);
			login(User.AccountType.SINA_ACCOUNT, uid, screen_name, avatar_large);
		}else if(requestCode == THIRD_PARTY_LOGIN_QQ && resultCode == Activity.RESULT_OK){
			Bundle extras = data.getExtras();
			// These literal keys have the same text as SinaSsoOAuth2Activity.UID, NICK_NAME and
			// IMG_URL.
			String uid = extras.getString("uid");
			GallaVanBrowserLog.log("uid", uid);
			String screen_name = extras.getString("nick_name");
			GallaVanBrowserLog.log("nickname", screen_name);
			String avatar_large = extras.getString("img_url");
			GallaVanBrowserLog.log("avatar_large", avatar_large);
			login(User.AccountType.QQ_ACCOUNT, uid, screen_name, avatar_large);
		}
		
		// Runs for every request code, including the ones matched above, so the superclass still
		// sees each result.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
