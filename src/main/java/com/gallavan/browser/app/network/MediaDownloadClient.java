/*
 * Synchronous download helper for images and audio. Both image methods build the same absolute
 * URL, then read the body in 4096-byte chunks into a growing buffer and decode a Bitmap. They
 * return null rather than throwing for most failures. The request-based variant uses
 * HttpURLConnection and posts percent progress to the Handler, while the WebImage variant uses the
 * shared HttpClient. downloadAudio streams a response from the auth host into a file.
 */
package com.gallavan.browser.app.Network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Image.WebImage;
import com.gallavan.browser.app.Utility.FileUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.ByteArrayBuffer;

/**
 * The methods in the class are synchronous
 * 
 */
public class MediaDownloadClient {

	/**
	 * Relative paths starting with MEDIA_IMAGE_PREFIX are rewritten onto MEDIA_CRYPT_IMAGE_PREFIX;
	 * for example /media/images/a.jpg becomes /media/crypt_images/a.jpg under the fixed image
	 * host.
	 */
	private static final String MEDIA_IMAGE_PREFIX = "/media/images/";
	private static final String MEDIA_CRYPT_IMAGE_PREFIX = "/media/crypt_images/";
	
	/**
	 * 90 seconds, set on the HttpClient or the URL connection before each download.
	 */
	private static final int DOWNLOAD_TIMEOUT = 90 * 1000;

	/**
	 * Shared by every call on this instance, so its timeout is set again before each request.
	 */
	private HttpClient client;

	private Handler handler;

	/**
	 * Leaves handler null; downloadImage(ImageDownloadRequest) posts through the handler, so it
	 * needs the other constructor.
	 */
	public MediaDownloadClient() {
		client = NetworkUtility.createHttpClient(false, false);
	}

	public MediaDownloadClient( Handler handler) {
		client = NetworkUtility.createHttpClient(false, false);
		this.handler = handler;
	}

	public Bitmap downloadImage( WebImage webImage) throws IOException {
		Bitmap bitmap = null;
		StringBuilder urlBuilder = new StringBuilder();
		String urlStr = webImage.getImageURL();
		if (urlStr.startsWith("http://")) {
			urlBuilder.append(urlStr);
		} else {
			urlBuilder.append("http://img.productimages.example");
			if (urlStr.startsWith(MEDIA_IMAGE_PREFIX)) {
				urlBuilder.append(MEDIA_CRYPT_IMAGE_PREFIX).append(urlStr.substring(MEDIA_IMAGE_PREFIX.length()));
			} else {
				urlBuilder.append(urlStr);
			}
		}
		NetworkUtility.setTimeout(client, DOWNLOAD_TIMEOUT);
		HttpGet httpGet = new HttpGet(urlBuilder.toString());
		HttpResponse response = null;
		try {
			// executeRequest throws for any non-200 status, and the Throwable catch below turns
			// that into a null return.
			response = executeRequest(httpGet);

			byte[] buffer = new byte[4096];
			// The buffer grows as chunks are appended, so the total length need not be known in
			// advance.
			ByteArrayBuffer imageBuffers= new ByteArrayBuffer(4096);
			InputStream in = response.getEntity().getContent();
			int length = 0;
			// The loop ends at end of stream, when read returns -1.
			while ((length = in.read(buffer)) > 0) {
				// encrypted images are stored with every byte shifted by one
				if (webImage.isNeedEncrypt()) {
					for (int i = 0; i < length; i++) {
						buffer[i] = (byte) (((buffer[i]) + 1) & 0xff);
					}
				}
				imageBuffers.append(buffer, 0, length);
				try {
					// A 10 ms pause after each chunk; an interrupt during the pause is swallowed
					// and the download continues.
					Thread.sleep(10);
				} catch ( Exception e) {

				}
			}
			byte[] byteArray= imageBuffers.toByteArray();
			
			// decodeByteArray returns null for bytes it cannot decode, and callers see that as a
			// failed download.
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		} catch ( Throwable e) {
			// Every failure inside the try, including DownloadException and decode errors, is
			// printed and ends in a null bitmap; only consumeContent in the finally block can
			// still throw IOException.
			e.printStackTrace();
		} finally {
			if (response != null) {
				// Releases the entity so the shared client's connection is freed.
				response.getEntity().consumeContent();
			}
		}
		return bitmap;
	}

	/**
	 * Uses the same URL rules as the WebImage variant, but reads through HttpURLConnection so
	 * progress can be posted to the handler after every chunk.
	 */
	public Bitmap downloadImage( ImageDownloadRequest request) throws IOException {
		final WebImage webImage = request.getWebImage();
		Bitmap bitmap = null;
		StringBuilder urlBuilder = new StringBuilder();
		String urlStr = webImage.getImageURL();
		if (urlStr.startsWith("http://")) {
			urlBuilder.append(urlStr);
		} else {
			urlBuilder.append("http://img.productimages.example");
			if (urlStr.startsWith(MEDIA_IMAGE_PREFIX)) {
				urlBuilder.append(MEDIA_CRYPT_IMAGE_PREFIX).append(urlStr.substring(MEDIA_IMAGE_PREFIX.length()));
			} else {
				urlBuilder.append(urlStr);
			}
		}
		NetworkUtility.setTimeout(client, DOWNLOAD_TIMEOUT);
		final URL url = new URL(urlBuilder.toString());
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(DOWNLOAD_TIMEOUT);
		conn.setReadTimeout(DOWNLOAD_TIMEOUT);
		// Requesting identity encoding keeps the body uncompressed, so the bytes read are the
		// image bytes themselves.
		conn.setRequestProperty("Accept-Encoding", "identity");
		// The connection is opened and connected outside the try, so failures at this point
		// propagate as IOException instead of producing null.
		conn.connect();
		try {
			// getInputStream throws for HTTP error statuses, and the catch below turns that into a
			// null bitmap.
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[4096];
			ByteArrayBuffer imageBuffers= new ByteArrayBuffer(4096);
			
			int length = 0;
			// the total size is unknown, so progress is estimated against a shrinking factor
			double val=5;
			while ((length = in.read(buffer)) > 0) {
				if (webImage.isNeedEncrypt()) {
					for (int i = 0; i < length; i++) {
						buffer[i] = (byte) (((buffer[i]) + 1) & 0xff);
					}
				}
				imageBuffers.append(buffer, 0, length);
				// The posted percent is bytes read divided by bytes read times val, which is 100
				// divided by val. Traced through the updates, that gives 20 after the first chunk,
				// then 22, 25, 28, 33, 40, 50, 66, and 90 from then on, because val settles at
				// 1.1.
				sendMessage(request, ImageDownloader.IMAGE_DOWNLOAD_UPDATE_CIRCLE, imageBuffers.length(), imageBuffers.length()*val);
				if(val-0.5 > 1){
					val-=0.5;
				}else{
					val=1.1;
				}
				
				try {
					Thread.sleep(10);
				} catch ( Exception e) {

				}
			}
			// After the stream ends, the total equals the bytes read, so 100 is posted even if
			// decoding then fails; with zero bytes read nothing is posted, because a length of 0
			// is skipped.
			sendMessage(request, ImageDownloader.IMAGE_DOWNLOAD_UPDATE_CIRCLE, imageBuffers.length(), imageBuffers.length());
			byte[] byteArray= imageBuffers.toByteArray();
			
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		} catch ( Throwable e) {
			e.printStackTrace();
		} finally {
			// disconnect runs on both success and failure.
			conn.disconnect();
		}
		return bitmap;
	}

	
	/**
	 * A non-200 status throws DownloadException before any file is created; a failure while
	 * reading or writing deletes the partial file, releases the connection and is thrown.
	 */
	public void downloadAudio(String baseUrl, String destinationUri) throws ClientProtocolException, IOException,
			DownloadException {

		// The audio URL is the auth host followed by baseUrl; the temp audio directory is created,
		// while the file itself is written at destinationUri.
		String audioHost = NetworkConfig.OnlineHost_AUTH();
		String audioPath = FileUtility.getTempAudioPath();
		
		File vdir = new File(audioPath);
		vdir.mkdirs();

		NetworkUtility.setTimeout(client, DOWNLOAD_TIMEOUT);
		HttpGet httpGet = new HttpGet(audioHost+baseUrl);

		HttpResponse response = executeRequest(httpGet);

		File file = null;
		FileOutputStream fileOutputStream = null;

		try {
			file = new File(destinationUri);
			// FileOutputStream creates the destination file or truncates an existing one.
			fileOutputStream = new FileOutputStream(file);
			
			byte[] buffer = new byte[4096];
			InputStream in = response.getEntity().getContent();
			int length = 0;
			while ((length = in.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, length);
				try {
					Thread.sleep(10);
				} catch ( Exception e) {

				}
			}

			
		} catch ( Throwable e) {
			e.printStackTrace();
			httpGet.abort();
			if (fileOutputStream != null) {
				fileOutputStream.close();
				fileOutputStream = null;
			}

			if (file != null) {
				file.delete();
			}
			// Rethrowing the Throwable compiles through Java's precise rethrow, so only the
			// declared exception types or unchecked ones can leave here.
			throw e;
		} finally {
			// Closes the stream on success; on failure the catch has already closed it and set it
			// to null, so it is not closed twice.
			if (fileOutputStream != null) {
				fileOutputStream.close();
				fileOutputStream = null;
			}
		}
	}
	
	
	/**
	 * since is the number of bytes read and length the estimated total. The percent is computed in
	 * double and then truncated, so 4096 bytes over 20480 gives 20. A length of 0 or -1 posts
	 * nothing, which avoids division by zero.
	 */
	private void sendMessage(final ImageDownloadRequest request, final int msg, final int since, final double length) {
		GallaVanBrowserLog.log("readLength-length", ""+since+"-"+length);
		
		if(length != -1 && length != 0){
			int ratio = (int)((since *100)/length );
			if(ratio >=0 ){
				Message message = new Message();
				message.what = msg;
				message.obj = request;
				message.arg1 = ratio;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Accepts only status 200; any other code drains the entity to free the connection and throws
	 * DownloadException carrying that code, so a 404 becomes DownloadException(404).
	 */
	private HttpResponse executeRequest( HttpUriRequest request) throws ClientProtocolException, IOException,
			DownloadException {
		HttpResponse response = NetworkUtility.executeRequest(client, request);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			response.getEntity().consumeContent();
			throw new DownloadException(statusCode);
		}
		return response;
	}
}
