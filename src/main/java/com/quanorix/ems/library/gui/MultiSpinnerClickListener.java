/*
 * Opens the spinner's multi-select dialog, first handing that dialog to the spinner's open
 * listener, if one is set, so the listener runs before the dialog shows.
 */
package com.quanorix.ems.library.gui;

import android.view.View;

class MultiSpinnerClickListener implements View.OnClickListener {
	
	final RightSpinnerMulti spinner;
	
	MultiSpinnerClickListener(RightSpinnerMulti spinner)
	{
		this.spinner = spinner;
	}

	@Override
	public void onClick(View view) {
		if (spinner.myClickListener != null)
			spinner.myClickListener.onOpen(spinner.myMultiSelectDlg);
        spinner.myMultiSelectDlg.show();
			
		
	}

}
