/*
 * Binds each LogApiThreat to one list row, reusing the recycled row when given and otherwise
 * inflating the layout passed to the constructor. Each row shows the threat's time in the user's
 * date and time formats, the threat name and the infected file path.
 */
package com.quanorix.ems.antivirus;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.LogApiThreat;

import java.util.Date;

/**
 * Rows of the on-access threat log: time, threat name and the infected file.
 */
public class OnAccessLogAdapter extends ArrayAdapter<LogApiThreat> {
	private final int myResource;

	public OnAccessLogAdapter(Context context, int resource) {
		super(context, resource);
		myResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(myResource, parent, false);
		LogApiThreat threat = getItem(position);
		// lTime is read as epoch milliseconds, which Date(long) expects; both date and time
		// formats are applied to this one Date.
		Date time = new Date(threat.lTime);
		((TextView) v.findViewById(R.id.textViewThreatTime)).setText(DateFormat.getDateFormat(getContext()).format(time)
				+ " " + DateFormat.getTimeFormat(getContext()).format(time));
		((TextView) v.findViewById(R.id.textViewThreatName)).setText(threat.strThreatName);
		((TextView) v.findViewById(R.id.textViewThreatPath)).setText(threat.strFilePath);
		return v;
	}
}
