package com.quanorix.ems.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Go" button of the knowledge-base dialog: closes the dialog and opens the knowledge base.
 */
class KbGoListener implements View.OnClickListener {
	static final String KB_URL = "http://www.support.example/kb/";

	final FeedbackActivity activity;
	final AlertDialog dialog;

	KbGoListener( final FeedbackActivity activity, final AlertDialog dialog ) {
		super();

		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(KB_URL)));
	}
}
