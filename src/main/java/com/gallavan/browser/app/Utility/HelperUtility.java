/*
 * Static helpers that classify and check scanned barcode text, test connectivity, measure text
 * length, prompt for a new version and record scan history. showNewVersionDialog reads the update
 * text, download URL and version code from static fields of GallaVanBrowser. Both it and
 * addHisScan write through the shared SharedPreUtility instance; the dialog's Cancel button stores
 * today's date from ToolsUtility.
 */
package com.gallavan.browser.app.Utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Service.APKDownloadService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelperUtility 
{
	/**
	 * Returns true only when the text starts with one of three fixed three-digit prefixes; a null
	 * barcode throws.
	 */
	public static boolean isBook(String barcode)
	{
		boolean isBook=false;
		if(barcode.startsWith("977")||barcode.startsWith("978")||barcode.startsWith("979"))
		{
			isBook=true;
		}
		return isBook;
	}
	/**
	 * This is a case-sensitive prefix test only: "https..." passes the "http" check, while
	 * "HTTP..." or a bare domain without "www" does not.
	 */
	public static boolean isUrl(String barcode)
	{
		boolean isUrl=false;
		if(barcode.startsWith("http"))
		{
			isUrl=true;
		}
		if(barcode.startsWith("www"))
		{
			isUrl=true;
		}
		return isUrl;
	}
	/**
	 * Checks the last digit as an EAN-style check digit. Input with any non-digit, or none, returns
	 * false.
	 */
	public static boolean verifyBarcode(String barcode) 
	{
		boolean IsbarcodeTrue=false;  
		String rBarcode;
		int tempSum1=0,tempSum2=0,temp=0,barcodeSum=0;
		//	    1、从右到左给数字编号，校验位为第1位；
		//	    2、偶数位数字之和乘以3，加上除校验位外的奇数位数字之和；
		//	    3、将结果补足到10的倍数，补足的差值即应为校验位。
		//判断BARCODE是否全为数字；不满足则直接返回FALSE;
		
		Pattern p = Pattern.compile("[0-9]+"); 
		if(p.matcher(barcode).matches())
		{
			StringBuffer sb = new StringBuffer(barcode); 
			rBarcode=sb.reverse().toString(); //获得barcode的反转数值
			
			// The loop treats str[1] as the check digit, i.e. position 1 counting from the right,
			// matching the numbering in the steps above: a placeholder fills str[0], and the split
			// falls before every character but the first on any runtime.
			String[] str=(" "+rBarcode).split("(?!^)");
			for(int i=1;i<str.length;i++)
			{
				// Even positions from the right are weighted by 3. Odd positions other than 1,
				// which holds the check digit itself, are added unweighted.
				if(i%2==0)
				{
					tempSum1=tempSum1+Integer.valueOf(str[i]).intValue();
				
				}
				if(i%2==1&&i!=1)
				{
					tempSum2=tempSum2+Integer.valueOf(str[i]).intValue();
				}
			}
			// Example: "17" reverses to "71", so str is [" ","7","1"]. The check digit is 7,
			// tempSum1 is 1 and barcodeSum is 3, which rounds up to 10. temp is then 7, so the
			// barcode passes.
			barcodeSum=tempSum1*3+tempSum2;
			// Rounds up to the next multiple of 10. A sum that is already a multiple leaves temp
			// at 0, so the check digit must then be 0.
			while(barcodeSum%10!=0)
			{
				barcodeSum=barcodeSum+1;
			}
			temp=barcodeSum-tempSum1*3-tempSum2;
			if(temp==Integer.valueOf(str[1]).intValue()){IsbarcodeTrue=true;}else{IsbarcodeTrue=false;}
		}
		
		return IsbarcodeTrue;
	}

	/**
	 * 检测网络是否连接
	 * @param context
	 * @return NetworkIsAvailable
	 */
	public static boolean isNetworkAvailable(final Context context)
	{
		boolean NetworkIsAvailable=true;
		ConnectivityManager connectivity=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=connectivity.getActiveNetworkInfo();
		if(info!=null&&info.isAvailable())
		{
			NetworkIsAvailable=true;
		}
		else
		{
			// With no connection, the dialog only offers the wireless settings screen. The method
			// returns false at once without waiting for the user, so callers must stop their own
			// work. The context has to be one that can host a dialog.
			new AlertDialog.Builder(context)
			.setIcon(R.drawable.icon72)
			.setTitle("网络连接错误")
			.setMessage("请设置网络后重试").setPositiveButton("设置",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			}).setNegativeButton("关闭", null).show();
			NetworkIsAvailable=false;
		}
		return NetworkIsAvailable;
	}
	
	/**
	    * 计算字符串的字数，一个汉字=两个英文字母
	    * @param nickname
	    * @return int
	    */
	public static int getLenOfString(String nickname){
		int chCnt=0;
		// 中文正则
		String regEx = "[\\u4e00-\\u9fa5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(nickname);
		// The pattern has no groups, so groupCount() is 0 and each character in the range adds
		// exactly one. For example, "ab中" gives 3 + 1 = 4.
		while (m.find()) {
			for (int i = 0; i <= m.groupCount(); i++) {
				chCnt++;
			}
		}
		
		return nickname.length() + chCnt;
	}
	/**
	 * 显示更新新版本对话框
	 * @param context
	 */
	public static void showNewVersionDialog(final Context context)
	{
		// The Download button asks the download service for version currentVersionCode + 1 at
		// updateUrl. The Cancel button only logs the choice and stores today's date as the last
		// alert date.
		new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon).setTitle("发现新版本")
		.setMessage(GallaVanBrowser.updateContent)
		.setPositiveButton("下载", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Both buttons record the same analytics event and are told apart by the "to"
				// value.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("to", "Download");
				MobclickAgent.onEvent(context,"AlertNewVersionEvent",map);
				Intent intent=new Intent(context,APKDownloadService.class);
				intent.putExtra("ver",String.valueOf(GallaVanBrowser.currentVersionCode+1));
				intent.putExtra("download_url", GallaVanBrowser.updateUrl);
				context.startService(intent);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("to", "Cancel");
				MobclickAgent.onEvent(context,"AlertNewVersionEvent",map);
				SharedPreUtility.getSharedPre(context).setLastAlertDate(ToolsUtility.getDateToday());
			}
		})
		.show();
	}
	/**
	 * 扫描记录到本地
	 * @param context
	 * @param barcodevalue
	 * @param title
	 */
	public static void addHisScan(final Context context,final String barcodevalue,final String title)
	{
		// The read-modify-write of the stored history runs on a new thread. Entries are stored as
		// "barcode; title;; " with the oldest first.
		new Thread()
		{
			public void run()
			{
				// Semicolons are stripped from the title so it cannot form a separator inside its
				// entry.
				String ptitle=title.replace(";", "");
				// Led by ";; " while entries are removed, so a whole entry is matched and never the
				// end of a longer one.
				String hisScan=";; "+SharedPreUtility.getSharedPre(context).getScanHistory();
				StringBuffer sbScan=new StringBuffer();
				sbScan.append(barcodevalue);
				sbScan.append("; ");
				sbScan.append("还没有搜索");
				sbScan.append(";; ");
				
				// Drops this barcode's "还没有搜索" placeholder entry, so the titled entry replaces it.
				if(hisScan.contains(";; "+sbScan))
				{
					hisScan=hisScan.replace(";; "+sbScan, ";; ");
				}
				StringBuffer sbSave=new StringBuffer();
				sbSave.append(barcodevalue);
				sbSave.append("; ");
				sbSave.append(ptitle);
				sbSave.append(";; ");
				String save=sbSave.toString();
				// An identical entry is also removed, so saving it again moves it to the end
				// instead of storing it twice.
				if(hisScan.contains(";; "+save))
				{
					hisScan=hisScan.replace(";; "+save,";; ");
				}
				// Strips the ";; " lead added above. An empty stored history leaves "" here.
				hisScan=hisScan.substring(3);
				String[]hs=hisScan.split(";; ");
				// With ten or more entries, the first and oldest one is cut along with its
				// separator. Example: ten stored entries drop to nine before the new one is
				// appended, keeping ten.
				if(hs.length>=10)
				{
					hisScan=hisScan.substring(hs[0].length()+3);
				}
				SharedPreUtility.getSharedPre(context).setScanHistory(hisScan+save);
			}
		}.start();
	}
}
