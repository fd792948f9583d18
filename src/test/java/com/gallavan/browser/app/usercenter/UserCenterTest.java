/*
 * Tests the user-centre features against the stub server: a price drop on collected products
 * posting a notification that leads to the news centre and the where-to-buy list, reading,
 * changing and validating the reminder email, announcement paging on two screens, image mode and
 * cache clearing in settings, and feedback checks and failure. Steps.fresh() runs before and after
 * each test, and tearDown re-registers NetworkRoutes so a route replaced with a 503 does not carry
 * into the next test. Steps helpers sign in, collect products and read list rows.
 */
package com.gallavan.browser.app.usercenter;

import static com.gallavan.browser.app.TestSupport.waitFor;
import static com.gallavan.browser.app.collects.Steps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.FeedbackActivity;
import com.gallavan.browser.app.Activities.ProductWhereBuyActivity;
import com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity;
import com.gallavan.browser.app.Activities.UserCenter.SetEmailActivity;
import com.gallavan.browser.app.Activities.UserCenter.SettingsActivity;
import com.gallavan.browser.app.Service.RemindsPullService;
import com.gallavan.browser.app.Activities.UserCenter.SystemNewsActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.FileUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.collects.Steps;
import com.gallavan.browser.app.server.NetworkRoutes;
import com.gallavan.browser.app.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Read once fresh() has run; tests use it to change routes and read recorded requests.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        Steps.fresh();
        server = StubServer.get();
    }

    @After
    public void tearDown() throws Exception {
        // Back to the stand-in's own answers after a test made one fail.
        new NetworkRoutes().register(server);
        // Fresh again after re-registering, so the next test also starts without this test's data.
        Steps.fresh();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPriceDropOnACollectedProductIsNotifiedAndOpensTheNewsCentre() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Steps.signIn("buyer@example.com");
        Steps.collect("1004");
        Steps.collect("1005");
        // computeIfAbsent makes the shared prices map if no route has made it yet; keys are the
        // product ids passed to collect, the same value later sent as url_crc.
        Map<String, String> prices = (Map<String, String>) server.state.computeIfAbsent("prices",
                k -> new ConcurrentHashMap<String, String>());
        prices.put("1004", "299.00");
        prices.put("1005", "79.00");
        // Collecting started RemindsPullService; Robolectric only records the start, so the
        // service is built from that intent and run by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RemindsPullService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(RemindsPullService.class, start).create().startCommand(0, 1);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The reminder notification is found by its fixed id once the service's reply is handled.
        waitFor(() -> shadowOf(notifications).getNotification(49837139) != null);
        Notification n = shadowOf(notifications).getNotification(49837139);
        assertEquals("购物党降价提醒", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("晨光 移动电源 10000mAh 降价了", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The reminder request carries the signed-in email.
        assertEquals("buyer@example.com", server.last("/app/remind").param("email"));
        // The service also schedules an alarm for its next pull.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MyNewsCenterActivity centre = Robolectric.buildActivity(MyNewsCenterActivity.class, tap).setup().get();
        ListView list = centre.findViewById(R.id.list_view_remind_news).findViewById(R.id.list_view);
        waitFor(() -> rows(list).contains("晨光 移动电源 10000mAh 降价了"));
        // The price set as "79.00" is shown as 79.0.
        assertTrue(rows(list).contains("现价:79.0"));
        assertFalse(rows(list).contains("蓝牙耳机"));
        // The reminder tab's button is disabled while that tab is selected.
        assertFalse(centre.findViewById(R.id.remind_news).isEnabled());
        // Steps.position finds the row whose text contains the given words; clicking it opens
        // where-to-buy for product 1005.
        list.performItemClick(null, Steps.position(list, "降价了"), 0);
        Intent whereBuy = shadowOf(centre).getNextStartedActivity();
        assertEquals("1005", whereBuy.getStringExtra("url_crc"));
        ListView markets = Robolectric.buildActivity(ProductWhereBuyActivity.class, whereBuy).setup().get()
                .findViewById(R.id.list_view);
        waitFor(() -> rows(markets).contains("苏宁 79.0"));
    }

    @Test
    public void reminderEmailIsReadAndChanged() throws Exception {
        Steps.signIn("buyer@example.com");
        SetEmailActivity activity = Robolectric.setupActivity(SetEmailActivity.class);
        EditText email = activity.findViewById(R.id.email);
        // The screen fills the email from the server, so the signed-in address appears only after
        // the reply.
        waitFor(() -> "buyer@example.com".equals(email.getText().toString()));
        assertEquals(activity.getString(R.string.set_email_info_2), ((TextView) activity.findViewById(R.id.info)).getText());

        email.setText("alerts@example.com");
        activity.findViewById(R.id.submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "提交成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // The changed address is sent as new_email.
        assertEquals("alerts@example.com", server.last("/app/check_remind_email/").param("new_email"));
        SetEmailActivity again = Robolectric.setupActivity(SetEmailActivity.class);
        // A new screen reads the changed address back from the server.
        waitFor(() -> "alerts@example.com".equals(((EditText) again.findViewById(R.id.email)).getText().toString()));
    }

    @Test
    public void aReminderEmailThatCannotBeSentLeavesTheScreenUsable() throws Exception {
        Steps.signIn("buyer@example.com");
        SetEmailActivity activity = Robolectric.setupActivity(SetEmailActivity.class);
        EditText email = activity.findViewById(R.id.email);
        waitFor(() -> "buyer@example.com".equals(email.getText().toString()));
        // Replaced only after the email has loaded, so just the submit fails.
        server.route(NetworkRoutes.APP, "/app/check_remind_email", r -> StubServer.Reply.status(503, "busy"));
        email.setText("alerts@example.com");
        activity.findViewById(R.id.submit).performClick();
        waitFor(() -> activity.getString(R.string.default_network_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no progress dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnchangedOrMalformedReminderEmailIsNotSent() throws Exception {
        Steps.signIn("buyer@example.com");
        SetEmailActivity activity = Robolectric.setupActivity(SetEmailActivity.class);
        EditText email = activity.findViewById(R.id.email);
        waitFor(() -> "buyer@example.com".equals(email.getText().toString()));
        // Submitting the unchanged address only shows a toast.
        activity.findViewById(R.id.submit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前邮箱已可接收降价提醒邮件"));
        // Missing a top-level domain, so it is refused before any request.
        email.setText("alerts@example");
        activity.findViewById(R.id.submit).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // The last email request is still the screen's initial check, proving neither submit
        // reached the server.
        assertEquals("check", server.last("/app/check_remind_email/").param("action"));
    }

    @Test
    public void announcementsListOnBothNewsScreensWithPaging() {
        SystemNewsActivity system = Robolectric.setupActivity(SystemNewsActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyNewsCenterActivity.class)
                .putExtra(MyNewsCenterActivity.TAB_POSITION, 1);
        MyNewsCenterActivity centre = Robolectric.buildActivity(MyNewsCenterActivity.class, intent).setup().get();
        for (ListView list : new ListView[] {system.findViewById(R.id.list_view),
                centre.findViewById(R.id.list_view_system_news).findViewById(R.id.list_view)}) {
            // Page 1 is loaded on open; the row checked next is only on page 2.
            waitFor(() -> rows(list).contains("比价助手2.0发布"));
            assertFalse(rows(list).contains("2026-12-02"));
            // Scrolling to the end asks for the next page, sent as pg=2.
            Steps.scrollToEnd(list);
            waitFor(() -> rows(list).contains("2026-12-02"));
            assertEquals("2", server.last("/app/announcement").param("pg"));
        }
        // Opened with TAB_POSITION 1, the system tab is selected, so its button is disabled.
        assertFalse(centre.findViewById(R.id.system_news).isEnabled());
    }

    @Test
    public void imageModeIsStoredAndCacheCleared() throws Exception {
        File dir = new File(FileUtility.getTempImagePath());
        dir.mkdirs();
        // The directory is emptied first so the size counts only the 3 × 1024-byte file written
        // next, shown as 3KB.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        Files.write(new File(dir, "a.jpg").toPath(), new byte[3 * 1024]);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        Preference cache = settings.getPreferenceManager().findPreference("cache");
        assertEquals("所占空间:3KB", cache.getSummary());
        ListPreference mode = (ListPreference) settings.getPreferenceManager().findPreference("image_mode");
        assertEquals("当前:总是显示图片", mode.getSummary());

        String wifi = settings.getString(R.string.image_mode_wifi);
        // Calls the change listener directly, as choosing a list entry would, to store the mode
        // and update the summary.
        mode.getOnPreferenceChangeListener().onPreferenceChange(mode, wifi);
        assertEquals(wifi, SharedPreUtility.getSharedPre(settings).getImageMode());
        assertEquals("当前:" + wifi, mode.getSummary());
        // Clicking the cache entry deletes the files, resets the size to 0KB and shows a toast.
        cache.getOnPreferenceClickListener().onPreferenceClick(cache);
        assertEquals(0, dir.listFiles().length);
        assertEquals("所占空间:0KB", cache.getSummary());
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackReachesTheServerAndAnEmptyOneIsRefused() {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        ((TextView) feedback.findViewById(R.id.content)).setText("   ");
        // Content of only spaces is refused like empty content.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());

        ((TextView) feedback.findViewById(R.id.content)).setText("比价结果很准");
        ((TextView) feedback.findViewById(R.id.contact)).setText("qq 12345");
        feedback.findViewById(R.id.submit).performClick();
        waitFor(feedback::isFinishing);
        StubServer.Request sent = server.last("/app/android_feedback");
        // The content is sent as contents and the contact as title.
        assertEquals("比价结果很准", sent.param("contents"));
        assertEquals("qq 12345", sent.param("title"));
        assertEquals(feedback.getString(R.string.feedback_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackThatCannotBeSentIsKeptOnTheScreen() {
        // The route fails before the screen opens, so the first submit meets the 503.
        server.route(NetworkRoutes.AUTH, "/app/android_feedback", r -> StubServer.Reply.status(503, "busy"));
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        ((TextView) feedback.findViewById(R.id.content)).setText("比价结果很准");
        feedback.findViewById(R.id.submit).performClick();
        waitFor(() -> feedback.getString(R.string.default_network_error).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays open with the typed content kept.
        assertFalse(feedback.isFinishing());
        assertEquals("比价结果很准", ((TextView) feedback.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void feedbackOverTheLengthLimitsIsRefused() {
        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        ((TextView) feedback.findViewById(R.id.content)).setText(new String(new char[513]).replace('\0', 'a'));
        // 513 characters is over the 500 limit.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("内容限制在500字以内", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.content)).setText("好");
        ((TextView) feedback.findViewById(R.id.contact)).setText(new String(new char[65]).replace('\0', '1'));
        // 65 characters is over the 50 limit for the contact field.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("联系方式限制在50字以内", ShadowToast.getTextOfLatestToast());
        // Null shows neither refused submit sent a request.
        assertNull(server.last("/app/android_feedback"));
        assertTrue(!feedback.isFinishing());
    }
}
