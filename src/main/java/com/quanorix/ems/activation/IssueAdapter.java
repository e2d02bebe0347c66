package com.quanorix.ems.activation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.ems.R;

/**
 * Class extends the ArrayAdapter to use the Activation Issue class.
 *
 */
public class IssueAdapter extends ArrayAdapter {

	private final LayoutInflater inflater;

	/**
	 * Constructor creates instance of ArrayAdapter customized for application
	 * needs.
	 * 
	 * @param context
	 */
	public IssueAdapter(Context context) {

		// The layout id passed here goes only to the superclass. getView inflates the item layout
		// itself.
		super(context, R.layout.listview_issue_item);
		inflater = LayoutInflater.from(getContext());
	}

	/**
	 * Method builds list item view, fills it with Activation Issue data.
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// Reused views skip inflation, so the clickable flag is set only on newly inflated views.
		if (view == null) {
			view = inflater.inflate(R.layout.listview_issue_item, null);
			view.setClickable(false);
		}

		TextView textViewName = (TextView) view
				.findViewById(R.id.textViewName);
		TextView textViewDescription = (TextView) view
				.findViewById(R.id.textViewDescription);

		// Items must be ActivationIssue instances, or these casts throw.
		textViewName.setText(((ActivationIssue) getItem(position)).getName());
		textViewDescription.setText(((ActivationIssue) getItem(position)) .getDescription());
		// The description is always drawn in dark red.
		textViewDescription.setTextColor(getContext().getResources().getColor(R.color.dark_red));

		return view;
	}
}
