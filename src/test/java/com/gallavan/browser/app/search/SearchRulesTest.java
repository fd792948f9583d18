/*
 * Robolectric tests of the rules that search and scan depend on. They cover the market choice and
 * how it is saved; the history list's copy, clear and confirm behaviour; the vibration and beep
 * after a scan, and how a code's kind and text pick the next screen; check-digit validation;
 * refusal of the camera permission; retrying after a failed lookup; parsing of the saved scan
 * history; and the rule that a submission needs a description. setUp resets shared state exactly
 * as in the job tests. Most tests seed preferences through prefs() before building an activity,
 * then assert on views, toasts, dialogs, started intents and the stub server's last request.
 */
package com.gallavan.browser.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.CaptureActivity;
import com.gallavan.browser.app.Activities.QRCodeScanResultActivity;
import com.gallavan.browser.app.Activities.SearchActivity;
import com.gallavan.browser.app.Activities.SearchByTaobaoActivity;
import com.gallavan.browser.app.Activities.SubmitBarcodeActivity;
import com.gallavan.browser.app.Activities.TabHostActivity;
import com.gallavan.browser.app.Activities.UserCenter.ScanHistoryActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.Utility.HelperUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.server.StubServer;
import com.google.zxing.BarcodeFormat;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** The rules and branches search and scan rest on. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    private final StubServer server = StubServer.get();

    @Before
    public void setUp() throws Exception {
        ScanSupport.fresh();
    }

    /**
     * Because the reset clears the singleton, the first call in each test creates it again; the
     * activities built afterwards then read whatever this object has stored.
     */
    private static SharedPreUtility prefs() {
        return SharedPreUtility.getSharedPre(RuntimeEnvironment.getApplication());
    }

    @Test
    public void chosenMarketIsShownKeptAndSearched() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The market row opens a dialog with one view per market; clicking one stores its key.
        search.findViewById(R.id.search_maret_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.jd_view).performClick();
        assertEquals("jd", prefs().getMarketSearchType());

        // A new SearchActivity shows that the chosen market is read back from preferences when the
        // screen is created, not only kept in the old screen.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("京东", ((TextView) search.findViewById(R.id.search_market_info)).getText().toString());
        EditText edit = search.findViewById(R.id.search_edit);
        assertEquals("去京东搜索", edit.getHint().toString());
        edit.setText("  手机 壳 ");
        // ENTER on key down alone must not search; the search fires on key up.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(search).peekNextStartedActivity());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The keyword is trimmed at both ends but keeps its inner space, which encodes as +.
        assertEquals("http://m.jd.com/ware/search.action?keyword=%E6%89%8B%E6%9C%BA+%E5%A3%B3",
                shadowOf(search).getNextStartedActivity().getStringExtra("url"));
        // History holds the trimmed keyword too.
        assertEquals(Arrays.asList("手机 壳"), prefs().getSearchHisList());

        // The row the dialog labels 购物党 selects the app's own site.
        search.findViewById(R.id.search_maret_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vip_view).performClick();
        assertEquals("购物党", ((TextView) search.findViewById(R.id.search_market_info)).getText().toString());
        // This dialog row stores the key "gallavan".
        assertEquals("gallavan", prefs().getMarketSearchType());
    }

    @Test
    public void historyRowsCopyIntoTheBoxSuggestionsOpenAndTheFooterClearsAfterAConfirm() throws Exception {
        String[] product = ScanSupport.knownProduct();
        // Entries are added oldest first; the list shows the most recent one at the top.
        prefs().addSearchHisList("旧词");
        prefs().addSearchHisList(ScanSupport.keywordOf(product[1]));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = search.findViewById(R.id.history_list_view).findViewById(R.id.list_view);
        assertEquals(Arrays.asList(ScanSupport.keywordOf(product[1]), "旧词"), ScanSupport.rows(history));

        // The row's "add" icon copies its text into the box, which asks for suggestions.
        View row = ((android.widget.HeaderViewListAdapter) history.getAdapter()).getView(1, null, history);
        // Adapter position 1 is the first row after the list's header, which is the newer entry,
        // the keyword.
        row.findViewById(R.id.add).performClick();
        assertEquals(ScanSupport.keywordOf(product[1]), ((EditText) search.findViewById(R.id.search_edit)).getText().toString());
        ListView sugg = search.findViewById(R.id.search_sugg_list_view).findViewById(R.id.list_view);
        TestSupport.waitFor(() -> ScanSupport.rows(sugg).contains(product[1]));
        // While suggestions are shown, the history list is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.history_list_view).getVisibility());
        // The 1 + offset skips the header, because rows() leaves the header out but item positions
        // include it.
        sugg.performItemClick(null, 1 + ScanSupport.rows(sugg).indexOf(product[1]), 0);
        assertEquals("http://s.m.taobao.com/search.htm?q=" + URLEncoder.encode(product[1], "UTF-8"),
                shadowOf(search).getNextStartedActivity().getStringExtra("url"));
        // A suggestion that was opened becomes the newest history entry.
        assertEquals(product[1], prefs().getSearchHisList().get(0));

        ((EditText) search.findViewById(R.id.search_edit)).setText("");
        // Emptying the box brings the history back: the title just opened, the keyword and the old
        // word.
        List<String> rows = ScanSupport.rows(history);
        assertEquals(3, rows.size());
        // The last adapter position is the footer. It offers to clear the history while entries
        // exist, and after the clear it says there are none.
        View footer = history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history);
        assertEquals("清空搜索历史", ((TextView) footer.findViewById(R.id.name)).getText().toString());
        footer.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is removed until the confirm dialog's positive button is pressed, and even then
        // the clear finishes asynchronously, hence the wait.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> prefs().getSearchHisList().isEmpty());
        assertTrue(ScanSupport.rows(history).isEmpty());
        assertEquals("暂无搜索历史", ((TextView) footer.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void scanSignalsFollowTheSettingsAndTheCodeKindPicksTheScreen() throws Exception {
        // Defaults: vibrate for VIBRATE_DURATION, no beep.
        Intent intent = ScanSupport.scan(BarcodeFormat.UPC_A, "036000291452");
        assertEquals(SearchByTaobaoActivity.class.getName(), intent.getComponent().getClassName());
        // The scanned code is passed on unchanged in the SEARCHVALUE extra.
        assertEquals("036000291452", intent.getStringExtra(SearchByTaobaoActivity.SEARCHVALUE));
        assertEquals(100L, ScanSupport.vibrator().getMilliseconds());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        // A web address on a one-dimensional code is a link, not a waybill.
        intent = ScanSupport.scan(BarcodeFormat.CODE_128, "www.example.org");
        assertEquals(QRCodeScanResultActivity.class.getName(), intent.getComponent().getClassName());
        Activity result = Robolectric.buildActivity(QRCodeScanResultActivity.class, intent).setup().get();
        result.findViewById(R.id.continue_btn).performClick();
        assertEquals(Uri.parse("http://www.example.org"), shadowOf(result).getNextStartedActivity().getData());

        // Plain QR text is shown without a way on.
        intent = ScanSupport.scan(BarcodeFormat.QR_CODE, "WIFI:S:home;;");
        result = Robolectric.buildActivity(QRCodeScanResultActivity.class, intent).setup().get();
        assertEquals("WIFI:S:home;;", ((TextView) result.findViewById(R.id.scan_result)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.continue_btn).getVisibility());
        // Plain text shows no warning line either.
        assertEquals(View.GONE, result.findViewById(R.id.waring_info).getVisibility());
        result.onBackPressed();
        // Going back from the result screen starts the tab host.
        Intent tab = shadowOf(result).getNextStartedActivity();
        assertEquals(TabHostActivity.class.getName(), tab.getComponent().getClassName());
    }

    @Test
    public void aBarcodeIsCheckedByItsLastDigit() {
        // Weighting the first 12 digits 1,3,1,3… from the left gives 6+27+0+3+2+9+4+15+6+21+8+27 =
        // 128, so the check digit is 130 − 128 = 2.
        assertTrue(HelperUtility.verifyBarcode("6901234567892"));
        // For 8 digits the weights run 3,1,… from the left: 27+6+9+8+15+0+21 = 86, and 90 − 86 =
        // 4.
        assertTrue(HelperUtility.verifyBarcode("96385074"));
        assertFalse(HelperUtility.verifyBarcode("6901234567893"));
        // Empty and one-digit inputs must be rejected, not cause an error.
        assertFalse(HelperUtility.verifyBarcode(""));
        assertFalse(HelperUtility.verifyBarcode("5"));
    }

    @Test
    public void withoutTheCameraPermissionTheScreenAsksAndClosesOnRefusal() {
        // The permission is not granted here, so opening the screen must request it.
        CaptureActivity capture = ScanSupport.openCapture();
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        // A denial closes the screen and shows a toast saying the camera can't be opened.
        capture.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(capture.isFinishing());
        assertEquals("无法打开摄像头", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barcodeSearchUsesTheSavedMarketAndRetriesAfterAFailure() throws Exception {
        String[] product = ScanSupport.knownProduct();
        // The saved market decides both the screen title and the URL of the search that follows a
        // barcode lookup.
        prefs().setMarketSearchType("dangdang");
        String port = System.getProperty("http.proxyPort");
        // While the proxy port is 1, the lookup fails, and the screen must switch to its
        // tap-to-retry text.
        System.setProperty("http.proxyPort", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchByTaobaoActivity.class)
                .putExtra(SearchByTaobaoActivity.SEARCHVALUE, product[0]);
        Activity byTitle;
        try {
            byTitle = Robolectric.buildActivity(SearchByTaobaoActivity.class, intent).setup().get();
            assertEquals("当当搜索结果", ((TextView) byTitle.findViewById(R.id.title)).getText().toString());
            TestSupport.waitFor(() -> "加载失败,点击重试".equals(((TextView) byTitle.findViewById(R.id.loading_tip)).getText().toString()));
        } finally {
            // The port is put back before the retry, so the second lookup can reach the stub
            // server.
            System.setProperty("http.proxyPort", port);
        }
        // Tapping the empty view runs the lookup again; success opens the saved market's search
        // for the product title.
        byTitle.findViewById(R.id.empty_view).performClick();
        TestSupport.waitFor(byTitle::isFinishing);
        assertEquals("http://m.dangdang.com/touch/search.php?keyword=" + URLEncoder.encode(product[1], "UTF-8"),
                shadowOf(byTitle).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void scanHistoryListsNewestFirstKeepsUntitledCodesAndReopensASearch() throws Exception {
        // Entries are separated by ";;" and each is "barcode; title". The code without a title
        // must still get a row, while the blank last entry is dropped, which leaves two rows.
        prefs().setScanHistory("6901234567892; 矿泉水;; 6900000000007; ;; ");
        ScanHistoryActivity history = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> ScanSupport.rows(list).size() == 2);
        // The last stored entry is listed first.
        assertEquals(Arrays.asList("6900000000007  ", "6901234567892  矿泉水"), ScanSupport.rows(list));
        // Position 2 is the second row, because the header takes position 0; opening it starts a
        // search for that row's code and closes the history screen.
        list.performItemClick(null, 2, 2);
        Intent again = shadowOf(history).getNextStartedActivity();
        assertEquals("6901234567892", again.getStringExtra(SearchByTaobaoActivity.SEARCHVALUE));
        assertTrue(history.isFinishing());

        ScanHistoryActivity titled = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        // The screen sets its own navigation title, and the back view finishes it.
        assertEquals("扫描历史", ((TextView) titled.findViewById(R.id.navigation_title)).getText().toString());
        titled.findViewById(R.id.top_navigator_back).performClick();
        assertTrue(titled.isFinishing());
    }

    @Test
    public void submitNeedsADescription() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitBarcodeActivity.class)
                .putExtra(SubmitBarcodeActivity.BARCODE, "6900000000007");
        Activity submit = Robolectric.buildActivity(SubmitBarcodeActivity.class, intent).setup().get();
        // With only a barcode in the intent, the title area stays hidden.
        assertEquals(View.GONE, submit.findViewById(R.id.title_layout).getVisibility());
        ((EditText) submit.findViewById(R.id.edit)).setText("   ");
        submit.findViewById(R.id.submit).performClick();
        assertEquals("请您先补充商品信息", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("/app/submitbarcode"));
    }
}
