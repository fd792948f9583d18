/*
 * Robolectric tests that each drive one search or scan job from the first screen to the page it
 * finally opens. Typing a keyword and submitting it, scanning a known or unknown barcode, scanning
 * a link QR code, scanning a waybill and changing capture settings each get one test. setUp resets
 * the stub server, the preferences singleton and the camera flags before every test. A scan test
 * goes through ScanSupport.scan, which draws the code into a camera frame and returns the intent
 * that CaptureActivity starts. The test then builds that next activity from the intent and checks
 * the server request it made (through server.last) and the URL extra of the activity it starts.
 */
package com.gallavan.browser.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.CaptureSettingsActivity;
import com.gallavan.browser.app.Activities.MyWebViewActivity;
import com.gallavan.browser.app.Activities.QRCodeScanResultActivity;
import com.gallavan.browser.app.Activities.SearchActivity;
import com.gallavan.browser.app.Activities.SearchByTaobaoActivity;
import com.gallavan.browser.app.Activities.SelectExpressForCameraBarcodeActivity;
import com.gallavan.browser.app.Activities.SubmitBarcodeActivity;
import com.gallavan.browser.app.Activities.UserCenter.ScanHistoryActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.server.StubServer;
import com.google.zxing.BarcodeFormat;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

/** One test per job of search and scan (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * One server instance shared by every test; server.last(path) returns the most recent request
     * to that path, or null if none was made.
     */
    private final StubServer server = StubServer.get();

    @Before
    public void setUp() throws Exception {
        // Without this, stub server requests, a preferences object bound to an earlier test's
        // context, and flags changed by an earlier test would all carry over.
        ScanSupport.fresh();
    }

    @Test
    public void typingSuggestsAndSubmitOpensMarketSearchAndKeepsHistory() throws Exception {
        // knownProduct returns {barcode, title}; the keyword is the title's first word, so typing
        // it should bring up the full title as a suggestion.
        String[] product = ScanSupport.knownProduct();
        String keyword = ScanSupport.keywordOf(product[1]);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
        ListView sugg = search.findViewById(R.id.search_sugg_list_view).findViewById(R.id.list_view);
        // Suggestions arrive after a server round trip, so the test polls until the full title
        // appears among the rows rather than checking at once.
        TestSupport.waitFor(() -> ScanSupport.rows(sugg).contains(product[1]));
        assertEquals(keyword, server.last("/app/search_sugg/").param("s_product"));

        search.findViewById(R.id.search_btn).performClick();
        Intent web = shadowOf(search).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        // URLEncoder form-encodes the keyword, so a space becomes + and non-ASCII characters
        // become UTF-8 percent escapes; the screen must build the same string.
        assertEquals("http://s.m.taobao.com/search.htm?q=" + URLEncoder.encode(keyword, "UTF-8"), web.getStringExtra("url"));

        // Emptying the box swaps the suggestions back for the history list, which by now holds
        // only the keyword that was just submitted.
        search.findViewById(R.id.clear_btn).performClick();
        ListView history = search.findViewById(R.id.history_list_view).findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_list_view).getVisibility());
        assertEquals(List.of(keyword), ScanSupport.rows(history));
    }

    @Test
    public void knownProductBarcodeSearchesItsTitleAndIsRemembered() throws Exception {
        String[] product = ScanSupport.knownProduct();
        // The scan returns the intent CaptureActivity started; a barcode found in the product data
        // must lead to the title search screen.
        Intent intent = ScanSupport.scan(BarcodeFormat.EAN_13, product[0]);
        assertEquals(SearchByTaobaoActivity.class.getName(), intent.getComponent().getClassName());
        Activity byTitle = Robolectric.buildActivity(SearchByTaobaoActivity.class, intent).setup().get();
        // This screen finishes only after it has looked the barcode up and started the web view,
        // so waiting for isFinishing also waits for that request.
        TestSupport.waitFor(byTitle::isFinishing);
        assertEquals("1", server.last("/app/search/").param("scanner"));
        assertEquals("http://s.m.taobao.com/search.htm?q=" + URLEncoder.encode(product[1], "UTF-8"),
                shadowOf(byTitle).getNextStartedActivity().getStringExtra("url"));

        // The scan history is written in the background, so the test polls the saved string before
        // it opens the history screen.
        TestSupport.waitFor(() -> SharedPreUtility.getSharedPre(byTitle).getScanHistory().contains(product[0]));
        ListView list = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get().findViewById(R.id.list_view);
        TestSupport.waitFor(() -> ScanSupport.rows(list).size() == 1);
        // A history row shows the barcode, two spaces and then the title.
        assertEquals(product[0] + "  " + product[1], ScanSupport.rows(list).get(0));
    }

    @Test
    public void unknownBarcodeIsSubmittedToTheServer() throws Exception {
        // The check digit is valid (6×1 + 9×3 = 33, and 40 − 33 = 7), so the code is accepted as a
        // barcode, yet no product in the stub data carries it.
        String code = "6900000000007";
        Intent intent = ScanSupport.scan(BarcodeFormat.EAN_13, code);
        Activity byTitle = Robolectric.buildActivity(SearchByTaobaoActivity.class, intent).setup().get();
        TestSupport.waitFor(byTitle::isFinishing);
        Intent submitIntent = shadowOf(byTitle).getNextStartedActivity();
        assertEquals(SubmitBarcodeActivity.class.getName(), submitIntent.getComponent().getClassName());

        Activity submit = Robolectric.buildActivity(SubmitBarcodeActivity.class, submitIntent).setup().get();
        assertEquals(code, ((TextView) submit.findViewById(R.id.barcode)).getText().toString());
        ((EditText) submit.findViewById(R.id.edit)).setText("无名矿泉水 550ml");
        submit.findViewById(R.id.submit).performClick();
        // The submit screen starts the web view only after the server has answered, so a started
        // activity also means the request is on record.
        TestSupport.waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
        StubServer.Request sent = server.last("/app/submitbarcode");
        // The form sends the scanned code as barcodevalue and the typed description as title.
        assertEquals(code, sent.form.get("barcodevalue"));
        assertEquals("无名矿泉水 550ml", sent.form.get("title"));
        assertEquals("http://app.shopcompare.example/go/tb?title=" + URLEncoder.encode("无名矿泉水 550ml", "UTF-8") + "&is_mobile",
                shadowOf(submit).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void qrCodeWithUrlShowsResultAndContinues() throws Exception {
        String url = "http://www.example.org/item?id=42";
        // A QR code that holds an http address opens the result screen, which shows the text and
        // offers the continue button.
        Intent intent = ScanSupport.scan(BarcodeFormat.QR_CODE, url);
        Activity result = Robolectric.buildActivity(QRCodeScanResultActivity.class, intent).setup().get();
        assertEquals(url, ((TextView) result.findViewById(R.id.scan_result)).getText().toString());
        View go = result.findViewById(R.id.continue_btn);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        Intent view = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
    }

    @Test
    public void waybillListsCouriersAndOpensTheLookup() throws Exception {
        // A numeric CODE_128 code is treated as a waybill number and routed to the courier list.
        Intent intent = ScanSupport.scan(BarcodeFormat.CODE_128, "773012345678");
        assertEquals(SelectExpressForCameraBarcodeActivity.class.getName(), intent.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(SelectExpressForCameraBarcodeActivity.class, intent).setup().get();
        ListView list = select.findViewById(R.id.list_view);
        // The list shows 20 couriers, with the header left out by rows().
        assertEquals(20, ScanSupport.rows(list).size());
        assertEquals("顺丰速运", ScanSupport.rows(list).get(0));
        // List position 6 is the courier whose lookup type is ems; the scanned number goes into
        // the lookup URL as postid.
        list.performItemClick(null, 6, 6);
        assertEquals("http://m.kuaidi100.com/index_all.html?type=ems&postid=773012345678",
                shadowOf(select).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void changedCaptureSettingsSurviveARestart() throws Exception {
        ActivityController<CaptureSettingsActivity> settings = Robolectric.buildActivity(CaptureSettingsActivity.class).setup();
        ListView prefs = settings.get().getListView();
        shadowOf(prefs).populateItems();
        // Positions 1 and 2 are the two checkboxes, and each click flips its stored value.
        shadowOf(prefs).performItemClick(1); // camera_beep on
        shadowOf(prefs).performItemClick(2); // camera_vibrate off
        settings.pause().stop().destroy();
        // Only the stored preferences survive this reset, so what follows can pass only if they
        // are read back.
        ScanSupport.fresh(); // a new process: the flags' defaults, no preferences object yet

        ScanSupport.scan(BarcodeFormat.CODE_128, "773012345678");
        // One tone and no vibration are the opposite of the defaults that fresh() restored, so the
        // capture screen must have loaded the saved settings.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertFalse(ScanSupport.vibrator().isVibrating());
        CaptureSettingsActivity again = Robolectric.buildActivity(CaptureSettingsActivity.class).setup().get();
        // The settings screen reads its checkboxes back from the same stored values.
        assertTrue(((CheckBoxPreference) again.findPreference("camera_beep")).isChecked());
        assertFalse(((CheckBoxPreference) again.findPreference("camera_vibrate")).isChecked());
    }
}
