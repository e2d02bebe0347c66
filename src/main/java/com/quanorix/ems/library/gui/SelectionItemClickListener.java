package com.quanorix.ems.library.gui;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CheckBox;

class SelectionItemClickListener implements View.OnClickListener
{
	final SelectionDialogAdapter adapter;
	
	SelectionItemClickListener(SelectionDialogAdapter adapter) {
		this.adapter = adapter;
	}		

	@Override
	public void onClick(View view)
	{
		// The tag holds the row position; only that item stays checked.
		int position = (Integer)view.getTag();
		
		for (int i = 0; i < adapter.getCount(); i++)
			((CheckBox)adapter.getItem(i)).setChecked(i == position);
		adapter.notifyDataSetChanged();
		
		// The list holding the row is handed on as the parent view.
		ViewParent parent = view.getParent();
		while (parent != null && !(parent instanceof AdapterView))
			parent = parent.getParent();
		
		if (adapter.itemClickListener != null)
			adapter.itemClickListener.onItemClick((AdapterView)parent, view, position, -1);
	}
}
