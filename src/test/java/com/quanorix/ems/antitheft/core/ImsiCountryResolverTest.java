/*
 * Checks that the SIM's subscriber id is read from the telephony service and resolved to a
 * country. With a third argument of 1 the result is the ISO code. With 2 it is text matching
 * exactly one entry of the country_list resource. With no subscriber id set, getImsi returns
 * NO_IMSI, which resolves to "unknow".
 */
package com.quanorix.ems.antitheft.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.quanorix.ems.FreshApp;
import com.quanorix.ems.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The test runs under a plain Application, and the context it uses is the one FreshApp.start()
 * returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImsiCountryResolverTest {

	@Test
	public void simImsiMapsToItsCountryAndToTheFeedbackCountryEntry() throws Exception {
		Context context = FreshApp.start();
		assertEquals(ImsiCountryResolver.NO_IMSI, ImsiCountryResolver.getImsi(context, false));
		// The expected text is spelled exactly as the resolver returns it.
		assertEquals("unknow", ImsiCountryResolver.resolveCountryCode(context, ImsiCountryResolver.getImsi(context, false), 1, 0));

		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("231011234567890");
		String imsi = ImsiCountryResolver.getImsi(context, false);
		assertEquals("SK", ImsiCountryResolver.resolveCountryCode(context, imsi, 1, 0));
		String text = ImsiCountryResolver.resolveCountryCode(context, imsi, 2, 0);
		List<String> matches = new ArrayList<String>();
		// Matching is by substring, so the test passes only if the text picks out "Slovakia (SK)"
		// and no other entry.
		for (String entry : context.getResources().getStringArray(R.array.country_list))
			if (entry.contains(text))
				matches.add(entry);
		assertEquals(Arrays.asList("Slovakia (SK)"), matches);
	}
}
