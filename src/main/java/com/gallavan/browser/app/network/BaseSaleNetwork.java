/*
 * Shared base for sale-listing requests. It routes the connection-failure states to a single
 * BaseSaleNetworkCallback, and offers JSON helpers that subclasses call from their own
 * networkSuccess to build filter menus. Each helper returns FilterItem lists whose first entry is
 * a 全部 item, so index 0 is always the unfiltered choice. getClassFilterFromJSON builds a
 * three-level category tree as one top list plus two maps keyed by parent class_id.
 * getTagFilterFromJSON and getFilterListFromJSON build flat lists, and the Gson result types here
 * are extended by subclasses for their own responses.
 */
package com.gallavan.browser.app.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.gallavan.browser.app.network.base.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSaleNetwork extends Network {

    //region State Methods

    @Override
    protected void networkCannotConnect(Object userInfo) {

        // Each failure state reaches the callback with a null result, and with no callback set the
        // state is dropped.
        if (callback != null) {
            callback.saleNetwork(State.CannotConnect, null, userInfo);
        }
    }

    @Override
    protected void networkNoConnection(Object userInfo) {

        if (callback != null) {
            callback.saleNetwork(State.NoConnection, null, userInfo);
        }
    }

    @Override
    protected void networkCancelled(Object userInfo) {

        if (callback != null) {
            callback.saleNetwork(State.Cancelled, null, userInfo);
        }
    }

    //endregion

    class BaseSaleNetworkResult {

        /**
         * Read from total_count; NineDotNineNetwork passes it to getClassFilterFromJSON as the
         * count for the top 全部 entry when no classes come back.
         */
        @SerializedName("total_count")
        public int totalCount;
    }

    public class Product {

        public String title;

        public String pic_url;

        public int price;

        /**
         * The JSON key is tips, not price_tip.
         */
        @SerializedName("tips")
        public int price_tip;

        public String update_time;
    }

    public static class FilterItem implements Parcelable {

        public FilterItem(String key, String name, int sum) {
            this.key = key;
            this.name = name;
            this.sum = sum;
        }

        //region Parcelable

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order key, name, sum must match the read order in FilterItem(Parcel);
            // changing one without the other scrambles fields after a parcel round trip.
            dest.writeString(this.key);
            dest.writeString(this.name);
            dest.writeInt(this.sum);
        }

        private FilterItem(Parcel in) {
            this.key = in.readString();
            this.name = in.readString();
            this.sum = in.readInt();
        }

        /**
         * Android looks up this static CREATOR field to rebuild FilterItem objects from a Parcel,
         * for example when they are passed in a Bundle.
         */
        public static final Parcelable.Creator<FilterItem> CREATOR
                = new Parcelable.Creator<FilterItem>() {

            @Override
            public FilterItem createFromParcel(Parcel source) {

                return new FilterItem(source);
            }

            @Override
            public FilterItem[] newArray(int size) {

                return new FilterItem[size];
            }
        };

        //endregion

        public String key;
        public String name;
        public int sum;
    }

    public class ClassFilterData {

        public ClassFilterData(boolean needUpdate,
                               List<FilterItem> class_one,
                               Map<String, List<FilterItem>> class_two,
                               Map<String, List<FilterItem>> class_thr) {
            this.needUpdate = needUpdate;
            this.class_one = class_one;
            this.class_two = class_two;
            this.class_thr = class_thr;
        }

        /**
         * getClassFilterFromJSON always sets needUpdate to false. class_two maps a level-one
         * class_id to its children, class_thr maps a level-two class_id to its children, and each
         * of those lists begins with a 全部 entry.
         */
        public boolean needUpdate;
        public List<FilterItem> class_one;
        public Map<String, List<FilterItem>> class_two;
        public Map<String, List<FilterItem>> class_thr;
    }

    public interface BaseSaleNetworkCallback {
        void saleNetwork(Network.State state, Object result, Object userInfo);
    }
    /**
     * Protected so that subclasses can report Success from their own networkSuccess. setCallback
     * replaces any earlier callback.
     */
    protected BaseSaleNetworkCallback callback;

    public void setCallback(BaseSaleNetworkCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds the tag list from an array of objects with tag and num, using tag as both key and
     * name and num as the count. A null or empty array yields only the 全部 entry with sum 0.
     */
    protected List<FilterItem> getTagFilterFromJSON(JSONArray jsonArray) throws JSONException {

        List<FilterItem> tags = new ArrayList<>();

        // Sums only the tags actually added, so the 全部 count matches the listed tags.
        int allTagSum = 0;

        if(jsonArray != null && jsonArray.length() != 0) {

            // Parse And Add Tags
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject itemJson = jsonArray.getJSONObject(i);

                int itemNum = itemJson.getInt("num");
                // Past index 50 the loop stops at the first tag whose num is below 50. With 60
                // tags, if index 51 has num 30 then tags 51 to 59 are dropped; if it has 80 it is
                // kept and the check repeats for index 52.
                if (i > 50 && itemNum < 50) {
                    break;
                }
                FilterItem item = new FilterItem(itemJson.getString("tag"),
                        itemJson.getString("tag"),
                        itemNum);

                allTagSum += itemNum;

                tags.add(item);
            }
        }

        // Inserted at index 0 after the loop, because its sum is only known once every kept tag is
        // counted.
        FilterItem all = new FilterItem("", "全部", allTagSum);
        tags.add(0, all);

        return tags;
    }

    /**
     * Only the first element of classArray is read. It is an object whose values are level-one
     * classes, each with class_id, name, sum and an optional next object that holds the level
     * below in the same shape. total is used for the top 全部 count only when there are no classes.
     */
    protected ClassFilterData getClassFilterFromJSON(JSONArray classArray, int total) throws JSONException {

        int allClassSum = 0;

        List<FilterItem> class_one = new ArrayList<>();
        Map<String, List<FilterItem>> class_two = new HashMap<>();
        Map<String, List<FilterItem>> class_thr = new HashMap<>();

        JSONObject classes = null;

        // An empty array leaves classes null, which is handled like an empty object below.
        if (classArray.length() > 0) {
            classes = classArray.getJSONObject(0);
        }

        if (classes == null || classes.length() == 0) {
            // With no classes, the top 全部 entry falls back to the caller's total.
            allClassSum = total;
        } else {
            JSONObject sub_one = classes;
            Iterator<String> i_one = sub_one.keys();
            while (i_one.hasNext()) {

                // Parse And Add Class One
                JSONObject sub_one_json = sub_one.getJSONObject(i_one.next());
                FilterItem class_one_item = new FilterItem(sub_one_json.getString("class_id"),
                        sub_one_json.getString("name"),
                        sub_one_json.getInt("sum"));

                // Only level-one sums feed the total: level-one sums of 5 and 7 give a 全部 count of
                // 12, whatever the levels below hold.
                allClassSum += sub_one_json.getInt("sum");
                class_one.add(class_one_item);

                // Have Class Two ?
                if (!sub_one_json.has("next")) {
                    continue;
                }

                // Parse And Add Class Two
                List<FilterItem> class_two_items = new ArrayList<>();
                // The level-two 全部 entry reuses the parent's class_id and sum, so choosing it
                // carries the parent's key and count.
                FilterItem class_two_all = new FilterItem(sub_one_json.getString("class_id"),
                        "全部",
                        sub_one_json.getInt("sum"));
                class_two_items.add(class_two_all);

                JSONObject sub_two = sub_one_json.getJSONObject("next");
                Iterator<String> i_two = sub_two.keys();
                while (i_two.hasNext()) {

                    JSONObject sub_two_json = sub_two.getJSONObject(i_two.next());
                    FilterItem class_two_item = new FilterItem(sub_two_json.getString("class_id"),
                            sub_two_json.getString("name"),
                            sub_two_json.getInt("sum"));
                    class_two_items.add(class_two_item);

                    // Have Class Three ?
                    if (!sub_two_json.has("next")) {
                        continue;
                    }

                    // Parse And Add Class Three
                    List<FilterItem> class_thr_items = new ArrayList<>();
                    FilterItem class_thr_all = new FilterItem(sub_two_json.getString("class_id"),
                            "全部",
                            sub_two_json.getInt("sum"));
                    class_thr_items.add(class_thr_all);

                    JSONObject sub_thr = sub_two_json.getJSONObject("next");
                    Iterator<String> i_thr = sub_thr.keys();
                    while (i_thr.hasNext()) {

                        JSONObject sub_thr_json = sub_thr.getJSONObject(i_thr.next());
                        FilterItem class_thr_item = new FilterItem(sub_thr_json.getString("class_id"),
                                sub_thr_json.getString("name"),
                                sub_thr_json.getInt("sum"));
                        class_thr_items.add(class_thr_item);
                    }

                    // class_thr is a single map shared by all branches, so if a level-two class_id
                    // appears under two parents, only the later list is kept.
                    class_thr.put(sub_two_json.getString("class_id"), class_thr_items);
                }

                // A level-one class without next gets no class_two entry, because the continue
                // above skips this put, and a lookup for it returns null.
                class_two.put(sub_one_json.getString("class_id"), class_two_items);
            }
        }

        // As with tags, this entry is added last and moved to the front because its sum is
        // complete only now.
        FilterItem class_one_all = new FilterItem("", "全部", allClassSum);
        class_one.add(0, class_one_all);

        return new ClassFilterData(false, class_one, class_two, class_thr);
    }

    /**
     * filterItemKeys[0] names the JSON field used as the key and filterItemKeys[1] the field used
     * as the name, so the array needs at least two entries. Counts are not read, so every sum is
     * 0, including the 全部 sum.
     */
    protected List<FilterItem> getFilterListFromJSON(JSONArray jsonArray, String[] filterItemKeys) throws JSONException {

        List<FilterItem> items = new ArrayList<>();

        FilterItem all = new FilterItem("", "全部", 0);
        items.add(all);

        if(jsonArray != null && jsonArray.length() != 0) {

            // Parse And Add Items
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject itemJson = jsonArray.getJSONObject(i);

                FilterItem item = new FilterItem(itemJson.getString(filterItemKeys[0]), itemJson.getString(filterItemKeys[1]), 0);

                items.add(item);
            }
        }

        return items;
    }
}
