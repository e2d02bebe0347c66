/*
 * Orders antispam rules by their display names, which it fetches through the manager's context. It
 * compares them with String.compareTo, so the order is case-sensitive and follows character codes.
 */
package com.quanorix.ems.antispam;

import java.util.Comparator;

class AntispamRuleNameComparator implements Comparator {
  final AntispamRulesListManager manager;

  AntispamRuleNameComparator(AntispamRulesListManager manager) {
    this.manager = manager;
  }

  public int compareRules(AntispamRule first, AntispamRule second) {
    String firstName = (String)first.getDisplayName(this.manager.context);
    String secondName = (String)second.getDisplayName(this.manager.context);
    return firstName.compareTo(secondName);
  }

  @Override
  public int compare(Object first, Object second) {
    // Both arguments must be AntispamRule objects, or the cast throws ClassCastException.
    return this.compareRules((AntispamRule)first, (AntispamRule)second);
  }
}
