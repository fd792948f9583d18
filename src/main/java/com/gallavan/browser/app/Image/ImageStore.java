/*
 * Caches downloaded bitmaps as PNG files, one per URL-derived name, in either a permanent or a
 * temporary image directory chosen by the WebImage's isPermanent flag. putBitmap writes the file
 * and getBitmap decodes it back. Constructing a store deletes temporary files older than two days.
 */
package com.gallavan.browser.app.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.Utility.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class ImageStore {

    /**
     * Produces a hex value, a decimal value and a suffix joined by '_' and '.'; for example,
     * formatting 255, 3 and "png" gives "FF_3.png".
     */
    public static final String IMAGE_FILE_FORMAT = "%X_%d.%s";

    /**
     * 2 × 24 × 3600 × 1000 = 172,800,000 ms, i.e. two days; this fits in an int, so the product
     * does not overflow before it is widened to long.
     */
    private static final long EXPIRE_DURATION = 2 * 24 * 3600 * 1000;

    public ImageStore() {
        clearExpiredFiles();
    }

    public Bitmap getBitmap(WebImage webImage) {

        Bitmap bitmap = null;
        File imageFile = createImageFile(webImage);

        if (imageFile.exists()) {

            // 如果需要更新，则直接删除image文件
            if (webImage.isNeedUpdate()) {
                GallaVanBrowserLog.log("ImageStoreLog", "image_deleted_for_update");
                imageFile.delete();
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                try {
                    // inNativeAlloc is looked up reflectively so decoding still goes ahead when
                    // the field is absent: any exception is printed and ignored.
                    Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
                    field.setBoolean(options, true);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                // For example, 2 decodes at half width and half height, a quarter of the pixels; 1
                // keeps full size.
                options.inSampleSize = webImage.getInSampleSize();
                try {
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public void putBitmap(WebImage webImage) {

        if (webImage.getImage() == null) {
            return;
        }

        File imageFile = null;
        FileOutputStream bitmapStream = null;

        try {
            imageFile = createImageFile(webImage);
            bitmapStream = new FileOutputStream(imageFile);
            Bitmap bitmap = webImage.getImage();
            // PNG is lossless, so the encoder ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
            bitmapStream.flush();
            bitmapStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is closed and removed so a later getBitmap does not treat it
            // as a hit.
            if (imageFile != null) {
                try {
                    if (bitmapStream != null) bitmapStream.close();
                } catch (Exception e1) {

                }
                try {
                    imageFile.delete();
                } catch (Exception e1) {

                }
            }
        }
    }

    /**
     * The file name comes only from the URL, and isPermanent picks the directory, so a permanent
     * and a temporary copy of one URL sit in different directories.
     */
    public static File createImageFile(WebImage webImage) {
        File imageFile = null;
        String imageFileName = NetworkConfig.getLocalMediaFileName(webImage.getImageURL());
        if (webImage.isPermanent()) {
            imageFile = FileUtility.getPermanentImageFile(imageFileName);
        } else {
            imageFile = FileUtility.getImageFile(imageFileName);
        }
        return imageFile;
    }

    private void clearExpiredFiles() {
        // Only the temporary directory is swept, so permanent images are not expired here; mkdirs
        // makes sure the directory exists before it is listed.
        File imageDir = new File(FileUtility.getTempImagePath());
        imageDir.mkdirs();

        long outDate = System.currentTimeMillis() - EXPIRE_DURATION;
        File[] images = imageDir.listFiles();
        // listFiles returns null if the path is not a directory or cannot be read.
        if (images != null) {
            for (File image : images) {
                if (image.lastModified() < outDate) {
                    image.delete();
                }
            }
        }
    }
}
