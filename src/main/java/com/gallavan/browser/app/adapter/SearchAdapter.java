/*
 * Lists search history strings and, when enabled, adds one footer row holding a centered clear-all
 * button. The footer is the last position and is built entirely in code, sized from the display
 * density. Its button only reports the click through the callback; the adapter does not clear its
 * own list. Neither setCells nor setFooterEnable refreshes the RecyclerView.
 */
package com.gallavan.browser.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavan.browser.app.R;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public enum ViewType {
        Cell,
        Footer
    }

    public interface SearchAdapterCallback {
        void searchHistoryDidClearAll();
    }

    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Display density, used to turn dp sizes into pixels for the footer.
     */
    private float mScale;
    private List<String> cells;
    private SearchAdapterCallback mCallback;
    /**
     * false by default, so no footer row exists until setFooterEnable(true).
     */
    private boolean footerEnable = false;

    public SearchAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mScale = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns null for any position outside the history, including the footer position.
     */
    public String getItem(int position) {
        if (cells != null && position >=0 && position < cells.size()) {
            return cells.get(position);
        }
        return null;
    }

    /**
     * History size plus one when the footer is on. An empty or null history with the footer
     * enabled still yields a single footer row.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (cells != null) {
            count += cells.size();
        }
        if (footerEnable) {
            count ++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only when enabled; 3 entries with the footer
        // give a count of 4, and position 3 is Footer.
        return footerEnable && position == getItemCount() - 1 ? ViewType.Footer.ordinal() : ViewType.Cell.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer has nothing to bind, because its content is fixed when it is created.
        if (holder instanceof SearchCellViewHolder) {
            ((SearchCellViewHolder) holder).name.setText(cells.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Footer holders get a new RelativeLayout instead of an inflated layout.
        return viewType == SearchAdapter.ViewType.Cell.ordinal() ? new SearchAdapter.SearchCellViewHolder(mLayoutInflater.inflate(R.layout.item_search_cell, parent, false)) :
                new SearchAdapter.SearchFooterViewHolder(new RelativeLayout(mContext));
    }


    public void setCells(List<String> cells) {
        this.cells = cells;
    }

    public void setFooterEnable(boolean enable) {
        footerEnable = enable;
    }

    public void setCallback(SearchAdapterCallback callback) {
        mCallback = callback;
    }

    public class SearchCellViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public SearchCellViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.search_name);
        }
    }

    public class SearchFooterViewHolder extends RecyclerView.ViewHolder {
        public SearchFooterViewHolder(View itemView) {
            super(itemView);
            RelativeLayout footerLayout = (RelativeLayout) itemView;
            // Full width and 150 dp tall; at a density of 2.0 that is 300 pixels.
            footerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (150 * mScale)));
            footerLayout.addView(initClearAllBtn());
        }

        private View initClearAllBtn() {
            TextView btn = new TextView(mContext);
            // 120 dp wide, centered both ways in the footer, with 8 dp padding above and below.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(120 * mScale), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            btn.setLayoutParams(layoutParams);
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(0, (int) (8 * mScale), 0, (int) (8 * mScale));
            btn.setBackgroundResource(R.drawable.btn_filter_clearall);
            // The float overload treats 12 as scaled pixels.
            btn.setTextSize(12f);
            btn.setTextColor(Color.GRAY);
            btn.setText(mContext.getString(R.string.search_clear));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mCallback is read from the enclosing adapter at click time, so a callback
                    // set after the footer was built still receives the click.
                    if (mCallback != null) {
                        mCallback.searchHistoryDidClearAll();
                    }
                }
            });

            return btn;
        }
    }
}
