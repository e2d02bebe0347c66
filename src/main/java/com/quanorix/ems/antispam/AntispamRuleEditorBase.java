package com.quanorix.ems.antispam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.Contact;
import com.quanorix.ems.library.ItemFilter;
import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.library.VisibilityController;
import com.quanorix.ems.library.VisibilityHandler;
import com.quanorix.ems.library.gui.RightSpinner;
import com.quanorix.ems.library.gui.RightSpinnerMulti;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule form shared by the add and edit screens: a name, either a typed number or a picked
 * contact with a choice of its phones, and Block/Allow for SMS, MMS, incoming and outgoing calls.
 */
public abstract class AntispamRuleEditorBase extends Activity {

	Context myContext;
	Contact myContact;
	/**
	 * The picked contact's phones, each as (selected, (phone index, number)), then the "use all"
	 * item (selected, (80, label)).
	 */
	List<SelectableItem<Boolean, SelectableItem<Integer, String>>> myAllPhones = new ArrayList<SelectableItem<Boolean, SelectableItem<Integer, String>>>();
	RightSpinnerMulti myPhoneSelector;
	EditText myEditTextName;
	EditText myEditTextPhone;
	RightSpinner myRuleSMS;
	RightSpinner myRuleMMS;
	RightSpinner myRuleInCall;
	RightSpinner myRuleOutCall;
	boolean myHasBeenAddedFromContacts = false;
	final VisibilityController myGuiSwitcher = new VisibilityHandler();
	// matches a contact of the device (one with a lookup key)
	final ItemFilter mySwitchRule = new ItemFilter() {
		public boolean matches(Object realValue) {
			return ((Contact) realValue).getLookUpKey() != null;
		}
	};
	View myPhoneInputLayout;
	View mySelectedPhonesLayout;
	Button myDoneButton;
	AntispamRulesListManager myCollOperations;
	AntispamRulesListManager myCollHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.antispam_rule_editor_layout);

		myContext = this;
		myCollOperations = AntispamRulesListManager.getInstance(getApplicationContext());
		myCollHolder = myCollOperations;

		myEditTextName = (EditText) findViewById(R.id.editTextRuleName);
		myEditTextPhone = (EditText) findViewById(R.id.editTextRulePhone);
		myPhoneInputLayout = findViewById(R.id.layoutRulePhoneInput);
		mySelectedPhonesLayout = findViewById(R.id.layoutRuleSelectedPhones);
		myPhoneSelector = (RightSpinnerMulti) findViewById(R.id.spinnerRulePhones);
		myRuleSMS = (RightSpinner) findViewById(R.id.spinnerRuleSMS);
		myRuleMMS = (RightSpinner) findViewById(R.id.spinnerRuleMMS);
		myRuleInCall = (RightSpinner) findViewById(R.id.spinnerRuleInCall);
		myRuleOutCall = (RightSpinner) findViewById(R.id.spinnerRuleOutCall);
		myDoneButton = (Button) findViewById(R.id.buttonRuleDone);

		for (RightSpinner spinner : new RightSpinner[] { myRuleSMS, myRuleMMS, myRuleInCall, myRuleOutCall }) {
			spinner.setTextColor(getResources().getColor(R.color.dark_red), 0);
			spinner.setListener(new RuleEditorSpinnerListener(this, this, spinner));
		}

		myEditTextName.addTextChangedListener(new RuleEditorTextWatcher(this));
		findViewById(R.id.buttonRulePickContact).setOnClickListener(new PickContactListener(this));
		myPhoneSelector.SetOnInitBeforeStartListener(new PhoneListListener(this));
		myPhoneSelector.setOnMultipleSelectionChanged(new SelectedPhonesListener(this));
		myDoneButton.setOnClickListener(new DoneButtonListener(this));
		findViewById(R.id.buttonRuleCancel).setOnClickListener(new FinishButtonListener(this));
	}

	/**
	 * Validates the form and stores the rule.
	 */
	protected abstract void saveRule();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 2989 || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Contact contact = Contact.createFrom(this, data.getData());
		if (contact == null) {
			return;
		}
		myContact = contact;
		myEditTextName.setText(contact.getDisplayName(this));
		// all phones of a newly picked contact are used
		fillAllPhones(contact.getPhonesData(this), false);
		myAllPhones.get(myAllPhones.size() - 1).key = true;
		myPhoneSelector.setData(getPhoneItems(myAllPhones));
		myPhoneSelector.setSelectedItems(filterPhones(myAllPhones));
		showSelectedPhones(filterPhones(myAllPhones));
		mySelectedPhonesLayout.setVisibility(View.VISIBLE);
		myHasBeenAddedFromContacts = myGuiSwitcher.switchViews(mySwitchRule, contact, myPhoneInputLayout, myPhoneSelector);
	}

	/**
	 * The allow flags chosen in the four spinners (position 0 blocks).
	 */
	AntispamRulesListBase collectRules() {
		AntispamRulesListBase rules = new AntispamRulesListData();
		rules.bAllowSms = myRuleSMS.getSelectedItemPosition() != 0;
		rules.bAllowMms = myRuleMMS.getSelectedItemPosition() != 0;
		rules.bAllowInCall = myRuleInCall.getSelectedItemPosition() != 0;
		rules.bAllowOutCall = myRuleOutCall.getSelectedItemPosition() != 0;
		return rules;
	}

	/**
	 * The spinner position for a flag: 0 Block, 1 Allow.
	 */
	int getSpinnerPosition(boolean allowed) {
		return allowed ? 1 : 0;
	}

	boolean isUseAllSelected(ArrayList<Object> phones) {
		for (Object phone : phones) {
			if ((Integer) ((SelectableItem) phone).key == 80) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The rule entries of the form: the phones chosen for a device contact, else the typed number
	 * tagged -120.
	 */
	List<SelectableItem> getRecipientPhone() {
		if (myContact != null && myContact.getLookUpKey() != null) {
			return myPhoneSelector.getSelectedItems();
		}
		List<SelectableItem> phones = new ArrayList<SelectableItem>();
		phones.add(new SelectableItem<Integer, String>(-120, myEditTextPhone.getText().toString().trim()));
		return phones;
	}

	void showErrorDialog(int titleId, int messageId) {
		new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new OkDialogListener(this)).show();
	}

	/**
	 * Rebuilds myAllPhones from the contact's phones, all marked as given.
	 */
	void fillAllPhones(ArrayList<SelectableItem> phones, boolean selected) {
		myAllPhones.clear();
		for (SelectableItem phone : phones) {
			myAllPhones.add(new SelectableItem<Boolean, SelectableItem<Integer, String>>(selected, (SelectableItem<Integer, String>) phone));
		}
		myAllPhones.add(new SelectableItem<Boolean, SelectableItem<Integer, String>>(selected,
				new SelectableItem<Integer, String>(80, getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers))));
	}

	/**
	 * The phone items of all entries, as the phone dialog shows them.
	 */
	List getPhoneItems(List allPhones) {
		List phones = new ArrayList();
		for (Object phone : allPhones) {
			phones.add(((SelectableItem) phone).value);
		}
		return phones;
	}

	/**
	 * The phone items of the selected entries.
	 */
	List filterPhones(List allPhones) {
		List phones = new ArrayList();
		for (Object phone : allPhones) {
			if ((Boolean) ((SelectableItem) phone).key) {
				phones.add(((SelectableItem) phone).value);
			}
		}
		return phones;
	}

	/**
	 * The number of a rule entry: the typed number, or the contact's phone at the entry's index.
	 */
	String getPhoneInString(SelectableItem entry) {
		if ((Integer) entry.key == -120) {
			return (String) entry.value;
		}
		return myContact.getPhone(this, (Integer) entry.key);
	}

	void addTextToSelectedPhonesLayout(String text) {
		TextView textView = new TextView(this);
		textView.setText(text);
		((LinearLayout) mySelectedPhonesLayout).addView(textView);
	}

	void showSelectedPhones(List phones) {
		((LinearLayout) mySelectedPhonesLayout).removeAllViews();
		if (isUseAllSelected(new ArrayList<Object>(phones))) {
			addTextToSelectedPhonesLayout(getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
			return;
		}
		for (Object phone : phones) {
			addTextToSelectedPhonesLayout((String) ((SelectableItem) phone).value);
		}
	}

	void enablePositiveButton() {
		myDoneButton.setEnabled(true);
	}

	void disablePositiveButton() {
		myDoneButton.setEnabled(false);
	}
}
