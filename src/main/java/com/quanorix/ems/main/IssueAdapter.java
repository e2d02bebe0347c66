/*
 * Builds the list of security issues from a status bit mask plus the licence state. updateIssues
 * clears the adapter, adds one IssueItem per set bit in a fixed order, optionally adds a
 * licence-expiry item, and then notifies the list. getView renders each IssueItem's title,
 * description and colour. Tapping a row is handled through IssueItem.launch, which opens the
 * item's target activity or settings action.
 */
package com.quanorix.ems.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationStatus;
import com.quanorix.ems.activation.core.ActivityResolver;
import com.quanorix.ems.activation.core.ExpireReminder;
import com.quanorix.ems.antitheft.AddDeviceAdminActivity;
import com.quanorix.ems.antitheft.RecipientCollectionActivity;
import com.quanorix.ems.antitheft.SIMCardCollectionActivity;
import com.quanorix.ems.antitheft.SmsCommandsActivity;
import com.quanorix.ems.antivirus.SettingsTabActivity;
import com.quanorix.ems.library.BuildFlags;
import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.library.VersionCheckActivity;
import com.quanorix.ems.password.PasswordTabActivity;
import com.quanorix.ems.update.SettingsActivity;
import com.quanorix.ems.update.UpdateActivity;

public class IssueAdapter extends ArrayAdapter {
	private final LayoutInflater inflater;
	private final int layoutResId;
	/**
	 * May be null; in that case no licence item is added.
	 */
	private ActivationStatus licenseInfo;
	/**
	 * Its isReminderDue result gates both licence-expiry items, so a reminder that is not due
	 * hides them even when the licence will expire soon.
	 */
	private final ExpireReminder activationHelper;

	/**
	 * Private, so every instance goes through the public constructor, which also sets licenseInfo.
	 */
	private IssueAdapter(Context context, int resource) {
		super(context, resource);
		this.inflater = LayoutInflater.from(this.getContext());
		this.layoutResId = resource;
		this.activationHelper = new ExpireReminder( (EmsApplication) this.getContext().getApplicationContext() );
	}
	
	public IssueAdapter(Context context, int resource, ActivationStatus licenseInfo) {
		this(context, resource);
		this.licenseInfo = licenseInfo;
	}	

	/**
	 * Rebuilds the list from scratch on each call. Any bit in 0x3f0 (0x10, 0x20, 0x40, 0x80, 0x100
	 * or 0x200) makes every item dark red; otherwise all items are black. Example: status 0x41
	 * gives 0x41 & 0x3f0 = 0x40, so the colour is dark red, and the list gets the UpdateActivity
	 * item followed by the SmsCommandsActivity item. Items follow the order of the checks below,
	 * not bit order, and status 0 leaves only a possible licence item.
	 */
	public void updateIssues( final int status ) {
		int color = ( status & ( 0x3f0 ) )> 0 ? getContext().getResources().getColor( R.color.dark_red ) : getContext().getResources().getColor( R.color.black );
		clear();
		
		if( ( status & 1 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_Old_DB ),
					getContext().getString( R.string.SecurityIssue_Old_DB_HowToFix ), 
					UpdateActivity.class,
					ProtectionModule.None,
					color));						
		}
			
		if( ( status & 2 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_AutoUpdate_DB ),
					getContext().getString( R.string.SecurityIssue_AudoUpdate_DB_HowToFix ), 
					SettingsActivity.class,
					ProtectionModule.None,
					color));						
		}
		
		// Opens the antivirus settings on tab 2. Because the level is Antivirus, the launch goes
		// through PasswordGuardDialog.
		if( ( status & 0x100 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_OnAccess_Disabled ),
					getContext().getString( R.string.SecurityIssue_OnAccess_Disabled_HowToFix ), 
					SettingsTabActivity.class,
					ProtectionModule.Antivirus,
					color,
					2));						
		}
						
		if( ( status & 0x40 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_RC_Disabled ),
					getContext().getString( R.string.SecurityIssue_RC_Disabled_HowToFix ), 
					SmsCommandsActivity.class,
					ProtectionModule.Antitheft,
					color));						
		}
			
		if( ( status & 0x200 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_SimMatching_Disabled ),
					getContext().getString( R.string.SecurityIssue_SimMatching_Disabled_HowToFix ), 
					com.quanorix.ems.antitheft.SettingsActivity.class,
					ProtectionModule.Antitheft,
					color));						
		}
		
		// Items built from an action string open a system settings screen and always get
		// ProtectionModule.None, so they never go through the password dialog.
		if( ( status & 8 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_LowMemory ),
					getContext().getString( R.string.SecurityIssue_LowMemory_HowToFix ), 
					"android.settings.APPLICATION_SETTINGS",
					color));
		}
		
		if( ( status & 0x20 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_NoTrustedSim ),
					getContext().getString( R.string.SecurityIssue_NoTrustedSim_HowToFix ), 
					SIMCardCollectionActivity.class,
					ProtectionModule.Antitheft,
					color));
		}
		
		if( ( status & 4 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_No_SDcard ),
					getContext().getString( R.string.SecurityIssue_No_SDcard_HowToFix ), 
					"android.settings.MEMORY_CARD_SETTINGS",
					color));						
		}
		
		if( ( status & 0x10 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_No_Password ),
					getContext().getString( R.string.SecurityIssue_No_Password_HowToFix ), 
					PasswordTabActivity.class,
					ProtectionModule.None, 
					color));						
		}
		
		// The device-admin item passes tab index 1, which launch adds as TAB_INDEX.
		if( ( status & 0x80 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_NotDeviceAdmin ),
					getContext().getString( R.string.SecurityIssue_NotDeviceAdmin_HowToFix ), 
					AddDeviceAdminActivity.class,
					ProtectionModule.None, 
					color,
					1));						
		}
		
		if( ( status & 0x400 ) > 0 ) {
			add( new IssueItem(  getContext().getString( R.string.SecurityIssue_No_TrustedFriend ),
					getContext().getString( R.string.SecurityIssue_No_TrustedFriend_HowToFix ), 
					RecipientCollectionActivity.class,
					ProtectionModule.Antitheft, 
					color));						
		}
		
		// Needs both BuildFlags.isEnabled(2) and bit 0x800. The description appends the stored
		// UPDATES_VERSION setting, or an empty string when it is unset.
		if( BuildFlags.isEnabled( 2 ) && ( status & 0x800 ) > 0 ) {						
			String versionInfo =  getContext().getString(R.string.UpdateSettings_Version_check_1) + " " + ((EmsApplication)getContext().getApplicationContext()).getSettings().getString("UPDATES_VERSION", "");
			add( new IssueItem(  getContext().getString( R.string.UpdateSettings_Version_check_Name ),
					versionInfo, 
					VersionCheckActivity.class,
					ProtectionModule.None, 
					color));				
		}							
			
		// At most one licence item is added. The trial branch is tried first, and both branches
		// need willExpireSoon and a due reminder. An exception from these checks is printed and
		// skipped, so the list is still published below.
		try {
			if( licenseInfo != null ) {
				if( licenseInfo.isTrialLicense() && licenseInfo.willExpireSoon() && activationHelper.isReminderDue() ) {
					add( new IssueItem(  getContext().getString( R.string.GlobalStatus_TrialWillExpire ),
							getContext().getString(  R.string.SecurityIssue_LicenseWillExpire_HowToFix  ),
							ActivityResolver.getActivityClass(),
							ProtectionModule.None,
							color ));
				} else if( licenseInfo.willExpireSoon() && activationHelper.isReminderDue() ) {
					add( new IssueItem(  getContext().getString( R.string.GlobalStatus_WillExpire ),
							getContext().getString( R.string.SecurityIssue_LicenseWillExpire_HowToFix ),
							ActivityResolver.getActivityClass(),
							ProtectionModule.None,
							color ));
				} 
			}					
		} catch( Exception e ) { 
			e.printStackTrace();
		}		
			
		// Publishes the rebuilt items to the attached list.
		notifyDataSetChanged();	
	}
	
	/**
	 * Reuses convertView when one is offered; the row layout must contain textViewName and
	 * textViewDescription. Only the description takes the item's colour, while the title keeps the
	 * layout's own colour.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(layoutResId, null);
			// Made non-clickable so the row view itself does not take the tap.
			v.setClickable(false);
		}
		TextView name = (TextView) v.findViewById(R.id.textViewName);
		TextView description = (TextView) v.findViewById(R.id.textViewDescription);
		name.setText(((IssueItem) getItem(position)).getTitle());
		description.setText(((IssueItem) getItem(position)).getDescription());
		description.setTextColor( ((IssueItem) getItem(position)).getTextColor() );
		return v;
	}
}
