/*
 * Confirms the multi-select dialog: the adapter's flagged items are passed to the
 * selection-changed listener, if one is set, and then the dialog is dismissed.
 */
package com.quanorix.ems.library.gui;

import android.view.View;

class MultiSelectOkClickListener implements View.OnClickListener {
	
	final MultiSelectDialog dialog;
	
	MultiSelectOkClickListener(MultiSelectDialog dialog) {
		this.dialog = dialog;
	}		

	@Override
	public void onClick(View view) {
		if (dialog.myMultiSelectChanged != null)
        {
        	dialog.myMultiSelectChanged.onSelectionChanged(
        					dialog.myAdapter.getSelectedItems());
        }
        
        dialog.dismiss();			
	}

}
