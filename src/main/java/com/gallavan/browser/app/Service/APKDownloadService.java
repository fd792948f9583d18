/*
 * Downloads a new app version in the background when started with a "download_url" extra, then
 * opens the system installer on the saved file. onStartCommand names the file from the "ver" extra
 * and runs download on a worker thread. It then posts back to the main thread, where install or a
 * failure toast runs before the service stops this start.
 */
package com.gallavan.browser.app.Service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK from the "download_url" extra into the app's download folder,
 * then opens the installer on it. "ver" names the file.
 */
public class APKDownloadService extends Service {
	/**
	 * Authority handed to FileProvider.getUriForFile; it must match a provider whose paths include
	 * the download folder.
	 */
	public static final String FILE_PROVIDER = "com.gallavan.browser.app.fileprovider";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("download_url");
		// For ver "2.1" the file is gallavan_browser_2.1.apk in the app's own Downloads folder,
		// and a later download with the same version overwrites it.
		final File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				"gallavan_browser_" + intent.getStringExtra("ver") + ".apk");
		// A handler on the main looper lets the worker show the toast and start the installer from
		// the main thread.
		final Handler handler = new Handler(getMainLooper());
		Toast.makeText(this, "正在下载新版本", Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = download(url, file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							install(file);
						} else {
							Toast.makeText(APKDownloadService.this, "下载失败", Toast.LENGTH_SHORT).show();
						}
						// stopSelf with this startId stops the service only if no newer start came
						// in meanwhile.
						stopSelf(startId);
					}
				});
			}
		}).start();
		// If the process is killed, the service is not restarted with the lost intent.
		return START_NOT_STICKY;
	}

	private boolean download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 answer fails before the file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			// Deletes whatever part of the file was written, so a failed download leaves no broken
			// APK.
			file.delete();
			return false;
		}
	}

	private void install(File file) {
		Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER, file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// A new task is needed to start an activity from a service, and the read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
	}
}
