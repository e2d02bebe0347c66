/*
 * Handles an item click in the multi-select dialog's list by marking that row selected in the
 * dialog's adapter; selectItem ignores positions outside the row range.
 */
package com.quanorix.ems.library.gui;

import android.view.View;
import android.widget.AdapterView;

class MultiSelectDialogItemClickListener implements AdapterView.OnItemClickListener {
	
	final MultiSelectDialog dialog;
	
	MultiSelectDialogItemClickListener(MultiSelectDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onItemClick(AdapterView parentView, View selectedItemView, int position, long id) {	    	    			        		    				    	
		this.dialog.myAdapter.selectItem(position);
    }
}
