/*
 * Feedback screen that takes trimmed text from an input field and hands it to a FeedbackModel,
 * which reports back through feedbackDidDone. The submit button is disabled while a submission is
 * outstanding. It is re-enabled on failure; on success the screen closes shortly afterwards. A
 * keyboard visibility listener moves the submit button between the bottom of the parent and its
 * resting place under the text field.
 */
package com.gallavan.browser.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.gallavan.browser.app.R;
import com.gallavan.browser.app.lib.keyboardvisibilityevent.KeyboardVisibilityEvent;
import com.gallavan.browser.app.model.FeedbackModel;
import com.gallavan.browser.app.network.base.Network;
import com.gallavan.browser.app.tool.UITools;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends AppCompatActivity implements FeedbackModel.FeedbackCallback {

    public static final String TAG = "FeedbackActivity";

    /**
     * Created in initView with this activity registered as its callback, so submit results arrive
     * in feedbackDidDone.
     */
    private FeedbackModel mModel;
    private Button mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    @Override
    public void feedbackDidDone(final boolean success, final Network.State type, Object userInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Snackbar.make(mSubmit, R.string.feedbackSuccess, Snackbar.LENGTH_SHORT)
                            .show();
                    mSubmit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);

                } else {
                    mSubmit.setEnabled(true);
                    if (type == Network.State.NoConnection || type == Network.State.CannotConnect) {
                        Snackbar.make(mSubmit, R.string.networkNoConnection, Snackbar.LENGTH_LONG)
                                .show();
                    } else {
                        Snackbar.make(mSubmit, R.string.feedbackFailure, Snackbar.LENGTH_SHORT)
                                .show();
                    }

                }
            }
        });
    }

    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        final EditText mContent = (EditText) findViewById(R.id.feedback_content);
        mSubmit = (Button) findViewById(R.id.feedback_submit);

        mModel = new FeedbackModel(this);
        mModel.setCallback(this);

        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and
                // only shows the empty-content message.
                String content = mContent.getText().toString().trim();

                if (content.isEmpty()) {
                    Snackbar.make(mSubmit, R.string.feedbackContentEmpty, Snackbar.LENGTH_SHORT)
                            .show();
                } else {
                    // Disabling first blocks repeated taps from sending duplicates until
                    // feedbackDidDone re-enables the button or the screen finishes.
                    mSubmit.setEnabled(false);
                    mModel.submitFeedback(content);
                }

            }
        });

        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEvent.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {

                // A fresh params object is built on every change, so the rule from the previous
                // state never lingers alongside the new one.
                RelativeLayout.LayoutParams params
                        = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (isOpen) {
                    // While the keyboard is open, the button is pinned to the bottom of the
                    // parent.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                } else {
                    // When the keyboard closes, the button goes back below the content field with
                    // a 16 dp top margin converted to pixels.
                    params.addRule(RelativeLayout.BELOW, mContent.getId());
                    params.topMargin = UITools.dpToPx(FeedbackActivity.this, 16);
                }
                mSubmit.setLayoutParams(params);
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setBackgroundResource(R.drawable.bottom_line);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Manual page tracking, paired with onPageEnd in onPause; the page name is the class's
        // simple name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
