/*
 * Builds a menu list of antitheft screens and opens the screen for a tapped row. SCREENS and
 * TITLES are parallel arrays. The adapter gets one row per title, in TITLES order, and onItemClick
 * uses the row position as the index into SCREENS, so both arrays must keep the same length and
 * order.
 */
package com.quanorix.ems.antitheft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quanorix.ems.R;
import com.quanorix.ems.main.MenuItem;
import com.quanorix.ems.main.MenuItemAdapter;

/**
 * The antitheft menu: one row per antitheft screen.
 */
public class AntitheftActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Entry i is opened by row i. For example, position 3, titled Antitheft_Menu_SimMatching,
	 * opens SettingsActivity.
	 */
	static final Class[] SCREENS = { SmsCommandsActivity.class, SIMCardCollectionActivity.class,
			RecipientCollectionActivity.class, SettingsActivity.class, AddDeviceAdminActivity.class };
	static final int[] TITLES = { R.string.Antitheft_Menu_SmsCommands, R.string.Antitheft_Menu_SimCards,
			R.string.Antitheft_Menu_Recipients, R.string.Antitheft_Menu_SimMatching, R.string.Antitheft_Menu_DeviceAdmin };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.antitheft_menu_layout);

		MenuItemAdapter adapter = new MenuItemAdapter(this, R.layout.listview_menu_item);
		for (int title : TITLES) {
			adapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_antitheft), getString(title)));
		}
		ListView list = (ListView) findViewById(R.id.menuListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position comes straight from the list, which holds one row per TITLES entry, so it
		// stays inside SCREENS while the two arrays match in length.
		startActivity(new Intent(this, SCREENS[position]));
	}
}
