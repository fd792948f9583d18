/*
 * Persists the app's settings and lists in one private preferences file through a single shared
 * instance, which getSharedPre builds from the first context passed in; later contexts are
 * ignored. Lists are flattened into strings. Search keys and market IDs are joined by "; ", while
 * favourites and URL history store "date; title; url" records joined by ";; " with the newest
 * first, and each list getter splits them back apart. Every write goes through commit(), so it
 * completes before the method returns. A few keys carry the current version code as a suffix, so
 * their stored values start over with each new version.
 */
package com.gallavan.browser.app.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Model.URLData;
import com.gallavan.browser.app.R;

import java.util.ArrayList;

public class SharedPreUtility 
{
	/**
	 * Kept for getImageMode, whose default comes from a string resource.
	 */
	private Context context;
	private SharedPreferences sharedPre;

	/**
	 * Set once by getSharedPre and reused for the life of the process.
	 */
	private static SharedPreUtility sharedPreUtility;
	public SharedPreUtility(Context context)
	{
		this.context=context;
		sharedPre= context.getSharedPreferences("gou_wu_dang_browser", Context.MODE_PRIVATE);
	}
	public static SharedPreUtility getSharedPre(Context context)
	{
		if(sharedPreUtility==null)
		{
			sharedPreUtility=new SharedPreUtility(context);
		}
		return sharedPreUtility;
	}
	//获得历史搜索记录
	public ArrayList<String> getSearchHisList() 
	{
		ArrayList<String> result = new ArrayList<String>();
		String str = sharedPre.getString("search_history", "");

		// The empty check matters because splitting "" would yield one empty key rather than an
		// empty list.
		if (str.length() != 0) 
		{
			// The trailing "; " after the last key yields no empty element, since split drops
			// trailing empty strings. Keys come back newest first.
			String[] array = str.split("; ");
			for (int i = 0; i < array.length; i++) 
			{
				result.add(array[i]);
			}
			return result;
		}
		return result;
	}

	//添加历史搜索记录
	public void addSearchHisList(String searchKey) 
	{
		String str = sharedPre.getString("search_history", "");
		StringBuffer buffer = new StringBuffer();
		buffer.append(searchKey);
		buffer.append("; ");
		String bufferStr=buffer.toString();
		// Newest keys go first. A key already stored leaves the list unchanged rather than moving
		// it to the front. The leading "; " matches whole keys only, not the end of a longer one.
		if(!("; "+str).contains("; "+bufferStr))
		{
			sharedPre.edit().putString("search_history",buffer.toString()+str).commit();
		}
	}

	//清空历史搜索记录
	public void clearSearchHisList() 
	{
		sharedPre.edit().putString("search_history", "").commit();
	}

	// 设置每日请求数数量
	public void setRequestDailyDataCount(int count) 
	{
		sharedPre.edit().putInt("request_daily_data_count", count).commit();
	}
	// 获得每日请求数数量
	public int getRequestDailyDataCount() 
	{
		return sharedPre.getInt("request_daily_data_count", 0);
	}
	// 设置每日请求数
	public void setDailyRequestData(String dailyRequest) 
	{
		sharedPre.edit().putString("daily_request", dailyRequest).commit();
	}
	// 获得每日请求数
	public String getDailyRequestData() 
	{
		return sharedPre.getString("daily_request", "");
	}
	// 获得更新信息
	public String getUpdateInfo() 
	{
		// The key ends with the current version code, so info saved under an earlier version reads
		// back as "".
		return sharedPre.getString("update_info" + GallaVanBrowser.currentVersionCode, "");
	}
	// 设置更新信息
	public void setUpdateInfo(String updateInfo) 
	{
		sharedPre.edit().putString("update_info" + GallaVanBrowser.currentVersionCode, updateInfo).	commit();
	}
	// 获得上次提示新版本的时间
	public String getLastAlertDate() 
	{
		return sharedPre.getString("last_alert_date", "");
	}
	// 设置上次提示新版本的时间
	public void setLastAlertDate(String lastAlertDate) 
	{
		sharedPre.edit().putString("last_alert_date", lastAlertDate).commit();
	}
	// 设置引导页已显示
	public void setGuidePageShowed() 
	{
		// The flag is per version: after the version code changes, isGuidePageShowed returns false
		// again.
		sharedPre.edit().putBoolean("guide_page_show" + GallaVanBrowser.currentVersionCode, true).commit();
	}
	// 引导页是否已显示
	public boolean isGuidePageShowed() 
	{
		return sharedPre.getBoolean("guide_page_show" + GallaVanBrowser.currentVersionCode,false);
	}
	// 设置是否添加过超市
	public void setIsMarketNoAdded(boolean isMarketNoAdded) 
	{
		sharedPre.edit().putBoolean("is_market_no_added", isMarketNoAdded).commit();
	}
	// 是否没有添加过超市
	public boolean getIsMarketNoAdd() 
	{
		return sharedPre.getBoolean("is_market_no_added", false);
	}
	// 设置超市已经添加字符串
	public void setMarketAddStr(String addedMarkets) 
	{
		sharedPre.edit().putString("added_market", addedMarkets).commit();
	}
	// 按编号顺序添加超市到已经添加字符串
	public void setMarketAdded(String siteId) 
	{
		// Rebuilds the list, inserting siteId before the first stored ID that is numerically
		// larger, or after the last one when none is. If an equal ID is met first, it is kept once
		// and siteId is not added again. Example: "3; 15; 31; " with "20" becomes "3; 15; 20; 31;
		// ", and with "40" it becomes "3; 15; 31; 40; ". IDs are compared with parseInt, so a
		// non-numeric one throws NumberFormatException.
		StringBuffer sb=new StringBuffer();
		String marketAddedStr = sharedPre.getString("added_market", "");
		if (marketAddedStr.length() != 0) 
		{
			String[] array = marketAddedStr.split("; ");
			GallaVanBrowserLog.log("before_add_array_length",String.valueOf(array.length));
			boolean hasAdded=false;
			for (int i = 0; i < array.length; i++) 
			{
				if(Integer.parseInt(array[i])<Integer.parseInt(siteId))
				{
					sb.append(array[i]);
					sb.append("; ");
					// This is the end-of-list case: every stored ID was smaller, so siteId goes
					// last.
					if(i==array.length-1&&hasAdded==false)
					{
						sb.append(siteId);
						sb.append("; ");
						hasAdded=true;
					}
				}
				else if(Integer.parseInt(array[i])==Integer.parseInt(siteId))
				{
					if(hasAdded==false)
					{
						sb.append(array[i]);
						sb.append("; ");
						hasAdded=true;
					}
				}
				else
				{
					if(hasAdded==false)
					{
						sb.append(siteId);
						sb.append("; ");
						hasAdded=true;
					}
					sb.append(array[i]);
					sb.append("; ");
				}
			}
		}
		else
		{
			sb.append(siteId);
			sb.append("; ");
		}
		sharedPre.edit().putString("added_market",sb.toString()).commit();
	}
	// 去掉超市已经添加字符串
	public void deleteMarketAdded(String siteId) 
	{
		StringBuffer sb=new StringBuffer();
		String marketAddedStr = sharedPre.getString("added_market", "");
		if (marketAddedStr.length() != 0) 
		{
			String[] array = marketAddedStr.split("; ");
			for (int i = 0; i < array.length; i++) 
			{
				// The comparison is numeric, so "07" also removes "7". Every matching ID is
				// dropped, and an empty result is stored as "".
				if(Integer.parseInt(array[i])!=Integer.parseInt(siteId))
				{
					sb.append(array[i]);
					sb.append("; ");
				}
			}
		}
		sharedPre.edit().putString("added_market",sb.toString()).commit();
	}
	// 获得已经添加超市的列表
	public ArrayList<String> getMarketAdded() 
	{
		ArrayList<String> marketList = new ArrayList<String>();
		String str = sharedPre.getString("added_market", "");
		if (str.length() != 0) 
		{
			String[] array = str.split("; ");
			for (int i = 0; i < array.length; i++)
			{
				marketList.add(array[i]);
			}
			return marketList;
		}
		// The default list is seeded only while the is_market_no_added flag is false, and seeding
		// sets it. Once the user has removed every market, an empty list comes back instead of the
		// defaults.
		if (!sharedPre.getBoolean("is_market_no_added", false)) 
		{
			// The seeded IDs are returned in this order and also saved, so later setMarketAdded
			// and deleteMarketAdded calls work on this stored string.
			StringBuffer sb = new StringBuffer();
			marketList.add("123");
			sb.append("123");
			sb.append("; ");
			marketList.add("3");
			sb.append("3");
			sb.append("; ");
			marketList.add("83");
			sb.append("83");
			sb.append("; ");
			marketList.add("1");
			sb.append("1");
			sb.append("; ");
			marketList.add("15");
			sb.append("15");
			sb.append("; ");
			marketList.add("25");
			sb.append("25");
			sb.append("; ");
			marketList.add("31");
			sb.append("31");
			sb.append("; ");
			marketList.add("2");
			sb.append("2");
			sb.append("; ");
			sharedPre.edit().putBoolean("is_market_no_added", true).commit();
			setMarketAddStr(sb.toString());
		}
		return marketList;
	}
	// 添加收藏
	public void addCollectedUrl(String title, String url) 
	{
		String collectedUrl = sharedPre.getString("collected_url", "");
		StringBuffer sb = new StringBuffer();
		String currentDate = ToolsUtility.getDateToday();
		sb.append(currentDate);
		sb.append("; ");
		sb.append(title);
		sb.append("; ");
		sb.append(url);
		sb.append(";; ");
		// The new record goes first, and old records follow in stored order minus any with the
		// same URL. Re-adding a URL therefore moves it to the front with today's date and the new
		// title.
		if (collectedUrl.length() != 0)
		{
			String[] array = collectedUrl.split(";; ");
			for (int i = 0; i < array.length; i++)
			{
				String[] elements = array[i].split("; ");
				// Only stored records 0 to 3 are examined, so at most five favourites are kept.
				// Example: with five stored and no URL match, the fifth is dropped.
				if (i == 4) {
					break;
				}
				// Each stored record must split into at least three fields, or elements[2] throws
				// ArrayIndexOutOfBoundsException.
				if (!elements[2].equals(url))
				{
					sb.append(elements[0]);
					sb.append("; ");
					sb.append(elements[1]);
					sb.append("; ");
					sb.append(elements[2]);
					sb.append(";; ");
				}
			}
		}
		sharedPre.edit().putString("collected_url",sb.toString()).commit();
	}
	// 删除收藏
	public void deleteCollectedUrl(String date, String title, String url)
	{
		String collectedUrl = sharedPre.getString("collected_url", "");
		StringBuffer sb = new StringBuffer();
		if (collectedUrl.length() != 0)
		{
			String[] array = collectedUrl.split(";; ");
			for (int i = 0; i < array.length; i++)
			{
				String[] elements = array[i].split("; ");
				// Removes every record whose URL equals url and keeps the rest in their order.
				if (!elements[2].equals(url)) {
					sb.append(elements[0]);
					sb.append("; ");
					sb.append(elements[1]);
					sb.append("; ");
					sb.append(elements[2]);
					sb.append(";; ");
				}
			}
		}
		sharedPre.edit().putString("collected_url", sb.toString()).commit();
	}
	// 获得收藏的列表
	public ArrayList<URLData> getCollectedUrl()
	{
		ArrayList<URLData> result = new ArrayList<URLData>();
		String s = sharedPre.getString("collected_url", "");
		if (s.length() != 0)
		{
			String[] array = s.split(";; ");

			for (int i = 0; i < array.length; i++)
			{
				URLData item = new URLData();
				String[] elements = array[i].split("; ");
				// Fields map by position to date, title and URL, and records keep the stored
				// newest-first order.
				item.date = elements[0];
				item.name = elements[1];
				item.url = elements[2];
				result.add(item);
			}
			return result;
		}
		return result;
	}

	/**
	 * Uses the same newest-first rebuild as addCollectedUrl but keeps up to fifty records: the new
	 * one plus stored records at index 0 to 48.
	 */
	public void addUrlHistory(String title, String url) {
		String collectedUrl = sharedPre.getString("url_history", "");
		StringBuffer sb = new StringBuffer();
		String currentDate = ToolsUtility.getDateToday();
		sb.append(currentDate);
		sb.append("; ");
		sb.append(title);
		sb.append("; ");
		sb.append(url);
		sb.append(";; ");
		if (collectedUrl.length() != 0) {
			String[] array = collectedUrl.split(";; ");
			for (int i = 0; i < array.length; i++) {
				String[] elements = array[i].split("; ");
				// Records with fewer than three fields are logged and left out of the rewritten
				// string, so they disappear from storage at the next add.
				if (elements.length > 2) {
					if (i == 49) {
						break;
					}
					if (!elements[2].equals(url)) {
						sb.append(elements[0]);
						sb.append("; ");
						sb.append(elements[1]);
						sb.append("; ");
						sb.append(elements[2]);
						sb.append(";; ");
					}
				}else{
					GallaVanBrowserLog.log("historyError", array[i]);
				}

			}
		}
		sharedPre.edit().putString("url_history", sb.toString()).commit();

	}

	public void deleteUrlHistory(String date, String title, String url) {
		String collectedUrl = sharedPre.getString("url_history", "");
		StringBuffer sb = new StringBuffer();
		if (collectedUrl.length() != 0) {
			String[] array = collectedUrl.split(";; ");
			for (int i = 0; i < array.length; i++) {
				String[] elements = array[i].split("; ");
				if (!elements[2].equals(url)) {
					sb.append(elements[0]);
					sb.append("; ");
					sb.append(elements[1]);
					sb.append("; ");
					sb.append(elements[2]);
					sb.append(";; ");
				}
			}
		}
		sharedPre.edit().putString("url_history", sb.toString()).commit();
	}

	public ArrayList<URLData> getUrlHistory() {
		ArrayList<URLData> mURLDataList = new ArrayList<URLData>();
		String s = sharedPre.getString("url_history", "");
		if (s.length() != 0) {
			String[] array = s.split(";; ");
			for (int i = 0; i < array.length; i++) {
				// A record that fails to split into three fields is skipped by the empty catch
				// instead of ending the whole list.
				try {
					URLData item = new URLData();
					String[] elements = array[i].split("; ");
					item.date = elements[0];
					item.name = elements[1];
					item.url = elements[2];
					mURLDataList.add(item);
				} catch (Exception e) {
				}

			}
			return mURLDataList;
		}
		return mURLDataList;
	}

	public void setImageMode(String s) {
		sharedPre.edit().putString("image_mode", s).commit();
	}

	public String getImageMode() {
		// Defaults to the image_mode_all string resource, read through the stored context.
		return sharedPre.getString("image_mode", context.getResources().getString(R.string.image_mode_all));
	}

	public String getScanHistory() {

		return sharedPre.getString("scan_history", "");
	}

	public void setScanHistory(String s) {

		sharedPre.edit().putString("scan_history", s).commit();
	}

	public void setCameraBeep(boolean isOn) {
		sharedPre.edit().putBoolean("camera_beep", isOn).commit();
	}

	public boolean getCameraBeep() {

		return sharedPre.getBoolean("camera_beep", false);
	}
	
	public void setCameraVibrate(boolean isOn) {
		sharedPre.edit().putBoolean("camera_vibrate", isOn).commit();
	}

	public boolean getCameraVibrate() {

		// Unlike beep and torch, vibration defaults to on.
		return sharedPre.getBoolean("camera_vibrate", true);
	}
	
	public void setCameraFlashModeTorch(boolean isOn) {
		sharedPre.edit().putBoolean("camera_flash_mode_torch", isOn).commit();
	}

	public boolean getCameraFlashModeTorch() {

		return sharedPre.getBoolean("camera_flash_mode_torch", false);
	}

	public void setMarketSearchType(String type) {
		sharedPre.edit().putString("market_search_type", type).commit();
	}

	public String getMarketSearchType() {
		return sharedPre.getString("market_search_type", "taobao");
	}

	/**
	 * Stores whatever date string the caller passes; no format is enforced here.
	 */
	public void setAnnouncementNotification(String getAnnounceDate) {
		sharedPre.edit().putString("get_announce_date", getAnnounceDate).commit();
	}

	public String getAnnouncementNotificationDate() {
		return sharedPre.getString("get_announce_date", "");
	}

	
}
