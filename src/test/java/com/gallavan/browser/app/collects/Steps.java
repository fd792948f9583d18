package com.gallavan.browser.app.collects;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.MyWebViewActivity;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperationScheduler;
import com.gallavan.browser.app.Network.WebOperations.RegisterOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Service.RemindsPullService;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.server.NetworkRoutes;
import com.gallavan.browser.app.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps of the collects and user-centre tests: signing in, collecting, reading and driving lists. */
public final class Steps {

    private Steps() {
    }

    /** The visible texts of every row the list's adapter gives, rows split by newlines. */
    public static String rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The list position of the first row whose texts contain the given text, or -1. */
    public static int position(ListView list, String text) {
        String[] rows = rows(list).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Scrolls the last row to the top, as the user does to reach the end and load the next page. */
    public static void scrollToEnd(ListView list) {
        list.setSelectionFromTop(list.getCount() - 2, 0);
        TestSupport.waitFor(() -> true);
    }

    /** Long-presses a row, as the user does, and confirms the dialog it opens. */
    public static void longPressAndConfirm(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resets the stand-in, drops the app's singletons, which would keep an earlier test's context, and
     * forgets the reminder service's last run, which would keep a login from starting it.
     */
    public static void fresh() throws Exception {
        StubServer.get().reset();
        java.lang.reflect.Field lastRun = RemindsPullService.class.getDeclaredField("lastActiveTime");
        lastRun.setAccessible(true);
        lastRun.set(null, 0L);
        for (Class<?> c : new Class<?>[] {User.class, com.gallavan.browser.app.Utility.SharedPreUtility.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Registers a user on the stand-in and keeps the session in User, as the login screen does. */
    public static User signIn(String email) {
        AtomicReference<Object> reply = new AtomicReference<>();
        new WebOperationScheduler(RuntimeEnvironment.getApplication()).sendOperation(new RegisterOperation(email,
                email.substring(0, email.indexOf('@')), "secret1", new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                        reply.set(result.getResponseContent());
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation op, Exception e) {
                        reply.set("failed");
                    }
                }));
        TestSupport.waitFor(() -> reply.get() != null);
        User user = User.getUser(RuntimeEnvironment.getApplication());
        user.setEmail(email);
        user.setUserId(String.valueOf(reply.get()).substring(2));
        user.setAuth(user.getCookie().split(";")[0].replace("plt_auth=", ""));
        user.setIsLoggedIn(true);
        return user;
    }

    /** Opens a store's product page in the web view, which loads it as the WebView host would. */
    public static MyWebViewActivity visit(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebViewActivity.class)
                .putExtra(MyWebViewActivity.URL, url);
        MyWebViewActivity web = Robolectric.buildActivity(MyWebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return web;
    }

    /** Collects a product for the signed-in user through the web view's plug-in, on its main store's page. */
    public static void collect(String dpId) {
        JsonObject product = NetworkRoutes.product(dpId);
        String url = null;
        for (JsonElement offer : product.getAsJsonArray("offers")) {
            if (url == null && offer.getAsJsonObject().get("site_id").equals(product.get("site_id"))) {
                url = offer.getAsJsonObject().get("url").getAsString();
            }
        }
        MyWebViewActivity web = visit(url);
        TestSupport.waitFor(() -> web.findViewById(R.id.plugin_bottom_content_view).getVisibility() == View.VISIBLE);
        web.findViewById(R.id.navi_bottom_collect_view).performClick();
        TestSupport.waitFor(() -> NetworkRoutes.collects(StubServer.get(),
                User.getUser(web).getEmail()).containsKey(dpId));
    }
}
