/*
 * Base for the app's list adapters: keeps the Context and a LayoutInflater obtained from it, and
 * adds helpers that inflate a layout and attach it to a ListView as a header or footer row.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class BaseListAdapter extends BaseAdapter {
	protected Context				context;
	protected LayoutInflater	inflater;

	public BaseListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View createHeaderView (int layoutId, ListView listView) {
		// Inflating with the list as parent but not attaching gives the view list layout params;
		// addHeaderView then adds it once.
		View view = inflater.inflate(layoutId, listView, false);
		listView.addHeaderView(view);
		return view;
	}
	
	public View createFooterView (int layoutId, ListView listView) {
		View view = inflater.inflate(layoutId, listView, false);
		listView.addFooterView(view);
		return view;
	}
}
