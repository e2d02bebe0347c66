/*
 * Sends a purchase-information query for the given notification ids with a fresh random nonce, and
 * returns Market's request id so the response code can be matched later.
 */
package com.quanorix.ems.activation.market.core;

import android.os.Bundle;
import android.os.RemoteException;

import java.security.SecureRandom;

/**
 * Asks Market for the purchase information of the given notifications. Market answers with a
 * PURCHASE_STATE_CHANGED broadcast.
 */
class PurchaseInfoRequest extends BillingRequest {
    private final String[] mNotifyIds;

    PurchaseInfoRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        mNotifyIds = notifyIds;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        // A new SecureRandom value is drawn for each request, so every query carries its own
        // nonce.
        request.putLong("NONCE", new SecureRandom().nextLong());
        request.putStringArray("NOTIFY_IDS", mNotifyIds);
        Bundle response = BillingService.mService.sendBillingRequest(request);
        return response.getLong("REQUEST_ID", INVALID_REQUEST_ID);
    }
}
