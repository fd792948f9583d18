/*
 * Preference screen with two working settings, the image mode choice and clearing the temporary
 * image cache. It also reports resume, pause and setting events to Umeng analytics. onCreate first
 * measures the cache so its size can appear in the cache preference summary. It then syncs the
 * image mode list with the value held by SharedPreUtility and installs listeners that write
 * changes back there. Both cache helpers wrap their work in a progress dialog built by
 * onCreateDialog.
 */
package com.gallavan.browser.app.Activities.UserCenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.DialogUtil;
import com.gallavan.browser.app.Utility.FileUtility;
import com.gallavan.browser.app.Utility.SharedPreUtility;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class SettingsActivity extends PreferenceActivity {

	private static final int LOADING_DIALOG = 1;
	private static final int DELETING_DIALOG = 2;
	/**
	 * Points at the shared preferences file "app_setting" in private mode.
	 */
	private PreferenceManager mManager;
	private ListPreference imageModeListPreference, homeModeListPreference;
	private String originalImageMode;
	private String originalHomeMode;
	private Preference guidePreference, clearImageCachePreference;
	/**
	 * Human-readable cache size such as "488KB"; stays null if the directory could not be listed,
	 * and then no summary is set.
	 */
	private String imageSize;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings_view);

		mManager = getPreferenceManager();
		mManager.setSharedPreferencesName("app_setting");
		mManager.setSharedPreferencesMode(MODE_PRIVATE);

		getListView().setCacheColorHint(Color.parseColor("#00000000"));

		// Must run before the cache preference is looked up, since its summary is built from
		// imageSize.
		getImageCacheSize();

		imageModeListPreference = (ListPreference) mManager.findPreference("image_mode");
		originalImageMode = SharedPreUtility.getSharedPre(this).getImageMode();

		CharSequence[] summariesImage = getResources().getTextArray(R.array.image_mode);
		CharSequence[] valuesImage = getResources().getTextArray(R.array.image_mode_value);
		// Selects the entry whose value equals the stored mode; if none matches, the summary and
		// selection keep their resource defaults.
		for (int i = 0; i < valuesImage.length; i++) {
			if (valuesImage[i].equals(originalImageMode)) {
				imageModeListPreference.setSummary("当前:" + summariesImage[i]);
				imageModeListPreference.setValueIndex(i);
				break;
			}
		}

		imageModeListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object objValue) {
				CharSequence[] summariesImage = getResources().getTextArray(R.array.image_mode);
				CharSequence[] valuesImage = getResources().getTextArray(R.array.image_mode_value);
				String value = (String) objValue;

				HashMap<String, String> map = new HashMap<>();
				map.put("action", "图片模式修改");
				map.put("type", value);
				MobclickAgent.onEvent(SettingsActivity.this, "SettingsActivityClickEvent", map);

				// Looks up the display label for the chosen value by shared index across the two
				// arrays.
				for (int i = 0; i < valuesImage.length; i++) {
					if (valuesImage[i].equals(value)) {
						imageModeListPreference.setSummary("当前:" + summariesImage[i]);
						imageModeListPreference.setValueIndex(i);

						// The mode is saved through SharedPreUtility rather than by the preference
						// framework.
						SharedPreUtility.getSharedPre(SettingsActivity.this).setImageMode(value);
						break;
					}
				}

				// Returning false tells the framework not to persist the new value itself; the
				// selection was already set by setValueIndex above.
				return false;
			}
		});

		clearImageCachePreference = mManager.findPreference("cache");
		if (!TextUtils.isEmpty(imageSize)) {
			clearImageCachePreference.setSummary("所占空间:" + imageSize);
		}

		clearImageCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				HashMap<String, String> map = new HashMap<>();
				map.put("action", "清理缓存");
				MobclickAgent.onEvent(SettingsActivity.this, "SettingsActivityClickEvent", map);

				clearImageCache();

				Toast.makeText(SettingsActivity.this, "缓存已清空", Toast.LENGTH_SHORT).show();
				// The summary is reset to 0KB without re-measuring, even if some deletes failed.
				clearImageCachePreference.setSummary("所占空间:0KB");
				return false;
			}
		});
	}

	/**
	 * Adds up the lengths of the directory's direct entries only; subfolders are not walked.
	 */
	private void getImageCacheSize() {
		showDialog(LOADING_DIALOG);

		long size = 0;

		try {
			File file = new File(FileUtility.getTempImagePath());
			// Creates the directory if needed so listFiles has something to list; a null result
			// still ends early with imageSize unset.
			file.mkdirs();

			File[] files = file.listFiles();

			if (files == null) {
				dismissDialog(LOADING_DIALOG);
				return;
			}

			for (File f : files) {
				size += f.length();
			}

			// Integer division: 500,000 bytes gives 488KB, while 1,572,864 bytes is 1536 KB, which
			// is 1024 or more, so it becomes 1 MB.
			if ((size / 1024) < 1024) {
				imageSize = size / 1024 + "KB";
			} else {
				imageSize = size / 1024 / 1024 + "MB";
			}
		} catch (Exception e) {
		}

		dismissDialog(LOADING_DIALOG);
	}

	/**
	 * Deletes each direct entry of the temp image directory, ignoring individual delete results;
	 * any exception is swallowed so the dialog still gets dismissed.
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

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case LOADING_DIALOG:
				// Both progress dialogs have empty cancel listeners, so cancelling just hides
				// them.
				dialog = DialogUtil.createProgressDialog(this, getString(R.string.loading), new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				break;
			case DELETING_DIALOG:
				dialog = DialogUtil.createProgressDialog(this, "正在清除缓存,请稍后", new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

}
