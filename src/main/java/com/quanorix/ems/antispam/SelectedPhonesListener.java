/*
 * Applies the choice from the phone dialog: the selected items are shown through the editor, then
 * each myAllPhones entry has its key set to whether its value.value equals some selected item's
 * value.
 */
package com.quanorix.ems.antispam;

import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.library.gui.OnItemsSelectedListener;

import java.util.List;

class SelectedPhonesListener implements OnItemsSelectedListener {
	
	final AntispamRuleEditorBase editor;
	
	SelectedPhonesListener(AntispamRuleEditorBase parent){
		this.editor = parent;
	}
	
	@Override
	public void onItemsSelected(List<SelectableItem<Boolean, String>> lst) {
		// show selected phones		
		editor.showSelectedPhones(lst);
		// mark all phones as unselected first, then select the chosen ones
		for (int i = 0; i < editor.myAllPhones.size(); i++) {
			// Clearing every flag first drops phones the user deselected.
			editor.myAllPhones.get(i).key = false;
		}
		for (int i = 0; i < editor.myAllPhones.size(); i++)
			for (int j = 0; j< lst.size(); j++) 
				if (lst.get(j).value.equals(editor.myAllPhones.get(i).value.value))
					editor.myAllPhones.get(i).key = true;									
	}
}
