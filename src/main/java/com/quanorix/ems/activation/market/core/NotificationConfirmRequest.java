/*
 * Tells Market which purchase notifications have been handled, passing their ids as NOTIFY_IDS in
 * one request.
 */
package com.quanorix.ems.activation.market.core;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Confirms that the app has received the given purchase notifications.
 */
class NotificationConfirmRequest extends BillingRequest {
    private final String[] mNotifyIds;

    NotificationConfirmRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        mNotifyIds = notifyIds;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", mNotifyIds);
        Bundle response = BillingService.mService.sendBillingRequest(request);
        // A returned REQUEST_ID registers the request to await its response code; without one, the
        // default INVALID_REQUEST_ID leaves it untracked.
        return response.getLong("REQUEST_ID", INVALID_REQUEST_ID);
    }
}
