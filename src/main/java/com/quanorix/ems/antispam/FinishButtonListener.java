/*
 * Closes the rule editor by calling its finish method whenever the attached view is clicked.
 */
package com.quanorix.ems.antispam;

import android.view.View;

class FinishButtonListener implements View.OnClickListener {
	
	final AntispamRuleEditorBase editor;
	
	FinishButtonListener(AntispamRuleEditorBase parent){
		this.editor = parent;
	}
	
	@Override
	public void onClick(View v) {
		editor.finish();
	}
}
