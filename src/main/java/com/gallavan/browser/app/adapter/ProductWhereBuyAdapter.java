/*
 * Binds one market offer from a product detail response to a row of a paginated grouped list.
 * LoadMoreGroupedAdapter supplies the inflater and calls getItemView for each item. Each row shows
 * the market name, the shipping policy, a price converted from hundredths, and one of two badge
 * icons chosen by the url_m flag.
 */
package com.gallavan.browser.app.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.Network.WebOperations.GetProductDetailOperation;
import com.gallavan.browser.app.R;

public class ProductWhereBuyAdapter extends LoadMoreGroupedAdapter<GetProductDetailOperation.Market> {

    public ProductWhereBuyAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(GetProductDetailOperation.Market market, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // The inflated layout's root must carry this id. A recycled view with any other id is
        // thrown away and inflated afresh, so the cast below gets this class's holder.
        if (view == null || view.getId() != R.id.product_where_buy_item_view) {
            view = inflater.inflate(R.layout.product_where_buy_item_view, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.market_name);
            viewHolder.priceView = (TextView) view.findViewById(R.id.price);
            viewHolder.infoView = (TextView) view.findViewById(R.id.info);
            viewHolder.url_mView = (ImageView) view.findViewById(R.id.url_m_image);
            view.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) view.getTag();

        viewHolder.nameView.setText(market.name);
        viewHolder.infoView.setText(market.ship_fee_policy);

        if (!TextUtils.isEmpty(market.price)) {
            // The price is stored in hundredths, so "1999" shows as 19.99 and "1000" as 10.0. Null
            // or empty clears the text so a reused row shows no stale price.
            viewHolder.priceView.setText(String.valueOf(Double.parseDouble(market.price) / 100));
        }else {
            viewHolder.priceView.setText("");
        }

        // Only the exact value "1" picks the url_m badge; null, empty or any other value gets
        // url_w.
        if (!TextUtils.isEmpty(market.url_m) && market.url_m.equals("1")) {
            viewHolder.url_mView.setImageResource(R.drawable.url_m);
        } else {
            viewHolder.url_mView.setImageResource(R.drawable.url_w);
        }

        return view;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView priceView;
        TextView infoView;
        ImageView url_mView;
    }

}
