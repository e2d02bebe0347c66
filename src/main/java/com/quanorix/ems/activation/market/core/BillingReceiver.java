package com.quanorix.ems.activation.market.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards Market's billing broadcasts to BillingService: purchase state changes and response
 * codes as they are, a purchase notification as a request for its purchase information.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent command = new Intent(context, BillingService.class);
        if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)
                || "com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            command.setAction(action);
            command.putExtras(intent);
        } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            command.setAction("com.quanorix.ems.market.GET_PURCHASE_INFORMATION");
            command.putExtra("notification_id", intent.getStringExtra("notification_id"));
        } else {
            return;
        }
        context.startService(command);
    }
}
