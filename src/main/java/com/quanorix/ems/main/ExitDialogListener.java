/*
 * Dialog button handler that finishes MainActivity and then dismisses the dialog, whatever button
 * index is passed in.
 */
package com.quanorix.ems.main;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ExitDialogListener( final MainActivity activity ) {
		super();

		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialogInterface, final int i) {
		activity.finish();
		dialogInterface.dismiss();
	}
}
