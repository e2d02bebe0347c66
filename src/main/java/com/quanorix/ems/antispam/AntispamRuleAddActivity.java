/*
 * Adds a new antispam rule from the editor form that AntispamRuleEditorBase provides. saveRule
 * checks the entered numbers, then calls handlePhoneContact when a contact was picked (myContact
 * set) or handleUserEnteredContact for a typed name and number. Both build an AntispamRule from
 * collectRules() and add it with myCollOperations.addRule. On success saveRule marks the rules
 * list as changed, refreshes the security status and closes.
 */
package com.quanorix.ems.antispam;

import android.os.Bundle;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.Contact;
import com.quanorix.ems.library.SecurityStatusManager;
import com.quanorix.ems.library.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class AntispamRuleAddActivity extends AntispamRuleEditorBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		
	}
	
	
	/**
	 * Uses the phones chosen in myPhoneSelector. A use-all selection builds a rule for the whole
	 * contact; otherwise the rule covers only the selected items. Returns true only when addRule
	 * accepts the rule. A rejection or exception shows a dialog and returns false.
	 */
	private boolean handlePhoneContact() {
		
		List<Object> listPhones = myPhoneSelector.getSelectedItems();
		boolean valid = false;
		AntispamRule newRule;
		
		try {
			
				
			if (isUseAllSelected((ArrayList<Object>) listPhones)){
				
				newRule = new AntispamRule( myContact, collectRules() );
				
			} else {
				
				newRule = new AntispamRule( myContact, (ArrayList<Object>) listPhones, collectRules() );
				
			}
			
			if ( myCollOperations.addRule(newRule) )
				valid = true;
			else 
				showErrorDialog( R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
				
		} catch (Exception e) {
					
			if ( LogFile.logEnabled )
				e.printStackTrace();
			
			showErrorDialog( R.string.Antitheft_AddRecipientDialogError_Title, R.string.Antitheft_AddRecipientDialogError_Text );
		}
		return valid;
	}

	/**
	 * Wraps the typed name and its single number in a new Contact. A rejected add shows the
	 * MultipleItemDialog and returns false. An exception also returns false but shows no dialog,
	 * so the screen just stays open.
	 */
	private boolean handleUserEnteredContact(String textName, String textPhone) {
		
		AntispamRule newRule;
		boolean valid = true;
		
		try {
					
			Contact contact = Contact.createFrom(textName, new String[] { textPhone }, null, null);
			newRule = new AntispamRule( contact, textPhone, collectRules() );
			
			if ( !myCollOperations.addRule(newRule) ){
				
				showErrorDialog( R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
				valid = false;
			}
			
		} catch (Exception e) {
			if ( LogFile.logEnabled )
				e.printStackTrace();
			
			valid = false;
		}
		
		return valid;
	}
	
	@Override
	protected void saveRule() {
		
		String entName = myEditTextName.getText().toString().trim();
		List<SelectableItem> myCurrentAddresses = getRecipientPhone();
		
		// Without a name the first phone number is used instead
		if ( AppUtils.isEmpty(entName) && !myCurrentAddresses.isEmpty() ) entName = (String) myCurrentAddresses.get(0).value;		
		
		// With no numbers at all, the else branch shows the missing number dialog.
		if ( !myCurrentAddresses.isEmpty() ) {
						
			for ( SelectableItem value: myCurrentAddresses ) {				
			
				// Entries keyed 80 skip both checks. Every other entry needs a non-empty value,
				// and entries keyed -120 must also pass isValidPhoneNumber. The first entry that
				// fails shows its dialog and returns without saving.
				if( 80 != ((Integer) value.key) ) {
					
					if ( AppUtils.isEmpty((String) value.value) ) {
						
						showErrorDialog( R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text );
						
						return;
					}
					
					if( ((Integer)value.key) == -120 && !AppUtils.isValidPhoneNumber((String) value.value) ) {
						
						showErrorDialog( R.string.Antitheft_WrongInputDialog_Title, R.string.WrongTelNum_Text );
						
						return;
					}
				}
			}
			
			// A picked contact decides the path; otherwise the rule is built from the typed data.
			if (myContact != null) {
				if ( handlePhoneContact() ) {
					
					AntispamRulesListActivity.ChangesWereMade = true;
					SecurityStatusManager.getInstance((EmsApplication) getApplication()).refresh();
					finish();
				}
			} else {
				// Only the first number is used. entName may itself be that number when the name
				// field was empty.
				if ( handleUserEnteredContact(entName, (String) myCurrentAddresses.get(0).value) ) {
				
					AntispamRulesListActivity.ChangesWereMade = true;
					SecurityStatusManager.getInstance((EmsApplication) getApplication()).refresh();
					finish();
				}
			}
		} else {
			
			showErrorDialog( R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text );
		}
	}

		
	
	@Override
	public void onStart() {
		
		super.onStart();
		
	}
	
}
