/*
 * Keeps stored SIM cards as a UTF-8 text file in the app's private storage, one record per line in
 * the form the record's toString gives. Reading parses each trimmed line with DeviceIdentity.parse
 * and skips lines for which it returns null. A missing file gives an empty list; any other error
 * is logged and the cards read so far are returned. Writing replaces the whole file and reports
 * success as a boolean.
 */
package com.quanorix.ems.antitheft.core;

import android.content.Context;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SIM cards in a private file of the app, one "imsi_serial" line per card.
 */
public class SimCardFileIO implements SimCardStore {
    private final Context myContext;

    public SimCardFileIO(Context context) {
        myContext = context;
    }

    @Override
    public List readSimCards(String fileName) {
        List cards = new ArrayList();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(myContext.openFileInput(fileName), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    SimCardRecord card = DeviceIdentity.parse(line.trim());
                    if (card != null) {
                        cards.add(card);
                    }
                }
            } finally {
                // Closed in finally, even when parsing a line throws.
                reader.close();
            }
        } catch (FileNotFoundException e) {
            // no SIM card stored yet
        } catch (Exception e) {
            LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SimCardFileIO.readSimCards().catch+=" + e.getMessage());
        }
        return cards;
    }

    @Override
    public boolean writeSimCards(String fileName, List cards) {
        try {
            // MODE_PRIVATE truncates the file, so the list passed must be the full set of cards.
            OutputStreamWriter writer = new OutputStreamWriter(myContext.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8");
            try {
                for (Object card : cards) {
                    // For a SimCardRecord this writes "imsi_serial".
                    writer.write(card.toString() + "\n");
                }
            } finally {
                writer.close();
            }
            return true;
        } catch (Exception e) {
            LogController.getInstance().logEvent(4, LogConstants.CATEGORY_EXCEPTION, LogConstants.MODULE_ANTITHEFT, "SimCardFileIO.writeSimCards().catch+=" + e.getMessage());
            // On failure the file may already be truncated or only partly written.
            return false;
        }
    }
}
