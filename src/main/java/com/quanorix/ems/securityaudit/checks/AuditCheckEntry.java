/*
 * Pairs each audit check class with the string resources for its title, summary and description,
 * and builds a check from them by reflection. ENTRIES fixes the set and order of the checks.
 * create looks up the class's public constructor taking three Strings and a Context, resolves the
 * three resource ids against the given context and passes the texts in that order.
 */
package com.quanorix.ems.securityaudit.checks;

import android.content.Context;

import com.quanorix.ems.R;

/**
 * A registered security audit check: its class and the texts it is built with.
 */
public class AuditCheckEntry {

    /** The checks that exist, in the order they are shown. */
    static final AuditCheckEntry[] ENTRIES = {
        new AuditCheckEntry(BluetoothAudit.class, R.string.SecurityAudit_AuditItem_Bluetooth, R.string.SecurityAudit_Summary_Bluetooth, R.string.SecurityAudit_AuditItem_Bluetooth_Note),
        new AuditCheckEntry(DataAudit.class, R.string.SecurityAudit_AuditItem_Data, R.string.SecurityAudit_Summary_Data, R.string.SecurityAudit_AuditItem_DataNetworking_NotAllowed),
        new AuditCheckEntry(GpsAudit.class, R.string.SecurityAudit_AuditItem_GPS, R.string.SecurityAudit_Summary_GPS, R.string.SecurityAudit_AuditItem_GPS_Note_AntiTheft),
        new AuditCheckEntry(ApplicationAudit.class, R.string.SecurityAudit_AuditItem_InstalledApp, R.string.SecurityAudit_Summary_InstalledApp, R.string.SecurityAudit_Summary_InstalledApp),
        new AuditCheckEntry(MemoryCardAudit.class, R.string.SecurityAudit_AuditItem_MemoryCard, R.string.SecurityAudit_Summary_MemoryCard, R.string.SecurityAudit_Summary_MemoryCard) };

    /**
     * Must name a class that has a public (String, String, String, Context) constructor, or create
     * throws.
     */
    final Class<? extends SecurityAudit> type;
    /**
     * The three ids are resolved only in create, so the texts come from whichever context is
     * passed there.
     */
    final int titleId;
    final int summaryId;
    final int descriptionId;

    AuditCheckEntry(Class<? extends SecurityAudit> type, int titleId, int summaryId, int descriptionId) {
        this.type = type;
        this.titleId = titleId;
        this.summaryId = summaryId;
        this.descriptionId = descriptionId;
    }

    /** Builds the check with its title, summary and description. */
    public SecurityAudit create(Context context) throws Exception {
        // getConstructor throws NoSuchMethodException when that public signature is missing, and a
        // throwing constructor comes back wrapped in InvocationTargetException; both surface
        // through the declared Exception.
        return type.getConstructor(String.class, String.class, String.class, Context.class).newInstance(context.getString(titleId),
                context.getString(summaryId), context.getString(descriptionId), context);
    }
}
