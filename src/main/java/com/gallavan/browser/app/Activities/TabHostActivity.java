/*
 * Hosts HomeActivity as the single tab and, on each resume, selects the tab index taken from the
 * POSITION extra.
 */
package com.gallavan.browser.app.Activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.gallavan.browser.app.R;

public class TabHostActivity extends TabActivity {
	public static final String POSITION = "position";
	/**
	 * Static, so the last position given survives across instances; without the extra, the
	 * previous value (initially 0) is used.
	 */
	private static int position = 0;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_host_view);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(POSITION)) {
			position = extras.getInt(POSITION);
		}

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		mTabHost.addTab(mTabHost
				.newTabSpec("A")
				.setIndicator("One", null)
				.setContent(new Intent(this, HomeActivity.class)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTabHost.setCurrentTab(position);
	}
}
