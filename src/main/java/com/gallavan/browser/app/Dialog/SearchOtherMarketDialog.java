/*
 * Builds a full-width dialog pinned to the top of the screen with eight tappable entries. A tap on
 * any entry dismisses the dialog and then calls that entry's own one-method listener interface.
 * The setters only store listeners in fields, and the fields are read at tap time, so listeners
 * may be set before or after getDialog. Every entry's listener still has to be set before the user
 * can tap that entry. Each getDialog call inflates a new layout and wires a new Dialog.
 */
package com.gallavan.browser.app.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.gallavan.browser.app.R;

public class SearchOtherMarketDialog {
	private Context context;
	private Dialog dialog;
	
	public SearchOtherMarketDialog(Context context){
		this.context = context;
	}
	
	public Dialog getDialog(){
		dialogInitial();
		return dialog;
	}
	
	/**
	 * Each entry has its own listener interface and setter instead of a shared callback with a
	 * parameter. The same interface, field and setter pattern repeats for all eight entries below.
	 */
	public interface OnTaobaoClickListener{
		void onTaobaoClick();
	}
	
	private OnTaobaoClickListener taobaoListener;
	
	public void setOnTaobaoClickListener(OnTaobaoClickListener listener){
		this.taobaoListener = listener;
	}
	
	public interface OnJDClickListener{
		void onJDClick();
	}
	
	private OnJDClickListener jdListener;
	
	public void setOnJDClickListener(OnJDClickListener listener){
		this.jdListener = listener;
	}
	
	public interface OnAmazonClickListener{
		void onAmazonClick();
	}
	
	private OnAmazonClickListener amazonListener;
	
	public void setOnAmazonClickListener(OnAmazonClickListener listener){
		this.amazonListener = listener;
	}
	
	public interface OnYhdClickListener{
		void onYhdClick();
	}
	
	private OnYhdClickListener yhdListener;
	
	public void setOnYhdClickListener(OnYhdClickListener listener){
		this.yhdListener = listener;
	}
	
	public interface OnSuningClickListener{
		void onSuningClick();
	}
	
	private OnSuningClickListener suningListener;
	
	public void setOnSuningClickListener(OnSuningClickListener listener){
		this.suningListener = listener;
	}
	
	public interface OnYixunClickListener{
		void onYixunClick();
	}
	
	private OnYixunClickListener yixunListener;
	
	public void setOnYixunClickListener(OnYixunClickListener listener){
		this.yixunListener = listener;
	}
	
	public interface OnGallaVanClickListener{
		void onGallaVanClick();
	}
	
	private OnGallaVanClickListener gallaVanListener;
	
	public void setOnGallaVanClickListener(OnGallaVanClickListener listener){
		this.gallaVanListener = listener;
	}
	
	public interface OnDangdangClickListener{
		void onDangdangClick();
	}
	
	private OnDangdangClickListener dangdangListener;
	
	public void setOnDangdangClickListener(OnDangdangClickListener listener){
		this.dangdangListener = listener;
	}


	private void dialogInitial(){
		// Uses the FullScreenDialog style, while the other dialogs here use SelectScreenDialog.
		dialog = new Dialog(context,R.style.FullScreenDialog);
		dialog.setContentView(R.layout.search_other_markets_view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Top gravity goes with the top window animation applied at the end of this method.
		dialog.getWindow().setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		
		// Each id looked up here must exist in search_other_markets_view; otherwise
		// setOnClickListener is called on null.
		View taobaoView = dialog.findViewById(R.id.taobao_view);
		taobaoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so whatever the listener opens
				// appears after this dialog has started closing.
				dialog.dismiss();
				taobaoListener.onTaobaoClick();
			}
		});
		
		View jdView = dialog.findViewById(R.id.jd_view);
		jdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				jdListener.onJDClick();
			}
		});
		
		View amazonView = dialog.findViewById(R.id.amazon_view);
		amazonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				amazonListener.onAmazonClick();
			}
		});
		
		View yhdView = dialog.findViewById(R.id.yhd_view);
		yhdView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				yhdListener.onYhdClick();
			}
		});
		
		View suningView = dialog.findViewById(R.id.suning_view);
		suningView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				suningListener.onSuningClick();
			}
		});
		
		View yixunView = dialog.findViewById(R.id.yixun_view);
		yixunView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				yixunListener.onYixunClick();
			}
		});
		
		// The view with id vip_view is bound to the GallaVan listener.
		View gallaVanView = dialog.findViewById(R.id.vip_view);
		gallaVanView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				gallaVanListener.onGallaVanClick();
			}
		});
		
		View dangdangView = dialog.findViewById(R.id.dangdang_view);
		dangdangView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dangdangListener.onDangdangClick();
			}
		});
		
		// The window animation is applied last, after the content and all eight click handlers are
		// in place.
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowTopAnim);;
	}

}
