/*
 * Declares a method returning a long period computed from settings and a context.
 */
package com.quanorix.ems.library;

import android.content.Context;

public interface PeriodProvider {
	public long getPeriod(AppSettings settings, Context context);
}
