/*
 * Binds CollectProduct records into product rows of a grouped, load-more list. getItemView
 * inflates or reuses a row, then picks how the product image loads from the saved image mode and
 * the current network: in Wi-Fi-only mode while on Wi-Fi, or in any other mode, it loads directly,
 * while in Wi-Fi-only mode off Wi-Fi it asks for a cache-only load and lets a tap fetch it through
 * clickLoadImage. The text fields then show title, star rating, score and review count, a price or
 * price range, and the selling-site line.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Model.CollectProduct;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.View.LoadingCircleView;
import com.gallavan.browser.app.View.WebImageView;

public class CollectProductListAdapter extends
		LoadMoreGroupedAdapter<CollectProduct> {

	public CollectProductListAdapter(Context context) {
		super(context);
	}

	/**
	 * Caches the row's subviews after the first findViewById pass, stored in the row's tag, so
	 * rebinding a recycled row skips the lookups.
	 */
	private static class ViewHolder {
		WebImageView imageView;
		TextView titleView;
		RatingBar ratingBar;
		TextView reviewCount;
		TextView priceView;
		TextView onSaleView;
		LinearLayout ratingLayout;
		LinearLayout saleLayout;
		LinearLayout taobaoPriceLayout;
		TextView taobaoPrice;
		LinearLayout taobaoInfoLayout;
		LoadingCircleView circleLoadView;
		ImageView clickLoadView;
	}

	@Override
	public View getItemView(final CollectProduct item, View view,
			ViewGroup parent) {
		// A recycled view is reused only if it is this item layout; any other row handed over,
		// such as the empty view, is replaced by a fresh inflate.
		if (view == null || view.getId() != R.id.product_list_item_view) {
			view = inflater.inflate(R.layout.product_list_item_view, parent,
					false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageView = (WebImageView) view
					.findViewById(R.id.product_image);
			viewHolder.titleView = (TextView) view.findViewById(R.id.title);
			viewHolder.ratingBar = (RatingBar) view
					.findViewById(R.id.rating_bar);
			viewHolder.reviewCount = (TextView) view
					.findViewById(R.id.review_count);
			viewHolder.priceView = (TextView) view.findViewById(R.id.price);
			viewHolder.onSaleView = (TextView) view.findViewById(R.id.on_sale);
			viewHolder.ratingLayout = (LinearLayout) view.findViewById(R.id.rating_layout);
			viewHolder.saleLayout = (LinearLayout) view.findViewById(R.id.sale_layout);
			viewHolder.taobaoPriceLayout = (LinearLayout) view.findViewById(R.id.taobao_price_layout);
			viewHolder.taobaoPrice = (TextView) view.findViewById(R.id.taobao_price);
			viewHolder.taobaoInfoLayout = (LinearLayout) view.findViewById(R.id.taobao_info_layout);
			viewHolder.circleLoadView = (LoadingCircleView) view.findViewById(R.id.loading_cirle_view);
			viewHolder.clickLoadView = (ImageView) view.findViewById(R.id.click_load_image);
			view.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Both loading indicators start hidden on every bind so state left by a previous item in a
		// recycled row does not carry over; the cache-only branch hands them to the image view.
		viewHolder.circleLoadView.setVisibility(View.GONE);
		viewHolder.clickLoadView.setVisibility(View.GONE);
		try {
			SharedPreUtility memory = SharedPreUtility.getSharedPre(context);
			String loadMode = memory.getImageMode();
			// Wi-Fi-only mode is detected by comparing the stored mode string with the
			// image_mode_wifi resource; any other stored mode falls through to a direct load.
			if (loadMode.equals(context.getResources().getString(
					R.string.image_mode_wifi))) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = manager.getActiveNetworkInfo();

				// A null active network counts as not Wi-Fi, so with no connection the row takes
				// the cache-only path.
				if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
					viewHolder.imageView.setNeedEncrypt(false);
					viewHolder.imageView.setIsForceLoadedFromCache(false);
					viewHolder.imageView.setImageURL(item.img_160);
					
					// Clearing the drawable first keeps a recycled row from showing the previous
					// product's picture while the new one loads.
					viewHolder.imageView.setImageDrawable(null);
					ImageLoader.getInstance(context).showImage(viewHolder.imageView);
				}else{
					// Final copies pinned to this bind, so a later tap loads this item's URL into
					// this row's views.
					final WebImageView imageView = viewHolder.imageView;
					final String imageUrl = item.img_160;
					final LoadingCircleView circleLoadingView = viewHolder.circleLoadView;
					final ImageView clickLoadView = viewHolder.clickLoadView;
					viewHolder.imageView.setCircleLoadView(viewHolder.circleLoadView);
					viewHolder.imageView.setClickLoadView(viewHolder.clickLoadView);
					viewHolder.clickLoadView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							clickLoadImage(imageView, circleLoadingView, clickLoadView, imageUrl);
						}
					});
					viewHolder.imageView.setNeedEncrypt(false);
					// Cache-only load here; the tap handler later turns this off to fetch from the
					// network.
					viewHolder.imageView.setIsForceLoadedFromCache(true);
					viewHolder.imageView.setImageURL(item.img_160);
					viewHolder.imageView.setImageDrawable(null);
					ImageLoader.getInstance(context).showImage(viewHolder.imageView);
				}
			}else{
				viewHolder.imageView.setNeedEncrypt(false);
				viewHolder.imageView.setIsForceLoadedFromCache(false);
				viewHolder.imageView.setImageURL(item.img_160);
				viewHolder.imageView.setImageDrawable(null);
				ImageLoader.getInstance(context).showImage(viewHolder.imageView);
			}
		} catch (Exception e) {
		}
		
		// Reached even if the image setup threw, since the catch above drops the exception; the
		// row's text still binds.
		viewHolder.titleView.setText(item.title);
		// The rating and sale sections are shown and the other two sections hidden on every bind,
		// because a recycled row may carry any earlier state.
		viewHolder.ratingLayout.setVisibility(View.VISIBLE);
		viewHolder.saleLayout.setVisibility(View.VISIBLE);
		viewHolder.taobaoPriceLayout.setVisibility(View.GONE);
		viewHolder.taobaoInfoLayout.setVisibility(View.GONE);
		viewHolder.ratingBar.setStepSize(0.5f);
		// avg_star is parsed from its string form with Float.valueOf, which throws on non-numeric
		// text.
		viewHolder.ratingBar.setRating(Float.valueOf(item.avg_star));
		// avg_score is stored at ten times the shown score: "85" prints as 8.5, followed by the
		// review count.
		viewHolder.reviewCount.setText(Float.valueOf(item.avg_score)/10 + "分    "
				+ item.review_cnt + "人评价");

		// Prices are strings in hundredths: equal ends of "1999" show ￥19.99, while "1000" and
		// "2550" show ￥10.0~25.5 through double division. When both ends equal the no-price
		// placeholder, it is shown as is instead of parsed.
		if (item.min_price.equals(item.max_price)) {
			if(item.min_price.equals("暂无价格")){
				viewHolder.priceView.setText(item.min_price+"");
			}else{
				
				viewHolder.priceView.setText("￥" + (Double.parseDouble(item.min_price) / 100));
			}
		} else {
			viewHolder.priceView.setText("￥" + (Double.parseDouble(item.min_price) / 100)
					+ "~" + (Double.parseDouble(item.max_price) / 100));
		}
		// Count of selling sites: "0" shows the not-on-sale text, "1" the single site's name, and
		// any other value such as "3" is printed before the stores-selling suffix.
		if (item.site_cnt_onsale.equals("0")) {
			viewHolder.onSaleView.setText("暂无销售");
		} else if (item.site_cnt_onsale.equals("1")) {
			viewHolder.onSaleView.setText(item.site_name);
		} else {
			viewHolder.onSaleView.setText(item.site_cnt_onsale + "家有售");
		}
		return view;
	}
	
	/**
	 * Runs when the click-load icon is tapped: takes the image view out of cache-only mode, shows
	 * the progress circle from zero and hides the icon, then asks the shared ImageLoader to fetch
	 * the URL.
	 */
	private void clickLoadImage(
			final WebImageView imageView,
			final LoadingCircleView circleLoadingView,
			final ImageView clickLoadView, String imageUrl) {
		imageView.setNeedEncrypt(false);
		imageView.setIsShowCircle(true);
		imageView.setIsForceLoadedFromCache(false);
		circleLoadingView.setProgress(0);
		circleLoadingView.setVisibility(View.VISIBLE);
		clickLoadView.setVisibility(View.GONE);
		imageView.setNeedEncrypt(false);
		imageView.setImageURL(imageUrl);
		
		imageView.setImageDrawable(null);
		ImageLoader.getInstance(context).showImage(imageView);
	}
}
