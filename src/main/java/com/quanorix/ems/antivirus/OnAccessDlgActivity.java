package com.quanorix.ems.antivirus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogApiThreat;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.NotificationScope;
import com.quanorix.ems.library.NotificationStatus;
import com.quanorix.ems.library.OngoingNotificationManager;

import java.io.File;

/**
 * The threat alert: names the threat and the file, and deletes the file or leaves it. Closes on
 * ACTUAL_ACTION_CANCEL.
 */
public class OnAccessDlgActivity extends Activity implements View.OnClickListener {
	/**
	 * Default-action position (AntivirusOaDefaultAction, AntivirusOdDefaultAction) that deletes the
	 * file when no alert is shown.
	 */
	static final int ACTION_DELETE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antivirus_onaccess_dialog);
		setTitle(R.string.Antivirus_Alert_Title);
		findViewById(R.id.buttonThreatDelete).setOnClickListener(this);
		findViewById(R.id.buttonThreatIgnore).setOnClickListener(this);
		show(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		show(intent);
	}

	/**
	 * Shows the threat of the intent (the latest one, when an alert is open already).
	 */
	private void show(Intent intent) {
		if (ScanOnAccess.ACTUAL_ACTION_CANCEL.equals(intent.getAction())) {
			finish();
			return;
		}
		setIntent(intent);
		((TextView) findViewById(R.id.textViewThreatName)).setText(intent.getStringExtra(ScanOnAccess.THREAT_NAME));
		((TextView) findViewById(R.id.textViewThreatPath)).setText(intent.getStringExtra(ScanOnAccess.THREAT_PATH));
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonThreatDelete) {
			new File(getIntent().getStringExtra(ScanOnAccess.THREAT_PATH)).delete();
		}
		finish();
	}

	/**
	 * Scans the path in the scan mode given (0 on access, 1 on demand) with the notification status
	 * given, then alerts about each threat the engine logged, or applies the default action when
	 * alerts are off. keyPrefix is the prefix of the scan's settings: "AntivirusOa" or "AntivirusOd".
	 */
	static void scan(Context context, String path, int mode, String keyPrefix, NotificationStatus status) {
		Application app = (Application) context.getApplicationContext();
		AppSettings settings = ((EmsApplication) app).getSettings();
		OngoingNotificationManager.getInstance().setStatus(app, status);
		int last = Native.LogGetLastIdx(LogConstants.THREAT_LOG);
		Native.Scan(path, mode);
		for (int idx = Native.LogGetLastIdx(LogConstants.THREAT_LOG); idx > last; idx--) {
			LogApiThreat threat = new LogApiThreat();
			if (Native.LogThreatRead(idx, threat) != 1) {
				break;
			}
			if (settings.getBoolean(keyPrefix + "ShowAlertDialog", true)) {
				Intent alert = new Intent(context, OnAccessDlgActivity.class);
				alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				alert.putExtra(ScanOnAccess.THREAT_NAME, threat.strThreatName);
				alert.putExtra(ScanOnAccess.THREAT_PATH, threat.strFilePath);
				context.startActivity(alert);
			} else if (settings.getInt(keyPrefix + "DefaultAction", 2) == ACTION_DELETE) {
				new File(threat.strFilePath).delete();
			}
		}
		OngoingNotificationManager.getInstance().revertStatus(app, NotificationScope.Scanner);
	}
}
