/*
 * Builds a full-width informational dialog anchored to the bottom of the screen from a layout
 * resource; its only wired control is a close button that dismisses it. Each getDialog call
 * creates a new Dialog and replaces the stored one, so callers should show the instance they get
 * back.
 */
package com.gallavan.browser.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.gallavan.browser.app.R;

public class CloudCollectInfoDialog {
	private Context context;
	private Dialog dialog;
	
	public CloudCollectInfoDialog(Context context){
		this.context = context;
	}
	
	public Dialog getDialog(){
		dialogInitial();
		return dialog;
	}
	
	private void dialogInitial(){
		dialog = new Dialog(context,R.style.SelectScreenDialog);
		dialog.setContentView(R.layout.cloud_collect_info_view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		
		// The button is looked up inside the dialog content, so setContentView must run before
		// this lookup.
		dialog.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowBottomAnim);;
	}
	

}
