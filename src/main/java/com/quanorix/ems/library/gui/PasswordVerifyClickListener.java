/*
 * Runs the password guard dialog's password check when the attached view is clicked.
 */
package com.quanorix.ems.library.gui;

import android.view.View;

class PasswordVerifyClickListener implements View.OnClickListener{
	
	final PasswordGuardDialog dialog;	
	
	PasswordVerifyClickListener(PasswordGuardDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.verifyPassword();
	}
}
