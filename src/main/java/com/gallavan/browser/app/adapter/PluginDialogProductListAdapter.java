/*
 * Binds PluginDialogProduct items for a LoadMoreGroupedAdapter, using the inflater and context
 * that the base class provides. Every item uses one layout that contains both a banner part and a
 * product part. Banner items show only a section title chosen from productType. Product items show
 * title, source, volume, a reformatted price and an image that is handed to ImageLoader.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Model.PluginDialogProduct;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.View.WebImageView;

public class PluginDialogProductListAdapter extends LoadMoreGroupedAdapter<PluginDialogProduct> {

	public PluginDialogProductListAdapter(Context context) {
		super(context);
	}

	private static class ViewHolder {
		LinearLayout bannerView;
		TextView bannerTitleView;
		LinearLayout productView;
		WebImageView imageView;
		TextView titleView;
		TextView fromView;
		TextView volumeView;
		TextView priceView;
	}
	@Override
	public View getItemView(PluginDialogProduct product, View convertView,
			ViewGroup parent) {
		View itemView = convertView;
		ViewHolder holder = null;
		// A convertView with a different id is inflated afresh instead of reused. This way the tag
		// read below is always this class's ViewHolder.
		if (itemView == null || itemView.getId() != R.id.plugin_dialog_product_item_view){
			itemView = inflater.inflate(R.layout.plugin_dialog_product_item_view, parent,false);
			holder = new ViewHolder();
			holder.bannerView = (LinearLayout) itemView.findViewById(R.id.banner_view);
			holder.bannerTitleView = (TextView) itemView.findViewById(R.id.banner_title);
			holder.productView = (LinearLayout) itemView.findViewById(R.id.product_view);

			holder.imageView = (WebImageView) itemView.findViewById(R.id.image);
			holder.titleView = (TextView) itemView.findViewById(R.id.title);
			holder.fromView = (TextView) itemView.findViewById(R.id.from);
			holder.volumeView = (TextView) itemView.findViewById(R.id.volume);
			holder.priceView = (TextView) itemView.findViewById(R.id.price);

			itemView.setTag(holder);
		}
		holder = (ViewHolder) itemView.getTag();
		// Both parts get their visibility set on every bind, because one recycled view can serve a
		// banner and then a product.
		if (product.isBanner)
		{
			holder.bannerView.setVisibility(View.VISIBLE);
			holder.productView.setVisibility(View.GONE);
			// The banner title depends only on productType. For PLUGIN_B2C, PLUGIN_TAOBAO and
			// PLUGIN_TMALL it is one of three fixed labels.
			if (product.productType == GallaVanBrowser.PLUGIN_B2C)
			{
				holder.bannerTitleView.setText("正品商城同款");
			}else if (product.productType == GallaVanBrowser.PLUGIN_TAOBAO)
			{
				holder.bannerTitleView.setText("淘宝相似款");
			}else if (product.productType == GallaVanBrowser.PLUGIN_TMALL)
			{
				holder.bannerTitleView.setText("天猫相似款");
			}
		}else
		{
			holder.bannerView.setVisibility(View.GONE);
			holder.productView.setVisibility(View.VISIBLE);
			holder.titleView.setText(product.title);
			holder.fromView.setText(product.from);
			holder.volumeView.setText(product.volume);
			// Commas are removed before parsing, and the value is printed with one decimal, so
			// "1,299.00" becomes "￥1299.0". A null or non-numeric price throws here.
			holder.priceView.setText(String.format("￥%.1f",Double.valueOf(product.price.replace(",", ""))));
			holder.imageView.setNeedEncrypt(false);
			holder.imageView.setImageURL(product.img_url);
			holder.imageView.setImageDrawable(null);
			ImageLoader.getInstance(context)
			.showImage(holder.imageView);
		}
		return itemView;
	}

}
