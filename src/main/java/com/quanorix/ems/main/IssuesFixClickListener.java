/*
 * Click handler for MenuItemAdapter's orange and red status headers. It starts IssuesFixActivity
 * from the adapter's context.
 */
package com.quanorix.ems.main;

import android.content.Intent;
import android.view.View;

class IssuesFixClickListener implements View.OnClickListener {
	final MenuItemAdapter adapter;

	IssuesFixClickListener( final MenuItemAdapter adapter ) {
		super();

		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, IssuesFixActivity.class);
		adapter.context.startActivity(intent);
	}
}
