/*
 * Drives the start-up flows end to end under Robolectric against the StubServer: welcome routing
 * to the guide or home, home's slide menu and navigation buttons, store tiles, the update prompt
 * and APK download, and the daily announcement notification. Each test begins with
 * StartSupport.fresh(), so preferences, manager singletons and recorded server requests from one
 * test cannot steer the next. The app's network replies arrive asynchronously, so the tests wait
 * with StartSupport.runFor, which advances the main looper in step with real time, or with
 * TestSupport.waitFor polling a condition.
 */
package com.gallavan.browser.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Account.RequestLoginInActivity;
import com.gallavan.browser.app.Activities.CaptureActivity;
import com.gallavan.browser.app.Activities.FeedbackActivity;
import com.gallavan.browser.app.Activities.GuidePageActivity;
import com.gallavan.browser.app.Activities.HomeActivity;
import com.gallavan.browser.app.Activities.MyHistoryActivity;
import com.gallavan.browser.app.Activities.MyWebViewActivity;
import com.gallavan.browser.app.Activities.SearchActivity;
import com.gallavan.browser.app.Activities.UserCenter.SettingsActivity;
import com.gallavan.browser.app.Activities.UserCenter.SystemNewsActivity;
import com.gallavan.browser.app.Activities.WelcomeActivity;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Manager.AnnounceManager;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Service.APKDownloadService;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.server.StartRoutes;
import com.gallavan.browser.app.server.StubServer;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * The Robolectric application, read again in each setUp after the reset.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The reset must come first, so that every activity built below starts with no saved guide
        // flag, user or daily data.
        StartSupport.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts Welcome and returns the activity it routes to after 1.5 s. */
    private Intent welcomeRoute() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper 1.6 s in 50 ms steps, just past the 1.5 s delay before Welcome
        // routes, so the delayed start has already run.
        StartSupport.runFor(1600);
        // If the route never fired, this fails here instead of as a null intent in the caller.
        assertTrue(welcome.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each later call sees only newer
        // starts.
        return shadowOf(welcome).getNextStartedActivity();
    }

    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Each row in the container holds three name slots; a slot counts only while its parent tile
     * is VISIBLE, so a row with two visible tiles adds two names, not three.
     */
    private List<String> tileNames(HomeActivity home) {
        List<String> names = new ArrayList<>();
        LinearLayout container = home.findViewById(R.id.container);
        int[] ids = {R.id.market_item_name_1, R.id.market_item_name_2, R.id.market_item_name_3};
        for (int row = 0; row < container.getChildCount(); row++) {
            for (int id : ids) {
                TextView name = container.getChildAt(row).findViewById(id);
                if (((android.view.View) name.getParent()).getVisibility() == android.view.View.VISIBLE) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    @Test
    public void firstRunGoesThroughGuideToHomeWithTheStandInStores() throws Exception {
        // On a fresh state no guide flag is stored, so Welcome routes to the guide.
        Intent next = welcomeRoute();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        // Finishing the guide both starts Home and stores the flag checked below;
        // secondRunGoesStraightToHome relies on that flag.
        guide.findViewById(R.id.finish_btn).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedPreUtility.getSharedPre(app).isGuidePageShowed());
        List<String> expected = new ArrayList<>();
        // Expected names are read from the same stores.json the stub server serves, so the test
        // follows that file's content.
        for (JsonElement s : StubServer.data("stores.json").getAsJsonArray()) {
            expected.add(s.getAsJsonObject().get("name").getAsString());
        }
        List<String> shown = tileNames(home());
        assertTrue(shown.size() > 0);
        // Only containment is checked: home may show fewer stores than the file holds, but at
        // least one and none outside it.
        assertTrue(expected.containsAll(shown));
    }

    @Test
    public void secondRunGoesStraightToHome() throws Exception {
        Intent guide = welcomeRoute();
        Robolectric.buildActivity(GuidePageActivity.class, guide).setup().get().findViewById(R.id.finish_btn).performClick();
        // The guide flag stored by the click above makes this second Welcome skip the guide.
        assertEquals(HomeActivity.class.getName(), welcomeRoute().getComponent().getClassName());
    }

    @Test
    public void slideMenuOpensFromMoreAndEachEntryOpensItsScreen() throws Exception {
        // With this version code set, the update entry at the end waits for the already-latest
        // toast and not for a new-version prompt.
        GallaVanBrowser.currentVersionCode = 16013001;
        HomeActivity home = home();
        home.findViewById(R.id.top_navigator_more).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        // Each row pairs a menu view id with the activity its click must start; with no user
        // signed in after fresh(), the account header and collect both lead to the login request
        // screen.
        Object[][] entries = {
                {R.id.slide_account_top_view, RequestLoginInActivity.class},
                {R.id.slide_my_history, MyHistoryActivity.class},
                {R.id.slide_my_collect, RequestLoginInActivity.class},
                {R.id.slide_news_center, SystemNewsActivity.class},
                {R.id.slide_setting, SettingsActivity.class},
                {R.id.slide_feedback, FeedbackActivity.class},
        };
        for (Object[] e : entries) {
            home.findViewById((Integer) e[0]).performClick();
            // Because the intent is removed when read, each iteration checks only the click it
            // just made.
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.slide_share).performClick();
        // Share goes through a chooser, so only the action is checked, not a component.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.slide_review).performClick();
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
        home.findViewById(R.id.slide_mode).performClick();
        // Null shows the mode entry started nothing, and also that each earlier click started
        // exactly one activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.slide_update).performClick();
        // The version check replies asynchronously, so the toast is polled for instead of read at
        // once.
        TestSupport.waitFor(() -> "当前版本已为最新!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void topAndBottomButtonsOpenTheirScreens() {
        HomeActivity home = home();
        Object[][] buttons = {
                {R.id.top_navigator_search, SearchActivity.class},
                {R.id.top_navigator_scan, CaptureActivity.class},
                {R.id.navigator_bottom_collect_view, RequestLoginInActivity.class},
                {R.id.navigator_bottom_history_view, MyHistoryActivity.class},
                {R.id.navigator_popup_history, MyHistoryActivity.class},
        };
        for (Object[] b : buttons) {
            home.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.navigator_popup_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT; it is unpacked to check
        // ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void aTileOpensTheWebViewOnItsStoreUrl() throws Exception {
        HomeActivity home = home();
        // First row's first tile; the url and title extras below are those of the first store home
        // lists when no daily data is saved.
        LinearLayout row = (LinearLayout) ((LinearLayout) home.findViewById(R.id.container)).getChildAt(0);
        row.findViewById(R.id.market_item_1).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.taobao.com/", web.getStringExtra("url"));
        assertEquals("淘宝网", web.getStringExtra("title"));
    }

    @Test
    public void aNewerVersionPromptsAndDownloadSavesTheApk() throws Exception {
        // The update prompt needs Wi-Fi; StartRulesTest shows that without it no dialog appears.
        StartSupport.wifi();
        // The installed build is one older than the stand-in's latest (the app's own version).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 16013000;
        welcomeRoute();
        // Welcome starts the version check; the static flag flips only once the reply is handled.
        TestSupport.waitFor(() -> GallaVanBrowser.isHasNewVersion);
        HomeActivity home = home();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(prompt).getTitle().toString());
        // The positive button starts the download service; idle runs work the click queued on the
        // main looper before the started service is read.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(home).getNextStartedService();
        assertEquals(APKDownloadService.class.getName(), start.getComponent().getClassName());
        assertEquals("16013001", start.getStringExtra("ver"));
        // Robolectric records started services without running them, so the service is built from
        // the captured intent and its command run by hand.
        Robolectric.buildService(APKDownloadService.class, start).create().startCommand(0, 1);
        // The file name embeds the ver extra: "16013001" gives gallavan_browser_16013001.apk in
        // the external Download dir.
        File apk = new File(app.getExternalFilesDir("Download"), "gallavan_browser_16013001.apk");
        TestSupport.waitFor(() -> apk.length() > 0);
        // peek does not remove the intent, so the following get still returns the install intent.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void anAnnouncementIsNotifiedOnceADay() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first call of the day asks the server and posts one notification.
        AnnounceManager.getInstance(app).getAnnounceNotification();
        TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        String title = StartRoutes.announcements(StubServer.get()).get(0).getAsJsonObject().get("title").getAsString();
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
        // With no user signed in, a tap on the notification opens SystemNewsActivity.
        assertEquals(SystemNewsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        AnnounceManager.getInstance(app).getAnnounceNotification();
        // A second call on the same day, given 300 ms for any request to land; a count of 1 shows
        // it did not contact the server again.
        StartSupport.runFor(300);
        long requests = StubServer.get().received().stream().filter(r -> r.path.equals("/app/announcement")).count();
        assertEquals(1, requests);
    }
}
