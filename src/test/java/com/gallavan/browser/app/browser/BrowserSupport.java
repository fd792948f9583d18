/*
 * Builds and drives the browser for the tests. It resets shared state between tests and opens the
 * web activity as a Home tile tap would. It feeds page events through the activity's
 * WebViewClient, reads server replies again, and signs users up and in through the app's own
 * operation and screens. Typical order is fresh(), optionally register(), openStore(), then
 * browse() for each page; after a tap that starts the login screen, login() completes it and
 * delivers the result back.
 */
package com.gallavan.browser.app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gallavan.browser.app.Activities.Account.RequestLoginInActivity;
import com.gallavan.browser.app.Activities.HomeActivity;
import com.gallavan.browser.app.Activities.MyWebViewActivity;
import com.gallavan.browser.app.Manager.BaseManager;
import com.gallavan.browser.app.Manager.DailyRequestManager;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperationScheduler;
import com.gallavan.browser.app.Network.WebOperations.RegisterOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.DeviceUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.net.Status;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the browser tests share: a fresh app, a store opened from Home, pages browsed as the host would. */
final class BrowserSupport {

    private BrowserSupport() {
    }

    /** Resets the stand-ins and the app's singletons, which would keep an earlier test's context. */
    static void fresh() throws Exception {
        StubServer.get().reset();
        // The recorded WeChat requests and Weibo posts are cleared, so tests reading the last
        // entry see only their own.
        WXAPIFactory.SENT.clear();
        Status.POSTED.clear();
        signOut();
    }

    /** Drops the app's singletons, which would keep an earlier context or user. */
    static void signOut() throws Exception {
        // For the first four classes, only static fields of the class's own type are set to null;
        // for BaseManager every static field is cleared, whatever its type.
        for (Class<?> c : new Class<?>[] {SharedPreUtility.class, User.class, DeviceUtility.class,
                DailyRequestManager.class, BaseManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || c == BaseManager.class)) {
                    // setAccessible lets the reflective write reach fields that are not public.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Taps the Home tile of the store at url and starts the web view it asks for. */
    static MyWebViewActivity openStore(String url) {
        // A new Home screen is built on every call.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LinearLayout container = home.findViewById(R.id.container);
        int[] tiles = {R.id.market_item_1, R.id.market_item_2, R.id.market_item_3};
        // Each child of the container is a row holding the three tile views; every tile is tapped
        // in turn until one starts the web view with this URL.
        for (int row = 0; row < container.getChildCount(); row++) {
            for (int tile : tiles) {
                container.getChildAt(row).findViewById(tile).performClick();
                // Reading the started intent also removes it from Robolectric's queue, so intents
                // from non-matching tiles do not reach the next check.
                Intent started = shadowOf(home).getNextStartedActivity();
                if (started != null && url.equals(started.getStringExtra(MyWebViewActivity.URL))) {
                    // The web activity is built from the captured intent, so it gets the same URL
                    // extra the app would pass.
                    return Robolectric.buildActivity(MyWebViewActivity.class, started).setup().get();
                }
            }
        }
        // Fails the test when no tile leads to url.
        throw new AssertionError("no Home tile for " + url);
    }

    /** Follows a link to url as the WebView host would: the page loads, then finishes. */
    static MyWebViewActivity browse(MyWebViewActivity web, String url) {
        WebView view = web.findViewById(R.id.webview);
        // The link is offered to shouldOverrideUrlLoading as a tapped link would be, and then
        // reported finished, so the activity sees both events for the new URL.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        finished(web, url);
        return web;
    }

    static void finished(MyWebViewActivity web, String url) {
        WebView view = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, url);
        TestSupport.waitFor(() -> true);
    }

    /** Asks the stand-in again what it answered the app's last request to the path. */
    static JsonObject refetch(String path) throws Exception {
        // The loop keeps overwriting r, so the newest request whose path starts with the prefix
        // wins; with no match r stays null and the next line throws.
        StubServer.Request r = null;
        for (StubServer.Request q : StubServer.get().received()) {
            if (q.path.startsWith(path)) {
                r = q;
            }
        }
        // Sends the request again with the same host, path and raw query, and parses the reply as
        // a JSON object.
        return JsonParser.parseString(fetch("http://" + r.host + r.path + "?" + r.rawQuery)).getAsJsonObject();
    }

    static String pageTitle(String url) throws Exception {
        // Non-greedy match of the first title element; . does not match line breaks, so the title
        // must sit on one line.
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(fetch(url));
        assertTrue(m.find());
        // The captured text is trimmed before callers compare it with the screen.
        return m.group(1).trim();
    }

    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole body and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Makes WeChat installed, reporting the given API level. */
    static void installWeChat(int apiLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // The given level is stored as the versionCode of the installed package.
        info.versionCode = apiLevel;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Registers a user on the stand-in through the app's own operation, then signs out. */
    static void register(String email, String password) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The operation runs through the app's scheduler; the callback flags success, and a
        // failure ends the test with an AssertionError wrapping the exception.
        new WebOperationScheduler(RuntimeEnvironment.getApplication()).sendOperation(
                new RegisterOperation(email, "买家ab", password, new WebOperation.WebOperationCallback() {
                    public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult r) {
                        done.set(true);
                    }

                    public void operationExecutedFailed(WebOperation op, Exception e) {
                        throw new AssertionError(e);
                    }
                }));
        // Polls until the success callback has set the flag.
        TestSupport.waitFor(done::get);
        // Signing out after registering leaves the app with no user, so later taps that need a
        // user go through login.
        signOut();
    }

    /** Signs in through the login screen the activity started, and hands its result back. */
    static void login(Activity from, String email, String password) {
        // Takes the next started activity and requires it to be the login screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(RequestLoginInActivity.class.getName(), intent.getComponent().getClassName());
        RequestLoginInActivity login = Robolectric.buildActivity(RequestLoginInActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Waits until the login screen is finishing, after which its result code and intent are
        // read.
        TestSupport.waitFor(login::isFinishing);
        // Hands the login result to the activity that started the screen, as the system would.
        shadowOf(from).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TestSupport.waitFor(() -> true);
    }
}
