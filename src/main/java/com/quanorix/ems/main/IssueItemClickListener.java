/*
 * Item-click handler for IssuesFixActivity's issue list. It looks up the IssueItem at the tapped
 * position in myIssueAdapter and launches it, using the stored activity as the context.
 */
package com.quanorix.ems.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

class IssueItemClickListener implements AdapterView.OnItemClickListener {
	final IssuesFixActivity issuesFixActivity;
	final Activity activity;

	IssueItemClickListener( final IssuesFixActivity issuesFixActivity, final Activity activity ) {
		super();

		this.issuesFixActivity = issuesFixActivity;
		this.activity = activity;
	}

	@Override
	public void onItemClick( final AdapterView parent, final View view, final int position, final long id ) {
		((IssueItem) issuesFixActivity.myIssueAdapter.getItem( position ) ).launch( activity );
	}

}
