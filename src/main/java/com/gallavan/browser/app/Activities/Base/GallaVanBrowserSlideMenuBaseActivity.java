package com.gallavan.browser.app.Activities.Base;

import com.gallavan.browser.app.R;

/**
 * Base of the collects screen: same sliding menu as the home screen, whose screenView holds the
 * filter list (slide_menu_screen_list_view).
 */
public class GallaVanBrowserSlideMenuBaseActivity extends GallaVanSubsSlideMenuBaseActivity {

	@Override
	protected int getScreenLayout() {
		return R.layout.slide_menu_screen_list_view;
	}
}
