/*
 * Fills a single-choice list from R.array.language_codes and checks the row whose code equals the
 * stored setting. A tap stores the code at the tapped position and closes the screen. List
 * positions index straight into myCodes, so the adapter must be filled in the array's order.
 */
package com.quanorix.ems.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;

import java.util.Locale;

/**
 * Picks the language of the app. The choice is stored in APP_LANGUAGE_SHORTCUT ("" keeps the
 * device language), which MainActivity applies when it is created.
 */
public class LanguageActivity extends Activity implements AdapterView.OnItemClickListener {
	String[] myCodes;
	ListView myListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.language_layout);

		myCodes = getResources().getStringArray(R.array.language_codes);
		// The setting defaults to "", so the empty code's row is checked when nothing has been
		// stored yet.
		String current = ((EmsApplication) getApplication()).getSettings().getString("APP_LANGUAGE_SHORTCUT", "");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		for (String code : myCodes) {
			// Each name is shown in its own language; for example "de" appears as "Deutsch". The
			// empty code shows the default-language label instead.
			adapter.add(code.length() == 0 ? getString(R.string.Language_Default) : new Locale(code).getDisplayLanguage(new Locale(code)));
		}
		myListView = (ListView) findViewById(R.id.listLanguage);
		myListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		myListView.setAdapter(adapter);
		// If no code matches the stored value, no row is checked.
		for (int i = 0; i < myCodes.length; i++) {
			if (myCodes[i].equals(current))
				myListView.setItemChecked(i, true);
		}
		myListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((EmsApplication) getApplication()).getSettings().putString("APP_LANGUAGE_SHORTCUT", myCodes[position]);
		// Only stores the code; nothing is applied on this screen.
		finish();
	}
}
