/*
 * Reacts to finished background commands for MainActivity. A failed init closes the progress
 * dialog and shows an error. A successful resync queues follow-up commands and re-runs onResume.
 * The shared progress dialog closes once the command runner is idle.
 */
package com.quanorix.ems.main;

import android.widget.Toast;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.SecurityState;
import com.quanorix.ems.library.command.CommandListener;
import com.quanorix.ems.library.command.CommandWorker;

class CommandResultListener implements CommandListener {
	final MainActivity activity;

	CommandResultListener( final MainActivity activity ) {
		super();

		this.activity = activity;
	}

	@Override
	public void onCommandFinished(final int what, final Object arg, final int retcode) {
		// A return code of -1 ends handling here only for commands 1 and 2. Other failed commands
		// still go through the checks below.
		if (retcode == -1) {
			if (1 == what || 2 == what) {
				if (activity.myProgressDialog != null && activity.myProgressDialog.isShowing()) {
					activity.myProgressDialog.dismiss();
				}
				AppUtils.showMessageDialog(activity, activity.getString(R.string.MainActivity_InitErrorTitle),
						activity.getString(R.string.MainActivity_InitErrorMsg));
				return;
			}
		}
		int activation_status = -1;
		// Only an Integer result of the stored resync command counts. A value of 0 queues commands
		// 2 and 3, drops the stored resync command and calls onResume again.
		if (activity.myResyncCmdId == what && arg instanceof Integer) {
			if( arg != null ) {
				activation_status = Integer.parseInt(""+arg);
			}
			if (activation_status == 0) {
				Toast.makeText(activity, R.string.ActivationSucces_0, Toast.LENGTH_SHORT).show();
				activity.myRunner.runCommand(2);
				activity.myRunner.runCommand(3);
				activity.myResyncCommand = null;
				activity.onResume();
			}
		}
		// The dialog stays up while the runner still has queued work, so several commands
		// finishing in a row close it only once the runner is idle.
		if (activity.myProgressDialog != null && ((CommandWorker) ((EmsApplication) activity.getApplication()).getCommandRunner()).isIdle()) {
			activity.setState();
			activity.myProgressDialog.dismiss();
		}
		// The refresh command's result is not read; update is called with a null SecurityState.
		if (activity.myRefreshCmdId == what) {
			activity.update((SecurityState) null);
		}
	}
}
