/*
 * Keeps two notifications: a default one under id 26992 and a status notification under id 26985,
 * whose icon, texts and target activity come from notificationInfos indexed by NotificationStatus.
 * setStatus pushes the old status onto statusStack and, when it applies the new look, a snapshot
 * of the current notification onto notificationStack. revertStatus pops both and reapplies the
 * popped status with the snapshot's flags. The NOTIFICATION_SHOW_ICON setting decides whether
 * AllOk cancels the notification and whether a status gets full or reduced flags.
 * NotificationManager and settings are fetched lazily and cached.
 */
package com.quanorix.ems.library;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivityResolver;
import com.quanorix.ems.main.IssuesFixActivity;
import com.quanorix.ems.main.MainActivity;

import java.util.Stack;

public class OngoingNotificationManager {
	
	/**
	 * Built at class initialization, so the status table, including ActivityResolver's class, is
	 * fixed for the process.
	 */
	private static final OngoingNotificationManager instance = new OngoingNotificationManager();
	private Notification ongoingNotification = null;
	/**
	 * Blank until init fills it; showDefaultNotification before init posts this empty
	 * notification.
	 */
	private Notification defaultNotification = new Notification();
	/**
	 * setStatus pushes this before replacing it, and revertStatus restores it from the stack.
	 */
	private NotificationStatus currentStatus = NotificationStatus.AllOk;
	/**
	 * Raw stack of earlier NotificationStatus values, one per setStatus call.
	 */
	private Stack statusStack = null;
	/**
	 * Raw stack of Notification snapshots, one per apply call while a notification exists;
	 * setStatus's cancel branch pushes none, and refreshStatus pushes one without a status, so its
	 * depth can differ from statusStack.
	 */
	private Stack notificationStack = null;
	private AppSettings settings = null;
	/**
	 * Fetched by the public methods; the private apply and update methods rely on a public caller
	 * having set it.
	 */
	private NotificationManager notificationManager = null;

	private final NotificationInfo[] notificationInfos;

	private OngoingNotificationManager() {
		statusStack  = new Stack();
		notificationStack = new Stack();
		// Sized by the number of statuses and indexed by getIndex, which must give distinct
		// positions below that count; a slot not filled here stays null and the update code would
		// dereference it.
		notificationInfos = new NotificationInfo[NotificationStatus.values().length];
		notificationInfos[NotificationStatus.AllOk.getIndex()] = new NotificationInfo(
				R.drawable.icon_ongoing_ok,
				R.string.Main_About_Dialog_Header,
				R.string.GlobalStatus_MaximumSecurity,
				MainActivity.class
				);

		notificationInfos[NotificationStatus.Warning.getIndex()] = new NotificationInfo(
				R.drawable.icon_ongoing_warn,
				R.string.Notification_MediumSecurity,
				R.string.GlobalStatus_Notification_Msg,
				IssuesFixActivity.class
				);

		notificationInfos[NotificationStatus.Error.getIndex()] = new NotificationInfo(
				R.drawable.icon_ongoing_err,
				R.string.Notification_NoSecurity,
				R.string.GlobalStatus_Notification_Msg,
				IssuesFixActivity.class
				);

		notificationInfos[NotificationStatus.ScanningDownload.getIndex()] = new NotificationInfo(
				R.drawable.icon_scan,
				R.string.Main_About_Dialog_Header,
				R.string.OnAccess_Notification_Msg_Download,
				MainActivity.class
				);

		notificationInfos[NotificationStatus.ScanningInstall.getIndex()] = new NotificationInfo(
				R.drawable.icon_scan,
				R.string.Main_About_Dialog_Header,
				R.string.OnAccess_Notification_Msg_Install,
				MainActivity.class
				);

		notificationInfos[NotificationStatus.ScanningSDCard.getIndex()] = new NotificationInfo(
				R.drawable.icon_scan,
				R.string.Main_About_Dialog_Header,
				R.string.OnAccess_Notification_Msg_SdCard,
				MainActivity.class
				);

		// Licensing statuses open whatever class ActivityResolver returns while this constructor
		// runs.
		notificationInfos[NotificationStatus.Expired.getIndex()] = new NotificationInfo(
				R.drawable.icon_ongoing_err,
				R.string.Notification_Expired,
				R.string.GlobalStatus_Notification_Msg,
				ActivityResolver.getActivityClass()
				);
		
		notificationInfos[NotificationStatus.NotActivated.getIndex()] = new NotificationInfo(
				R.drawable.icon_ongoing_err,
				R.string.Notification_NotActivated,
				R.string.GlobalStatus_Notification_Msg,
				ActivityResolver.getActivityClass()
				);

		notificationInfos[NotificationStatus.TrialExpired.getIndex()] = new NotificationInfo(
				R.drawable.icon_ongoing_err,
				R.string.Notification_TrialExpired,
				R.string.GlobalStatus_Notification_Msg,
				ActivityResolver.getActivityClass()
				);

		notificationInfos[NotificationStatus.TrialWillExpire.getIndex()] = new NotificationInfo(
				R.drawable.icon_ongoing_warn,
				R.string.Notification_TrialWillExpire,
				R.string.GlobalStatus_Notification_Msg,
				ActivityResolver.getActivityClass()
				);

		notificationInfos[NotificationStatus.WillExpire.getIndex()] = new NotificationInfo(
				R.drawable.icon_ongoing_warn,
				R.string.Notification_WillExpire,
				R.string.GlobalStatus_Notification_Msg,
				ActivityResolver.getActivityClass()
				);

		
	}
	
	
	public static OngoingNotificationManager getInstance() {
		return instance;
	}
	
	/**
	 * Fills the default notification (id 26992) that the antitheft service shows while it runs in
	 * the foreground.
	 */
	public void init(Application context) {
		defaultNotification = createOngoingNotification(context);
		defaultNotification.contentView.setTextViewText(R.id.textViewNotificationTitle, context.getString(R.string.Main_About_Dialog_Header));
		defaultNotification.contentView.setTextViewText(R.id.textViewNotificationMsg, context.getString(R.string.Notification_Antitheft_Running));
		defaultNotification.icon = R.drawable.icon_ongoing_ok;
		defaultNotification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);
		defaultNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
	}
	
	/**
	 * Reapplies a reverted status without pushing a snapshot, so the two stacks stay paired. The
	 * flag argument replaces the flags wholesale.
	 */
	private void updateNotification(Application context, NotificationStatus status, int flag) {
		// Reads the current setting, not the snapshot: with the icon off, reverting to AllOk
		// cancels instead of restoring.
		if (!isStatusIconEnabled(context) && status == NotificationStatus.AllOk) {
			cancelOngoingNotification(context);
		} else {
			// Null after a cancel; the revert then shows nothing, though both stacks were popped.
			if (ongoingNotification != null) {
				ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationTitle, context.getString(notificationInfos[status.getIndex()].titleRes));
				ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationMsg, context.getString(notificationInfos[status.getIndex()].messageRes));
				ongoingNotification.icon = notificationInfos[status.getIndex()].iconRes;
				ongoingNotification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, notificationInfos[status.getIndex()].targetActivity), 0);
				// The snapshot's flags replace whatever the last apply set, e.g. FLAG_NO_CLEAR
				// alone after a silent apply.
				ongoingNotification.flags = flag;
				notificationManager.notify(26985, ongoingNotification);
			}
		}		
	}
	
	private void copyNotification(Notification target, Notification source, Context context) {
		// Copies references: the RemoteViews is shared, so later setTextViewText calls also change
		// the snapshot's view; only icon, intent and flags keep their old values.
		target.contentView = source.contentView;
		target.icon = source.icon;
		target.contentIntent = source.contentIntent;
		target.flags = source.flags;
	}
	
	private void cancelOngoingNotification(Context context) {
		if(notificationManager == null){
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
			
		notificationManager.cancel(26985);
		// Clearing the field makes the next setStatus build a new notification; both stacks are
		// left untouched.
		ongoingNotification = null;
	}

	private void applyStatusSilently(Context context, NotificationStatus status) {
		Notification reviveNotification;
		
		// Snapshot taken before the change, so revertStatus can recover the previous flags.
		if (ongoingNotification != null) {
			reviveNotification = new Notification();
			copyNotification(reviveNotification, ongoingNotification, context);
			notificationStack.push(reviveNotification);
		}

		if (ongoingNotification != null) {
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationTitle, context.getString(notificationInfos[status.getIndex()].titleRes));
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationMsg, context.getString(notificationInfos[status.getIndex()].messageRes));
			ongoingNotification.icon = notificationInfos[status.getIndex()].iconRes;
			ongoingNotification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, notificationInfos[status.getIndex()].targetActivity), 0);
			// Replaces all flags with FLAG_NO_CLEAR, dropping FLAG_ONGOING_EVENT, yet the
			// notification is still posted.
			ongoingNotification.flags = Notification.FLAG_NO_CLEAR;
			notificationManager.notify(26985, ongoingNotification);
		}
	}

	private Notification createOngoingNotification(Context context) {
		RemoteViews view;
		Notification ongoingNotification;

		// pre Gingerbread device
		if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.FROYO) {
			// Taken when Build.VERSION.SDK parses to 8 or lower, e.g. "8"; "9" takes the newer
			// layout.
			view = new RemoteViews(context.getPackageName(), R.layout.notification_layout_old);
		} else {
			view = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		}

		ongoingNotification = new Notification();
		ongoingNotification.contentView = view;
		return ongoingNotification;
	}

	private void applyStatusWithLog(Context context, NotificationStatus status) {
		Notification reviveNotification;

		if (ongoingNotification != null) {
			reviveNotification = new Notification();
			copyNotification(reviveNotification, ongoingNotification, context);
			notificationStack.push(reviveNotification);
		}

		if (ongoingNotification != null) {
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationTitle, context.getString(notificationInfos[status.getIndex()].titleRes));
			ongoingNotification.contentView.setTextViewText(R.id.textViewNotificationMsg, context.getString(notificationInfos[status.getIndex()].messageRes));
			ongoingNotification.icon = notificationInfos[status.getIndex()].iconRes;
			ongoingNotification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, notificationInfos[status.getIndex()].targetActivity), 0);
			// ORs rather than assigns, so earlier flags survive; after a silent apply it adds
			// FLAG_ONGOING_EVENT back to FLAG_NO_CLEAR.
			ongoingNotification.flags |= Notification.FLAG_ONGOING_EVENT |
					Notification.FLAG_NO_CLEAR;
			notificationManager.notify(26985, ongoingNotification);
		}

		if (LogFile.logEnabled)
			Log.i("Ems", "--------Update ongoing notification icon------------ : " + status.name());
	}
	
	private boolean isStatusIconEnabled(Application context) {
		if(settings == null) {
			// The settings object is cached, but the value is read on every call, defaulting to
			// true; the context must be an EmsApplication or the cast fails.
			settings = ((EmsApplication) context).getSettings();
		}
		return settings.getBoolean("NOTIFICATION_SHOW_ICON", true);
	}
	
	public void showDefaultNotification(Application context) {
		if(notificationManager == null){
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		notificationManager.cancel(26992);
		// Posts the same defaultNotification object each time, so changes made through
		// getDefaultNotification appear on the next call.
		notificationManager.notify(26992, defaultNotification);
	}
	
	public void setStatus(Application context, NotificationStatus status) {
		if (ongoingNotification == null) {
			// Rebuilt only when missing, e.g. on the first call or after a cancel.
			ongoingNotification = createOngoingNotification(context);
		}

		if(notificationManager == null){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// Pushed on every call, including the cancel branch that pushes no snapshot.
		statusStack.push(currentStatus);
		currentStatus = status;

		boolean statusIconEnabled = isStatusIconEnabled(context);
		// Icon off with AllOk cancels; icon on applies and logs; icon off with any other status
		// still posts, with FLAG_NO_CLEAR only.
		if (!statusIconEnabled && (status == NotificationStatus.AllOk)) {
			cancelOngoingNotification(context);
		} else if(statusIconEnabled) {
			applyStatusWithLog(context, status);
		} else {
			applyStatusSilently(context, status);
		}
	}

	public void revertStatus(Application context, NotificationScope scope) {
		NotificationStatus status;
		Notification reviveNotification;

		if(notificationManager == null){
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		// With no snapshot but a live notification, neither branch runs and the current status
		// stays.
		if(notificationStack.isEmpty() && ongoingNotification == null) {
			cancelOngoingNotification(context);
		} else if(!notificationStack.isEmpty()) {
			// Popped whenever a snapshot exists; if statusStack is empty at that point, Stack.pop
			// throws EmptyStackException.
			status = (NotificationStatus)statusStack.pop();
			
			reviveNotification = (Notification)notificationStack.pop();

			currentStatus = status;
			
			if(LogFile.logEnabled)
				Log.i("Ems", "--------Reverting notification icon------------ : " + currentStatus.name());
			
			// Reapplies the popped snapshot's flags.
			updateNotification(context, status, reviveNotification.flags);
		}
	}
	
	/**
	 * Reapplies currentStatus, choosing the branch from the caller's flag instead of the setting;
	 * nothing happens until setStatus has created a notification.
	 */
	public void refreshStatus(Context context, boolean showNotification) {
		if(notificationManager == null){
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		if(ongoingNotification != null) {
			
			if(!showNotification && currentStatus == NotificationStatus.AllOk) {
				cancelOngoingNotification(context);
			} else if(showNotification) {
				// Each apply pushes a snapshot with no matching status, deepening
				// notificationStack.
				applyStatusWithLog(context, currentStatus);
			} else {
				applyStatusSilently(context, currentStatus);			
			}
		}		
	}
	
	/**
	 * Returns the shared instance, not a copy.
	 */
	public Notification getDefaultNotification() {
		return defaultNotification;
	}
}
