/*
 * Shows whether AdminReceiver is an active device administrator and offers a button that opens the
 * system screen for adding it. onCreate builds the component name once, and onResume reads the
 * admin state again each time the screen comes back. The status text and the button therefore
 * follow whatever the user chose in the system dialog, with no result callback needed.
 */
package com.quanorix.ems.antitheft;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.receiver.AdminReceiver;
import com.quanorix.ems.library.gui.NotificationActivity;

/**
 * Shows whether the app is a device administrator and asks the system to make it one.
 */
public class AddDeviceAdminActivity extends NotificationActivity implements View.OnClickListener {
	ComponentName myAdmin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_deviceadmin_layout);
		myAdmin = new ComponentName(this, AdminReceiver.class);
		findViewById(R.id.buttonDeviceAdmin).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The state is read in onResume, not onCreate, because the user returns here from the
		// system screen whether they accepted or declined.
		boolean active = ((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).isAdminActive(myAdmin);
		((TextView) findViewById(R.id.textViewDeviceAdminStatus)).setText(active
				? R.string.Antitheft_DeviceAdmin_Active : R.string.Antitheft_DeviceAdmin_Inactive);
		// The button is off while the admin is active, so a request is only sent when it is not.
		findViewById(R.id.buttonDeviceAdmin).setEnabled(!active);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, myAdmin);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.Antitheft_DeviceAdmin_Explanation));
		startActivity(intent);
	}
}
