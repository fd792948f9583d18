package com.gallavan.browser.app.tool;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BMPUtil {

    /**
     * PNG bytes of the bitmap; recycle frees the bitmap afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) bmp.recycle();
        return out.toByteArray();
    }
}
