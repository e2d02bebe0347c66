/*
 * Handles the editor's done button: it disables the positive button first, then asks the editor to
 * save the rule.
 */
package com.quanorix.ems.antispam;

import android.view.View;

class DoneButtonListener implements View.OnClickListener {
	
	final AntispamRuleEditorBase editor;
	
	DoneButtonListener(AntispamRuleEditorBase parent){
		this.editor = parent;
	}
	
	@Override
	public void onClick(View view) {
		editor.disablePositiveButton();
		editor.saveRule();
	}
}
