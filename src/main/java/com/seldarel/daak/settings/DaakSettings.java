/*
 * Shows two switches for the hot key and snooze settings. Each switch starts from the value
 * SharedData holds, and every toggle is written straight back to SharedData.
 */
package com.seldarel.daak.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.seldarel.daak.R;
import com.seldarel.daak.common.SharedData;

/**
 * The hot key and snooze-notification switches that SharedData keeps.
 */
public class DaakSettings extends Activity {

	SharedData sharedData;
	CompoundButton swHotkey, swSnooze;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daak_settings);
		sharedData = new SharedData(getApplicationContext());

		swHotkey = findViewById(R.id.swHotkey);
		swSnooze = findViewById(R.id.swSnooze);
		// The switches are set before the listeners are attached, so loading the stored values
		// writes nothing back.
		swHotkey.setChecked(sharedData.getSettingHotkey());
		swSnooze.setChecked(sharedData.getSettingSnooze());

		swHotkey.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Each change is stored at once; there is no save step, and leaving the screen
				// keeps whatever was toggled.
				sharedData.storeSettingHotkey(isChecked);
			}
		});
		swSnooze.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				sharedData.storeSettingSnooze(isChecked);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
