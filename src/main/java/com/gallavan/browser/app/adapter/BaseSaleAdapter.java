/*
 * Adapts a list of BaseSaleNetwork.Product to a RecyclerView, with one extra footer row holding a
 * progress bar when more data is flagged. setData stores the list, type and has-more flag without
 * notifying, so the caller must notify afterwards. getItemCount and getItemViewType both rely on
 * that flag: the row at data.size() exists only when it is set, and it is the footer. Product rows
 * show the image, the filtered title and an update time made relative to now by formatUpdateTime.
 */
package com.gallavan.browser.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.lib.materialdesign.ProgressBarCircularIndeterminate;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.network.BaseSaleNetwork;
import com.gallavan.browser.app.tool.DateTools;
import com.gallavan.browser.app.tool.StringTools;

import java.util.Date;
import java.util.List;

public class BaseSaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ViewType {
        Normal,
        Footer
    }

    protected Context mContext;
    private final LayoutInflater mLayoutInflater;

    private boolean dataHasMore;

    protected List<BaseSaleNetwork.Product> data;
    protected BaseSaleModel.SaleModelType dataType;

    public BaseSaleAdapter(Context context) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public class SaleAdapterViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public TextView title;
        public TextView market;
        public TextView price;
        public TextView update_time;
        public TextView price_tip;

        public SaleAdapterViewHolder(View view) {
            super(view);
            image = (SimpleDraweeView)view.findViewById(R.id.product_image);
            title = (TextView)view.findViewById(R.id.product_title);
            market = (TextView)view.findViewById(R.id.product_market);
            price = (TextView)view.findViewById(R.id.product_price);
            update_time = (TextView)view.findViewById(R.id.product_update_time);
            price_tip = (TextView)view.findViewById(R.id.product_price_tip);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public ProgressBarCircularIndeterminate progressBar;

        public FooterViewHolder(View view) {
            super(view);
            progressBar = (ProgressBarCircularIndeterminate)view.findViewById(R.id.footer_load_more_bar);
        }
    }

    /**
     * Labels a "yyyy-MM-dd HH:mm:ss" string by its age in whole seconds, taken as update minus
     * now, so past times are negative. 20 s ago gives -20 and 0 minutes, the just-now label; 5 min
     * ago gives -300, so "5" plus the minutes-ago suffix; 2 h ago gives -7200, outside the
     * 30-minute window but within a day, so "HH:mm"; older gives "MM-dd HH:mm". A time at or after
     * now skips the first branch and also gets "HH:mm"; an unparsable string gives an empty label.
     */
    private String formatUpdateTime(String updateTime) {
        String time = "";
        Date dateTime = DateTools.getDateFromString(updateTime, "yyyy-MM-dd HH:mm:ss");
        if (dateTime == null) {
            time = "";
        } else {
            long messageDateInt = dateTime.getTime();
            long currentDateInt = new Date().getTime();
            long deltaSeconds = (messageDateInt - currentDateInt) / 1000;
            if (deltaSeconds >= -30*60 && deltaSeconds < 0) {
                int deltaMinute = (int)(-deltaSeconds / 60);
                if (deltaMinute <= 0) {
                    time = "刚刚";
                } else {
                    time = deltaMinute + "分钟前";
                }
            } else if (deltaSeconds >= -24*60*60) {
                time = DateTools.getDateString(updateTime, "HH:mm");
            } else {
                time = DateTools.getDateString(updateTime, "MM-dd HH:mm");
            }
        }

        return time;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SaleAdapterViewHolder) {
            // Only Normal rows reach this branch and the footer holder has nothing to bind, so
            // position here is below data.size().
            BaseSaleNetwork.Product product = data.get(position);

            Uri imageUri = Uri.parse(product.pic_url);
            ((SaleAdapterViewHolder) holder).image.setImageURI(imageUri);
            ((SaleAdapterViewHolder) holder).title.setText(StringTools.stringFilter(product.title));

            ((SaleAdapterViewHolder) holder).update_time.setText(formatUpdateTime(product.update_time));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position data.size() only exists when getItemCount added the extra row, so this test and
        // the +1 there must change together.
        if (dataHasMore && position == data.size()) { // 如果有更多，最后一个Cell是加载视图
            // 显示FooterView
            return ViewType.Footer.ordinal();
        } else {
            return ViewType.Normal.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows at all, so the footer never shows on its own even
        // when hasMore is true.
        if (data == null || data.isEmpty()) {
            return 0;
        } else if (dataHasMore) {
            return data.size() + 1;
        } else {
            return data.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (viewType == ViewType.Footer.ordinal()) {
            return new FooterViewHolder(mLayoutInflater.inflate(R.layout.footer_recyclerview, parent, false));
        } else {
            return new SaleAdapterViewHolder(mLayoutInflater.inflate(R.layout.item_recyclerview_sale, parent, false));
        }
    }

    /**
     * Keeps a reference to the caller's list and triggers no redraw; later edits to that list
     * appear at the next bind.
     */
    public void setData(List<BaseSaleNetwork.Product> data, BaseSaleModel.SaleModelType type, boolean hasMore) {
        this.data = data;
        dataType = type;
        dataHasMore = hasMore;
    }

}
