/*
 * Keeps one centered search dialog, built in the constructor, with a text field and a search
 * button. A trimmed, non-empty query dismisses the dialog and goes to one of two listeners. The
 * button sends it to OnSearchButtonClickListener, while the Enter key and the IME done action send
 * it to OnSearchSoftKeyActionDoneClickListener and also hide the soft keyboard. showDialog and
 * dismissDialog reuse the same Dialog and view, so typed text remains between shows.
 */
package com.gallavan.browser.app.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gallavan.browser.app.GallaVanBrowserLog;
import com.gallavan.browser.app.R;

public class SearchProductDialog {
	private Context context;
	private Dialog dialog;
	private View view;
	private EditText searchEdit;
	
	public interface OnSearchButtonClickListener{
		public abstract void onClick(String keywork);
	}
	
	private OnSearchButtonClickListener searchButtonClickListener;
	
	public void setOnSearchButtonClickListener(OnSearchButtonClickListener listener){
		this.searchButtonClickListener = listener;
	}
	
	public interface OnSearchSoftKeyActionDoneClickListener{
		public abstract void onClick(String keywork);
	}
	
	private OnSearchSoftKeyActionDoneClickListener searchSoftKeyActionDoneClickListener;
	
	public void setOnSearchSoftKeyActionDoneClickListener(OnSearchSoftKeyActionDoneClickListener listener){
		this.searchSoftKeyActionDoneClickListener = listener;
	}
	
	
	/**
	 * The dialog is built here, so the context must already be usable. Both listeners are read
	 * only when input arrives, so they may be set after construction.
	 */
	public SearchProductDialog(Context context){
		this.context = context;
		dialogInitial();
	}
	
	private void dialogInitial(){
		dialog = new Dialog(context,R.style.SelectScreenDialog);
		view = LayoutInflater.from(context).inflate(R.layout.search_product_dialog_view, null);
		dialog.setContentView(view);

		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setWindowAnimations(R.style.dialogInScaleAnim);
		
		searchEdit = (EditText) view.findViewById(R.id.search_edit);
		
		//external click listener 
		view.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the text is trimmed, input made only of spaces counts as empty and is
				// ignored, leaving the dialog open.
				String searchWork = searchEdit.getText().toString().trim();
				GallaVanBrowserLog.log("SearchEdit",searchWork);
				if(!TextUtils.isEmpty(searchWork)){
					dialog.dismiss();
					searchButtonClickListener.onClick(searchWork);
				}
			}
		});
		
		//enter key listener
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				// Enter goes to the soft-key listener, not the search button listener.
				case KeyEvent.KEYCODE_ENTER:
					String searchWork = searchEdit.getText().toString().trim();
					GallaVanBrowserLog.log("SearchEdit",searchWork);
					if(!TextUtils.isEmpty(searchWork)){
						dialog.dismiss();
						searchSoftKeyActionDoneClickListener.onClick(searchWork);
						
					    // The keyboard is hidden after the dismiss and the listener call. The cast
					    // needs the context to be an Activity with a focused view, so that
					    // getCurrentFocus returns a view with a window token.
					    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
					    imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()  
					            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
						
					}
					break;
				default:
					break;
				}
				// Returning false lets the key event continue to the text field's own handling.
				return false;
			}
		});
		
		//keyboard action done listener
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {    
		    @Override    
		    public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {    
		            switch (actionId) {
					case EditorInfo.IME_ACTION_DONE:
						// In this path the keyboard is hidden first, even for an empty query, and
						// only then is the text checked.
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
						imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()  
					            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
						
						String searchWork = searchEdit.getText().toString().trim();
						GallaVanBrowserLog.log("SearchEdit",searchWork);
						if(!TextUtils.isEmpty(searchWork)){
							dialog.dismiss();
							searchSoftKeyActionDoneClickListener.onClick(searchWork);
						}
						break;
		    
					default:
						break;
					}  
		        // Returning false leaves the action unconsumed, so the default handling for the
		        // editor action still runs.
		        return false;    
		    }   
		});
	}
	
	public void showDialog(){
		dialog.show();
	}
	
	public void dismissDialog(){
		dialog.dismiss();
	}

}
