/*
 * Turns activation results into UI actions, where msg.what 0 means success and any other value is
 * an error code. On success it hides the progress dialog, shows the toast, re-enables the button
 * and, for key types 6 and 4, clears the ticket flag and sends a confirm action to BillingService.
 * It then refreshes MainActivity, repeats the app's init, runs command 3 and finishes the
 * activity. On error it shows a dialog whose title ends with the code. Both paths then set
 * DEXTER_LICENSE_RESYNC to true.
 */
package com.quanorix.ems.activation;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationException;
import com.quanorix.ems.activation.market.core.BillingService;

class ActivationHandler extends Handler {
	final ActivationActivity activity;
	final int messageResId;

	ActivationHandler(ActivationActivity activity, int resId) {
		this.activity = activity;
		this.messageResId = resId;
	}

	@Override
	public void handleMessage(Message msg) {

		// Every non-zero value is taken as an error code; for example, what = 7 gives the failure
		// title followed by " 7".
		if (msg.what == 0) {
			// ----------------------------------------------------------------------------
			// Activation Ok
			// ----------------------------------------------------------------------------

			activity.hideProgressDialog();

			Toast.makeText(activity, messageResId, Toast.LENGTH_SHORT).show();

			activity.myActivateButton.setEnabled(true);

			// The key type is read from the manager after the result arrives, and it decides
			// whether the billing step runs.
			int type_key = activity.myActivator.getKeyType();

			if (type_key == 6
					|| type_key == 4) {
				
				((EmsApplication) activity
						.getApplicationContext())
						.getSettings().putBoolean("DEXTER_TICKET_EXIST", false);
				
				Intent serviceIntent = new Intent(activity, BillingService.class);
				serviceIntent.setAction("com.quanorix.ems.market.DEXTER_CONFIRM_NOTIFICATION");
				activity.startService(serviceIntent);
			}

			activity.refreshMainActivity();

			((EmsApplication) activity.getApplication()).performInit(); 
			// Runs after performInit and before finish, while the activity's command runner
			// reference is still held.
			activity.myCommandRunner.runCommand(3); 
			activity.finish();

		} else {
			// ----------------------------------------------------------------------------
			// Activation Error
			// ----------------------------------------------------------------------------

			activity.hideProgressDialog();
			activity.myActivateButton.setEnabled(true);
			int type_key = activity.myActivator.getKeyType();
			if (type_key == 6
					|| type_key == 4) {
				// For key types 6 and 4, a stored ticket flag swaps the code's message for the
				// market-specific text, while the title still carries the code.
				if (((EmsApplication) activity
						.getApplicationContext())
						.getSettings().getBoolean(
								"DEXTER_TICKET_EXIST", false)
						&& (type_key == 6 || type_key == 4)) {
					activity.showErrorDialog(
							activity.getResources().getString(
									R.string.Activation_FailedDialog_Title)
									+ " " + msg.what,
							activity.getResources().getString(
									R.string.ActivationErrorMarket_01));
				} else {
					activity.showErrorDialog(
							activity.getResources().getString(
									R.string.Activation_FailedDialog_Title)
									+ " " + msg.what,
							ActivationException.getErrorMessage(activity,
									msg.what));

				}
			} else {
				// All other key types always get the message that ActivationException maps from
				// the code.
				activity.showErrorDialog(
						activity.getResources().getString(
								R.string.Activation_FailedDialog_Title)
								+ " " + msg.what,
						ActivationException.getErrorMessage(activity, msg.what));
			}
		}
		((EmsApplication) activity.getApplicationContext()).getSettings().putBoolean("DEXTER_LICENSE_RESYNC", true);
	}
}
