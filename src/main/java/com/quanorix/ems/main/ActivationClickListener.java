/*
 * Click handler for the adapter's activation-related headers. It builds an explicit intent for the
 * activity class that ActivityResolver returns and starts it from the adapter's context.
 */
package com.quanorix.ems.main;

import android.content.Intent;
import android.view.View;

import com.quanorix.ems.activation.core.ActivityResolver;

class ActivationClickListener implements View.OnClickListener {
	final MenuItemAdapter adapter;

	ActivationClickListener( final MenuItemAdapter adapter ) {
		super();

		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context, ActivityResolver.getActivityClass());
		adapter.context.startActivity(intent);
	}
}
