/*
 * Shows a help page from the app's bundled assets in a WebView, picked by the VIEW_TYPE string
 * extra. Each of the three known values sets its own navigation title and loads its own asset
 * page, with JavaScript enabled.
 */
package com.gallavan.browser.app.Activities.UserCenter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserActivity;
import com.gallavan.browser.app.R;

public class LocalHtmlActivity extends GallaVanBrowserActivity {

    public static final String APP_HELP = "app_help";
    public static final String SCAN_HELP = "scan_help";
    public static final String TOOL_HELP = "tool_help";
    /**
     * Intent extra key whose value must be one of APP_HELP, SCAN_HELP or TOOL_HELP.
     */
    public static final String VIEW_TYPE = "viewType";

    private WebView webView;
    private String viewType;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_html_view);

        viewType = getIntent().getStringExtra(VIEW_TYPE);

        webView = (WebView)findViewById(R.id.webview);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // draw the scrollbar over the content, outside the padding
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // fit the webpage to the webview
        webView.getSettings().setJavaScriptEnabled(true);

        // A value matching none of the three constants loads no page and leaves the title
        // unchanged.
        if (viewType.equals(APP_HELP)) {
            navigationBar.setTitle("帮助");
            webView.loadUrl("file:///android_asset/help.html");
        }
        else if (viewType.equals(SCAN_HELP)) {
            navigationBar.setTitle("扫描帮助");
            webView.loadUrl("file:///android_asset/help-scan.html");
        }
        else if (viewType.equals(TOOL_HELP)) {
            navigationBar.setTitle("比价工具推荐");
            webView.loadUrl("file:///android_asset/tool.html");
        }
    }
}
