/*
 * Fills the profile screen from the User object and lets the birthday and personal intro be
 * edited. The save button writes both fields back to that same User and returns RESULT_OK, while
 * back closes the screen with no result.
 */
package com.gallavan.browser.app.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallavan.browser.app.Activities.Base.GallaVanBrowserActivity;
import com.gallavan.browser.app.R;
import com.gallavan.browser.app.User.User;

/**
 * Shows the profile that User holds (loaded at login) and saves the birthday and personal intro
 * typed here, finishing with RESULT_OK.
 */
public class PersonalInfoSettingActivity extends GallaVanBrowserActivity {
	private EditText birthdayView;
	private EditText personalIntroView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_setting_view);

		// The same User is captured by the save listener, so the values typed here go into the
		// object the rest of the program reads.
		final User user = User.getUser(this);
		((TextView) findViewById(R.id.nickname)).setText(user.getNickname());
		((TextView) findViewById(R.id.sex_type)).setText(user.getSexType());
		((TextView) findViewById(R.id.address)).setText(user.getAddress());
		((TextView) findViewById(R.id.following_count)).setText(user.getFollowingCount());
		((TextView) findViewById(R.id.follower_count)).setText(user.getFollowerCount());
		birthdayView = (EditText) findViewById(R.id.birthday);
		birthdayView.setText(user.getBirthday());
		personalIntroView = (EditText) findViewById(R.id.personal_intro);
		personalIntroView.setText(user.getPersonalIntro());

		findViewById(R.id.top_navigator_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED, so the
				// caller does not treat the profile as changed.
				finish();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before it is stored, and an empty field stores an empty
				// string.
				user.setBirthday(birthdayView.getEditableText().toString().trim());
				user.setPersonalIntro(personalIntroView.getEditableText().toString().trim());
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
