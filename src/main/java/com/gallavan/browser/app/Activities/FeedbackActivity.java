/*
 * Collects feedback text and an optional contact from the form and sends them through the base
 * activity's scheduler. Empty text shows a toast and brings up the keyboard on the content field.
 * Over-long input is rejected by isFormatCorrect with its own toast. Valid input shows a progress
 * dialog while SendFeedbackOperation runs. The callback dismisses the dialog, shows a toast, and
 * closes the screen only on success.
 */
package com.gallavan.browser.app.Activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.Network.WebOperation;
import com.gallavan.browser.app.Network.WebOperations.SendFeedbackOperation;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.Utility.DialogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends GallaVanBrowserNetworkActivity {
	
	private static final int SUBMITING_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_view);
		
		findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button button = (Button) findViewById(R.id.submit);
		final TextView contentView = (TextView) findViewById(R.id.content);
		final TextView contactView = (TextView) findViewById(R.id.contact);
		contentView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as empty because it is trimmed first.
				if (contentView.getText().toString().trim().length() == 0) {
					Toast.makeText(FeedbackActivity.this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
					contentView.requestFocus();
					// The keyboard is requested 200 ms after focus, from the Timer's own thread
					// rather than the UI thread. The Timer is then cancelled, so its thread ends.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							InputMethodManager inputManager = (InputMethodManager)contentView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						    inputManager.showSoftInput(contentView, 0);
						    timer.cancel();
						}
					}, 200);
				} else if (isFormatCorrect(contentView.getText().toString().trim(), contactView.getText().toString().trim())) {
					showDialog(SUBMITING_DIALOG);
					// The same trimmed values that were validated are sent.
					getScheduler().sendOperation(new SendFeedbackOperation(contentView.getText().toString().trim(), contactView.getText().toString().trim(), new WebOperation.WebOperationCallback() {
						
						@Override
						public void operationExecutedSuccess(WebOperation op,
								WebOperation.WebOperationRequestResult result) {
							try {
								// dismissDialog throws IllegalArgumentException when the dialog
								// was never shown through showDialog on this activity, so that
								// case is ignored.
								dismissDialog(SUBMITING_DIALOG);
							} catch (IllegalArgumentException e) {}
							
							Toast.makeText(FeedbackActivity.this, R.string.feedback_succeed, Toast.LENGTH_SHORT).show();
							
							finish();
						}
						
						@Override
						public void operationExecutedFailed(WebOperation op, Exception e) {
							try {
								dismissDialog(SUBMITING_DIALOG);
							} catch (IllegalArgumentException e1) {}
							
							// The screen stays open with the text, so the user can send it again.
							Toast.makeText(FeedbackActivity.this, R.string.default_network_error, Toast.LENGTH_SHORT).show();
						}
					}));
				}
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case SUBMITING_DIALOG:
			// No cancel listener is passed, so unlike the capture settings dialogs this one never
			// closes the screen.
			dialog = DialogUtil.createProgressDialog(this, getString(R.string.submitting), null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Content is checked before contact, so only the first failing limit is shown. For example,
	 * 600 content characters fail here even if the contact is fine, and 512 characters pass.
	 */
	private boolean isFormatCorrect(String content, String contact) {
		boolean result = false;
		if (content.length() > 512) {
			Toast.makeText(this, "内容限制在500字以内", Toast.LENGTH_SHORT).show();
		} else if (contact.length() > 64) {
			Toast.makeText(this, "联系方式限制在50字以内", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
}
