/*
 * Fills a multi-select phone dialog each time it opens: the items come from the editor's
 * myAllPhones through getPhoneItems, and filterPhones picks which of them start selected.
 */
package com.quanorix.ems.antispam;

import com.quanorix.ems.library.ListSelectionView;
import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.library.gui.OnMultiDialogOpenListener;

import java.util.List;

class PhoneListListener implements OnMultiDialogOpenListener {
	
	final AntispamRuleEditorBase editor;
	
	PhoneListListener(AntispamRuleEditorBase parent){
		this.editor = parent;
	}
	
	@Override
	public void onOpen(ListSelectionView v) {
		// show list of all found phones in the device
		List<SelectableItem<Boolean, String>> myPhones = editor.getPhoneItems(editor.myAllPhones);		
		v.setData(myPhones);
		
		// select saved phones from last editing                    
		List<SelectableItem<Boolean, String>> mySelectedPhones = editor.filterPhones(editor.myAllPhones);
		// Preselection is applied after the data is set, and is drawn from the same myAllPhones
		// list.
		v.setSelectedItems(mySelectedPhones);		
	}
}
