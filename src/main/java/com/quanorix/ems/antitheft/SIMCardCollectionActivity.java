/*
 * Lists the SIM cards held by SimCardManager and lets the user add the card now in the phone or
 * remove a tapped one. The adapter is built over the manager's getSelectedItems. Each change calls
 * changed, which refreshes the rows and sends SETTINGS_CHANGED to AntitheftService through
 * SettingsActivity.notifyService.
 */
package com.quanorix.ems.antitheft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.core.SimCardManager;
import com.quanorix.ems.antitheft.core.SimCardRecord;
import com.quanorix.ems.library.gui.NotificationActivity;

/**
 * The trusted SIM cards: the card in the phone can be added, a tapped card removed.
 */
public class SIMCardCollectionActivity extends NotificationActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	SimCardManager myManager;
	ArrayAdapter<Object> myAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antitheft_simcards_layout);
		myManager = SimCardManager.getInstance(this);

		((TextView) findViewById(R.id.textViewCurrentSim)).setText(getString(R.string.Antitheft_SimCards_Current,
				SimCardManager.getCurrentSim(this).getSerialNumber()));
		findViewById(R.id.buttonAddCurrentSim).setOnClickListener(this);

		// ArrayAdapter shows each non-String item through its toString, so each row's text comes
		// from the record itself.
		myAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, myManager.getSelectedItems());
		ListView list = (ListView) findViewById(R.id.listViewSimCards);
		list.setAdapter(myAdapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		SimCardRecord current = SimCardManager.getCurrentSim(this);
		// A false result from add is taken to mean the card is already known, and the header text
		// changes to say so. changed still runs in both cases.
		if (!myManager.add(current)) {
			((TextView) findViewById(R.id.textViewCurrentSim)).setText(R.string.Antitheft_SimCards_Known);
		}
		changed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.Antitheft_Remove_Question)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removal uses the tapped row's position, in the manager's item order.
						myManager.remove(position);
						changed();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	void changed() {
		myAdapter.notifyDataSetChanged();
		SettingsActivity.notifyService(this);
	}
}
