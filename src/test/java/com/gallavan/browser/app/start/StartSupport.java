package com.gallavan.browser.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.Manager.AnnounceManager;
import com.gallavan.browser.app.Manager.BaseManager;
import com.gallavan.browser.app.Manager.DailyRequestManager;
import com.gallavan.browser.app.Manager.UpdateManager;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.DeviceUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.server.StubServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the start tests share: a fresh app state per test, Wi-Fi, a clock that follows real time. */
final class StartSupport {

    private StartSupport() {
    }

    /** Resets the stand-in and the app's singletons, which would keep an earlier test's context. */
    static void fresh() throws Exception {
        StubServer.get().reset();
        for (Class<?> c : new Class<?>[] {SharedPreUtility.class, User.class, DeviceUtility.class,
                DailyRequestManager.class, AnnounceManager.class, UpdateManager.class, BaseManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && (f.getType() == c || c == BaseManager.class)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // A device has an id; the announcement request names it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c0ffee01234");
        GallaVanBrowser.isHasNewVersion = false;
        GallaVanBrowser.currentVersionCode = 0;
        GallaVanBrowser.updateUrl = null;
        GallaVanBrowser.updateContent = null;
    }

    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the main looper's clock follow real time, so the app's network replies arrive. */
    static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
