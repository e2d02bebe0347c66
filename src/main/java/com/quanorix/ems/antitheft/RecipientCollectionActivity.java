/*
 * Edits the list of trusted phone numbers kept by RecipientFactory. The list returned by
 * getTrustedNumbers backs the adapter directly, so added and removed numbers go into that same
 * list. Every change then calls changed, which writes the whole list back and refreshes the rows.
 */
package com.quanorix.ems.antitheft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.core.RecipientFactory;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.gui.NotificationActivity;

import java.util.List;

/**
 * The trusted friends: told when the SIM card changes, and allowed to send the password-reset
 * command.
 */
public class RecipientCollectionActivity extends NotificationActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	List<String> myNumbers;
	ArrayAdapter<String> myAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_recipients_layout);
		myNumbers = RecipientFactory.getTrustedNumbers(this);
		myAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, myNumbers);
		ListView list = (ListView) findViewById(R.id.listViewRecipients);
		list.setAdapter(myAdapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.buttonAddRecipient).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		EditText input = (EditText) findViewById(R.id.editTextRecipient);
		String number = input.getText().toString().trim();
		// Invalid input is rejected with a toast and left in the field so it can be corrected.
		if (!AppUtils.isValidPhoneNumber(number)) {
			Toast.makeText(this, R.string.Antitheft_Recipient_Invalid, Toast.LENGTH_SHORT).show();
			return;
		}
		// A number already in the list is not added again, but the field is still cleared. The
		// check uses the trimmed text, so " 123" and "123" count as the same number.
		if (!myNumbers.contains(number)) {
			myNumbers.add(number);
			changed();
		}
		input.setText("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.Antitheft_Remove_Question)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tapped row's position is also its index in myNumbers, because the
						// adapter shows that list in order.
						myNumbers.remove(position);
						changed();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	/**
	 * The list is saved before the rows are refreshed, so the stored numbers match what is shown.
	 */
	void changed() {
		RecipientFactory.setTrustedNumbers(this, myNumbers);
		myAdapter.notifyDataSetChanged();
	}
}
