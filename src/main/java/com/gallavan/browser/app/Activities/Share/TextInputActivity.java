/*
 * Shows a text box capped at MAX_LENGTH characters, optionally prefilled from the TEXT_KEY extra,
 * with a label showing how many characters are left. The right navigation-bar button hands
 * non-empty text back to the caller as a RESULT_OK result under the same TEXT_KEY, then closes the
 * screen.
 */
package com.gallavan.browser.app.Activities.Share;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserNetworkActivity;
import com.gallavan.browser.app.R;

public class TextInputActivity extends GallaVanBrowserNetworkActivity {
    /**
     * Extra key used both for the incoming prefill text and for the outgoing result text.
     */
    public static final String TEXT_KEY = "text";
    private static final int MAX_LENGTH = 130;

    private TextView inputHint;
    private EditText inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_input_view);

        inputText = (EditText) findViewById(R.id.edit_text);
        // The length filter rejects typed or pasted characters beyond MAX_LENGTH, so the
        // remaining-count label never goes below zero from typing.
        inputText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        inputHint = (TextView) findViewById(R.id.input_hinter);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(TEXT_KEY)) {
            ((EditText) findViewById(R.id.edit_text)).setText(bundle.getString(TEXT_KEY));
        }

        navigationBar.setTitle("新浪微博分享");
        navigationBar.setRightButtonVisibility(View.VISIBLE);
        navigationBar.setRightButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputText.getText().toString();
                // With empty content nothing happens: no result is set and the screen stays open.
                if (!TextUtils.isEmpty(content)) {
                    Intent intent = new Intent();
                    intent.putExtra(TEXT_KEY, content);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                showHint();
            }
        });
        // The watcher is attached after the prefill, so this explicit call is what makes the first
        // label reflect any prefilled text.
        showHint();

    }

    private void showHint(){
        // Remaining = MAX_LENGTH minus current length, e.g. 30 characters typed gives "100"; the +
        // "" turns the int into a String so setText takes it as text rather than as a resource id.
        inputHint.setText(MAX_LENGTH - inputText.length() + "");
    }
}
