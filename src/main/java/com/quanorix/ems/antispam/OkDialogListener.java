/*
 * Turns the editor's positive button back on and dismisses the dialog on any button press, undoing
 * the disable that DoneButtonListener applies before saving.
 */
package com.quanorix.ems.antispam;

import android.content.DialogInterface;

class OkDialogListener implements DialogInterface.OnClickListener {
	
	final AntispamRuleEditorBase editor;
	
	OkDialogListener(AntispamRuleEditorBase parent){
		this.editor = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		editor.enablePositiveButton();
        dialog.dismiss();
	}
}
