/*
 * Keeps the browser's own back/forward list: historyList holds visited URLs, and position marks
 * the current one, starting at -1 while empty. addHistory records each loaded URL but ignores any
 * that start with a prefix in invalidUrlList. It cuts forward entries after a back step and moves
 * a revisited URL to the end instead of storing it twice. canGoBack and canGoForward guard
 * loadBackUrl and loadForwardUrl, which step position and return the URL there. Callers must check
 * first, because stepping past either end throws.
 */
package com.gallavan.browser.app.Utility;

import com.gallavan.browser.app.GallaVanBrowserLog;

import java.util.ArrayList;

/**
 *浏览器历史管理类
 */
public class WebViewHistoryStackController {
	private ArrayList<String> historyList;
	private int position;
	/**
	 * Holds prefixes of URLs that are never kept in history. Matching is a plain startsWith, so
	 * each entry also covers every longer URL that begins with it.
	 */
	private ArrayList<String> invalidUrlList;
	public WebViewHistoryStackController() {
		historyList = new ArrayList<String>();
		position = -1;
		invalidUrlList = new ArrayList<String>();
		invalidUrlList.add("http://p.yiqifa.com/");
		invalidUrlList.add("http://click.linktech.cn");
		invalidUrlList.add("http://click.union.360buy.com");
		invalidUrlList.add("http://click.union.jd.com");
		invalidUrlList.add("http://s.click.taobao.com/");
		invalidUrlList.add("http://union.suning.com");
		invalidUrlList.add("http://click.vancl.com");
		invalidUrlList.add("http://www.vancl.com");
		invalidUrlList.add("http://u.vipshop.com");
		invalidUrlList.add("http://m.360buy.com/?utm_source");
		invalidUrlList.add("http://m.shop-compare.example/");
		invalidUrlList.add("http://m.yihaodian.com/?tracker_u");
		invalidUrlList.add("http://redirect.cps.51buy.com");
		invalidUrlList.add("http://m.suning.com/?utm_source=union");
		invalidUrlList.add("http://m.dangdang.com/?unionid");
		invalidUrlList.add("http://m.newegg.com.cn/?cm_mmc");
		invalidUrlList.add("http://cps.yintai.com");
		invalidUrlList.add("http://m.yintai.com/?source");
		invalidUrlList.add("http://www.jumei.com");
		invalidUrlList.add("http://m.jiuxian.com/home/cps");
		invalidUrlList.add("http://wap.paixie.net/track.do");
		invalidUrlList.add("http://shopping.jxdyf.com/cpa_cps");
		invalidUrlList.add("http://www.happigo.com/index.php?app=cps");
		invalidUrlList.add("http://a.m.tmall.com/");
		invalidUrlList.add("http://wt.m.taobao.com/detail.htm?");
		invalidUrlList.add("http://mclick.simba.taobao.com/");
		invalidUrlList.add("http://a.m.taobao.com/");
		invalidUrlList.add("http://site.taobao.com/");
		invalidUrlList.add("http://i.click.taobao.com/");
		invalidUrlList.add("http://s.click.tmall.com/");
		invalidUrlList.add("http://page.m.tmall.com/");
		invalidUrlList.add("http://www.gome.com.cn/product/");
		invalidUrlList.add("http://m.suning.com/product/");
		invalidUrlList.add("http://m.yihaodian.com/product/");
		invalidUrlList.add("http://m.newegg.com.cn/Product/");
		invalidUrlList.add("http://m.yhd.com/mw/product/");
		invalidUrlList.add("http://m.yhd.com/mw/index/");
		invalidUrlList.add("http://m.newegg.com.cn/");
		invalidUrlList.add("http://www.amazon.cn/gp/aw/h.html");
		invalidUrlList.add("https://passport.m.jd.com/");
		invalidUrlList.add("http://login.m.taobao.com/");
		invalidUrlList.add("http://login.m.hitao.com/");
		invalidUrlList.add("http://login.m.tmall.com/");
		invalidUrlList.add("https://passport.suning.com/");
	}
	
	public int getPosition() {
		return position;
	}
	
	public int getHistorySize() {
		return historyList.size();
	}
	
	/**
	 * An index at or past the end returns "" instead of throwing, but a negative one still throws.
	 */
	public String getItemAtPosition(int position) {
		return position < historyList.size()? historyList.get(position): "";
	}
	
	public void addHistory(String url) {
		for (int i = 0; i < invalidUrlList.size(); i++) {
			if (url.startsWith(invalidUrlList.get(i))) {
				GallaVanBrowserLog.log("historySize", String.valueOf(historyList.size()));
				return;
			}
		}
		
		if (historyList.size() != 0) {
			GallaVanBrowserLog.log("addHistory", url);
			if (position == historyList.size() - 1) {
				if (url.equals(historyList.get(position))) {
				}
				// Revisit case: a URL already in the list is removed and appended, so the size and
				// position stay the same and it becomes the current entry. Example: [A, B, C] at 2
				// plus B gives [A, C, B], still at 2; adding D then gives [A, C, B, D] at 3.
				for (int i = 0;i <= position;i++) {
					if (url.equals(historyList.get(i))) {
						historyList.remove(i);
						historyList.add(url);
						GallaVanBrowserLog.log("historySize", String.valueOf(historyList.size()));
						return;
					} else if (i == position) {
						historyList.add(url);
						position++;
						GallaVanBrowserLog.log("historySize", String.valueOf(historyList.size()));
						return;
					}
				}
			} else {
				//移除后面历史url
				//如果之前没进行后退操作，则position指到列表最后一个，不进行后面url移除操作
				for (int i = historyList.size() - 1; i > position; i--) {
					historyList.remove(i);
				}
				for (int i = 0;i <= position;i++) {
					if (url.equals(historyList.get(i))) {
						historyList.remove(i);
						historyList.add(url);
						GallaVanBrowserLog.log("historySize", String.valueOf(historyList.size()));
						return;
					} else if (i == position) {
						historyList.add(url);
						position++;
						GallaVanBrowserLog.log("historySize", String.valueOf(historyList.size()));
						return;
					}
				}
			}
		} else {
			// For the first URL, position moves from -1 to 0.
			historyList.add(url);
			position = 0;
			GallaVanBrowserLog.log("historySize", String.valueOf(historyList.size()));
		}
	}
	
	public boolean canGoBack() {
		if (position > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean canGoForward() {
		if (position < historyList.size() - 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Precondition: canGoBack() is true. At position 0 this would read index -1 and throw.
	 */
	public String loadBackUrl() {
		position--;
		GallaVanBrowserLog.log("action", "goBack");
		return historyList.get(position);
	}
	
	/**
	 * Precondition: canGoForward() is true. At the last entry this would read past the end and
	 * throw.
	 */
	public String loadForwardUrl() {
		position++;
		GallaVanBrowserLog.log("action", "goForward");
		return historyList.get(position);
	}
}
