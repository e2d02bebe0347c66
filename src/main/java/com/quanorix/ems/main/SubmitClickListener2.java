package com.quanorix.ems.main;

import android.view.View;
import android.widget.ListAdapter;

import com.quanorix.ems.library.FeedbackSender;

/**
 * Sends the selected reason text, then closes the questionnaire; this listener does not start an
 * uninstall.
 */
class SubmitClickListener2 implements View.OnClickListener
{
	final UninstallQuestionActivity activity;

	SubmitClickListener2(UninstallQuestionActivity uninstallQuestionActivity)
	{
		this.activity = uninstallQuestionActivity;
	}

	public void onClick(View view)
	{
		ListAdapter adapter = activity.m_listQuestions.getAdapter();
		// The cast holds because getUninstallReasons adds only Strings.
		String s = (String) adapter.getItem(activity.m_position);
		FeedbackSender sender = new FeedbackSender(activity);
		sender.send(s);
		activity.finish();
	}
}
