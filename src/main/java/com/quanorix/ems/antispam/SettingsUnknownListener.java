/*
 * Applies a new unknown-contacts selection. All four options are reset to allow, and then each
 * selected item is found in myUnknownSelected by its display name. A match gets key 1 and the
 * label at the same index shows the block text. Items in the list are cast to String and compared
 * with equals, so their values must not be null.
 */
package com.quanorix.ems.antispam;

import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.library.gui.OnMultipleSelectionChangedListener;

import java.util.List;

class SettingsUnknownListener implements OnMultipleSelectionChangedListener
{
	final AntispamSettingsActivity settingsActivity;

	SettingsUnknownListener(AntispamSettingsActivity activity)
	{
		this.settingsActivity = activity;
	}

	@Override
	public void onSelectionChanged(List selected)
	{
		this.settingsActivity.resetFields(
				this.settingsActivity.myUnknownSelected,
				this.settingsActivity.myUnknownSelections);
		
		for (int i = 0; i < selected.size(); i++ )
		{
			for (int j = 0; j < this.settingsActivity.myUnknownSelected.size(); j++ )
			{
				if (((String)((SelectableItem)this.settingsActivity.
						myUnknownSelected.get(j)).value).equals(
							((SelectableItem) selected.get(i)).value))
				{
					((SelectableItem<Integer, String>)this.settingsActivity.
							myUnknownSelected.get(j)).key = 1;
					this.settingsActivity.myUnknownSelections[j].setText(
							this.settingsActivity.setText(true, ((String) 
									((SelectableItem) selected.get(i)).value)));
				}				
			}
		}
	}
}
