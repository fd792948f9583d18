/*
 * Robolectric tests that drive the sale-list fragments, the search screens, the market fragment
 * and the web client against StubServer, checking both the rows each screen shows and the
 * parameters of the last request the stub recorded for a path. Each test builds a screen with
 * NewerSupport.host or Robolectric.buildActivity, then waits with waitRows or TestSupport.waitFor,
 * because replies are read off the main thread. When a screen starts another one for a result, the
 * test takes the started intent from the shadow, builds the target activity from it, and feeds
 * that activity's result back by hand with receiveResult. NewerRulesTest also uses list and
 * webClientFromARow.
 */
package com.gallavan.browser.app.newer;

import static com.gallavan.browser.app.newer.NewerSupport.host;
import static com.gallavan.browser.app.newer.NewerSupport.rowOf;
import static com.gallavan.browser.app.newer.NewerSupport.settle;
import static com.gallavan.browser.app.newer.NewerSupport.tap;
import static com.gallavan.browser.app.newer.NewerSupport.texts;
import static com.gallavan.browser.app.newer.NewerSupport.waitRows;
import static com.gallavan.browser.app.newer.NewerSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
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
import com.gallavan.browser.app.activity.fragment.GTaoHomeFragment;
import com.gallavan.browser.app.activity.fragment.MarketFragment;
import com.gallavan.browser.app.activity.fragment.NineDotNineHomeFragment;
import com.gallavan.browser.app.activity.fragment.SpSaleHomeFragment;
import com.gallavan.browser.app.server.StubServer;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the newer screens: sale lists, search, markets, the web client's share and feedback. */
@RunWith(RobolectricTestRunner.class)
public class NewerJobsTest {

    /**
     * Runs before every test, so each test's checks on StubServer.last start from the stub's reset
     * state, not from requests made by an earlier test.
     */
    @Before
    public void setUp() {
        StubServer.get().reset();
    }

    /**
     * Works for any BaseSaleFragment, since they all use sale_recycler_view. The fragment must
     * already be hosted, because getView is null before its view exists.
     */
    static RecyclerView list(BaseSaleFragment f) {
        return f.getView().findViewById(R.id.sale_recycler_view);
    }

    @Test
    public void eachSaleListShowsTheStandInsItems() {
        RecyclerView sp = list(host(new SpSaleHomeFragment()));
        waitRows(sp, 21);
        assertEquals("小米 红米手机 4G 全网通 第1款", texts(sp, R.id.product_title).get(0));
        // Besides the rows, the request itself is checked: this list's fetch from /app/price_zhi
        // carries is_haitao "0".
        assertEquals("0", StubServer.get().last("/app/price_zhi").param("is_haitao"));

        RecyclerView gtao = list(host(new GTaoHomeFragment()));
        waitRows(gtao, 8);
        // Once eight rows are present, the count is asserted to be exactly eight, so this list
        // must not grow past the reply's items.
        assertEquals(8, gtao.getAdapter().getItemCount());
        assertEquals("优衣库 男装 摇粒绒外套 第4款", texts(gtao, R.id.product_title).get(0));
        assertEquals("洋码头", texts(gtao, R.id.product_market).get(0));

        RecyclerView nine = list(host(new NineDotNineHomeFragment()));
        waitRows(nine, 21);
        assertEquals("淘宝", texts(nine, R.id.product_market).get(0));
        assertEquals("¥3.90", texts(nine, R.id.product_price).get(0));
    }

    @Test
    public void pullToRefreshAndEndlessScrollLoadMore() throws Exception {
        BaseSaleFragment f = host(new SpSaleHomeFragment());
        RecyclerView list = list(f);
        waitRows(list, 21);

        // Pull the list down from its top.
        SwipeRefreshLayout swipe = f.getView().findViewById(R.id.sale_swipe_refresh);
        // The request count before the gesture lets the wait at the refresh tell a new request
        // apart from the initial load.
        int before = StubServer.get().received().size();
        long t = SystemClock.uptimeMillis();
        // The gesture starts at y 20 and moves down in 60 px steps, 20 moves up to y 1200, then
        // releases at 1300 ms, which is far enough past the trigger distance to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 1200; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        // The release alone sets the spinner refreshing, but the refresh listener has not run yet.
        assertTrue(swipe.isRefreshing());
        // The spinner's settle animation ends by calling the listener; no frames are drawn here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // This reads the support library's private field by name, so the test depends on that
        // field staying as it is.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Both conditions are needed: a new request proves the refresh fetched, and the spinner
        // turning off proves its reply was handled.
        TestSupport.waitFor(() -> StubServer.get().received().size() > before && !swipe.isRefreshing());
        // A refresh asks for the first page, so update_time is sent empty.
        assertEquals("", StubServer.get().last("/app/price_zhi").param("update_time"));

        // Scroll to the end: the next page comes after the last item's update_time. The reply is
        // read on a worker thread; the rows change only when the main thread runs.
        list.scrollBy(0, 100000);
        // Polls the model, not the adapter, for up to 10 s until the worker thread has stored the
        // next page.
        for (long end = System.currentTimeMillis() + 10000; f.getModel().getData().size() < 25
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        // Even 200 ms after the model grew, the adapter still shows 21 rows, which proves the new
        // rows wait for the main thread. Only inside waitRows does the count reach 26.
        assertEquals(21, list.getAdapter().getItemCount());
        waitRows(list, 26);
        assertEquals(26, list.getAdapter().getItemCount());
        // The next-page request carries the last item's non-empty update_time, unlike the refresh
        // above.
        assertFalse(StubServer.get().last("/app/price_zhi").param("update_time").isEmpty());
    }

    @Test
    public void aClassAndAFilterNarrowTheList() {
        BaseSaleFragment f = host(new SpSaleHomeFragment());
        RecyclerView list = list(f);
        waitRows(list, 21);

        // The class strip: tap "服饰".
        View strip = f.getView().findViewById(R.id.sale_class_filter_view);
        assertEquals(View.VISIBLE, strip.getVisibility());
        withText(strip, "服饰").performClick();
        // The tap must reach the server as class_id "02000000" and shrink the list below the 21
        // unfiltered rows. Both are awaited together because the request is sent before the rows
        // change.
        TestSupport.waitFor(() -> "02000000".equals(StubServer.get().last("/app/price_zhi").param("class_id"))
                && list.getAdapter().getItemCount() < 21);
        for (String title : texts(list, R.id.product_title)) {
            assertTrue(title, title.contains("装"));
        }

        // The filter screen: pick the site 天猫 and return.
        f.getView().findViewById(R.id.sale_filter).performClick();
        // The filter screen is opened for a result, so the intent is read with
        // getNextStartedActivityForResult.
        Intent started = shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, NewerSupport.parcelled(started)).setup().get();
        RecyclerView options = filter.findViewById(R.id.filter_recycler_view);
        // Settling first lays out the option rows, so rowOf and tap can find the 天猫 row.
        settle();
        tap(options, rowOf(options, R.id.filter_name, "天猫"));
        filter.findViewById(R.id.filter_done).performClick();
        assertEquals(FilterActivity.FILTER_RESULT_CODE, shadowOf(filter).getResultCode());
        // Robolectric does not carry a result between separately built activities, so the
        // fragment's activity is handed the filter's result code and intent directly.
        shadowOf(f.getActivity()).receiveResult(started, FilterActivity.FILTER_RESULT_CODE, shadowOf(filter).getResultIntent());
        // Choosing 天猫 is sent as site_id "2".
        TestSupport.waitFor(() -> "2".equals(StubServer.get().last("/app/price_zhi").param("site_id")));
        TestSupport.waitFor(() -> {
            // Settling on every poll lets the rebuilt rows bind. The isEmpty check is needed
            // because allMatch on an empty list is true and would pass too early.
            settle();
            return !texts(list, R.id.product_market).isEmpty() && texts(list, R.id.product_market).stream().allMatch("天猫"::equals);
        });
        // The filter button stays selected while a filter is active.
        assertTrue(f.getView().findViewById(R.id.sale_filter).isSelected());
    }

    @Test
    public void searchShowsSuggestionsRecordsHistoryAndOpensTheResultList() {
        // SEARCH_TYPE 0 leads to /app/price_zhi and the "国内" title prefix asserted at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("SEARCH_TYPE", 0);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView rows = search.findViewById(R.id.search_recycler_view);
        ((EditText) search.findViewById(R.id.search_bar_edittext)).setText("手机");
        TestSupport.waitFor(() -> texts(rows, R.id.search_name).contains("智能手机"));
        // Typing alone fetches suggestions: the box's text goes to /suggest.php as q.
        assertEquals("手机", StubServer.get().last("/suggest.php").param("q"));

        tap(rows, rowOf(rows, R.id.search_name, "智能手机"));
        // Tapping a suggestion writes it into the SEARCH_HISTORY preference as a JSON array of
        // words, newest first.
        assertEquals("[\"智能手机\"]", search.getSharedPreferences("GWDCOMPARE_DB", Context.MODE_PRIVATE).getString("SEARCH_HISTORY", null));
        Intent result = shadowOf(search).getNextStartedActivityForResult().intent;
        // The result screen is started for a result, with the chosen word in SEARCH_KEYWORD.
        assertEquals("智能手机", result.getStringExtra("SEARCH_KEYWORD"));

        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, result).setup().get();
        RecyclerView list = results.findViewById(R.id.sale_recycler_view);
        waitRows(list, 1);
        assertEquals("智能手机", StubServer.get().last("/app/price_zhi").param("keyword"));
        for (String title : texts(list, R.id.product_title)) {
            assertTrue(title, title.contains("智能手机"));
        }
        // The title is built from the shown count; for example, 3 rows give "国内 · 3 条结果". It is
        // awaited because it may update after the rows.
        TestSupport.waitFor(() -> ((TextView) results.findViewById(R.id.title)).getText().toString()
                .equals("国内 · " + list.getAdapter().getItemCount() + " 条结果"));
    }

    @Test
    public void marketFragmentShowsFollowedAndAllShopsAndEditingKeepsAFollow() {
        MarketFragment f = host(new MarketFragment());
        RecyclerView list = f.getView().findViewById(R.id.market_list);
        // Without saved follows the list starts with three followed shops, in this exact order.
        waitRows(list, 3);
        assertEquals(java.util.Arrays.asList("京东商城", "天猫", "苏宁易购"), texts(list, R.id.market_name));

        f.getView().findViewById(R.id.market_all).performClick();
        // The all tab replaces the followed shops with the ten shops of the full list.
        waitRows(list, 10);
        assertEquals("天猫", texts(list, R.id.market_name).get(0));

        f.getView().findViewById(R.id.market_add).performClick();
        Intent started = shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        MarketEditingActivity editing = Robolectric.buildActivity(MarketEditingActivity.class, started).setup().get();
        RecyclerView types = editing.findViewById(R.id.market_type_recycler_view);
        RecyclerView shops = editing.findViewById(R.id.market_list);
        waitRows(types, 5);
        // Tapping a type row loads that type's shops into the second list.
        tap(types, rowOf(types, R.id.name, "海外购物"));
        TestSupport.waitFor(() -> texts(shops, R.id.market_name).contains("洋码头"));
        int row = rowOf(shops, R.id.market_name, "洋码头");
        tap(shops, row);
        // findViewByPosition needs the row to be laid out. The focus flag turning selected shows
        // the tap followed the shop.
        TestSupport.waitFor(() -> shops.getLayoutManager().findViewByPosition(row).findViewById(R.id.market_focus_flag).isSelected());
        editing.findViewById(R.id.done).performClick();
        assertEquals(MarketEditingActivity.FOCUS_RESULT_CODE, shadowOf(editing).getResultCode());

        // The result carries no data; the fragment acts on the FOCUS_RESULT_CODE alone and goes
        // back to the followed tab, which grows from 3 to 4 rows.
        shadowOf(f.getActivity()).receiveResult(started, MarketEditingActivity.FOCUS_RESULT_CODE, null);
        waitRows(list, 4);
        assertTrue(f.getView().findViewById(R.id.market_focus).isSelected());
        assertTrue(texts(list, R.id.market_name).contains("洋码头"));
        // Kept: a new fragment reads it back.
        RecyclerView again = host(new MarketFragment()).getView().findViewById(R.id.market_list);
        waitRows(again, 4);
        assertTrue(texts(again, R.id.market_name).contains("洋码头"));
    }

    /**
     * Opens the first row of the nine-yuan list and returns the set-up controller rather than the
     * activity, so callers can still send it a new intent.
     */
    static ActivityController<WebClientActivity> webClientFromARow() {
        BaseSaleFragment f = host(new NineDotNineHomeFragment());
        RecyclerView list = list(f);
        waitRows(list, 21);
        tap(list, 0);
        Intent web = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals("http://shop2.stores.example/item/nine1.html", web.getStringExtra("URL"));
        return Robolectric.buildActivity(WebClientActivity.class, web).setup();
    }

    @Test
    public void aRowOpensTheWebClientWhoseSharePanelReachesEachShareApp() {
        // Registering the three share packages makes the installed checks pass. The static send
        // lists are cleared because they keep sends from earlier tests.
        for (String app : new String[] {"com.sina.weibo", "com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        WeiboShareSDK.SENT.clear();
        WXAPIFactory.SENT.clear();
        Tencent.SHARED.clear();
        ActivityController<WebClientActivity> controller = webClientFromARow();
        WebClientActivity web = controller.get();
        Toolbar toolbar = web.findViewById(R.id.toolbar);
        // Four share actions, 0 to 3, are tapped one per pass. The panel is opened again each time
        // because a tap hides it.
        for (int action = 0; action < 4; action++) {
            toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
            settle();
            RecyclerView actions = web.findViewById(R.id.action_recycler_view);
            // The panel checked is the action list's grandparent view.
            assertEquals(View.VISIBLE, ((View) actions.getParent().getParent()).getVisibility());
            tap(actions, action);
            assertEquals(View.GONE, ((View) actions.getParent().getParent()).getVisibility());
        }
        assertEquals(1, WeiboShareSDK.SENT.size());
        assertEquals("我在用比价助手：全网比价，精选优惠 http://www.shopcompare.example/app/",
                WeiboShareSDK.SENT.get(0).multiMessage.textObject.text);
        assertEquals(2, WXAPIFactory.SENT.size());
        // Actions 1 and 2 both send through WXAPIFactory; the second request targets the timeline
        // scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.SENT.get(1)).scene);
        assertEquals(1, Tencent.SHARED.size());
        // No toast appears until an app answers.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Weibo answers through a new intent.
        controller.newIntent(new Intent().putExtra(WeiboShareSDK.RESP_ERRCODE, 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWebClientsFeedbackEntryPostsToTheStandIn() {
        WebClientActivity web = webClientFromARow().get();
        ((Toolbar) web.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_feedback, 0);
        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();

        // An empty submit shows a prompt in the window and sends nothing to /app/android_feedback.
        feedback.findViewById(R.id.feedback_submit).performClick();
        settle();
        assertNotNull(withText(feedback.getWindow().getDecorView(), "请输入反馈内容"));
        assertNull(StubServer.get().last("/app/android_feedback"));

        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加更多商城");
        feedback.findViewById(R.id.feedback_submit).performClick();
        TestSupport.waitFor(() -> StubServer.get().last("/app/android_feedback") != null);
        assertEquals("希望增加更多商城", StubServer.get().last("/app/android_feedback").param("contents"));
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper 200 ms, letting the screen's delayed finish after
            // a successful post run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return feedback.isFinishing();
        });
    }
}
