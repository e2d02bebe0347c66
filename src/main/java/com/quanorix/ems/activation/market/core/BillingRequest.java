package com.quanorix.ems.activation.market.core;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A request to the Market billing service. It runs at once when BillingService is connected;
 * otherwise it waits in BillingService's queue while the service binds. Requests that get a
 * request id wait in BillingService's sent requests for their response code.
 */
abstract class BillingRequest {
    static final long INVALID_REQUEST_ID = -1;

    protected final BillingService mBillingService;
    private final int mStartId;
    protected long mRequestId;

    BillingRequest(BillingService service, int startId) {
        mBillingService = service;
        mStartId = startId;
    }

    public int getStartId() {
        return mStartId;
    }

    /**
     * Runs the request now, or queues it and binds to the billing service.
     *
     * @return false if the billing service cannot be bound
     */
    public boolean runRequest() {
        if (runIfConnected()) {
            return true;
        }
        if (mBillingService.bindToMarketBillingService()) {
            BillingService.mPendingRequests.add(this);
            return true;
        }
        return false;
    }

    /**
     * @return true if the request was sent to the connected billing service
     */
    public boolean runIfConnected() {
        if (BillingService.mService != null) {
            try {
                mRequestId = run();
                if (mRequestId >= 0) {
                    BillingService.mSentRequests.put(mRequestId, this);
                }
                return true;
            } catch (RemoteException e) {
                Log.w("Ems", "BillingRequest remote billing service crashed");
                BillingService.mService = null;
            }
        }
        return false;
    }

    /**
     * Called with the response code Market sends for this request.
     */
    public void onResponseCode(MarketResponseCode responseCode) {
    }

    /**
     * Sends the request.
     *
     * @return the request id, or INVALID_REQUEST_ID when no response code will follow
     */
    protected abstract long run() throws RemoteException;

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", mBillingService.getPackageName());
        return request;
    }

    protected static MarketResponseCode responseCodeOf(Bundle response) {
        return MarketResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE", MarketResponseCode.RESULT_ERROR.ordinal()));
    }
}
