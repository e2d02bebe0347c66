/*
 * Closes the low-memory dialog and, when the dialog holds an activity, finishes that activity as
 * well.
 */
package com.quanorix.ems.library.gui;

import android.view.View;

class LowMemoryDialogClickListener implements android.view.View.OnClickListener
{
	final LowMemoryDialog dialog;
	
	LowMemoryDialogClickListener(LowMemoryDialog dialog)
	{
		this.dialog = dialog;
	}		
	
	@Override
	public void onClick(View view)
	{
		dialog.dismiss();
		
		if (dialog.myActivity != null)
		{
			dialog.myActivity.finish();
		}
	}	
}
