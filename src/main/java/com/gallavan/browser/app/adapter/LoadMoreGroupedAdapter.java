/*
 * Grouped adapter base for lists that load more rows on demand. It keeps hasMore and isLoadingMore
 * flags for callers, both reset by clear, and renders a null item or the shared EmptyObject marker
 * with the empty_view layout before falling back to the grouped row routing.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavan.browser.app.R;

public abstract class LoadMoreGroupedAdapter<T> extends GroupedAdapter<T> {
	private static EmptyObject emptyObject = new EmptyObject();
	
	private boolean hasMore = false;
	public boolean isHasMore() {
		return hasMore;
	}
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}	

	private boolean isLoadingMore = false;
	public boolean isLoadingMore() {
		return isLoadingMore;
	}
	public void setLoadingMore(boolean isLoadingMore) {
		this.isLoadingMore = isLoadingMore;
	}

	public static class EmptyObject {
	}	

	public static class RefreshingObject {
	}
	
	public LoadMoreGroupedAdapter(Context context) {
		super(context);
	}

	@Override
	public void clear() {
		// The flags are reset before super.clear notifies the list, so observers already see the
		// cleared state.
		hasMore = false;
		isLoadingMore = false;
		super.clear();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only title rows are disabled here; footer rows stay clickable, unlike in GroupedAdapter.
		return !items.isTitle(position);
	}

	@Override
	public int getCount() {
		return items.getCount();
	}

	@Override
	public Object getItem(int position) {
		return items.getItem(position);
	}
	
	@Override
	public void setItem(int position, Object obj) {
		items.setItem(position, obj);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		// getItem returns null past the last row, which also maps to the empty view.
		if (obj == emptyObject || obj == null) {
			if (convertView == null || convertView.getId() != R.id.empty_view) {
				convertView = inflater.inflate(R.layout.empty_view, parent, false);
			}
			return convertView;
		} else {
			return super.getView(position, convertView, parent);
		}
	}

	@Override
	protected View getTitleView(String title, View view, ViewGroup parent) {
		if (title == null || title.length() == 0) {
			return null;
		}

		if (view == null) {
			view = inflater.inflate(R.layout.list_group_title, parent, false);
		}
		// The whole inflated root is cast to TextView, so this version relies on the title
		// layout's root being the text view itself.
		TextView textView = (TextView) view;
		textView.setText(title);
		return view;
	}
}
