package com.quanorix.ems.main;

import android.view.View;

/**
 * Submit button of the feedback form: validates the form and sends it through controlInputs().
 */
class SubmitClickListener implements View.OnClickListener {
	final FeedbackActivity activity;

	SubmitClickListener( final FeedbackActivity activity ) {
		super();

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.controlInputs();
	}
}
