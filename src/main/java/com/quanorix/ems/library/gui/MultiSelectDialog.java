/*
 * Shows a dimmed dialog listing items the user can pick several of, backed by a MultiSelectAdapter
 * that holds the items and the selection. The constructor wires item clicks and the Cancel and
 * Done buttons to listener classes that receive this dialog, and the public setters pass data and
 * selection straight to the adapter. show() sizes the list and the window from the display size
 * after the dialog is shown.
 */
package com.quanorix.ems.library.gui;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.ListSelectionView;

import java.util.List;

public class MultiSelectDialog extends Dialog implements ListSelectionView
{
	final TextView myTitle;
	final ListView myItemsToSelect;
	final Button myCancelButton;
	final Button myDoneButton;
	final MultiSelectAdapter myAdapter;
	
	/**
	 * Set only through setOnMultipleSelectionChanged; null until then.
	 */
	OnMultipleSelectionChangedListener myMultiSelectChanged;
	/**
	 * Starts true, and only setDoClearOnCancel changes it here.
	 */
	boolean myDoClearOnCancel;
	private boolean myAllowNoSelection;
	
	@Override
	public void setSelectedItems(List selection) 
	{
		myAdapter.setSelectedValues(selection);
	}
	
	public List getSelectedItems()
	{
		return myAdapter.getSelectedItems();
	}
	
	public List getAllItems()
	{
		return myAdapter.getAllItems();
	}
	
	public boolean isNoSelectionAllowed()
	{
		return myAllowNoSelection;
	}

	@Override
	public void setData(List values) 
	{
		myAdapter.setItems(values);
	}
	
	public MultiSelectDialog(Context context)
	{
		super (context, android.R.style.Theme_Translucent_NoTitleBar );		
        setContentView(R.layout.multiselection_dialog_layout);
        getWindow().getAttributes().dimAmount = 0.5f;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        
		myTitle = (TextView)findViewById(R.id.textViewDialogTitle);
		myItemsToSelect = (ListView)findViewById(R.id.itemsCollection);
		myCancelButton = (Button)findViewById(R.id.ButtonCancel);
		myDoneButton = (Button)findViewById(R.id.ButtonDone);
		myAdapter = new MultiSelectAdapter(getContext(), 0);
		myItemsToSelect.setAdapter(myAdapter);
		myDoClearOnCancel = true;
		myAllowNoSelection = false;
		
		myItemsToSelect.setOnItemClickListener(new MultiSelectDialogItemClickListener(this));
		myCancelButton.setOnClickListener(new MultiSelectCancelClickListener(this));
		myDoneButton.setOnClickListener(new MultiSelectOkClickListener(this));		
	}
	
	public void setDoClearOnCancel(boolean mustCleat)
	{
		myDoClearOnCancel = mustCleat;
	}
	
	/**
	 * Only toggles the Done button's enabled state.
	 */
	public void allowNoSelection()
	{
		myDoneButton.setEnabled(true);
	}
	
	public void dissalowNoSelection()
	{
		myDoneButton.setEnabled(false);
	}
	
	public void setOnMultipleSelectionChanged(OnMultipleSelectionChangedListener listener)
	{
		myMultiSelectChanged = listener;
	}
	
	public void setAllItemsAsSelected()
	{
		myAdapter.selectAll();
	}
	
	/**
	 * When true the adapter gets a reference to this dialog; when false that reference is cleared
	 * with null.
	 */
	public void setNoSelectionFeature(boolean state)
	{
		myAdapter.setNoSelectionDisallowed(state);

		if (state)
		{
			myAdapter.setDialog(this);
		}
		else
		{
			myAdapter.setDialog(null);
		}
		
	}
	
	/**
	 * As an overload taking String, it wins over Dialog.setTitle(CharSequence) for String
	 * arguments and writes into the layout's title view instead of the window title.
	 */
	public void setTitle(String titleText)
	{
		myTitle.setText(titleText);
	}
	
	@Override
	public void show() 
	{
		super.show();
		
		// The cast requires the list's layout params to be LinearLayout params, so its parent must
		// be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) myItemsToSelect.getLayoutParams();
		// For example, with a display 1280 pixels high and density 2, the list height is 1280 -
		// 400 = 880 pixels.
		layoutParams.height = (int)(getWindow().getWindowManager().getDefaultDisplay().getHeight() - 
				(200 * getContext().getResources().getDisplayMetrics().density));
		myItemsToSelect.setLayoutParams(layoutParams);
		
		// With the same display the window is the width less 40 pixels and 1280 - 90 = 1190 pixels
		// high.
		getWindow().setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() - 40,
				(int)(getWindow().getWindowManager().getDefaultDisplay().getHeight() - 45 * getContext().getResources().getDisplayMetrics().density));
	}
}
