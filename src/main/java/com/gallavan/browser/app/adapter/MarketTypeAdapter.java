/*
 * Shows market types as a single-choice column. The chosen row is drawn white with a distinct text
 * color, and the other rows use a shared background. Selection lives in a boolean array parallel
 * to the types list, rebuilt empty by setTypes, so setTypes must run before getSelected or
 * setSelected. setSelected clears the old row and marks the new one, notifying both so only those
 * two rows rebind.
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
import com.gallavan.browser.app.network.MarketTypeNetwork;

import java.util.List;

public class MarketTypeAdapter extends RecyclerView.Adapter<MarketTypeAdapter.MarketTypeViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private int mBGColor;
    private int mTextColorDefault;
    private int mTextColorSelected;
    private List<MarketTypeNetwork.MarketType> types;
    /**
     * Same length as types; at most one entry is true after setSelected.
     */
    private boolean[] selected;

    public MarketTypeAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);

        // Colors are resolved once here. API 23 and above use the overload that takes a theme,
        // passed as null; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBGColor = context.getResources().getColor(R.color.marketTypeBgColor, null);
            mTextColorDefault = context.getResources().getColor(R.color.textColor, null);
            mTextColorSelected = context.getResources().getColor(R.color.marketTypeSelectedTextColor, null);
        } else {
            mBGColor = context.getResources().getColor(R.color.marketTypeBgColor);
            mTextColorDefault = context.getResources().getColor(R.color.textColor);
            mTextColorSelected = context.getResources().getColor(R.color.marketTypeSelectedTextColor);
        }
    }

    /**
     * Returns the first true index, or 0 when nothing is selected, so right after setTypes the
     * selection reads as row 0 even though no row is highlighted.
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
     * With nothing selected yet, oldSelected is 0, so row 0 is cleared (already false) and
     * refreshed before index is set. An index outside the array, or any call on an empty list,
     * throws ArrayIndexOutOfBoundsException.
     */
    public void setSelected(int index) {
        int oldSelected =  getSelected();
        selected[oldSelected] = false;
        notifyItemChanged(oldSelected);

        selected[index] = true;
        notifyItemChanged(index);
    }

    @Override
    public void onBindViewHolder(MarketTypeViewHolder holder, int position) {
        // Both branches set background and text color so a recycled view never keeps another row's
        // colors.
        if (selected[position]) {
            holder.rootView.setBackgroundColor(Color.WHITE);
            holder.name.setTextColor(mTextColorSelected);
        } else {
            holder.rootView.setBackgroundColor(mBGColor);
            holder.name.setTextColor(mTextColorDefault);
        }

        holder.name.setText(types.get(position).name);
    }

    @Override
    public MarketTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketTypeViewHolder(mLayoutInflater.inflate(R.layout.item_market_type, parent, false));
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    /**
     * A fresh array clears any previous selection; no notify is sent here.
     */
    public void setTypes(List<MarketTypeNetwork.MarketType> types) {
        this.types = types;
        this.selected = new boolean[types == null ? 0 : types.size()];
    }

    public class MarketTypeViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView name;
        public MarketTypeViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
