/*
 * Builds a centered dialog holding a line chart of the PriceTrendInfo passed to setPriceTrendInfo;
 * LineChartFactoryView draws the chart as an achartengine GraphicalView. getDialog rebuilds the
 * dialog only when that info is set. Otherwise it returns whatever an earlier build left, which is
 * null if there was none. A build whose chart view comes back null also leaves the dialog null, so
 * callers must check the result.
 */
package com.gallavan.browser.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.gallavan.browser.app.Model.PriceTrendInfo;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.DeviceUtility;
import com.gallavan.browser.app.View.LineChartFactoryView;

import org.achartengine.GraphicalView;

public class PriceTrendDialog {
	private Context context;
	private Dialog dialog;
	private int screenW;
	private PriceTrendInfo priceTrendInfo;

	public PriceTrendDialog(Context context){
		this.context = context;
	}
	
	public void setPriceTrendInfo(PriceTrendInfo priceTrendInfo){
		this.priceTrendInfo = priceTrendInfo;
	}
	
	public Dialog getDialog(){
		// A new Dialog is made on each call while the info is set; without info, the stored value
		// is returned unchanged.
		if(priceTrendInfo != null){
			dialogInitial();
			return dialog;
		}else{
			return dialog;
		}
	}

	private void dialogInitial(){
		dialog = new Dialog(context,R.style.SelectScreenDialog);
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		screenW = DeviceUtility.getInstance(context).getScreenWidth();
		LinearLayout priceTrendDialogView = (LinearLayout) inflater.inflate(R.layout.new_plugin_dialog_line_chart_view, null);
		//加入曲线图
		LineChartFactoryView lineChartFactoryView = new LineChartFactoryView();
		lineChartFactoryView.setPriceTrendInfo(priceTrendInfo);
		GraphicalView graphicalView = lineChartFactoryView.createView(context);
		// The chart is three quarters of the screen width wide and three quarters of that tall.
		// For example, a 1080 px screen gives 810 by 607, since 2430 / 4 truncates in integer
		// division.
		int graphicalViewWidth = screenW*3/4;
		if(graphicalView != null){
			priceTrendDialogView.addView(graphicalView, new LayoutParams(graphicalViewWidth, graphicalViewWidth*3/4));
		}
		dialog.setContentView(priceTrendDialogView);
		// With wrap content on both axes, the window takes its size from the fixed chart size set
		// above.
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setWindowAnimations(R.style.dialogInScaleAnim);

		// The window is fully configured before this check; a missing chart still causes null to
		// be returned.
		if(graphicalView == null){
			dialog = null;
		}
	}
}
