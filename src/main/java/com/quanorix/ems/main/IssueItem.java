/*
 * Value holder for one security-issue row: title, description, text colour and how to open its
 * fix. The fix is either an explicit activity class, with an optional tab index and password
 * level, or an intent action string. launch turns these into an Intent and either starts it or
 * hands it to PasswordGuardDialog.
 */
package com.quanorix.ems.main;

import android.content.Context;
import android.content.Intent;

import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.library.gui.PasswordGuardDialog;

public class IssueItem {
	final String title;
	final String description;
    /**
     * Null exactly when the item was built from an action string.
     */
    final Class activityClass;

    String actionName;
    /**
     * -1 means launch adds no TAB_INDEX extra.
     */
    int tabIndex;
    /**
     * Anything other than ProtectionModule.None sends a class-based launch through
     * PasswordGuardDialog.
     */
    ProtectionModule passwordLevel;

    final int textColor;
    
    public IssueItem(String title, String description, Class activityClass, ProtectionModule passwordLevel, final int color) {
        this.title = title;
        this.description = description;
        this.activityClass = activityClass;
        this.textColor = color;
        this.tabIndex = -1;
        this.actionName = null;
        this.passwordLevel = passwordLevel;
    }
        
    public IssueItem(String title, String description, Class activityClass, ProtectionModule passwordLevel, final int color, int tabIndex) {
        this.title = title;
        this.description = description;
        this.activityClass = activityClass;
        this.textColor = color;
        this.tabIndex = tabIndex;
        this.actionName = null;
        this.passwordLevel = passwordLevel;
    }
    
    /**
     * An action-based item has no activity class and ProtectionModule.None, so launch always
     * starts it directly.
     */
    public IssueItem(String title, String description, String actionName, final int color) {
        this.title = title;
        this.description = description;
        this.activityClass = null;
        this.textColor = color;
        this.tabIndex = -1;
        this.actionName = actionName;
        this.passwordLevel = ProtectionModule.None;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Example: an item with SettingsTabActivity, ProtectionModule.Antivirus and tab 2 becomes an
     * explicit intent carrying TAB_INDEX 2. That intent goes to PasswordGuardDialog instead of
     * startActivity.
     */
    public void launch(Context context) {
        Intent intent;
        
        if (activityClass != null)
        	intent = new Intent(context, activityClass);
        else
        	intent = new Intent(actionName);
        
        if (tabIndex != -1) {
        	intent.putExtra("TAB_INDEX", tabIndex);
        }
            
        
        if (activityClass != null && this.passwordLevel != ProtectionModule.None) {
        	PasswordGuardDialog passwordGuardDialog = new PasswordGuardDialog(context, intent, this.passwordLevel);
        	passwordGuardDialog.show();
        } else {
        	context.startActivity(intent);
        }
    }

    public String getDescription() {
    	return description;
    }
    
    public int getTextColor() {
    	return textColor;
    }
    
}
