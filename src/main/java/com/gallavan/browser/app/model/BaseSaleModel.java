/*
 * Holds the state shared by a sale-listing screen: the loaded products, the filter headers with
 * their selections, and the query parameters sent with each request. The setters for class,
 * keyword and last update time write both a field and the matching networkParams entry, so the two
 * stay in step. getDataFromNetwork clears the update time for a fresh load, while
 * getMoreDataFromNetwork sets it from the last loaded product to fetch the next page. Both go
 * through requestNetwork, which in this class only cancels the request held in network. Results
 * are reported through DataChangedCallback.
 */
package com.gallavan.browser.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gallavan.browser.app.network.BaseSaleNetwork;
import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.DateTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSaleModel {

    /**
     * Outcome of detectFilter: whether any header's selection changed and, if so, whether at least
     * one header now has a non-empty key.
     */
    public static enum FilterState {
        NoChange, // 没有改变
        Selected, // 有改变并选中某一项（非 全部、去除之外）
        NoSelect, // 有改变但未选中某一项（选择全部、去除之外）
    }

    public static enum SaleModelType {
        SpSale,
        GTao,
        Nine;

        /**
         * Gives the display label for each type; the trailing null is reached only by a constant
         * with no case.
         */
        public String cnname() {
            switch (this) {
                case SpSale:
                    return "国内";
                case GTao:
                    return "海淘";
                case Nine:
                    return "九块九";
            }

            return null;
        }
    }

    public static interface DataChangedCallback {
        void dataChanged(boolean result, Network.State type, Object userInfo);
    }

    /**
     * One filter row: keyName identifies the filter, and selectedKey and selectedName hold the
     * current pick. An empty selectedKey means nothing is chosen, which is how detectFilter and
     * hasFilter treat it.
     */
    public static class FilterHeader implements Parcelable {
        public String keyName;
        public String title;
        public boolean showMore;
        public String selectedKey;
        public String selectedName;

        public FilterHeader(String keyName, String title, boolean showMore, String selectedKey, String selectedName) {
            this.keyName = keyName;
            this.title = title;
            this.showMore = showMore;
            this.selectedKey = selectedKey;
            this.selectedName = selectedName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here must match the private Parcel constructor, and the boolean is
         * written as an int.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.keyName);
            dest.writeString(this.title);
            if (this.showMore)
                dest.writeInt(1);
            else
                dest.writeInt(0);
            dest.writeString(this.selectedKey);
            dest.writeString(this.selectedName);
        }

        public static final Parcelable.Creator<FilterHeader> CREATOR = new Parcelable.Creator<FilterHeader>() {
            @Override
            public FilterHeader createFromParcel(Parcel source) {
                return new FilterHeader(source);
            }

            @Override
            public FilterHeader[] newArray(int size) {
                return new FilterHeader[size];
            }
        };

        private FilterHeader(Parcel in) {
            this.keyName = in.readString();
            this.title = in.readString();
            // Any value of 1 or more reads as true, which matches the 1 written for true.
            this.showMore = (in.readInt() >= 1);
            this.selectedKey = in.readString();
            this.selectedName = in.readString();
        }
    }

    /**
     * Page size, sent as the ps parameter.
     */
    protected static final int NUM_OF_DATA = 20;

    private SaleModelType   modelType;
    protected Network       network;
    protected DataChangedCallback callback;

    protected int  totalCount   = 0;
    protected boolean dataHasMore = false;

    private String selectedClassString  = "";
    private String keyword       = "";
    private String lastUpdateTime = "";

    private int modelColor;
    private String modelName;

    protected List<BaseSaleNetwork.Product> data = new ArrayList<>();
    protected BaseSaleNetwork.ClassFilterData classFilterData;
    protected List<FilterHeader> filterHeaders = new ArrayList<>();
    protected List<List<BaseSaleNetwork.FilterItem>> filterItems = new ArrayList<>();
    protected Map<String, String> networkParams;

    /**
     * Every query key starts out present with an empty value, apart from ps, so each request
     * carries the same set of keys.
     */
    protected BaseSaleModel(SaleModelType modelType) {
        this.modelType = modelType;
        this.networkParams = new HashMap<String, String>();
        this.networkParams.put("ps", String.valueOf(NUM_OF_DATA));
        this.networkParams.put("class_id", "");
        this.networkParams.put("tag", "");
        this.networkParams.put("keyword", "");
        this.networkParams.put("update_time", "");
    }

    /**
     * Compares this model's selections with another header list by index, then adopts that list.
     * The other list must be at least as long as filterHeaders, and every selectedKey must be
     * non-null. Example: old keys ["", "a"] and new keys ["", ""] give change true and selected
     * false, so NoSelect; new keys ["b", ""] give Selected.
     */
    public FilterState detectFilter(List<FilterHeader> otherFilterHeaders) {
        boolean change = false;
        boolean selected = false;

        for (int index = 0; index < this.filterHeaders.size(); index++) {
            // Once set, change stays true; the flag only skips further equals calls.
            if (!change && !this.filterHeaders.get(index).selectedKey.equals(otherFilterHeaders.get(index).selectedKey)) {
                change = true;
            }

            if (!selected && !otherFilterHeaders.get(index).selectedKey.isEmpty()) {
                selected = true;
            }
        }

        // The list is replaced even when nothing changed, so later calls compare against the list
        // just passed in.
        this.filterHeaders = otherFilterHeaders;
        return (!change) ? FilterState.NoChange : (selected) ? FilterState.Selected : FilterState.NoSelect;
    }

    // 请求数据
    public void getDataFromNetwork(Object userInfo) {
        // An empty update_time asks for the first page rather than the page after a given time.
        this.setLastUpdateTime("");
        this.requestNetwork(userInfo);
    }

    // 请求更多数据
    public void getMoreDataFromNetwork(Object userInfo) {
        // Pages on from the last loaded product, so data must not be empty. Its yyyy-MM-dd
        // HH:mm:ss time is turned into epoch seconds; for example, a Date of 1700000000000 ms
        // becomes "1700000000". If parsing returns null, no request is made.
        Date date = DateTools.getDateFromString(this.data.get(this.data.size() - 1).update_time, "yyyy-MM-dd HH:mm:ss");
        if (date != null) {
            long time = date.getTime() / 1000;
            this.setLastUpdateTime(String.valueOf(time));
            this.requestNetwork(userInfo);
        }
    }

    // 请求网络数据
    protected void requestNetwork(Object userInfo) {
        // Only stops the previous call; overriding methods build and send the new one.
        if (this.network != null) {
            this.network.cancelCall();
        }
    }

    // 是否有筛选条件
    public boolean hasFilter() {
        // A selected class alone counts as a filter; otherwise any header with a non-empty
        // selectedKey does.
        if (this.selectedClassString.isEmpty()) {
            for (int index = 0; index < this.filterHeaders.size(); index++) {
                if (!this.filterHeaders.get(index).selectedKey.isEmpty()) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    // 更新选择的分类
    public void setSelectedClass(String selectedClass) {
        // Writes the field and the class_id parameter together, so hasFilter and the next request
        // agree.
        this.selectedClassString = selectedClass;
        this.networkParams.put("class_id", selectedClass);
    }

    // 设置关键字
    public void setKeyword(String keyWord) {
        this.keyword = keyWord;
        this.networkParams.put("keyword", keyWord);
    }

    public boolean hasKeyword() {
        return !this.keyword.isEmpty();
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        this.networkParams.put("update_time", lastUpdateTime);
    }

    public boolean hasLastUpdateTime() {
        return !this.lastUpdateTime.isEmpty();
    }

    public void setCallback(DataChangedCallback callback) {
        this.callback = callback;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setModelColor(int color) {
        this.modelColor = color;
    }

    public int getModelColor() {
        return this.modelColor;
    }

    public void setModelName(String name) {
        this.modelName = name;
    }

    public String getModelName() {
        return this.modelName;
    }

    public List<BaseSaleNetwork.Product> getData() {
        return this.data;
    }

    public SaleModelType getModelType() {
        return this.modelType;
    }

    public boolean isDataHasMore() {
        return this.dataHasMore;
    }

    public BaseSaleNetwork.ClassFilterData getClassFilterData() {
        return this.classFilterData;
    }

    public List<FilterHeader> getFilterHeaders() {
        return this.filterHeaders;
    }

    public List<List<BaseSaleNetwork.FilterItem>> getFilterItems() {
        return this.filterItems;
    }
}
