/*
 * Binds a list of market entries to RecyclerView rows in one of two layouts, chosen for the whole
 * adapter at construction. One is a plain row with name, follower count and icon; the other is an
 * editing row that adds a flag image. The editing holder extends the plain holder, so binding
 * fills the shared fields for both and also sets the flag from the optional callback. The list is
 * supplied through setMarkets and is read on every bind.
 */
package com.gallavan.browser.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.network.MarketNetwork;

import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public enum ViewType {
        Default,
        Editing
    }

    public interface MarketAdapterCallback {
        /**
         * Asked for each bound row in editing mode; true marks that row's flag as selected.
         */
        boolean marketHasFocus(int row);
    }

    private MarketAdapterCallback mCallback;
    private ViewType mViewType;
    private final LayoutInflater mLayoutInflater;
    /**
     * Held by reference and read on each bind; null counts as an empty list.
     */
    private List<MarketNetwork.Market> markets;

    public MarketAdapter(Context context, ViewType viewType) {
        mLayoutInflater = LayoutInflater.from(context);
        mViewType = viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // An editing holder also passes the next instanceof check, so it gets its flag state here
        // and its text and icon below.
        if (holder instanceof MarketEditingViewHolder) {
            // Without a callback every flag is shown unselected, and the explicit false resets a
            // recycled view that was selected before.
            if (mCallback != null && mCallback.marketHasFocus(position)) {
                ((MarketEditingViewHolder) holder).flag.setSelected(true);
            } else {
                ((MarketEditingViewHolder) holder).flag.setSelected(false);
            }
        }
        if (holder instanceof MarketDefaultViewHolder) {
            MarketNetwork.Market market = markets.get(position);
            ((MarketDefaultViewHolder) holder).name.setText(market.name);
            ((MarketDefaultViewHolder) holder).focus.setText(market.visit_num + "人关注");

            // The icon field is parsed as a URI and handed to the drawee view, which loads the
            // image itself.
            Uri imageUri = Uri.parse(market.icon);
            ((MarketDefaultViewHolder) holder).icon.setImageURI(imageUri);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, so one adapter never mixes plain and editing rows.
        return mViewType.ordinal();
    }

    @Override
    public int getItemCount() {
        return markets == null ? 0 : markets.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than Default's ordinal, which here means Editing, gets the editing
        // layout.
        return viewType == ViewType.Default.ordinal() ?
                new MarketDefaultViewHolder(mLayoutInflater.inflate(R.layout.item_market_default, parent, false)) :
                new MarketEditingViewHolder(mLayoutInflater.inflate(R.layout.item_market_editing, parent, false));
    }

    /**
     * Replaces the list without notifying the RecyclerView, so callers refresh it themselves.
     */
    public void setMarkets(List<MarketNetwork.Market> markets) {
        this.markets = markets;
    }

    public void setCallback(MarketAdapterCallback callback) {
        mCallback = callback;
    }

    public class MarketDefaultViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView focus;
        public SimpleDraweeView icon;

        public MarketDefaultViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.market_name);
            focus = (TextView) itemView.findViewById(R.id.market_focus);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.market_image);
        }
    }

    public class MarketEditingViewHolder extends MarketDefaultViewHolder {
        public ImageView flag;
        public MarketEditingViewHolder(View itemView) {
            super(itemView);

            flag = (ImageView) itemView.findViewById(R.id.market_focus_flag);
        }
    }

}
