/*
 * One child entry of a grouped list. The id, name and sum sit in private fields behind getters and
 * setters, while the remaining product-like fields are public and are assigned directly.
 */
package com.gallavan.browser.app.Model;

@SuppressWarnings("unused")
public class ScreenChildItemData {

	private String childItemId;

	private String childItemName;

	private String sum;

	public void setChildItemId(String childItemId) {
		this.childItemId = childItemId;
	}

	public String getChildItemId() {
		return childItemId;
	}

	public void setChildItemName(String childItemName) {
		this.childItemName = childItemName;
	}

	public String getChildItemName() {
		return childItemName;
	}

	/**
	 * These accessors read and write the private sum field.
	 */
	public void setChildItemSum(String sum) {
		this.sum = sum;
	}

	public String getChildItemSum() {
		return sum;
	}

	/**
	 * Leaves every field null.
	 */
	public ScreenChildItemData() {

	};

	/**
	 * Sets only the name; the id and sum stay null.
	 */
	public ScreenChildItemData(String childItemName) {
		this.childItemName = childItemName;
	}

	public ScreenChildItemData(String childItemId, String childItemName) {
		this.childItemId = childItemId;
		this.childItemName = childItemName;
	}

	public String price;
	public String site_name;
	public String title;
	public String volume;
	public String dp_id;
	public String num_iid;
	public String url;
	public String oprice;
	public String fee;
	public String nick;
	public String item_location;
	public String pic_url;
	public String ori_pic_url;
	public String img_url;
	public String more;
}
