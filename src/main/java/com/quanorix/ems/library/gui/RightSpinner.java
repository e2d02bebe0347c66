/*
 * Keeps the index of the chosen entry in the shared position field, which getSelectedItem, the
 * shown value text and the per-position colours all read. The dialog's rows are a copy of the
 * current ArrayAdapter's items, taken whenever setAdapter runs. Any setAdapter call, including the
 * one at the end of the constructor, resets the selection to position 0. A selection made before
 * setAdapter is therefore lost.
 */
package com.quanorix.ems.library.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.ems.Styleable;

import java.util.ArrayList;

/**
 * A labelled row showing the chosen value on the right; a click opens a single-choice dialog.
 * Position 0 of the entries may stand for "nothing chosen".
 */
public class RightSpinner extends LinearLayout
{
	/**
	 * Mirrors myAdapter only as of the last setAdapter call. Its item click goes to
	 * RightSpinnerItemClickListener until setListener replaces it.
	 */
	final SelectionDialogAdapter myDialogAdapter;
	final SelectionDialog dialog;
	/**
	 * Has no bounds check on write. A value outside 0 to getCount()-1 makes getSelectedItem return
	 * null, and the value text becomes empty.
	 */
	int position;
	
	private final TextView myDescription;
	private final TextView mySelected;
	private ArrayAdapter myAdapter;
	/**
	 * Colours keyed by position. A position with no entry keeps whatever colour the value text
	 * last had.
	 */
	private final SparseIntArray myColors = new SparseIntArray();
	
	public RightSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		
		myDescription = new TextView(context);
		mySelected = new TextView(context);
		addView(myDescription, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(mySelected, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// Index 0 is a pixel text size applied to both views, 1 a colour list for the value, 2 the
		// entries, 3 the description, 4 single-line mode for both, and 5 the dialog title; a null
		// title gives a dialog without a title bar.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.spinnerAttrs);
		if (a.hasValue(0))
		{
			myDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, 0));
			mySelected.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, 0));
		}
		if (a.hasValue(1))
			mySelected.setTextColor(a.getColorStateList(1));
		myDescription.setText(a.getText(3));
		myDescription.setSingleLine(a.getBoolean(4, false));
		mySelected.setSingleLine(a.getBoolean(4, false));
		
		// Must exist before the dialog, which takes it in its constructor, and before setAdapter
		// fills it.
		myDialogAdapter = new SelectionDialogAdapter(context, 0);
		myDialogAdapter.setItemClickListener(new RightSpinnerItemClickListener(this));
		dialog = new SelectionDialog(context, myDialogAdapter, a.getText(5));
		
		ArrayList entries = new ArrayList();
		CharSequence[] values = a.getTextArray(2);
		// With no entries attribute the list stays empty, so the spinner starts with no selected
		// item and shows "".
		for (int i = 0; values != null && i < values.length; i++)
			entries.add(values[i].toString());
		a.recycle();
		
		setAdapter(entries);
		setOnClickListener(new RightSpinnerClickListener(this));
	}
	
	public ArrayAdapter getAdapter()
	{
		return myAdapter;
	}
	
	public void setAdapter(ArrayList items)
	{
		setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, items));
	}
	
	/**
	 * The dialog rows are rebuilt from the adapter, and the first entry is selected.
	 */
	public void setAdapter(ArrayAdapter adapter)
	{
		// Items are copied one by one into the dialog rows. Later changes to this adapter reach
		// getSelectedItem but not the dialog until setAdapter is called again.
		myAdapter = adapter;
		myDialogAdapter.clear();
		for (int i = 0; i < adapter.getCount(); i++)
			myDialogAdapter.addItem(adapter.getItem(i));
		setSelection(0);
	}
	
	/**
	 * Replaces the default item click (select, then close); the listener does both itself.
	 */
	public void setListener(AdapterView.OnItemClickListener listener)
	{
		myDialogAdapter.setItemClickListener(listener);
	}
	
	public void setSelection(int position)
	{
		this.position = position;
		Object item = getSelectedItem();
		mySelected.setText(item == null ? "" : item.toString());
		
		// indexOfKey is tested first because SparseIntArray.get returns 0 for a missing key, and 0
		// is itself a valid (transparent) colour.
		if (myColors.indexOfKey(position) >= 0)
			mySelected.setTextColor(myColors.get(position));
	}
	
	public int getSelectedItemPosition()
	{
		return position;
	}
	
	public Object getSelectedItem()
	{
		// For example, with 3 entries, positions -1 and 3 both yield null.
		if (position < 0 || position >= getCount())
			return null;
		return myAdapter.getItem(position);
	}
	
	public int getCount()
	{
		return myAdapter.getCount();
	}
	
	/**
	 * Goes back to the first entry.
	 */
	public void clear()
	{
		// Unlike setAdapter, this keeps the current entries.
		setSelection(0);
	}
	
	public void dismiss()
	{
		dialog.dismiss();
	}
	
	/**
	 * Not stored in myColors, so a later setSelection to a position that has its own colour
	 * overrides it.
	 */
	public void setTextColor(int color)
	{
		mySelected.setTextColor(color);
	}
	
	/**
	 * The value is shown in this colour whenever the given position is selected.
	 */
	public void setTextColor(int color, int position)
	{
		myColors.put(position, color);
		// Applies at once only if that position is already selected; otherwise it waits for
		// setSelection.
		if (this.position == position)
			mySelected.setTextColor(color);
	}
	
	public TextView getMySelected()
	{
		return mySelected;
	}
	
	public TextView getMyDescription()
	{
		return myDescription;
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// The child views do not follow the row's enabled state by themselves, so both are set
		// here.
		super.setEnabled(enabled);
		myDescription.setEnabled(enabled);
		mySelected.setEnabled(enabled);
	}
}
