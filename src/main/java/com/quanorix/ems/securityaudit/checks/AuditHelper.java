/*
 * Empty package-private class that declares no members or behaviour.
 */
package com.quanorix.ems.securityaudit.checks;

class AuditHelper {
}
