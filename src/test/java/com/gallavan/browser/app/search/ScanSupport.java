package com.gallavan.browser.app.search;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.os.Vibrator;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.CaptureActivity;
import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.TestSupport;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.gallavan.browser.app.server.StubServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** What the search tests share: a fresh app state and a camera frame showing a code. */
final class ScanSupport {

    private ScanSupport() {
    }

    /** Resets the stand-in and the preferences singleton, which would keep an earlier test's context. */
    static void fresh() throws Exception {
        StubServer.get().reset();
        Field f = SharedPreUtility.class.getDeclaredField("sharedPreUtility");
        f.setAccessible(true);
        f.set(null, null);
        // A new process starts from the flags' defaults.
        GallaVanBrowser.camera_beep = false;
        GallaVanBrowser.camera_vibrate = true;
        GallaVanBrowser.camera_flash_mode_torch = false;
    }

    /** The texts of a list's rows (the first text of each row), without the list's header. */
    static List<String> rows(ListView list) {
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(firstText(adapter.getView(i, null, list)));
        }
        return rows;
    }

    private static String firstText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String text = firstText(((ViewGroup) v).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /** The first product of the stand-in's data that has a barcode: {barcode, title}. */
    static String[] knownProduct() {
        for (JsonElement e : StubServer.data("products.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("barcode")) {
                return new String[] {p.get("barcode").getAsString(), p.get("title").getAsString()};
            }
        }
        throw new IllegalStateException("no product with a barcode");
    }

    /** A word of a title that one types to find it: its first word. */
    static String keywordOf(String title) {
        return title.split(" ")[0];
    }

    static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** Opens the capture screen and lets its preview surface appear. */
    static CaptureActivity openCapture() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return capture;
    }

    /**
     * Opens the capture screen, lets its surface appear, hands the camera one preview frame (NV21)
     * showing the code, and returns the screen the capture screen then starts.
     */
    static Intent scan(BarcodeFormat format, String text) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = openCapture();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        BitMatrix code = new MultiFormatWriter().encode(text, format, w * 3 / 4, h / 2);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = (w - code.getWidth()) / 2;
        int top = (h - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * w + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        TestSupport.waitFor(capture::isFinishing);
        return shadowOf(capture).getNextStartedActivity();
    }
}
