/*
 * Finds the navigation bar and its shadow in the activity or in one of its ancestors, and wraps
 * common changes to the title and the two buttons. The constructor picks which activity to search,
 * then initialize records whether the bar was found. Every title and button setter checks that
 * flag and does nothing when the bar is absent. setVisibility, getView and setShadowVisibility
 * skip the flag and use the found views directly.
 */
package com.gallavan.browser.app.View;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gallavan.browser.app.R;

public class NavigationBar {
	/**
	 * True only when the bar was found; set once, in initialize.
	 */
	private boolean isExist;
	private View navigationBar;
	private View shadow;

	public NavigationBar(Activity activity) {
		// Searches this activity's own layout when it has no parent, or when the parent's toString
		// contains TabHostActivity.
		if (activity.getParent()==null||activity.getParent().toString().contains("TabHostActivity")) {
			navigationBar = activity.findViewById(R.id.navigator_bar);
			shadow = activity.findViewById(R.id.navi_shadow);
			initialize();
		} else {
			// Otherwise searches the parent, or the grandparent when the parent has a parent of
			// its own; no higher level is searched.
			Activity parent = activity.getParent();
			if (parent.getParent() == null) {
				navigationBar = parent.findViewById(R.id.navigator_bar);
				shadow = parent.findViewById(R.id.navi_shadow);
				initialize();
			} else {
				navigationBar = parent.getParent().findViewById(R.id.navigator_bar);
				shadow = parent.getParent().findViewById(R.id.navi_shadow);
				initialize();
			}
		}
	}

	/**
	 * Shows the bar as soon as it is found; the shadow is not checked here.
	 */
	private void initialize() {
		if (navigationBar == null) {
			isExist = false;
		} else {
			isExist = true;
			navigationBar.setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String text) {
		if (isExist) {
			TextView titleView = (TextView) navigationBar.findViewById(R.id.navigation_title);
			titleView.setText(text);
		}
	}

	public void setRightButtonVisibility(int visibility) {
		if (isExist) {
			View rightButton = navigationBar.findViewById(R.id.navigation_right_button);
			rightButton.setVisibility(visibility);
		}
	}

	public void setLeftButtonVisibility(int visibility) {
		if (isExist) {
			View leftButton = navigationBar.findViewById(R.id.navigation_left_button);
			leftButton.setVisibility(visibility);
		}
	}

	public void setRightButton(String text, View.OnClickListener onClickListener) {
		if (isExist) {
			View rightButton = navigationBar.findViewById(R.id.navigation_right_button);
			rightButton.setOnClickListener(onClickListener);
			// The right button must be a TextView, or this cast throws.
			setButtonAttribute((TextView) rightButton, text);
		}
	}
	
	/**
	 * Sets a background drawable instead of text, so any earlier text stays.
	 */
	public void setRightButton(int id, View.OnClickListener onClilckListener) {
		if (isExist) {
			View rightButton = navigationBar.findViewById(R.id.navigation_right_button);
			rightButton.setBackgroundResource(id);
			rightButton.setOnClickListener(onClilckListener);
		}
	}

	public void setLeftButton(String text, View.OnClickListener onClickListener) {
		if (isExist) {
			View leftButton = navigationBar.findViewById(R.id.navigation_left_button);
			leftButton.setOnClickListener(onClickListener);
			setButtonAttribute((TextView) leftButton, text);
		}
	}

	private void setButtonAttribute(TextView button, String text) {
		if (isExist) {
			button.setText(text);
		}
	}

	public void setLeftButtonEnabled(boolean enabled) {
		if (isExist) {
			View leftButton = navigationBar.findViewById(R.id.navigation_left_button);
			leftButton.setEnabled(enabled);
		}
	}

	public void setRightButtonEnabled(boolean enabled) {
		if (isExist) {
			View rightButton = navigationBar.findViewById(R.id.navigation_right_button);
			rightButton.setEnabled(enabled);
		}
	}

	/**
	 * Has no isExist check, so it needs the bar to have been found.
	 */
	public void setVisibility(boolean visibility) {
		if (visibility) {
			navigationBar.setVisibility(View.VISIBLE);
		} else {
			navigationBar.setVisibility(View.GONE);
		}
	}
	
	public View getView(){
		return navigationBar;
	}
	
	/**
	 * Needs the shadow view to have been found, since it is used without a null check.
	 */
	public void setShadowVisibility(boolean visibility){
		if (visibility){
			shadow.setVisibility(View.VISIBLE);
		}else{
			shadow.setVisibility(View.GONE);
		}
	}

	public void setRightButtonBackground(int id) {
		if (isExist) {
			View rightButton = navigationBar.findViewById(R.id.navigation_right_button);
			rightButton.setBackgroundResource(id);
		}
	}
}
