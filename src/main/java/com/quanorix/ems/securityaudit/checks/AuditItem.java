/*
 * Holds one display row of an audit result: its text, icons, fixability, an optional status, an
 * optional nested group for drill-down, and an arbitrary payload. Every constructor chains to the
 * four-argument one. That constructor resets icon, details and data to null before the others set
 * their own fields.
 */
package com.quanorix.ems.securityaudit.checks;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AuditItem implements Serializable {
    private String title;
    private String subtitle;
    /**
     * Resource id of the status icon; it is 0 for header rows built with a details group.
     */
    private int statusIconId;
    private boolean fixable;

    private Drawable icon;
    /**
     * No constructor sets this; it stays null until setStatus, which the audits here call on their
     * header rows.
     */
    private AuditStatus status;

    private AuditGroup details;
    private AuditGroup extraDetails;
    /**
     * Caller-defined payload, such as the ResolveInfo attached in ApplicationAudit.audit; this
     * class never reads it.
     */
    private Object data;

    public AuditItem(final String title, final String subtitle, final int statusIconId, final boolean fixable) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = null;
        this.details = null;
        this.extraDetails = null;
        this.data = null;

        this.statusIconId = statusIconId;
        this.fixable = fixable;
    }

    public AuditItem(final String title, final String subtitle, final int statusIconId, final boolean fixable, final Drawable icon) {
        this(title, subtitle, statusIconId, fixable);
        this.icon = icon;
        this.details = null;
    }

    /**
     * Group header row: statusIconId is 0 and it is never fixable.
     */
    public AuditItem(final String title, final String subtitle, final Drawable icon, final AuditGroup details) {
        this(title, subtitle, 0, false, icon);
        this.details = details;
    }

    public AuditItem(final String title, final String subtitle, final int statusIconId, final boolean fixable, final Drawable icon, final Object data) {
        this(title, subtitle, statusIconId, fixable);
        this.icon = icon;
        this.details = null;
        this.data = data;
    }

    /**
     * Sets the payload on this same instance and returns it, so the call can be chained after a
     * constructor.
     */
    public AuditItem withData(final Object data) {
        this.data = data;
        return this;
    }

    public AuditStatus getStatus() {
        return this.status;
    }

    public void setStatus(final AuditStatus status) {
        this.status = status;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Object getData() {
        return this.data;
    }

    public AuditGroup getDetails() {
        return this.details;
    }

    public AuditGroup getExtraDetails() {
        return this.extraDetails;
    }

    public int getStatusIconId() {
        return this.statusIconId;
    }

    public boolean isFixable() {
        return this.fixable;
    }
}
