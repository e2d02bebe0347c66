/*
 * Asks Market to buy one product id. When the answer carries a checkout intent, that intent goes
 * to ResponseHandler, and the returned request id lets the later response code find this request
 * again.
 */
package com.quanorix.ems.activation.market.core;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Requests the purchase of one product. Market answers with the checkout page, which is handed to
 * the observer, and later with a response code.
 */
public class MarketPurchaseRequest extends BillingRequest {
    private final String mProductId;

    MarketPurchaseRequest(BillingService service, String productId) {
        super(service, -1);
        mProductId = productId;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", mProductId);
        Bundle response = BillingService.mService.sendBillingRequest(request);
        PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
        // Without a checkout intent no response code is expected, so the request is not tracked.
        if (pendingIntent == null) {
            return INVALID_REQUEST_ID;
        }
        ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
        // A missing REQUEST_ID also yields INVALID_REQUEST_ID, which runIfConnected does not
        // store.
        return response.getLong("REQUEST_ID", INVALID_REQUEST_ID);
    }

    @Override
    public void onResponseCode(MarketResponseCode responseCode) {
        ResponseHandler.responseCodeReceived(mBillingService, this, responseCode);
    }

    @Override
    public String toString() {
        return "MarketPurchaseRequest " + mProductId;
    }
}
