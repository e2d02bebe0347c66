/*
 * Item click handler for the license menu: it takes the ActivationIssue at the tapped position in
 * the activity's adapter and launches it, passing the activity.
 */
package com.quanorix.ems.activation.web;

import android.view.View;
import android.widget.AdapterView;

import com.quanorix.ems.activation.ActivationIssue;

class WebItemClickListener implements AdapterView.OnItemClickListener
{
	final WebActivationActivity activity;

	WebItemClickListener (WebActivationActivity p_activity)
	{
		activity = p_activity;
	}

	@Override
	public void onItemClick (AdapterView<?> adapter, View view, int position, long id)
	{
		ActivationIssue item = (ActivationIssue)activity.myItemAdapter.getItem (position);
		item.launch (activity);
	}
}
