package com.quanorix.ems.antitheft.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.quanorix.ems.EmsApplication;

import java.util.List;

/**
 * The trusted SIM cards, kept in the ANTITHEFT_SIMFILE file.
 */
public class SimCardManager {
    private static SimCardManager instance;
    private final Context myContext;
    private final SimCardStore myStore;
    private List myCards;

    private SimCardManager(Context context) {
        myContext = context.getApplicationContext();
        myStore = new SimCardFileIO(myContext);
        myCards = myStore.readSimCards(getFileName(myContext));
    }

    public static synchronized SimCardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SimCardManager(context);
        }
        return instance;
    }

    static String getFileName(Context context) {
        return ((EmsApplication) context.getApplicationContext()).getSettings().getString("ANTITHEFT_SIMFILE", "simcards.sdf");
    }

    public List getSelectedItems() {
        return myCards;
    }

    /**
     * Adds the card unless one with its serial number is stored already; saves the list.
     */
    public boolean add(SimCardRecord card) {
        for (Object known : myCards) {
            if (((SimCardRecord) known).compareTo(card, myContext) == 0) {
                return false;
            }
        }
        myCards.add(card);
        return myStore.writeSimCards(getFileName(myContext), myCards);
    }

    public boolean remove(int index) {
        myCards.remove(index);
        return myStore.writeSimCards(getFileName(myContext), myCards);
    }

    /**
     * The SIM card in the phone now; "?" (zeros) stands for what the phone does not tell.
     */
    public static SimCardRecord getCurrentSim(Context context) {
        String imsi = null;
        String serial = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            imsi = tm.getSubscriberId();
            serial = tm.getSimSerialNumber();
        } catch (SecurityException e) {
            // not readable on this platform
        }
        return DeviceIdentity.parse((imsi == null || imsi.length() == 0 ? "?" : imsi) + "_"
                + (serial == null || serial.length() == 0 ? "?" : serial));
    }
}
