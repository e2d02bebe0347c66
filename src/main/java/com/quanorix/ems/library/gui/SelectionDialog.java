package com.quanorix.ems.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ListView;

/**
 * Single-choice list dialog of a RightSpinner; its rows come from a SelectionDialogAdapter.
 */
class SelectionDialog extends Dialog
{
	final SelectionDialogAdapter myAdapter;
	final ListView myList;
	
	SelectionDialog(Context context, SelectionDialogAdapter adapter, CharSequence title)
	{
		super(context);
		if (title == null)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		else
			setTitle(title);
		myAdapter = adapter;
		myList = new ListView(context);
		myList.setAdapter(adapter);
		setContentView(myList);
	}
	
	/**
	 * Checks the item at the given position only and scrolls to it.
	 */
	public void setPosition(int position)
	{
		for (int i = 0; i < myAdapter.getCount(); i++)
			((CheckBox)myAdapter.getItem(i)).setChecked(i == position);
		myAdapter.notifyDataSetChanged();
		myList.setSelection(position);
	}
}
