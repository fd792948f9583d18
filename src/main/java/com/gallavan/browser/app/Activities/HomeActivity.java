/*
 * Shows the home screen: a grid of store shortcuts, a search bar, top and bottom navigation
 * buttons, and a right-hand sliding menu with account and app actions. onCreate sets up the
 * sliding menu and may offer an update download at most once per day. It then binds the slide menu
 * views before attaching their click listeners, and wires the other buttons. Each onResume
 * rebuilds the store list from the saved daily request, keeps only whitelisted stores, falls back
 * to eight built-in stores when none remain, and lays them out in rows of three through
 * initContainerView. Login, personal-info and collects screens report back through
 * onActivityResult, which refreshes the account views.
 */
package com.gallavan.browser.app.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanSubsSlideMenuNetworkActivity;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Image.ImageLoader;
import com.gallavan.browser.app.Manager.DailyRequestManager;
import com.gallavan.browser.app.Manager.UpdateManager;
import com.gallavan.browser.app.Network.WebOperations.GetDailyRequestOperation;
import com.gallavan.browser.app.Network.WebOperations.GetDailyRequestOperation.HomeStoreData;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Service.APKDownloadService;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.DeviceUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.Utility.ToolsUtility;
import com.gallavan.browser.app.View.WebImageView;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends GallaVanSubsSlideMenuNetworkActivity {
    /**
     * Request code for the personal-info screen; a RESULT_OK reply makes onActivityResult reload
     * the avatar.
     */
    private static final int REQCODE_UPDATE_INFO = 2;
    /**
     * Request code passed to the settings screen; onActivityResult has no branch for it, so its
     * results go to the superclass.
     */
    private static final int REQUEST_CHANGE_MODE = 4;
    /**
     * Request code for the login screen opened from a collects button; on RESULT_OK
     * onActivityResult continues on to the collects screen.
     */
    private static final int REQUEST_MY_COLLECTS = 5;

    /**
     * View ids of the three slots in one inflated row. initContainerView picks the slot for store
     * i with i % 3, and indexes the icon and name arrays below the same way, so these arrays must
     * stay in the same slot order.
     */
    private static final int[] LAYOUTS_IDS = new int[] {R.id.market_item_1, R.id.market_item_2, R.id.market_item_3};
    private static final int[] ICONS_IDS = new int[] {R.id.market_item_icon_1, R.id.market_item_icon_2, R.id.market_item_icon_3};
    private static final int[] NAMES_IDS = new int[] {R.id.market_item_name_1, R.id.market_item_name_2, R.id.market_item_name_3};
    private static final int[] MARKET_ALL_IDS = new int[] {R.id.market_all_item_1, R.id.market_all_item_2, R.id.market_all_item_3};

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Because it starts at
     * 0, the first press is always far more than two seconds later and only shows the toast.
     */
    private long lastBackTime = 0;
    private TextView searchInfoView;

    /**
     * Slide menu account views, bound once by initScreenView and switched together between the
     * logged-in and logged-out states.
     */
    private WebImageView userAvatarView;
    private TextView nicknameView;
    private ImageView emailDividerView;
    private LinearLayout emailView;
    private ImageView logoutDividerView;
    private LinearLayout logoutView;
    /**
     * Stores currently laid out in the grid; cleared and refilled from getMarketAdded on each
     * reload, so it holds the same objects as storeList.
     */
    private ArrayList<GetDailyRequestOperation.HomeStoreData> marketAddedList;

    /**
     * True when the saved daily request yielded at least one whitelisted store, false when the
     * built-in defaults are shown; sent as a string with the home click analytics events.
     */
    private boolean isStoreLoaded = false;

    private LinearLayout containerView;

    /**
     * Stores from the last loadStore call, or the eight defaults appended by initDefaultStore when
     * that call returned none.
     */
    private ArrayList<GetDailyRequestOperation.HomeStoreData> storeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getSlidingMenu and screenView are inherited from the base class, whose onCreate runs
        // before either is used here.
        super.onCreate(savedInstanceState);
        getSlidingMenu().setMode(SlidingMenu.RIGHT);
        int screenWidth = DeviceUtility.getInstance(this).getScreenWidth();
        // The menu leaves a fifth of the screen width uncovered. A 1080-pixel width gives a
        // 216-pixel offset; a width under 5 gives 0, and 100 pixels is used instead.
        int menuOffset = screenWidth/ 5;
        getSlidingMenu().setBehindOffset(menuOffset != 0 ? menuOffset : 100);
        setContentView(R.layout.home_view);
        // With no touch mode above the content, swiping does not open the menu; it opens only
        // through toggle(), from the more button or the menu key.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        searchInfoView = (TextView)findViewById(R.id.top_navigator_search_info);

        // getActiveNetworkInfo returns null when no network is active, which counts as not on
        // Wi-Fi, so the update prompt is skipped.
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        boolean isUsingWifi = false;
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            isUsingWifi = true;
        }

        String lastAlertDate = SharedPreUtility.getSharedPre(this).getLastAlertDate();
        // The update prompt needs all three conditions: no prompt recorded for today, a newer
        // version flagged in GallaVanBrowser, and a Wi-Fi connection.
        if(!lastAlertDate.equals(ToolsUtility.getDateToday()) && GallaVanBrowser.isHasNewVersion && isUsingWifi){
            new AlertDialog.Builder(this).setIcon(R.drawable.icon72).setTitle("发现新版本").
                    setMessage(GallaVanBrowser.updateContent).
                    setPositiveButton("下载",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                HashMap<String,String> haspMap = new HashMap<String,String>();
                                haspMap.put("to", "Download");
                                MobclickAgent.onEvent(HomeActivity.this,"AlertNewVersionEvent", haspMap);

                                // Both buttons store today's date, so after either choice the
                                // prompt stays away until the date changes. Dismissing the dialog
                                // without pressing a button stores nothing, so the prompt can
                                // return on the next onCreate.
                                SharedPreUtility.getSharedPre(HomeActivity.this).setLastAlertDate(ToolsUtility.getDateToday());
                                Intent intent = new Intent(HomeActivity.this, APKDownloadService.class);
                                // The download service receives the next version code as text, for
                                // example a current code of 40 becomes 41, along with the download
                                // URL held in GallaVanBrowser.
                                intent.putExtra("ver", String.valueOf(GallaVanBrowser.currentVersionCode + 1));
                                intent.putExtra("download_url", GallaVanBrowser.updateUrl);
                                startService(intent);
                            }
                        }
                    ).setNegativeButton("取消",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which){
                                HashMap<String,String> haspMap = new HashMap<String,String>();
                                haspMap.put("to", "Cancel");
                                MobclickAgent.onEvent(HomeActivity.this,"AlertNewVersionEvent", haspMap);

                                SharedPreUtility.getSharedPre(HomeActivity.this).setLastAlertDate(ToolsUtility.getDateToday());
                            }
                        }

                    ).show();
        }


        // initScreenView must run first: it assigns logoutView and emailView, which
        // initScreenViewClickListener dereferences when attaching listeners.
        initScreenView();
        initScreenViewClickListener();

        // containerView stays empty here; initContainerView fills it from onResume, which runs
        // after onCreate.
        containerView = (LinearLayout)findViewById(R.id.container);

        findViewById(R.id.navigator_bottom_collect_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "我的收藏");
                        // isStoreLoaded is read when the click happens, so the event reports the
                        // state of the latest reload rather than the state during onCreate.
                        hashMap.put("isStoreLoaded", String.valueOf(isStoreLoaded));
                        MobclickAgent.onEvent(HomeActivity.this,"HomeActivityClickEvent", hashMap);

                        // Logged-out users are sent to login first; see gotoMyCollectsActivity.
                        gotoMyCollectsActivity();
                    }
                }
        );

        findViewById(R.id.top_navigator_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtility.gotoSearchActivity(HomeActivity.this);
                    }
                }
        );

        findViewById(R.id.top_navigator_scan).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtility.gotoCaptureActivity(HomeActivity.this);
                    }
                }
        );

        findViewById(R.id.top_navigator_more).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggle opens or closes the right-hand sliding menu; with swiping
                        // disabled, this button is one of only two ways to open it.
                        toggle();
                    }
                }
        );

        findViewById(R.id.navigator_bottom_history_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtility.gotoMyHistoryActivity(HomeActivity.this);
                    }
                }
        );

        // The popup history entry logs an analytics event before opening history; the bottom
        // history button does the same navigation without logging.
        findViewById(R.id.navigator_popup_history).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap  = new HashMap<String,String>();
                        hashMap.put("to", "浏览历史");
                        hashMap.put("isStoreLoaded", String.valueOf(isStoreLoaded));
                        MobclickAgent.onEvent(HomeActivity.this, "HomeActivityClickEvent", hashMap);

                        ActivityUtility.gotoMyHistoryActivity(HomeActivity.this);
                    }
                }
        );

        findViewById(R.id.navigator_popup_share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "分享");
                        hashMap.put("isStoreLoaded", String.valueOf(isStoreLoaded));
                        MobclickAgent.onEvent(HomeActivity.this, "HomeActivityClickEvent", hashMap);

                        // A plain-text share sent through a system chooser, so the user picks the
                        // receiving app each time.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, "推荐一款网购比价神器—购物党比价助手：淘宝京东都能比、还能查看历史价格！下载地址：http://m.gallavan.com/app/mobile/");
                        intent.setType("text/plain");
                        startActivity(Intent.createChooser(intent, "分享给朋友"));
                    }
                }
        );
    }

    /**
     * Opens the collects screen directly when logged in. Otherwise it opens login with
     * REQUEST_MY_COLLECTS, so that onActivityResult can come back here after a successful login.
     */
    private void gotoMyCollectsActivity() {
        if(User.getUser(this).isLoggedIn()){
            ActivityUtility.gotoMyCollectsActivity(this);
        }else{
            ActivityUtility.gotoRequestLoginActivity(HomeActivity.this, false, REQUEST_MY_COLLECTS);
        }
    }

    /**
     * Binds the slide menu account views from screenView and sets their first state. A logged-in
     * user gets the nickname, the email and logout rows, and the avatar; a logged-out user gets
     * the login prompt text with those rows hidden.
     */
    private void initScreenView() {
        userAvatarView = (WebImageView)screenView.findViewById(R.id.slide_avatar);
        nicknameView = (TextView)screenView.findViewById(R.id.nickname);
        emailDividerView = (ImageView)screenView.findViewById(R.id.slide_email_divider);
        emailView = (LinearLayout)screenView.findViewById(R.id.slide_email);
        logoutDividerView = (ImageView)screenView.findViewById(R.id.slide_logout_divider);
        logoutView = (LinearLayout)screenView.findViewById(R.id.slide_logout);


        if(User.getUser(this).isLoggedIn()){
            nicknameView.setText(User.getUser(this).getNickname());

            emailDividerView.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.VISIBLE);
            logoutDividerView.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);

            // The avatar is loaded only for logged-in users; logged-out users keep the avatar
            // view's default image.
            getUserAvatar();
        }else{
            nicknameView.setText("登录账号");

            emailDividerView.setVisibility(View.GONE);
            emailView.setVisibility(View.GONE);
            logoutDividerView.setVisibility(View.GONE);
            logoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Points the avatar view at the user's icon URL and hands it to the shared ImageLoader to
     * display.
     */
    private void getUserAvatar() {
        userAvatarView.setNeedEncrypt(false);
        userAvatarView.setImageURL(User.getUser(this).getUserIconUrl());
        ImageLoader.getInstance(this).showImage(userAvatarView);
    }

    /**
     * Same steps as getUserAvatar plus setIsNeedUpdate(true). It is used after the personal-info
     * screen returns RESULT_OK, when the icon may have changed.
     */
    private void updateUserAvatar() {
        userAvatarView.setNeedEncrypt(false);
        userAvatarView.setIsNeedUpdate(true);
        userAvatarView.setImageURL(User.getUser(this).getUserIconUrl());
        ImageLoader.getInstance(this).showImage(userAvatarView);
    }

    /**
     * Puts the slide menu into the logged-in state. It is called from onResume whenever the user
     * is logged in and after login results, so it runs repeatedly; each step only sets values, so
     * repeating it gives the same state.
     */
    private void updateUserInfoView() {
        nicknameView.setText(User.getUser(this).getNickname());

        emailDividerView.setVisibility(View.VISIBLE);
        emailView.setVisibility(View.VISIBLE);
        logoutDividerView.setVisibility(View.VISIBLE);
        logoutView.setVisibility(View.VISIBLE);

        getUserAvatar();
    }

    /**
     * Attaches listeners to the slide menu entries and needs the fields set by initScreenView.
     * Most entries log a HomeScreenViewClickEvent with a "to" value before acting.
     */
    private void initScreenViewClickListener() {
        logoutView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "注销登录");
                        MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);

                        // Logout puts the views into the same state initScreenView gives a
                        // logged-out user, clears the WebView cookies and updates the stored user.
                        nicknameView.setText("登录账号");
                        // The CookieSyncManager instance is created before CookieManager is used;
                        // then every cookie in the app's WebView cookie store is removed.
                        CookieSyncManager.createInstance(HomeActivity.this);
                        CookieManager cm = CookieManager.getInstance();
                        cm.removeAllCookie();

                        emailDividerView.setVisibility(View.GONE);
                        emailView.setVisibility(View.GONE);
                        logoutDividerView.setVisibility(View.GONE);
                        logoutView.setVisibility(View.GONE);

                        User.getUser(HomeActivity.this).setIsLoggedIn(false);
                        // For a GWD_ACCOUNT the stored email is kept. For every other type it is
                        // cleared, and the auth token is cleared in all cases.
                        if (User.getUser(HomeActivity.this).getAccountType() != User.AccountType.GWD_ACCOUNT)
                            User.getUser(HomeActivity.this).setEmail("");
                        User.getUser(HomeActivity.this).setAuth("");
                        // The avatar is set back to the bundled placeholder drawable instead of
                        // being reloaded.
                        userAvatarView.setImageResource(R.drawable.bg_account_avatar);
                    }
                }
        );

        emailView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtility.gotoSetEmailActivity(HomeActivity.this);
                    }
                }
        );

        screenView.findViewById(R.id.slide_account_top_view).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A logged-out tap opens login with the literal request code 1, which
                        // onActivityResult matches to refresh the account views. A logged-in tap
                        // opens personal settings with REQCODE_UPDATE_INFO.
                        if(!User.getUser(HomeActivity.this).isLoggedIn()){
                            HashMap<String,String> hashMap = new HashMap<String,String>();
                            hashMap.put("to", "登录");
                            MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);

                            ActivityUtility.gotoRequestLoginActivity(HomeActivity.this, 1);
                        }else{
                            HashMap<String,String> hashMap = new HashMap<String,String>();
                            hashMap.put("to", "个人信息设置");
                            MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);

                            ActivityUtility.gotoPersonalInfoSettingActivity(HomeActivity.this, REQCODE_UPDATE_INFO);
                        }
                    }
                }
        );

        screenView.findViewById(R.id.slide_my_history).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "浏览历史");
                        MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);
                        ActivityUtility.gotoMyHistoryActivity(HomeActivity.this);
                    }
                }
        );

        screenView.findViewById(R.id.slide_my_collect).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "我的云收藏");
                        MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);
                        gotoMyCollectsActivity();
                    }
                }
        );

        screenView.findViewById(R.id.slide_news_center).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "消息中心");
                        MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);

                        // Logged-in users get their own news center; everyone else gets the system
                        // news screen.
                        if (User.getUser(HomeActivity.this).isLoggedIn())
                            ActivityUtility.gotoMyNewsCenterActivity(HomeActivity.this);
                        else
                            ActivityUtility.gotoSystemNewsActivity(HomeActivity.this);
                    }
                }
        );

        screenView.findViewById(R.id.slide_setting).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "设置");
                        MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);

                        // Settings is started for a result with REQUEST_CHANGE_MODE, which
                        // onActivityResult passes on to the superclass.
                        ActivityUtility.gotoSettingsActivity(HomeActivity.this, REQUEST_CHANGE_MODE);
                    }
                }
        );

        screenView.findViewById(R.id.slide_mode).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }
        );


        screenView.findViewById(R.id.slide_feedback).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "留言反馈");
                        MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);

                        ActivityUtility.gotoFeedbackActivity(HomeActivity.this);
                    }
                }
        );

        screenView.findViewById(R.id.slide_update).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "版本检测");
                        MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);

                        // The toast appears before the check starts; any result is reported by
                        // UpdateManager, not by this activity.
                        Toast.makeText(HomeActivity.this, "正在检测新版本", Toast.LENGTH_SHORT).show();

                        UpdateManager.getInstance(HomeActivity.this, true).getUpdateInfo();
                    }
                }
        );

        screenView.findViewById(R.id.slide_share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "分享给好友");
                        MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The same chooser-based plain-text share as the popup entry, with its own
                        // text and chooser title.
                        intent.putExtra(Intent.EXTRA_TEXT, "#购物党#比价助手太给力啦，浏览商品时能自动提示全网最低价和180天历史价格！手机下载地址:http://m.gallavan.com/app/extension/ ,电脑下载地址:http://www.gallavan.com/app/extension?from=success_share");
                        intent.setType("text/plain");
                        startActivity(Intent.createChooser(intent, "分享给好友"));
                    }
                }
        );

        screenView.findViewById(R.id.slide_review).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,String> hashMap = new HashMap<String,String>();
                        hashMap.put("to", "市场评价");
                        MobclickAgent.onEvent(HomeActivity.this, "HomeScreenViewClickEvent", hashMap);

                        // On a device with no app for market links, startActivity throws. The
                        // catch records NoAppMarketAvailable and opens the feedback screen
                        // instead.
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.gallavan.browser.hd.app"));
                            startActivity(intent);
                        }catch (Exception e){
                            MobclickAgent.onEvent(HomeActivity.this, "NoAppMarketAvailable");
                            ActivityUtility.gotoFeedbackActivity(HomeActivity.this);
                        }
                    }
                }

        );
    }

    // Lays the stores out in rows of three; a trailing empty row is always appended.
    private void initContainerView() {
        // Clears the container and rebuilds it, so repeated calls from onResume do not stack rows.
        // Store i goes into slot i % 3 of the current row, and a new row is inflated whenever view
        // is null. Five stores give rows of 3 and 2, with the third slot of row two left as
        // inflated. Six stores fill two rows, and because view is null again after the loop, an
        // extra empty row is added. An empty list adds one empty row.
        containerView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = null;
        for (int i = 0; i < marketAddedList.size(); i++) {

            if (view == null) {
                view = (LinearLayout)inflater.inflate(R.layout.market_linear_item_view, null);
                containerView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout marketLinearItem = (LinearLayout)view.findViewById(R.id.market_linear_item_view);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)marketLinearItem.getLayoutParams();
                // Row height is a third of the screen width, for example 1080 gives 360; 200
                // pixels is used when the width reads 0.
                if (DeviceUtility.getInstance(HomeActivity.this).getScreenWidth() != 0)
                    lp.height = DeviceUtility.getInstance(HomeActivity.this).getScreenWidth() / 3;
                else
                    lp.height = 200;
                marketLinearItem.setLayoutParams(lp);
            }

            HomeStoreData store = marketAddedList.get(i);

            // Only slots that receive a store are made visible and clickable. The store object
            // goes into the tag, where marketItemClickListener reads it back.
            View marketItem = view.findViewById(LAYOUTS_IDS[i % 3]);
            marketItem.setVisibility(View.VISIBLE);
            marketItem.setTag(store);
            marketItem.setOnClickListener(marketItemClickListener);

            TextView nameView = (TextView) view.findViewById(NAMES_IDS[i % 3]);
            nameView.setText(store.name);

            WebImageView imageView = (WebImageView) view.findViewById(ICONS_IDS[i % 3]);
            try {
                // A store whose numeric site_id appears in marketSiteIds uses the bundled icon at
                // the same index in marketIcons. If the loop reaches the last index without a
                // match, the icon is loaded from the store.icon URL instead.
                for (int j = 0; j < GallaVanBrowser.marketSiteIds.length; j++) {
                    if (Integer.parseInt(store.site_id) == GallaVanBrowser.marketSiteIds[j]) {
                        imageView.setImageResource(GallaVanBrowser.marketIcons[j]);
                        break;
                    } else if (j == (GallaVanBrowser.marketSiteIds.length - 1)) {
                        imageView.setNeedEncrypt(false);
                        imageView.setImageBitmap(null);
                        imageView.setIsPermanent(true);
                        imageView.setImageURL(store.icon);
                        ImageLoader.getInstance(HomeActivity.this).showImage(imageView);
                    }
                }
            } catch (Exception e) {
                // A site_id that is not a number makes parseInt throw; the icon is then loaded
                // from store.icon, as in the no-match case.
                imageView.setNeedEncrypt(false);
                imageView.setImageBitmap(null);
                imageView.setIsPermanent(true);
                imageView.setImageURL(store.icon);
                ImageLoader.getInstance(HomeActivity.this).showImage(imageView);
            }

            // After the third slot of a row (i = 2, 5, 8, …) the row is closed, so the next store
            // inflates a new one.
            if (i % 3 == 2)
                view = null;
        }

        // view is null here only when the store count is a multiple of three, including zero. One
        // more row is then added, with the same height rule.
        if (view == null) {
            view = (LinearLayout)inflater.inflate(R.layout.market_linear_item_view, null);
            containerView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout marketLinearItem = (LinearLayout)view.findViewById(R.id.market_linear_item_view);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)marketLinearItem.getLayoutParams();
            if (DeviceUtility.getInstance(HomeActivity.this).getScreenWidth() != 0)
                lp.height = DeviceUtility.getInstance(HomeActivity.this).getScreenWidth() / 3;
            else
                lp.height = 200;
            marketLinearItem.setLayoutParams(lp);
        }
    }

    /**
     * Appends eight built-in stores that have a site id, name and URL but no icon URL. It does not
     * clear storeList, so callers use it only right after loadStore has returned an empty list.
     */
    private void initDefaultStore() {
        HomeStoreData store1 = new HomeStoreData();
        store1.site_id = "123";
        store1.name = "淘宝网";
        store1.url = "http://m.taobao.com/";
        storeList.add(store1);

        HomeStoreData store2 = new HomeStoreData();
        store2.site_id = "3";
        store2.name = "京东";
        store2.url = "http://m.jd.com/";
        storeList.add(store2);

        HomeStoreData store3 = new HomeStoreData();
        store3.site_id = "83";
        store3.name = "天猫";
        store3.url = "http://m.tmall.com/";
        storeList.add(store3);

        HomeStoreData store4 = new HomeStoreData();
        store4.site_id = "1";
        store4.name = "亚马逊";
        store4.url = "http://m.amazon.cn/";
        storeList.add(store4);

        HomeStoreData store5 = new HomeStoreData();
        store5.site_id = "15";
        store5.name = "易迅";
        store5.url = "http://m.51buy.com/";
        storeList.add(store5);

        HomeStoreData store6 = new HomeStoreData();
        store6.site_id =  "25";
        store6.name = "苏宁";
        store6.url =  "http://m.suning.com";
        storeList.add(store6);

        HomeStoreData store7 = new HomeStoreData();
        store7.site_id =  "31";
        store7.name = "一号店";
        store7.url =  "http://m.yihaodian.com";
        storeList.add(store7);

        HomeStoreData store8 = new HomeStoreData();
        store8.site_id =  "2";
        store8.name = "当当网";
        store8.url =  "http://m.dangdang.com";
        storeList.add(store8);
    }

    /**
     * Returns the storeList field itself, not a copy; callers copy its elements into
     * marketAddedList.
     */
    private ArrayList<GetDailyRequestOperation.HomeStoreData> getMarketAdded() {
        return storeList;
    }

    /**
     * True only when site_id parses as an int that equals an entry of marketWhiteListSiteIds,
     * found by a linear scan. A non-numeric id returns false.
     */
    private boolean isWhiteList(String site_id) {
        int id;
        try {
            id = Integer.parseInt(site_id);
        } catch (NumberFormatException e) {
            return false;
        }
        boolean isWhiteList = false;
        for (int i = 0; i < GallaVanBrowser.marketWhiteListSiteIds.length; i++) {
            if (id == GallaVanBrowser.marketWhiteListSiteIds[i]) {
                isWhiteList = true;
                break;
            }
        }

        return isWhiteList;
    }

    /**
     * Builds a new list from the store_list array of the saved daily request. The local list
     * shadows the storeList field, which this method leaves untouched; callers assign the result.
     */
    private ArrayList<HomeStoreData> loadStore() {
        ArrayList<HomeStoreData> storeList = new ArrayList<HomeStoreData>();
        try {
            JSONArray jStore = DailyRequestManager.getInstance(this).getSavedDailyRequest().getJSONArray("store_list");
            for (int i = 0; i < jStore.length(); i++) {
                JSONObject jStoreObj = jStore.getJSONObject(i);
                HomeStoreData store = new HomeStoreData();
                // Missing string fields default to empty strings and missing arrays to empty
                // lists, so these fields are never null after loading. description is the
                // exception: it stays unset when absent.
                if(jStoreObj.has("site_id"))
                    store.site_id = jStoreObj.getString("site_id");
                else
                    store.site_id = "";
                if(jStoreObj.has("name"))
                    store.name = jStoreObj.getString("name");
                else
                    store.name = "";
                if(jStoreObj.has("name_en"))
                    store.name_en = jStoreObj.getString("name_en");
                else
                    store.name_en = "";
                if(jStoreObj.has("icon"))
                    store.icon = jStoreObj.getString("icon");
                else
                    store.icon = "";
                if(jStoreObj.has("url"))
                    store.url = jStoreObj.getString("url");
                else
                    store.url = "";
                if(jStoreObj.has("pattern")){
                    JSONArray jPattern = jStoreObj.getJSONArray("pattern");
                    store.patternList = new ArrayList<String>();
                    for(int j=0;j<jPattern.length();j++){
                        String temp = jPattern.getString(j);
                        store.patternList.add(temp);
                    }
                }else{
                    store.patternList = new ArrayList<String>();
                }
                if(jStoreObj.has("isbn")){
                    JSONArray jIsbn = jStoreObj.getJSONArray("isbn");
                    store.isbnList = new ArrayList<String>();
                    for(int j=0;j<jIsbn.length();j++){
                        String temp = jIsbn.getString(j);
                        store.isbnList.add(temp);
                    }
                }else{
                    store.isbnList = new ArrayList<String>();
                }
                if(jStoreObj.has("title")){
                    JSONArray jTitle = jStoreObj.getJSONArray("title");
                    store.titleList = new ArrayList<String>();
                    for(int j=0;j<jTitle.length();j++){
                        String temp = jTitle.getString(j);
                        store.titleList.add(temp);
                    }
                }else{
                    store.titleList = new ArrayList<String>();
                }
                if(jStoreObj.has("description")){
                    store.description = jStoreObj.getString("description");
                    GallaVanBrowserLog.log("description",store.description);
                }
                // Only whitelisted stores are kept; all others are parsed and then dropped.
                if(isWhiteList(store.site_id)){
                    storeList.add(store);
                }

            }

        } catch (JSONException e) {}

        // A JSONException at any point ends parsing, for example a missing store_list or a pattern
        // that is not an array; stores added before it are still returned. An empty result makes
        // callers fall back to the defaults.
        return storeList;
    }

    /**
     * Opens the tapped store's URL in the in-app web view, titled with the store name, after
     * logging the click with that name and isStoreLoaded.
     */
    private View.OnClickListener marketItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HomeStoreData store = (HomeStoreData)v.getTag();

            HashMap<String,String> hashMap  = new HashMap<String,String>();
            hashMap.put("to", store.name);
            hashMap.put("isStoreLoaded", String.valueOf(isStoreLoaded));
            MobclickAgent.onEvent(HomeActivity.this,"HomeActivityClickEvent", hashMap);

            ActivityUtility.gotoMyWebViewActivity(HomeActivity.this, store.url, store.name);
        }
    };

    private View.OnLongClickListener marketItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            HomeStoreData store = (HomeStoreData)v.getTag();
            showLongClickDialog(store);
            return false;
        }
    };

    /**
     * Offers two actions for a store: position 0 opens its page, and position 1 removes it from
     * the saved added stores and rebuilds the grid.
     */
    private void showLongClickDialog(final HomeStoreData store) {
        final String[] items = {"查看详情", "取消订阅"};
        new AlertDialog.Builder(this).setTitle(store.name).setItems(
                items,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dianlog, int position) {
                        if (position == 0)
                            ActivityUtility.gotoMyWebViewActivity(HomeActivity.this, store.url, store.name);
                        else if (position == 1) {
                            // After the delete, the list is reloaded and laid out again with the
                            // same steps as onResume. If no whitelisted store remains, the
                            // defaults return and isStoreLoaded becomes false.
                            SharedPreUtility.getSharedPre(HomeActivity.this).deleteMarketAdded(store.site_id);
                            storeList = loadStore();
                            if(storeList.size()==0){
                                initDefaultStore();
                                isStoreLoaded = false;
                            }else{
                                isStoreLoaded = true;
                            }
                            if(marketAddedList!=null){
                                marketAddedList.clear();
                            }else{
                                marketAddedList = new ArrayList<HomeStoreData>();
                            }
                            marketAddedList.addAll(getMarketAdded());
                            initContainerView();
                        }
                    }
                }
        ).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GallaVanBrowserLog.log("onResume", "onResume");
        // Reloading on every resume picks up a saved daily request that changed while other
        // screens were in front.
        storeList = loadStore();
        // An empty result means no whitelisted store was saved. The defaults are appended to that
        // empty list, and isStoreLoaded records that they are shown.
        if(storeList.size()==0){
            initDefaultStore();
            isStoreLoaded = false;
        }else{
            isStoreLoaded = true;
        }

        // marketAddedList is cleared and refilled rather than reassigned; on the first resume it
        // is still null and is created here.
        if(marketAddedList!=null){
            marketAddedList.clear();
        }else{
            marketAddedList = new ArrayList<HomeStoreData>();
        }
        marketAddedList.addAll(getMarketAdded());
        GallaVanBrowserLog.log("marketAddedList.length",String.valueOf(marketAddedList.size()));
        initContainerView();

        // Refreshes the account views only when logged in. Nothing here resets them for a
        // logged-out user; initScreenView and the logout listener do that.
        if(User.getUser(this).isLoggedIn()){
            updateUserInfoView();
        }

        // Narrow screens (width under 500 pixels) show a short generic hint. Wider screens name
        // the stored search type, and an unrecognised type gets the same text as the first case.
        if(DeviceUtility.getInstance(this).getScreenWidth() < 500){
            searchInfoView.setText("搜索");
        }else{
            String type = SharedPreUtility.getSharedPre(this).getMarketSearchType();
            if(type.equals("taobao")) {
                searchInfoView.setText("搜索淘宝");
            }else if(type.equals("tmall")){
                searchInfoView.setText("搜索天猫");
            }else if(type.equals("jd")){
                searchInfoView.setText("搜索京东");
            }else if(type.equals("amazon")){
                searchInfoView.setText("搜索亚马逊");
            }else if(type.equals("yhd")){
                searchInfoView.setText("搜索一号店");
            }else if(type.equals("suning")){
                searchInfoView.setText("搜索苏宁");
            }else if(type.equals("yixun")){
                searchInfoView.setText("搜索易迅");
            }else if(type.equals("dangdang")){
                searchInfoView.setText("搜索当当");
            }else if(type.equals("gallavan")){
                searchInfoView.setText("搜索购物党");
            }else{
                searchInfoView.setText("搜索淘宝");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the slide menu's login entry.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            updateUserInfoView();
        } else if (requestCode == REQUEST_MY_COLLECTS && resultCode == RESULT_OK) {
            // After a login started for collects, the account views are refreshed.
            // gotoMyCollectsActivity then checks isLoggedIn again and opens the collects screen if
            // the login set it.
            updateUserInfoView();
            gotoMyCollectsActivity();
        } else if (requestCode == REQCODE_UPDATE_INFO && resultCode == RESULT_OK) {
            updateUserAvatar();
        }else{
            // Any other request code, or a result other than RESULT_OK, goes to the superclass;
            // this includes REQUEST_CHANGE_MODE.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        try{
            // The menu key toggles the sliding menu. Any exception from toggle is ignored so that
            // the options menu is still prepared by the superclass.
            toggle();
        }catch(Exception e){

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within two seconds exit. A press at 10000 ms shows the toast and stores the
        // time; a press at 11500 ms (1500 apart) finishes the activity; a press at 12500 ms would
        // show the toast again. A gap of exactly 2000 ms also finishes, since the test is strictly
        // greater.
        if ((currentTime - lastBackTime) > 2000) {
            Toast.makeText(this, "再按一次返回键退出比价助手", Toast.LENGTH_SHORT).show();
            lastBackTime = currentTime;
        }else{
            finish();
        }
    }
}
