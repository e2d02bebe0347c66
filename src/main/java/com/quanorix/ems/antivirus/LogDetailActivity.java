/*
 * Reads the scan log whose path the SCANLOG_FILE extra holds, and shows its text in one text view.
 */
package com.quanorix.ems.antivirus;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Shows the text of one scan log, the file named by the extra SCANLOG_FILE.
 */
public class LogDetailActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antivirus_logdetail_layout);
		StringBuilder text = new StringBuilder();
		try {
			// A missing extra or an unreadable file lands in the catch. It logs the error and
			// appends the missing-log message after any lines already read.
			BufferedReader reader = new BufferedReader(new FileReader(getIntent().getStringExtra("SCANLOG_FILE")));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Restores the line breaks that readLine strips.
					text.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.LOG_SOURCE, "LogDetailActivity.onCreate().catch+=" + e.getMessage());
			text.append(getString(R.string.Antivirus_LogDetail_Missing));
		}
		((TextView) findViewById(R.id.textViewLogDetail)).setText(text);
	}
}
