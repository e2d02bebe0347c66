/*
 * Binds each ScanLogItem to one list row, reusing the recycled row when given. Each row shows the
 * item's time in the user's date and time formats and only the last path segment of its file name.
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

import java.io.File;

/**
 * Rows of the scan log list: the log's time and file name.
 */
public class ScanLogAdapter extends ArrayAdapter<ScanLogItem> {
	private final int myResource;

	public ScanLogAdapter(Context context, int resource) {
		super(context, resource);
		myResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(myResource, parent, false);
		// Both time and fileName are read below, so neither may be null; new File(null) throws.
		ScanLogItem item = getItem(position);
		((TextView) v.findViewById(R.id.textViewLogTime)).setText(DateFormat.getDateFormat(getContext()).format(item.time)
				+ " " + DateFormat.getTimeFormat(getContext()).format(item.time));
		((TextView) v.findViewById(R.id.textViewLogName)).setText(new File(item.fileName).getName());
		return v;
	}
}
