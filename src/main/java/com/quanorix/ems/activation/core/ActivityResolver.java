/*
 * Chooses the activation screen class from build flags: flag 1 gives the market activity,
 * otherwise flag 5 the Japan activity, otherwise the web activity. Flag 1 wins when both are set.
 */
package com.quanorix.ems.activation.core;

import com.quanorix.ems.activation.japan.JapanActivationActivity;
import com.quanorix.ems.activation.market.MarketActivationActivity;
import com.quanorix.ems.activation.web.WebActivationActivity;
import com.quanorix.ems.library.BuildFlags;

public class ActivityResolver {
    public static Class getActivityClass() {
        Class targetClass = WebActivationActivity.class;
        if (BuildFlags.isEnabled(1)) {
            targetClass = MarketActivationActivity.class;
        } else if (BuildFlags.isEnabled(5)) {
            targetClass = JapanActivationActivity.class;
        }
        return targetClass;
    }
}
