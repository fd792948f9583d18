/*
 * Shows a web page in a WebView, with a toolbar for the title, load progress, back, home, share
 * and feedback. The URL comes from the intent's URL extra and is loaded once in initView. Page
 * callbacks drive the progress bar and the title, and each finished page is checked with
 * WebClientBlock, whose non-empty answer is loaded instead. Both the hardware back key and the
 * toolbar back button run checkWebViewCanGoBack, then goBackAndBlockIfNeed, so a tracking redirect
 * entry in history is skipped. The activity finishes when no useful page is left. Sharing sends a
 * message built from string resources, not the current page, through SDK clients created in
 * initShareAction.
 */
package com.gallavan.browser.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.tool.BMPUtil;
import com.gallavan.browser.app.tool.LogTools;
import com.gallavan.browser.app.tool.WebClientBlock;
import com.gallavan.browser.app.view.RecyclerViewOnItemClickListener;
import com.gallavan.browser.app.view.SharePanel;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.SystemUtils;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class WebClientActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, IWeiboHandler.Response {

    /**
     * Intent extra key holding the URL to load; initView reads it.
     */
    public static final String URL = "URL";

    private final String TAG = getClass().getSimpleName();

    private ProgressBar mProgressBar;
    private WebView mWebView;
    private TextView mTitle;
    private CoordinatorLayout mLayout;
    /**
     * Built on the first share tap and kept; later taps only show it again.
     */
    private SharePanel mSharePanel;

    //微博分享
    private IWeiboShareAPI mWeiboShareAPI;
    private Tencent mTencent;
    private IWXAPI mWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // load ui
        initView();

        // init share action
        initShareAction();
    }

    /**
     * Goes back, skipping the tracking redirect page if it is the previous entry.
     */
    private void goBackAndBlockIfNeed() {
        // Works on a snapshot of the history and reads the entry just before the current one.
        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
        int currentIndex = webBackForwardList.getCurrentIndex();
        // A two-step jump needs at least two earlier entries. For example, with history [A,
        // tracker, B] and current index 2, the previous entry is the tracker, so
        // goBackOrForward(-2) lands on A.
        if (currentIndex >= 2) {
            String preUrl = webBackForwardList.getItemAtIndex(currentIndex - 1).getUrl();
            if (preUrl.startsWith("http://c.duomai.com/track.php")) {
                mWebView.goBackOrForward(-2);
            } else {
                mWebView.goBack();
            }
        } else {
            mWebView.goBack();
        }
    }

    /**
     * @return true: go back in the webview, false: finish activity
     */
    private boolean checkWebViewCanGoBack() {
        boolean flag = false;

        WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
        // Handles the case where the only earlier entry is the tracking redirect. For example,
        // with history [tracker, B] and current index 1, this returns false, so back finishes the
        // activity instead of landing on the tracker.
        if (webBackForwardList.getSize() > 1 && webBackForwardList.getCurrentIndex() == 1) {
            String preUrl = webBackForwardList.getItemAtIndex(0).getUrl();
            // the only previous page is the tracking redirect
            if (preUrl != null && preUrl.startsWith("http://c.duomai.com/track.php")) {
                return flag;
            }
        }
        // In every other case the WebView's own history decides.
        flag = mWebView.canGoBack();

        return flag;
    }

    private void finishActivity() {
        // A page still loading (progress below 100) is stopped before the activity finishes.
        if (mWebView.getProgress() < 100) {
            mWebView.stopLoading();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (checkWebViewCanGoBack()) {
            goBackAndBlockIfNeed();
        } else {
            finishActivity();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean isHandled = false;

        switch (item.getItemId()) {
            case R.id.menu_home:
                finishActivity();
                isHandled = true;
                break;

            case R.id.menu_share:
                if (mSharePanel == null) {
                    // Inflated with mLayout as parent so it gets that layout's parameters. It is
                    // not attached here but added to mLayout explicitly just below.
                    mSharePanel = (SharePanel) getLayoutInflater().inflate(R.layout.layout_share, mLayout, false);
                    mSharePanel.initSubView();
                    mSharePanel.addActionListener(new RecyclerViewOnItemClickListener(this) {
                        @Override
                        public void onItemClick(View view, int position, int viewType) {
                            // The panel hides before dispatch. Positions 0 to 3 map to Weibo,
                            // WeChat chat, WeChat Moments and QQ; any other position only hides
                            // the panel.
                            mSharePanel.hidePanel();
                            switch (position) {
                                case 0:
                                    shareToWeibo();
                                    break;
                                case 1:
                                    shareToWeixin(1); // weixin
                                    break;
                                case 2:
                                    shareToWeixin(2); // weixin friends
                                    break;
                                case 3:
                                    shareToQQ(); // mobile qq
                                    break;
                            }
                        }
                    });

                    // add subview
                    mLayout.addView(mSharePanel);
                } else {
                    mSharePanel.showPanel();
                }


                isHandled = true;
                break;
            case R.id.menu_feedback:
                // feedback
                Intent intent = new Intent(this, FeedbackActivity.class);
                startActivity(intent);

                isHandled = true;
                break;
        }

        // Menu ids not matched above return false, so the click is left unhandled.
        return isHandled;
    }

    /**
     * 微信分享
     *
     * @param shareType 微信分享类型：1-会话 2-朋友圈
     */
    private void shareToWeixin(int shareType) {
        // Without the WeChat app installed, only a toast is shown and no request is built.
        boolean isAppInstalled = mWXAPI.isWXAppInstalled();
        if (isAppInstalled) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = getString(R.string.shareAppURL);

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = getString(R.string.shareAppToQQTitle);
            msg.description = getString(R.string.shareAppToQQSubTitle);

            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_app_icon);

            msg.thumbData = BMPUtil.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // Moments gets the title and description joined, as "title - description". A shareType
            // other than 1 or 2 leaves scene unassigned.
            if (shareType == 1) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (shareType == 2) {
                msg.title = msg.title + " - " + msg.description;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }

            mWXAPI.sendReq(req);
        } else {
            Toast.makeText(this, R.string.wxNotInstall, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a transaction id from the type followed by the current time in milliseconds, such as
     * "webpage" plus the millisecond count. A null type gives the millisecond count alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * QQ分享
     */
    private void shareToQQ() {
        if (SystemUtils.checkMobileQQ(getApplicationContext())) {
            Bundle params = new Bundle();
            params.putInt("req_type", 6);
            params.putString("title", getString(R.string.shareAppToQQTitle));
            params.putString("summary", getString(R.string.shareAppToQQSubTitle));
            params.putString("imageUrl", getString(R.string.shareAppIconURL));

            // No listener is passed, so the QQ share result is not observed here.
            mTencent.shareToQQ(this, params, null);
        } else {
            Toast.makeText(this, R.string.qqNotInstall, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 微博分享
     */
    private void shareToWeibo() {
        // Without the Weibo app installed, only a toast is shown.
        boolean isAppInstalled = mWeiboShareAPI.isWeiboAppInstalled();
        if (isAppInstalled) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            TextObject textObject = new TextObject();
            textObject.text = getString(R.string.shareAppToWeiboText);
            weiboMessage.textObject = textObject;

            ImageObject imageObject = new ImageObject();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_app_icon);
            imageObject.imageData = BMPUtil.bmpToByteArray(bitmap, true);
            weiboMessage.imageObject = imageObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The transaction id is just the current millisecond count.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            mWeiboShareAPI.sendRequest(this, request);
        } else {
            Toast.makeText(this, R.string.weiboNotInstall, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Code 0 shows a success toast, 1 is only logged as a cancel, and 2 shows a failure toast
        // with the message logged. Other codes are ignored.
        switch (baseResponse.errCode) {
            case 0:
                LogTools.i(TAG, "onResponse: OK");
                Toast.makeText(this, R.string.shareSuccess, Toast.LENGTH_LONG).show();
                break;
            case 1:
                LogTools.i(TAG, "onResponse: CANCEL");
                break;
            case 2:
                LogTools.i(TAG, "onResponse: FAIL--" + baseResponse.errMsg);
                Toast.makeText(this, R.string.shareFailure, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Must run before any share action, since the share methods use these three clients without
     * null checks. onCreate calls it right after initView.
     */
    private void initShareAction() {
        // weibo
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        // qq
        mTencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());

        // weixin
        mWXAPI = WXAPIFactory.createWXAPI(this, "WX_APP_ID", true);
        mWXAPI.registerApp("WX_APP_ID");
    }

    private void initView() {
        mLayout = (CoordinatorLayout) findViewById(R.id.main_content);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mWebView = (WebView) findViewById(R.id.webview);
        mTitle = (TextView) findViewById(R.id.title);
        TextView mBackBtn = (TextView) findViewById(R.id.back);

        mToolbar.inflateMenu(R.menu.menu_webclient);
        mToolbar.setOnMenuItemClickListener(this);

        // Runs after inflateMenu so the menu already holds its items when icons are enabled.
        initToolbarOverflowMenu(mToolbar.getMenu());

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWebViewCanGoBack()) {
                    goBackAndBlockIfNeed();
                } else {
                    finishActivity();
                }
            }
        });

        // init webview
        initWebView();

        // load url
        Bundle data = getIntent().getExtras();
        // With no extras, nothing is loaded and the WebView stays blank.
        if (data != null && !data.isEmpty()) {
            String url = data.getString(URL);
            mWebView.loadUrl(url);
        }

        // Below Lollipop, the toolbar gets a bottom-line background and the progress bar is tinted
        // with the main color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setBackgroundResource(R.drawable.bottom_line);
            mProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorMain), PorterDuff.Mode.SRC_IN);
        }
    }

    private void initToolbarOverflowMenu(Menu menu) {
        // Reflection runs only when the menu's simple class name is MenuBuilder. Any failure is
        // logged and the overflow icons stay hidden.
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception err) {
                Log.e(getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", err);
            }
        }
    }

    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true); // 允许JS

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitle.setText(title);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogTools.i("WebClient", "shouldOverrideUrlLoading: url::" + url);

                // Keeps the WebView's default decision for each URL; the override only logs it.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogTools.i("WebClient", "onPageStarted: url::" + url);

                mProgressBar.setVisibility(View.VISIBLE);
                // The title is blanked at each page start until onReceivedTitle supplies the new
                // one.
                mTitle.setText("");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogTools.i("WebClient", "onPageFinished: url::" + url);

                mProgressBar.setVisibility(View.GONE);

                // shouldBlock returns a replacement URL. A null or empty result keeps the finished
                // page; otherwise the replacement is loaded in the same view.
                String newUrl = WebClientBlock.getInstance().shouldBlock(url);
                if (newUrl != null && !newUrl.isEmpty()) {
                    view.loadUrl(newUrl);
                }

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // weibo share callback
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResume() {
        // Page start and resume here pair with page end and pause in onPause.
        super.onResume();

        // 自动化统计接口，无需任何统计代码
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // 手动统计代码
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 自动化统计接口，无需任何统计代码
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        // 手动统计代码
        MobclickAgent.onPause(this);
    }
}
