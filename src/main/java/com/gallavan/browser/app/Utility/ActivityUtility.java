/*
 * Starts the program's screens from any caller with the intent and extras each screen reads. Plain
 * screens go through go, screens whose answer comes back through onActivityResult go through
 * goForResult, and the methods with extras build their own intent. Only gotoMyWebViewActivity
 * accepts a bare Context.
 */
package com.gallavan.browser.app.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.gallavan.browser.app.Activities.CaptureActivity;
import com.gallavan.browser.app.Activities.FeedbackActivity;
import com.gallavan.browser.app.Activities.GuidePageActivity;
import com.gallavan.browser.app.Activities.HomeActivity;
import com.gallavan.browser.app.Activities.MyCollectsActivity;
import com.gallavan.browser.app.Activities.MyHistoryActivity;
import com.gallavan.browser.app.Activities.MyWebViewActivity;
import com.gallavan.browser.app.Activities.PersonalInfoSettingActivity;
import com.gallavan.browser.app.Activities.ProductMoreMarketActivity;
import com.gallavan.browser.app.Activities.ProductWhereBuyActivity;
import com.gallavan.browser.app.Activities.SearchActivity;
import com.gallavan.browser.app.Activities.SearchByTaobaoActivity;
import com.gallavan.browser.app.Activities.SubmitBarcodeActivity;
import com.gallavan.browser.app.Activities.TabHostActivity;
import com.gallavan.browser.app.Activities.Account.RegisterActivity;
import com.gallavan.browser.app.Activities.Account.RequestLoginInActivity;
import com.gallavan.browser.app.Activities.Account.SinaSsoOAuth2Activity;
import com.gallavan.browser.app.Activities.Account.TencentSsoOauth2Activity;
import com.gallavan.browser.app.Activities.Share.TextInputActivity;
import com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity;
import com.gallavan.browser.app.Activities.UserCenter.SetEmailActivity;
import com.gallavan.browser.app.Activities.UserCenter.SettingsActivity;
import com.gallavan.browser.app.Activities.UserCenter.SystemNewsActivity;

/**
 * Starts the old program's screens with the extras each one reads. Those started for a result
 * answer the given request code.
 */
public class ActivityUtility {

	/**
	 * A bare explicit intent with no extras or flags; the caller must be an Activity, so no
	 * new-task flag is needed.
	 */
	private static void go(Activity activity, Class<?> target) {
		activity.startActivity(new Intent(activity, target));
	}

	/**
	 * The target's answer comes back to the caller's onActivityResult tagged with requestCode.
	 */
	private static void goForResult(Activity activity, Class<?> target, int requestCode) {
		activity.startActivityForResult(new Intent(activity, target), requestCode);
	}

	public static void gotoHomeActivity(Activity activity) {
		go(activity, HomeActivity.class);
	}

	public static void gotoGuidePageActivity(Activity activity) {
		go(activity, GuidePageActivity.class);
	}

	public static void gotoSearchActivity(Activity activity) {
		go(activity, SearchActivity.class);
	}

	public static void gotoCaptureActivity(Activity activity) {
		go(activity, CaptureActivity.class);
	}

	public static void gotoMyHistoryActivity(Activity activity) {
		go(activity, MyHistoryActivity.class);
	}

	public static void gotoMyCollectsActivity(Activity activity) {
		go(activity, MyCollectsActivity.class);
	}

	public static void gotoFeedbackActivity(Activity activity) {
		go(activity, FeedbackActivity.class);
	}

	public static void gotoSetEmailActivity(Activity activity) {
		go(activity, SetEmailActivity.class);
	}

	public static void gotoMyNewsCenterActivity(Activity activity) {
		go(activity, MyNewsCenterActivity.class);
	}

	public static void gotoSystemNewsActivity(Activity activity) {
		go(activity, SystemNewsActivity.class);
	}

	/**
	 * Same as the two-argument login call but also passes SHOW_HELP_DIALOG, which decides whether
	 * the login screen shows its help dialog.
	 */
	public static void gotoRequestLoginActivity(Activity activity, boolean showHelpDialog, int requestCode) {
		Intent intent = new Intent(activity, RequestLoginInActivity.class);
		intent.putExtra(RequestLoginInActivity.SHOW_HELP_DIALOG, showHelpDialog);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Sends no SHOW_HELP_DIALOG extra, so the login screen uses whatever default it reads for a
	 * missing value.
	 */
	public static void gotoRequestLoginActivity(Activity activity, int requestCode) {
		goForResult(activity, RequestLoginInActivity.class, requestCode);
	}

	/**
	 * Another name for gotoRequestLoginActivity(activity, requestCode); both start the same screen
	 * with the same intent.
	 */
	public static void gotoRequestLoginInActivity(Activity activity, int requestCode) {
		gotoRequestLoginActivity(activity, requestCode);
	}

	public static void gotoRegisterActivity(Activity activity, int requestCode) {
		goForResult(activity, RegisterActivity.class, requestCode);
	}

	public static void gotoSinaSsoOAuth2Activity(Activity activity, int requestCode) {
		goForResult(activity, SinaSsoOAuth2Activity.class, requestCode);
	}

	public static void gotoTencentSsoOauth2Activity(Activity activity, int requestCode) {
		goForResult(activity, TencentSsoOauth2Activity.class, requestCode);
	}

	public static void gotoPersonalInfoSettingActivity(Activity activity, int requestCode) {
		goForResult(activity, PersonalInfoSettingActivity.class, requestCode);
	}

	public static void gotoSettingsActivity(Activity activity, int requestCode) {
		goForResult(activity, SettingsActivity.class, requestCode);
	}

	/**
	 * The text goes in under TEXT_KEY and is prefilled in the input screen, which returns to the
	 * caller through requestCode.
	 */
	public static void gotoInputTextActivity(Activity activity, String text, int requestCode) {
		Intent intent = new Intent(activity, TextInputActivity.class);
		intent.putExtra(TextInputActivity.TEXT_KEY, text);
		activity.startActivityForResult(intent, requestCode);
	}

	/** A Context that is no Activity (an adapter's) starts the page in a new task. */
	public static void gotoMyWebViewActivity(Context context, String url, String title) {
		// Both extras are put even when null; the web view screen reads the page to load and its
		// title from them.
		Intent intent = new Intent(context, MyWebViewActivity.class);
		intent.putExtra(MyWebViewActivity.URL, url);
		intent.putExtra(MyWebViewActivity.TITLE, title);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The position is passed under TabHostActivity.POSITION for that screen to read on start.
	 */
	public static void gotoTabHostActivity(Activity activity, int position) {
		Intent intent = new Intent(activity, TabHostActivity.class);
		intent.putExtra(TabHostActivity.POSITION, position);
		activity.startActivity(intent);
	}

	/**
	 * Passes the url CRC and site id that ProductWhereBuyActivity reads to find where the product
	 * is sold.
	 */
	public static void gotoProductWhereBuyActivity(Activity activity, String urlCrc, String siteId) {
		Intent intent = new Intent(activity, ProductWhereBuyActivity.class);
		intent.putExtra(ProductWhereBuyActivity.URL_CRC, urlCrc);
		intent.putExtra(ProductWhereBuyActivity.SITE_ID, siteId);
		activity.startActivity(intent);
	}

	/**
	 * All four values go in under ProductMoreMarketActivity's own keys, and the screen reads them
	 * under those keys.
	 */
	public static void gotoProductMoreMarketActivity(Activity activity, String dpId, String siteId, String marketName, String url) {
		Intent intent = new Intent(activity, ProductMoreMarketActivity.class);
		intent.putExtra(ProductMoreMarketActivity.DP_ID, dpId);
		intent.putExtra(ProductMoreMarketActivity.SITE_ID, siteId);
		intent.putExtra(ProductMoreMarketActivity.MARKET_NAME, marketName);
		intent.putExtra(ProductMoreMarketActivity.URL, url);
		activity.startActivity(intent);
	}

	/**
	 * The capture screen also calls this with the scanned product barcode text as the search
	 * value.
	 */
	public static void gotoSearchByTaobaoActivity(Activity activity, String searchValue) {
		Intent intent = new Intent(activity, SearchByTaobaoActivity.class);
		intent.putExtra(SearchByTaobaoActivity.SEARCHVALUE, searchValue);
		activity.startActivity(intent);
	}

	/**
	 * Title, firm name and barcode go in under SubmitBarcodeActivity's own keys.
	 */
	public static void gotoSubmitBarcodeActivity(Activity activity, String title, String firmName, String barcode) {
		Intent intent = new Intent(activity, SubmitBarcodeActivity.class);
		intent.putExtra(SubmitBarcodeActivity.TITLE, title);
		intent.putExtra(SubmitBarcodeActivity.FIRM_NAME, firmName);
		intent.putExtra(SubmitBarcodeActivity.BARCODE, barcode);
		activity.startActivity(intent);
	}
}
