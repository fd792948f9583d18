/*
 * Stand-in for Fresco's SimpleDraweeView: an ImageView that loads the image at an http(s) URI on a
 * worker thread and shows it when it arrives. Other URIs go to ImageView as they are.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    private Uri pending;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(final Uri uri) {
        pending = uri;
        if (uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            super.setImageURI(uri);
            return;
        }
        setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (uri.equals(pending)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception ignored) {
                    // the image stays empty, as a failed load does
                }
            }
        }).start();
    }
}
