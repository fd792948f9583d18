package com.gallavan.browser.app.Utility;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps files on the external storage: a temp folder for cached images and audio
 * (the settings measure and clear the image one) and a folder of images kept for good.
 */
public class FileUtility {
	private static final String ROOT = "/GallaVanBrowser/";

	private static String root() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT;
	}

	public static String getTempImagePath() {
		return root() + "temp/image/";
	}

	public static String getTempAudioPath() {
		return root() + "temp/audio/";
	}

	/** The folder is made when missing so the file can be written at once. */
	public static File getImageFile(String name) {
		File dir = new File(getTempImagePath());
		dir.mkdirs();
		return new File(dir, name);
	}

	public static File getPermanentImageFile(String name) {
		File dir = new File(root() + "image/");
		dir.mkdirs();
		return new File(dir, name);
	}
}
