/*
 * Shows a help screen as sliding pages with two position dots. The dots are refreshed only on page
 * changes, so their first state comes from the layout.
 */
package com.gallavan.browser.app.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.w.song.widget.scroll.SlidePageView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserActivity;
import com.gallavan.browser.app.R;

public class HelperActivity extends GallaVanBrowserActivity {
	private SlidePageView slidePageView;
	private RelativeLayout dotLayout;
	private ImageView dotView_1;
	private ImageView dotView_2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helper_view);
		
		slidePageView = (SlidePageView) findViewById(R.id.slide_view);
		dotLayout = (RelativeLayout) findViewById(R.id.dot_layout);
		dotView_1 = (ImageView) findViewById(R.id.dot_view_1);
		dotView_2 = (ImageView) findViewById(R.id.dot_view_2);
		
		slidePageView.setOnPageViewChangedListener(new SlidePageView.OnPageViewChangedListener() {
			@Override
			public void OnPageViewChanged(int currPagePosition, View currPageView) {
				updateDotView(currPagePosition);
			}
		});
	}
	
	/**
	 * Positions below 0 or above 2 hide the dot row. Position 0 highlights the first dot and
	 * position 1 the second. Position 2 keeps the row visible with both dots reset to normal.
	 */
	private void updateDotView(int currPagePosition) {
		if (currPagePosition < 0 || currPagePosition > 2) {
			dotLayout.setVisibility(View.GONE);
			return;
		}
		
		dotLayout.setVisibility(View.VISIBLE);
		dotView_1.setImageResource(R.drawable.slide_page_dot_normal);
		dotView_2.setImageResource(R.drawable.slide_page_dot_normal);
		
		if (currPagePosition == 0) {
			dotView_1.setImageResource(R.drawable.slide_page_dot_highlight);
		} else if (currPagePosition == 1) {
			dotView_2.setImageResource(R.drawable.slide_page_dot_highlight);
		}
	}
	
}
