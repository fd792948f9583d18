/*
 * Opens the camera into a portrait preview, hands preview frames to a background thread that runs
 * a ZXing reader over them, and on the first hit sends the text to another screen and finishes.
 * onResume opens the camera once the preview surface exists, either at once or later from
 * surfaceCreated, and onPause releases it. The decoding flag lets only one frame be decoded at a
 * time. A cleared camera field tells a decode that finishes after the pause to drop its result.
 */
package com.gallavan.browser.app.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.HelperUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Camera preview that decodes barcodes and QR codes from its frames. A product barcode goes to
 * the product search, a URL or other QR text to the QR result, any other barcode is taken as a
 * courier waybill. Beep, vibrate and torch follow the capture settings.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Codes of these formats go to the product search in handleDecode; they are also the first
	 * part of the format hint set built in onCreate.
	 */
	private static final EnumSet<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.EAN_13,
			BarcodeFormat.EAN_8, BarcodeFormat.UPC_A);

	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume knows whether it can open
	 * the camera now or must wait for the surface callback.
	 */
	private boolean hasSurface = false;
	/**
	 * True from the moment a frame is taken until the main thread sees that decoding found
	 * nothing; frames that arrive in between are dropped in onPreviewFrame.
	 */
	private boolean decoding = false;
	/**
	 * Created with the activity on the main thread, so the runnables posted from the decode thread
	 * run on the main thread and may touch views and the camera.
	 */
	private Handler handler = new Handler();
	/**
	 * Used by one decode thread at a time only, because the decoding flag stops a second thread
	 * from starting while one runs.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_view);
		// The settings screen changes these flags and their stored copies; a new process starts
		// from the stored ones.
		SharedPreUtility sharedPre = SharedPreUtility.getSharedPre(this);
		GallaVanBrowser.camera_beep = sharedPre.getCameraBeep();
		GallaVanBrowser.camera_vibrate = sharedPre.getCameraVibrate();
		GallaVanBrowser.camera_flash_mode_torch = sharedPre.getCameraFlashModeTorch();

		// Restricting the reader to these formats means it tries fewer decoders on each frame: the
		// three product formats, five other 1D formats, and QR.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		EnumSet<BarcodeFormat> formats = EnumSet.copyOf(PRODUCT_FORMATS);
		formats.addAll(EnumSet.of(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
				BarcodeFormat.ITF, BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// A surface kept alive across a pause lets the camera reopen at once; otherwise opening
		// waits for surfaceCreated.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the preview callback before stopping means no frame reaches onPreviewFrame once
		// the camera is released, and the null field makes any pending result be discarded.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Without the camera permission it asks for it; the screen resumes after the answer and comes
	 * back here.
	 */
	private void initCamera(SurfaceHolder holder) {
		// When permission is missing, the camera is not opened here; the request's answer decides
		// whether the screen closes or comes back.
		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
			return;
		}
		try {
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			// The torch is used only when the setting is on and the camera lists it;
			// getSupportedFlashModes returns null on a camera with no flash modes, hence the null
			// check.
			if (GallaVanBrowser.camera_flash_mode_torch && parameters.getSupportedFlashModes() != null
					&& parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
			}
			// Turns the preview a quarter turn, matching the portrait screen; the frame bytes
			// themselves stay in sensor orientation, which is why decode also tries a rotated
			// copy.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result array counts as a refusal. On a grant nothing is done here, because the
		// resume that follows calls initCamera again.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Frames arrive while a previous one is being decoded; those are skipped.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (decoding || data == null) {
			return;
		}
		decoding = true;
		// The preview size is read on the callback thread before the worker starts, so the worker
		// never touches the camera.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread() {
			public void run() {
				final Result result = decode(data, size.width, size.height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null camera means onPause ran while the frame was decoding, so the
						// result is dropped. The flag is then cleared, but frames only come back
						// after a new camera is opened.
						if (result != null && CaptureActivity.this.camera != null) {
							handleDecode(result);
						} else {
							decoding = false;
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Tries the frame as the sensor gives it, then turned a quarter for the portrait screen.
	 */
	private Result decode(byte[] data, int width, int height) {
		// Only the first width*height bytes are read, which is the luminance plane at the start of
		// the default NV21 preview frame, and the whole frame is the crop.
		Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
		if (result == null) {
			byte[] rotated = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Turns the image clockwise: the pixel at column x, row y lands at row x,
					// column height-1-y of an image that is height wide. For width 4 and height 3,
					// pixel (x=1, y=0) goes to index 1*3+3-0-1 = 5, which is row 1, column 2.
					rotated[x * height + height - y - 1] = data[x + y * width];
				}
			}
			result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
		}
		return result;
	}

	private Result decode(LuminanceSource source) {
		try {
			// decodeWithState keeps the format hints set in onCreate, whereas the plain decode
			// call would reset them.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			// Resetting after every attempt, hit or miss, clears the reader's state so the next
			// frame starts fresh.
			reader.reset();
		}
	}

	private void handleDecode(Result result) {
		// Stops further frames from arriving while the beep, the vibration and the hand-off run.
		camera.setPreviewCallback(null);
		if (GallaVanBrowser.camera_beep) {
			// The beep plays at volume 80 of 100 for 150 ms on the music stream.
			new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
		}
		if (GallaVanBrowser.camera_vibrate) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(GallaVanBrowser.VIBRATE_DURATION);
		}
		String text = result.getText();
		// QR codes and any text that looks like a URL are checked first, so a 1D code that holds a
		// URL also goes to the QR result screen.
		if (result.getBarcodeFormat() == BarcodeFormat.QR_CODE || HelperUtility.isUrl(text)) {
			Intent intent = new Intent(this, QRCodeScanResultActivity.class);
			intent.putExtra(QRCodeScanResultActivity.BARCODE_VALUE, text);
			startActivity(intent);
		} else if (PRODUCT_FORMATS.contains(result.getBarcodeFormat())) {
			// The reader has already checked these codes' check digit.
			ActivityUtility.gotoSearchByTaobaoActivity(this, text);
		} else {
			Intent intent = new Intent(this, SelectExpressForCameraBarcodeActivity.class);
			intent.putExtra(SelectExpressForCameraBarcodeActivity.BARCODE_RESULT, text);
			startActivity(intent);
		}
		// Every branch ends the capture screen, which also releases the camera through onPause.
		finish();
	}
}
