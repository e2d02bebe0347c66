/*
 * Skips the uninstall questionnaire without sending feedback: it marks uninstall as requested,
 * asks the system to delete this package and closes the questionnaire.
 */
package com.quanorix.ems.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quanorix.ems.library.UninstallMarker;

class SkipClickListener implements View.OnClickListener
{
	final UninstallQuestionActivity activity;

	SkipClickListener(UninstallQuestionActivity uninstallQuestionActivity)
	{
		this.activity = uninstallQuestionActivity;
	}

	public void onClick(View view)
	{
		// questionnaire skipped, start uninstall
		UninstallMarker.setUninstallRequested(true);
		// The package: URI names this app, so the system delete prompt targets it.
		Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
		activity.finish();
	}
}
