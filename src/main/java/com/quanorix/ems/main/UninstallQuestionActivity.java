/*
 * Shows a list of uninstall reasons with Skip and Submit buttons. Tapping a row stores its index
 * in m_position. The listeners read that index and this activity's list and buttons to send
 * feedback or skip, then start the system uninstall and close this screen.
 */
package com.quanorix.ems.main;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.BuildFlags;
import com.quanorix.ems.library.gui.AutoResizeTextView;

public class UninstallQuestionActivity extends Activity {

	ListView m_listQuestions;
	Button m_buttonSkip;
	Button m_buttonSubmit;

	/**
	 * Index into the adapter built by getUninstallReasons; 0 is the first reason.
	 */
	int m_position = 0; // selected question

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uninstall_question_layout);
		setMenuHeader(R.string.UninstalQuestionnaire_Title);
		m_buttonSkip = (Button) findViewById(R.id.buttonSkip);
		m_buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
		m_listQuestions = (ListView) findViewById(R.id.listLanguage);
		// Every entry is a String, which ReasonSubmitClickListener relies on when it casts the selected
		// item.
		m_listQuestions.setAdapter(getUninstallReasons());
		m_listQuestions.setOnItemClickListener(new ReasonItemClickListener(
				this));
		m_buttonSkip.setOnClickListener(new SkipClickListener(this));
		m_buttonSubmit.setOnClickListener(new ReasonSubmitClickListener(this));
	}

	/**
	 * Gets adapter with feedback for uninstalling
	 * 
	 * @return Filled adapter with feedback
	 */
	private ArrayAdapter getUninstallReasons() {
		ArrayAdapter adapter = new ArrayAdapter<Object>(this,
				R.layout.simple_one_item_layout);
		adapter.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_01));
		adapter.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_02));
		adapter.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_03));
		adapter.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_04));
		adapter.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_05));
		adapter.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_06));
		// The list has nine reasons with build flag 2 on and seven without, so the same index can
		// mean different reasons. Index 6, for example, is FEEDBACK_07 with the flag and
		// FEEDBACK_09 without it.
		if (BuildFlags.isEnabled(2))
		{
			adapter.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_07));
			adapter.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_08));
		}
		adapter.add(getString(R.string.EMS_UNINSTALL_FEEDBACK_09));		
		return adapter;
	}

	private void setMenuHeader(int resource) {
		AutoResizeTextView view = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
		// A layout without the header view is tolerated; the title is then simply not shown.
		if (view != null) {
			Resources resources = getResources();
			view.setText(resources.getString(resource));
		}
	}
}
