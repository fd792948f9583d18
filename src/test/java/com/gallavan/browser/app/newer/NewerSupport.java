package com.gallavan.browser.app.newer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** A short host for the fragments that nothing in the app hosts, and taps on list rows. */
final class NewerSupport {

    private NewerSupport() {
    }

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppCompatTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(1);
            setContentView(content);
        }
    }

    static <F extends Fragment> F host(F fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
        settle();
        return fragment;
    }

    /** Runs the main looper a little, so posted work and layout passes happen. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The intent as another process receives it: a copy through a Parcel, as the system makes. */
    static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Waits until the list shows at least n rows (adapter items). */
    static void waitRows(final RecyclerView list, final int n) {
        TestSupport.waitFor(() -> {
            settle();
            return list.getAdapter() != null && list.getAdapter().getItemCount() >= n;
        });
    }

    /** A tap (down, up) on the row at the adapter position. */
    static void tap(RecyclerView list, int position) {
        // A tap soon after the last one, near it, would be a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        list.scrollToPosition(position);
        settle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The texts of the TextView id in the rows the list shows now. */
    static List<String> texts(RecyclerView list, int id) {
        settle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The first TextView under root that shows the text. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = withText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The position of the first row whose TextView id shows the text, scrolling the list to it. */
    static int rowOf(RecyclerView list, int id, String text) {
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            View row = list.getLayoutManager().findViewByPosition(pos);
            if (row == null) {
                list.scrollToPosition(pos);
                settle();
                row = list.getLayoutManager().findViewByPosition(pos);
            }
            TextView t = row == null ? null : row.findViewById(id);
            if (t != null && t.getText().toString().equals(text)) return pos;
        }
        throw new AssertionError("no row shows " + text);
    }
}
