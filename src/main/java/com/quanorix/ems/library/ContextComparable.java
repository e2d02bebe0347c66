package com.quanorix.ems.library;

import android.content.Context;

/**
 * Compares two objects where the comparison needs a Context (e.g. contact data).
 */
public interface ContextComparable {
	public int compareTo(Object another, Context context);
}
