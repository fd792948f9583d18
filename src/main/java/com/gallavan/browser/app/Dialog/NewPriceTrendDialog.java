/*
 * Builds a centered dialog that shows a web page for the id stored with setDpId, inside a WebView
 * that has JavaScript and DOM storage turned on. setDpId must be called before getDialog, because
 * the page address is built from dpId while the dialog is being created. Each getDialog call
 * inflates a fresh view and starts a new page load. When dpId is null or empty, getDialog returns
 * null, so callers must check the result before showing it.
 */
package com.gallavan.browser.app.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.Network.NetworkConfig;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.DeviceUtility;

public class NewPriceTrendDialog {
	private Context context;
	private Dialog dialog;
	private int screenW;
	private WebView webView;
	private String dpId;

	public NewPriceTrendDialog(Context context){
		this.context = context;
	}
	
	public void setDpId(String dpId){
		this.dpId = dpId;
	}
	
	public String getDpId(){
		return dpId;
	}
	
	public Dialog getDialog(){
		dialogInitial();
		return dialog;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void dialogInitial(){
		dialog = new Dialog(context,R.style.SelectScreenDialog);
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screenW = DeviceUtility.getInstance(context).getScreenWidth();
		RelativeLayout dialogView = (RelativeLayout)inflater.inflate(R.layout.plugin_price_trend_dialog_view,null);
		dialog.setContentView(dialogView);

		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setWindowAnimations(R.style.dialogInScaleAnim);

		webView = (WebView) dialogView.findViewById(R.id.webview);
		// These settings are applied before loadUrl below, so the page runs with them from its
		// first load.
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setClickable(false);

		// Plain string concatenation is used here, so a null dpId becomes the text null in the
		// query; a dialog built that way is discarded by the check at the end.
		String price_trend_url = NetworkConfig.OnlineHost_APP()+"/app/price_tip?dp_id="+dpId;
		GallaVanBrowserLog.log("price_trend_url", price_trend_url);
		webView.loadUrl(price_trend_url);

		if(TextUtils.isEmpty(dpId)){
			dialog = null;
		}
	}
}
