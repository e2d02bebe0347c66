package com.quanorix.ems.antitheft.core;

import android.content.Context;

import java.util.List;

/**
 * Asks for a lock when the SIM card in the phone is none of the trusted ones in the file.
 */
public class SimCardValidator implements LockStrategy {
    private final String myFileName;
    private final Context myContext;
    private final SimCardStore myStore;

    public SimCardValidator(String fileName, Context context, SimCardStore store) {
        myFileName = fileName;
        myContext = context;
        myStore = store;
    }

    @Override
    public boolean isLockRequired() {
        List cards = myStore.readSimCards(myFileName);
        if (cards.isEmpty()) {
            return false;
        }
        SimCardRecord current = SimCardManager.getCurrentSim(myContext);
        for (Object card : cards) {
            if (current.compareTo(card, myContext) == 0) {
                return false;
            }
        }
        return true;
    }
}
