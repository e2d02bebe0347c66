/*
 * Records the tapped reason's row index on the questionnaire and enables its submit button.
 */
package com.quanorix.ems.main;

import android.view.View;
import android.widget.AdapterView;

class ReasonItemClickListener implements AdapterView.OnItemClickListener
{
	final UninstallQuestionActivity activity;

	ReasonItemClickListener(UninstallQuestionActivity uninstallQuestionActivity)
	{
		this.activity = uninstallQuestionActivity;
	}

	public void onItemClick(AdapterView adapterView, View view, int position, long l)
	{
		// Submit reads this index to pick the reason text it sends.
		activity.m_position = position;
		activity.m_buttonSubmit.setEnabled(true);
	}
}
