package com.quanorix.ems.main;

import android.app.AlertDialog;
import android.view.View;

/**
 * "Continue" button of the knowledge-base dialog: closes the dialog and stays on the form.
 */
class KbCancelListener implements View.OnClickListener {
	final FeedbackActivity activity;
	final AlertDialog dialog;

	KbCancelListener( final FeedbackActivity activity, final AlertDialog dialog ) {
		super();

		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
