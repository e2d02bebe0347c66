/*
 * Shows the ANTITHEFT_SIM_MATCHING flag, which is off by default, and stores it in the app
 * settings. On each change it tells AntitheftService with a SETTINGS_CHANGED start request.
 */
package com.quanorix.ems.antitheft;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.services.AntitheftService;
import com.quanorix.ems.library.gui.NotificationActivity;

/**
 * Turns the SIM check on or off and tells AntitheftService.
 */
public class SettingsActivity extends NotificationActivity implements CompoundButton.OnCheckedChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_settings_layout);
		CheckBox simMatching = (CheckBox) findViewById(R.id.checkBoxSimMatching);
		simMatching.setChecked(((EmsApplication) getApplication()).getSettings().getBoolean("ANTITHEFT_SIM_MATCHING", false));
		// The listener is attached after setChecked, so loading the stored value neither writes it
		// back nor notifies the service.
		simMatching.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		((EmsApplication) getApplication()).getSettings().putBoolean("ANTITHEFT_SIM_MATCHING", isChecked);
		notifyService(this);
	}

	/**
	 * SIMCardCollectionActivity also calls this. Each call is a startService request with action
	 * SETTINGS_CHANGED, which starts the service if it is not already running.
	 */
	static void notifyService(android.content.Context context) {
		context.startService(new Intent(context, AntitheftService.class).setAction("SETTINGS_CHANGED"));
	}
}
