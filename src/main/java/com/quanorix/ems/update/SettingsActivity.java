/*
 * Lets the user pick the automatic update period from a spinner whose positions line up with the
 * integer array UpdateSettings_Period_Values. onStart selects the position whose value equals the
 * stored period. savePeriod writes the value at the selected position back under the same key, so
 * the array order must match the spinner's entries.
 */
package com.quanorix.ems.update;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.gui.RightSpinner;

/**
 * Settings screen for the automatic database update period (EMS_AUTOUPDATE_PERIOD_VALUE, -999 is
 * never). Back and Done save the choice; Cancel closes without saving.
 */
public class SettingsActivity extends Activity {

	AppSettings mySettings;
	RightSpinner mySpinner;
	int[] myPeriods;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_settings_layout);

		mySpinner = (RightSpinner) findViewById(R.id.spinnerUpdatePeriod);
		myPeriods = getResources().getIntArray(R.array.UpdateSettings_Period_Values);
		mySettings = ((EmsApplication) getApplication()).getSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.update_settings_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves before super handles Back, so the period is stored whatever the system then does
		// with the key; other keys pass straight through.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			savePeriod();

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.Update_Menu_Settings_Done:
			savePeriod();
			finish();
			break;

		case R.id.Update_Menu_Settings_Cancel:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// shows the stored period (one day when unset)
		long period = mySettings.getLong("EMS_AUTOUPDATE_PERIOD_VALUE", 86400000L);
		// If no array value equals the stored period, the spinner keeps its current selection. The
		// loop does not stop at a match, so a later equal value wins over an earlier one.
		for (int i = 0; i < myPeriods.length; i++) {
			if (myPeriods[i] == period)
				mySpinner.setSelection(i);
		}
	}

	private void savePeriod() {
		// The int from the array is widened to long, matching the getLong read in onStart.
		mySettings.putLong("EMS_AUTOUPDATE_PERIOD_VALUE", myPeriods[mySpinner.getSelectedItemPosition()]);
	}
}
