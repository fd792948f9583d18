/*
 * Checks the browser's edge rules. These cover when collecting is refused, how redirect links are
 * kept out of the price panel and history, and how one-product groups and WeChat availability
 * change the screen. They also cover how a repeated Weibo post is answered, how the navigation
 * popup and back button interact, and how a reused panel header resets its price row. The tests
 * reuse the constants and view helpers of BrowserJobsTest and the setup in BrowserSupport, and
 * each starts from BrowserSupport.fresh().
 */
package com.gallavan.browser.app.browser;

import static com.gallavan.browser.app.browser.BrowserJobsTest.KNOWN;
import static com.gallavan.browser.app.browser.BrowserJobsTest.STORE;
import static com.gallavan.browser.app.browser.BrowserJobsTest.UNKNOWN;
import static com.gallavan.browser.app.browser.BrowserJobsTest.shown;
import static com.gallavan.browser.app.browser.BrowserJobsTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.gallavan.browser.app.Activities.Account.RequestLoginInActivity;
import com.gallavan.browser.app.Activities.MyHistoryActivity;
import com.gallavan.browser.app.Activities.MyWebViewActivity;
import com.gallavan.browser.app.Adapter.PlugInExpandableListAdapter;
import com.gallavan.browser.app.Model.ScreenItemData;
import com.gallavan.browser.app.Model.URLData;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.Weibo.AccessTokenKeeper;
import com.gallavan.browser.app.server.StubServer;
import com.google.gson.JsonObject;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserRulesTest {

    @Before
    public void setUp() throws Exception {
        BrowserSupport.fresh();
    }

    @Test
    public void collectNeedsAProductOfThisPage() throws Exception {
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        TestSupport.waitFor(() -> shown(web, R.id.plugin_bottom_content_view));
        BrowserSupport.browse(web, UNKNOWN);
        // The known page is visited first, so the test shows that the product from the earlier
        // page is not collected from this one.
        TestSupport.waitFor(() -> shown(web, R.id.plugin_no_content_view));
        web.findViewById(R.id.navi_bottom_collect_view).performClick();
        // The refusal stays local: a toast, no login screen and no collect request reaching the
        // server.
        assertEquals("请在商品详情页收藏商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertNull(StubServer.get().last("/app/collect_add"));
    }

    @Test
    public void redirectLinksAreSkippedByThePlugInAndTheHistory() throws Exception {
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), "http://s.click.taobao.com/t?e=1");
        // The redirect link leaves the share button invisible and sends no request under /brwext.
        assertEquals(View.INVISIBLE, web.findViewById(R.id.share_btn).getVisibility());
        for (StubServer.Request r : StubServer.get().received()) {
            assertFalse(r.path.startsWith("/brwext"));
        }
        // Refresh reloads the last page the plug-in accepted.
        web.findViewById(R.id.navi_bottom_refresh_view).performClick();
        assertEquals(STORE, shadowOf(webView(web)).getLastLoadedUrl());
        // No history entry may point at the redirect host.
        for (URLData d : SharedPreUtility.getSharedPre(web).getUrlHistory()) {
            assertFalse(d.url.startsWith("http://s.click"));
        }
    }

    @Test
    public void aGroupOfOneProductLoadsItWithoutTheList() throws Exception {
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        TestSupport.waitFor(() -> shown(web, R.id.plugin_bottom_content_view));
        JsonObject reply = BrowserSupport.refetch("/brwext/dp_query_new");
        String[] groups = {"b2c", "tmall", "taobao"};
        int[] cells = {R.id.plugin_market_view, R.id.plugin_tmall_view, R.id.plugin_taobao_view};
        int g = 0;
        // Picks the first group with exactly one product; the reply must contain such a group.
        while (reply.getAsJsonObject(groups[g]).getAsJsonArray("product").size() != 1) {
            g++;
        }
        // Remembers the newest dialog, so the test can show that the tap opened no new one.
        Dialog before = ShadowDialog.getLatestDialog();
        web.findViewById(cells[g]).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Instead of a list, the single product's URL is loaded straight into the WebView.
        assertEquals(reply.getAsJsonObject(groups[g]).getAsJsonArray("product").get(0).getAsJsonObject().get("url").getAsString(),
                shadowOf(webView(web)).getLastLoadedUrl());
    }

    @Test
    public void weChatRowsFollowTheInstalledApp() throws Exception {
        // Nothing has installed WeChat in this test yet, so both WeChat rows are expected GONE.
        MyWebViewActivity without = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        without.findViewById(R.id.navigator_popup_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sheet.findViewById(R.id.share_weixin).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_friend_circle).getVisibility());

        // At this lower API level the session row appears but the timeline row stays hidden.
        BrowserSupport.installWeChat(0x21010000);
        // A new activity is opened so that its share sheet is built after the install.
        MyWebViewActivity old = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        old.findViewById(R.id.navigator_popup_share).performClick();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.share_weixin).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.share_friend_circle).getVisibility());
    }

    @Test
    public void theSameWeiboTwiceIsRefused() throws Exception {
        MyWebViewActivity web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        // The token is stored through the first activity, and then a second activity is opened;
        // when it shares, the edit screen is the first activity it starts.
        AccessTokenKeeper.keepAccessToken(web, new Oauth2AccessToken("weibo-token", "3600"));
        web = BrowserSupport.browse(BrowserSupport.openStore(STORE), KNOWN);
        // The same text is posted twice: the first post should give the success toast, the second
        // the server's refusal toast.
        for (String toast : new String[] {"微博分享成功", "微博分享失败: 相同内容请间隔10分钟再发布哦"}) {
            BrowserJobsTest.share(web, R.id.share_weibo);
            Intent edit = shadowOf(web).getNextStartedActivity();
            // Hands back an edit result directly, with the text under the "text" extra, instead of
            // building TextInputActivity.
            shadowOf(web).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("text", "看看"));
            TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void thePopupOpensHistoryAndAsksForLoginBeforeCollects() throws Exception {
        // No user is signed in, so the collects entry must send the user to the login screen.
        MyWebViewActivity web = BrowserSupport.openStore(STORE);
        View popup = web.findViewById(R.id.navigation_popup_view);
        // The more button shows the popup view that holds the history and collects entries.
        web.findViewById(R.id.navi_bottom_more_view).performClick();
        assertTrue(popup.getVisibility() == View.VISIBLE);
        web.findViewById(R.id.navigator_popup_history).performClick();
        assertEquals(MyHistoryActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        web.findViewById(R.id.navigator_popup_my_collect).performClick();
        assertEquals(RequestLoginInActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // With the popup open, back only closes it.
        web.findViewById(R.id.navi_bottom_back_view).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertFalse(web.isFinishing());
        // Close finishes the activity at once, without walking the page stack.
        web.findViewById(R.id.navi_bottom_close_view).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void aRecycledPanelHeaderShowsOnlyItsOwnGroupsLowestPrice() {
        // A plain Activity is enough as context, because the adapter is tested on its own.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ScreenItemData> groups = new ArrayList<>();
        // Group 0 has min price "99", group 1 an empty one.
        groups.add(new ScreenItemData("天猫(1件相似款)", 4, "99"));
        groups.add(new ScreenItemData("淘宝(1件相似款)", 5, ""));
        PlugInExpandableListAdapter adapter = new PlugInExpandableListAdapter(activity, groups);
        FrameLayout parent = new FrameLayout(activity);
        // Passing null builds a new header; passing the same header back for group 1 copies how a
        // list reuses views, so its price row must be hidden again.
        View header = adapter.getGroupView(0, false, null, parent);
        assertEquals(View.VISIBLE, header.findViewById(R.id.price_layout).getVisibility());
        adapter.getGroupView(1, false, header, parent);
        assertEquals(View.GONE, header.findViewById(R.id.price_layout).getVisibility());
    }
}
