/*
 * Opens the spinner's selection dialog, first giving it the spinner's current position so the
 * dialog starts at that item.
 */
package com.quanorix.ems.library.gui;

import android.view.View;

class RightSpinnerClickListener implements View.OnClickListener {
	
	final RightSpinner spinner;
	
	RightSpinnerClickListener(RightSpinner spinner) {
		this.spinner = spinner;
	}		

	@Override
	public void onClick(View view) {
		spinner.dialog.setPosition(spinner.position);
		spinner.dialog.show();
	}
}
