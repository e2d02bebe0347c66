/*
 * Opens a contact picker for the rule editor when the attached view is clicked; the choice comes
 * back to the editor's activity-result callback tagged with request code 2989.
 */
package com.quanorix.ems.antispam;

import android.content.Intent;
import android.view.View;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

class PickContactListener implements View.OnClickListener {
	
	final AntispamRuleEditorBase editor;
	
	PickContactListener(AntispamRuleEditorBase parent) {
		this.editor = parent;
	}

	@Override
	public void onClick(View v) {
		LogController
				.getInstance()
				.logEvent(
						2,
						LogConstants.TRACE_METHOD,
						LogConstants.MODULE_ANTISPAM,
						"AntispamAddRuleDlg.View.onClick() += adding a Trusted friend from device contacts");
		// start intent
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
		// This MIME type makes ACTION_PICK open the list of contacts.
		contactPickerIntent.setType("vnd.android.cursor.dir/contact");
		// The result handler has to check this same 2989 to recognise the reply.
		editor.startActivityForResult(contactPickerIntent,	2989);
		LogController.getInstance().logEvent(2,
				LogConstants.TRACE_METHOD, LogConstants.MODULE_ANTISPAM,
				"AntispamAddRuleDlg.View.onClick() -= finished adding contacts");
	}
}
