/*
 * Shows a scan result (barcode, title, maker) passed in as intent extras and lets the user type
 * the product name. Submitting wraps that name and the barcode in a Barcode sent by
 * SubmitBarcodeOperation. On success it opens a web view on a search link built from the typed
 * text; on failure it shows a network error. Pressing back also sends the user to the home
 * activity.
 */
package com.gallavan.browser.app.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Model.Barcode;
import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperation.WebOperationCallback;
import com.gallavan.browser.app.Network.WebOperation.WebOperationRequestResult;
import com.gallavan.browser.app.Network.WebOperations.SubmitBarcodeOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.ActivityUtility;
import com.gallavan.browser.app.Utility.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SubmitBarcodeActivity extends GallaVanBrowserNetworkActivity {
	private static final int SUBMITING_DIALOG = 1;

	// firm_name: 厂商名称
	public final static String FIRM_NAME = "firm_name";

	// title: 商品名称
	public final static String TITLE = "title";

	// barcode: 条形码
	public final static String BARCODE = "barcode";

	/**
	 * Read once from the extras in onCreate; the barcode is reused when submitting.
	 */
	private String title;
	private String firmName;
	private String barcode;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_barcode_view);
		navigationBar.setTitle("扫描结果");
		// 获取参数
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString(TITLE);
		firmName = bundle.getString(FIRM_NAME);
		barcode = bundle.getString(BARCODE);

		// Each section keeps its layout's default visibility unless its value is non-empty, in
		// which case it is made visible and filled.
		if (TextUtils.isEmpty(barcode) == false) {
			findViewById(R.id.barcode_layout)
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.barcode)).setText(barcode);
		}
		if (TextUtils.isEmpty(title) == false) {
			findViewById(R.id.title_layout)
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.title)).setText(title);
		}
		if (TextUtils.isEmpty(firmName) == false) {
			findViewById(R.id.firm_name_layout)
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.firm_name)).setText(firmName);
		}

		editText = (EditText) this.findViewById(R.id.edit);
		this.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submit();
					}
				});

	}

	private void submit() {
		final String content = editText.getEditableText().toString().trim();
		// Blank or whitespace-only input shows a prompt and sends nothing.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请您先补充商品信息", Toast.LENGTH_SHORT).show();
		} else {
			// Only the barcode and the typed title carry data; the other fields are sent as empty
			// strings.
			Barcode b = new Barcode();
			b.barcodeValue = barcode;
			b.title = content;
			b.specification = "";
			b.brand = "";
			b.intercode = "";
			showDialog(SUBMITING_DIALOG);
			this.getScheduler().sendOperation(
					new SubmitBarcodeOperation(b, new WebOperationCallback() {

						@Override
						public void operationExecutedSuccess(
								WebOperation operation,
								WebOperationRequestResult result) {

							try {
								dismissDialog(SUBMITING_DIALOG);
							} catch (IllegalArgumentException ex) {
							}
							Toast.makeText(SubmitBarcodeActivity.this, "提交成功!",
									Toast.LENGTH_SHORT).show();
							// With the typed text "milk tea", the link becomes host +
							// "/go/tb?title=milk+tea&is_mobile", because URLEncoder turns spaces
							// into "+". If UTF-8 were unsupported, the title parameter would be
							// left empty.
							StringBuffer sb = new StringBuffer();
							sb.append(NetworkConfig.OnlineHost_APP())
									.append("/go/tb?title=");
							try {
								sb.append(URLEncoder.encode(content, "UTF-8"));
							} catch (UnsupportedEncodingException e) {
							}
							sb.append("&is_mobile");
							ActivityUtility.gotoMyWebViewActivity(
									SubmitBarcodeActivity.this, sb.toString(),
									"淘宝搜索");
						}

						@Override
						public void operationExecutedFailed(
								WebOperation operation, Exception exception) {
							try {
								dismissDialog(SUBMITING_DIALOG);
							} catch (IllegalArgumentException ex) {
							}
							Toast.makeText(SubmitBarcodeActivity.this,
									R.string.default_network_error,
									Toast.LENGTH_SHORT).show();

						}
					}));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case SUBMITING_DIALOG:
			dialog = DialogUtil.createProgressDialog(this,
					getString(R.string.submitting), null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The superclass finishes this activity first, then the home activity is started.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ActivityUtility.gotoHomeActivity(this);
	}
}
