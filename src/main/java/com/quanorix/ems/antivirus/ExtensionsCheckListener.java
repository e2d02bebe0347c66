package com.quanorix.ems.antivirus;

import com.quanorix.ems.library.gui.OnCheckedChangedListener;

/**
 * The "extensions" box: the four file-type boxes are enabled only while it is checked. Turning
 * it off keeps their mask, turning it on shows it again.
 */
class ExtensionsCheckListener implements OnCheckedChangedListener {
	final SettingsTabActivity activity;

	ExtensionsCheckListener(SettingsTabActivity p_activity) {
		activity = p_activity;
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		if (isChecked) {
			activity.readExtensions(activity.iOdExtensions);
		} else {
			activity.iOdExtensions = activity.setExtensions();
		}
		activity.myExtensionDex.setEnabled(isChecked);
		activity.myExtensionSO.setEnabled(isChecked);
		activity.myExtensionArchive.setEnabled(isChecked);
		activity.myExtensionOthers.setEnabled(isChecked);
	}
}
