/*
 * An ArrayAdapter of extension strings, with no behaviour beyond ArrayAdapter's.
 */
package com.quanorix.ems.antivirus;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A list of file extensions.
 */
public class ExtensionItemAdapter extends ArrayAdapter<String> {
	public ExtensionItemAdapter(Context context, int resource) {
		super(context, resource);
	}
}
