/*
 * Binds GetMoreMarketOperation.MoreMarket items under a LoadMoreGroupedAdapter. The siteId passed
 * to the constructor decides where each row's image comes from: "83" uses getSumPicUrl, and any
 * other id picks the 160, 90 or 60 image by GallaVanBrowser.IMAGE_PPI. Each row also shows
 * dpTitle, the price converted from hundredths, and an icon chosen by the urlM flag.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Network.WebOperations.GetMoreMarketOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.View.WebImageView;

public class ProductMoreMarketAdapter extends LoadMoreGroupedAdapter<GetMoreMarketOperation.MoreMarket> {

	/**
	 * Compared with "83" on every bind, so a null siteId throws when the first row is bound.
	 */
	private String siteId;
	public ProductMoreMarketAdapter(String siteid,Context context) {
		super(context);
		siteId = siteid;
	}

	private static class ViewHolder {
		WebImageView imageView;
		TextView titleView;
		TextView priceView;
		ImageView url_mView;
	}
	@Override
	public View getItemView(GetMoreMarketOperation.MoreMarket product, View convertView,
			ViewGroup parent) {
		View itemView = convertView;
		ViewHolder holder = null;
		// A convertView with a different id is inflated afresh instead of reused, so the tag read
		// below is always this class's ViewHolder.
		if (itemView == null || itemView.getId() != R.id.product_more_market_item_view){
			itemView = inflater.inflate(R.layout.product_more_market_item_view, parent,false);
			holder = new ViewHolder();

			holder.imageView = (WebImageView) itemView.findViewById(R.id.image_view);
			holder.titleView = (TextView) itemView.findViewById(R.id.title);
			holder.priceView = (TextView) itemView.findViewById(R.id.price);
			holder.url_mView = (ImageView) itemView.findViewById(R.id.url_m_image);

			itemView.setTag(holder);
		}
		holder = (ViewHolder) itemView.getTag();
		holder.imageView.setNeedEncrypt(false);
		if (!siteId.equals("83"))
		{
			// High density uses getImageUrl_160, middle uses getImageUrl_90 and low uses
			// getImageUrl_60. Any other IMAGE_PPI value falls back to getImageUrl_160.
			if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_HIGH)
			{
				holder.imageView.setImageURL(product.getImageUrl_160());
			}else if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_MIDDLE)
			{
				holder.imageView.setImageURL(product.getImageUrl_90());
			}else if (GallaVanBrowser.IMAGE_PPI == GallaVanBrowser.IMAGE_PPI_LOW)
			{
				holder.imageView.setImageURL(product.getImageUrl_60());
			}else
			{
				holder.imageView.setImageURL(product.getImageUrl_160());
			}
		}else
		{
			holder.imageView.setImageURL(product.getSumPicUrl());
		}
		holder.imageView.setImageDrawable(null);
		ImageLoader.getInstance(context)
		.showImage(holder.imageView);
		holder.titleView.setText(product.dpTitle);
		// The price is in hundredths and printed as a double: "12345" gives "123.45", and "1000"
		// gives "10.0". An empty price shows nothing; another non-numeric value throws.
		if (!TextUtils.isEmpty(product.price))
		{
			holder.priceView.setText(String.valueOf( Double.parseDouble(product.price) / 100));
		}else
		{
			holder.priceView.setText("");
		}
		// Only urlM equal to "1" selects the url_m icon. Null, empty or any other value selects
		// url_w.
		if (!TextUtils.isEmpty(product.urlM) && product.urlM.equals("1"))
		{
			holder.url_mView.setImageResource(R.drawable.url_m);
		}else
		{
			holder.url_mView.setImageResource(R.drawable.url_w);
		}
		return itemView;
	}

}
