/*
 * Shows a screen without a title bar that names the newer app version stored under
 * UPDATES_VERSION, after a fixed prefix string.
 */
package com.quanorix.ems.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;

/**
 * Tells that a new version of the app is available (UPDATES_VERSION).
 */
public class VersionCheckActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView installs the content. An empty
		// UPDATES_VERSION leaves only the prefix and a space.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_check_layout);
		((TextView) findViewById(R.id.textViewVersion)).setText(getString(R.string.UpdateSettings_Version_check_1) + " "
				+ ((EmsApplication) getApplication()).getSettings().getString("UPDATES_VERSION", ""));
	}
}
