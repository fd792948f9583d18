/*
 * Shows the capture settings screen, whose preferences are stored in the private "capture_setting"
 * file. Three camera checkboxes are loaded from static GallaVanBrowser flags, and each click flips
 * its flag and saves it through SharedPreUtility. The image mode list shows the stored mode as its
 * summary and saves a new choice itself. The cache entry shows the size of the temp image folder
 * and empties that folder on click. Both folder scans run on the UI thread inside onCreate, each
 * wrapped in its own progress dialog.
 */
package com.gallavan.browser.app.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.gallavan.browser.app.GallaVanBrowser;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.DialogUtil;
import com.gallavan.browser.app.Utility.FileUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Preference screen for capture settings. Its preferences live in the "capture_setting" file,
 * while the checkbox states are mirrored in GallaVanBrowser static flags and SharedPreUtility.
 */
public class CaptureSettingsActivity extends PreferenceActivity {
	
	private CheckBoxPreference mCameraBeepCheckBox;
	private CheckBoxPreference mCameraVibrateCheckBox;
	private CheckBoxPreference mCameraFlashModeTorchCheckBox;
	
	private PreferenceManager mManager;
	private Preference clearImageCachePreference;
	private ListPreference imageModeListPreference;
	/**
	 * Stays null until getImageCacheSize succeeds, so a failed or unreadable scan leaves the cache
	 * summary unset.
	 */
	private String imageSize;
	private String originalImageMode;

	/**
	 * Request codes and dialog ids are separate id spaces, so sharing the value 1 with
	 * LOADING_DIALOG does not clash.
	 */
	private final static int REQUEST_LOGIN = 1;
	
	private final static int LOADING_DIALOG = 1;
	private final static int DELETING_DIALOG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mManager = getPreferenceManager();
		// The file name and mode must be set before addPreferencesFromResource, so the inflated
		// preferences read and write this file.
		mManager.setSharedPreferencesName("capture_setting");
		mManager.setSharedPreferencesMode(MODE_PRIVATE);
		
		addPreferencesFromResource(R.layout.capture_settings);
		
		// A transparent cache hint keeps the list from drawing a solid background while it
		// scrolls.
		getListView().setCacheColorHint(Color.parseColor("#00000000"));
		
		// This must run before the cache preference is set up further down, because that code
		// reads imageSize.
		getImageCacheSize();

		mCameraBeepCheckBox = (CheckBoxPreference) findPreference("camera_beep");
		mCameraBeepCheckBox.setChecked(GallaVanBrowser.camera_beep);
		mCameraBeepCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The click listener returns false, so the CheckBoxPreference still toggles and
				// stores its own checked state. The flag is flipped by hand here to stay in step
				// with it.
				if(GallaVanBrowser.camera_beep == false) GallaVanBrowser.camera_beep = true;
				else GallaVanBrowser.camera_beep = false;
				
				SharedPreUtility.getSharedPre(CaptureSettingsActivity.this).setCameraBeep(GallaVanBrowser.camera_beep);
				
				return false;
			}
		});
		
		mCameraVibrateCheckBox = (CheckBoxPreference) findPreference("camera_vibrate");
		mCameraVibrateCheckBox.setChecked(GallaVanBrowser.camera_vibrate);
		mCameraVibrateCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if(GallaVanBrowser.camera_vibrate == false) GallaVanBrowser.camera_vibrate = true;
				else GallaVanBrowser.camera_vibrate = false;
				
				SharedPreUtility.getSharedPre(CaptureSettingsActivity.this).setCameraVibrate(GallaVanBrowser.camera_vibrate);
				
				return false;
			}
		});
		
		mCameraFlashModeTorchCheckBox = (CheckBoxPreference) findPreference("camera_flash_mode_torch");
		mCameraFlashModeTorchCheckBox.setChecked(GallaVanBrowser.camera_flash_mode_torch);
		mCameraFlashModeTorchCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if(GallaVanBrowser.camera_flash_mode_torch == false) GallaVanBrowser.camera_flash_mode_torch = true;
				else GallaVanBrowser.camera_flash_mode_torch = false;
				
				SharedPreUtility.getSharedPre(CaptureSettingsActivity.this).setCameraFlashModeTorch(GallaVanBrowser.camera_flash_mode_torch);
				
				return false;
			}
		});
		
		// Image mode
		imageModeListPreference = (ListPreference) mManager.findPreference("image_mode");
		// The stored mode comes from SharedPreUtility, not from the ListPreference's own value in
		// "capture_setting". It is matched against the value array to pick the entry index.
		originalImageMode = SharedPreUtility.getSharedPre(this).getImageMode();
		CharSequence[] summariesImage = getResources().getTextArray(R.array.image_mode);
		CharSequence[] valuesImage = getResources().getTextArray(R.array.image_mode_value);
		// If no value matches the stored mode, the summary and the selected index are left as the
		// XML defines them.
		for (int i = 0; i < valuesImage.length; i++) {
			if (valuesImage[i].equals(originalImageMode)) {
				imageModeListPreference.setSummary("当前:" + summariesImage[i]);
				imageModeListPreference.setValueIndex(i);
				break;
			}
		}
		imageModeListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				CharSequence[] summaries = getResources().getTextArray(R.array.image_mode);
				CharSequence[] values = getResources().getTextArray(R.array.image_mode_value);
				
				String valueString = (String) newValue;
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(valueString)) {
						imageModeListPreference.setSummary("当前:" + summaries[i]);
						imageModeListPreference.setValueIndex(i);
						SharedPreUtility.getSharedPre(CaptureSettingsActivity.this).setImageMode(valueString);
						break;
					}
				}
				
				return false;
			}
		});
		
		// Clear image cache
		clearImageCachePreference = mManager.findPreference("cache");
		if (!TextUtils.isEmpty(imageSize)) {
			clearImageCachePreference.setSummary("所占空间:" + imageSize);
		}
		clearImageCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				clearImageCache();
				Toast.makeText(CaptureSettingsActivity.this, "缓存已清空", Toast.LENGTH_SHORT).show();
				// The summary is reset to 0KB without checking whether each delete succeeded.
				clearImageCachePreference.setSummary("所占空间:0KB");
				return false;
			}
		});
	}
	
	/**
	 * Adds up the lengths of the folder's direct entries only, without descending into subfolders.
	 * It then formats the total with integer division. For example, 500000 bytes gives 488KB,
	 * 3145728 bytes gives 3072 KB, which is at least 1024, so 3MB, and anything under 1024 bytes
	 * gives 0KB.
	 */
	private void getImageCacheSize() {
		showDialog(LOADING_DIALOG);
		
		long imageCacheSize = 0;
		try {
			File file = new File(FileUtility.getTempImagePath());
			// Creates the folder if it is missing, so listFiles finds a directory to list.
			file.mkdirs();
			
			File[] files = file.listFiles();
			// The dialog is dismissed on this early return too, since it was already shown above.
			if (files == null) {
				dismissDialog(LOADING_DIALOG);
				return;
			}
			for (File f : files) {
				imageCacheSize += f.length();
			}
			if ((imageCacheSize / 1024) < 1024) {
				imageSize = "" + imageCacheSize / 1024 + "KB";
			}
			else {
				imageSize = "" + imageCacheSize / 1024 / 1024 + "MB";
			}
		} catch (Exception e) {
		}
		
		dismissDialog(LOADING_DIALOG);
	}
	
	/**
	 * Deletes only the direct entries of the temp image folder. File.delete fails on a non-empty
	 * subfolder, and that failure is ignored.
	 */
	private void clearImageCache() {
		showDialog(DELETING_DIALOG);
		
		try {
			File file = new File(FileUtility.getTempImagePath());
			file.mkdirs();
			
			File[] files = file.listFiles();
			if (files == null) {
				dismissDialog(DELETING_DIALOG);
				return;
			}
			for (File f : files) {
				f.delete();
			}
		} catch (Exception e) {
		}
		
		dismissDialog(DELETING_DIALOG);
	}
	
	/**
	 * Reached only from onActivityResult after a successful login, so the user should then be
	 * logged in and sent to the email screen.
	 */
	private void requestEmail() {
		User user = User.getUser(this);
		if (user.isLoggedIn())
			ActivityUtility.gotoSetEmailActivity(this);
		else
			ActivityUtility.gotoRequestLoginInActivity(this, REQUEST_LOGIN);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOADING_DIALOG:
			dialog = DialogUtil.createProgressDialog(this, getString(R.string.loading), new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					CaptureSettingsActivity.this.finish();
				}
			});
			break;
		case DELETING_DIALOG:
			dialog = DialogUtil.createProgressDialog(this, "正在清除缓存,请稍后", new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					CaptureSettingsActivity.this.finish();
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for REQUEST_LOGIN is handled; every other result goes to the
		// superclass.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK)
			requestEmail();
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so Umeng analytics can time the session on this screen.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
