/*
 * Backs a multi-select list in which each row is a SelectableItem whose key holds a Boolean
 * selected flag and whose value holds a copied SelectableItem carrying the label as its value.
 * setItems fills the rows, and setSelectedValues and selectItem set flags. getView binds each row
 * and tags both the row and its checkbox with the position, so the shared
 * MultiSelectItemClickListener can toggle that flag and tell the dialog whether an empty selection
 * is allowed. getSelectedItems returns the nested items of flagged rows.
 */
package com.quanorix.ems.library.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends ArrayAdapter<SelectableItem>
{
	AdapterView.OnItemClickListener itemClickListener;
	private final LayoutInflater inflater;
	/**
	 * When true, the click listener calls the dialog's dissalowNoSelection whenever a click leaves
	 * no row flagged.
	 */
	boolean noSelectionDisallowed;
	MultiSelectDialog dialog;	
	
	final View.OnClickListener clickListener = new MultiSelectItemClickListener(this);
	
	public MultiSelectAdapter(Context context, int textViewResourceId) 
	{
		super(context, textViewResourceId);
		inflater = LayoutInflater.from(context);
		noSelectionDisallowed = false;
		dialog = null;
    }
	
	// copies the item together with its nested value item
	private SelectableItem copyItem(SelectableItem item) {						
		SelectableItem nestedItem = new SelectableItem(((SelectableItem)item.value).key, ((SelectableItem)item.value).value);
		
		return new SelectableItem(item.key, nestedItem);
	}
	
	public List getSelectedItems() {
		List selectedItems = new ArrayList(); 
		
		for (int i = 0; i < this.getCount(); i++) {
			// The key is the row's Boolean flag; only flagged rows contribute their nested item to
			// the result.
			if ((Boolean)this.getItem(i).key)
				selectedItems.add(this.getItem(i).value);
			
		} 
		
		return selectedItems;
	}
	
	public void selectItem(int index) {
		if (index < 0 || index >= this.getCount())
			return;
			
		this.getItem(index).key = true;
		this.notifyDataSetChanged();
	}
	
	public void setDialog(MultiSelectDialog dlg) {
		dialog = dlg;
	}
		
	public void setSelectedValues(List selectedValues) {
		// first deselect all items
		for (int i = 0; i < this.getCount(); i++)
			this.getItem(i).key = false;
					
		for (int i = 0; i < this.getCount(); i++){		
			for (int j = 0; j < selectedValues.size(); j++) {
				// Matching is by label: every row whose nested value equals any given item's value
				// is flagged, so two rows both labelled "A" are both selected by one "A" entry.
				if (((CharSequence)(((SelectableItem)this.getItem(i).value).value)).equals(((SelectableItem)selectedValues.get(j)).value))
					this.getItem(i).key = true;
			}
		}
		
		this.notifyDataSetChanged();
	}	
	
	public void setNoSelectionDisallowed(boolean value) {
		noSelectionDisallowed = value;
	}
	
	public List getAllItems() {
		List items = new ArrayList();
		
		for (int i = 0; i < this.getCount(); i++) {
			items.add(this.getItem(i).value);
		}	
		
		return items;
	}
	
	public void setItems(List list) {
		
		// An empty list returns early and leaves the existing rows in place.
		if (list.size() == 0)
			return;		
		 
		this.clear();
		
		for (int i = 0; i < list.size(); i++) 	 
			this.add(copyItem(new SelectableItem(Boolean.valueOf(false), list.get(i))));
			
		this.notifyDataSetChanged();
	}	
	
	public void selectAll() {		
		// Only the flags change here; the list is not notified.
		for (int i = 0; i < this.getCount(); i++) 	 
			this.getItem(i).key = true;		
	}
	
	public boolean hasSelection() {
		boolean selected = false;
		
		for (int i = 0; i < this.getCount(); i++) {
			if ((Boolean)this.getItem(i).key) {
				selected = true;
				break;
			}
		}
		
		return selected;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	View view = convertView;
    	
    	if (view == null) 
    	{
    	   // inflate row layout for this item
    	   view = inflater.inflate(R.layout.multiselection_dialog_item, null);
    	   view.setClickable(false);
    	}
    	
    	TextView textView = (TextView)view.findViewById(R.id.textViewItemName);
    	CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkboxItemSelected);
    	View viewSeparator = view.findViewById(R.id.viewSeparator);    
    	TableLayout dialogItem = (TableLayout)view.findViewById(R.id.tableLayoutDialogItem);
    	    	    	
		textView.setText(
			(CharSequence)((SelectableItem)(this.getItem(position).value)).value);
					
		checkBox.setChecked((Boolean)this.getItem(position).key);
		// Storing the position as a tag lets the one shared listener find the row, whether the row
		// or its checkbox was hit.
		dialogItem.setTag(position);
		checkBox.setTag(position);
		dialogItem.setOnClickListener(clickListener);    
		checkBox.setOnClickListener(clickListener); 		
		
	    // dezactivate separator for last item
		if (position == getCount() - 1)
			viewSeparator.setVisibility(View.GONE);
		else
			viewSeparator.setVisibility(View.VISIBLE);
        
        return view;       
    }
}
