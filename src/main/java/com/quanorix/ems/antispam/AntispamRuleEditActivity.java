/*
 * Edits an existing antispam rule in the shared editor form. When the activity is started with the
 * ANTISPAM_EDIT_RULE action, onStart takes the rule at the ANTISPAM_RULE_INDEX extra from
 * myCollHolder. It copies the rule's name, phones, selection and allow flags into the form, then
 * replaces the intent so later starts keep the user's edits. saveRule checks the form, builds a
 * new AntispamRule and swaps it for myRule through replaceRule.
 */
package com.quanorix.ems.antispam;

import android.content.Intent;
import android.os.Bundle;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.Contact;
import com.quanorix.ems.library.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class AntispamRuleEditActivity extends AntispamRuleEditorBase {
		
	/**
	 * Set as the intent once the form is filled. It differs from ANTISPAM_EDIT_RULE, so a later
	 * onStart does not refill the form over the edits.
	 */
	final String ONGOING_EDIT_ACTION = "AntispamRuleEditActivity_OngoingEdit";
	/**
	 * Passed to replaceRule as the rule being replaced.
	 */
	AntispamRule myRule = null;

	
	public AntispamRuleEditActivity() {
		super();
	}
	

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
								
		myRuleSMS.setTextColor(myContext.getResources().getColor(R.color.dark_green), 1);
		myRuleMMS.setTextColor(myContext.getResources().getColor(R.color.dark_green), 1);
		myRuleInCall.setTextColor(myContext.getResources().getColor(R.color.dark_green), 1);
		myRuleOutCall.setTextColor(myContext.getResources().getColor(R.color.dark_green), 1);
		
	}	
	
	


	@Override
	public void onStart() {
		
		super.onStart();
		
		Intent callerIntent = getIntent();
		boolean addContentFromSelectedRule = false;	

		String action = callerIntent.getAction();

		if ( "ANTISPAM_EDIT_RULE".equals(action) )
			addContentFromSelectedRule = true;
		
		try {
					
				
				if ( addContentFromSelectedRule ) {

					// A missing extra gives -1, which fails the range check and leaves myRule as
					// it was.
					final int index = callerIntent.getIntExtra("ANTISPAM_RULE_INDEX", -1);

					if ( ( index >= 0 ) && ( index < myCollHolder.getRules().size() ) ) {

						myRule = (AntispamRule) myCollHolder.getRules().get(index);
						myContact = myRule.getContact();
					}
												
					// From here on myRule must be set; any exception in this block is caught at
					// the end.
					myEditTextName.setText(myRule.getDisplayName(this));
					
					// The form is filled only when the phone list from the base class exists.
					if(myAllPhones != null) {
						
						myAllPhones.clear();
					
						// A first fill with no preselection provides the selector's data.
						fillAllPhones(myRule.getContact().getPhonesData(this), false);
						myPhoneSelector.setData(getPhoneItems(myAllPhones));
				
						// Only the first entry is checked. Key 80 selects every phone; otherwise
						// only phones matching the rule's entries are marked.
						if(((Integer) ((SelectableItem) myRule.getEntries().get(0)).key) == 80){
						
							fillAllPhones(myRule.getContact().getPhonesData(this), true);
							myPhoneSelector.setAllItemsAsSelected();
						
						} else {
							
							fillAllPhones(myRule.getContact().getPhonesData(this), false);
						
							// Mark the phones that belong to the rule as selected
							for( int i = 0; i < myAllPhones.size(); i++ ) {
								
								// Compares each phone's string with every rule entry through
								// getPhoneInString. Example: phones A, B, C and entries B give key
								// true only on B.
								for( SelectableItem selectedItem : (List<SelectableItem>) myRule.getEntries() ){
														
									if( myAllPhones.get(i).value.value.equals(getPhoneInString(selectedItem))){
										
										myAllPhones.get(i).key = true;
									}
								}
							}
													
							// The selector gets the phones filterPhones returns from the marked
							// list.
							myPhoneSelector.setSelectedItems(filterPhones(myAllPhones));
																			
						}
							
						myEditTextPhone.setText(myAllPhones.get(0).value.value);
																			
						// getSpinnerPosition turns each allow flag into a spinner position.
						myRuleInCall.setSelection(getSpinnerPosition(myRule.isAllowInCall()));
						myRuleOutCall.setSelection(getSpinnerPosition(myRule.isAllowOutCall()));
						myRuleSMS.setSelection(getSpinnerPosition(myRule.isAllowSms()));
						myRuleMMS.setSelection(getSpinnerPosition(myRule.isAllowMms()));
				
						// switchViews reports whether the rule's contact counts as added from
						// contacts. Only then is the summary of selected phones built.
						myHasBeenAddedFromContacts = myGuiSwitcher.switchViews(mySwitchRule, myRule.getContact(), myPhoneInputLayout, myPhoneSelector);
							
						if ( myHasBeenAddedFromContacts ){
							
							fillSelectedPhonesLayout(myRule.getEntries());
						}
						
						// Replacing the intent is what stops later onStart calls from filling the
						// form again.
						setIntent(new Intent(ONGOING_EDIT_ACTION));
							
					}
				}	

		} catch (Exception e) {
			
			// The exception is printed only when logging is on; otherwise it is ignored.
			if ( LogFile.logEnabled )
				e.printStackTrace();
				
		}
	}
	
/**
 * An empty list adds nothing. Only the first entry's key picks the form. Key 80 adds one use-all
 * line and key -120 adds one line with the raw value. Any other key adds one line per entry
 * through getPhoneInString.
 */
private void fillSelectedPhonesLayout(List<SelectableItem> selectedPhones) {
		
		if ( selectedPhones.size() == 0 )
			return;

		if( ((Integer) selectedPhones.get(0).key) == 80 )
			addTextToSelectedPhonesLayout(getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
		else if( ((Integer) selectedPhones.get(0).key) == -120 ) {
			addTextToSelectedPhonesLayout((String)selectedPhones.get(0).value);
		}
		else {
			
			for (int i = 0; i < selectedPhones.size(); i++) {
				addTextToSelectedPhonesLayout(getPhoneInString(selectedPhones.get(i)));
			}		
		}
	}
	
	@Override
	protected void saveRule() {		
		
			String entName = myEditTextName.getText().toString().trim();
			List<SelectableItem> myCurrentAddresses = getRecipientPhone();
			
			// Unlike adding a rule, an empty name is rejected here instead of falling back to the
			// first number.
			if ( AppUtils.isEmpty(entName) )
				showErrorDialog( R.string.Activation_Dialog_MissingData_Title, R.string.MissingName_Text );
			else {
						
				if ( !myCurrentAddresses.isEmpty() ) {
					
					for ( SelectableItem value: myCurrentAddresses ) {				
					
						// Same check as when adding: entries keyed 80 are skipped, others need a
						// value, and entries keyed -120 need a valid phone number.
						if( 80 != ((Integer) value.key) ) {
							
							if ( AppUtils.isEmpty( (String) value.value) ) {
								
								showErrorDialog( R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text );
								
								return;
							}
							
							if( ((Integer)value.key) == -120 && !AppUtils.isValidPhoneNumber((String) value.value) ) {
								
								showErrorDialog( R.string.Antitheft_WrongInputDialog_Title, R.string.WrongTelNum_Text );
								
								return;
							}
						}
					}
					AntispamRule newRule;
					
					// With no contact, a new Contact is made from the name and the first number,
					// and the rule is tied to that number.
					if ( myContact == null ){
						
						newRule = new AntispamRule( Contact.createFrom(entName, new String[] { (String) myCurrentAddresses.get(0).value }, null, null), (String) myCurrentAddresses.get(0).value, collectRules() );						
					}
					else {
						
						// Only a contact with a lookup key uses the selector. A contact without
						// one is rebuilt from the typed name and first number, like a typed entry.
						if ( myContact.getLookUpKey() != null ) {
																			
							List<Object> listPhones = myPhoneSelector.getSelectedItems();
										
							if (isUseAllSelected((ArrayList<Object>) listPhones)){
									
								newRule = new AntispamRule( myContact, collectRules() );
									
							} else {
									
								newRule = new AntispamRule( myContact, (ArrayList<Object>) listPhones, collectRules() );
							}
						}
						else{
							
							newRule = new AntispamRule( Contact.createFrom(entName, new String[] { (String) myCurrentAddresses.get(0).value }, null, null), (String) myCurrentAddresses.get(0).value, collectRules() );
						}
					}
										
					// If replaceRule refuses, a dialog is shown and the screen stays open with the
					// edits.
					if ( myCollOperations.replaceRule(myRule, newRule) ) {
															
						AntispamRulesListActivity.ChangesWereMade = true;									
						finish();
				
					}	else
						showErrorDialog( R.string.MultipleItemDialog_Title, R.string.MultipleItemDialog_Msg);
			
					} else {
						
						showErrorDialog( R.string.Activation_Dialog_MissingData_Title, R.string.MissingTelNum_Text );					
					}				
			}
	}	
}
