package com.quanorix.ems.activation.market.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives billing responses through ResponseHandler. Purchase state changes arrive on a worker
 * thread and are posted to the handler, so subclasses handle them on the handler's thread.
 */
public abstract class MarketPurchaseObserver {
    private final Activity mActivity;
    private final Handler mHandler;

    public MarketPurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(MarketPurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(MarketPurchaseRequest request, MarketResponseCode responseCode);

    /**
     * Starts the Market checkout page.
     */
    void onBuyPageIntent(PendingIntent pendingIntent, Intent intent) {
        try {
            mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e("Ems", "MarketPurchaseObserver error starting checkout", e);
        }
    }

    void postPurchaseStateChange(MarketPurchaseState purchaseState, String itemId, long purchaseTime, String developerPayload) {
        mHandler.post(new ObserverNotifyTask(this, purchaseState, itemId, purchaseTime, developerPayload));
    }
}
