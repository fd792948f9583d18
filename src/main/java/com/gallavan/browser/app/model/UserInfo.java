/*
 * Serializable user profile of public string fields; three getters build avatar image links from
 * userId with a size suffix.
 */
package com.gallavan.browser.app.Model;

import java.io.Serializable;

public class UserInfo implements Serializable{

	private static final long serialVersionUID = -7060210544600464480L;
	public String city_1;
	public String city_2;
	public String province;

	public String nickname;
	public String userId;
	public String followingStatus;
	public String remindCount;
	public String followerCount;
	public String followingCount;
	public String sexType;
	public String birthday;

	public String personalIntro;

	/**
	 * For userId 42 the path ends in avt_42_48.jpg; the 75 and 150 getters differ only in that
	 * suffix.
	 */
	public String getImgUrl_48() {
		return "http://img.productimages.example/avt_" + userId + "_48.jpg";
	}

	public String getImgUrl_75() {
		return "http://img.productimages.example/avt_" + userId + "_75.jpg";
	}

	public String getImgUrl_150() {
		return "http://img.productimages.example/avt_" + userId + "_150.jpg";
	}
}
