/*
 * Severity shown for an audit row; Neutral marks informational rows.
 */
package com.quanorix.ems.securityaudit.checks;

public enum AuditStatus {
    OK,
    WARNING,
    ERROR,
    Neutral
}
