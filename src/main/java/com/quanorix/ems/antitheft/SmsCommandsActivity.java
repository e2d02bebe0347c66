/*
 * Shows two checkboxes for the SMS command settings, both on by default, and a help text built
 * from the command words. The boxes are loaded from the app settings in onCreate and written back
 * only in onPause, so a change takes effect once the screen is left.
 */
package com.quanorix.ems.antitheft;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.gui.NotificationActivity;

/**
 * Turns the SMS commands (lock, wipe, locate) and the password-reset command on or off.
 */
public class SmsCommandsActivity extends NotificationActivity {
	CheckBox myCommands;
	CheckBox myResetCommand;
	AppSettings mySettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_smscommands_layout);
		mySettings = ((EmsApplication) getApplication()).getSettings();

		myCommands = (CheckBox) findViewById(R.id.checkBoxSmsCommands);
		myCommands.setChecked(mySettings.getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", true));
		myResetCommand = (CheckBox) findViewById(R.id.checkBoxSmsResetCommand);
		myResetCommand.setChecked(mySettings.getBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_RST_CMD", true));

		// Each help entry is the prefix, a space, then the command word, in the order
		// CommandHandler.parseCommand reads them. For example, prefix P and lock word L give "P
		// L".
		String prefix = getString(R.string.Antitheft_SMS_CMD_prefix);
		((TextView) findViewById(R.id.textViewSmsCommandsHelp)).setText(getString(R.string.Antitheft_SmsCommands_Help,
				prefix + " " + getString(R.string.Antitheft_SMS_CMD_Lock),
				prefix + " " + getString(R.string.Antitheft_SMS_CMD_Wipe),
				prefix + " " + getString(R.string.Antitheft_SMS_CMD_Locate),
				prefix + " " + getString(R.string.Antitheft_SMS_CMD_ResetPsswd)));
	}

	@Override
	public void onPause() {
		mySettings.putBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_CMD", myCommands.isChecked());
		mySettings.putBoolean("SETTINGS_KEY_ANTITHEFT_ENABLE_SMS_RST_CMD", myResetCommand.isChecked());
		super.onPause();
	}
}
