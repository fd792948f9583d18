/*
 * Binds ZhiDeMai products on top of the base sale bind. Only SaleAdapterViewHolder cells get the
 * extra fields; any other holder keeps just what the base wrote.
 */
package com.gallavan.browser.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.network.ZhiDeMaiNetwork;

/**
 * Adds the site name, the price text and the price tip to rows already bound by BaseSaleAdapter.
 */
public class ZdmAdapter extends BaseSaleAdapter {
    public ZdmAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (holder instanceof SaleAdapterViewHolder) {
            SaleAdapterViewHolder cellHolder = (SaleAdapterViewHolder) holder;
            // Every item at a SaleAdapterViewHolder position is expected to be a ZhiDeMaiProduct;
            // the cast throws otherwise.
            ZhiDeMaiNetwork.ZhiDeMaiProduct product = (ZhiDeMaiNetwork.ZhiDeMaiProduct) data.get(position);
            cellHolder.market.setText(product.site_name);
            cellHolder.price.setText(product.price_info);
            // A price_tip of 0 hides the badge. A value of 1 gets the 拍下改价 style, and any other
            // value, such as 2, gets the 领券购买 style. GONE must be set explicitly because a
            // recycled holder may still show an earlier badge.
            if (product.price_tip == 0) {
                cellHolder.price_tip.setVisibility(View.GONE);
            } else {
                cellHolder.price_tip.setText(product.price_tip == 1 ? "拍下改价" : "领券购买");
                cellHolder.price_tip.setBackgroundResource(product.price_tip == 1 ? R.drawable.price_tip_type_1 : R.drawable.price_tip_type_2);
                // getColor with a theme argument exists only from API 23.
                cellHolder.price_tip.setTextColor(mContext.getResources().getColor(
                        product.price_tip == 1 ? R.color.priceTipTypeOne : R.color.priceTipTypeTwo, null));
                cellHolder.price_tip.setVisibility(View.VISIBLE);
            }
        }
    }
}
