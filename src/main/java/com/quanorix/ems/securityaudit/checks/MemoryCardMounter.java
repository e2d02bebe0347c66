/*
 * Switches off USB mass storage through the owning MemoryCardAudit's mount service and posts
 * FixResult ordinals to a handler when one is set. Remote failures are logged and do not prevent
 * the final message.
 */
package com.quanorix.ems.securityaudit.checks;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

class MemoryCardMounter implements Runnable {
	private Handler handler;
	final MemoryCardAudit owner;

	MemoryCardMounter(final MemoryCardAudit owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			// Disable USB mass storage if it is enabled
			if (this.owner.mountService == null) {
				if (this.handler != null) {
					this.handler.sendMessage(Message.obtain(null, FixResult.NotFixable.ordinal()));
				}
			}
			// Checked again because the null branch above does not return; with no service,
			// neither remote call runs.
			if ((this.owner.mountService != null) && this.owner.mountService.isUsbMassStorageEnabled()) {
				this.owner.mountService.setUsbMassStorageEnabled(false);
				if (this.handler != null) {
					this.handler.sendMessage(Message.obtain(null, FixResult.Fixed.ordinal()));
				}
			}
		} catch (final RemoteException e) {
			LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_MEMORY_CARD, LogConstants.LOG_TYPE_ERROR, "MemoryCardAudit.MemoryCardMounter.run().catch+=" + e.getMessage());
			LogController.getInstance().logEvent(8, LogConstants.LOG_SOURCE_MEMORY_CARD, LogConstants.LOG_TYPE_ERROR, "MemoryCardAudit.MemoryCardMounter.run().printStackTrace+="
				+ LogController.stackTraceToString(e.getStackTrace()));
			e.printStackTrace();
		}

		// Sent on every path after any message above, so a handler may receive two results from
		// one run.
		if (this.handler != null) {
			this.handler.sendMessage(Message.obtain(null, FixResult.Fixed.ordinal()));
		}
	}

}
