/*
 * Builds screens directly from intents and checks what they render and store. The two store
 * pickers read the store list from saved daily data or, when none is saved, from a built-in list,
 * and toggle store ids in the added_market preference; LocalHtmlActivity picks its title and asset
 * page from the VIEW_TYPE extra. Each test starts from StartSupport.fresh().
 */
package com.gallavan.browser.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.AllMarketActivity;
import com.gallavan.browser.app.Activities.HelperActivity;
import com.gallavan.browser.app.Activities.NewAllMarketActivity;
import com.gallavan.browser.app.Activities.PlugInHelperActivity;
import com.gallavan.browser.app.Activities.TabHostActivity;
import com.gallavan.browser.app.Activities.UserCenter.LocalHtmlActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.SharedPreUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens started by intent only: markets, help pages, the tab host. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /**
     * Resets preferences so each picker starts from its default added stores.
     */
    @Before
    public void setUp() throws Exception {
        StartSupport.fresh();
    }

    /**
     * Reads the raw stored string instead of going through SharedPreUtility, so the test checks
     * the stored format: each id followed by "; ".
     */
    private static String added() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gou_wu_dang_browser", 0).getString("added_market", "");
    }

    @Test
    public void newAllMarketTogglesTheStoreInAddedMarket() {
        NewAllMarketActivity a = Robolectric.buildActivity(NewAllMarketActivity.class).setup().get();
        ViewGroup container = a.findViewById(R.id.container);
        // With nothing saved this screen lists eight built-in stores, one per row, read from the
        // row's first slot.
        assertEquals(8, container.getChildCount());
        View taobao = container.getChildAt(0);
        assertEquals("淘宝网", ((TextView) taobao.findViewById(R.id.market_item_name_1)).getText().toString());
        // The first store starts out added, so its added marker shows.
        assertEquals(View.VISIBLE, taobao.findViewById(R.id.market_added_item_1).getVisibility());
        // Clicking an added store removes its id 123 and shows its add button instead.
        taobao.findViewById(R.id.market_item_1).performClick();
        assertFalse(SharedPreUtility.getSharedPre(a).getMarketAdded().contains("123"));
        assertEquals(View.VISIBLE, taobao.findViewById(R.id.market_add_item_1).getVisibility());
        // The add button writes the id back, giving "123; " in the raw string.
        taobao.findViewById(R.id.market_add_item_1).performClick();
        assertTrue(added().contains("123; "));
        a.findViewById(R.id.top_navigator_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void newAllMarketListsTheSavedStoresWithANumericWhiteListedId() {
        // Three saved entries: one with no site_id, one with a non-numeric site_id, and one with
        // the numeric id 3; only the last should be listed.
        SharedPreUtility.getSharedPre(RuntimeEnvironment.getApplication()).setDailyRequestData("{\"store_list\":["
                + "{\"name\":\"无编号\"},{\"site_id\":\"x1\",\"name\":\"乱编号\"},"
                + "{\"site_id\":\"3\",\"name\":\"京东\",\"url\":\"http://m.jd.com/\"}]}");
        NewAllMarketActivity a = Robolectric.buildActivity(NewAllMarketActivity.class).setup().get();
        ViewGroup container = a.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        assertEquals("京东", ((TextView) container.getChildAt(0).findViewById(R.id.market_item_name_1)).getText().toString());
    }

    @Test
    public void allMarketTogglesInRowsOfThree() {
        AllMarketActivity a = Robolectric.buildActivity(AllMarketActivity.class).setup().get();
        ViewGroup container = a.findViewById(R.id.container);
        // Here the same built-in stores are laid out three per row, so three rows.
        assertEquals(3, container.getChildCount());
        // Row 0, slot 2 is store id 3, which starts out added; clicking it removes the id.
        View jd = container.getChildAt(0).findViewById(R.id.market_item_2);
        assertEquals(View.VISIBLE, container.getChildAt(0).findViewById(R.id.market_item_2_has_added_view).getVisibility());
        jd.performClick();
        assertFalse(SharedPreUtility.getSharedPre(a).getMarketAdded().contains("3"));
        a.findViewById(R.id.finish_btn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void localHtmlShowsTheNamedAsset() {
        String[][] pages = {{LocalHtmlActivity.APP_HELP, "帮助", "help.html"},
                {LocalHtmlActivity.SCAN_HELP, "扫描帮助", "help-scan.html"},
                {LocalHtmlActivity.TOOL_HELP, "比价工具推荐", "tool.html"}};
        for (String[] p : pages) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), LocalHtmlActivity.class)
                    .putExtra(LocalHtmlActivity.VIEW_TYPE, p[0]);
            LocalHtmlActivity a = Robolectric.buildActivity(LocalHtmlActivity.class, i).setup().get();
            assertEquals(p[1], ((TextView) a.findViewById(R.id.navigation_title)).getText().toString());
            // getLastLoadedUrl reports the url of the last loadUrl on this WebView.
            assertEquals("file:///android_asset/" + p[2], shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void helpScreensShow() {
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class).setup().get();
        // The helper screen shows its page dots.
        assertEquals(View.VISIBLE, helper.findViewById(R.id.dot_layout).getVisibility());
        PlugInHelperActivity plugIn = Robolectric.buildActivity(PlugInHelperActivity.class).setup().get();
        // The plug-in helper must not finish on its own during setup.
        assertFalse(plugIn.isFinishing());
    }

    @Test
    public void tabHostHasOneTab() {
        TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class,
                new Intent().putExtra(TabHostActivity.POSITION, 0)).setup().get();
        // Robolectric starts no activity embedded by LocalActivityManager, so only the tab is seen.
        TabHost host = tabs.findViewById(android.R.id.tabhost);
        // POSITION 0 is expected to select the tab tagged "A".
        assertEquals("A", host.getCurrentTabTag());
    }
}
