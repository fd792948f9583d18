/*
 * Drives the browser activity through its main user jobs under Robolectric: opening a store from
 * Home, following product links, reading the price panel, collecting, going back, keeping history
 * and sharing. Each test starts from BrowserSupport.fresh() and builds a MyWebViewActivity through
 * BrowserSupport. Page events are fed straight to the activity's WebViewClient instead of through
 * real page loads. Expected values are not hard-coded: the tests request the app's JSON again from
 * StubServer and compare the screen with it, so the assertions follow whatever data the server
 * holds. The static helpers at the bottom are also used by BrowserRulesTest.
 */
package com.gallavan.browser.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.MyWebViewActivity;
import com.gallavan.browser.app.Activities.Share.TextInputActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.Model.URLData;
import com.gallavan.browser.app.Weibo.AccessTokenKeeper;
import com.gallavan.browser.app.server.StubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.net.Status;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
    /**
     * Start page; openStore needs a Home tile whose intent carries exactly this URL.
     */
    static final String STORE = "http://m.jd.com/";
    /**
     * A product page for which the price panel reaches its content state.
     */
    static final String KNOWN = "http://m.jd.com/product/10010.html";
    static final String EMAIL = "buyer@example.com";
    static final String PASSWORD = "secret";
    /**
     * A product page for which the panel ends in its no-content state.
     */
    static final String UNKNOWN = "http://m.jd.com/product/999999999.html";

    @Before
    public void setUp() throws Exception {
        BrowserSupport.fresh();
    }

    // ---- the jobs ----------------------------------------------------------------------------

    @Test
    public void aKnownProductPageShowsTheThreePricesAndTheTrendIcon() throws Exception {
        // browse returns the same activity openStore built, after the product link has been
        // followed and reported finished.
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        // The panel fills in only after the price reply arrives, so the test polls instead of
        // asserting at once.
        TestSupport.waitFor(() -> shown(web, R.id.plugin_bottom_content_view));
        // Requests the app's last price query again, so the expected values come from the same
        // server data the panel used.
        JsonObject reply = BrowserSupport.refetch("/brwext/dp_query_new");
        // price() applies the panel's formatting, so a group without a minimum price expects the
        // fixed placeholder text.
        assertEquals(price(reply, "b2c"), text(web, R.id.plugin_market_price));
        assertEquals(price(reply, "tmall"), text(web, R.id.plugin_tmall_price));
        assertEquals(price(reply, "taobao"), text(web, R.id.plugin_taobao_price));
        // Maps price_status: "1" selects the up icon, "0" the steady icon, and any other value the
        // down icon.
        int icon = "1".equals(reply.get("price_status").getAsString()) ? R.drawable.icon_plugin_price_trend_up
                : "0".equals(reply.get("price_status").getAsString()) ? R.drawable.icon_plugin_price_trend_steady
                : R.drawable.icon_plugin_price_trend_down;
        ImageView trend = web.findViewById(R.id.plugin_price_img);
        // Robolectric records which resource id a drawable was created from, which is how the icon
        // is identified.
        assertEquals(icon, shadowOf(trend.getDrawable()).getCreatedFromResId());
        assertFalse(shown(web, R.id.plugin_loading_view));
        // No user has collected anything yet, so the collect button keeps its plain icon.
        assertEquals(R.drawable.icon_navi_bottom_collect, collectIcon(web));
    }

    @Test
    public void anUnknownProductPageShowsTheNoContentState() throws Exception {
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), UNKNOWN);
        TestSupport.waitFor(() -> shown(web, R.id.plugin_no_content_view));
        // Once the reply arrives for this page, only the no-content row is shown and the content
        // row stays hidden.
        assertFalse(shown(web, R.id.plugin_bottom_content_view));
    }

    @Test
    public void aGroupOfSeveralProductsOpensTheListAndATapLoadsThatProduct() throws Exception {
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        TestSupport.waitFor(() -> shown(web, R.id.plugin_bottom_content_view));
        JsonObject reply = BrowserSupport.refetch("/brwext/dp_query_new");
        // The three group keys of the reply, paired by index with the panel cell that opens each
        // group.
        String[] groups = {"b2c", "tmall", "taobao"};
        int[] cells = {R.id.plugin_market_view, R.id.plugin_tmall_view, R.id.plugin_taobao_view};
        int g = 0;
        // Picks the first group with at least two products; the reply must have one, or g runs
        // past the end of the arrays.
        while (reply.getAsJsonObject(groups[g]).getAsJsonArray("product").size() < 2) {
            g++;
        }
        JsonObject second = reply.getAsJsonObject(groups[g]).getAsJsonArray("product").get(1).getAsJsonObject();
        // A group of several products opens a dialog that lists them instead of loading a page.
        web.findViewById(cells[g]).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.list_view);
        // The list holds one row more than the group has products, so adapter position p shows
        // product p - 1; position 2 is the second product.
        assertEquals(reply.getAsJsonObject(groups[g]).getAsJsonArray("product").size() + 1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(second.get("title").getAsString(), ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Choosing the row closes the dialog and loads that product's URL into the same WebView.
        list.performItemClick(row, 2, 2);
        assertFalse(dialog.isShowing());
        assertEquals(second.get("url").getAsString(), shadowOf(webView(web)).getLastLoadedUrl());
    }

    @Test
    public void thePriceCellShowsTheTrendOfTheStandInsHistory() throws Exception {
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        TestSupport.waitFor(() -> shown(web, R.id.plugin_bottom_content_view));
        // The tap is repeated on every poll until some dialog is showing, so the test does not
        // depend on the first tap opening it.
        TestSupport.waitFor(() -> {
            web.findViewById(R.id.plugin_more_view).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // Searches the dialog's whole view tree for the first chart view.
        GraphicalView chart = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GraphicalView.class);
        XYSeries series = chart.getDataset().getSeriesAt(0);
        // Each history point is an array whose element 1 is the price; the series must hold one y
        // value per point, in the same order, within 0.001.
        JsonArray history = BrowserSupport.refetch("/app/price_trend").getAsJsonArray("store")
                .get(0).getAsJsonObject().getAsJsonArray("data");
        assertEquals(history.size(), series.getItemCount());
        for (int i = 0; i < history.size(); i++) {
            assertEquals(history.get(i).getAsJsonArray().get(1).getAsDouble(), series.getY(i), 0.001);
        }
    }

    @Test
    public void collectAddsThenSaysAlreadyCollectedAndUncollectRemoves() throws Exception {
        // Creates the account on the server but leaves the app signed out, so the first collect
        // tap has to go through login.
        BrowserSupport.register(EMAIL, PASSWORD);
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        TestSupport.waitFor(() -> shown(web, R.id.plugin_bottom_content_view));
        String dpId = BrowserSupport.refetch("/brwext/dp_query_new").get("now_dp_id").getAsString();
        // While signed out, the tap starts the login screen; login() completes it and returns the
        // result, after which the collect request is sent.
        web.findViewById(R.id.navi_bottom_collect_view).performClick();
        BrowserSupport.login(web, EMAIL, PASSWORD);
        TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The collect request must carry the product id named now_dp_id in the price reply.
        assertEquals(dpId, StubServer.get().last("/app/collect_add").param("dp_id"));
        assertEquals(R.drawable.icon_navi_bottom_collected, collectIcon(web));
        // A fresh page forgets the collected state; the server still has it.
        BrowserSupport.browse(web, KNOWN);
        TestSupport.waitFor(() -> R.drawable.icon_navi_bottom_collect == collectIcon(web));
        // The user is now signed in, so this tap goes straight to the server, which reports the
        // product as already collected.
        web.findViewById(R.id.navi_bottom_collect_view).performClick();
        TestSupport.waitFor(() -> "您已收藏过此商品".equals(ShadowToast.getTextOfLatestToast()));
        // After that reply the button counts as collected, so the next tap removes the product and
        // sends the same id to the delete endpoint.
        web.findViewById(R.id.navi_bottom_collect_view).performClick();
        TestSupport.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(dpId, StubServer.get().last("/app/collect_del").param("dp_id"));
        assertEquals(R.drawable.icon_navi_bottom_collect, collectIcon(web));
    }

    @Test
    public void backWalksThePageStack() throws Exception {
        // Three pages are followed in order: store, known product, unknown product.
        MyWebViewActivity web = BrowserSupport.openStore(STORE);
        BrowserSupport.browse(web, KNOWN);
        BrowserSupport.browse(web, UNKNOWN);
        // Back reloads the previous page, so the test checks the WebView's last loaded URL.
        web.findViewById(R.id.navi_bottom_back_view).performClick();
        assertEquals(KNOWN, shadowOf(webView(web)).getLastLoadedUrl());
        // The reloaded page is reported finished before the next back, as a real load would be.
        BrowserSupport.finished(web, KNOWN);
        web.findViewById(R.id.navi_bottom_back_view).performClick();
        assertEquals(STORE, shadowOf(webView(web)).getLastLoadedUrl());
        BrowserSupport.finished(web, STORE);
        // At the first page there is no earlier page, so the next back finishes the activity
        // instead of loading anything.
        assertFalse(web.isFinishing());
        web.findViewById(R.id.navi_bottom_back_view).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aPageThatIsNoProductPageShowsNoPanelRow() throws Exception {
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        // Waits for the panel's content row, so the test starts from a panel that was showing.
        TestSupport.waitFor(() -> shown(web, R.id.plugin_content_view));
        web.findViewById(R.id.navi_bottom_back_view).performClick();
        BrowserSupport.finished(web, STORE);
        // Back on the store page, none of the four panel rows may stay visible.
        for (int row : new int[] {R.id.plugin_loading_view, R.id.plugin_content_view, R.id.plugin_no_content_view,
                R.id.plugin_no_tip_view}) {
            assertFalse(shown(web, row));
        }
        WebView view = webView(web);
        // Calling onPageFinished directly, without shouldOverrideUrlLoading first, still makes the
        // panel show its loading row for a product page.
        shadowOf(view).getWebViewClient().onPageFinished(view, UNKNOWN);
        assertTrue(shown(web, R.id.plugin_loading_view));
    }

    @Test
    public void thePageLandsInHistoryWithItsTitle() throws Exception {
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        // Reads the page's title element from the server, which is the text the title bar is
        // expected to show.
        String title = BrowserSupport.pageTitle(KNOWN);
        // The title reaches the screen asynchronously, so the history check waits for it.
        TestSupport.waitFor(() -> title.equals(text(web, R.id.title)));
        assertEquals(title, historyTitle(web, KNOWN));

        // two pages whose titles arrive before the screen gets to show either: each keeps its own
        String other = "http://m.jd.com/product/10020.html";
        WebView view = webView(web);
        // Two pages are finished one second apart without waiting for the screen between them;
        // each history entry must still get its own page's title.
        shadowOf(view).getWebViewClient().onPageFinished(view, UNKNOWN);
        Thread.sleep(1000);
        shadowOf(view).getWebViewClient().onPageFinished(view, other);
        Thread.sleep(1000);
        // Both entries may be written late, so the test waits until each has a title before
        // comparing.
        TestSupport.waitFor(() -> historyTitle(web, UNKNOWN) != null && historyTitle(web, other) != null);
        assertEquals(BrowserSupport.pageTitle(UNKNOWN), historyTitle(web, UNKNOWN));
        assertEquals(BrowserSupport.pageTitle(other), historyTitle(web, other));
    }

    /**
     * Returns the name of the first history entry whose URL equals url, or null when none matches.
     */
    private static String historyTitle(MyWebViewActivity web, String url) {
        for (URLData d : SharedPreUtility.getSharedPre(web).getUrlHistory()) {
            if (d.url.equals(url)) {
                return d.name;
            }
        }
        return null;
    }

    @Test
    public void eachShareTargetReceivesTheCurrentPageUrl() throws Exception {
        // Installs WeChat at a level where both WeChat share rows are expected, since this test
        // uses both.
        BrowserSupport.installWeChat(0x21020002);
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        // The test waits until the share button is visible before it opens the share sheet.
        TestSupport.waitFor(() -> shown(web, R.id.share_btn));

        share(web, R.id.share_weixin);
        // WXAPIFactory.SENT records each request handed to the WeChat API; its last entry belongs
        // to the tap just made.
        SendMessageToWX.Req session = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
        assertEquals(KNOWN, ((WXWebpageObject) session.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        share(web, R.id.share_friend_circle);
        SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
        assertEquals(KNOWN, ((WXWebpageObject) timeline.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);

        // SMS and email hand off through an intent; the page URL must appear somewhere among its
        // extras.
        for (int target : new int[] {R.id.share_sms, R.id.share_email}) {
            share(web, target);
            Intent sent = shadowOf(web).getNextStartedActivity();
            assertTrue(String.valueOf(sent.getExtras()).contains(KNOWN));
        }

        share(web, R.id.share_weibo);
        // With no stored token, the first Weibo share starts an authorization screen.
        Intent login = shadowOf(web).getNextStartedActivity();
        // The token is stored before the result is returned, so when the activity handles the
        // result it finds the token and opens the edit screen.
        AccessTokenKeeper.keepAccessToken(web, new Oauth2AccessToken("weibo-token", "3600"));
        shadowOf(web).receiveResult(login, Activity.RESULT_OK, new Intent());
        Intent edit = shadowOf(web).getNextStartedActivity();
        // The edit screen is built from the intent the activity started; its right navigation
        // button sets the result that is handed back.
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, edit).setup().get();
        input.findViewById(R.id.navigation_right_button).performClick();
        shadowOf(web).receiveResult(edit, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        TestSupport.waitFor(() -> "微博分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Status.POSTED records each posted status; the last one must end with the page URL.
        assertTrue(Status.POSTED.get(Status.POSTED.size() - 1).endsWith(KNOWN));
    }

    // ---- helpers -----------------------------------------------------------------------------

    static void share(MyWebViewActivity web, int target) {
        // Opens the share sheet, then taps the target row in the newest dialog.
        web.findViewById(R.id.navigator_popup_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        TestSupport.waitFor(() -> true);
    }

    static String price(JsonObject reply, String group) {
        // A group missing from the reply counts the same as an empty min_price.
        String min = reply.has(group) ? reply.getAsJsonObject(group).get("min_price").getAsString() : "";
        // Example: "1,299" loses its comma, parses as 1299.0 and becomes ￥1299.0; an empty value
        // gives the fixed placeholder text.
        return min.isEmpty() ? "暂无比价" : String.format("￥%.1f", Double.valueOf(min.replace(",", "")));
    }

    static boolean shown(Activity a, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int collectIcon(Activity a) {
        // Returns the resource id the collect icon's drawable was created from, as recorded by
        // Robolectric.
        return shadowOf(((ImageView) a.findViewById(R.id.navi_bottom_collect_icon)).getDrawable()).getCreatedFromResId();
    }

    static WebView webView(Activity a) {
        return a.findViewById(R.id.webview);
    }

    /**
     * Depth-first search in child order: returns v itself if it matches, otherwise the first match
     * among its descendants, or null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
