/*
 * Settings screen with one checkbox for the ongoing notification icon. The box loads the stored
 * choice on start; leaving by back or Done saves it and refreshes the notification, while Cancel
 * closes without saving.
 */
package com.quanorix.ems.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationStatus;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.OngoingNotificationManager;
import com.quanorix.ems.library.gui.RightCheckBox;

public class NotifiSettings extends Activity {

	AppSettings mySettings;
	RightCheckBox myCheckbox;
	ActivationStatus myLicenceState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notifi_settings_layout);

		myCheckbox = (RightCheckBox) findViewById(R.id.checkBoxNotifiEnabled);

		mySettings = ((EmsApplication) getApplication()).getSettings();
		myLicenceState = (EmsApplication) getApplication();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.update_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the choice before the default handling runs, so it keeps the change just as
		// Done does.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			showPreviousActivity();

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Update_Menu_Settings_Done:
			showPreviousActivity();
			finish();
			break;

		// Cancel closes without writing, so the stored value and the notification stay as they
		// were.
		case R.id.Update_Menu_Settings_Cancel:

			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloaded in onStart so the box shows the stored value, default true, each time the
		// screen becomes visible.
		if (mySettings != null && myCheckbox != null)
			myCheckbox.setChecked(mySettings.getBoolean("NOTIFICATION_SHOW_ICON", true));

	}

	private void showPreviousActivity() {

		mySettings.putBoolean("NOTIFICATION_SHOW_ICON", myCheckbox.isChecked());
		OngoingNotificationManager.getInstance().refreshStatus(this, myCheckbox.isChecked());
	}
}
