/*
 * Serialises commands onto one worker thread. runCommand and execute append to a shared queue and
 * wake the thread. run takes one item at a time and executes either the Command or a fixed id
 * through runFixed. report then records the results of ids 1 and 2 and posts the outcome to a copy
 * of the callbacks on the main looper. The shared state is guarded by this object's monitor.
 */
package com.quanorix.ems.library.command;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.activation.core.LicenseStatus;
import com.quanorix.ems.antitheft.services.AntitheftService;
import com.quanorix.ems.antitheft.services.SMSenderService;
import com.quanorix.ems.library.DatabaseLoader;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.main.MainIntentReceiver;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs queued commands one by one on its own thread and reports each result to the registered
 * callbacks on the main thread. A RuntimeException in a command is reported as result value and
 * result code -1.
 */
public class CommandWorker implements CommandRunner, Runnable {
	private final EmsApplication myApplication;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread reports.
	 */
	private final Handler myHandler = new Handler(Looper.getMainLooper());
	private final LinkedList<SelectableItem<Integer, Command>> myQueue = new LinkedList<SelectableItem<Integer, Command>>();
	private final List<CommandCallback> myCallbacks = new ArrayList<CommandCallback>();
	private final List<SelectableItem<Integer, LicenseStatus>> myInitResults = new ArrayList<SelectableItem<Integer, LicenseStatus>>();
	/**
	 * Starts at 4 so ids from execute never clash with the fixed ids 1 to 3.
	 */
	private int myNextId = 4;
	private boolean myBusy = false;

	public CommandWorker(EmsApplication application) {
		myApplication = application;
	}

	public synchronized boolean isInitialized() {
		// True once both 1 and 2 have reported at least once, whether or not they succeeded,
		// because failures are recorded too.
		return myInitResults.size() == 2;
	}

	public synchronized boolean isIdle() {
		return !myBusy && myQueue.isEmpty();
	}

	@Override
	public synchronized void runCommand(int id) {
		// A null command marks a fixed id, which runFixed resolves; an id it does not know is
		// reported with code -1.
		myQueue.add(new SelectableItem<Integer, Command>(id, null));
		notifyAll();
	}

	@Override
	public synchronized int execute(Command command) {
		int id = myNextId++;
		myQueue.add(new SelectableItem<Integer, Command>(id, command));
		notifyAll();
		return id;
	}

	@Override
	public synchronized List<SelectableItem<Integer, LicenseStatus>> registerCallback(CommandCallback callback) {
		if (!myCallbacks.contains(callback)) {
			myCallbacks.add(callback);
		}
		return new ArrayList<SelectableItem<Integer, LicenseStatus>>(myInitResults);
	}

	@Override
	public synchronized void unregisterCallback(CommandCallback callback) {
		myCallbacks.remove(callback);
	}

	@Override
	public synchronized void cancelAll() {
		myQueue.clear();
	}

	@Override
	public void run() {
		while (true) {
			SelectableItem<Integer, Command> item;
			synchronized (this) {
				while (myQueue.isEmpty()) {
					try {
						// Looping on the empty check guards against spurious wake-ups; an
						// interrupt ends the worker for good and restores the interrupt flag.
						wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
				item = myQueue.removeFirst();
				// Set under the same lock as the removal, so isIdle never sees an empty queue
				// while this item is still running.
				myBusy = true;
			}
			final int id = item.key;
			Object value = null;
			int code = 0;
			try {
				if (item.value != null) {
					// Resets the code first, so a reused command object does not carry a stale
					// code into this run.
					item.value.setResultCode(0);
					item.value.execute();
					value = item.value.getResultValue();
					code = item.value.getResultCode();
				} else {
					value = runFixed(id);
				}
			} catch (RuntimeException e) {
				LogController.getInstance().logEvent(256, LogConstants.LEVEL_ERROR, LogConstants.MODULE_MAIN,
						"CommandWorker.run() command " + id + " failed: " + LogController.stackTraceToString(e.getStackTrace()));
				if (item.value != null) {
					item.value.setResultCode(-1);
				}
				// For example, a failed load in id 1 throws IllegalStateException, so callbacks
				// get value -1 and code -1, and id 1 still counts as run.
				value = Integer.valueOf(-1);
				code = -1;
			}
			report(id, value, code);
		}
	}

	/**
	 * 1: loads the engine's database and sets the hourly TRIGGER_WAKEFULL_SERVICE alarm;
	 * 2: re-reads the licence and answers its state; 3: starts the antitheft and SMS sender services.
	 */
	private Object runFixed(int id) {
		switch (id) {
		case 1:
			if (!DatabaseLoader.get(myApplication).load()) {
				throw new IllegalStateException("virus database not loaded");
			}
			Intent trigger = new Intent(myApplication, MainIntentReceiver.class).setAction("TRIGGER_WAKEFULL_SERVICE");
			AlarmManager alarms = (AlarmManager) myApplication.getSystemService(Context.ALARM_SERVICE);
			// Fires now and then hourly; the PendingIntent matches on each run, so rerunning id 1
			// replaces the alarm instead of adding one.
			alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR,
					PendingIntent.getBroadcast(myApplication, 0, trigger, 0));
			return null;
		case 2:
			myApplication.refresh();
			return myApplication.getState();
		case 3:
			myApplication.startService(new Intent(myApplication, AntitheftService.class));
			myApplication.startService(new Intent(myApplication, SMSenderService.class));
			return null;
		default:
			throw new IllegalArgumentException("unknown command id " + id);
		}
	}

	private void report(final int id, final Object value, final int code) {
		final List<CommandCallback> callbacks;
		synchronized (this) {
			if (id == 1 || id == 2) {
				for (int i = myInitResults.size() - 1; i >= 0; i--) {
					if (myInitResults.get(i).key == id) {
						myInitResults.remove(i);
					}
				}
				// Each id keeps only its newest entry, and only a LicenseStatus value is kept; id
				// 1 and failures, whose values are null or -1, store null.
				myInitResults.add(new SelectableItem<Integer, LicenseStatus>(id, (value instanceof LicenseStatus) ? (LicenseStatus) value : null));
			}
			myBusy = false;
			// Copies the listeners under the lock, so registering or unregistering during dispatch
			// cannot disturb the loop on the main thread.
			callbacks = new ArrayList<CommandCallback>(myCallbacks);
		}
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				for (CommandCallback callback : callbacks) {
					callback.onCommandFinished(id, value, code);
				}
			}
		});
	}
}
