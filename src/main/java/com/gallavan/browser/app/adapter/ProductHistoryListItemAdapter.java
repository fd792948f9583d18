/*
 * Binds Product rows for the history list. Each row shows the title, the site name, a popularity
 * count whose field depends on productType, the current price and a struck-through last price.
 * Prices are stored in hundredths. The image is loaded according to the image-mode preference. In
 * Wi-Fi mode with no active Wi-Fi connection, the image is marked to load only from cache, and a
 * tap on the click-load view calls clickLoadImage, which shows a progress circle and loads it
 * normally.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Model.Product;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.View.LoadingCircleView;
import com.gallavan.browser.app.View.WebImageView;

public class ProductHistoryListItemAdapter extends LoadMoreGroupedAdapter<Product> {

	public ProductHistoryListItemAdapter(Context context) {
		super(context);
	}

	private static class ViewHolder {
		WebImageView imageView;
		TextView titleView;
		TextView maxPriceView;
		TextView minPriceView;
		TextView hotCntView;
		TextView siteNameView;
		LoadingCircleView circleLoadView;
		ImageView clickLoadView;
	}

	@Override
	public View getItemView(final Product product, View convertView,
			ViewGroup parent) {
		View itemView = convertView;
		ViewHolder holder = null;
		// A convertView with a different id is inflated afresh instead of reused, so the tag cast
		// below always finds this class's ViewHolder.
		if (itemView == null || itemView.getId() != R.id.product_linear_item_view){
			itemView = inflater.inflate(R.layout.product_linear_item_view,parent,false);
			holder = new ViewHolder();
			holder.imageView = (WebImageView) itemView.findViewById(R.id.product_image);
			holder.titleView = (TextView) itemView.findViewById(R.id.product_title);
			holder.maxPriceView = (TextView) itemView.findViewById(R.id.product_max_price);
			holder.minPriceView = (TextView) itemView.findViewById(R.id.product_min_price);
			holder.siteNameView = (TextView) itemView.findViewById(R.id.product_site_name);
			holder.hotCntView = (TextView) itemView.findViewById(R.id.product_hot_cnt);
			holder.circleLoadView = (LoadingCircleView) itemView.findViewById(R.id.loading_cirle_view);
			holder.clickLoadView = (ImageView) itemView.findViewById(R.id.click_load_image);
			itemView.setTag(holder);
		}
		holder = (ViewHolder) itemView.getTag();

		holder.titleView.setText(product.title);
		
		if (!TextUtils.isEmpty(product.siteName))
		{
			holder.siteNameView.setText(product.siteName);
		}else
		{
			// The text is cleared explicitly, so a recycled row does not keep the previous
			// product's site name.
			holder.siteNameView.setText("");
		}
		
		//显示热度
		if (product.productType == 1)
		{
			// For type 1 a visit count of "120" shows "120人关注". A count of "0" or an empty one
			// hides the view, and its text is cleared as well.
			if (!TextUtils.isEmpty(product.visit_cnt) && !product.visit_cnt.equals("0"))
			{
				holder.hotCntView.setVisibility(View.VISIBLE);
				holder.hotCntView.setText(product.visit_cnt +"人关注");
			}else
			{
				holder.hotCntView.setText("");
				holder.hotCntView.setVisibility(View.GONE);
			}
		}else if (product.productType == 2)
		{
			// Types 2 and 3 hide the view only when the count is empty, so "0" is still shown as
			// "0人购买".
			if (!TextUtils.isEmpty(product.sales_cnt))
			{
				holder.hotCntView.setVisibility(View.VISIBLE);
				holder.hotCntView.setText(product.sales_cnt +"人购买");
			}else
			{
				holder.hotCntView.setText("");
				holder.hotCntView.setVisibility(View.GONE);
			}
		}else if (product.productType == 3)
		{
			if (!TextUtils.isEmpty(product.volume))
			{
				holder.hotCntView.setVisibility(View.VISIBLE);
				holder.hotCntView.setText(product.volume +"人购买");
			}else
			{
				holder.hotCntView.setText("");
				holder.hotCntView.setVisibility(View.GONE);
			}
		}
		if (!TextUtils.isEmpty(product.price))
		{
			// The price is stored in hundredths: "12990" becomes "129.90元". An empty price clears
			// the view, and a non-numeric one throws NumberFormatException.
			holder.minPriceView.setText(String.format("%.2f元", Double.parseDouble(product.price) / 100));
		}else
		{
			holder.minPriceView.setText("");
		}
		if (!TextUtils.isEmpty(product.lastPrice))
		{
			holder.maxPriceView.setText(String.format("%.2f元", Double.parseDouble(product.lastPrice) / 100));
		}else
		{
			holder.maxPriceView.setText("");
		}
		// setFlags replaces all paint flags with strike-through plus anti-aliasing, and it runs on
		// every bind.
		holder.maxPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 


		// The image is reset before the preference is read, so a recycled row drops its old
		// picture and both load indicators even if the block below fails.
		holder.imageView.setNeedEncrypt(false);
		holder.imageView.setImageDrawable(null);
		ImageLoader.getInstance(context)
		.showImage(holder.imageView);
		holder.circleLoadView.setVisibility(View.GONE);
		holder.clickLoadView.setVisibility(View.GONE);

		//设置图片
		try
        {
			SharedPreUtility sharedPre = SharedPreUtility.getSharedPre(context);
	            String viewMode = sharedPre.getImageMode();

	            // The stored image mode is compared with the image_mode_wifi string resource.
	            // Every other mode falls through to the plain load in the else branch.
	            if (viewMode.equals(context.getResources().getString(R.string.image_mode_wifi)))
	            {
	            	ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            	NetworkInfo info = connectivity.getActiveNetworkInfo();
	            	// On an active Wi-Fi network the image loads normally, and the
	            	// force-from-cache flag is cleared in case a recycled row had it set.
	            	if (info!=null && info.getType() == ConnectivityManager.TYPE_WIFI) {
	            		holder.imageView.setNeedEncrypt(false);
	            		holder.imageView.setIsForceLoadedFromCache(false);
	        			// Type 1 uses the 160 image URL, and types 2 and 3 use img_url_240.
	        			if (product.productType == 1)
	        			{
	        				holder.imageView.setImageURL(product.getImageUrl_160());
	        			}else if (product.productType == 2)
	        			{
	        				holder.imageView.setImageURL(product.img_url_240);
	        			}else if (product.productType == 3)
	        			{
	        				holder.imageView.setImageURL(product.img_url_240);
	        			}
	    				holder.imageView.setImageDrawable(null);
	    				
	    				ImageLoader.getInstance(context)
	    				.showImage(holder.imageView);
	                }else
	                {
	                	// Final copies let the click listener reach this row's views and product.
	                	// Because every bind installs a new listener, a recycled row always loads
	                	// the product bound to it most recently.
	                	final WebImageView imageView = holder.imageView;
	                	final Product pro = product;
	                	final LoadingCircleView circleLoadingView = holder.circleLoadView;
	                	final ImageView clickLoadView = holder.clickLoadView;
	                	
	                	// The image view is given the progress circle and the click-load view.
	                	holder.imageView.setCircleLoadView(holder.circleLoadView);
	                	holder.imageView.setClickLoadView(holder.clickLoadView);
	                	
	                	holder.clickLoadView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								clickLoadImage(imageView,circleLoadingView,clickLoadView,pro);
							}
						});
	                	holder.imageView.setNeedEncrypt(false);
	                	// This flag stays set until clickLoadImage, or a bind that loads from the
	                	// network, clears it.
	                	holder.imageView.setIsForceLoadedFromCache(true);
	                	if (product.productType == 1)
	        			{
	        				holder.imageView.setImageURL(product.getImageUrl_160());
	        			}else if (product.productType == 2)
	        			{
	        				holder.imageView.setImageURL(product.img_url_240);
	        			}else if (product.productType == 3)
	        			{
	        				holder.imageView.setImageURL(product.img_url_240);
	        			}
	    				holder.imageView.setImageDrawable(null);
	                	ImageLoader.getInstance(context)
	    				.showImage(holder.imageView);
	                }
	            }else
	            {
					// Any mode other than image_mode_wifi loads from the network without checking
					// connectivity.
					holder.imageView.setNeedEncrypt(false);
					holder.imageView.setIsForceLoadedFromCache(false);
        			if (product.productType == 1)
        			{
        				holder.imageView.setImageURL(product.getImageUrl_160());
        			}else if (product.productType == 2)
        			{
        				holder.imageView.setImageURL(product.img_url_240);
        			}else if (product.productType == 3)
        			{
        				holder.imageView.setImageURL(product.img_url_240);
        			}
    				holder.imageView.setImageDrawable(null);
    				ImageLoader.getInstance(context)
    				.showImage(holder.imageView);
	            }
        }catch (Exception je){  
        }

		return itemView;
	}

	/**
	 * Runs when the click-load view is tapped. It turns on the circle, clears the cache-only flag
	 * so the load may use the network, resets the circle to 0 and shows it, and hides the tap
	 * target. Only then does it set the URL by product type and hand the view to ImageLoader.
	 */
	private void clickLoadImage(WebImageView imageView,LoadingCircleView circleLoadingView,ImageView clickLoadView,Product product)
	{
		imageView.setNeedEncrypt(false);
		imageView.setIsShowCircle(true);
		imageView.setIsForceLoadedFromCache(false);
		circleLoadingView.setProgress(0);
		circleLoadingView.setVisibility(View.VISIBLE);
		clickLoadView.setVisibility(View.GONE);

		imageView.setNeedEncrypt(false);
		if (product.productType == 1)
		{
			imageView.setImageURL(product.getImageUrl_160());
		}else if (product.productType == 2)
		{
			imageView.setImageURL(product.img_url_240);
		}else if (product.productType == 3)
		{
			imageView.setImageURL(product.img_url_240);
		}
		imageView.setImageDrawable(null);
		ImageLoader.getInstance(context)
		.showImage(imageView);
	}
}
