package com.quanorix.ems.activation.market.core;

import android.os.Handler;
import android.os.Message;

import com.quanorix.ems.EmsApplication;

/**
 * Result of the activation BillingService sends itself for a new purchase. When the server grants
 * the licence, the ticket flag is cleared, the held notifications are confirmed and the licence
 * state is reloaded. Otherwise the ticket stays for a later resend.
 */
class ServiceHandler extends Handler {
    final BillingService service;

    ServiceHandler(BillingService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            EmsApplication application = (EmsApplication) service.getApplicationContext();
            application.getSettings().putBoolean("DEXTER_TICKET_EXIST", false);
            service.confirmNotifications(service.Notif_StartId, service.Notif_notifyIds);
            application.refresh();
        }
    }
}
