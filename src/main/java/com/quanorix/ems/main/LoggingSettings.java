/*
 * Rows of R.array.logging_names pair by position with the entries of R.array.logging_bits. Rows
 * are checked from the stored mask, and the checked rows are OR-ed back into a new mask on Done.
 * The two arrays must have the same order and length.
 */
package com.quanorix.ems.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogController;

/**
 * Chooses the parts of the app that write to the event log. Done stores the mask in
 * Logging_BITMASK and hands it to LogController; Back discards.
 */
public class LoggingSettings extends Activity implements View.OnClickListener {
	int[] myBits;
	ListView myListView;
	AppSettings mySettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logging_settings_layout);

		mySettings = ((EmsApplication) getApplication()).getSettings();
		myBits = getResources().getIntArray(R.array.logging_bits);
		myListView = (ListView) findViewById(R.id.listLogging);
		myListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		myListView.setAdapter(ArrayAdapter.createFromResource(this, R.array.logging_names, android.R.layout.simple_list_item_multiple_choice));

		// When nothing is stored, the default mask 4 is used. For example, a mask of 5 with bits
		// {1, 2, 4} checks the first and third rows.
		int mask = mySettings.getInt("Logging_BITMASK", 4);
		for (int i = 0; i < myBits.length; i++) {
			myListView.setItemChecked(i, (mask & myBits[i]) != 0);
		}
		((Button) findViewById(R.id.buttonDone)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Starts from 0, so unchecked rows clear their bits. Bits that appear in no logging_bits
		// entry are dropped from the stored mask.
		int mask = 0;
		for (int i = 0; i < myBits.length; i++) {
			if (myListView.isItemChecked(i))
				mask |= myBits[i];
		}
		mySettings.putInt("Logging_BITMASK", mask);
		// Runs after putInt so LogController reads the new mask.
		LogController.getInstance().loadLogFlags(this);
		finish();
	}
}
