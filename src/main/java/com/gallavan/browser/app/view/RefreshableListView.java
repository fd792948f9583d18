/*
 * Both features share the listener and the header's tip view. onTouchEvent arms a pull only when a
 * touch starts with the header row on screen, shows the tip once the finger moves more than 60 dp
 * down, and calls onRefresh when the finger lifts while the tip is shown. onScroll fires load-more
 * when the last row comes into view, and the loadingMore flag holds it off until the caller
 * reports completion or disables it.
 */
package com.gallavan.browser.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.gallavan.browser.app.R;

/**
 * ListView with one header row (the pull-to-refresh hint, so every row's position is one above
 * its item's index) and a "loading more" footer. Pulling the list down from its top fires
 * onRefresh when refreshing is enabled; reaching the last row fires onLoadMore once while
 * load-more is enabled, until onLoadMoreComplete.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private OnRefreshListener listener;
	private final View header;
	private final View footer;
	private boolean refreshEnabled = true;
	private boolean loadMoreEnabled = false;
	private boolean loadingMore = false;
	/**
	 * -1 means no pull is being tracked; otherwise it holds the y of the touch that began at the
	 * top.
	 */
	private float downY = -1;

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.refreshable_list_header, this, false);
		footer = inflater.inflate(R.layout.refreshable_list_footer, this, false);
		// Header and footer are added as rows that cannot be selected, so tapping them does not
		// select a row.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// The tip starts hidden; showing it is the only sign that a pull went far enough.
		header.findViewById(R.id.refresh_tip).setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		// Disabling also clears loadingMore, so a later enable can fire onLoadMore again.
		if (!enabled) {
			loadingMore = false;
		}
		footer.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Header and footer rows are not counted, e.g. 12 rows with one header and one footer
		// leave 10 items. An empty adapter gives 0, so an empty list never asks for more.
		int items = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (loadMoreEnabled && !loadingMore && listener != null && items > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Set before calling out, so the onScroll calls that follow do not fire again.
			loadingMore = true;
			listener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View tip = header.findViewById(R.id.refresh_tip);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Position 0 is the header row, so a touch that begins lower in the list never arms a
			// pull.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// The pull is measured from the down point, e.g. 120 px at density 2.
			if (refreshEnabled && downY >= 0 && ev.getY() - downY > getPullDistance()) {
				tip.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The tip can only be shown while refreshing is enabled, so its visibility alone
			// decides whether this release refreshes.
			if (tip.getVisibility() == View.VISIBLE) {
				tip.setVisibility(View.GONE);
				if (listener != null) {
					listener.onRefresh();
				}
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture hides the tip without refreshing.
			tip.setVisibility(View.GONE);
			downY = -1;
			break;
		}
		// Every event still reaches ListView, so the list scrolls while a pull is tracked.
		return super.onTouchEvent(ev);
	}

	private float getPullDistance() {
		return 60 * getResources().getDisplayMetrics().density;
	}
}
