/*
 * Formats dates in the default time zone: today as yyyyMMdd, or an epoch-millisecond string as
 * month and day.
 */
package com.gallavan.browser.app.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ToolsUtility 
{

	/**
	 * 获得今日日期
	 * @return yyyyMMdd格式的日期字符串
	 */
	public static String getDateToday()
	{
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd"); 
		  Date curDate = new Date(System.currentTimeMillis());
		  return formatter.format(curDate);
	}
	public static String convertTimeFromGMT(String GMT)
	{
		  SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日"); 
		  // GMT must hold decimal milliseconds, or parseLong throws NumberFormatException.
		  Date curDate = new Date(Long.parseLong(GMT));
		  return formatter.format(curDate);
	}
}
