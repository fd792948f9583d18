/*
 * Binds SearchByTaobaoOperation.ProductSearchByTaobao items into the plugin_item_child_view layout
 * under a LoadMoreGroupedAdapter. The row shows the trimmed title, a shop line built from nick,
 * the price after a "￥" sign, and the img_url_90 picture handed to ImageLoader. Of that layout's
 * views, only image, title, from and price are looked up and filled.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Network.WebOperations.SearchByTaobaoOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.View.WebImageView;

public class ProductItemSearchByTaobaoAdapter extends LoadMoreGroupedAdapter<SearchByTaobaoOperation.ProductSearchByTaobao> {

	public ProductItemSearchByTaobaoAdapter(Context context) {
		super(context);
	}

	private static class ViewHolder {
		WebImageView imageView;
		TextView titleView;
		TextView fromView;
		TextView priceView;
	}
	@Override
	public View getItemView(SearchByTaobaoOperation.ProductSearchByTaobao product, View convertView,
			ViewGroup parent) {
		View itemView = convertView;
		ViewHolder holder = null;
		// A convertView with a different id is inflated afresh instead of reused, so the cast of
		// the tag below always finds this class's ViewHolder.
		if (itemView == null || itemView.getId() != R.id.plugin_item_child_view){
			itemView = inflater.inflate(R.layout.plugin_item_child_view, parent,false);
			holder = new ViewHolder();
			holder.imageView = (WebImageView) itemView.findViewById(R.id.image);
			holder.titleView = (TextView) itemView.findViewById(R.id.title);
			holder.fromView = (TextView) itemView.findViewById(R.id.from);
			holder.priceView = (TextView) itemView.findViewById(R.id.price);
			itemView.setTag(holder);
		}
		holder = (ViewHolder) itemView.getTag();

		// A null title throws here, because it is trimmed before it is shown.
		holder.titleView.setText(product.title.trim());
		holder.fromView.setText("店铺:" + product.nick + "(" + product.nick + ")");
		holder.priceView.setText("￥" + product.price);
		
		holder.imageView.setNeedEncrypt(false);
		holder.imageView.setImageURL(product.img_url_90);
		// The drawable is cleared after the URL is set, so a recycled row does not show the
		// previous picture while the new one loads.
		holder.imageView.setImageDrawable(null);
		ImageLoader.getInstance(context)
		.showImage(holder.imageView);
		return itemView;
	}

}
