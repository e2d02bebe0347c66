/*
 * Watches the editor's phone text after each change. When the number was filled in from contacts,
 * it asks myGuiSwitcher to show the manual phone input and hide the phone selector and the
 * selected-phones layout, and then drops the chosen contact.
 */
package com.quanorix.ems.antispam;

import android.text.Editable;
import android.text.TextWatcher;

import com.quanorix.ems.library.ContactAutoFillInfo;

class RuleEditorTextWatcher implements TextWatcher {
	final AntispamRuleEditorBase editor;

	RuleEditorTextWatcher(AntispamRuleEditorBase anAntispamRuleEditorBase) {
		editor = anAntispamRuleEditorBase;
	}

	public void afterTextChanged(Editable s) {
		if(s != null && editor.myHasBeenAddedFromContacts) {
			ContactAutoFillInfo l_cContactAutoFillInfo = new ContactAutoFillInfo(editor, s.toString());

			// The three calls short-circuit: the contact is cleared and the flag reset only if all
			// three return true. Otherwise the flag stays set and the check repeats on the next
			// edit.
			if (editor.myGuiSwitcher.makeVisible(l_cContactAutoFillInfo, editor.myContact, editor.myPhoneInputLayout)
					&& editor.myGuiSwitcher.makeGone(l_cContactAutoFillInfo, editor.myContact, editor.myPhoneSelector)
					&& editor.myGuiSwitcher.makeGone(l_cContactAutoFillInfo, editor.myContact, editor.mySelectedPhonesLayout)) {
				editor.myContact = null;
				editor.myHasBeenAddedFromContacts = false;
			}
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
