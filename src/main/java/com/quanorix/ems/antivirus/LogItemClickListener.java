/*
 * Forwards each tap on the scan log list to the activity's ShowLog, passing the tapped list
 * position.
 */
package com.quanorix.ems.antivirus;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped scan log.
 */
class LogItemClickListener implements AdapterView.OnItemClickListener {
	final ScanLogsActivity activity;

	LogItemClickListener(ScanLogsActivity p_activity) {
		activity = p_activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.ShowLog(position);
	}
}
