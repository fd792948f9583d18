/*
 * A group in a two-level list, holding a title, an int type, an optional minimum price and a list
 * of ScreenChildItemData children. Both constructors create an empty child list, so the child
 * methods work immediately after construction. Children are added one at a time or in bulk, and
 * are read by index, counted, or fetched as the live list.
 */
package com.gallavan.browser.app.Model;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ScreenItemData {
    private String groupItemTitle;//标题
    private int groupItemType;//分类
    private ArrayList<ScreenChildItemData> childItemList;
    private String minPrice;

    public ScreenItemData(String groupItemTitle, int groupItemType) {
        this.groupItemTitle = groupItemTitle;
        this.groupItemType = groupItemType;
        childItemList = new ArrayList<ScreenChildItemData>();
    }

    /**
     * Also sets minPrice; the two-argument constructor leaves it null.
     */
    public ScreenItemData(String groupItemTitle, int groupItemType, String minPrice) {
        this.groupItemTitle = groupItemTitle;
        this.groupItemType = groupItemType;
        this.minPrice = minPrice;
        childItemList = new ArrayList<ScreenChildItemData>();
    }

    public void setGroupItemTitle(String groupItemTitle) {
        this.groupItemTitle = groupItemTitle;
    }

    public String getGroupItemTitle() {
        return groupItemTitle;
    }

    public void setGroupItemType(int groupItemType) {
        this.groupItemType = groupItemType;
    }

    public int getGroupItemType() {
        return groupItemType;
    }

    public void addChild(ScreenChildItemData childItemData) {
        childItemList.add(childItemData);
    }

    /**
     * Appends in the given list's order; passing null throws NullPointerException.
     */
    public void addAllChild(ArrayList<ScreenChildItemData> childList) {
        childItemList.addAll(childList);
    }

    /**
     * Returns the internal list itself, so changes made through it change this group.
     */
    public ArrayList<ScreenChildItemData> getChildItems() {
        return childItemList;
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 to getChildCount() minus 1.
     */
    public ScreenChildItemData getChildItem(int position) {
        return childItemList.get(position);
    }

    public int getChildCount() {
        return childItemList.size();
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }
}
