/*
 * Shows a fixed "全部" tab followed by a scrolling strip of level-one category tabs, plus a button
 * that opens a drop-down panel. The panel lists level-one rows beside level-two sections, and each
 * section can expand to show level-three cells. The host calls initView, sets an adapter, then
 * calls reloadData, which builds the tabs from ClassFilterData. The panel is built on first open
 * and goes into the container given to initView. Picks from tabs, sections and cells all pass
 * through setSelectedClass, which keeps the chosen id and notifies the callback. Ids are read as
 * two-character level codes, so "12340000" is level two "34" under level one "12".
 */
package com.gallavan.browser.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.adapter.SaleClassFilterListOneAdapter;
import com.gallavan.browser.app.adapter.SaleClassFilterListTwoAdapter;
import com.gallavan.browser.app.network.BaseSaleNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaleClassFilterView extends RelativeLayout implements View.OnClickListener,
    SaleClassFilterListTwoAdapter.SaleClassFilterListTwoDelegate{

    /**
     * Supplies the filter data each time reloadData runs; a null result leaves the view unchanged.
     */
    public interface SaleClassFilterAdapter {
        BaseSaleNetwork.ClassFilterData getData();
    }
    /**
     * Receives the class id after each real change of selection; the id is empty when the panel's
     * first level-one row is picked.
     */
    public interface SaleClassFilterCallback {
        void classDidSelected(String class_id);
    }

    private TextView mDefaultItem;
    /**
     * Measured once in initDefaultItem and used as the left margin of the strip and its left fade,
     * so it must be known before initScrollView runs.
     */
    private int mDefaultItemWidth;
    private HorizontalScrollView mScrollView;
    private LinearLayout mLinearLayout;

    private SaleClassFilterListOneAdapter mMoreListOneAdapter; // 第一层Adapter
    private SaleClassFilterListTwoAdapter mMoreListTwoAdapter; // 第二层Adapter

    private RelativeLayout mPanelLayout;
    /**
     * Stays null until the panel is first opened; showMoreListPanel checks it and builds the panel
     * on demand.
     */
    private SaleClassFilterPanelLayout mMoreListPanel;
    private ImageView mShowMoreBtn;
    private TextView mMoreListPanelTitle;
    private int mShowMoreBtnWidth;

    /**
     * Screen density, used to turn dp sizes into pixels; at density 2.0 the 40dp button is 80 px
     * wide.
     */
    private float mScale;

    private RecyclerView mMoreListOneRecyclerView;
    private RecyclerView mMoreListTwoRecyclerView;

    private BaseSaleNetwork.ClassFilterData mClassFilterData;
    /**
     * Level-three lists keyed by level-two key, taken from class_thr; a section whose key is
     * present here can expand.
     */
    private Map<String, List<BaseSaleNetwork.FilterItem>> mListTwoData;
    /**
     * Level-one entries, where entry i matches tab i in mFilterItemList; entry 0 is shown by the
     * fixed default tab.
     */
    private List<BaseSaleNetwork.FilterItem> mListOneData;
    /**
     * Sections for the list-one row currently picked in the panel, taken from class_two; null when
     * that row has none or is row 0.
     */
    private List<BaseSaleNetwork.FilterItem> mListTwoSection;

    private int highlightedColor = Color.BLACK; // 高亮颜色
    /**
     * Index 0 is the default tab, which sits outside the scroll strip; later entries are the strip
     * tabs in list order.
     */
    private List<TextView> mFilterItemList = new ArrayList<TextView>();

    private SaleClassFilterAdapter adapter;
    private SaleClassFilterCallback callback;

    public SaleClassFilterView(Context context) {
        super(context);
    }

    public SaleClassFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SaleClassFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SaleClassFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onClick(View v) {
        // Each tab's tag holds its list index, set in createFilterItem, so a tap maps straight to
        // a level-one key; tapping the tab already selected does nothing.
        int index = (int) v.getTag();
        String class_id = mListOneData.get(index).key;
        if (!class_id.equals(mSelectedClass)) {
            setSelectedItem(index);
            setSelectedClass(class_id, FROM_LIST_ONE);
        }
    }

    /**
     * Empty means no class is chosen. A non-empty id must be at least six characters, because the
     * sync methods cut it into two-character codes.
     */
    private String mSelectedClass = "";
    private static final int FROM_LIST_ONE = 0;
    private static final int FROM_LIST_TWO = 1;

    /**
     * This is the only place the selection changes and the callback fires. Repeating the current
     * id only closes the panel when it comes from there, so listeners see only real changes. From
     * the panel, the tab strip follows the list-one row the adapter has selected, and then the
     * panel closes.
     */
    private void setSelectedClass(String class_id, int from_list) {
        if (mSelectedClass.equals(class_id)) {
            if (from_list == FROM_LIST_TWO) showMoreListPanel(false);
            return; // 无需重复设置
        }
        mSelectedClass = class_id;
        if (from_list == FROM_LIST_TWO) { // 来自于second_list的事件，需要同步scrollView项的选中状态
            int index = mMoreListOneAdapter.getSelected();
            setSelectedItem(index);
            showMoreListPanel(false);
        }

        if (callback != null) {
            callback.classDidSelected(class_id);
        }
    }

    /**
     * At most one tab is selected at a time, so clearing stops at the first selected one. Index 0
     * is the default tab outside the strip, so selecting it needs no scroll.
     */
    private void setSelectedItem(int index) {
        for (int i = 0; i < mFilterItemList.size(); i++) {
            if (mFilterItemList.get(i).isSelected()) {
                mFilterItemList.get(i).setSelected(false);
                break;
            }
        }
        mFilterItemList.get(index).setSelected(true);
        if (index > 0) {
            moveSelectedItemToCenter(index);
        }
    }

    /**
     * Lines the tab's centre up with the centre of this whole view, not of the strip, measured
     * from the strip's left edge. Example: a view 400 wide with the strip at left 60 and 300 wide
     * puts that centre 140 in and 160 from the right. In an 800-wide row, a tab at 500 that is 80
     * wide has its centre at 540 with 260 to its right, so the strip scrolls to 400. Tabs near
     * either end clamp to the start or the end of the row.
     */
    private void moveSelectedItemToCenter(int index) {
        int mScrollWidth = mScrollView.getWidth(); // 可视区域
        int mScrollLeft = mScrollView.getLeft();   // 左侧边距
        int mScrollCenterLeft = getWidth() / 2 - mScrollLeft; // 可视区域中心到左侧的距离
        int mScrollCenterRight = mScrollWidth - mScrollCenterLeft; // 可视区域中心到右侧的距离

        TextView item = mFilterItemList.get(index);
        int itemLeft = item.getLeft();
        int itemWidth = item.getWidth(); // 选中项的宽度
        int itemCenterLeft = itemLeft + itemWidth / 2; // 选中项的中心到左侧的距离
        int mScrollLinearWidth = mLinearLayout.getWidth(); // 所有项的宽度
        int itemCenterRight = mScrollLinearWidth - itemCenterLeft;

        // Also covers a row no wider than the strip, which has nothing to scroll.
        if ((itemCenterLeft < mScrollCenterLeft) || (mScrollLinearWidth <= mScrollWidth)) { // 左侧的选中项
            mScrollView.smoothScrollTo(0, 0);
        } else if (itemCenterRight < mScrollCenterRight) { // 右侧的选中项
            // The largest offset, which puts the last tab's right edge at the strip's right edge.
            mScrollView.smoothScrollTo(mScrollLinearWidth - mScrollWidth, 0);

        } else {
            mScrollView.smoothScrollTo(itemCenterLeft - mScrollCenterLeft, 0);
        }
    }


    /**
     * Must run before reloadData or any panel use. The order matters: the default tab's width and
     * the 40dp button width are the margins of the strip built after them.
     */
    public void initView(final RelativeLayout panelLayout, int highlightedColor) {
        mPanelLayout = panelLayout;
        mScale = getContext().getResources().getDisplayMetrics().density;
        mShowMoreBtnWidth = (int)(40 * mScale);
        this.highlightedColor = highlightedColor;
        initDefaultItem();
        initScrollView();
        initShowMoreBtn();
    }

    public void reloadData() {
        // Does nothing until an adapter is set, and nothing when the adapter returns no data.
        if (adapter != null) {
            BaseSaleNetwork.ClassFilterData data = adapter.getData();
            if (data != null) {
                loadData(data);
            }
        }
    }

    private void addTabItem(List<BaseSaleNetwork.FilterItem> list) {
        // Walks backwards so removals do not shift the indexes still to visit. It stops before
        // index 0, the default tab, which is not a child of mLinearLayout.
        for (int i = mFilterItemList.size() - 1; i > 0; i--) { // 先清除项
            TextView item = mFilterItemList.remove(i);
            mLinearLayout.removeView(item);
        }

        // Tabs start at list index 1 and take tag i, so the mFilterItemList index, the tag and the
        // list index stay equal.
        for (int i = 1; i < list.size(); i++) { // 添加项
            TextView item = createFilterItem(list.get(i).name, i);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            item.setGravity(Gravity.CENTER);
            item.setLayoutParams(layoutParams);
            mLinearLayout.addView(item, layoutParams);
        }

        // The old tabs were removed along with their selection, so the selected class is matched
        // to a tab again in the new list.
        if (!mSelectedClass.isEmpty()) { // 滑动到指定的itemview
            syncSelectedItem();
        }
    }

    /**
     * Keeps the first two characters to get the level-one key, so "12340000" becomes "12000000".
     * If no entry matches, no tab is selected.
     */
    private void syncSelectedItem() {
        String class_id = mSelectedClass;
        String section_one = class_id.substring(0, 2);
        String section_key = section_one + "000000"; // 滑动到该项
        for (int i = 1; i < mListOneData.size(); i++) {
            if (mListOneData.get(i).key.equals(section_key)) {
                final int finalI = i;
                mLinearLayout.post(new Runnable() { // 异步执行，解决首次scrollView未初始化时滑动无效的情况
                    @Override
                    public void run() {
                        setSelectedItem(finalI);
                    }
                });

                break;
            }
        }
    }

    private void loadData(final BaseSaleNetwork.ClassFilterData result) {
        // A result whose needUpdate flag is false keeps the current tabs and data.
        if (!result .needUpdate) {  // 数据无更新
            return;
        }

        mClassFilterData = result;
        mListOneData = result.class_one;
        mListTwoData = result.class_thr;

        addTabItem(result.class_one); // 加载第一层的子目录
        // A view that is gone becomes visible once data has loaded.
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
    }

    private void initShowMoreBtn() {
        ImageView showMoreBtn = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(mShowMoreBtnWidth, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        showMoreBtn.setLayoutParams(layoutParams);
        showMoreBtn.setImageResource(R.drawable.sale_class_filter_showmore);
        showMoreBtn.setScaleType(ImageView.ScaleType.CENTER);
        showMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs loaded data with at least one entry beyond index 0, since the default tab
                // already covers entry 0. The button's selected state tells whether the panel is
                // open.
                if (mClassFilterData != null && mClassFilterData.class_one.size() > 1 ) {
                    showMoreListPanel(v.isSelected() ? false : true);
                }
            }
        });
        addView(showMoreBtn);
        mShowMoreBtn = showMoreBtn;
    }

    private void showMoreListPanel(boolean isShow) {
        // The button's selected state mirrors the panel's visibility, so the next tap on the
        // button toggles the panel.
        mShowMoreBtn.setSelected(isShow); // 修改showMoreBtn的图标

        if (mMoreListPanel == null) {
            initMoreListPanel();
        }

        if (isShow) { // 显示当前状态
            // Each opening resyncs the panel to the current selection, so browsing that did not
            // end in a pick is dropped.
            syncSelectedClass();
            mMoreListPanelTitle.setVisibility(View.VISIBLE);
            mMoreListPanel.setVisibility(VISIBLE);

        } else {
            mMoreListPanelTitle.setVisibility(View.GONE);
            mMoreListPanel.setVisibility(GONE);
        }
    }

    /**
     * Rebuilds the panel from mSelectedClass and from the strip's selected tab, whose index equals
     * the list-one row.
     */
    private void syncSelectedClass() {
        mMoreListOneAdapter.setData(mListOneData);
        mMoreListOneAdapter.notifyDataSetChanged();

        if (mSelectedClass.isEmpty()) { // 看是否有选中项
            mMoreListOneAdapter.setSelected(0);
            mMoreListOneRecyclerView.scrollToPosition(0);
            mListTwoSection = null;
            mMoreListTwoAdapter.setSections(mListTwoSection);
            mMoreListTwoAdapter.notifyDataSetChanged();

        } else {
            String class_id = mSelectedClass;
            // For "12340000" the three codes are "12", "34" and "00".
            String section_one = class_id.substring(0, 2);
            String section_two = class_id.substring(2, 4);
            String section_thr = class_id.substring(4, 6);

            // No tab is selected when the reloaded data has none for the class's level one; the
            // panel then opens as for "全部".
            int selectedIndex = 0;
            for (int i = 0; i < mFilterItemList.size(); i++) {
                if (mFilterItemList.get(i).isSelected()) {
                    selectedIndex = i;
                    break;
                }
            }

            if (selectedIndex == 0) { // 选中的是“全部”
                return;
            }

            mMoreListOneAdapter.setSelected(selectedIndex);
            mMoreListOneRecyclerView.scrollToPosition(selectedIndex);
            // Sections come from class_two by the level-one key; a level-one class with no
            // sections shows an empty second list.
            if (mClassFilterData.class_two.containsKey(mListOneData.get(selectedIndex).key)) {
                mListTwoSection = mClassFilterData.class_two.get(mListOneData.get(selectedIndex).key);
            } else {
                mListTwoSection = null;
            }

            mMoreListTwoAdapter.setSections(mListTwoSection);

            // A level-two code of "00" means the class is the level-one entry itself, so section 0
            // is marked.
            if (section_two.equals("00")) { // 无下一级目录
                mMoreListTwoAdapter.selectSection(0);
                mMoreListTwoRecyclerView.scrollToPosition(0);
                mMoreListTwoAdapter.notifyDataSetChanged();
                return;
            }

            // index stays 0 when no level-two section matches, or there are no sections, and
            // cellData stays null when that section has no level-three list. In each case only the
            // sections are shown.
            int index = 0;
            List<BaseSaleNetwork.FilterItem> cellData = null;
            for (int i = 1; mListTwoSection != null && i < mListTwoSection.size(); i++) {
                // The search starts at 1, so section 0 is never matched here; "12340000" looks for
                // section key "12340000".
                if ((section_one + section_two + "0000").equals(mListTwoSection.get(i).key)) {
                    index = i;
                    mMoreListTwoAdapter.selectSection(i);
                    mMoreListTwoRecyclerView.scrollToPosition(i);
                    cellData = mListTwoData.get(mListTwoSection.get(i).key);
                    break;
                }
            }
            if (index == 0 || cellData == null) {
                mMoreListTwoAdapter.notifyDataSetChanged();
                return;
            }

            // Expands the matched section with its level-three cells before a cell is marked.
            mMoreListTwoAdapter.setCells(index, cellData);
            if (section_thr.equals("00")) { // 无下一级目录
                mMoreListTwoAdapter.selectCell(0);
                mMoreListTwoAdapter.notifyDataSetChanged();
                return;
            }

            // Cell search also starts at 1; "12345600" looks for cell key "12345600".
            for (int i = 1; i < cellData.size(); i++) {
                if ((section_one + section_two + section_thr + "00").equals(cellData.get(i).key)) {
                    mMoreListTwoAdapter.selectCell(i);
                    mMoreListTwoAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Built on first open, after layout, because the title's width reads getWidth(). The panel
     * goes into the container given to initView, while the title is added to this view.
     */
    private void initMoreListPanel() {
        // initMoreListPanelTitle
        initMoreListPanelTitleView();

        // setup listPanel
        SaleClassFilterPanelLayout layout = new SaleClassFilterPanelLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); // fill the rest of space
        // Places the panel below the 40dp header row, offset by this view's top within its own
        // parent.
        layoutParams.topMargin = (int)(getTop() + 40 * mScale); // title height: 39
        layout.setLayoutParams(layoutParams);

        // List部分的基本布局
        LinearLayout listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.HORIZONTAL);
        listLayout.setBackgroundColor(Color.WHITE);
        // Both lists share one 320dp-tall row with equal weights, so each list takes half the
        // width.
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(320 * mScale));
        listLayout.setLayoutParams(listParams);

        // 一层类目列表
        RecyclerView listViewOne = new RecyclerView(getContext());
        RecyclerView.LayoutManager listManagerOne = new LinearLayoutManager(getContext());
        listViewOne.setLayoutManager(listManagerOne);
        listViewOne.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 0, false)); // 分割线
        SaleClassFilterListOneAdapter adapterOne = new SaleClassFilterListOneAdapter(getContext(), highlightedColor);
        listViewOne.setAdapter(adapterOne);
        // Taps go to detectListOneItemClickEvent, which only changes the second list until a class
        // is picked.
        listViewOne.addOnItemTouchListener(new RecyclerViewOnItemClickListener(getContext()) {
            @Override
            public void onItemClick(View view, int position, int vtype) {
                detectListOneItemClickEvent(position);
            }
        });

        mMoreListOneAdapter = adapterOne;
        LinearLayout.LayoutParams listOneParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listOneParams.weight = 1;
        listViewOne.setLayoutParams(listOneParams);
        listLayout.addView(listViewOne);
        mMoreListOneRecyclerView = listViewOne;

        // 二、三层类目列表
        RecyclerView listViewTwo = new RecyclerView(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0 use new api
            listViewTwo.setBackgroundColor(getResources().
                    getColor(R.color.classFilterBgColor, null));
        } else {
            listViewTwo.setBackgroundColor(getResources().
                    getColor(R.color.classFilterBgColor));
        }
        RecyclerView.LayoutManager listManagerTwo = new LinearLayoutManager(getContext());
        listViewTwo.setLayoutManager(listManagerTwo);
        listViewTwo.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 0, false)); // 分割线
        SaleClassFilterListTwoAdapter adapterTwo = new SaleClassFilterListTwoAdapter(getContext(), highlightedColor);
        // The adapter calls sectionHasMore on this view to learn which sections can expand.
        adapterTwo.setDelegate(this);
        listViewTwo.setAdapter(adapterTwo);
        listViewTwo.addOnItemTouchListener(new RecyclerViewOnItemClickListener(getContext()) {
            @Override
            public void onItemClick(View view, int position, int vtype) {
                detectListTwoItemClickEvent(position, vtype);
            }
        });

        mMoreListTwoAdapter = adapterTwo;
        LinearLayout.LayoutParams listTwoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listTwoParams.weight = 1;
        listViewTwo.setLayoutParams(listTwoParams);
        listLayout.addView(listViewTwo);
        mMoreListTwoRecyclerView = listViewTwo;

        layout.addView(listLayout);

        // 下拉手柄
        ImageView menuView = new ImageView(getContext());
        menuView.setScaleType(ImageView.ScaleType.CENTER);
        menuView.setImageResource(R.mipmap.class_filter_menu);
        menuView.setBackgroundColor(Color.parseColor("#e8e8e8"));
        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(14 * mScale));
        menuView.setLayoutParams(menuParams);
        layout.addView(menuView);

        // 遮罩层
        View maskView = new View(getContext());
        maskView.setBackgroundColor(Color.parseColor("#80000000"));
        LinearLayout.LayoutParams maskParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        maskView.setLayoutParams(maskParams);
        layout.addView(maskView);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 点击mask层后消失
                showMoreListPanel(false);
            }
        });


        mMoreListPanel = layout;
        mPanelLayout.addView(layout);
    }

    private void detectListTwoItemClickEvent(int position, int vtype) {
        // Holds the section index and, for a cell, the cell's index within that section.
        int [] indexPath = mMoreListTwoAdapter.getIndexPath(position);
        if (vtype == SaleClassFilterListTwoAdapter.ViewType.Section.ordinal()) { // sectionHeader

            // A section with level-three data toggles open or closed instead of selecting; a
            // section without it is itself the chosen class.
            if (mListTwoData.containsKey(mListTwoSection.get(indexPath[0]).key)) { // 有更多层级
                if (mMoreListTwoAdapter.isShowMore(indexPath[0])) { // drawMore to fold
                    mMoreListTwoAdapter.setCells(indexPath[0], null);
                    mMoreListTwoAdapter.unselectSection(indexPath[0]);
                } else { // reloadData to fresh
                    List<BaseSaleNetwork.FilterItem> data = mListTwoData.get(mListTwoSection.get(indexPath[0]).key);
                    mMoreListTwoAdapter.setCells(indexPath[0], data);
                    mMoreListTwoAdapter.selectSection(indexPath[0]);
                    mMoreListTwoRecyclerView.scrollToPosition(indexPath[0]);
                }
            } else {
                mMoreListTwoAdapter.selectSection(indexPath[0]);
                setSelectedClass(mListTwoSection.get(indexPath[0]).key, FROM_LIST_TWO);
            }
            mMoreListTwoAdapter.notifyDataSetChanged();

        } else if (vtype == SaleClassFilterListTwoAdapter.ViewType.Cell.ordinal()) { // cell

            // Only the tapped row is redrawn. The id is then looked up by section key and cell
            // index, and selecting it closes the panel.
            mMoreListTwoAdapter.selectCell(indexPath[1]);
            mMoreListTwoAdapter.notifyItemChanged(position);
            String key = mListTwoSection.get(indexPath[0]).key;
            String class_id = mListTwoData.get(key).get(indexPath[1]).key;
            setSelectedClass(class_id, FROM_LIST_TWO);
        }
    }

    /**
     * A row that is already selected is ignored. Row 0 clears the selection through
     * setSelectedClass with FROM_LIST_TWO, which reads the adapter's selected row, so setSelected
     * must come first. That moves the strip to the default tab, closes the panel and reports an
     * empty id. Other rows only swap in their sections.
     */
    private void detectListOneItemClickEvent(int position) {
        if (mMoreListOneAdapter.getSelected() != position) {
            mMoreListOneAdapter.setSelected(position);
            if (position == 0) {
                mListTwoSection = null;
                setSelectedClass("", FROM_LIST_TWO);
            } else if (mClassFilterData.class_two.containsKey(mListOneData.get(position).key)) {
                mListTwoSection = mClassFilterData.class_two.get(mListOneData.get(position).key);
            } else {
                mListTwoSection = null;
            }
            mMoreListTwoAdapter.setSections(mListTwoSection);
            mMoreListTwoAdapter.notifyDataSetChanged();
            mMoreListTwoRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public boolean sectionHasMore(int section) {
        if (mListTwoSection == null) {
            return false;
        }

        String key = mListTwoSection.get(section).key;
        return mListTwoData.containsKey(key);
    }

    private void initMoreListPanelTitleView() {
        TextView title = new TextView(getContext());
        // The width leaves the show-more button uncovered, so the button can still close the
        // panel.
        RelativeLayout.LayoutParams titleParams = new LayoutParams(getWidth() - mShowMoreBtnWidth, (int)(39 * mScale));
        title.setLayoutParams(titleParams);
        title.setBackgroundColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0 use new api
            title.setTextColor(getResources().getColor(R.color.textColor, null));
        } else {
            title.setTextColor(getResources().getColor(R.color.textColor));
        }
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding((int) (15 * mScale), 0, 0, 0);
        title.setText("选择分类");
        title.setTextSize(14);
        title.setOnClickListener(null); // makes the title clickable so it consumes clicks

        addView(title);
        mMoreListPanelTitle = title;
    }

    /**
     * The strip sits between the default tab and the button through its margins. Two 15dp fade
     * views cover its edges, going from white to mostly transparent inward, and they are added
     * after the strip so they draw on top.
     */
    private void initScrollView() {
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = mDefaultItemWidth;
        layoutParams.rightMargin = mShowMoreBtnWidth; // 避免遮挡右侧的moreBtn
        scrollView.setLayoutParams(layoutParams);
        scrollView.setHorizontalScrollBarEnabled(false);

        LinearLayout linearLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(frameLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(linearLayout);
        mLinearLayout = linearLayout;

        // mask view
        View lMaskView = new View(getContext());
        LayoutParams lMaskViewParams = new LayoutParams((int)(15 *mScale), (int)(39 * mScale));
        lMaskViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lMaskViewParams.leftMargin = mDefaultItemWidth;
        lMaskView.setLayoutParams(lMaskViewParams);
        View rMaskView = new View(getContext());
        LayoutParams rMaskViewParams = new LayoutParams((int)(15 *mScale), (int)(39 * mScale));
        rMaskViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rMaskViewParams.rightMargin = mShowMoreBtnWidth;
        rMaskView.setLayoutParams(rMaskViewParams);

        int startColor = Color.parseColor("#FFFFFFFF");
        int endColor = Color.parseColor("#33FFFFFF");
        int[] bgColor = {startColor, endColor};

        GradientDrawable lDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, bgColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            lMaskView.setBackground(lDrawable);
        } else {
            lMaskView.setBackgroundDrawable(lDrawable);
        }

        GradientDrawable rDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, bgColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rMaskView.setBackground(rDrawable);
        } else {
            rMaskView.setBackgroundDrawable(rDrawable);
        }

        addView(scrollView);
        mScrollView = scrollView;
        addView(lMaskView);
        addView(rMaskView);
    }

    /**
     * Measured right away with unspecified specs, before any layout, because initScrollView needs
     * this width as a margin.
     */
    private void initDefaultItem() {
        TextView item = createFilterItem("全部", 0);
        item.setSelected(true); // default selected item is item0.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        item.setGravity(Gravity.CENTER);
        item.setLayoutParams(layoutParams);
        addView(item, layoutParams);
        mDefaultItem = item;
        
        mDefaultItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mDefaultItemWidth = mDefaultItem.getMeasuredWidth();
    }

    /**
     * A selected item draws in highlightedColor and any other in the normal colour. Each item is
     * appended to mFilterItemList, so items must be created in index order for the tag to match
     * the list position.
     */
    private TextView createFilterItem(String name, int index) {
        TextView item = new TextView(getContext());
        item.setPadding((int) (15 * mScale), 0,
                (int) (15 * mScale), 0);
        item.setTextSize(14);
        int colorNormal;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0 use new api
            colorNormal = getResources().getColor(R.color.productTitle, null);
        } else {
            colorNormal = getResources().getColor(R.color.productTitle);
        }
        int[] colors = new int[] {highlightedColor, colorNormal};
        int[][] states = new int[2][];
        states[0] = new int[] {android.R.attr.state_selected};
        states[1] = new int[] {};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        item.setTextColor(colorStateList);
        item.setText(name);
        item.setTag(index);
        item.setOnClickListener(this);
        mFilterItemList.add(item);

        return item;
    }

    public void setAdapter(SaleClassFilterAdapter adapter) {
        // Takes effect on the next reloadData.
        this.adapter = adapter;
    }

    public void setCallback(SaleClassFilterCallback callback) {
        // With no callback set, selection changes are still kept but not reported.
        this.callback = callback;
    }
}
