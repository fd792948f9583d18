/*
 * Holds app-wide constants and process-wide static settings. These include preference key names,
 * list limits, type codes for products, plugins, reviews, sort order and screen filters, image
 * suffixes and density levels. Some non-final statics start at fixed defaults and can be changed
 * at runtime. The parallel marketSiteIds and marketIcons tables let a numeric site id be mapped to
 * a bundled icon.
 */
package com.gallavan.browser.app;

public class GallaVanBrowser {

	/**
	 * A compile-time constant: while false, GallaVanBrowserLog never calls Log.d.
	 */
	public static final boolean OnTest = false;
	
	public static final int COLLECT_CNT = 5;
	public static final int HISTORY_CNT = 50;
	
	public static final int PRODUCT_TMALL = 1;
	public static final int PRODUCT_TMALL_SALE = 2;
	public static final int PRODUCT_TAOBAO = 2;
	public static final int PRODUCT_B2C = 3;
	public static final int PRODUCT_COLLECTED = 4;
	public static final int PRODUCT_FEED_SOURCE = 3;
	public static final int PRODUCT_MARKET_LOWEST = 1;
	
	public static final int PLUGIN_TMALL = 4;
	public static final int PLUGIN_TAOBAO = 5;
	public static final int PLUGIN_B2C = 6;
	
	public static final int REVIEW_ALL = 0;
	public static final int REVIEW_HIGH = 1;
	public static final int REVIEW_MEDIUM= 2;
	public static final int REVIEW_LOW = 3;
	
	public static final int SORT_RELATE = 0;
	public static final int SORT_REVIEW_CNT = 1;
	public static final int SORT_SCORE = 2;
	public static final int SORT_PRICE_ASC = 3;
	public static final int SORT_PRICE_DESC = 4;
	
	public static final int SCREEN_CLASS_TYPE = 0;
	public static final int SCREEN_SITE_TYPE = 1;
	public static final int SCREEN_BRAND_TYPE = 2;
	public static final int SCREEN_RELATED_TYPE = 3;
	
	public static final int REMINDS_NOTIFICATION_ID = 49837139;
	public static final String COLLECTED_URL = "collected_url";
	public static final String URL_HISTORY = "url_history";
	public static final String SCAN_HISTORY = "scan_history";
	public static final String SEARCH_HISTORY = "search_history";
	public static final String UPDATE_INFO = "update_info";
	public static final String SHARED_PRE_NAME = "gou_wu_dang_browser";
	/**
	 * DELIMITER2 ends with DELIMITER, so text joined with DELIMITER2 would be broken apart by a
	 * split on DELIMITER; it must be split on DELIMITER2 first.
	 */
	public static final String DELIMITER = "; ";
	public static final String DELIMITER2 = ";; ";
	public static final String TEMP_NO_PRICE = "暂无价格";
	public static final String SCAN_TEMP_NO_NETWORK = "还没有搜索";
	public static final String IS_MARKET_NO_ADDED = "is_market_no_added";
	public static final String LAST_ALERT_DATE = "last_alert_date";
	public static final String GUIDE_PAGE_SHOW = "guide_page_show";
	public static final String MARKET_SEARCH_TYPE = "market_search_type";

	public static final String IMG_SUFFIX = ".jpg";
	public static final String IMG_SUFFIX90 = "_90.jpg";
	public static final String IMG_SUFFIX160 = "_160.jpg";
	public static final String IMG_SUFFIX60 = "_60.jpg";
	
	public static final boolean showImage = true;
	public static final int IMAGE_PPI_HIGH = 0;
	public static final int IMAGE_PPI_MIDDLE = 1;
	public static final int IMAGE_PPI_LOW = 2;
	public static final int ANNOUNCE_NOTIFICATION_ID = 49837138;
	public static final long VIBRATE_DURATION = 100L;
	public static final String SHARE_URL_MOBILE = "http://m.pricewatch.example/app/extension/";
	public static final String SHARE_URL_PC = "http://www.pricewatch.example/app/extension?from=success_share";
	
	/**
	 * Defaults for settings that are changed at runtime; the CAMERA_* strings below match these
	 * field names.
	 */
	public static boolean camera_beep = false;
	public static boolean camera_vibrate = true;
	public static boolean camera_flash_mode_torch = false;
	public static boolean remind_beep = true;
	public static boolean remind_vibrate = true;
	public static boolean isHighDpi = false;
	/**
	 * One of IMAGE_PPI_HIGH, IMAGE_PPI_MIDDLE or IMAGE_PPI_LOW, starting at high.
	 */
	public static int IMAGE_PPI = IMAGE_PPI_HIGH;
	public static final String IMAGE_MODE = "image_mode";
	public static final String CAMERA_BEEP = "camera_beep";
	public static final String CAMERA_VIBRATE = "camera_vibrate";
	public static final String CAMERA_FLASH_MODE_TORCH = "camera_flash_mode_torch";
	public static final String ADDED_MARKET = "added_market";
	
	public static final String UPDATE_FORWARD_URL = "http://m.pricewatch.example/app/mobile/";

	public static final String GET_ANNOUNCE_DATE = "get_announce_date";
	
	// update info
	public static final String REQUEST_DAILY_DATA_COUNT = "request_daily_data_count";
	/**
	 * Update details stay false, 0 or null until set, so readers must handle null name, URL and
	 * content.
	 */
	public static boolean isHasNewVersion = false;
	public static int currentVersionCode = 0;
	public static String currentVersionName = null;
	public static String updateUrl = null;
	public static String updateContent = null;

	public static boolean hasWeiboApp = false;
	/**
	 * Parallel to marketIcons: the id at index j pairs with the drawable at index j. For example,
	 * 15 at index 3 gives market_15_icon. A new site needs an entry at the same position in both
	 * arrays.
	 */
	public static int[] marketSiteIds = new int[] {
		1, // 亚马逊
		2, // 当当
		3, // 京东
		15, // 易迅
		25, // 苏宁
		28,
		31, // 1号店
		83, // 天猫
		123, // 淘宝
	};

	public static int[] marketIcons = new int[] {
		R.drawable.market_1_icon,
		R.drawable.market_2_icon,
		R.drawable.market_3_icon,
		R.drawable.market_15_icon,
		R.drawable.market_25_icon,
		R.drawable.market_28_icon,
		R.drawable.market_31_icon,
		R.drawable.market_83_icon,
		R.drawable.market_123_icon
	};
	
	/**
	 * Holds the same nine ids as marketSiteIds, in a different order, so it cannot be used to
	 * index marketIcons.
	 */
	public static int[] marketWhiteListSiteIds = new int[] {
		3, // 京东
		123, // 淘宝
		83, // 天猫
		25, // 苏宁
		15, // 易迅
		1, // 亚马逊
		2, // 当当网
		31, // 1号店
		28
	};

	public GallaVanBrowser() {
		
	}
	

}
