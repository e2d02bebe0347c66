package com.quanorix.ems.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.SecurityStatusManager;

/**
 * Lists the security issues of the current status; a tap opens the screen that fixes the issue.
 */
public class IssuesFixActivity extends Activity {
	IssueAdapter myIssueAdapter;
	ListView myListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.issues_fix_layout);

		myIssueAdapter = new IssueAdapter(this, R.layout.listview_issue_item, (EmsApplication) getApplication());
		myListView = (ListView) findViewById(R.id.listViewItemsToFix);
		myListView.setAdapter(myIssueAdapter);
		myListView.setOnItemClickListener(new IssueItemClickListener(this, this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed on every resume, so a fixed issue is gone when the user comes back.
		EmsApplication app = (EmsApplication) getApplication();
		SecurityStatusManager statusManager = SecurityStatusManager.getInstance(app);
		statusManager.update(app.getSettings());
		myIssueAdapter.updateIssues(statusManager.getSecurityDefects());
	}
}
