/*
 * Captures one purchase state change and, when run, hands it to the observer given at
 * construction, on whichever thread runs the task.
 */
package com.quanorix.ems.activation.market.core;

class ObserverNotifyTask implements Runnable {
    final String developerPayload;
    final MarketPurchaseObserver observer;
    final MarketPurchaseState purchaseState;
    final String productId;
    final long purchaseTime;

    ObserverNotifyTask(MarketPurchaseObserver observer, MarketPurchaseState purchaseState, String productId, long purchaseTime, String developerPayload) {
        this.observer = observer;
        this.purchaseState = purchaseState;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
    }

    @Override
    public void run() {
        // The observer must be non-null; a null one makes run throw NullPointerException.
        this.observer.onPurchaseStateChange(this.purchaseState, this.productId, this.purchaseTime, this.developerPayload);
    }
}
