/*
 * Shows the full-screen first-run guide as a sliding set of pages with a row of three position
 * dots. Each page change updates the dots. The finish button records that the guide was shown,
 * opens the home activity, and finishes this one so Back does not return to it.
 */
package com.gallavan.browser.app.Activities;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.w.song.widget.scroll.SlidePageView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;

public class GuidePageActivity extends GallaVanBrowserActivity {
	private SlidePageView slidePageView;
	private RelativeLayout dotLayout;
	private ImageView dotView_1;
	private ImageView dotView_2;
	private ImageView dotView_3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fullscreen flags are set before setContentView, so the layout fills the whole screen
		// from its first draw.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.guide_page_view);
		
		slidePageView = (SlidePageView) findViewById(R.id.slide_view);
		dotLayout = (RelativeLayout) findViewById(R.id.dot_layout);
		dotView_1 = (ImageView) findViewById(R.id.dot_view_1);
		dotView_2 = (ImageView) findViewById(R.id.dot_view_2);
		dotView_3 = (ImageView) findViewById(R.id.dot_view_3);
		
		slidePageView.setOnPageViewChangedListener(new SlidePageView.OnPageViewChangedListener() {
			@Override
			public void OnPageViewChanged(int currPagePosition, View currPageView) {
				updateDotView(currPagePosition);
			}
		});
		
		findViewById(R.id.finish_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The shown flag is saved before leaving, so later launches can skip the guide.
				SharedPreUtility.getSharedPre(GuidePageActivity.this).setGuidePageShowed();
				ActivityUtility.gotoHomeActivity(GuidePageActivity.this);
				finish();
			}
		});
	}
	
	/**
	 * Valid positions are 0 to 2, and any other position, such as 3, hides the dot row. Otherwise
	 * all three dots are reset to normal, and then only the dot for the current page is
	 * highlighted.
	 */
	private void updateDotView(int currPagePosition) {
		if (currPagePosition < 0 || currPagePosition > 2) {
			dotLayout.setVisibility(View.GONE);
			return;
		}
		
		dotLayout.setVisibility(View.VISIBLE);
		dotView_1.setImageResource(R.drawable.slide_page_dot_normal);
		dotView_2.setImageResource(R.drawable.slide_page_dot_normal);
		dotView_3.setImageResource(R.drawable.slide_page_dot_normal);
		
		if (currPagePosition == 0) {
			dotView_1.setImageResource(R.drawable.slide_page_dot_highlight);
		} else if (currPagePosition == 1) {
			dotView_2.setImageResource(R.drawable.slide_page_dot_highlight);
		} else if (currPagePosition == 2) {
			dotView_3.setImageResource(R.drawable.slide_page_dot_highlight);
		}
	}
	
}
