/*
 * Handles a pick in a RightSpinner's drop-down list. It shows the picked item's toString text in
 * the spinner, colors it dark red for position 0 and dark green for any other position, records
 * the position as the selection and closes the list.
 */
package com.quanorix.ems.antispam;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.gui.RightSpinner;

public class RuleEditorSpinnerListener implements AdapterView.OnItemClickListener {
	final AntispamRuleEditorBase base;
	RightSpinner spinner;
	Context  context;
	public RuleEditorSpinnerListener(AntispamRuleEditorBase base, Context context, RightSpinner spinner) {
		this.base = base;
		this.spinner = spinner;
		this.context = context;
	}
 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		spinner.getMySelected().setText(parent.getItemAtPosition(position).toString());
		// Both branches set the same selection; only the color depends on whether position is 0.
		if(position != 0)
		{
			spinner.setTextColor(context.getResources().getColor(R.color.dark_green));
			spinner.setSelection(position);
		}
		else
		{
			spinner.setTextColor(context.getResources().getColor(R.color.dark_red));
			spinner.setSelection(position);
		}

		spinner.dismiss();

	}
}
