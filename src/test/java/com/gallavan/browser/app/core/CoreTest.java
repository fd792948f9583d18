/*
 * Robolectric tests of shared view and helper code: the refreshable list's header row and
 * load-more gating, the scan-history adapter's title rows, and the intents built by
 * ActivityUtility. Load-more only fires when a layout shows the end of the list. The list test
 * therefore lays the window out by hand at 480 by 800 with layout() and idles the main looper,
 * counting listener calls after each pass.
 */
package com.gallavan.browser.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gallavan.browser.app.Activities.Account.RequestLoginInActivity;
import com.gallavan.browser.app.Activities.MyWebViewActivity;
import com.gallavan.browser.app.Adapter.ScanHistoryAdapter;
import com.gallavan.browser.app.Model.Barcode;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.View.CommonListView;
import com.gallavan.browser.app.View.CommonRefreshableListView;
import com.gallavan.browser.app.View.RefreshableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /** The list screens take row position - 1 as the item index and page on reaching the end. */
    @Test
    public void refreshableListHasOneHeaderRowAndLoadsMoreOncePerPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.common_refreshable_list);
        // Records each listener callback in order, so the test can count refreshes and load-mores
        // after each layout.
        final List<String> calls = new ArrayList<>();
        CommonRefreshableListView list = new CommonRefreshableListView(activity, null,
                new RefreshableListView.OnRefreshListener() {
                    public void onRefresh() { calls.add("refresh"); }
                    public void onLoadMore() { calls.add("more"); }
                });
        RefreshableListView listView = list.getListView();
        // Load-more is switched on before the adapter is set, so the first layout can already ask
        // for the next page.
        listView.setLoadMoreEnabled(true);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        list.setStatus(CommonListView.ListStatus.IDLE);
        final int[] clicked = {-1};
        listView.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        layout(activity);
        // Position 0 is the header row, so the first item, a, sits at position 1.
        assertEquals("a", listView.getItemAtPosition(1));
        // The click listener gets the raw position, 1, unchanged; converting it to an item index
        // is left to the screens.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        assertEquals(1, clicked[0]);
        // The whole short page is in sight: one load-more until the page arrives.
        assertEquals(Arrays.asList("more"), calls);
        // A second layout while the first load-more is still pending must not ask again.
        layout(activity);
        assertEquals(1, calls.size());
        // Completing the load re-arms load-more; requestLayout makes the next pass check the end
        // again, so the count goes from 1 to 2.
        listView.onLoadMoreComplete();
        listView.requestLayout();
        layout(activity);
        assertEquals(2, calls.size());
        listView.onLoadMoreComplete();
        // With load-more disabled, a layout that still shows the end adds no call, and the count
        // stays at 2.
        listView.setLoadMoreEnabled(false);
        listView.requestLayout();
        layout(activity);
        assertEquals(2, calls.size());
    }

    /** A group with neither title nor rows does not hide the next group's title row. */
    @Test
    public void aTitleAfterAnEmptyUntitledGroupIsStillATitleRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanHistoryAdapter adapter = new ScanHistoryAdapter(activity);
        // An untitled group with no barcodes adds no rows, so the next group's title takes
        // position 0.
        adapter.addGroup("", new ArrayList<Barcode>());
        Barcode code = new Barcode();
        code.barcodeValue = "6901234567892";
        adapter.addGroup("今天", Arrays.asList(code));
        // Title rows are disabled, so position 0 cannot be clicked, while the barcode row at
        // position 1 can.
        assertFalse(adapter.isEnabled(0));
        assertEquals("今天", ((TextView) adapter.getView(0, null, new FrameLayout(activity))).getText().toString());
        assertTrue(adapter.isEnabled(1));
    }

    /**
     * Measures the decor view exactly at 480 by 800, lays it out, then idles the main looper so
     * callbacks posted during layout, such as load-more, run before the test checks them.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void gotoScreensCarryTheExtrasTheyRead() {
        Application app = RuntimeEnvironment.getApplication();
        // Started from the Application context, so the intent must carry FLAG_ACTIVITY_NEW_TASK
        // along with the URL and TITLE extras.
        ActivityUtility.gotoMyWebViewActivity(app, "http://www.shopcompare.example/p", "T");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("http://www.shopcompare.example/p", web.getStringExtra(MyWebViewActivity.URL));
        assertEquals("T", web.getStringExtra(MyWebViewActivity.TITLE));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // From an activity, the login screen is started for a result with request code 5, and the
        // true flag reaches it as SHOW_HELP_DIALOG.
        ActivityUtility.gotoRequestLoginActivity(activity, true, 5);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestLoginInActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(5, login.requestCode);
        assertTrue(login.intent.getBooleanExtra(RequestLoginInActivity.SHOW_HELP_DIALOG, false));
    }
}
