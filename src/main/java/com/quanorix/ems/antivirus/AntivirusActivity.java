/*
 * Shows a three-entry menu, picked by list position: scan, settings and scan logs. A scan runs on
 * a background thread. It scans the external storage root, then each installed application's
 * package file unless AntivirusOdApplicationScan is false, all in on-demand mode through
 * OnAccessDlgActivity.scan, and ends with a toast on the UI thread. A new scan is refused while
 * the native engine reports one running.
 */
package com.quanorix.ems.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.NotificationStatus;
import com.quanorix.ems.main.MenuItem;
import com.quanorix.ems.main.MenuItemAdapter;

/**
 * The antivirus menu: an on-demand scan of the memory card (and of the installed applications'
 * package files when AntivirusOdApplicationScan is on), the settings and the logs.
 */
public class AntivirusActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Scan mode of an on-demand scan, which writes a scan log.
	 */
	static final int SCAN_ON_DEMAND = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the antitheft menu layout, which supplies menuListView.
		setContentView(R.layout.antitheft_menu_layout);

		// The order of these items must match the positions handled in onItemClick.
		MenuItemAdapter adapter = new MenuItemAdapter(this, R.layout.listview_menu_item);
		adapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_scan), getString(R.string.Antivirus_Menu_Scan)));
		adapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_setting), getString(R.string.Antivirus_Menu_Settings)));
		adapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_logs), getString(R.string.Antivirus_Menu_Logs)));
		ListView list = (ListView) findViewById(R.id.menuListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			if (Native.ScanIsScanning() != 0) {
				Toast.makeText(this, R.string.Antivirus_Scan_Running, Toast.LENGTH_SHORT).show();
				break;
			}
			Toast.makeText(this, R.string.Antivirus_Scan_Started, Toast.LENGTH_SHORT).show();
			// A scan blocks until the engine is done, so it runs off the UI thread. Alerts are
			// started by OnAccessDlgActivity.scan itself as new tasks.
			new Thread("Antivirus-scan") {
				@Override
				public void run() {
					OnAccessDlgActivity.scan(AntivirusActivity.this, Environment.getExternalStorageDirectory().getPath(), SCAN_ON_DEMAND,
							"AntivirusOd", NotificationStatus.ScanningSDCard);
					// Defaults to true, so applications are scanned when the setting was never
					// saved.
					if (((EmsApplication) getApplication()).getSettings().getBoolean("AntivirusOdApplicationScan", true)) {
						for (ApplicationInfo info : getPackageManager().getInstalledApplications(0))
							OnAccessDlgActivity.scan(AntivirusActivity.this, info.sourceDir, SCAN_ON_DEMAND, "AntivirusOd",
									NotificationStatus.ScanningInstall);
					}
					// Toasts must be shown on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AntivirusActivity.this, R.string.Antivirus_Scan_Finished, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}.start();
			break;
		case 1:
			startActivity(new Intent(this, SettingsTabActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, ScanLogsActivity.class));
			break;
		}
	}
}
