package com.quanorix.ems.antivirus;

import android.content.Context;

import java.util.Comparator;

/**
 * Orders scan logs newest first.
 */
public class LogTimeComparator implements Comparator<ScanLogItem> {
	public LogTimeComparator(Context context) {
	}

	@Override
	public int compare(ScanLogItem a, ScanLogItem b) {
		// The operands are swapped to reverse the natural order of time, so later logs come first.
		return b.time.compareTo(a.time);
	}
}
