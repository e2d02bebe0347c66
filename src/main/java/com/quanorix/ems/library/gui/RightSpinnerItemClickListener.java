/*
 * Applies a choice made in the spinner's dialog: the clicked position becomes the spinner's
 * selection, and then the dialog closes.
 */
package com.quanorix.ems.library.gui;

import android.view.View;
import android.widget.AdapterView;

class RightSpinnerItemClickListener implements AdapterView.OnItemClickListener {
	
	final RightSpinner spinner;
	
	RightSpinnerItemClickListener(RightSpinner spinner) {
		this.spinner = spinner;
	}		

	@Override
    public void onItemClick(AdapterView parentView, View selectedItemView, int position, long id) {
        spinner.setSelection(position);
		spinner.dialog.dismiss();
    }
}
