package com.gallavan.browser.app.Activities.Base;

import android.os.Bundle;
import android.view.View;

import com.gallavan.browser.app.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Base of the home screen: its content lies over the account menu (screenView), which a
 * SlidingMenu shows beside it. Subclasses set the menu's side, offset and touch mode.
 */
public class GallaVanSubsSlideMenuBaseActivity extends GallaVanBrowserActivity {
	private SlidingMenu slidingMenu;
	protected View screenView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		screenView = getLayoutInflater().inflate(getScreenLayout(), slidingMenu, false);
		slidingMenu.setMenu(screenView);
	}

	protected int getScreenLayout() {
		return R.layout.slide_menu_screen_view;
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
		setContentView(slidingMenu);
		navigationBar = new com.gallavan.browser.app.View.NavigationBar(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
