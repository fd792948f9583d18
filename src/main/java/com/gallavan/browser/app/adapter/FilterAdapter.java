/*
 * Lays out a filter panel as one flat RecyclerView list: an optional spacer header, then each
 * section's row followed by its cells when that section's showMore is set, then an optional footer
 * with a clear-all button. setSections must run before setCells, because the per-section counts in
 * indexPaths are created there. getIndexPath turns a flat position into {section, cell} from those
 * counts, with {-2,-2} for the header, {-3,-3} for the footer, cell -1 for a section row and
 * {-1,-1} when nothing matches; view type and binding both come from that pair.
 */
package com.gallavan.browser.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.model.BaseSaleModel;
import com.gallavan.browser.app.network.BaseSaleNetwork;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ViewType {
        Header,
        Footer,
        Section,
        Cell
    }

    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    private int mHighlightColor;
    /**
     * Display density, used to turn dp sizes into pixels.
     */
    private float mScale;

    private List<BaseSaleModel.FilterHeader> sections;
    private List<List<BaseSaleNetwork.FilterItem>> cells;
    /**
     * Visible cell count per section, cached from cells and showMore by updateIndexPaths;
     * getIndexPath reads this cache while getItemCount reads showMore live, so after any showMore
     * change a setter must run again for the two to agree.
     */
    private int[] indexPaths;

    /**
     * Both default to on; each adds one row to getItemCount and one special case to getIndexPath.
     */
    private boolean headerEnable = true;
    private boolean footerEnable = true;

    private FilterAdapterCallback mCallback;

    public class FilterCellViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public FilterCellViewHolder(View view) {
            super(view);
            name = (TextView)view.findViewById(R.id.filter_name);
        }
    }

    public class FilterSectionViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView selectedName;
        public ImageView showMore;

        public FilterSectionViewHolder(View view) {
            super(view);
            name = (TextView)view.findViewById(R.id.filter_name);
            selectedName = (TextView)view.findViewById(R.id.filter_selected_name);
            showMore = (ImageView)view.findViewById(R.id.filter_show_more);

            selectedName.setTextColor(mHighlightColor);
        }
    }

    public class FilterHeaderViewHolder extends RecyclerView.ViewHolder {
        public FilterHeaderViewHolder(View view) {
            super(view);
            // Height is 20 dp in pixels, e.g. 40 px at density 2.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(20*mScale));
            view.setLayoutParams(params);
        }
    }

    public class FilterFooterViewHolder extends RecyclerView.ViewHolder {
        public FilterFooterViewHolder(View view) {
            super(view);
            RelativeLayout layout = (RelativeLayout)view;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(150*mScale));
            layout.setLayoutParams(params);
            layout.addView(initClearAllBtn());
        }

        private View initClearAllBtn() {
            TextView button = new TextView(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(120*mScale), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, (int)(8*mScale), 0, (int)(8*mScale));
            button.setBackgroundResource(R.drawable.btn_filter_clearall);
            button.setTextSize(12);
            button.setTextColor(Color.GRAY);
            button.setText(mContext.getString(R.string.filter_clear));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) mCallback.filterDidClearAll();
                }
            });

            return button;
        }
    }

    /**
     * With header and footer on, two sections, the first expanded with 3 cells and the second
     * collapsed (indexPaths {3,0}, 7 rows): 0 is the header, 6 the footer, 1 gives {0,-1}, 2 gives
     * {0,0}, 4 gives {0,2} and 5 gives {1,-1}.
     */
    public int[] getIndexPath(int position) {
        int[] indexPath;
        if (headerEnable && position == 0) {
            indexPath = new int[]{-2, -2}; // Header
            return indexPath;
        }

        if (footerEnable && position == getItemCount() - 1) {
            indexPath = new int[]{-3, -3}; // Footer
            return indexPath;
        }

        indexPath = new int[]{-1, -1}; // Failed

        // Shifts past the header so the first section row counts as 0.
        int mPosition = position;
        if (headerEnable) {
            mPosition -= 1;
        }

        // index walks the flat rows: one step for each section row, then one per visible cell of
        // that section.
        int index = -1; // 判断条件
        for (int i = 0; i < indexPaths.length; i++) {
            index++;
            if (index == mPosition) {
                indexPath[0] = i;
                indexPath[1] = -1; // Section
                return indexPath;
            }

            // A collapsed or empty section contributes only its section row.
            if (indexPaths[i] == 0)
                continue;

            for (int j = 0; j < indexPaths[i]; j++) {
                index++;
                if (index == mPosition) {
                    indexPath[0] = i;
                    indexPath[1] = j; // Cell
                    return indexPath;
                }
            }
        }

        return indexPath; // Failed
    }

    /**
     * Counts a section's cells only when cells is set, its entry is non-null and showMore is on,
     * otherwise 0. It indexes cells and sections at every index of indexPaths, so cells, when set,
     * needs at least as many entries as there are sections.
     */
    private void updateIndexPaths() {
        for (int i = 0; i < indexPaths.length; i++) {
            int num = 0;
            if (cells != null && cells.get(i) != null && sections.get(i).showMore)
                num = cells.get(i).size();

            indexPaths[i] = num;
        }
    }

    public FilterAdapter(Context context, int color) {
        super();
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mScale = context.getResources().getDisplayMetrics().density;
        mHighlightColor = color;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] indexPath = getIndexPath(position);

        if (holder instanceof FilterCellViewHolder) {
            BaseSaleNetwork.FilterItem cell = cells.get(indexPath[0]).get(indexPath[1]);
            // A positive sum is shown after the name, so name "A" with sum 12 reads "A(12)"; zero
            // or less shows the bare name.
            if (cell.sum > 0) {
                ((FilterCellViewHolder)holder).name.setText(cell.name + "(" + cell.sum + ")");
            } else {
                ((FilterCellViewHolder)holder).name.setText(cell.name);
            }
            // The cell whose key equals the section's selectedKey is highlighted; the others take
            // filterTextColor, read with the Theme-taking getColor from API 23 and the
            // one-argument form before.
            if (cell.key.equals(sections.get(indexPath[0]).selectedKey)) {
                ((FilterCellViewHolder)holder).name.setTextColor(mHighlightColor);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((FilterCellViewHolder) holder).name.setTextColor(mContext.getResources().getColor(R.color.filterTextColor, null));
                } else {
                    ((FilterCellViewHolder) holder).name.setTextColor(mContext.getResources().getColor(R.color.filterTextColor));
                }
            }
        } else if (holder instanceof FilterSectionViewHolder) {
            BaseSaleModel.FilterHeader section = sections.get(indexPath[0]);
            ((FilterSectionViewHolder)holder).name.setText(section.title);
            // A section with an empty selectedKey shows no value even if selectedName holds one;
            // showMore drives the expand indicator's selected state.
            if (section.selectedKey.isEmpty()) {
                ((FilterSectionViewHolder) holder).selectedName.setText("");
            } else {
                ((FilterSectionViewHolder) holder).selectedName.setText(section.selectedName);
            }
            ((FilterSectionViewHolder)holder).showMore.setSelected(section.showMore);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewType.Cell.ordinal()) {
            return new FilterCellViewHolder(mLayoutInflater.inflate(R.layout.item_filter_cell, parent, false));
        } else if (viewType == ViewType.Section.ordinal()) {
            return new FilterSectionViewHolder(mLayoutInflater.inflate(R.layout.item_filter_section, parent, false));
        } else if (viewType == ViewType.Header.ordinal()) {
            return new FilterHeaderViewHolder(new View(mContext));
        } else if (viewType == ViewType.Footer.ordinal()) {
            return new FilterFooterViewHolder(new RelativeLayout(mContext));
        }
        // Only reached for a view type outside the four enum values.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        int[] indexPath = getIndexPath(position);
        if (indexPath[0] == -2) { // Header
            return ViewType.Header.ordinal();
        } else if (indexPath[0] == -3) { // Footer
            return ViewType.Footer.ordinal();
        } else if (indexPath[0] == -1 || indexPath[1] == -1) { // Section
            return ViewType.Section.ordinal();
        } else { // Cell
            return ViewType.Cell.ordinal();
        }
    }

    @Override
    public int getItemCount() {
        // No sections means no rows at all, header and footer included.
        if (sections == null || sections.isEmpty())
            return 0;

        int itemCount = 0;
        itemCount += sections.size(); // sections个section
        // Loops over cells but reads sections at the same index, so cells may not be longer than
        // sections; unlike getIndexPath it reads showMore directly.
        for (int i = 0; cells != null && i < cells.size(); i++) { // 遍历每个section的cell个数
            List<BaseSaleNetwork.FilterItem> arr = cells.get(i);
            if (arr != null && sections.get(i).showMore) {
                itemCount += arr.size();

            }
        }

        if (headerEnable) itemCount += 1; // Header
        if (footerEnable) itemCount += 1; // Footer

        return itemCount;
    }

    /**
     * Creates indexPaths at the new section count (0 for null) and refills it; setCells only
     * refills, so it depends on a prior call here.
     */
    public void setSections(List<BaseSaleModel.FilterHeader> sections) {
        this.sections = sections;
        int count = 0;
        if (sections != null) count = sections.size();
        indexPaths = new int[count];
        updateIndexPaths();
    }

    public void setCells(List<List<BaseSaleNetwork.FilterItem>> cells) {
        this.cells = cells;
        updateIndexPaths();
    }

    public void setCallback(FilterAdapterCallback callback) {
        mCallback = callback;
    }

    /**
     * Neither flag setter notifies the adapter or touches indexPaths; getIndexPath and
     * getItemCount read the flags on each call.
     */
    public void setHeaderEnable(boolean enable) {
        headerEnable = enable;
    }

    public void setFooterEnable(boolean enable) {
        footerEnable = enable;
    }

    public interface FilterAdapterCallback {
        void filterDidClearAll();
    }
}
