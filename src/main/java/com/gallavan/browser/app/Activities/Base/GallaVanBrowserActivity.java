package com.gallavan.browser.app.Activities.Base;

import android.app.Activity;

import com.gallavan.browser.app.View.NavigationBar;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the old screens: builds the navigation bar over the content and, as GWDCompare turns
 * the automatic activity tracking off, reports each screen as a page.
 */
public class GallaVanBrowserActivity extends Activity {
	protected NavigationBar navigationBar;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		navigationBar = new NavigationBar(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
