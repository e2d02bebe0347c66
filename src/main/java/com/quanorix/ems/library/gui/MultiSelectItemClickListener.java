/*
 * Toggles the clicked row of a MultiSelectAdapter, found through its position tag, then has the
 * adapter's dialog either allow or refuse an empty selection.
 */
package com.quanorix.ems.library.gui;

import android.view.View;

class MultiSelectItemClickListener implements View.OnClickListener
{
	final MultiSelectAdapter adapter;
	
	MultiSelectItemClickListener(MultiSelectAdapter adapter) {
		this.adapter = adapter;
	}		

	@Override
	public void onClick(View view)
	{		
		// The item listener runs before the toggle, so it still sees the row's previous flag.
		if (adapter.itemClickListener != null)
			adapter.itemClickListener.onItemClick(null, null, (Integer)view.getTag(), -1);
		
		adapter.getItem((Integer)view.getTag()).key = !(Boolean)adapter.getItem((Integer)view.getTag()).key;
		adapter.notifyDataSetChanged();
		
		if (adapter.dialog != null && adapter.noSelectionDisallowed && !adapter.hasSelection())
			adapter.dialog.dissalowNoSelection();
		else if (adapter.dialog != null)
			adapter.dialog.allowNoSelection();
	}
}
