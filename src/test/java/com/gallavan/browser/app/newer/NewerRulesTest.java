/*
 * Robolectric tests for the rules and failure paths beneath the newer screens: failed or empty
 * loads, search history order, filter toggling and price bounds, the class panel, leaving market
 * editing, missing share apps, bad price-trend replies, web back navigation, market rows changing
 * on the main thread, and failed feedback. Several tests replace one StubServer route with a
 * failing or custom answer. tearDown registers both route sets again so later tests get the normal
 * replies. The tests share list and webClientFromARow with NewerJobsTest and the view helpers in
 * NewerSupport.
 */
package com.gallavan.browser.app.newer;

import static com.gallavan.browser.app.newer.NewerJobsTest.list;
import static com.gallavan.browser.app.newer.NewerSupport.host;
import static com.gallavan.browser.app.newer.NewerSupport.parcelled;
import static com.gallavan.browser.app.newer.NewerSupport.rowOf;
import static com.gallavan.browser.app.newer.NewerSupport.settle;
import static com.gallavan.browser.app.newer.NewerSupport.tap;
import static com.gallavan.browser.app.newer.NewerSupport.texts;
import static com.gallavan.browser.app.newer.NewerSupport.waitRows;
import static com.gallavan.browser.app.newer.NewerSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.activity.FeedbackActivity;
import com.gallavan.browser.app.activity.FilterActivity;
import com.gallavan.browser.app.activity.MarketEditingActivity;
import com.gallavan.browser.app.activity.SearchActivity;
import com.gallavan.browser.app.activity.SearchResultActivity;
import com.gallavan.browser.app.activity.WebClientActivity;
import com.gallavan.browser.app.activity.fragment.BaseSaleFragment;
import com.gallavan.browser.app.activity.fragment.MarketFragment;
import com.gallavan.browser.app.activity.fragment.NineDotNineHomeFragment;
import com.gallavan.browser.app.activity.fragment.SpSaleHomeFragment;
import com.gallavan.browser.app.network.PriceTrendNetwork;
import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.model.MarketModel;
import com.gallavan.browser.app.server.NetworkRoutes;
import com.gallavan.browser.app.server.NewerRoutes;
import com.gallavan.browser.app.server.StubServer;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules and error paths the newer screens' jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewerRulesTest {

    @Before
    public void setUp() {
        StubServer.get().reset();
    }

    @After
    public void tearDown() {
        // Back to the stand-in's own answers after a test made one fail.
        new NetworkRoutes().register(StubServer.get());
        // Both sets are registered because tests here replace routes on the app, mobile and www
        // hosts.
        new NewerRoutes().register(StubServer.get());
    }

    private static boolean shown(View root, int id) {
        // Settling first applies pending layout and visibility changes. The id must exist under
        // root, or findViewById returns null.
        settle();
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aFailedFirstLoadShowsTheNetworkPanelWhoseReloadRecovers() {
        // A 503 on the list's first fetch must end in the empty panel titled "网络不给力", with its
        // reload action shown.
        StubServer.get().route("app.shopcompare.example", "/app/price_zhi", r -> StubServer.Reply.status(503, "busy"));
        BaseSaleFragment f = host(new SpSaleHomeFragment());
        View root = f.getView();
        TestSupport.waitFor(() -> shown(root, R.id.result_none));
        assertEquals("网络不给力", ((TextView) root.findViewById(R.id.result_title)).getText().toString());
        assertTrue(shown(root, R.id.result_action));

        // The normal routes are registered again before reload, so the reload's request succeeds
        // and brings the 21 rows.
        new NewerRoutes().register(StubServer.get());
        root.findViewById(R.id.result_action).performClick();
        waitRows(list(f), 21);
        TestSupport.waitFor(() -> !shown(root, R.id.result_none));
    }

    @Test
    public void aSearchWithoutResultsSaysSoWithoutReloadAndTheSearchBarGoesBackForAnotherWord() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("SEARCH_KEYWORD", "无此商品").putExtra("SEARCH_TYPE", 2);
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        View root = results.getWindow().getDecorView();
        TestSupport.waitFor(() -> shown(root, R.id.result_none));
        assertEquals("无此商品", StubServer.get().last("/app/price_nine").param("keyword"));
        assertEquals("没有找到相关优惠", ((TextView) root.findViewById(R.id.result_title)).getText().toString());
        // An empty result shows no reload action, unlike the network failure above.
        assertFalse(shown(root, R.id.result_action));
        assertEquals("九块九 · 0 条结果", ((TextView) root.findViewById(R.id.title)).getText().toString());

        // Tapping the search bar finishes the screen with SEARCH_RESULT_CODE, so the search screen
        // can take another word.
        root.findViewById(R.id.searchbar).performClick();
        assertEquals(SearchResultActivity.SEARCH_RESULT_CODE, shadowOf(results).getResultCode());
        assertTrue(results.isFinishing());
    }

    @Test
    public void historyKeepsTheNewestWordFirstOnceAndClearAllEmptiesIt() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the history in the same JSON array form the search screen writes.
        app.getSharedPreferences("GWDCOMPARE_DB", Context.MODE_PRIVATE).edit()
                .putString("SEARCH_HISTORY", "[\"手机\",\"坚果\"]").commit();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView rows = search.findViewById(R.id.search_recycler_view);
        EditText box = search.findViewById(R.id.search_bar_edittext);
        assertEquals(java.util.Arrays.asList("手机", "坚果"), texts(rows, R.id.search_name));

        // Submitting a word already kept moves it to the front.
        box.setText("坚果");
        // Submitting with the IME search action records the word, just as tapping a suggestion
        // does.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The box is emptied before the wait, because the test expects the history rows rather
        // than suggestions.
        box.setText("");
        TestSupport.waitFor(() -> texts(rows, R.id.search_name).equals(java.util.Arrays.asList("坚果", "手机")));
        // The kept word moves to the front without a duplicate: ["手机","坚果"] becomes ["坚果","手机"].
        assertEquals("[\"坚果\",\"手机\"]", app.getSharedPreferences("GWDCOMPARE_DB", Context.MODE_PRIVATE).getString("SEARCH_HISTORY", null));

        withText(rows, "清空搜索历史").performClick();
        settle();
        assertEquals(0, rows.getAdapter().getItemCount());
        // Clear-all removes the key itself, not just its value.
        assertFalse(app.getSharedPreferences("GWDCOMPARE_DB", Context.MODE_PRIVATE).contains("SEARCH_HISTORY"));
    }

    @Test
    public void filterOptionsToggleClearAndAPriceRangeIsSentAsItsBounds() {
        BaseSaleFragment f = host(new NineDotNineHomeFragment());
        RecyclerView list = list(f);
        waitRows(list, 21);
        f.getView().findViewById(R.id.sale_filter).performClick();
        Intent started = shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, parcelled(started)).setup().get();
        RecyclerView options = filter.findViewById(R.id.filter_recycler_view);
        settle();
        // The option count with nothing chosen is the baseline for the counts below.
        int count = options.getAdapter().getItemCount();

        // Tapping the chosen option again clears it; the clear-all footer shows only while one is chosen.
        tap(options, rowOf(options, R.id.filter_name, "10 元以下"));
        // Choosing an option adds exactly one row, the clear-all footer; taking it back removes
        // the footer again.
        assertEquals(count + 1, options.getAdapter().getItemCount());
        tap(options, rowOf(options, R.id.filter_name, "10 元以下"));
        assertEquals(count, options.getAdapter().getItemCount());
        tap(options, rowOf(options, R.id.filter_name, "20-50 元"));
        // The footer is scrolled into view so withText can find it among bound rows.
        options.scrollToPosition(options.getAdapter().getItemCount() - 1);
        settle();
        withText(options, "清除全部筛选").performClick();
        settle();
        assertEquals(count, options.getAdapter().getItemCount());

        // A section row folds its options.
        options.scrollToPosition(0);
        settle();
        tap(options, rowOf(options, R.id.filter_name, "价格区间"));
        // Folding the price section drops its six option rows from the count; the next tap unfolds
        // them.
        assertEquals(count - 6, options.getAdapter().getItemCount());
        tap(options, rowOf(options, R.id.filter_name, "价格区间"));
        tap(options, rowOf(options, R.id.filter_name, "100 元以上"));
        filter.findViewById(R.id.filter_done).performClick();
        shadowOf(f.getActivity()).receiveResult(started, FilterActivity.FILTER_RESULT_CODE, shadowOf(filter).getResultIntent());
        // The option "100 元以上" is sent as r_min "10000" with an empty r_max, meaning there is no
        // upper bound.
        TestSupport.waitFor(() -> "10000".equals(StubServer.get().last("/app/price_nine").param("r_min")));
        assertEquals("", StubServer.get().last("/app/price_nine").param("r_max"));
        // Every shown price must be ¥129.00. The isEmpty check keeps an empty list from passing
        // allMatch.
        TestSupport.waitFor(() -> texts(list, R.id.product_price).stream().allMatch("¥129.00"::equals)
                && !texts(list, R.id.product_price).isEmpty());
    }

    /** A page without items whose class tree is the given one. */
    private static StubServer.Reply classes(String tree) {
        // Zero items and no tags, so only the class tree in the reply changes the strip and panel.
        return StubServer.Reply.json(JsonParser.parseString("{\"total_count\":0,\"product\":[],\"tags\":[],\"classes\":[" + tree + "]}"));
    }

    @Test
    public void theClassPanelOpensWhenTheChosenClassLostItsTabOrItsLevelTwoList() {
        BaseSaleFragment f = host(new NineDotNineHomeFragment());
        waitRows(list(f), 21);
        // An unfinished JSON member for 数码; the callers below close it with or without a next
        // level.
        String digital = "\"01000000\":{\"class_id\":\"01000000\",\"name\":\"数码\",\"sum\":2";
        String withPhones = "{" + digital + ",\"next\":{\"01010000\":{\"class_id\":\"01010000\",\"name\":\"手机\",\"sum\":2}}},"
                + "\"04000000\":{\"class_id\":\"04000000\",\"name\":\"家居\",\"sum\":1}}";
        // A request for 01010000 gets a tree holding only 数码 with no level two; any other class_id
        // gets 数码 with 手机 plus 家居.
        StubServer.get().route("app.shopcompare.example", "/app/price_nine",
                r -> classes(r.param("class_id").equals("01010000") ? "{" + digital + "}}" : withPhones));
        View strip = f.getView().findViewById(R.id.sale_class_filter_view);
        View more = null;
        // The panel's opener is found as the strip's ImageView child; if there are several, the
        // last one found is used.
        for (int i = 0; i < ((ViewGroup) strip).getChildCount(); i++) {
            if (((ViewGroup) strip).getChildAt(i) instanceof android.widget.ImageView) more = ((ViewGroup) strip).getChildAt(i);
        }

        // The answer for 服饰 has no 服饰 tab, so no tab is selected when the panel opens.
        withText(strip, "服饰").performClick();
        // The reply for 服饰 rebuilds the strip without a 服饰 tab, which is the case where the panel
        // must open.
        TestSupport.waitFor(() -> withText(strip, "服饰") == null);
        more.performClick();
        settle();
        assertTrue(more.isSelected());
        ViewGroup panel = f.getView().findViewById(R.id.sale_class_filter_panel);
        // The panel's last child holds the two lists side by side: level one first, then level
        // two.
        ViewGroup lists = (ViewGroup) ((ViewGroup) panel.getChildAt(panel.getChildCount() - 1)).getChildAt(0);
        RecyclerView one = (RecyclerView) lists.getChildAt(0);
        RecyclerView two = (RecyclerView) lists.getChildAt(1);

        // 手机 under 数码 is chosen; the answer for it has no level two under 数码.
        tap(one, rowOf(one, R.id.sale_class_list_one_name, "数码"));
        tap(two, rowOf(two, R.id.sale_class_list_two_name, "手机"));
        // Choosing a level-two class closes the panel and sends a request for 01010000.
        assertFalse(more.isSelected());
        // The strip, rebuilt from the 数码-only tree, drops 家居.
        TestSupport.waitFor(() -> withText(strip, "家居") == null);
        more.performClick();
        settle();
        assertTrue(more.isSelected());
        // The reopened panel's level-two list is empty, since 数码 now has no next level.
        assertEquals(0, two.getAdapter().getItemCount());
    }

    @Test
    public void leavingMarketEditingWithoutDoneKeepsNothing() {
        // Built without an intent and without saved follows, so the default followed shops are
        // shown.
        MarketEditingActivity editing = Robolectric.buildActivity(MarketEditingActivity.class).setup().get();
        RecyclerView shops = editing.findViewById(R.id.market_list);
        waitRows(shops, 3);
        tap(shops, rowOf(shops, R.id.market_name, "天猫"));
        // 天猫 is the row at position 1 of the default order 京东商城, 天猫, 苏宁易购. Its flag turning
        // unselected shows the tap dropped the follow.
        TestSupport.waitFor(() -> !shops.getLayoutManager().findViewByPosition(1).findViewById(R.id.market_focus_flag).isSelected());
        Toolbar toolbar = editing.findViewById(R.id.toolbar);
        // The toolbar's ImageButton child is its navigation button; clicking it leaves without
        // pressing done.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(editing.isFinishing());
        // Leaving this way must not write FOCUS_MARKET at all.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("GWDCOMPARE_DB", Context.MODE_PRIVATE)
                .contains("FOCUS_MARKET"));
    }

    @Test
    public void shareAppsNotInstalledAreNamedInsteadOfShared() {
        WebClientActivity web = NewerJobsTest.webClientFromARow().get();
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        // One toast per action, in action order. Actions 1 and 2 share an app, so they share a
        // message.
        String[] toasts = {"未安装微博客户端", "未安装微信客户端", "未安装微信客户端", "未安装手机QQ"};
        for (int action = 0; action < 4; action++) {
            toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
            settle();
            tap((RecyclerView) web.findViewById(R.id.action_recycler_view), action);
            assertEquals(toasts[action], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aPriceTrendReplyThatIsEmptyOrNotJsonIsReportedAsCannotConnect() {
        // Both an empty body and an HTML page must give CannotConnect as the first reported state.
        for (String body : new String[] {"", "<html>busy</html>"}) {
            StubServer.get().route("mobile.shopcompare.example", "/app/price_trend", r -> StubServer.Reply.text(body));
            List<Network.State> states = new CopyOnWriteArrayList<>();
            PriceTrendNetwork trend = new PriceTrendNetwork();
            trend.setCallback((state, result, userInfo) -> states.add(state));
            trend.requestData(Map.of("dp_id", "1001"));
            TestSupport.waitFor(() -> !states.isEmpty());
            // The body is the assertion message, so a failure shows which reply broke.
            assertEquals(body, Network.State.CannotConnect, states.get(0));
        }
        StubServer.get().route("mobile.shopcompare.example", "/app/price_trend", r -> StubServer.Reply.status(404, "no route"));
    }

    @Test
    public void backStepsOverTheTrackingPageThatLedToAProduct() {
        WebClientActivity web = Robolectric.buildActivity(WebClientActivity.class).setup().get();
        WebView view = web.findViewById(R.id.webview);
        shadowOf(view).pushEntryToHistory("http://shop2.stores.example/");
        // Two passes: the first uses the system back, the second the screen's back view. Each pass
        // pushes the tracking page and the product page again above the shop root.
        for (View back : new View[] {null, web.findViewById(R.id.back)}) {
            shadowOf(view).pushEntryToHistory("http://c.duomai.com/track.php?id=1");
            shadowOf(view).pushEntryToHistory("http://shop2.stores.example/item/nine1.html");
            if (back == null) web.onBackPressed(); else back.performClick();
            // Back from the product page skips the tracking page and lands on entry 0, the shop
            // root.
            assertEquals(0, view.copyBackForwardList().getCurrentIndex());
        }
        // Going back inside the history does not finish the activity.
        assertFalse(web.isFinishing());
    }

    @Test
    public void marketRowsChangeOnTheUiThreadAndARecreatedViewKeepsTheAllTab() throws Exception {
        MarketFragment f = host(new MarketFragment());
        RecyclerView list = f.getView().findViewById(R.id.market_list);
        waitRows(list, 3);
        java.lang.reflect.Field field = MarketFragment.class.getDeclaredField("mModel");
        field.setAccessible(true);
        // The model is read by reflection so the test can watch the worker thread fill it before
        // the adapter changes.
        MarketModel model = (MarketModel) field.get(f);
        f.getView().findViewById(R.id.market_all).performClick();
        // The reply is read on a worker thread; the rows change only when the main thread runs.
        for (long end = System.currentTimeMillis() + 10000; model.getData().size() < 10
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // With ten shops already in the model, the adapter still holds the three followed rows
        // until the main thread runs.
        assertEquals(3, list.getAdapter().getItemCount());
        waitRows(list, 10);

        // The view is made again, as on a return from the back stack.
        f.getFragmentManager().beginTransaction().detach(f).commitNow();
        f.getFragmentManager().beginTransaction().attach(f).commitNow();
        assertTrue(f.getView().findViewById(R.id.market_all).isSelected());
        // The recreated list shows the all tab's rows, led by 天猫.
        assertEquals("天猫", texts(f.getView().findViewById(R.id.market_list), R.id.market_name).get(0));
    }

    @Test
    public void aFeedbackThatCannotBeSentLetsTheUserTryAgain() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The route fails only after setup, so just the submit's post gets the 503.
        StubServer.get().route("www.shopcompare.example", "/app/android_feedback", r -> StubServer.Reply.status(503, "busy"));
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("无法打开页面");
        View submit = feedback.findViewById(R.id.feedback_submit);
        submit.performClick();
        // The button is disabled right after the click while the post is out, and enabled again
        // once the failure is handled.
        assertFalse(submit.isEnabled());
        TestSupport.waitFor(submit::isEnabled);
        assertNotNull(withText(feedback.getWindow().getDecorView(), "网络连接失败，请稍后重试"));
        // After the failure the screen stays open with the text kept, so the user can submit
        // again.
        assertFalse(feedback.isFinishing());
    }
}
