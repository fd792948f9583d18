/*
 * Shows the plug_in_helper_view layout and adds no behaviour beyond what GallaVanBrowserActivity
 * provides.
 */
package com.gallavan.browser.app.Activities;

import android.os.Bundle;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserActivity;
import com.gallavan.browser.app.R;

public class PlugInHelperActivity extends GallaVanBrowserActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.plug_in_helper_view);
	}
}
