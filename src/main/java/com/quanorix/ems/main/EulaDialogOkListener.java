/*
 * OK handler for the EULA dialog. It stores MAIN_KEY_SHOW_EULA as false so the setting reads as
 * accepted, then calls the application's performInit. Finally it dismisses the dialog and re-runs
 * MainActivity.onResume.
 */
package com.quanorix.ems.main;

import android.content.DialogInterface;

import com.quanorix.ems.EmsApplication;

class EulaDialogOkListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	EulaDialogOkListener( final MainActivity activity ) {
		super();

		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int i) {
		activity.mySettings.putBoolean("MAIN_KEY_SHOW_EULA", false);

		((EmsApplication)activity.getApplication()).performInit();

		dialogInterface.dismiss();
		activity.onResume();
	}
}
