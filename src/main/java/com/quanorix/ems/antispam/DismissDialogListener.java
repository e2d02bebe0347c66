/*
 * Click listener that dismisses its AlertDialog, but only while the dialog is still showing, so
 * later clicks have no effect.
 */
package com.quanorix.ems.antispam;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener
{
	final AlertDialog dialog;
	final AntispamRulesListActivity activity;
	
	DismissDialogListener(AntispamRulesListActivity activity, AlertDialog dialog)
	{
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		if(this.dialog.isShowing())
		{ this.dialog.dismiss(); }
	}
}
