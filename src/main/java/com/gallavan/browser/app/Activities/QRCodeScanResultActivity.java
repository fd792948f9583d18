/*
 * Displays a scanned code's text. When HelperUtility.isUrl accepts it, a warning and a continue
 * button appear, and the button hands the value to whatever activity handles ACTION_VIEW. Back
 * navigation also opens the tab host.
 */
package com.gallavan.browser.app.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.HelperUtility;

public class QRCodeScanResultActivity extends GallaVanBrowserNetworkActivity {
	public static final String BARCODE_VALUE = "barcode_value";
	private String barcodeValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qrcode_scan_result_view);
		barcodeValue = this.getIntent().getStringExtra(BARCODE_VALUE);
		((TextView) findViewById(R.id.scan_result)).setText(barcodeValue);
		if (HelperUtility.isUrl(barcodeValue)) {
			findViewById(R.id.waring_info).setVisibility(View.VISIBLE);
			findViewById(R.id.continue_btn).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (!barcodeValue.startsWith("http://") && !barcodeValue.startsWith("https://")) {
					Uri url = Uri.parse("http://" + barcodeValue);
					intent.setData(url);
				} else {
					Uri url = Uri.parse(barcodeValue);
					intent.setData(url);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the tab host activity is opened with argument 2.
		super.onBackPressed();
		ActivityUtility.gotoTabHostActivity(this, 2);
	}
}
