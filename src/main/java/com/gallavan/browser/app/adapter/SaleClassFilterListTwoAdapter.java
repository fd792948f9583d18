/*
 * Shows filter sections as one flat list in which at most one section is expanded, with its child
 * cells directly beneath it. indexPaths holds how many cells follow each section, and getIndexPath
 * walks it to turn a flat position into a section and cell index. Both the view type choice and
 * binding go through that walk. setSections resets everything and must come before setCells, which
 * expands one section with a new cell list and collapses the rest. Section and cell highlights are
 * kept in separate boolean arrays that the select methods change without notifying the list.
 */
package com.gallavan.browser.app.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.network.BaseSaleNetwork;

import java.util.List;

public class SaleClassFilterListTwoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public enum ViewType {
        Section,
        Cell
    }

    public interface SaleClassFilterListTwoDelegate {
        /**
         * Determine whether the button for a certain column is displayed
         *
         * @param section
         * @return true: display, false: hidden
         */
        boolean sectionHasMore(int section);
    }


    private final LayoutInflater mLayoutInflater;
    private List<BaseSaleNetwork.FilterItem> sections;
    private List<BaseSaleNetwork.FilterItem> cells;
    /**
     * Cell count shown under each section; setCells keeps this nonzero for at most one section.
     */
    private int indexPaths[];
    /**
     * Highlight flags per section; selectSection keeps at most one true.
     */
    private boolean[] sectionSelected;
    /**
     * Highlight flags per cell of the current cells list; several can be true at once.
     */
    private boolean[] cellSelected;
    private SaleClassFilterListTwoDelegate delegate;
    private Context mContext;
    private int mHighlightColor;

    public SaleClassFilterListTwoAdapter(Context context, int highlightColor) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mHighlightColor = highlightColor;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For a section row this is {section, -1}; for a cell row it is {section, cell}.
        int[] indexPath = getIndexPath(position);
        if (holder instanceof ClassFilterListTwoSectionViewHolder) {
            if (sectionSelected[indexPath[0]]) {
                ((ClassFilterListTwoSectionViewHolder) holder).name.setTextColor(mHighlightColor);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((ClassFilterListTwoSectionViewHolder) holder).name.setTextColor(mContext.getResources().getColor(R.color.classFilterTitleColor, null));
                } else {
                    ((ClassFilterListTwoSectionViewHolder) holder).name.setTextColor(mContext.getResources().getColor(R.color.classFilterTitleColor));
                }
            }
            ((ClassFilterListTwoSectionViewHolder) holder).name.setText(String.valueOf(sections.get(indexPath[0]).name));
            ((ClassFilterListTwoSectionViewHolder) holder).num.setText(String.valueOf(sections.get(indexPath[0]).sum));
            // The more arrow appears only when the delegate reports more for this section. Its
            // selected state follows whether the section is expanded now, and with no delegate it
            // stays hidden.
            if (delegate != null && delegate.sectionHasMore(indexPath[0])) {
                ((ClassFilterListTwoSectionViewHolder) holder).more.setVisibility(View.VISIBLE);
                ((ClassFilterListTwoSectionViewHolder) holder).more.setSelected(isShowMore(indexPath[0]));
            } else if (delegate != null && !delegate.sectionHasMore(indexPath[0])) {
                ((ClassFilterListTwoSectionViewHolder) holder).more.setVisibility(View.GONE);
            } else {
                ((ClassFilterListTwoSectionViewHolder) holder).more.setVisibility(View.GONE);
            }
        } else if (holder instanceof ClassFilterListTwoCellViewHolder) {
            // The cell index addresses the shared cells list directly, which works because only
            // one section is expanded at a time.
            if (cellSelected[indexPath[1]]) {
                ((ClassFilterListTwoCellViewHolder) holder).name.setTextColor(mHighlightColor);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((ClassFilterListTwoCellViewHolder) holder).name.setTextColor(mContext.getResources().getColor(R.color.classFilterTitleColor, null));
                } else {
                    ((ClassFilterListTwoCellViewHolder) holder).name.setTextColor(mContext.getResources().getColor(R.color.classFilterTitleColor));
                }
            }
            ((ClassFilterListTwoCellViewHolder) holder).name.setText(String.valueOf(cells.get(indexPath[1]).name));
            ((ClassFilterListTwoCellViewHolder) holder).num.setText(String.valueOf(cells.get(indexPath[1]).sum));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Section's ordinal picks the section layout; every other type gets the cell layout.
        return viewType == ViewType.Section.ordinal() ? new ClassFilterListTwoSectionViewHolder(mLayoutInflater.inflate(R.layout.item_recyclerview_sale_class_filter_list_2, parent, false)) :
                new ClassFilterListTwoCellViewHolder(mLayoutInflater.inflate(R.layout.item_recyclerview_sale_class_filter_list_3, parent, false));
    }

    /**
     * Marks one cell without clearing others; an out-of-range row or a missing cell list is
     * ignored.
     */
    public void selectCell(int row) {
        if (cellSelected != null && row >=0 && row <= cellSelected.length - 1) {
            cellSelected[row] = true;
        }
    }

    /**
     * Clears the first highlighted section, then highlights the new one if it is in range, so an
     * out-of-range section only clears. Does nothing before setSections.
     */
    public void selectSection(int section) {
        if (sectionSelected == null) return;
        for (int i=0; i<sectionSelected.length; ++i) {
            if (sectionSelected[i]) {
                sectionSelected[i] = false;
                break;
            }
        }
        if (section >= 0 && section <= sectionSelected.length - 1) {
            sectionSelected[section] = true;
        }
    }

    /**
     * No bounds check: section must index an existing section.
     */
    public void unselectSection(int section) {
        sectionSelected[section] = false;
    }

    public boolean isShowMore(int section) {
        // A section counts as expanded when any cells are listed under it.
        return indexPaths[section] > 0;
    }

    /**
     * Each section takes one position, followed by its indexPaths[i] cells. With three sections
     * and indexPaths {0, 2, 0}, position 0 is {0,-1}, 1 is {1,-1}, 2 is {1,0}, 3 is {1,1} and 4 is
     * {2,-1}. A position past the end stays {-1,-1}. The walk costs time linear in the rows before
     * the position.
     */
    public int[] getIndexPath(int position) {
        int[] result = new int[] {-1, -1};
        int pos = -1;
        for (int i = 0; i < indexPaths.length; i++) {
            pos ++;
            if (pos == position) {
                result[0] = i;
                result[1] = -1;
                break;
            }
            if (indexPaths[i] != 0) {
                for (int j = 0; j < indexPaths[i]; j ++) {
                    pos ++;
                    if (pos == position) {
                        result[0] = i;
                        result[1] = j;
                        return result;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        int[] indexPath = getIndexPath(position);
        // Only a match with both indices set is a cell; section rows and unmatched positions both
        // report Section.
        return indexPath[0] != -1 && indexPath[1] != -1 ? ViewType.Cell.ordinal() : ViewType.Section.ordinal();
    }

    @Override
    public int getItemCount() {
        // Matches getIndexPath because cells.size() equals the one nonzero entry of indexPaths;
        // cells are not counted when there are no sections.
        int count = 0;
        if (sections != null) {
            count = sections.size();
            count += cells == null ? 0 : cells.size();
        }
        return count;
    }

    /**
     * Also drops cells and cell highlights, since cell indices belong to the old sections.
     */
    public void setSections(List<BaseSaleNetwork.FilterItem> sections) {
        this.sections = sections;
        indexPaths = new int[sections == null ? 0 : sections.size()];
        sectionSelected = new boolean[sections == null ? 0 : sections.size()];
        cells = null;
        cellSelected = null;
    }

    /**
     * Collapses every section, then expands only the given one with the new cells; a null list
     * leaves all collapsed. Requires setSections first and a section inside its range. Previous
     * cell highlights are dropped.
     */
    public void setCells(int section, List<BaseSaleNetwork.FilterItem> cells) {
        this.cells = cells;
        for (int i=0; i<indexPaths.length; ++i) {
            indexPaths[i] = 0;
        }
        if (cells != null) {
            cellSelected = new boolean[cells.size() >= 0 ? cells.size() : 0];
        } else {
            cellSelected = null;
        }
        indexPaths[section] = cells == null ? 0 : cells.size();
    }

    public void setDelegate(SaleClassFilterListTwoDelegate delegate) {
        this.delegate = delegate;
    }

    public class ClassFilterListTwoCellViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView num;
        public ClassFilterListTwoCellViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.sale_class_list_name);
            num = (TextView) itemView.findViewById(R.id.sale_class_list_num);
        }
    }

    public class ClassFilterListTwoSectionViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView num;
        public ImageView more;
        public ClassFilterListTwoSectionViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.sale_class_list_two_name);
            num = (TextView) itemView.findViewById(R.id.sale_class_list_two_num);
            more = (ImageView) itemView.findViewById(R.id.sale_class_list_two_more);
        }
    }
}
