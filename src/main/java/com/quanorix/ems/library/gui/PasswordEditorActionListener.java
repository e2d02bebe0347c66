/*
 * Makes the Done key on the password field's keyboard press the dialog's OK button, so both paths
 * run the same handling.
 */
package com.quanorix.ems.library.gui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
	
	final PasswordGuardDialog dialog;
	
	PasswordEditorActionListener(PasswordGuardDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean handled = false;
        
        // Only Done is consumed; any other action returns false and keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) 
        {
        	dialog.myOkButton.performClick();
        	handled = true;
        }
        
        return handled;
	}
}
