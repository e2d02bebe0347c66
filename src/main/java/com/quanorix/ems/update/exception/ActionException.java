package com.quanorix.ems.update.exception;

import com.quanorix.ems.update.download.Action;

/**
 * Thrown by an update action that failed; carries the action, whose result code tells why.
 */
public class ActionException extends Exception {

	private final Action action;

	public ActionException(Action action) {
		super(action.getClass().getSimpleName() + " failed with code " + action.getResultCode());
		this.action = action;
	}

	public Action getAction() {
		return action;
	}
}
