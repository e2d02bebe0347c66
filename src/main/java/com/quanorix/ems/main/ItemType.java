/*
 * Names the row kinds of a menu item: one plain entry and eight headers.
 */
package com.quanorix.ems.main;

public enum ItemType {
GreenHeader,
OrangeHeader,
RedHeader,
NonHeader,
NotActivatedHeader,
ActivationWillExpireHeader,
ActivationTrialWillExpireHeader,
ActivationExpiredHeader,
ActivationTrialExpiredHeader
}
