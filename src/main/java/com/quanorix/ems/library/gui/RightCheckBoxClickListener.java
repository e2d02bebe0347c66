/*
 * Handles a click on a RightCheckBox without changing its state. It reports the click to the
 * nearest enclosing ListView as an item click at the box's stored position, then forwards it to
 * the box's click listener and passes the current checked state to its checked-change listener.
 */
package com.quanorix.ems.library.gui;

import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

class RightCheckBoxClickListener implements View.OnClickListener {
	
	final RightCheckBox checkBox;
	
	RightCheckBoxClickListener(RightCheckBox checkBox)
	{
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View view) {
		ViewParent parent = view.getParent();
        
        while (parent != null)
        {
        	if (parent instanceof ListView)
        	{
        		((ListView)parent).performItemClick(null, checkBox.myPosition, 0);
        		break;
        	}
        	
        	parent = parent.getParent();
        }
        
        if (checkBox.myClickListener != null)
        	checkBox.myClickListener.onClick(checkBox.myCheckBox);
      
        if (checkBox.myCheckedChangedListener != null)
        {
        	boolean isChecked = checkBox.myCheckBox.isChecked();
        	checkBox.myCheckedChangedListener.onCheckedChanged(isChecked);
        }
	}
	
}
