package com.gallavan.browser.app;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsAndInflatesWelcome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GWDCompare);
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.welcome_view, null);
        assertTrue(v instanceof ImageView);
    }
}
