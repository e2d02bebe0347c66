/*
 * Checks whether external storage is shared over USB and reports that as a memory card status,
 * against a desired state of not mounted. audit reads the live storage state and builds a
 * current-status row and a desired-status row under one header marked OK or WARNING. It then logs
 * the status code under SA_ID_MEMORY_CARD. auditFromStatus rebuilds the same rows from that logged
 * code instead of from the device. The mount service fields serve MemoryCardMounter, which reads
 * mountService.
 */
package com.quanorix.ems.securityaudit.checks;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.ServiceManager;
import android.os.storage.IMountService;

import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogApiAudit;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports mounted memory card.
 */
public class MemoryCardAudit extends SecurityAudit {
	/**
	 * Looked up by name from the system service registry; MemoryCardMounter treats a null service
	 * as not fixable.
	 */
	final IMountService mountService = IMountService.Stub.asInterface(ServiceManager.getService("mount"));
	final MemoryCardMounter mountRunnable = new MemoryCardMounter(this);
	final Thread mountThread = new Thread(this.mountRunnable, "MemoryCardMountThread");

	public MemoryCardAudit(final String title, final String summary, final String description, final Context activity) {
		super(title, summary, description, activity);
	}

	@Override
	public int getAuditId() {
		return 128;
	}

	@Override
	public AuditGroup audit(final boolean fix, final boolean updateLog) {
		final List<AuditItem> items = new ArrayList<AuditItem>();

		final String memoryState = Environment.getExternalStorageState();
		AuditStatus status;
		int statusValue;
		// Only the MEDIA_SHARED state counts as mounted here. Every other state, including
		// MEDIA_MOUNTED and MEDIA_REMOVED, yields the No row with OK status.
		if (!memoryState.equals(Environment.MEDIA_SHARED)) {
			items.add(new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), this.context.getResources().getString(
					R.string.SecurityAudit_AuditItem_No)
					+ " ", iconFor(AuditStatus.OK), false));
			status = AuditStatus.OK;
			statusValue = LogApiAudit.MEMORY_CARD_STATUS_NOTPRESENT;

		} else {
			items.add(new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), this.context.getResources().getString(
					R.string.SecurityAudit_AuditItem_Yes)
					+ " ", iconFor(AuditStatus.WARNING), false));
			status = AuditStatus.WARNING;
			statusValue = LogApiAudit.MEMORY_CARD_STATUS_PRESENT;

		}

		// The desired-status row is always OK and is added whatever the current state, so the
		// group always holds two rows.
		items.add(new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), this.context.getResources().getString(
				R.string.SecurityAudit_AuditItem_MemoryCard_NotMounted)
				+ " ", iconFor(AuditStatus.OK), false));
		final AuditGroup group = new AuditGroup(items, this);
		final List<AuditItem> groupList = new ArrayList<AuditItem>();
		final AuditItem listItem = new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard), null, null, group);
		// The header status mirrors the current-status row: OK when not shared, WARNING when
		// shared.
		listItem.setStatus(status);
		groupList.add(listItem);
		final AuditGroup groupDumps = new AuditGroup(groupList, this);
		// Logs the current value against the desired NOTPRESENT under SA_ID_MEMORY_CARD, which
		// auditFromStatus reads back.
		groupDumps.setAuditValues(LogApiAudit.SA_ID_MEMORY_CARD, LogApiAudit.MONITOR_ON, statusValue, LogApiAudit.MEMORY_CARD_DESIRED_STATUS_NOTPRESENT, LogApiAudit.OUTCOME_SUCCEEDED,
				LogApiAudit.FIX_OUTCOME_OMMITED);
		return groupDumps;
	}

	@Override
	public AuditGroup auditFromStatus(final int[] settings) {
		final List<AuditItem> items = new ArrayList<AuditItem>();
		// Uses the same flat index layout as ApplicationAudit.auditFromStatus.
		final int status = settings[(LogApiAudit.SA_ID_MEMORY_CARD - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_CURRENT_STATUS];
		final int doMonitor = settings[(LogApiAudit.SA_ID_MEMORY_CARD - 1) * LogApiAudit.SA_ID_VALUE_CNT + LogApiAudit.SA_ID_VALUE_MONITOR];
		AuditGroup groupDumps = null;
		// With monitoring off, callers get null rather than an empty group.
		if (doMonitor == 0) {
			return groupDumps;
		}

		AuditStatus statusColour;
		// Any logged value other than NOTPRESENT, including an unknown code, is shown as mounted
		// with WARNING.
		if (status == LogApiAudit.MEMORY_CARD_STATUS_NOTPRESENT) {
			items.add(new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), this.context.getResources().getString(
					R.string.SecurityAudit_AuditItem_No)
					+ " ", iconFor(AuditStatus.OK), false));
			statusColour = AuditStatus.OK;

		} else {
			items.add(new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard_Mounted), this.context.getResources().getString(
					R.string.SecurityAudit_AuditItem_Yes)
					+ " ", iconFor(AuditStatus.WARNING), false));
			statusColour = AuditStatus.WARNING;

		}

		items.add(new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_Desired_Status), this.context.getResources().getString(
				R.string.SecurityAudit_AuditItem_MemoryCard_NotMounted)
				+ " ", iconFor(AuditStatus.OK), false));
		final AuditGroup group = new AuditGroup(items, this);
		final List<AuditItem> groupList = new ArrayList<AuditItem>();
		final AuditItem listItem = new AuditItem(this.context.getResources().getString(R.string.SecurityAudit_AuditItem_MemoryCard), null, null, group);
		listItem.setStatus(statusColour);
		groupList.add(listItem);
		groupDumps = new AuditGroup(groupList, this);

		return groupDumps;
	}

	@Override
	public FixResult fix(final Handler guiHandler) {
		// Returns NotFixed without contacting a handler or the mount service; unlike
		// ApplicationAudit.fix, it sends no message.
		return FixResult.NotFixed;
	}

	@Override
	public void init(final AppSettings settings) {

	}

	@Override
	public String toString() {
		return name;
	}
}
