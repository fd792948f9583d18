/*
 * Maps shopping-site domains to JavaScript snippets that hide app-download banners and pop-ups on
 * their pages. One shared instance builds the table once. shouldBlock looks up a page URL's host
 * and hands back a javascript: URL for the caller to load into the page. Several snippets also
 * store a cookie or localStorage flag, most of them dated 30 days ahead.
 */
package com.gallavan.browser.app.tool;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebClientBlock {
    /**
     * Created lazily on the first call; later calls return the same instance and rule table.
     */
    public static WebClientBlock getInstance() {
        if (mInstance == null) mInstance = new WebClientBlock();
        return mInstance;
    }

    /**
     * Returns null for a URL with no host or no matching rule. Otherwise it returns the matching
     * rule wrapped as a self-invoking function, e.g. body "x();" becomes
     * "javascript:(function(){x();})();".
     */
    public String shouldBlock(String url) {
        String scripts = null;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || host.isEmpty()) return scripts;
        Iterator<String> iter = mBlockRule.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // The key itself or any subdomain of it: "m.jd.com" matches "jd.com", while another
            // host merely ending in those letters does not. Map order is not fixed, so if two
            // keys could match, the winner is unspecified.
            if (host.equals(key) || host.endsWith("." + key)) {
                String value = mBlockRule.get(key);
                // Wrapping the snippet in a function keeps its var declarations out of the page's
                // global scope and lets it run as a single javascript: URL.
                scripts = "javascript:(function(){" + value + "})();";
                break;
            }
        }
        return scripts;
    }

    private WebClientBlock() {
        mBlockRule = new HashMap<String, String>();
        // 24 * 3600 * 1000 * 30 is 2,592,000,000 ms, i.e. 30 days from now.
        mBlockRule.put("taobao.com", "window.localStorage.closeDate = Date.now() + 24 * 3600 * 1000 * 30;" +
                "document.getElementsByClassName('install-app')[0].style.display = 'none';");
        // The cookie uses a leading dot plus the key as its domain, so it covers every subdomain,
        // the same hosts shouldBlock matches; 30 * 86400 * 1e3 is again 30 days in milliseconds.
        mBlockRule.put("tmall.com", "var date = new Date;" +
                "date.setTime(date.getTime() + 30 * 86400 * 1e3);" +
                "document.cookie = '_isBottomSmartBannerShowed_=1;" +
                "expires=' + date.toGMTString() + ';" +
                "domain=.tmall.com;" +
                "path=/';" +
                "document.getElementById('J_BottomSmartBanner').style.display = 'none';");
        // Statements run in sequence, so if a lookup finds no element, the resulting exception
        // stops the rest of the snippet; one rule below checks its element before removing it.
        mBlockRule.put("jd.com", "document.getElementsByClassName('new-header-down_app')[0].style.display = 'none';" +
                "document.getElementById('m_common_tip').style.display = 'none';" +
                "document.getElementById('index_banner').style.display = 'none';");
        // This flag stores the current time rather than a future date.
        mBlockRule.put("yhd.com","window.localStorage.apolloDonwloadFlag = Date.now();" +
                "document.getElementById('globalPopupAppDownload').style.display = 'none';");
        mBlockRule.put("suning.com","var date = new Date;" +
                "date.setTime(date.getTime() + 30 * 86400 * 1e3);" +
                "document.cookie = '_isshowfloatad=true;" +
                "expires=' + date.toGMTString() + ';" +
                "domain=.suning.com;" +
                "path=/';" +
                "document.cookie = 'wapToEbay=clientPrd;" +
                "expires=' + date.toGMTString() + ';" +
                "domain=.suning.com;" +
                "path=/';" +
                "document.getElementsByClassName('a-dd-cl-ose01')[0].parentNode.style.display = 'none';" +
                "var ele = document.getElementsByClassName('f-l-o-a-t-s-a-l-e')[0];" +
                "ele.parentNode.removeChild(ele);");
        mBlockRule.put("yixun.com","var ad = document.getElementsByClassName('m_appdl_tem')[0];" +
                "if (ad) ad.parentNode.removeChild(ad);");
        mBlockRule.put("dangdang.com","var date = new Date;" +
                "date.setTime(date.getTime() + 30 * 86400 * 1e3);" +
                "document.cookie = 'MDD_temp_close_top=1;" +
                "expires=' + date.toGMTString() + ';" +
                "domain=.dangdang.com;" +
                "path=/';" +
                "document.cookie = 'MDD_temp_close_bottom=1;" +
                "expires=' + date.toGMTString() + ';" +
                "domain=.dangdang.com;" +
                "path=/';" +
                "document.getElementsByClassName('app-download-wrapper')[0].style.display = 'none';" +
                "document.cookie = 'MIX_M_dlbar=1;" +
                "expires=' + date.toGMTString() + ';" +
                "domain=.dangdang.com;" +
                "path=/';" +
                "document.getElementById('app_download').style.display = 'none';");
        mBlockRule.put("gome.com.cn","var date = new Date;" +
                "date.setTime(date.getTime() + 30 * 86400 * 1e3);" +
                "document.cookie = '_=1;" +
                "expires=' + date.toGMTString() + ';" +
                "domain=.gome.com.cn;" +
                "path=/';" +
                "document.getElementsByClassName('supernatant')[0].style.display = 'none';");
        mBlockRule.put("vip.com","document.getElementsByClassName('iuGfszEy')[0].style.display = 'none';" +
                "document.getElementsByClassName('ui-modal-advertiseBottom')[0].style.display = 'none';" +
                "document.getElementsByClassName('u-download-bar')[0].parentNode.style.display = 'none';" +
                "document.getElementsByClassName('u-ft-downbtn')[0].style.display = 'none';");
    }

    /**
     * Keys are bare domains without a leading dot; values are snippet bodies without the function
     * wrapper.
     */
    private Map<String, String> mBlockRule;

    private static WebClientBlock mInstance;
}
