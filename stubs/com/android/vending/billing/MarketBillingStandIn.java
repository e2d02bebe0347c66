// Billing stand-in for the Market app's billing service (in-app billing v1). It answers every
// request with RESULT_BILLING_UNAVAILABLE (3), so nothing is ever paid. Only test code may call
// setAnswerPaid(true); it then answers RESULT_OK (0) and gives each request a request id, but it
// sends no checkout page and no signed purchase data, so no purchase and no licence follow from it.
package com.android.vending.billing;

import android.os.Bundle;

public class MarketBillingStandIn extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private static boolean sAnswerPaid = false;
	private static long sNextRequestId = 1;

	/** For tests only. */
	public static synchronized void setAnswerPaid(boolean paid) {
		sAnswerPaid = paid;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		synchronized (MarketBillingStandIn.class) {
			if (!sAnswerPaid) {
				response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
				return response;
			}
			response.putInt("RESPONSE_CODE", RESULT_OK);
			if (!"CHECK_BILLING_SUPPORTED".equals(request.getString("BILLING_REQUEST"))) {
				response.putLong("REQUEST_ID", sNextRequestId++);
			}
		}
		return response;
	}
}
