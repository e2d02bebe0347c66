/*
 * Checks in-app billing support with one synchronous call whose result goes straight to
 * ResponseHandler, so no later response code is awaited.
 */
package com.quanorix.ems.activation.market.core;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks Market whether in-app billing is supported; the answer goes to ResponseHandler.
 */
class BillingSupportedRequest extends BillingRequest {

    BillingSupportedRequest(BillingService service) {
        super(service, -1);
    }

    @Override
    protected long run() throws RemoteException {
        Bundle response = BillingService.mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
        ResponseHandler.checkBillingSupportedResponse(responseCodeOf(response) == MarketResponseCode.RESULT_OK);
        // Returning INVALID_REQUEST_ID keeps runIfConnected from storing this request among the
        // sent requests.
        return INVALID_REQUEST_ID;
    }
}
