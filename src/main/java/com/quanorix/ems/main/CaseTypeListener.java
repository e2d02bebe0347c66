package com.quanorix.ems.main;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.quanorix.ems.R;

/**
 * Case type choice of the feedback form: fills the issue list from the case type's array. Position 0
 * (nothing chosen) disables the issue list.
 */
class CaseTypeListener implements AdapterView.OnItemClickListener {
	final FeedbackActivity activity;

	CaseTypeListener( final FeedbackActivity activity ) {
		super();

		this.activity = activity;
	}

	@Override
	public void onItemClick( final AdapterView parent, final View view, final int position, final long id ) {
		activity.caseTypes.setSelection(position);
		activity.caseTypes.dismiss();

		if (position > 0) {
			activity.caseIssue.setAdapter(ArrayAdapter.createFromResource(activity,
					(Integer) activity.values.get(Integer.valueOf(position)), R.layout.simple_one_item_layout));
			activity.caseIssue.setSelection(0);
			activity.caseIssue.setEnabled(true);
			activity.caseIssue.setTextColor(Color.BLACK);
		} else {
			activity.caseIssue.setSelection(0);
			activity.caseIssue.setEnabled(false);
			activity.caseIssue.setTextColor(Color.GRAY);
		}
	}
}
