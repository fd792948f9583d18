/*
 * Binds one product feed on top of the shared sale list adapter. After the base class binds a row,
 * it replaces the shop label and the price, and shows or hides a price tip badge from the
 * product's fields. Prices arrive as integer hundredths and are shown as Chinese currency.
 */
package com.gallavan.browser.app.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.network.NineDotNineNetwork;

import java.text.NumberFormat;
import java.util.Locale;

public class NineDotNineAdapter extends BaseSaleAdapter {
    public NineDotNineAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Base binding runs first so the fields set below replace whatever it wrote.
        super.onBindViewHolder(holder, position);

        if (holder instanceof SaleAdapterViewHolder) {
            SaleAdapterViewHolder cellHolder = (SaleAdapterViewHolder) holder;
            // Assumes every item in data is a NineDotNineProduct; anything else fails this cast.
            NineDotNineNetwork.NineDotNineProduct product = (NineDotNineNetwork.NineDotNineProduct)data.get(position);
            // is_tmall equal to 1 selects one shop label, and any other value selects the other.
            cellHolder.market.setText(product.is_tmall == 1 ? "天猫" : "淘宝");
            cellHolder.price.setText(formatPrice(product.price));
            // Tip code 0 hides the badge, while 1 and 2 each set text, background and color and
            // then show it. Any other code leaves the badge as the recycled view last had it.
            if (product.price_tip == 0) {
                cellHolder.price_tip.setVisibility(View.GONE);
            } else if (product.price_tip == 1) {              // 拍下改价
                cellHolder.price_tip.setText("拍下改价");
                cellHolder.price_tip.setBackgroundResource(R.drawable.price_tip_type_1);
                // API 23 and above take the theme-aware getColor overload; the same split repeats
                // for tip type 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cellHolder.price_tip.setTextColor(mContext.getResources().getColor(R.color.priceTipTypeOne, null));
                } else {
                    cellHolder.price_tip.setTextColor(mContext.getResources().getColor(R.color.priceTipTypeOne));
                }
                cellHolder.price_tip.setVisibility(View.VISIBLE);
            } else if (product.price_tip == 2) {
                cellHolder.price_tip.setText("领券购买");               // 领券
                cellHolder.price_tip.setBackgroundResource(R.drawable.price_tip_type_2);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cellHolder.price_tip.setTextColor(mContext.getResources().getColor(R.color.priceTipTypeTwo, null));
                } else {
                    cellHolder.price_tip.setTextColor(mContext.getResources().getColor(R.color.priceTipTypeTwo));
                }
                cellHolder.price_tip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Divides by 100.0 and formats with the CHINA locale's currency format, so 990 becomes 9.9 and
     * is shown with the yuan symbol and two decimals.
     */
    private String formatPrice(int price) {
        double priceD = price / 100.0;
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
        return format.format(priceD);
    }
}
