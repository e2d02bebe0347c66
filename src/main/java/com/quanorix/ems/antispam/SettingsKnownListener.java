/*
 * Applies a new known-contacts selection. resetFields first marks all four options as allowed.
 * Each selected item is then matched by its display name against myKnownSelected, and a match gets
 * key 1 and a block label at the same index. An option's name therefore decides which slot it
 * marks.
 */
package com.quanorix.ems.antispam;

import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.library.gui.OnMultipleSelectionChangedListener;

import java.util.List;

class SettingsKnownListener implements OnMultipleSelectionChangedListener
{
	final AntispamSettingsActivity settingsActivity;

	SettingsKnownListener(AntispamSettingsActivity activity)
	{
		this.settingsActivity = activity;
	}

	@Override
	public void onSelectionChanged(List selected)
	{
		this.settingsActivity.resetFields(
				this.settingsActivity.myKnownSelected, 
				this.settingsActivity.myKnownSelections);
		
		for (int i = 0; i < selected.size(); i++)
		{
			for (int j = 0; j < this.settingsActivity.myKnownSelected.size(); j++)
			{
				if (((String)((SelectableItem)this.settingsActivity.myKnownSelected.get(j)).value).
					equals(((SelectableItem)selected.get(i)).value))
				{
					((SelectableItem<Integer, String>)this.settingsActivity.
							myKnownSelected.get(j)).key = 1;
					this.settingsActivity.myKnownSelections[j].setText(
							this.settingsActivity.setText(
									true, ((String)((SelectableItem) selected.get(i)).value)));
				}				
			}
		}
	}	
}
