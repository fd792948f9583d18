package com.gallavan.browser.app.collects;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperationScheduler;
import com.gallavan.browser.app.Network.WebOperations.RegisterOperation;
import com.gallavan.browser.app.Network.WebOperations.RequestAddCollectProductOperation;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.User.User;

import java.util.concurrent.atomic.AtomicReference;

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
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), sb);
            if (sb.toString().contains(text)) {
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
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends an operation through the app's scheduler and waits for its reply text. */
    public static String send(WebOperation operation, AtomicReference<Object> reply) {
        new WebOperationScheduler(RuntimeEnvironment.getApplication()).sendOperation(operation);
        TestSupport.waitFor(() -> reply.get() != null);
        return String.valueOf(reply.get());
    }

    private static WebOperation.WebOperationCallback into(AtomicReference<Object> reply) {
        return new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                reply.set(result.getResponseContent());
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception e) {
                reply.set(e);
            }
        };
    }

    /** Registers a user on the stand-in and keeps the session in User, as the login screen does. */
    public static User signIn(String email) throws Exception {
        java.lang.reflect.Field current = User.class.getDeclaredField("user");
        current.setAccessible(true);
        current.set(null, null);
        AtomicReference<Object> reply = new AtomicReference<>();
        String result = send(new RegisterOperation(email, "用户" + email.hashCode() % 1000, "secret1", into(reply)), reply);
        User user = User.getUser(RuntimeEnvironment.getApplication());
        user.setEmail(email);
        user.setUserId(result.substring(2));
        user.setAuth(user.getCookie().split(";")[0].replace("plt_auth=", ""));
        user.setIsLoggedIn(true);
        return user;
    }

    /** Collects a product for the signed-in user, as the web view's plug-in does. */
    public static String collect(String dpId) {
        User user = User.getUser(RuntimeEnvironment.getApplication());
        AtomicReference<Object> reply = new AtomicReference<>();
        return send(new RequestAddCollectProductOperation(user.getEmail(), user.getAuth(), dpId, into(reply)), reply);
    }
}
