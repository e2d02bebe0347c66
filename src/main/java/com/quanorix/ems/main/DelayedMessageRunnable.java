/*
 * Background job that sleeps 15 seconds and then posts MSG_DISSMISS_INIT_DIALOG to MainActivity's
 * handler. An interrupt ends the wait early, but the message is still sent.
 */
package com.quanorix.ems.main;

import android.os.Message;

class DelayedMessageRunnable implements Runnable {
	final MainActivity activity;

	DelayedMessageRunnable( final MainActivity activity ) {
		super();

		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(15000);
		} catch (InterruptedException e) {
		}
		activity.messageHandler.sendMessage(Message.obtain(null, MainActivity.MSG_DISSMISS_INIT_DIALOG)
				);
	}
}
