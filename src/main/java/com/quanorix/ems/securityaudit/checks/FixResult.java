/*
 * Fix outcomes whose ordinals serve as handler message codes, so order matters.
 */
package com.quanorix.ems.securityaudit.checks;

public enum FixResult {
    Fixed,
    NotFixed,
    NotFixable;

}
