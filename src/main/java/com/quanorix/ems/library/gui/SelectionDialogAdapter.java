/*
 * Backs a selection list in which each item is an unattached CheckBox that only holds a label and
 * a checked state. addItem stores a new unchecked box labelled with the value's toString. getView
 * copies that label and state into an inflated row, tags the row table with its position and
 * attaches the shared SelectionItemClickListener.
 */
package com.quanorix.ems.library.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.ems.R;

public class SelectionDialogAdapter extends ArrayAdapter
{
	AdapterView.OnItemClickListener itemClickListener;
	LayoutInflater inflater;
	final SelectionDialogAdapter self;
	
	View.OnClickListener clickListener = new SelectionItemClickListener(this);
	
	public SelectionDialogAdapter(Context context, int textViewResourceId) 
	{
		super(context, textViewResourceId);
		inflater = LayoutInflater.from(context); 	
		self = this;
    }
	
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {	
		itemClickListener = listener;
	}	
	
	public void addItem(Object value) {
		CheckBox checkBox = new CheckBox(getContext());
		checkBox.setText(value.toString());
		checkBox.setChecked(false);		
		super.add(checkBox);		
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View view = convertView;
    	
    	try
    	{
	    	if (view == null) 
	    	{		    	   
	    	   // inflate row layout for this item
	    	   view = inflater.inflate(R.layout.selection_dialog_item, null);
	    	   view.setClickable(false);
	    	}
	    	
	    	TextView textView = (TextView)view.findViewById(R.id.textViewItemName);
	    	CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkboxItemSelected);
	    	View viewSeparator = view.findViewById(R.id.viewSeparator);
	    	TableLayout dialogItem = (TableLayout)view.findViewById(R.id.tableLayoutDialogItem);
	    		    	
			// Items must be the CheckBox holders created by addItem; any other item makes this
			// cast throw, and the catch below takes over.
			CheckBox item = (CheckBox)getItem(position);
			textView.setText(item.getText());
			checkBox.setChecked(item.isChecked());				
			// Only the row table gets the tag and the listener; the row's checkbox just mirrors
			// the stored state.
			dialogItem.setTag(position);	
			dialogItem.setOnClickListener(clickListener);			
			
		    // dezactivate separator for last item
			if (position == getCount() - 1)
			{
				viewSeparator.setVisibility(View.GONE);
			}
			else
			{
				viewSeparator.setVisibility(View.VISIBLE);
			}
    	}
    	catch(Exception e)
    	{
    		// A binding failure is logged under EMS_GUI, and the view is returned as far as it
    		// got, which is null if inflation failed.
    		Log.d("EMS_GUI", e.getMessage());
    	}
    	
        return view;       
    }
}
