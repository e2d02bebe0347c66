/*
 * Shows only a description label and keeps no selection of its own. The data, the selected items
 * and the selection-changed listener all live in the MultiSelectDialog, and every accessor here
 * forwards to it. A click goes to MultiSpinnerClickListener. The open listener is only stored in
 * the package-visible myClickListener field.
 */
package com.quanorix.ems.library.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.ems.Styleable;

import java.util.List;

/**
 * A labelled row whose click opens a multi-select dialog; data, selection and the Done listener
 * are the dialog's.
 */
public class RightSpinnerMulti extends LinearLayout
{
	/**
	 * Created once per row and kept, so its data and selection persist from one opening to the
	 * next.
	 */
	final MultiSelectDialog myMultiSelectDlg;
	OnMultiDialogOpenListener myClickListener;
	
	public RightSpinnerMulti(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
		
		TextView description = new TextView(context);
		// Spans the full width; unlike RightSpinner, the row has no view for the chosen value.
		addView(description, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		myMultiSelectDlg = new MultiSelectDialog(context);
		
		// Reads only indices 0, 1, 3 and 5 of spinnerAttrs. The entries (2) and single-line flag
		// (4) are not used here.
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.spinnerAttrs);
		if (a.hasValue(0))
			description.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, 0));
		if (a.hasValue(1))
			description.setTextColor(a.getColorStateList(1));
		description.setText(a.getText(3));
		// The title is set only when the attribute is given; otherwise the dialog keeps its
		// default title.
		if (a.getText(5) != null)
			myMultiSelectDlg.setTitle(a.getText(5).toString());
		a.recycle();
		
		setOnClickListener(new MultiSpinnerClickListener(this));
	}
	
	public void setData(List data)
	{
		myMultiSelectDlg.setData(data);
	}
	
	public void setSelectedItems(List items)
	{
		myMultiSelectDlg.setSelectedItems(items);
	}
	
	public List getSelectedItems()
	{
		return myMultiSelectDlg.getSelectedItems();
	}
	
	public void setAllItemsAsSelected()
	{
		myMultiSelectDlg.setAllItemsAsSelected();
	}
	
	/**
	 * The listener fills the dialog each time, just before it opens.
	 */
	public void SetOnInitBeforeStartListener(OnMultiDialogOpenListener listener)
	{
		myClickListener = listener;
	}
	
	/**
	 * Also takes an OnItemsSelectedListener, which is one of these.
	 */
	public void setOnMultipleSelectionChanged(OnMultipleSelectionChangedListener listener)
	{
		myMultiSelectDlg.setOnMultipleSelectionChanged(listener);
	}
}
