/*
 * Full-screen splash that gathers device and version info and starts the daily-request and
 * announcement fetches. It asks for update info only on Wi-Fi. After 1.5 seconds it opens either
 * the home page or the guide page and finishes.
 */
package com.gallavan.browser.app.Activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Manager.AnnounceManager;
import com.gallavan.browser.app.Manager.DailyRequestManager;
import com.gallavan.browser.app.Manager.UpdateManager;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.DeviceUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;

public class WelcomeActivity extends GallaVanBrowserNetworkActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome_view);

		// 获取设备信息
		DeviceUtility.getInstance(this);

		// 获取版本信息
		try {
			GallaVanBrowser.currentVersionCode = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionCode;
			GallaVanBrowser.currentVersionName = getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Fallback values used when the package info cannot be looked up.
			GallaVanBrowser.currentVersionCode = 1;
			GallaVanBrowser.currentVersionName = "1.0";
		}

		// 请求每日信息
		DailyRequestManager.getInstance(this).getNewDailyRequest();
		// 获取公告
		AnnounceManager.getInstance(this).getAnnounceNotification();

		// 在WIFI的情况下获取版本更新信息
		try {
			// Any exception while checking connectivity is swallowed so the splash still proceeds;
			// with no active network, no update request is made.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getActiveNetworkInfo();
			if (network != null
					&& network.getType() == ConnectivityManager.TYPE_WIFI) {
				UpdateManager.getInstance(this).getUpdateInfo();
			}
		} catch (Exception ex) {

		}

		// The background thread only posts the task. The Handler is bound to the main looper, so
		// navigation and finish run on the UI thread 1500 ms later.
		new Thread(new Runnable() {

			@Override
			public void run() {
				new Handler(getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						// The guide page is shown until the shared preferences record it as seen.
						if (SharedPreUtility.getSharedPre(
								WelcomeActivity.this).isGuidePageShowed()) {
							ActivityUtility
									.gotoHomeActivity(WelcomeActivity.this);
						} else {
							ActivityUtility
									.gotoGuidePageActivity(WelcomeActivity.this);
						}
						finish();
					}
				}, 1500);
			}

		}).start();
	}
}
