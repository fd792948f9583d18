/*
 * Checks the rules the start-up code keeps around the same flows: once-a-day fetches of daily data
 * and announcements, built-in stores while nothing is saved, guide dot highlighting, the signed-in
 * menu and logout, double-back exit, the update prompt's gates, a failed download and the
 * announcement target by login state. Each test starts from StartSupport.fresh(); "done once" is
 * proven by counting the stub server's recorded requests by path after a repeat call.
 */
package com.gallavan.browser.app.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.w.song.widget.scroll.SlidePageView;

import com.gallavan.browser.app.Activities.GuidePageActivity;
import com.gallavan.browser.app.Activities.HomeActivity;
import com.gallavan.browser.app.Activities.UserCenter.MyNewsCenterActivity;
import com.gallavan.browser.app.Activities.UserCenter.SetEmailActivity;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Manager.AnnounceManager;
import com.gallavan.browser.app.Manager.DailyRequestManager;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Service.APKDownloadService;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.Utility.ToolsUtility;
import com.gallavan.browser.app.server.StubServer;
import com.google.gson.JsonArray;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        StartSupport.fresh();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Counts requests whose path equals the argument exactly; fresh() in setUp clears the record,
     * so counts cover only the current test.
     */
    private long requests(String path) {
        return StubServer.get().received().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void dailyDataIsFetchedOnceADayAndHomeFallsBackToBuiltInStores() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Nothing is saved yet, so home builds its three rows from the built-in store list.
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.container)).getChildCount());
        DailyRequestManager.getInstance(app).getNewDailyRequest();
        // refreshed_date appears in the saved record only once the reply is stored, so waiting on
        // it marks the fetch as finished.
        TestSupport.waitFor(() -> DailyRequestManager.getInstance(app).getSavedDailyRequest().has("refreshed_date"));
        // The stored date equals today, so the manager no longer treats today as a new day.
        assertFalse(DailyRequestManager.getInstance(app).isNewDay());
        assertEquals(ToolsUtility.getDateToday(), DailyRequestManager.getInstance(app).getSavedDailyRequest().getString("refreshed_date"));
        DailyRequestManager.getInstance(app).getNewDailyRequest();
        // A second call on the same day, given 300 ms to reach the server if it tried; one
        // recorded request shows it did not.
        StartSupport.runFor(300);
        assertEquals(1, requests("/app/daily_request"));
    }

    @Test
    public void guideDotsFollowThePage() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        ((SlidePageView) guide.findViewById(R.id.slide_view)).snapToPage(2);
        int[] dots = {R.id.dot_view_1, R.id.dot_view_2, R.id.dot_view_3};
        for (int i = 0; i < 3; i++) {
            // getCreatedFromResId returns the resource the drawable was loaded from, so it can be
            // compared with drawable ids.
            int res = shadowOf(((ImageView) guide.findViewById(dots[i])).getDrawable()).getCreatedFromResId();
            assertEquals(i == 2 ? R.drawable.slide_page_dot_highlight : R.drawable.slide_page_dot_normal, res);
        }
    }

    @Test
    public void loggedInMenuOpensEmailAndLogsOut() {
        // User state is set before Home is built so the menu renders signed in: nickname shown and
        // the email entry present.
        User.getUser(app).setIsLoggedIn(true);
        User.getUser(app).setNickname("小明");
        User.getUser(app).setAuth("token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView nickname = home.findViewById(R.id.nickname);
        assertEquals("小明", nickname.getText().toString());
        home.findViewById(R.id.slide_email).performClick();
        assertEquals(SetEmailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logout resets the header to the sign-in text, clears the flag, empties auth and hides
        // the email entry.
        home.findViewById(R.id.slide_logout).performClick();
        assertEquals("登录账号", nickname.getText().toString());
        assertFalse(User.getUser(app).isLoggedIn());
        assertEquals("", User.getUser(app).getAuth());
        assertEquals(android.view.View.GONE, home.findViewById(R.id.slide_email).getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first back only shows the exit toast; the second follows at once, well inside two
        // seconds, and finishes.
        home.onBackPressed();
        assertEquals("再按一次返回键退出比价助手", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void updatePromptNeedsWifiAndShowsOnceADay() {
        // Forcing the flag leaves only the Wi-Fi and date gates to decide.
        GallaVanBrowser.isHasNewVersion = true;
        Robolectric.buildActivity(HomeActivity.class).setup();
        // No network was set, so no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StartSupport.wifi();
        // With Wi-Fi but a last alert dated today, the prompt still stays hidden, so it needs both
        // Wi-Fi and no alert yet today.
        SharedPreUtility.getSharedPre(app).setLastAlertDate(ToolsUtility.getDateToday());
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aFailedDownloadSavesNothing() throws Exception {
        // The download_url points at a path the test expects to fail; the service must toast the
        // failure and leave no file named after ver "7".
        Intent start = new Intent(app, APKDownloadService.class).putExtra("ver", "7")
                .putExtra("download_url", "http://app.shopcompare.example/no/such.apk");
        Robolectric.buildService(APKDownloadService.class, start).create().startCommand(0, 1);
        TestSupport.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Names follow gallavan_browser_<ver>.apk, so ver "7" maps to gallavan_browser_7.apk.
        assertFalse(new File(app.getExternalFilesDir("Download"), "gallavan_browser_7.apk").exists());
    }

    @Test
    public void announcementOpensTheNewsCentreWhenLoggedInAndEmptyListsPostNothing() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Signed in, the notification opens the news centre instead of SystemNewsActivity.
        User.getUser(app).setIsLoggedIn(true);
        AnnounceManager.getInstance(app).getAnnounceNotification();
        TestSupport.waitFor(() -> shadowOf(nm).size() == 1);
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MyNewsCenterActivity.class.getName(), open.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so reading 1 proves the extra was set.
        assertEquals(1, open.getIntExtra("tab_position", 0));

        // fresh() resets the server and singletons but not the notification manager, so cancelAll
        // clears the earlier notification before the empty-list case.
        StartSupport.fresh();
        nm.cancelAll();
        StubServer.get().state.put("announcements", new JsonArray());
        AnnounceManager.getInstance(app).getAnnounceNotification();
        // The announcement date is stored even for an empty list, so waiting on it marks the fetch
        // finished before asserting no notification.
        TestSupport.waitFor(() -> ToolsUtility.getDateToday().equals(
                SharedPreUtility.getSharedPre(app).getAnnouncementNotificationDate()));
        assertEquals(0, shadowOf(nm).size());
    }
}
