/*
 * Runs one screen at a time, with at most five screens: after setup it advances the looper in 50
 * ms steps for up to 4 s, stopping as soon as the screen starts another activity. At the 2 s mark
 * a screen that has a finish button is recorded and then tapped, since the tap leaves it. A screen
 * is recorded once more only when it differs from the last one recorded. The run passes when the
 * last recorded screen is HomeActivity, the one that starts nothing further.
 */
package com.gallavan.browser.app.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavan.browser.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the launcher activity named by the manifest's MAIN/LAUNCHER filter with
 * the server stand-in up, follows each activity it starts (tapping the guide's finish button, as
 * a first-run user would), prints each screen's class and texts and writes it to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        StartSupport.fresh();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) takes the first launcher match and throws if the manifest declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // Resolving only gives a name; setting it on the intent lets the loop load the class by
        // that name.
        intent.setClassName(app, launcher.activityInfo.name);
        List<String> screens = new ArrayList<>();
        // The five-screen cap ends the run even if screens kept starting each other.
        while (intent != null && screens.size() < 5) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Intent next = null;
            // At most 80 steps of 50 ms, 4 s in all, per screen.
            for (int ms = 0; ms < 4000 && next == null; ms += 50) {
                StartSupport.runFor(50);
                // ms reaches 2000 exactly once per screen, so the finish button is tapped at most
                // once.
                if (ms == 2000 && activity.findViewById(R.id.finish_btn) != null) {
                    show(activity, screens);
                    activity.findViewById(R.id.finish_btn).performClick();
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Skips a second entry for a screen already recorded just before its finish tap.
            if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(activity.getClass().getSimpleName())) {
                show(activity, screens);
            }
            intent = next;
        }
        // Home starts nothing, so next stays null, the loop ends and Home is last.
        assertEquals("HomeActivity", screens.get(screens.size() - 1));
    }

    private static void show(Activity activity, List<String> screens) throws Exception {
        String name = activity.getClass().getSimpleName();
        screens.add(name);
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + screens.size() + ": " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
        // Sized to the decor view's laid-out size; createBitmap throws if either size is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The number prefix is the count after adding, so the second screen gives a name like
        // 2-GuidePageActivity.png.
        File file = new File("target/screens", screens.size() + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts with some part on screen are kept; getGlobalVisibleRect is false
        // for views clipped off entirely.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
