/*
 * Main-list item-click handler. It takes the MenuItem at the tapped index from MainActivity's
 * myItemsAdapter and calls its launch with the activity.
 */
package com.quanorix.ems.main;

import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
	final MainActivity activity;

	MainItemClickListener( final MainActivity activity ) {
		super();

		this.activity = activity;
	}

	@Override
	public void onItemClick( final AdapterView listView, final View view, final int index, final long l) {
		((MenuItem) activity.myItemsAdapter.getItem(index)).launch(activity);
	}
}
