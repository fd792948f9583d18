/*
 * Lists filter categories with their item counts as a single-choice column. The selected row gets
 * the filter background color and the caller's highlight text color; other rows get a white
 * background and the title color. Selection is a boolean array parallel to the data, recreated by
 * setData. setSelected moves it from the old row to the new one and notifies both.
 */
package com.gallavan.browser.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.network.BaseSaleNetwork;

import java.util.List;

public class SaleClassFilterListOneAdapter extends RecyclerView.Adapter<SaleClassFilterListOneAdapter.ClassFilterListOneViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private List<BaseSaleNetwork.FilterItem> data;
    /**
     * Parallel to data; setSelected keeps at most one true entry.
     */
    private boolean[] selected;
    private Context mContext;
    /**
     * Text color for the selected row, given by the caller at construction.
     */
    private int mHighlightColor;

    public SaleClassFilterListOneAdapter(Context context, int highlightColor) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mHighlightColor = highlightColor;
    }

    /**
     * First true index, or 0 when nothing is selected, so a fresh list reports row 0 as selected
     * without highlighting it.
     */
    public int getSelected() {
        for (int i=0; i<selected.length; ++i) {
            if (selected[i]) {
                return i;
            }
        }
        return 0;   // Default zero
    }

    /**
     * Clears the current row (row 0 if none) before marking index, and notifies both rows so only
     * they rebind. index must lie within the data, and the list must be non-empty, or the array
     * access throws.
     */
    public void setSelected(int index) {
        int oldSelected =  getSelected();
        selected[oldSelected] = false;
        notifyItemChanged(oldSelected);

        selected[index] = true;
        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(ClassFilterListOneViewHolder holder, int position) {
        // Unlike the highlight color passed in, these resource colors are looked up on every bind,
        // with the theme-aware overload on API 23 and above.
        if (selected[position]) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.classFilterBgColor, null));
            } else {
                holder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.classFilterBgColor));
            }
            holder.name.setTextColor(mHighlightColor);
        } else {
            // Both branches set background and text color so a recycled view drops a previous
            // highlight.
            holder.rootView.setBackgroundColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.name.setTextColor(mContext.getResources().getColor(R.color.classFilterTitleColor, null));
            } else {
                holder.name.setTextColor(mContext.getResources().getColor(R.color.classFilterTitleColor));
            }
        }
        holder.name.setText(String.valueOf(data.get(position).name));
        holder.num.setText(String.valueOf(data.get(position).sum));
    }

    @Override
    public ClassFilterListOneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassFilterListOneViewHolder(mLayoutInflater.inflate(R.layout.item_recyclerview_sale_class_filter_list_1, parent, false));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * data must be non-null here, because its size sizes the new selection array; getItemCount's
     * null check only covers the state before the first call. The old selection is dropped and no
     * notify is sent.
     */
    public void setData(List<BaseSaleNetwork.FilterItem> data) {
        this.data = data;
        selected = new boolean[data.size()];
    }

    public class ClassFilterListOneViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView num;
        public View rootView;

        public ClassFilterListOneViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            name = (TextView) itemView.findViewById(R.id.sale_class_list_one_name);
            num = (TextView) itemView.findViewById(R.id.sale_class_list_one_num);
        }
    }
}
