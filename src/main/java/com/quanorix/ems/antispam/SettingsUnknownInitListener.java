/*
 * When the unknown-contacts dialog opens, fills it with myUnknownSelected and preselects the items
 * whose key is 1. The dialog therefore reflects changes made earlier in this session.
 */
package com.quanorix.ems.antispam;

import com.quanorix.ems.library.ListSelectionView;
import com.quanorix.ems.library.gui.OnMultiDialogOpenListener;

class SettingsUnknownInitListener implements OnMultiDialogOpenListener
{
	final AntispamSettingsActivity settingsActivity;
	
	SettingsUnknownInitListener(AntispamSettingsActivity settingsActivity)
	{
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void onOpen(ListSelectionView list)
	{		
		list.setData(this.settingsActivity.myUnknownSelected);
		list.setSelectedItems(
				this.settingsActivity.filterSelected(this.settingsActivity.myUnknownSelected));
	}
}
