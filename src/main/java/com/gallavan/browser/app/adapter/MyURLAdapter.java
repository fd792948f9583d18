/*
 * Shows each URLData as a row with its name and URL text, reusing a recycled row only when it is
 * this item layout and caching the two text views in the row's tag.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavan.browser.app.Model.URLData;
import com.gallavan.browser.app.R;

public class MyURLAdapter extends LoadMoreGroupedAdapter<URLData>{
	private Context context;

	public MyURLAdapter(Context context) {
		super(context);
		this.context = context;
	}
	private static class ViewHolder{
			TextView nameView,urlView;
	}	
	@Override
	public View getItemView(URLData item, View view, ViewGroup parent) {
		// Other row types, such as the empty view, fail the id check and are re-inflated.
		if(view == null || view.getId() != R.id.my_collect_item_view){
			view = inflater.inflate(R.layout.my_collect_item_view, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.name_view);
			holder.urlView = (TextView) view.findViewById(R.id.url_view);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.nameView.setText(item.name);
		holder.urlView.setText(item.url);
		return view;
	}
}
