/*
 * Toggles a RightCheckBox on click and then reports an item click at the box's stored position to
 * a ListView found exactly two parents up. It then notifies the box's click listener and passes
 * the new checked state to its checked-change listener.
 */
package com.quanorix.ems.library.gui;

import android.view.View;
import android.widget.ListView;

class RightCheckBoxToggleClickListener implements View.OnClickListener {
	
	final RightCheckBox checkBox;
	
	RightCheckBoxToggleClickListener(RightCheckBox checkBox) {
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View view) {
		checkBox.myCheckBox.setChecked(!checkBox.myCheckBox.isChecked());
                
        // A stored position equal to INVALID_POSITION, -1, sends no item click.
        if (view.getParent().getParent() instanceof ListView && checkBox.myPosition != ListView.INVALID_POSITION)
        	((ListView)view.getParent().getParent()).performItemClick(null, checkBox.myPosition, 0);
                
        if (checkBox.myClickListener != null)
        	checkBox.myClickListener.onClick(checkBox.myCheckBox);  
        
        if (checkBox.myCheckedChangedListener != null)
        {
        	boolean isChecked = checkBox.myCheckBox.isChecked();
        	checkBox.myCheckedChangedListener.onCheckedChanged(isChecked);
        }
	}
}
