/*
 * Robolectric tests cover the collects list and its paging, search and class filters, the
 * where-to-buy and more-market screens, the browsing history and the wifi-only image mode, all
 * against the StubServer. Each test starts from Steps.fresh(). Most then sign a user in and
 * collect products through the web view before opening a screen. Results come through the main
 * looper and server replies, so the tests poll with waitFor and read each list as flattened row
 * text. Tests that replace a server route re-register the default routes in finally, so the shared
 * server does not carry the override into later tests.
 */
package com.gallavan.browser.app.collects;

import static com.gallavan.browser.app.TestSupport.waitFor;
import static com.gallavan.browser.app.collects.Steps.position;
import static com.gallavan.browser.app.collects.Steps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.MyCollectsActivity;
import com.gallavan.browser.app.Activities.MyHistoryActivity;
import com.gallavan.browser.app.Activities.MyWebViewActivity;
import com.gallavan.browser.app.Activities.ProductMoreMarketActivity;
import com.gallavan.browser.app.Activities.ProductWhereBuyActivity;
import com.gallavan.browser.app.Activities.UserCenter.ProductHistoryActivity;
import com.gallavan.browser.app.Adapter.ProductHistoryListItemAdapter;
import com.gallavan.browser.app.Model.Product;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.server.CollectsRoutes;
import com.gallavan.browser.app.server.NetworkRoutes;
import com.gallavan.browser.app.server.StubServer;
import com.google.gson.JsonParser;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectsTest {
    /**
     * Shared singleton from StubServer.get(); tests read its last request per path and may
     * register routes on it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before anything else: it resets the server and clears the User and
        // SharedPreUtility singletons and the reminder service's last run, so no session or
        // context from an earlier test leaks in.
        Steps.fresh();
        server = StubServer.get();
    }

    /**
     * Signs the buyer in, then collects each id in order and waits until the server holds it, and
     * only then creates the screen, so its first page request already sees every collect; with no
     * ids the list comes back empty.
     */
    private MyCollectsActivity collects(String... dpIds) throws Exception {
        Steps.signIn("buyer@example.com");
        for (String dpId : dpIds) {
            Steps.collect(dpId);
        }
        return Robolectric.setupActivity(MyCollectsActivity.class);
    }

    /**
     * Every screen checked here uses R.id.list_view for its main list, so one lookup serves all of
     * them.
     */
    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.list_view);
    }

    /**
     * Takes the intent the from activity last started, checks its target class, then builds that
     * activity from the same intent so its extras reach the new screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void collectsListShowsPricesAndLoadsTheNextPage() throws Exception {
        // Eleven collects make more than the first page shows, so one product stays off the list
        // until paging brings it in.
        MyCollectsActivity activity = collects("1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008",
                "1009", "1010", "1011");
        ListView list = list(activity);
        // rows idles the main looper on each call, so polling it lets the page reply be delivered
        // and bound.
        waitFor(() -> rows(list).contains("暖阳 电暖器 家用"));
        // A row's text carries the price range and the number of stores selling it.
        assertTrue(rows(list).contains("￥329.0~359.0 2家有售"));
        assertFalse(rows(list).contains("星辰 X5 智能手机"));

        // a class of one short page, then 全部分类 again: page 1 is reloaded and paging goes on
        ExpandableListView classes = activity.getSlidingMenu().getMenu().findViewById(R.id.slide_menu_screen_list_view);
        // Flat position 1 in the class menu; the row disappearing proves the filter reached the
        // server.
        classes.performItemClick(null, 1, 0);
        waitFor(() -> !rows(list).contains("远航 10寸平板电脑"));
        classes.performItemClick(null, 1, 0);
        // Waiting for the unfiltered rows to return makes sure page 1 has been reloaded before
        // scrolling, so the scroll pages the full list and not the filtered short one.
        waitFor(() -> rows(list).contains("远航 10寸平板电脑"));
        // scrollToEnd puts the second-to-last position at the top and lets the looper run once,
        // which triggers load-more.
        Steps.scrollToEnd(list);
        waitFor(() -> rows(list).contains("星辰 X5 智能手机"));
        assertTrue(rows(list).contains("￥1899.0~2099.0 5家有售"));
        // pg is 2 on the last request, so paging restarted from page 1 after the class reset
        // instead of going on from the filtered list.
        assertEquals("2", server.last("/app/collect_list/").param("pg"));
    }

    @Test
    public void keywordAndCategoryNarrowTheList() throws Exception {
        // Four collects are enough for the keyword and class filters to each drop some rows.
        MyCollectsActivity activity = collects("1001", "1006", "1009", "1012");
        ListView list = list(activity);
        waitFor(() -> rows(list).contains("清风 变频空调"));

        // A second search made while the first one loads is the one applied.
        for (String keyword : new String[] {"清风", "星辰"}) {
            // No wait between passes, so the second submit is sent while the first search may
            // still be in flight.
            activity.findViewById(R.id.search_btn).performClick();
            // The edit text's root view is the dialog window's, so looking up search_btn there
            // finds the dialog's button and not the activity's button with the same id.
            View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.search_edit).getRootView();
            ((EditText) dialog.findViewById(R.id.search_edit)).setText(keyword);
            dialog.findViewById(R.id.search_btn).performClick();
        }
        // The first keyword's row disappearing shows the later keyword, 星辰, was the one applied.
        waitFor(() -> !rows(list).contains("清风 变频空调"));
        assertTrue(rows(list).contains("星辰 X5 智能手机"));
        // The keyword bar shows the search term that is in force.
        assertEquals("星辰", ((TextView) activity.findViewById(R.id.liner_keyword)).getText().toString());

        // Closing the keyword bar drops the search, and the full list is fetched again.
        activity.findViewById(R.id.liner_close_btn).performClick();
        waitFor(() -> rows(list).contains("清风 变频空调"));
        ExpandableListView classes = activity.getSlidingMenu().getMenu().findViewById(R.id.slide_menu_screen_list_view);
        // The second child of group 0 in the class menu is 图书.
        assertEquals("图书", ((com.gallavan.browser.app.Model.ScreenChildItemData) classes.getExpandableListAdapter().getChild(0, 1)).getChildItemName());
        // The class group's header is pinned over the top of the menu's list.
        assertEquals("分类", pinnedTitle(activity, classes));
        // Clicking flat position 2 picks 图书: the list narrows to that class, the request carries
        // class_id 2, and the pinned title gains the class name.
        classes.performItemClick(null, 2, 0);
        waitFor(() -> !rows(list).contains("清风 变频空调"));
        assertTrue(rows(list).contains("Java 编程入门"));
        assertEquals("2", server.last("/app/collect_list/").param("class_id"));
        assertEquals("分类:图书", pinnedTitle(activity, classes));
    }

    /** Lays the screen out, as a frame does, and reads the title pinned in the list's parent. */
    private static String pinnedTitle(Activity activity, ExpandableListView classes) {
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay views out by itself, and the pinned header is only placed
        // during layout, so the decor view is measured exactly at 480 by 800 and laid out first.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ViewGroup frame = (ViewGroup) classes.getParent();
        // The frame must hold two children, the list and the pinned header; if layout did not add
        // the header, this check fails before the title is read.
        assertEquals(2, frame.getChildCount());
        return ((TextView) frame.getChildAt(1).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void longPressDeletesACollectOnTheServer() throws Exception {
        // Two collects, so after one is deleted a row is left to show the rest of the list
        // survives.
        MyCollectsActivity activity = collects("1002", "1003");
        ListView list = list(activity);
        waitFor(() -> rows(list).contains("远航 10寸平板电脑"));
        // Confirming the dialog sends the delete; the toast is awaited because the reply comes
        // back asynchronously.
        Steps.longPressAndConfirm(list, position(list, "远航 10寸平板电脑"));
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(rows(list).contains("远航 10寸平板电脑"));
        assertTrue(rows(list).contains("星辰 X5 手机保护壳"));
        // The server's collect map for the buyer holds exactly one key, 1002, so the deleted row
        // was 1003 and was removed on the server, not only from the screen.
        assertEquals("[1002]", NetworkRoutes.collects(server, "buyer@example.com").keySet().toString());
    }

    @Test
    public void aRowOpensWhereToBuyAndAMarketWithMoreOffersItsOffers() throws Exception {
        MyCollectsActivity activity = collects("1001");
        ListView list = list(activity);
        waitFor(() -> rows(list).contains("星辰 X5 智能手机"));
        // Clicking a collect row starts the where-to-buy screen for that product.
        list.performItemClick(null, position(list, "星辰 X5 智能手机"), 0);

        ProductWhereBuyActivity whereBuy = next(activity, ProductWhereBuyActivity.class);
        ListView markets = list(whereBuy);
        // Market rows show the market name and price, plus a shipping note when the market has
        // one.
        waitFor(() -> rows(markets).contains("京东 1999.0 满99免运费"));
        assertTrue(rows(markets).contains("淘宝网 1899.0"));
        // site_cnt agrees with the five stores shown on the collect row.
        assertEquals("5", ((TextView) whereBuy.findViewById(R.id.site_cnt)).getText().toString());
        // The dp_id sent may carry a dash suffix, so only the part before the first dash is
        // compared.
        assertEquals("1001", server.last("/app/dp/").param("dp_id").split("-")[0]);
        // Clicking a market row opens that market's further offers.
        markets.performItemClick(null, position(markets, "淘宝网"), 0);

        ProductMoreMarketActivity more = next(whereBuy, ProductMoreMarketActivity.class);
        ListView offers = list(more);
        waitFor(() -> rows(offers).contains("星辰 X5 智能手机 64G 黑色 1899.0"));
        assertTrue(rows(offers).contains("黑色 1929.0") && rows(offers).contains("黑色 1959.0"));
        // The market name passes through the intent and becomes the screen title.
        assertEquals("淘宝网", ((TextView) more.findViewById(R.id.title)).getText().toString());
        // The chosen offer's link arrives as the web view's url extra.
        offers.performItemClick(null, position(offers, "1959.0"), 0);
        assertEquals("http://a.m.taobao.com/i10016.htm", next(more, MyWebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void anOfferWithoutAPriceIsListedWithoutOne() throws Exception {
        // Replaces the APP host's /app/more_market reply with one offer whose price is an empty
        // string.
        server.route(NetworkRoutes.APP, "/app/more_market", r -> StubServer.Reply.json(JsonParser.parseString(
                "{\"product\":[{\"dp_id\":\"1001-123\",\"market_name\":\"书香阁\",\"dp_title\":\"星辰 X5 智能手机\",\"price\":\"\"}]}")));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductMoreMarketActivity.class)
                    .putExtra(ProductMoreMarketActivity.DP_ID, "1001").putExtra(ProductMoreMarketActivity.SITE_ID, "123")
                    .putExtra(ProductMoreMarketActivity.MARKET_NAME, "淘宝网");
            ProductMoreMarketActivity more = Robolectric.buildActivity(ProductMoreMarketActivity.class, intent).setup().get();
            // The row must still be listed, with its title, even though there is no price to show.
            waitFor(() -> rows(list(more)).contains("星辰 X5 智能手机"));
        } finally {
            // Re-registers the collects routes so the override does not outlive this test on the
            // shared server.
            new CollectsRoutes().register(server);
        }
    }

    /**
     * Makes the shadow ConnectivityManager report a connected active network of the given type, so
     * the app's wifi check sees wifi or mobile as each test needs.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiOnlyImagesOfRowsBoundOffWifiLoadOnceWifiConnects() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Wifi-only image mode, with a mobile connection, means images must wait for a tap or for
        // wifi.
        SharedPreUtility.getSharedPre(app).setImageMode(app.getString(R.string.image_mode_wifi));
        network(ConnectivityManager.TYPE_MOBILE);
        MyCollectsActivity activity = collects("1003");
        ListView list = list(activity);
        waitFor(() -> rows(list).contains("远航 10寸平板电脑"));
        int position = position(list, "远航 10寸平板电脑");
        // A fresh row from getView with no convertView is kept so that it can be rebound after the
        // network changes.
        View row = list.getAdapter().getView(position, null, list);
        // A history adapter row is built from a hand-made product with a 240 image, to check that
        // the history list follows the same wifi-only rule.
        Product product = new Product();
        product.productType = 2;
        product.img_url_240 = NetworkRoutes.IMG + "history_240.jpg";
        ProductHistoryListItemAdapter history = new ProductHistoryListItemAdapter(activity);
        history.addGroup("", Arrays.asList(product));
        View historyRow = history.getView(0, null, list);
        // Off wifi, both rows show the tap-to-load placeholder.
        assertEquals(View.VISIBLE, row.findViewById(R.id.click_load_image).getVisibility());
        assertEquals(View.VISIBLE, historyRow.findViewById(R.id.click_load_image).getVisibility());

        network(ConnectivityManager.TYPE_WIFI);
        // Rebinding the same views as convertView after wifi connects must start the image loads;
        // the wait passes only when both image views have a drawable.
        list.getAdapter().getView(position, row, list);
        history.getView(0, historyRow, list);
        waitFor(() -> ((ImageView) row.findViewById(R.id.product_image)).getDrawable() != null
                && ((ImageView) historyRow.findViewById(R.id.product_image)).getDrawable() != null);
    }

    /**
     * Opens the page and waits until it is the newest entry, index 0, of the stored URL history,
     * so a following visit's order is known.
     */
    private static void visit(String url) {
        MyWebViewActivity web = Steps.visit(url);
        waitFor(() -> !SharedPreUtility.getSharedPre(web).getUrlHistory().isEmpty()
                && url.equals(SharedPreUtility.getSharedPre(web).getUrlHistory().get(0).url));
    }

    @Test
    public void historyListsVisitedPagesAndDeletesOne() {
        visit("http://m.jd.com/product/10010.html");
        visit("http://m.jd.com/product/10101.html");
        MyHistoryActivity activity = Robolectric.setupActivity(MyHistoryActivity.class);
        ListView list = list(activity);
        // Each history row shows the page title followed by its URL.
        assertTrue(rows(list).contains("清风 电饭煲 4升 http://m.jd.com/product/10101.html"));
        assertTrue(rows(list).contains("星辰 X5 智能手机 64G 黑色 http://m.jd.com/product/10010.html"));

        // The stored count is taken before the delete so the check below is relative to it.
        int stored = SharedPreUtility.getSharedPre(activity).getUrlHistory().size();
        // Deletion is local; longPressAndConfirm idles the looper, so the row and storage can be
        // checked right away without waiting.
        Steps.longPressAndConfirm(list, position(list, "product/10101.html"));
        assertFalse(rows(list).contains("product/10101.html"));
        assertEquals(stored - 1, SharedPreUtility.getSharedPre(activity).getUrlHistory().size());
        // Clicking the remaining row opens the web view on that row's URL.
        list.performItemClick(null, position(list, "product/10010.html"), 0);
        assertEquals("http://m.jd.com/product/10010.html", next(activity, MyWebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void deletingAProductNoLongerCollectedOnTheServerSaysSo() throws Exception {
        MyCollectsActivity activity = collects("1002", "1003");
        ListView list = list(activity);
        waitFor(() -> rows(list).contains("远航 10寸平板电脑"));
        // The collect is removed on the server only, so the app still lists it when the delete is
        // sent.
        NetworkRoutes.collects(server, "buyer@example.com").remove("1003");
        Steps.longPressAndConfirm(list, position(list, "远航 10寸平板电脑"));
        // The server's refusal reaches the user as this toast.
        waitFor(() -> "您尚未收藏该商品".equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete leaves the row in place.
        assertTrue(rows(list).contains("远航 10寸平板电脑"));
    }

    @Test
    public void anEmptyCollectListAndAnUnknownProductShowTheirStatus() throws Exception {
        // With no collects, the loading tip shows the no-content text instead of rows.
        MyCollectsActivity activity = collects();
        waitFor(() -> activity.getString(R.string.no_content).equals(
                ((TextView) activity.findViewById(R.id.loading_tip)).getText().toString()));
        // An id the server has no product for makes the where-to-buy screen show its load-failure
        // text.
        Intent intent = new Intent(activity, ProductWhereBuyActivity.class)
                .putExtra(ProductWhereBuyActivity.URL_CRC, "999").putExtra(ProductWhereBuyActivity.SITE_ID, "3");
        ProductWhereBuyActivity whereBuy = Robolectric.buildActivity(ProductWhereBuyActivity.class, intent).setup().get();
        waitFor(() -> whereBuy.getString(R.string.loading_fail).equals(
                ((TextView) whereBuy.findViewById(R.id.loading_tip)).getText().toString()));
    }

    @Test
    public void whereToBuyShowsItsMarketsWhenTheStoreCountComesEmpty() {
        // Lenient JSON (unquoted keys, single quotes) is accepted by JsonParser; the store count
        // is empty and the one market's price string 199900 is expected to show as 1999.0.
        server.route(NetworkRoutes.APP, "/app/dp", r -> StubServer.Reply.json(com.google.gson.JsonParser.parseString(
                "{product: {title: '星辰 X5 智能手机', wherebuycnt: ''}, market: [{site_id: '3', name: '京东', price: '199900'}]}")));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductWhereBuyActivity.class)
                    .putExtra(ProductWhereBuyActivity.URL_CRC, "1001").putExtra(ProductWhereBuyActivity.SITE_ID, "3");
            ProductWhereBuyActivity whereBuy = Robolectric.buildActivity(ProductWhereBuyActivity.class, intent).setup().get();
            waitFor(() -> rows(list(whereBuy)).contains("京东 1999.0"));
            // Despite the empty count, site_cnt shows 1, matching the single market listed.
            assertEquals("1", ((TextView) whereBuy.findViewById(R.id.site_cnt)).getText().toString());
        } finally {
            // Restores the default routes so the /app/dp override does not reach later tests.
            new NetworkRoutes().register(server);
        }
    }

    @Test
    public void productHistoryOpensByIntentWithAnEmptyList() {
        // Opened with no extras, the product history screen shows its empty-list text.
        ProductHistoryActivity activity = Robolectric.setupActivity(ProductHistoryActivity.class);
        assertEquals(activity.getString(R.string.no_content),
                ((TextView) activity.findViewById(R.id.loading_tip)).getText().toString());
    }
}
