/*
 * Flips a RightCheckBox's checked state when a touch is released.
 */
package com.quanorix.ems.library.gui;

import android.view.MotionEvent;
import android.view.View;

class RightCheckBoxTouchListener implements View.OnTouchListener {
	
	final RightCheckBox checkBox;
	
	RightCheckBoxTouchListener(RightCheckBox checkBox)
	{
		this.checkBox = checkBox;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			checkBox.myCheckBox.setChecked(!checkBox.myCheckBox.isChecked());		
		// Returning false leaves the event unconsumed, so the view's own touch and click handling
		// still runs after the flip.
		return false;
	}
}
