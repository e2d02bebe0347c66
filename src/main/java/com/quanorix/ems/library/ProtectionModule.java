/*
 * Enum naming seven modules, with None as the last value.
 */
package com.quanorix.ems.library;

public enum ProtectionModule{
		Antivirus,
		Antispam,
		Antitheft,
		SecurityAudit,
		PasswordSettings,
		UninstallProtection,
		None
	}
