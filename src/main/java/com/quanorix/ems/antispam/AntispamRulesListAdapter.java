/*
 * Shows antispam rules in a list, one row per rule. Each row holds the contact's name and an Allow
 * or Block label for SMS, MMS, incoming calls and outgoing calls: dark green for allow, dark red
 * for block. The adapter also keeps one selected row. The rules-list listeners set it on a tap or
 * long press, and removeSelected drops that row. Each change redraws the list through
 * notifyDataSetChanged.
 */
package com.quanorix.ems.antispam;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.ems.R;

import java.io.Serializable;
import java.util.List;

public class AntispamRulesListAdapter extends ArrayAdapter implements Serializable {
	/**
	 * The row layout to inflate. The constructor passes the same id to ArrayAdapter as its text
	 * view resource.
	 */
	int layoutId;
	LayoutInflater inflater;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition;
	Context context;

	public AntispamRulesListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		selectedPosition = -1;
		layoutId = textViewResourceId;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}


	/**
	 * Replaces all rows with the items of list, in their order. ArrayAdapter's clear and add
	 * already notify by default, and the final call redraws once more.
	 */
	public void setItems(List list){
    clear();
    for (int i = 0; i<list.size(); i++){
    	 add(list.get(i));
    }
    notifyDataSetChanged();
	}

	/**
	 * Removes the item at the selected position and clears the selection. When no row is selected
	 * it returns false and changes nothing.
	 */
	public boolean removeSelected() {
		boolean result = false;
		if (selectedPosition != -1){
			remove(getItem(selectedPosition));
			selectedPosition = -1;
			notifyDataSetChanged();
			result = true;
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  View view = convertView;
	  try{  
  		// A reused convertView is only rebound. A fresh row is inflated and made non-clickable, so
  		// taps go to the list's item listeners rather than being taken by the row.
  		if (view == null) {
  			view = inflater.inflate(layoutId, null);
  			view.setClickable(false);
  		}
  		TextView textViewPhone = (TextView) view.findViewById(R.id.textViewPhone);
  		TextView textViewSMSBlock = (TextView) view.findViewById(R.id.textViewSMSBlock);
  		TextView textViewMMSBlock = (TextView) view.findViewById(R.id.textViewMMSBlock);
  		
  		TextView textViewInCallBlock = (TextView) view.findViewById(R.id.textViewInCallBlock);
  		TextView textViewOutCallBlock = (TextView) view.findViewById(R.id.textViewOutCallBlock);
  		String itemText = "";
  		// The item must be an AntispamRule; anything else throws and ends up in the catch below.
  		AntispamRule item = (AntispamRule)this.getItem(position);
  		textViewPhone.setText(item.getContact().getDisplayName(context));
  		// All four rights follow the same pattern. Allowed shows the Allow string in dark green;
  		// otherwise the Block string shows in dark red.
  		if (item.isAllowSms())
  		{
  			itemText = context.getString(R.string.Antispam_AddRulesDialog_Allow);
  			textViewSMSBlock.setTextColor(context.getResources().getColor(R.color.dark_green));
  		}
  		else
  		{
  			itemText = context.getString(R.string.Antispam_AddRulesDialog_Block);
  			textViewSMSBlock.setTextColor(context.getResources().getColor(R.color.dark_red));
  		}

  		textViewSMSBlock.setText(itemText);
  		
  		if (item.isAllowMms())
  		{
  			itemText = context.getString(R.string.Antispam_AddRulesDialog_Allow);
  			textViewMMSBlock.setTextColor(context.getResources().getColor(R.color.dark_green));
  		}
  		else
  		{
  			itemText = context.getString(R.string.Antispam_AddRulesDialog_Block);
  			textViewMMSBlock.setTextColor(context.getResources().getColor(R.color.dark_red));
  		}
	
  		textViewMMSBlock.setText(itemText);
  		
  		if (item.isAllowInCall())
  		{
  			itemText = context.getString(R.string.Antispam_AddRulesDialog_Allow);
  			textViewInCallBlock.setTextColor(context.getResources().getColor(R.color.dark_green));
  		}
  		else
  		{
  			itemText = context.getString(R.string.Antispam_AddRulesDialog_Block);
  			textViewInCallBlock.setTextColor(context.getResources().getColor(R.color.dark_red));
  		}

  		textViewInCallBlock.setText(itemText);
  		 
  		if (item.isAllowOutCall())
  		{
  			itemText = context.getString(R.string.Antispam_AddRulesDialog_Allow);
  			textViewOutCallBlock.setTextColor(context.getResources().getColor(R.color.dark_green));
  		}
  		else
  		{
  			itemText = context.getString(R.string.Antispam_AddRulesDialog_Block);
  			textViewOutCallBlock.setTextColor(context.getResources().getColor(R.color.dark_red));
  		}

  		textViewOutCallBlock.setText(itemText);
  		
  		return view;
  }catch(Exception e){
    // A failure while binding is only logged, and the view is returned as far as it was filled.
    Log.e("Ems" ,"-AntispamRulesListAdapter getView catch");
    return view;
  }
	}

}
