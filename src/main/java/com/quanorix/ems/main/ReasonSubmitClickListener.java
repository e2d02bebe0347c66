/*
 * Reads the reason at the questionnaire's recorded index from its list adapter. After sending it,
 * the listener asks the system to delete this app's own package.
 */
package com.quanorix.ems.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;

import com.quanorix.ems.library.FeedbackSender;
import com.quanorix.ems.library.UninstallMarker;

/**
 * Sends the selected reason text, then starts uninstall and closes the questionnaire.
 */
class ReasonSubmitClickListener implements View.OnClickListener
{
	final UninstallQuestionActivity activity;

	ReasonSubmitClickListener(UninstallQuestionActivity uninstallQuestionActivity)
	{
		this.activity = uninstallQuestionActivity;
	}

	public void onClick(View view)
	{
		ListAdapter adapter = activity.m_listQuestions.getAdapter();
		// The cast holds because every adapter entry is a String. The index defaults to 0, so the
		// first reason is used if submit is reached without a tap.
		String s = (String) adapter.getItem(activity.m_position);
		FeedbackSender sender = new FeedbackSender(activity);
		sender.send(s);
		// feedback sent, start uninstall
		UninstallMarker.setUninstallRequested(true);
		Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
		activity.finish();
	}
}
