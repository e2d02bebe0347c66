/*
 * Closes the multi-select dialog. When the dialog's clear-on-cancel flag is set, it first empties
 * the adapter and refreshes the list; otherwise the rows and their selections remain.
 */
package com.quanorix.ems.library.gui;

import android.view.View;

class MultiSelectCancelClickListener implements View.OnClickListener {
	
	final MultiSelectDialog dialog;
	
	MultiSelectCancelClickListener(MultiSelectDialog dialog) {
		this.dialog = dialog;
	}		

	@Override
	public void onClick(View view) {
		if (dialog.myDoClearOnCancel)
        {
			dialog.myAdapter.clear();
        	dialog.myAdapter.notifyDataSetChanged();
        }
        
        dialog.dismiss();		
	}

}
