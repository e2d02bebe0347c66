/*
 * Click listener for a dialog's OK button that dismisses the dialog only while it is still
 * showing, so a later click does nothing.
 */
package com.quanorix.ems.activation;

import android.app.AlertDialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

	final ActivationIssue issue;
	final AlertDialog dialog;

	DismissClickListener(ActivationIssue issue, AlertDialog dialog) {
		this.issue = issue;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
