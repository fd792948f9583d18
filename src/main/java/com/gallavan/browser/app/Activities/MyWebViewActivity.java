/*
 * Shows pages in a WebView with its own url back stack, adding a price comparison panel and
 * collect and share actions on product pages. When a page finishes, refreshPlugIn resets share and
 * collect state, skips urls with a listed prefix, and on the first matching product regex starts a
 * thread running getPlugInData. That thread downloads the page, derives a site name and sends
 * GetPlugInDataOperation; initPlugInDialog keeps the result in mPluginData and shows it as prices.
 * getWebTitle fetches each page again on another thread and posts its title to the title bar.
 * onCreate fills the three lookup lists before the first load, since both paths read them.
 */
package com.gallavan.browser.app.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.WeiboShareActivity;
import com.gallavan.browser.app.Dialog.NewPluginDialog;
import com.gallavan.browser.app.Dialog.ShareDialog;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Manager.DailyRequestManager;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.GetDailyRequestOperation;
import com.gallavan.browser.app.Network.WebOperations.GetPlugInDataOperation;
import com.gallavan.browser.app.Network.WebOperations.RequestAddCollectProductOperation;
import com.gallavan.browser.app.Network.WebOperations.RequestDeleteCollectProductOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.DialogUtil;
import com.gallavan.browser.app.Utility.MashupAppUtils;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.Utility.WebViewHistoryStackController;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getScheduler, prepareSendWeibo and addNewWeibo are inherited from WeiboShareActivity. Every
 * network operation here goes through getScheduler, and addNewWeibo is overridden below to append
 * the current url.
 */
public class MyWebViewActivity extends WeiboShareActivity {
	/**
	 * Request codes handed to the login screen. onActivityResult matches them to resume what the
	 * user started: collecting for REQUEST_ADD_COLLECT, opening the collect list for
	 * REQUEST_MY_COLLECTS. It does so only when the result is RESULT_OK.
	 */
	private static final int REQUEST_ADD_COLLECT = 1;
	private static final int REQUEST_MY_COLLECTS = 5;

	/**
	 * Ids for the managed dialogs built in onCreateDialog; they must differ from each other and
	 * from SHARE_DIALOG. SHARE_DIALOG sharing the value 1 with REQUEST_ADD_COLLECT does no harm,
	 * because dialog ids and request codes are separate number spaces.
	 */
	private static final int DIALOG_ADD_COLLECT = 2;
	private static final int DIALOG_DELETE_COLLECT = 3;

	private static final int SHARE_DIALOG = 1;
	
	/**
	 * Intent extra keys read in onCreate. URL and TITLE are read as strings. The two flags are
	 * optional, count as false when absent, and decide in onBackPressed which screen opens before
	 * this one finishes.
	 */
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String IS_FROM_SCAN = "is_from_scan";
	public static final String IS_FROM_GUIDE = "is_from_guide";
	
	private TextView titleView;

	private ProgressBar hProgressBar;
	private WebView webView;
	/**
	 * Set by the chrome client: true once progress reaches 100, false while a load is still in
	 * progress.
	 */
	private boolean isWebLoaded = false;
	/**
	 * Whether the current product is in the user's collection; addCollect sends a delete when true
	 * and an add when false. refreshPlugIn clears it for each page, and only the collect responses
	 * set it back to true.
	 */
	private boolean isCollected = false;
	/**
	 * Guards for the plugin panel: isPluginTitleShow covers the top status rows,
	 * isPluginContentShow the sliding price panel. The show and dismiss methods check them so each
	 * animation runs once per change.
	 */
	private boolean isPluginTitleShow = false;
	private boolean isPluginContentShow = false;
	/**
	 * The url used by refresh and by every share method. It starts as the intent url and is later
	 * replaced only inside refreshPlugIn, for urls that pass the prefix check, so it can differ
	 * from the page actually shown.
	 */
	private String currentUrl;
	private String originalTitle;
	/**
	 * Last title pulled from a downloaded page; getWebTitle falls back to it when a page yields
	 * none. It stays null until some page yields a title.
	 */
	private String webviewTitle;
	
	private LinearLayout popupView;
	private LinearLayout pluginBottomView;
	private LinearLayout pluginBottomTopLoadingView;
	private LinearLayout pluginBottomTopContentView;
	private LinearLayout pluginBottomTopNoContentView;
	private LinearLayout pluginBottomContentView;
	private LinearLayout pluginBottomTopNoTipView;
	private LinearLayout webviewBottomContentEmptyView;

	private RelativeLayout backView;
	private RelativeLayout pluginPriceView;
	
	private ImageView backIconView;
	private ImageView forwardIconView;
	private ImageView collectIconView;

	/**
	 * Lookup lists filled once in onCreate: product url regexes, store entries from the saved
	 * daily request, and url prefixes that refreshPlugIn and getWebTitle skip.
	 */
	private ArrayList<String> patternArrayList;
	private ArrayList<GetDailyRequestOperation.HomeStoreData> storeList;
	private ArrayList<String> invalidUrlList;

	/**
	 * The app's own back stack. The back key and the back button step through it instead of the
	 * WebView's history, and onPageFinished pushes each finished http or https page onto it.
	 */
	private WebViewHistoryStackController historyController;
	/**
	 * Created with the activity on the main thread, so runnables posted from the title threads
	 * update views there.
	 */
	private Handler handler = new Handler();

	private NewPluginDialog newPluginDialog;
	private ShareDialog shareDialog;
	private IWXAPI wxApi;

	/**
	 * Set once in onCreate from the WX API checks and passed to ShareDialog. isWXCircleActive
	 * becomes true only when the app is installed, supports the API and reports a support level
	 * above the constant checked in onCreate.
	 */
	private boolean isWXActive;
	private boolean isWXCircleActive;
	/**
	 * True only while the current url matched a product regex in refreshPlugIn. It shows the share
	 * button and gates both the share dialog and the collect action.
	 */
	private boolean isShareEnable = false;
	/**
	 * Tracks the popup menu opened by the more button, so the back button closes the menu before
	 * it navigates.
	 */
	private boolean isPopupViewShow = false;
	private boolean isFromScan;
	private boolean isFromGuide;

	/**
	 * Comparison data for the current page. Each refreshPlugIn sets it to null, and it stays null
	 * until initPlugInDialog stores a reply. The collect action requires it with a non-empty
	 * now_dp_id, and the panel click listeners read it at click time.
	 */
	private GetPlugInDataOperation.PlugInData mPluginData;

	/**
	 * Wires the whole screen in order: it reads the intent and sets up WX sharing and the share
	 * dialog. Then it fills the lookup lists, binds views and WebView callbacks, starts the first
	 * load and binds every button. The lists must be ready before loadUrl because the load
	 * callbacks and getWebTitle read them.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_web_view);

		Intent intent = getIntent();
		// The launching intent must carry extras; getExtras returns null when there are none, and
		// the next line would then throw. A missing URL or TITLE value reads as null.
		Bundle bundleExtras = intent.getExtras();
		currentUrl = bundleExtras.getString(URL);
		originalTitle = bundleExtras.getString(TITLE);
		
		if(bundleExtras.containsKey(IS_FROM_SCAN)){
			isFromScan = bundleExtras.getBoolean(IS_FROM_SCAN);
		}else{
			isFromScan = false;
		}
		
		if(bundleExtras.containsKey(IS_FROM_GUIDE)){
			isFromGuide = bundleExtras.getBoolean(IS_FROM_GUIDE);
		}else{
			isFromGuide = false;
		}
		
		popupView = (LinearLayout) this.findViewById(R.id.navigation_popup_view);
		collectIconView = (ImageView) findViewById(R.id.navi_bottom_collect_icon);

		// The WX API is created and registered with the app id before any share call. Chat sharing
		// needs the app installed and supporting the API. The circle option also needs a support
		// level above the constant below, so an older app gets chat sharing alone.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		if(wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()){
			isWXActive = true;
			if(wxApi.getWXAppSupportAPI() > 0x21020001){
				isWXCircleActive = true;
			}else{
				isWXCircleActive = false;
			}
		}else{
			// isWXCircleActive keeps its default false on this path.
			isWXActive = false;
		}
		
		// The share dialog is built once with the WX flags; each listener below only routes a
		// tapped item to the matching share method of this activity.
		shareDialog = new ShareDialog(this, isWXActive, isWXCircleActive);
		shareDialog.setOnWeiboItemClickListener(new ShareDialog.OnWeiboItemClickListener() {
			
			@Override
			public void onWeiboShare() {
				shareWeibo();
			}
		});
		
		shareDialog.setOnWeixinShareItemClickListener(new ShareDialog.OnWeixinItemClickListener() {
			
			@Override
			public void onWeixinShare() {
				shareWeixin();
			}
		});
		
		shareDialog.setOnWeixinCircleShareItemClickListener(new ShareDialog.OnWeixinCircleItemClickListener() {
			
			@Override
			public void onWeixinCircleShare() {
				shareWeixinCircle();
			}
		});
		
		shareDialog.setOnSmsItemClickListener(new ShareDialog.OnSmsItemClickListener() {
			
			@Override
			public void shareSms() {
				sendSms();
			}
		});
		
		shareDialog.setOnEmailItemClickListener(new ShareDialog.OnEmailItemClickListener() {
			
			@Override
			public void shareEmail() {
				sendEmail();
			}
		});

		// These lists must be filled here, before the first loadUrl below, because refreshPlugIn,
		// getWebTitle and getPlugInData iterate them and would meet a null list otherwise.
		pluginPriceView = (RelativeLayout) this.findViewById(R.id.plugin_more_view);

		initStoreList();
		initInvalidUrlList();
		initPatternList();

		historyController = new WebViewHistoryStackController();
		newPluginDialog = new NewPluginDialog(this);
		// A product picked in the comparison dialog loads in this WebView; refreshWebView takes
		// the title bar text from the downloaded page, not from this title.
		newPluginDialog.setOnProductItemClickListener(new NewPluginDialog.OnProductItemClickListener() {
			
			@Override
			public void onItemClick(String url,String title) {
				refreshWebView(url, title);
			}
		});
		backView = (RelativeLayout) this.findViewById(R.id.navi_bottom_back_view);
		pluginBottomView = (LinearLayout) this.findViewById(R.id.plugin_bottom_view);
		webviewBottomContentEmptyView = (LinearLayout) this.findViewById(R.id.webview_bottom_content_empty_view);
		pluginBottomTopLoadingView = (LinearLayout) this.findViewById(R.id.plugin_loading_view);
		pluginBottomTopContentView = (LinearLayout) this.findViewById(R.id.plugin_content_view);
		pluginBottomTopNoContentView = (LinearLayout) this.findViewById(R.id.plugin_no_content_view);
		pluginBottomTopNoTipView = (LinearLayout) this.findViewById(R.id.plugin_no_tip_view);
		pluginBottomContentView = (LinearLayout) this.findViewById(R.id.plugin_bottom_content_view);

		titleView = (TextView) this.findViewById(R.id.title);
		
		if(!TextUtils.isEmpty(originalTitle)){
			titleView.setText(originalTitle);
		}else{
			titleView.setText("商品详情");
		}
		
		titleView.setText(originalTitle);

		hProgressBar = (ProgressBar) findViewById(R.id.horizontal_progressBar);

		webView = (WebView) findViewById(R.id.webview);
		// Every WebView request sends this fixed mobile browser user agent. The separate downloads
		// in getWebTitle and getPlugInData use URL.openStream, which does not send it.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.3.7; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		// JavaScript and DOM storage are on, and the default cache mode uses cached content while
		// it is valid and fetches otherwise.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setBackgroundColor(Color.WHITE);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		// At progress 100 the bar hides and refreshPlugIn runs for the view's url, unless that url
		// is null. One load can therefore run refreshPlugIn here and again from onPageFinished,
		// and each run resets the state and, on a product page, starts a new fetch. Any lower
		// value shows the bar, e.g. 35 fills it to 35 and marks the page not loaded.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				hProgressBar.setProgress(newProgress);
				if (newProgress == 100) {
					isWebLoaded = true;
					hProgressBar.setVisibility(View.GONE);
					if(view.getUrl() != null){
						refreshPlugIn(view.getUrl());
					}
				} else {
					isWebLoaded = false;
					hProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient()  {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isOverride = false;
				if(url.startsWith("news://more/") || (!url.startsWith("http://") && !url.startsWith("https://"))){
					isOverride = true;
				}else{
					if(!TextUtils.isEmpty(url) && !url.equals("about:blank")){
						view.loadUrl(url);
						// Loaded here, so the WebView is told not to load it a second time.
						isOverride = true;
					}
				}
				return isOverride;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				GallaVanBrowserLog.log("onPageFinished", url);
				if (!url.startsWith("news://more/") && (url.startsWith("http://") || url.startsWith("https://"))) {
					if(!TextUtils.isEmpty(url) && !url.equals("about:blank")){
						collectIconView.setImageResource(R.drawable.icon_navi_bottom_collect_unable);
						dismissPlugInInfoView();
						refreshPlugIn(url);
						getWebTitle(url);
						historyController.addHistory(url);
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});

		// Only the down event of the back key is handled and consumed; its up event and every
		// other key return false and are left to the WebView.
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isBackKeyUsed = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode) == KeyEvent.KEYCODE_BACK) {
					// The analytics event is logged before any navigation, whether or not a back
					// step exists.
					HashMap<String,String> hashMap=new HashMap<String,String>();
					hashMap.put("to", "后退");
					MobclickAgent.onEvent(MyWebViewActivity.this, "MyWebViewActivityClickEvent", hashMap);
					
					// With a back entry, the previous url's plugin state and title are refreshed
					// at once, before its page finishes. With none, the WebView cache is cleared
					// and the activity goes back, which may first open another screen, as
					// onBackPressed decides.
					if(historyController.canGoBack()){
						dismissPlugInInfoView();
						String backUrl = historyController.loadBackUrl();
						GallaVanBrowserLog.log("backUrl", backUrl);
						refreshPlugIn(backUrl);
						webView.loadUrl(backUrl);
						getWebTitle(backUrl);
					}else{
						clearCache();
						onBackPressed();
					}
					
					isBackKeyUsed = true;
				}
				return isBackKeyUsed;
			}

		});
		// Initial load: the title fetch and the history push run here without waiting for the page
		// to finish, so the first url is on the back stack from the start.
		webView.loadUrl(currentUrl);
		getWebTitle(currentUrl);
		historyController.addHistory(currentUrl);

		// The back button first closes an open popup menu and does nothing more on that tap. With
		// the menu closed, it steps back through historyController like the back key, or leaves
		// the screen when no entry is left.
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("to", "后退按钮");
				MobclickAgent.onEvent(MyWebViewActivity.this, "MyWebViewActivityClickEvent", map);
				if(isPopupViewShow){
					Animation animation = AnimationUtils.loadAnimation(MyWebViewActivity.this, R.anim.plugin_out_to_bottom);
					popupView.startAnimation(animation);
					popupView.setVisibility(View.GONE);
					isPopupViewShow = false;
				}else{
					if(historyController.canGoBack()){
						dismissPlugInInfoView();
						String backUrl = historyController.loadBackUrl();
						refreshPlugIn(backUrl);
						webView.loadUrl(backUrl);
						getWebTitle(backUrl);
					}else{
						clearCache();
						onBackPressed();
					}
				}

			}
		});

		// Reloads currentUrl, not the WebView's own url. currentUrl is the last url accepted by
		// refreshPlugIn, so on a page whose url starts with a skipped prefix the refresh loads the
		// earlier accepted url instead.
		findViewById(R.id.navi_bottom_refresh_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("to", "刷新");
				MobclickAgent.onEvent(MyWebViewActivity.this, "MyWebViewActivityClickEvent", map);
				GallaVanBrowserLog.log("refreshUrl", currentUrl);
				dismissPlugInInfoView();
				refreshPlugIn(currentUrl);
				webView.loadUrl(currentUrl);
			}
		});

		// Collecting needs comparison data with a product id and a product page; otherwise a toast
		// asks the user to collect from a product detail page. The check runs on each tap, so a
		// tap while the data is still loading also shows the toast.
		findViewById(R.id.navi_bottom_collect_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("to", "收藏");
				MobclickAgent.onEvent(MyWebViewActivity.this, "MyWebViewActivityClickEvent", map);
				if(mPluginData == null || TextUtils.isEmpty(mPluginData.now_dp_id) || !isShareEnable){
					Toast.makeText(MyWebViewActivity.this, "请在商品详情页收藏商品", Toast.LENGTH_SHORT).show();
				}else{
					addCollect();
				}
			}
		});

		// Toggles the popup. On show, the view becomes visible before the slide-in starts; on
		// hide, the slide-out starts before it is set GONE.
		findViewById(R.id.navi_bottom_more_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!isPopupViewShow){
					Animation animation = AnimationUtils.loadAnimation(MyWebViewActivity.this, R.anim.plugin_in_from_bottom);
					popupView.setVisibility(View.VISIBLE);
					popupView.startAnimation(animation);
					isPopupViewShow = true;
				}else{
					Animation animation = AnimationUtils.loadAnimation(MyWebViewActivity.this, R.anim.plugin_out_to_bottom);
					popupView.startAnimation(animation);
					popupView.setVisibility(View.GONE);
					isPopupViewShow = false;
				}
			}
		});

		// Close clears the WebView cache and leaves, skipping the history stack entirely.
		findViewById(R.id.navi_bottom_close_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCache();
				onBackPressed();				
			}
		});

		findViewById(R.id.navigator_popup_home).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("to", "首页");
				MobclickAgent.onEvent(MyWebViewActivity.this, "MyWebViewActivityClickEvent", map);
				ActivityUtility.gotoHomeActivity(MyWebViewActivity.this);
			}
		});
		
		findViewById(R.id.navigator_popup_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShareEnable){
					showDialog(SHARE_DIALOG);
				}else{
					Toast.makeText(MyWebViewActivity.this, "在商品详情页才能分享哦~", Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.navigator_popup_history).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("to", "浏览历史");
				MobclickAgent.onEvent(MyWebViewActivity.this, "MyWebViewActivityClickEvent", map);
				ActivityUtility.gotoMyHistoryActivity(MyWebViewActivity.this);
			}
		});

		findViewById(R.id.navigator_popup_share).setOnClickListener(new View.OnClickListener()  {

			@Override
			public void onClick(View v) {
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("to", "分享");
				MobclickAgent.onEvent(MyWebViewActivity.this, "MyWebViewActivityClickEvent", map);
				// This listener replaces the one above, so it keeps its product-page check.
				if(isShareEnable){
					showDialog(SHARE_DIALOG);
				}else{
					Toast.makeText(MyWebViewActivity.this, "在商品详情页才能分享哦~", Toast.LENGTH_SHORT).show();
				}
			}
			
		});

		// Opening the collect list needs a login; gotoMyCollectsActivity sends the user to log in
		// first, and onActivityResult retries it afterwards.
		findViewById(R.id.navigator_popup_my_collect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoMyCollectsActivity();
			}
		});
	}

	/**
	 * Toggles the collection state of the current product. When logged in, it deletes if
	 * isCollected is true and adds otherwise. When logged out, it opens the login screen with
	 * REQUEST_ADD_COLLECT, and a RESULT_OK from it calls this method again, so the add or delete
	 * runs after login.
	 */
	private void addCollect() {
		if(User.getUser(this).isLoggedIn()){
			if(!isCollected){				
				requestAddCollect();
			}else{
				requestDeleteCollect();
			}
		}else{
			ActivityUtility.gotoRequestLoginActivity(this, true, REQUEST_ADD_COLLECT);
		}
	}

	/**
	 * Shows a progress dialog and sends the add request with the user's email, auth and
	 * mPluginData.now_dp_id, so mPluginData must be non-null here. The reply is a status string:
	 * "1" means newly added and "4" means already present, and both leave the product collected.
	 * Any other string marks it not collected.
	 */
	private void requestAddCollect() {
		showDialog(DIALOG_ADD_COLLECT);
		String email = User.getUser(this).getEmail();
		String auth = User.getUser(this).getAuth();

		getScheduler().sendOperation(new RequestAddCollectProductOperation(email, auth, mPluginData.now_dp_id, new WebOperation.WebOperationCallback() {

			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
				// The dialog is dismissed first on every path. A null reply is routed into
				// operationExecutedFailed, which shows the network error.
				dismissDialog(DIALOG_ADD_COLLECT);
				String result = (String) data.getResponseContent();
				if(result == null){
					operationExecutedFailed(operation, null);
				}else if(result.equals("1")){
					Toast.makeText(MyWebViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					isCollected = true;
					collectIconView.setImageResource(R.drawable.icon_navi_bottom_collected);
				}else if(result.equals("4")){
					Toast.makeText(MyWebViewActivity.this, "您已收藏过此商品", Toast.LENGTH_SHORT).show();
					isCollected = true;
					collectIconView.setImageResource(R.drawable.icon_navi_bottom_collected);
				}else{
					Toast.makeText(MyWebViewActivity.this, "添加收藏失败", Toast.LENGTH_SHORT).show();					
					isCollected = false;
					collectIconView.setImageResource(R.drawable.icon_navi_bottom_collect);
				}
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				dismissDialog(DIALOG_ADD_COLLECT);
				Toast.makeText(MyWebViewActivity.this, R.string.default_network_error, Toast.LENGTH_LONG).show();
			}
		}));
	}

	/**
	 * Mirror of requestAddCollect for removal. "1" means removed and "4" means it was not
	 * collected, and both leave isCollected false. Any other string only shows a failure toast and
	 * keeps the current state and icon.
	 */
	private void requestDeleteCollect() {
		showDialog(DIALOG_DELETE_COLLECT);
		String email = User.getUser(this).getEmail();
		String auth = User.getUser(this).getAuth();
		getScheduler().sendOperation(new RequestDeleteCollectProductOperation(email, auth, mPluginData.now_dp_id, new WebOperation.WebOperationCallback() {

			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
				dismissDialog(DIALOG_DELETE_COLLECT);
				String result = (String) data.getResponseContent();
				if(result == null){
					operationExecutedFailed(operation, null);
				}else if(result.equals("1")){
					Toast.makeText(MyWebViewActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					isCollected = false;
					collectIconView.setImageResource(R.drawable.icon_navi_bottom_collect);
				}else if(result.equals("4")){
					Toast.makeText(MyWebViewActivity.this, "您尚未收藏该商品", Toast.LENGTH_SHORT).show();
					isCollected = false;
					collectIconView.setImageResource(R.drawable.icon_navi_bottom_collect);
				}else{
					Toast.makeText(MyWebViewActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				dismissDialog(DIALOG_DELETE_COLLECT);
				Toast.makeText(MyWebViewActivity.this, R.string.default_network_error, Toast.LENGTH_LONG).show();
			}
		}));
	}

	/**
	 * Resumes the action that needed a login. Any other request code, or a login that did not
	 * return RESULT_OK, falls through to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_ADD_COLLECT && resultCode == RESULT_OK){
			addCollect();
		}else if(requestCode == REQUEST_MY_COLLECTS && resultCode == RESULT_OK){
			gotoMyCollectsActivity();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds storeList from the store_list array of the saved daily request. Each missing text
	 * field becomes an empty string and each missing array an empty list. E.g.
	 * {"name_en":"abc","title":["<b>(.*?)</b>"]} gives name_en "abc", site_id "" and a one-item
	 * titleList. A JSONException, such as a missing store_list or an entry that is not an object,
	 * ends parsing silently. Stores added before it remain, so the list can be partial or empty.
	 */
	private void initStoreList(){
		storeList = new ArrayList<GetDailyRequestOperation.HomeStoreData>();
		try {
			JSONObject responseJsonObject = DailyRequestManager.getInstance(this).getSavedDailyRequest();
			JSONArray jsonArray = responseJsonObject.getJSONArray("store_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				GetDailyRequestOperation.HomeStoreData store = new GetDailyRequestOperation.HomeStoreData();
				if (jsonObject.has("site_id")) {
					store.site_id = jsonObject.getString("site_id");
				} else {
					store.site_id = "";
				}
				if (jsonObject.has("name")) {
					store.name = jsonObject.getString("name");
				} else {
					store.name = "";
				}
				if (jsonObject.has("name_en")) {
					store.name_en = jsonObject.getString("name_en");
				} else {
					store.name_en = "";
				}
				if (jsonObject.has("icon")) {
					store.icon = jsonObject.getString("icon");
				} else {
					store.icon = "";
				}
				if (jsonObject.has("url")) {
					store.url = jsonObject.getString("url");
				} else {
					store.url = "";
				}

				store.patternList = new ArrayList<String>();
				if(jsonObject.has("pattern")){
					JSONArray jArray = jsonObject.getJSONArray("pattern");
					for (int j = 0; j< jArray.length(); j++) {
						String pattern = jArray.getString(j);
						store.patternList.add(pattern);
					}
				}
				store.isbnList = new ArrayList<String>();
				if(jsonObject.has("isbn")){
					JSONArray jArray = jsonObject.getJSONArray("isbn");
					for (int j = 0; j < jArray.length(); j++) {
						String isbn = jArray.getString(j);
						store.isbnList.add(isbn);
					}
				}
				store.titleList = new ArrayList<String>();
				if(jsonObject.has("title")){
					JSONArray jArray = jsonObject.getJSONArray("title");
					for (int j = 0; j < jArray.length(); j++) {
						String title = jArray.getString(j);
						store.titleList.add(title);
					}
				}
				storeList.add(store);
			}
		}catch (JSONException e) {

		}
	}

	/**
	 * Decides whether url is a product page and, if so, starts the comparison fetch on a new
	 * thread; every caller passes a non-null url. The state reset above runs for every url,
	 * including skipped ones.
	 */
	private void refreshPlugIn(final String url) {
		RelativeLayout shareBtn=(RelativeLayout) this.findViewById(R.id.share_btn);
		// The share button, share flag, collect state and the last page's plugin data are reset
		// before any checks. Every call therefore starts from "not a product page", and only a
		// pattern match below turns sharing back on.
		shareBtn.setVisibility(View.INVISIBLE);
		isShareEnable = false;
		isCollected=false;
		mPluginData = null;
		collectIconView.setImageResource(R.drawable.icon_navi_bottom_collect_unable);
		// A new thread is built on each call but started only on a pattern match, so each product
		// page gets its own fetch thread.
		final Thread thread =new Thread(){
			@Override
			public void run() {
				getPlugInData(url);
			}
		};
		// A url starting with any skipped prefix returns here, before currentUrl is updated and
		// before any pattern test, so such urls never enable sharing or collecting.
		for(int i=0;i<invalidUrlList.size();i++){
			if(url.startsWith(invalidUrlList.get(i))){
				return;
			}
		}
		// currentUrl is updated before the pattern test, so it also follows pages that match no
		// pattern.
		currentUrl = url;
		// Each pattern is compiled case-insensitively and tested with find. Patterns starting with
		// ^ act as prefix tests, while the two that start with a slash can match anywhere in the
		// url. The first match returns at once, so repeated entries or later overlapping patterns
		// never change the outcome.
		for(int i=0;i<patternArrayList.size();i++){
			String patternString = patternArrayList.get(i);
			Pattern p = Pattern.compile(patternString, Pattern.CASE_INSENSITIVE);
	        Matcher m = p.matcher(url);
	        if(m.find()){
	    		dismissPlugInInfoView();
	        	thread.start();
				// dismissPlugInInfoView above has cleared isPluginTitleShow, so each product page
				// starts from the loading row.
				if(!isPluginTitleShow){
					pluginBottomTopLoadingView.setVisibility(View.VISIBLE);
					pluginBottomTopContentView.setVisibility(View.GONE);
					pluginBottomTopNoContentView.setVisibility(View.GONE);
					pluginBottomTopNoTipView.setVisibility(View.GONE);
					webviewBottomContentEmptyView.setVisibility(View.GONE);
					isPluginTitleShow = true;
				}	
				// Sharing turns on at once, before the fetch returns; collecting still waits for
				// mPluginData to arrive.
				shareBtn.setVisibility(View.VISIBLE);
				isShareEnable = true;
				return;
	        }
		}
	}
	
	/**
	 * Fetches url's HTML on a new thread, takes the text of its first <title> element and posts it
	 * to the title bar, recording the url in the stored browsing history. Urls with a skipped
	 * prefix start no fetch, so the title bar keeps its last text and no history entry is written
	 * for them.
	 */
	private void getWebTitle(final String url) {
		for(int i=0;i<invalidUrlList.size();i++){
			if(url.startsWith(invalidUrlList.get(i))){
				return;
			}
		}
        // This try only covers creating and starting the thread; failures while downloading are
        // caught inside run.
        try{
            new Thread(){
                @Override
                public void run() {
                    //获取网页标题
                    StringBuffer pageContent = new StringBuffer();
                    BufferedReader bReader = null;
                    try
                    {
                        URL pageUrl = new URL(url);
                        // InputStreamReader decodes with the platform default charset, and
                        // readLine drops the line breaks before each line is appended.
                        bReader = new BufferedReader(new InputStreamReader(pageUrl.openStream()));
                        while (true)
                        {
                            String line = bReader.readLine();
                            if (line != null)
                            {
                                   pageContent.append(line);
                            }
                            else
                            {
                                   break;
                            }
                        }
                   }
                   catch (Exception e)
                   {
                	   e.printStackTrace();
                   }
                   finally
                   {
                       // Closed even when the read fails midway.
                       try { if (bReader != null) bReader.close(); } catch (Exception e) {}
                   }

                    // The pattern is case-sensitive and has no DOTALL flag. The page lines were
                    // joined without separators, so a title split across lines still matches as
                    // one string. If the download failed, the content is empty, nothing matches,
                    // and this page keeps the title of the previous one. Each thread keeps its own
                    // title, so pages loading at once do not swap titles.
                    String pageTitle = webviewTitle;
                    String patternWT = "<title>(.*?)</title>";
                    Pattern pt = Pattern.compile(patternWT);
                    Matcher mt = pt.matcher(pageContent.toString());

                    if (mt.find()){
                    	// substring removes the 7 characters of <title> and the 8 of </title>. For
                    	// "<title> Shoes </title>", 22 characters long, it keeps indexes 7 to 13,
                    	// " Shoes ", which trim turns into "Shoes". "<title></title>" gives an
                    	// empty title, which then shows the fixed fallback text.
                    	String tt = mt.group(0);
                    	//去除<title> </title>标签
                    	tt = tt.substring(7, tt.length()-8);
                    	pageTitle = tt.trim();
                    	webviewTitle = pageTitle;
                    }
                    final String title = pageTitle;
                    
                    // The view update runs on the main thread through handler. An empty or null
                    // title shows the fixed fallback text, while the history entry receives the
                    // title unchanged; that title is null if no page has yielded one yet.
                    handler.post(new Runnable() {
    					
    					@Override
    					public void run() {
    						if (!TextUtils.isEmpty(title)) {
	                    		titleView.setText(title);
	                    	}else{
	                    		titleView.setText("商品详情");
	                    	}
    						SharedPreUtility.getSharedPre(MyWebViewActivity.this).addUrlHistory(title, url);
    					}
    				});
                    
                }

            }.start();
        }catch (Exception e){

        }
	}
	
	/**
	 * Runs on the thread started by refreshPlugIn. It derives a site name from url, downloads the
	 * page, then sends GetPlugInDataOperation with the encoded url and the site name. A reply with
	 * data fills the plugin panel through initPlugInDialog. An empty url sends nothing.
	 */
	private void getPlugInData(String url) {
		StringBuffer params = new StringBuffer();
		String dataSrc="";

		if(!TextUtils.isEmpty(url)){
			if(url.contains(".com")){
				dataSrc=url.substring(0,url.indexOf(".com"));
				dataSrc=dataSrc.substring(dataSrc.lastIndexOf(".")+1);
			}else if(url.contains(".cn")){
				dataSrc=url.substring(0,url.indexOf(".cn"));
				dataSrc=dataSrc.substring(dataSrc.lastIndexOf(".")+1);
			}else if(url.contains(".net")){
				dataSrc=url.substring(0,url.indexOf(".net"));
				dataSrc=dataSrc.substring(dataSrc.lastIndexOf(".")+1);
			}
			
			//统一部分站点的英文名
			if(dataSrc.equals("jd")){
				dataSrc="360buy";
			}else if(dataSrc.equals("yhd")||dataSrc.equals("1mall")){
				dataSrc="yihaodian";
			}else if(dataSrc.equals("tmall")){
				dataSrc="taobao";
			}
			
			//获取网页内容
			StringBuffer pageContent = new StringBuffer();
			// A second, separate download of the same page, made on this thread. A failure leaves
			// pageContent empty, and the request below is still sent.
			BufferedReader bReader = null;
			try
			{
				URL pageUrl = new URL(url);
				bReader = new BufferedReader(new InputStreamReader(pageUrl.openStream()));
				while (true)
				{
					String line = bReader.readLine();
					if (line != null)
					{						
						pageContent.append(line);
					}
					else
					{
						break;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Closed even when the read fails midway.
				try { if (bReader != null) bReader.close(); } catch (Exception e) {}
			}

			String patternWT = null;
			for(int i=0;i<storeList.size();i++){
				if(dataSrc.equals(storeList.get(i).name_en)){
					if(storeList.get(i).titleList.size()!=0){
						patternWT = storeList.get(i).titleList.get(0);
						Pattern pt = Pattern.compile(patternWT);
						Matcher mt = pt.matcher(pageContent.toString());
						String tt;
						if(mt.find()){
							tt = mt.group(0);
							if(dataSrc.equals("dangdang")){
								if(tt.contains("</a>")){
									tt=tt.substring(0,tt.indexOf("</a>"));
									if(tt.contains(">")){
										tt=tt.substring(tt.lastIndexOf(">")+1);
									}
								}
							}else if(dataSrc.equals("efeihu")){
								if(tt.contains("</strong>")){
									tt=tt.substring(0,tt.indexOf("</strong>"));
									if(tt.contains(">")){
										tt=tt.substring(tt.lastIndexOf(">")+1);
									}
								}
							}else if(dataSrc.equals("taoxie")){
								if(tt.contains(">")&&tt.contains("<")){
									tt=tt.substring(tt.indexOf(">")+1,tt.lastIndexOf("<"));
								}
							}else if(dataSrc.equals("51buy")){
								if(tt.contains(">")&&tt.contains("<")){
									tt=tt.substring(tt.indexOf(">")+1,tt.lastIndexOf("<"));
								}
							}

						}else{
							patternWT = "<title>(.*?)</title>";
							pt = Pattern.compile(patternWT);
							mt = pt.matcher(pageContent.toString());

							while (mt.find()){
								tt = mt.group(0);
								//去除<title> </title>标签
								tt = tt.substring(7, tt.length()-8);
							}
						}
					}else{
						patternWT = "<title>(.*?)</title>";
						Pattern pt = Pattern.compile(patternWT);
						Matcher mt = pt.matcher(pageContent.toString());

						while (mt.find()){
							String tt = mt.group(0);
							//去除<title> </title>标签
							tt = tt.substring(7, tt.length()-8);

						}
					}

					break;
				}
				if(i==storeList.size()-1){
					patternWT = "<title>(.*?)</title>";
					Pattern pt = Pattern.compile(patternWT);
					Matcher mt = pt.matcher(pageContent.toString());

					if (mt.find()){
						String tt = mt.group(0);
						//去除<title> </title>标签
						tt = tt.substring(7, tt.length()-8);
					}

				}
			}

			// The parameters take the form url=<UTF-8 encoded url>&site=<name>, e.g.
			// url=http%3A%2F%2Fitem.example.com%2F1.html&site=example. The site name is appended
			// unencoded and may be empty.
			params.append("url=");
			try {
				params.append(URLEncoder.encode(url, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				// UTF-8 is a charset every Java platform must support, so this early return is not
				// expected to run.
				return;
			}
			
			if(dataSrc.equals("tmall")){
				dataSrc="taobao";
			}
			params.append("&site="+dataSrc);
			// A reply with data goes to initPlugInDialog. A null payload and a failed request both
			// end with the loading row hidden and only the no-content row showing.
			getScheduler().sendOperation(new GetPlugInDataOperation(params.toString(), new WebOperation.WebOperationCallback() {

				@Override
				public void operationExecutedSuccess(WebOperation operation,
						WebOperation.WebOperationRequestResult data) {
					GetPlugInDataOperation.PlugInData result = (GetPlugInDataOperation.PlugInData) data.getResponseContent();
					if(result == null){
						operationExecutedFailed(operation, null);
						pluginBottomTopLoadingView.setVisibility(View.GONE);
						pluginBottomTopContentView.setVisibility(View.GONE);
						pluginBottomTopNoContentView.setVisibility(View.VISIBLE);
						pluginBottomTopNoTipView.setVisibility(View.GONE);
					}else{
						initPlugInDialog(result);
					}
				}

				@Override
				public void operationExecutedFailed(WebOperation operation,
						Exception exception) {
					pluginBottomTopLoadingView.setVisibility(View.GONE);
					pluginBottomTopContentView.setVisibility(View.GONE);
					pluginBottomTopNoContentView.setVisibility(View.VISIBLE);
					pluginBottomTopNoTipView.setVisibility(View.GONE);
				}
				
			}));
		}
	}
	
	/**
	 * Loads a url picked from the comparison panel or dialog and starts its title fetch. The
	 * product check, history push and collect reset follow from the load callbacks once the page
	 * finishes.
	 */
	public void refreshWebView(String url,String title){
		webView.loadUrl(url);
		getWebTitle(url);
	}
	
	/**
	 * Stores the reply as the current comparison data, hands it to the dialog and enables the
	 * collect icon. If any of the three product groups has products, the price views and trend
	 * icon are filled and the price panel slides in; otherwise only the no-content row shows. The
	 * click listeners are set again on each call, replacing the earlier ones.
	 */
	private void initPlugInDialog(final GetPlugInDataOperation.PlugInData plugInData) {
		mPluginData = plugInData;
	
		newPluginDialog.setPluginData(plugInData);
		collectIconView.setImageResource(R.drawable.icon_navi_bottom_collect);
		
		if((plugInData.tmall!=null && plugInData.tmall.productList.size()!=0) || 
				(plugInData.taobao!=null && plugInData.taobao.productList.size()!=0) || 
				(plugInData.b2c!=null && plugInData.b2c.productList.size()!=0)){	
			// Each price has its commas removed, is parsed as a double and shown with one decimal
			// after a ￥ sign: "1,299.50" becomes 1299.5 and shows as ￥1299.5. A group with no data
			// or an empty min_price shows the fixed no-comparison text. A price that is still not
			// a number once the commas are gone makes Double.valueOf throw NumberFormatException.
			TextView priceView = (TextView) pluginBottomContentView.findViewById(R.id.plugin_market_price);
			if(plugInData.b2c!=null && !TextUtils.isEmpty(plugInData.b2c.min_price)){
				priceView.setText(String.format("￥%.1f", Double.valueOf(plugInData.b2c.min_price.replace(",", ""))));
			}else{
				priceView.setText("暂无比价");
			}
					
			priceView = (TextView) pluginBottomContentView.findViewById(R.id.plugin_tmall_price);
			if(plugInData.tmall!=null && !TextUtils.isEmpty(plugInData.tmall.min_price)){
				priceView.setText(String.format("￥%.1f", Double.valueOf(plugInData.tmall.min_price.replace(",", ""))));
			}else{
				priceView.setText("暂无比价");
			}
			
			priceView = (TextView) pluginBottomContentView.findViewById(R.id.plugin_taobao_price);
			if(plugInData.taobao!=null && !TextUtils.isEmpty(plugInData.taobao.min_price)){
				priceView.setText(String.format("￥%.1f", Double.valueOf(plugInData.taobao.min_price.replace(",", ""))));
			}else{
				priceView.setText("暂无比价");
			}
			
			{
				// price_status "1", "0" and "-1" pick the up, steady and down icons. Any other
				// non-empty value keeps the current icon but still makes the trend view clickable.
				// An empty status clears the icon and disables the click.
				ImageView trendImageView = (ImageView) pluginBottomContentView.findViewById(R.id.plugin_price_img);
				if(plugInData != null && !TextUtils.isEmpty(plugInData.price_status)){
					pluginPriceView.setClickable(true);
					if(plugInData.price_status.equals("1")){
						trendImageView.setImageResource(R.drawable.icon_plugin_price_trend_up);
					}else if(plugInData.price_status.equals("0")){
						trendImageView.setImageResource(R.drawable.icon_plugin_price_trend_steady);
					}else if(plugInData.price_status.equals("-1")){
						trendImageView.setImageResource(R.drawable.icon_plugin_price_trend_down);
					}
				}else{
					trendImageView.setImageDrawable(null);
					pluginPriceView.setClickable(false);
				}
			}
			
			// The top row switches from loading to content before showPluginContentView, which
			// opens the panel only while isPluginTitleShow is true.
			pluginBottomTopLoadingView.setVisibility(View.GONE);
			pluginBottomTopContentView.setVisibility(View.VISIBLE);
			pluginBottomTopNoContentView.setVisibility(View.GONE);
			pluginBottomTopNoTipView.setVisibility(View.GONE);
			showPluginContentView();
		}	else{
			pluginBottomTopLoadingView.setVisibility(View.GONE);
			pluginBottomTopContentView.setVisibility(View.GONE);
			pluginBottomTopNoContentView.setVisibility(View.VISIBLE);
			pluginBottomTopNoTipView.setVisibility(View.GONE);
		}
		
		// Each group click reads mPluginData when tapped, not the plugInData passed in. A single
		// product loads directly in this WebView. More than one opens the dialog on product type
		// 0, 1 or 2 for the three groups, and the trend view below uses 3. An empty list does
		// nothing, and a dialog not yet built gives a loading toast.
		this.findViewById(R.id.plugin_market_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPluginData.b2c!=null){
					if(mPluginData.b2c.productList.size()==1){
						refreshWebView(mPluginData.b2c.productList.get(0).url,mPluginData.b2c.productList.get(0).title);
					}else if(mPluginData.b2c.productList.size()>1){
						newPluginDialog.setProductType(0);
						Dialog dialog = newPluginDialog.getDialog();
						if(dialog != null)
							dialog.show();
						else
							Toast.makeText(MyWebViewActivity.this, "正在加载数据,请稍后", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		this.findViewById(R.id.plugin_tmall_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPluginData.tmall!=null){
					if(mPluginData.tmall.productList.size()==1){
						refreshWebView(mPluginData.tmall.productList.get(0).url,mPluginData.tmall.productList.get(0).title);
					}else if(mPluginData.tmall.productList.size()>1){
						newPluginDialog.setProductType(1);
						Dialog dialog = newPluginDialog.getDialog();
						if(dialog != null)
							dialog.show();
						else
							Toast.makeText(MyWebViewActivity.this, "正在加载数据,请稍后", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		this.findViewById(R.id.plugin_taobao_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mPluginData.taobao!=null){
					if(mPluginData.taobao.productList.size()==1){
						refreshWebView(mPluginData.taobao.productList.get(0).url,mPluginData.taobao.productList.get(0).title);
					}else if(mPluginData.taobao.productList.size()>1){
						newPluginDialog.setProductType(2);
						Dialog dialog = newPluginDialog.getDialog();
						if(dialog != null)
							dialog.show();
						else
							Toast.makeText(MyWebViewActivity.this, "正在加载数据,请稍后", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		pluginPriceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newPluginDialog.setProductType(3);
				Dialog dialog = newPluginDialog.getDialog();
				if(dialog != null)
					dialog.show();
				else
					Toast.makeText(MyWebViewActivity.this, "正在加载数据,请稍后", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Clears the WebView's cache, including its disk files, and the WebView's own back list before
	 * leaving; historyController is left as it is. Any exception is swallowed, so the caller's
	 * onBackPressed still runs.
	 */
	private void clearCache(){
		try {
			if(webView != null){
				webView.clearCache(true);
				webView.clearHistory();
			}					
		} catch (Exception e) {
		}
	}
	
	/**
	 * Opens the price panel only when the top row is shown and the panel is not, so repeated calls
	 * animate once. The slide-in runs on the whole bottom view while the content view is made
	 * visible.
	 */
	private void showPluginContentView(){
		if(isPluginTitleShow && !isPluginContentShow){
			webviewBottomContentEmptyView.setVisibility(View.VISIBLE);
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.plugin_in_from_bottom);
			pluginBottomContentView.setVisibility(View.VISIBLE);
			pluginBottomView.startAnimation(animation);
			isPluginContentShow = true;
		}
	}
	
	/**
	 * Hides the empty view, the top rows and the price panel together. Each part checks its own
	 * flag, so calling this when nothing is shown does nothing beyond hiding the empty view.
	 */
	private void dismissPlugInInfoView(){
		webviewBottomContentEmptyView.setVisibility(View.GONE);
		dismissPluginTitleView();
		dismissPluginContentView();
	}

	private void dismissPluginTitleView() {
		// Hiding the top rows and clearing the flag lets the next product page show the loading
		// row again.
		if(isPluginTitleShow){
			pluginBottomTopLoadingView.setVisibility(View.GONE);
			pluginBottomTopContentView.setVisibility(View.GONE);
			pluginBottomTopNoContentView.setVisibility(View.GONE);
			pluginBottomTopNoTipView.setVisibility(View.GONE);
			isPluginTitleShow = false;
		}
	}

	/**
	 * The slide-out starts before the view is set GONE. Clearing the flag lets
	 * showPluginContentView open the panel again for the next product.
	 */
	private void dismissPluginContentView(){
		if(isPluginContentShow){
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.plugin_out_to_bottom);
			pluginBottomContentView.startAnimation(animation);
			pluginBottomContentView.setVisibility(View.GONE);
			isPluginContentShow = false;
		}
	}

	private void initInvalidUrlList(){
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
		invalidUrlList.add("http://m.gallavan.com/");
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
		invalidUrlList.add("http://m.newegg.com.cn/Product/");
	}

	/**
	 * Fills the product page regexes once, and the null check makes a second call keep the
	 * existing list. refreshPlugIn compiles them with CASE_INSENSITIVE, so letter case inside them
	 * has no effect. Nearly all are anchored with ^ and a scheme group, so they test the start of
	 * the url.
	 */
	private void initPatternList(){
		if (patternArrayList == null) {
			patternArrayList = new ArrayList<String>();

			patternArrayList.add("^(?:http|https)://www\\.amazon\\.cn/gp/aw/d/");
			patternArrayList.add("^(?:http|https)://m\\.dangdang\\.com/touch/product");
			patternArrayList.add("^(?:http|https)://m\\.360buy\\.com/product/");
			patternArrayList.add("^(?:http|https)://m\\.jd\\.com/product/");
			patternArrayList.add("^(?:http|https)://m\\.newegg\\.com\\.cn/Product/");
			patternArrayList.add("^(?:http|https)://m\\.newegg\\.cn/Product/");
			patternArrayList.add("^(?:http|https)://m\\.lefeng\\.com/index\\.php/goods/detail/type/1/goodsId/");
			patternArrayList.add("^(?:http|https)://m\\.51buy\\.com/t/detail/index\\.html");
			patternArrayList.add("^(?:http|https)://m\\.51buy\\.com/witem\\.html\\?pid=");
			patternArrayList.add("^(?:http|https)://t\\.moonbasa\\.com/Product/Style/");
			patternArrayList.add("^(?:http|https)://m\\.vancl\\.com/Style/Index/");
			patternArrayList.add("^(?:http|https)://m\\.okbuy\\.com/product/detail/");

			patternArrayList.add("^(?:http|https)://www\\.letao\\.com/letaozu/touch/shoe\\.aspx");
			patternArrayList.add("^(?:http|https)://m\\.letao\\.com/wap/shoe\\.aspx");
			patternArrayList.add("^(?:http|https)://m\\.taoxie\\.com/detail\\.aspx");
			patternArrayList.add("^(?:http|https)://m\\.suning\\.com/emall/snmwprd");
			patternArrayList.add("^(?:http|https)://m\\.gome\\.com\\.cn/product_details\\.html");
			patternArrayList.add("^(?:http|https)://m\\.gome\\.com\\.cn/product");

			patternArrayList.add("^(?:http|https)://m\\.yihaodian\\.com/product/");
			patternArrayList.add("^(?:http|https)://m\\.yhd\\.com/product/");
			patternArrayList.add("^(?:http|https)://m\\.mbaobao\\.com/goods/pshow\\.html");
			patternArrayList.add("^(?:http|https)://m\\.vjia\\.com/product/detail/");
			patternArrayList.add("^(?:http|https)://www\\.didamall\\.com/wap/product/info/");
			patternArrayList.add("^(?:http|https)://m\\.didamall\\.com/wap/product/info/");
			patternArrayList.add("^(?:http|https)://m\\.china-pub\\.com/BookInfo\\.aspx");
			patternArrayList.add("^(?:http|https)://m\\.bookschina\\.com/BOOK_DETAIL/product\\.aspx");
			patternArrayList.add("^(?:http|https)://m\\.efeihu\\.com/Product/Product\\.aspx");
			patternArrayList.add("^(?:http|https)://m\\.yintai\\.com/index\\.php\\?product_general/index/itemcode/");
			patternArrayList.add("^(?:http|https)://m\\.yintai\\.com/Sales/ProductDetail");
			patternArrayList.add("^(?:http|https)://m\\.k121\\.com/home/productDetail");
			patternArrayList.add("^(?:http|https)://3g\\.happigo\\.com/spdy\\.php");
			patternArrayList.add("^(?:http|https)://m\\.happigo\\.com/infog\\.php");
			patternArrayList.add("^(?:http|https)://a\\.m\\.tmall\\.com/i");
			patternArrayList.add("^(?:http|https)://detail\\.m\\.tmall\\.com/item.htm\\?id=");
			patternArrayList.add("^(?:http|https)://m\\.jumei\\.com/i/MobileWap/mall_view");
			patternArrayList.add("^(?:http|https)://m\\.yougou\\.com/index\\.php/goods/goodsdetail/productid/");
			patternArrayList.add("^(?:http|https)://m\\.jiuxian\\.com/goods/view/");
			patternArrayList.add("^(?:http|https)://m\\.paixie\\.net/product/shoe");
			patternArrayList.add("^(?:http|https)://a\\.m\\.taobao\\.com/i");
			patternArrayList.add("^(?:http|https)://m\\.jxdyf\\.com/product");
			patternArrayList.add("^(?:http|https)://m\\.vipshop\\.com/product");
			patternArrayList.add("^(?:http|https)://m\\.vip\\.com/product");
			patternArrayList.add("^(?:http|https)://m\\.vipshop\\.com/index\\.php\\?");
			patternArrayList.add("^(?:http|https)://m\\.miqi\\.cn/team\\.php");
			patternArrayList.add("^(?:http|https)://m\\.dangdang\\.com/product\\.php");
			patternArrayList.add("^(?:http|https)://m\\.jd\\.com/product/");
			patternArrayList.add("^(?:http|https)://wap\\.lefeng\\.com/index\\.php/goods/tdetail/");
			patternArrayList.add("^(?:http|https)://wap\\.lefeng\\.com/index\\.php/goods/detail/");
			patternArrayList.add("^(?:http|https)://m\\.lefeng\\.com/index\\.php/product/");
			patternArrayList.add("^(?:http|https)://www\\.letao\\.com/wap/shoe\\.aspx\\?");
			patternArrayList.add("^(?:http|https)://m\\.yihaodian\\.com/mw/productsquid/");
			patternArrayList.add("^(?:http|https)://m\\.yhd\\.com/mw/productsquid/");
			patternArrayList.add("^(?:http|https)://m\\.1hao\\.com/mw/productsquid/");
			patternArrayList.add("^(?:http|https)://m\\.yihaodian\\.com/mw/product/");
			patternArrayList.add("^(?:http|https)://m\\.yhd\\.com/mw/product/");
			patternArrayList.add("^(?:http|https)://m\\.yhd\\.com/item/");
			patternArrayList.add("^(?:http|https)://m\\.mbaobao\\.com/item/");
			patternArrayList.add("^(?:http|https)://wap\\.didamall\\.com/wap/product/info/");
			patternArrayList.add("^(?:http|https)://m\\.happigo\\.com/infog\\.php\\?");
			patternArrayList.add("^(?:http|https)://m\\.jumei\\.com/i/MobileWap/deal_view");
			patternArrayList.add("^(?:http|https)://wap\\.paixie\\.net/shoe-");

			patternArrayList.add("^(?:http|https)://h5\\.m\\.taobao\\.com/awp/core/detail\\.htm");
			patternArrayList.add("^(?:http|https)://mobile\\.tmall\\.com/app/share\\.jsp");
			patternArrayList.add("^(?:http|https)://mobile\\.tmall\\.com/app/fmItem\\.jsp");
			patternArrayList.add("^(?:http|https)://m\\.vmall\\.com/item-");
			patternArrayList.add("^(?:http|https)://m\\.vmall\\.com/product/");

			patternArrayList.add("^(?:http|https)://www\\.benlai\\.com/item-\\d+");
			patternArrayList.add("^(?:http|https)://www\\.taoshu\\.com/\\d+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.gjw\\.com/product/item");

			patternArrayList.add("^(?:http|https)://store\\.apple\\.com/cn/product/");
			patternArrayList.add("^(?:http|https)://www\\.j1\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.zzl365\\.com/product-\\d+");
			patternArrayList.add("^(?:http|https)://mobile\\.139shop\\.com/.*?/\\d+/\\d+\\.htm");
			patternArrayList.add("^(?:http|https)://detail\\.1688\\.com/offer/\\d+");
			patternArrayList.add("^(?:http|https)://www\\.zhiwo\\.com/product/\\d+");
			patternArrayList.add("^(?:http|https)://[^\\.]+\\.miqi\\.cn/[^/]+/p\\d+");
			patternArrayList.add("^(?:http|https)://www\\.camel\\.com\\.cn/[a-zA-Z0-9]+(_[a-zA-Z0-9]+)+/[\\w]+\\.shtml");
			patternArrayList.add("^(?:http|https)://www\\.kuaishubao\\.com/\\d+/\\d+");
			patternArrayList.add("^(?:http|https)://www\\.juegg\\.com/templets/DefaultGreen/Product\\.jsp");
			patternArrayList.add("^(?:http|https)://mall\\.10010\\.com/goodsdetail/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.wowsai\\.com/goods/");
			patternArrayList.add("^(?:http|https)://www\\.tianpin\\.com/item/");
			patternArrayList.add("^(?:http|https)://www\\.tootoo\\.cn/product-");
			patternArrayList.add("^(?:http|https)://www\\.sfbest\\.com/html/(sfv)?products/");
			patternArrayList.add("^(?:http|https)://shop\\.lenovo\\.com\\.cn/product-");
			patternArrayList.add("^(?:http|https)://shop\\.lenovomobile\\.com/ShowPhone.aspx\\?GdsID=");
			patternArrayList.add("^(?:http|https)://www\\.vmall\\.com/item-");
			patternArrayList.add("^(?:http|https)://www\\.vmall\\.com/product/");

			patternArrayList.add("^(?:http|https)://www\\.ihush\\.com/product");
			patternArrayList.add("^(?:http|https)://(?:www\\.)?fclub\\.cn/goods");
			// find only needs the url to start as shown; .* then lets id= and its digits appear
			// anywhere later, with or without the item_ prefix.
			patternArrayList.add("^(?:http|https)://ju\\.taobao\\.com/tg/home\\.htm.*(item_)?id=[\\d]+");

			patternArrayList.add("^(?:http|https)://(?:shop|www)\\.vipshop\\.com/detail");

			patternArrayList.add("^(?:http|https)://(?:shop|www)\\.vip\\.com/detail");
			patternArrayList.add("^(?:http|https)://www\\.lefeng\\.com/goods/pklist\\.jsp\\?productId=");
			patternArrayList.add("^(?:http|https)://(?:www|product)\\.lefeng\\.com/product/");
			patternArrayList.add("^(?:http|https)://(?:www|product)\\.lefeng\\.com/([^/]+)/\\d+\\.html");
			patternArrayList.add("^(?:http|https)://(?:www|1hour)\\.jxdyf\\.com/product-[\\d]+");
			patternArrayList.add("^(?:http|https)://www\\.jxdyf\\.com/ProductContent");

			patternArrayList.add("^(?:http|https)://www\\.tnice\\.com/product/");
			patternArrayList.add("^(?:http|https)://auction1\\.paipai\\.com/");
			patternArrayList.add("^(?:http|https)://item\\.xinbaigo\\.com/Goods/StyleDetail");
			patternArrayList.add("^(?:http|https)://www\\.orbis\\.com\\.cn.*product\\-[\\d]+");
			patternArrayList.add("^(?:http|https)://www\\.d1\\.com\\.cn/product/");
			patternArrayList.add("^(?:http|https)://www\\.chazuo\\.com/Product/p\\-[\\d]+");
			patternArrayList.add("^(?:http|https)://www\\.u1baby\\.com/product\\-[\\d]+");
			patternArrayList.add("^(?:http|https)://www\\.homevv\\.com/vvshopProductView/pid\\-[\\d]+\\.jhtml");
			patternArrayList.add("^(?:http|https)://www\\.homevv\\.com/vvshopProductView\\.jhtml");
			patternArrayList.add("^(?:http|https)://www\\.paixie\\.net/shoe\\-.+\\.html");

			patternArrayList.add("^(?:http|https)://www\\.tao3c\\.com/(outlets/)?product/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.zm7\\.cn/goods");
			patternArrayList.add("^(?:http|https)://www\\.mogujie\\.com/note/.*?showtype=good");
			patternArrayList.add("^(?:http|https)://www\\.meilishuo\\.com/share/[\\d]+");

			patternArrayList.add("^(?:http|https)://s\\.etao\\.com/item/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://s\\.etao\\.com/search\\?epid=[\\d]+");
			patternArrayList.add("^(?:http|https)://product\\.pchouse\\.com\\.cn/item/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://buy\\.daphne\\.cn/goods\\.php");

			patternArrayList.add("^(?:http|https)://www\\.lucemall\\.com\\.cn/.+/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.lifevc\\.com/detail/");
			patternArrayList.add("^(?:http|https)://www\\.easy361\\.com/[^\\?]*goods-[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://item\\.360hqb\\.com/spu\\-[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://item\\.360hqb\\.com/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://q\\.360hqb\\.com/detail/[\\d\\_]+\\.html");

			patternArrayList.add("^(?:http|https)://www\\.goujiuwang\\.com/product/item\\-id\\-[\\d]+\\.htm");
			patternArrayList.add("^(?:http|https)://www\\.huimai365\\.com/goods\\-[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.jiuxian\\.com/goods\\-[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.winenice\\.com/p_[\\d]+\\.shtml");
			patternArrayList.add("^(?:http|https)://www\\.yesmywine\\.com/goods/[\\d]+\\.html");
			// No ^ anchor here, so any url that contains this host and path matches, whatever
			// comes before it, such as a www or mobile subdomain.
			patternArrayList.add("/banggo\\.com/Goods/[\\d]+\\.shtml");
			patternArrayList.add("^(?:http|https)://www\\.yanyue\\.cn/smoke\\-product\\-[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.bearbuy\\.com\\.cn/goods\\.php\\?id=[\\d]+");

			patternArrayList.add("^(?:http|https)://www\\.amazon\\.cn/.*?(?:dp/|gp/product/|detailApp)");
			patternArrayList.add("^(?:http|https)://(?:product\\.dangdang\\.com/[^\\?]*product\\.aspx|reco\\.dangdang\\.com/reco_pub\\.php)\\?product_id=\\d+");
			patternArrayList.add("^(?:http|https)://product\\.dangdang\\.com/[\\d]+");
			patternArrayList.add("^(?:http|https)://item\\.jd\\.com/\\d+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.(?:360buy|jd)\\.com/product/\\d+\\.html");
			patternArrayList.add("^(?:http|https)://book\\.(?:360buy|jd)\\.com/\\d+\\.html");
			patternArrayList.add("^(?:http|https)://mvd\\.(?:360buy|jd)\\.com/\\d+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.(?:360buy|jd)\\.com/tuan/[\\d]+\\-[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.360top\\.com/product/\\d+\\.html");

			patternArrayList.add("^(?:http|https)://detail\\.zol\\.com\\.cn/.*?(?:index).*?\\.shtml");
			patternArrayList.add("^(?:http|https)://detail\\.zol\\.com\\.cn/[\\d]+/[\\d]+/[a-zA-Z]+\\.shtml");
			patternArrayList.add("^(?:http|https)://dealer\\.zol\\.com\\.cn/detail/[\\d]+/[\\d]+_[\\d]+.html");

			patternArrayList.add("^(?:http|https)://www\\.fglady\\.cn/BMsgL");
			patternArrayList.add("^(?:http|https)://www\\.ouku\\.com/(?:goods|product)");
			patternArrayList.add("^(?:http|https)://www\\.newegg\\.com\\.cn/Product/.*?\\.htm");
			patternArrayList.add("^(?:http|https)://www\\.newegg\\.cn/Product/.*?\\.htm");
			patternArrayList.add("^(?:http|https)://product\\.kimiss\\.com/product/");
			// \d{7}\d+ needs at least eight digits before .html: 12345678.html matches and
			// 1234567.html does not.
			patternArrayList.add("^(?:http|https)://www\\.redbaby\\.com\\.cn/.*?/\\d{7}\\d+\\.html");
			patternArrayList.add("^(?:http|https)://product\\.m18\\.com/");
			patternArrayList.add("^(?:http|https)://list\\.m18\\.com/item/");
			patternArrayList.add("^(?:http|https)://list\\.m18\\.com/.*Goods.aspx");
			patternArrayList.add("^(?:http|https)://www\\.w1\\.cn/goods");

			patternArrayList.add("^(?:http|https)://www\\.sephora\\.cn/productDetailAction/");
			patternArrayList.add("^(?:http|https)://www\\.lafaso\\.com/(?:product/|goods/product_detail)");
			patternArrayList.add("^(?:http|https)://www\\.s\\.cn/[\\w]{2,}(\\-[\\w]+)+\\.html");
			patternArrayList.add("^(?:http|https)://item\\.(?:51buy|yixun)\\.com/");
			patternArrayList.add("^(?:http|https)://m\\.yixun\\.com/t/detail/index\\.html\\?pid=");
			patternArrayList.add("^(?:http|https)://www\\.okbuy\\.com/product/detail");
			patternArrayList.add("^(?:http|https)://www\\.okbuy\\.com/.*?-[\\d]+.html");

			patternArrayList.add("^(?:http|https)://(www\\.)?letao\\.com/[^\\?]*shoe\\-");
			patternArrayList.add("^(?:http|https)://www\\.buy007\\.com/.*?/.*?/[A-Za-z\\d\\_\\-]*?\\.html");
			patternArrayList.add("^(?:http|https)://www\\.taoxie\\.com/commodity");
			patternArrayList.add("^(?:http|https)://[\\w]+\\.suning\\.(?:com|cn)/emall/(Prod|prd|fsm|sngbv|sprd)");
			patternArrayList.add("^(?:http|https)://[\\w]+\\.suning\\.(?:com|cn)/emall/dgf");
			patternArrayList.add("^(?:http|https)://www\\.suning\\.(?:com|cn)/webapp/wcs/stores/servlet/(Prod|prd)");
			patternArrayList.add("^(?:http|https)://qiang\\.suning\\.com/rps-web/rp/showActivity_[\\d]+\\.htm");

			patternArrayList.add("^(?:http|https)://www\\.coo8\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.lusen\\.com/product/productinfo");
			patternArrayList.add("^(?:http|https)://www\\.gome\\.com\\.cn/[^\\?]*product/");
			patternArrayList.add("^(?:http|https)://www\\.gome\\.com\\.cn/ec/rushbuy/limitbuy/itemdetail");

			patternArrayList.add("^(?:http|https)://(?:www|item)\\.(yihaodian|1mall)\\.com/(?:product|item)/");
			patternArrayList.add("^(?:http|https)://(?:www|item)\\.yhd\\.com/(?:product|item)/");
			patternArrayList.add("^(?:http|https)://t\\.(yihaodian|1mall)\\.com/detail/\\d+");
			patternArrayList.add("^(?:http|https)://[a-zA-Z]+\\.womai\\.com/(.*)Product(?:\\-|\\.do\\?id)");
			patternArrayList.add("^(?:http|https)://(www\\.)?leyou\\.com\\.cn/product/single/");
			patternArrayList.add("^(?:http|https)://www\\.shopin\\.net/product/");

			patternArrayList.add("^(?:http|https)://(?:item|www|ebay)\\.xiu\\.com/product/");
			patternArrayList.add("^(?:http|https)://tuan\\.xiu\\.com/team_[\\d]+");
			patternArrayList.add("^(?:http|https)://outlets\\.xiu\\.com/[\\d]+\\.shtml");
			patternArrayList.add("^(?:http|https)://item\\.mbaobao\\.com/pshow");
			patternArrayList.add("^(?:http|https)://www\\.mbaobao\\.com/item/");
			patternArrayList.add("^(?:http|https)://item\\.vjia\\.com/[\\d]*?\\.html");
			patternArrayList.add("^(?:http|https)://www\\.7cv\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.qinqinbaby\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.oyeah\\.com\\.cn/goods");
			patternArrayList.add("^(?:http|https)://www\\.x\\.com\\.cn/n_product/[\\w]+\\.shtml");
			patternArrayList.add("^(?:http|https)://www\\.x\\.com\\.cn/product");
			patternArrayList.add("^(?:http|https)://www\\.guopi\\.com/p\\.jsp");
			patternArrayList.add("^(?:http|https)://www\\.no5\\.com\\.cn/goods/");
			patternArrayList.add("^(?:http|https)://web[\\d]+\\.sasa\\.com/SasaWeb/sch/product/viewProductDetail");
			patternArrayList.add("^(?:http|https)://www\\.dhc\\.net\\.cn/gds/(?:detail|csearch\\.jsp\\?ccd=[\\d]+)");
			patternArrayList.add("^(?:http|https)://www\\.9dadao\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.360kxr\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.m6go\\.com/product");
			patternArrayList.add("^(?:http|https)://www\\.likeface\\.com/product");
			patternArrayList.add("^(?:http|https)://www\\.qxian\\.com/.*?[0-9]*?\\.html");
			patternArrayList.add("^(?:http|https)://www\\.didamall\\.com/(?:products|libao)/info/");
			patternArrayList.add("^(?:http|https)://www\\.yaodian100\\.com/ecmall/product");
			patternArrayList.add("^(?:http|https)://www\\.yaofang\\.cn/goods");
			patternArrayList.add("^(?:http|https)://(?:www|mall)\\.zol\\.com/detail");
			patternArrayList.add("^(?:http|https)://www\\.lijiababy\\.com\\.cn/(?:eshop/product|Clothing/.*?/Product\\_item\\.aspx)");
			patternArrayList.add("/99read\\.com/Product/");

			patternArrayList.add("^(?:http|https)://product\\.china-pub\\.com");
			patternArrayList.add("^(?:http|https)://www\\.bookschina\\.com/[\\d]+\\.htm");
			patternArrayList.add("^(?:http|https)://www\\.efeihu\\.com/(?:Product/|Pages/ProductShow/ProductDetails\\.aspx)");
			patternArrayList.add("^(?:http|https)://www\\.360mart\\.com/product[s]?/.*?\\.html");
			patternArrayList.add("^(?:http|https)://www\\.yintai\\.com/product/productdetail");
			patternArrayList.add("^(?:http|https)://item\\.yintai\\.com/");
			patternArrayList.add("^(?:http|https)://www\\.quwan\\.com/goods");
			patternArrayList.add("^(?:http|https)://www\\.urcosme\\.com/search/final");
			patternArrayList.add("^(?:http|https)://cn\\.strawberrynet\\.com/.*?/[0-9]+/");
			patternArrayList.add("^(?:http|https)://www\\.luce\\.com\\.cn/product/");
			patternArrayList.add("^(?:http|https)://www\\.k121\\.com/item");
			patternArrayList.add("^(?:http|https)://www\\.happigo\\.com/[\\w]+/[\\w]+/[\\w]+/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.gap\\.cn/[^\\?]*product/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.misslele\\.com/.+[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.5lux\\.com/goods");
			patternArrayList.add("^(?:http|https)://www\\.xiaozhuren\\.com/(Disney/)?goods\\.php");
			patternArrayList.add("^(?:http|https)://www\\.all3c\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.idaphne\\.com/goods");
			patternArrayList.add("^(?:http|https)://product\\.pcbaby\\.com\\.cn/a/");
			patternArrayList.add("^(?:http|https)://www\\.binggo\\.com/.*?/\\d{7}\\d+\\.html");

			// Either an item or wt host under one of the two listed domains, or a detail host,
			// followed by id= and digits anywhere later in the url, e.g. a path ending in
			// ?a=1&id=42.
			patternArrayList.add("^(?:http|https)://(?:((item|wt)\\.(taobao|tmall))|(detail\\.tmall))\\.com/.*id=[\\d]+");
			patternArrayList.add("^(?:http|https)://(?:((item|wt)\\.m\\.(taobao|tmall))|(detail\\.tmall))\\.com/.*id=[\\d]+");
			patternArrayList.add("^(?:http|https)://www\\.tiantian\\.com/.+/[a-zA-Z]?[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://tuan\\.tiantian\\.com/Sale/Details/");
			patternArrayList.add("^(?:http|https)://www\\.xijie\\.com/prod");

			patternArrayList.add("^(?:http|https)://mall\\.jumei\\.com[^\\?]*/product_");
			patternArrayList.add("^(?:http|https)://buy\\.caomeipai\\.com/goods");
			patternArrayList.add("^(?:http|https)://www\\.dahuozhan\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.dazhe\\.cn/goodsdetail");
			patternArrayList.add("^(?:http|https)://www\\.huolida\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.12dian\\.com/product");
			patternArrayList.add("^(?:http|https)://www\\.yougou\\.com/c_");
			patternArrayList.add("^(?:http|https)://(?:outlets|www)\\.yougou\\.com/[^?]+sku-[\\w]+");

			patternArrayList.add("^(?:http|https)://www\\.111\\.com\\.cn/(?:product|item)/");
			patternArrayList.add("^(?:http|https)://www\\.daoyao\\.com/product");
			patternArrayList.add("^(?:http|https)://www\\.jianke\\.com/product/");

			patternArrayList.add("^(?:http|https)://book\\.douban\\.com/subject/[\\d]+");
			patternArrayList.add("^(?:http|https)://dongxi\\.douban\\.com/show/[\\d]+");
			patternArrayList.add("^(?:http|https)://product\\.it168\\.com/detail/doc/[0-9]+/index\\.shtml");
			patternArrayList.add("^(?:http|https)://product\\.pconline\\.com\\.cn/[^/]*?/[^/]*?/[0-9]+\\.html");
			patternArrayList.add("^(?:http|https)://product\\.pcpop\\.com/[0-9]+/Index\\.html");
			patternArrayList.add("^(?:http|https)://cosme\\.pclady\\.com\\.cn/product/[0-9]+\\.html");
			patternArrayList.add("^(?:http|https)://brand\\.yoka\\.com/cosmetics/.*?/detail[0-9]+\\.htm");
			patternArrayList.add("^(?:http|https)://detail\\.55bbs\\.com/.*?/index[0-9]+\\.shtml");
			patternArrayList.add("^(?:http|https)://hzp\\.onlylady.com/.*?/[0-9]+/");
			patternArrayList.add("^(?:http|https)://www\\.24dq.com/product.*?html");
			patternArrayList.add("^(?:http|https)://www\\.muyingzhijia\\.com/Shopping/ProductDetail\\.aspx");
			patternArrayList.add("^(?:http|https)://www\\.houmart\\.com/p\\-[\\d]+\\.html");

			patternArrayList.add("^(?:http|https)://www\\.onlyts\\.cn/goods");
			patternArrayList.add("^(?:http|https)://www\\.winxuan\\.com/product/.*?[0-9]*?");
			patternArrayList.add("^(?:http|https)://www\\.new7\\.com/product/[0-9\\-]*?\\.html");
			patternArrayList.add("^(?:http|https)://detail\\.bookuu\\.com/[0-9]*?\\.html");
			patternArrayList.add("^(?:http|https)://book\\.beifabook\\.com/Product/BookDetail.aspx");
			patternArrayList.add("^(?:http|https)://product\\.yesky\\.com/product/.*?[0-9]*?/");
			patternArrayList.add("^(?:http|https)://product\\.pchome\\.net/.*?[0-9]*?\\.html");
			patternArrayList.add("^(?:http|https)://product\\.enet\\.com\\.cn/[a-zA-Z\\-].*?[\\d].*?\\.html");
			patternArrayList.add("^(?:http|https)://(www\\.)?(?:ruiyi|rayi)\\.(?:com|cn|com\\.cn)/\\?product-[\\d].*?\\.html");
			patternArrayList.add("^(?:http|https)://www\\.nop\\.cn/product-[\\d]*?\\.html");
			patternArrayList.add("^(?:http|https)://product\\.imobile\\.com\\.cn/show/[\\d].*?\\.html");
			patternArrayList.add("^(?:http|https)://product\\.cnmo\\.com/cell_phone/index[\\d].*?\\.shtml");
			patternArrayList.add("^(?:http|https)://phone\\.shouji\\.com\\.cn/[\\d]+/detail/[\\d]+");
			patternArrayList.add("^(?:http|https)://product\\.tompda\\.com/[a-zA-Z]/[a-zA-Z]/[\\d]+/[\\d]+");
			patternArrayList.add("^(?:http|https)://www\\.3533\\.com/phone/phone.+\\.htm");
			patternArrayList.add("^(?:http|https)://product\\.intozgc\\.com/[a-zA-Z\\_]+\\_[\\d]+");
			patternArrayList.add("^(?:http|https)://product\\.chinabyte\\.com/product/[\\d]+/[\\d]+");
			patternArrayList.add("^(?:http|https)://app\\.tech\\.ifeng\\.com/[a-zA-Z\\-\\_]+/[a-zA-Z\\-\\_]+/[a-zA-Z0-9\\-\\_]+");
			patternArrayList.add("^(?:http|https)://app\\.tech\\.ifeng\\.com/[a-zA-Z\\-\\_]+/detail\\-index\\-[0-9]+\\.html");
			patternArrayList.add("^(?:http|https)://www2\\.xitek\\.com/production/product.php");
			patternArrayList.add("^(?:http|https)://product\\.imp3\\.net/product\\.php");
			
			patternArrayList.add("^(?:http|https)://www\\.menglu\\.com/product/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://(?:lady|lingerie|www|fashion)\\.moonbasa\\.com/p\\-[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.(?:ing2ing|qjherb|korirl|alaves|0-100s|cherriespie|clafield|baoyeah|suorang|monteamor|rutisher)\\.com/p\\-[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.keede\\.com(\\.cn)?/[a-zA-Z]+[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://item(\\.vt)?\\.vancl\\.com/[\\d]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.dazhongdianqi\\.com\\.cn/dazhong/product[\\-\\d]+\\.htm");
			patternArrayList.add("^(?:http|https)://www\\.skinstorechina\\.com/.+/.+[\\d]+\\-p\\.html");
			patternArrayList.add("^(?:http|https)://item\\.buy\\.qq\\.com/item/");

			patternArrayList.add("^(?:http|https)://.*\\.zol\\.com\\.cn/\\d+/\\d+\\.html");
			patternArrayList.add("^(?:http|https)://.*\\.pconline\\.com\\.cn/\\d+/\\d+\\.html");
			patternArrayList.add("^(?:http|https)://.*\\.yesky\\.com/\\d+/\\d+\\.shtml");
			patternArrayList.add("^(?:http|https)://.*\\.it168\\.com/[a-z]\\d+/\\d+/\\d+/\\d+\\.shtml");
			patternArrayList.add("^(?:http|https)://.*\\.pcpop\\.com/doc/\\d+/\\d+/\\d+\\.shtml");
			patternArrayList.add("^(?:http|https)://.*\\.pchome\\.net/content-\\d+\\.html");
			patternArrayList.add("^(?:http|https)://.*\\.139shop\\.com/.*?/\\d+/\\d+\\.htm");

			patternArrayList.add("^(?:http|https)://www\\.milier\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.sportica\\.cn/goods");
			patternArrayList.add("^(?:http|https)://www\\.zhenpin\\.com/product");

			patternArrayList.add("^(?:http|https)://www\\.gaojie\\.com/product/");

			patternArrayList.add("^(?:http|https)://www\\.naruko\\.com\\.cn/shop/product/Goods\\.aspx");
			patternArrayList.add("^(?:http|https)://www\\.(?:vivian|masamaso|linkmasa)\\.(?:com|cn)/goods_");
			patternArrayList.add("^(?:http|https)://www\\.camel\\.com\\.cn/[a-zA-Z0-9_]+/[A-Za-z0-9]+\\.shtml");
			patternArrayList.add("^(?:http|https)://item\\.secoo\\.com/");
			patternArrayList.add("^(?:http|https)://www\\.ehaier\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.handuyishe\\.com/goods");
			patternArrayList.add("^(?:http|https)://www\\.wbiao\\.cn/[a-z]+-[a-z][0-9]+\\.html");
			patternArrayList.add("^(?:http|https)://www\\.shangpin\\.com/.*?product/");
			patternArrayList.add("^(?:http|https)://www\\.pba\\.cn/product");
			patternArrayList.add("^(?:http|https)://www\\.metromall\\.com\\.cn/products/");
			patternArrayList.add("^(?:http|https)://www\\.nala\\.com\\.cn/product");
			patternArrayList.add("^(?:http|https)://www\\.kadang\\.com/[a-zA-Z0-9/]*detail\\d+");
			patternArrayList.add("^(?:http|https)://www\\.aimer\\.com\\.cn/goods/");
			patternArrayList.add("^(?:http|https)://www\\.lamiu\\.com/goods_");
			patternArrayList.add("^(?:http|https)://www\\.esprit\\.cn/product/");
			patternArrayList.add("^(?:http|https)://www\\.liebo\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.wangjiu\\.com/product/");
			patternArrayList.add("^(?:http|https)://www\\.xifuquan\\.com/product/");
		}
	}

	/**
	 * 分享到微博
	 */
	public void shareWeibo() {
		// Logs the share event and passes the digest to prepareSendWeibo from the superclass. When
		// addNewWeibo below receives this digest, it appends currentUrl.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "Weibo");
		MobclickAgent.onEvent(this, "MyWebViewActivityShareEvent", map);

		String digest = "我通过 @购物党 比价助手发现了一款特惠商品,与大家分享。";
		prepareSendWeibo(digest);
	}

	@Override
	protected void addNewWeibo(String digest) {
		// currentUrl is appended directly after the digest with no separator, so the post text
		// ends with the page url.
		digest = digest + currentUrl;
		super.addNewWeibo(digest);
	}

	/**
	 * 分享到微信
	 */
	public void shareWeixin() {
		//分享网页
		WXWebpageObject webpage = new WXWebpageObject();
		// Shares currentUrl as a web page into a WX chat. The transaction is "webPage" plus the
		// current time in milliseconds, which gives each request its own id. The scene picks a
		// chat session here and the timeline in shareWeixinCircle. No thumbnail is attached.
		webpage.webpageUrl = currentUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我通过购物党比价助手发现了一款特惠商品,与大家分享!";
		msg.setThumbImage(null);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webPage" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "WeiXin");
		MobclickAgent.onEvent(this, "MyWebViewActivityShareEvent", map);

		wxApi.sendReq(req);
	}

	/**
	 * Same message as shareWeixin, sent to the timeline scene and logged as its own share event.
	 */
	public void shareWeixinCircle(){
		//分享网页
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = currentUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我通过购物党比价助手发现了一款特惠商品,与大家分享!";
		msg.setThumbImage(null);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webPage" + String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method", "WeiXinCircle");
		MobclickAgent.onEvent(this, "MyWebViewActivityShareEvent", map);

		wxApi.sendReq(req);
	}

	/**
	 * The text is the fixed share line, then the address label, a colon and currentUrl. It is
	 * handed to MashupAppUtils.sendSms with an empty recipient.
	 */
	public void sendSms() {
		String title = "我通过购物党比价助手发现了一款特惠商品,与大家分享!";
		String url = "地址"+":"+currentUrl;
		String smsBody = title + url;

		HashMap<String,String> map=new HashMap<String,String>();
		map.put("method", "Sms");
		MobclickAgent.onEvent(this, "MyWebViewActivityShareEvent", map);

		MashupAppUtils.sendSms(this, "", smsBody);
	}

	/**
	 * Same pieces as sendSms plus a fixed subject line, again with an empty recipient.
	 */
	public void sendEmail() {
		String url = "地址"+":"+currentUrl;
		String body = "我通过购物党比价助手发现了一款特惠商品,与大家分享!" + url;
		String title = "我在购物党比价助手发现了一款商品";

		HashMap<String,String> map=new HashMap<String,String>();
		map.put("method", "Email");
		MobclickAgent.onEvent(this, "MyWebViewActivityShareEvent", map);

		MashupAppUtils.sendEmail(this, "", title, body);
	}

	/**
	 * The framework calls this the first time showDialog is used with an id, then keeps and reuses
	 * that dialog, which lets dismissDialog with the same id close it from the request callbacks.
	 * The progress dialogs' cancel listeners do nothing: cancelling hides the dialog while the
	 * request runs on, and its callback still shows a toast.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case SHARE_DIALOG:
			result = shareDialog.getDialog();
			break;
		case DIALOG_ADD_COLLECT:
			result = DialogUtil.createProgressDialog(this, getString(R.string.add_collect), new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			break;
		case DIALOG_DELETE_COLLECT:
			result = DialogUtil.createProgressDialog(this, getString(R.string.delete_collect), new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

				}
			});
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	/**
	 * Opens the collect list when logged in. Otherwise it opens login with REQUEST_MY_COLLECTS,
	 * and a RESULT_OK from that screen brings the user back here through onActivityResult.
	 */
	private void gotoMyCollectsActivity(){
		if(User.getUser(this).isLoggedIn()){
			ActivityUtility.gotoMyCollectsActivity(this);
		}else{
			ActivityUtility.gotoRequestLoginActivity(this, false, REQUEST_MY_COLLECTS);
		}
	}
	
	/**
	 * A screen opened from a scan starts the tab host on tab index 2, and one opened from the
	 * guide starts the home screen. In every case super.onBackPressed then runs and ends this
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if(isFromScan){
        	ActivityUtility.gotoTabHostActivity(this, 2);
		}else if(isFromGuide){
			ActivityUtility.gotoHomeActivity(this);
		}
		super.onBackPressed();
	}
	
}
