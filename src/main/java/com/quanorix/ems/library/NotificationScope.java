/*
 * Two values, Global and Scanner, accepted by revertStatus as its scope.
 */
package com.quanorix.ems.library;

public enum NotificationScope {
	Global,
	Scanner,
}
