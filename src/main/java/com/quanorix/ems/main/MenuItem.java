/*
 * Holds one menu row, either a header or an item with an icon and title. On launch, an item shows
 * a password guard dialog built for its target activity class or intent.
 */
package com.quanorix.ems.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.library.gui.PasswordGuardDialog;

public class MenuItem {
	ItemType itemType = ItemType.NonHeader;

	boolean enabled;
	Drawable icon;
	String title;
	String summary;
	Class targetClass;
	Intent intent;
	ProtectionModule guardType; // can be null
	PasswordGuardDialog guardDialog;

	/**
	 * Unlike the other constructors, this leaves enabled false, and it marks the row a green
	 * header.
	 */
	public MenuItem() {
		icon = null;
		title = null;
		targetClass = null;
		intent = null;
		itemType = ItemType.GreenHeader;
	}

	/**
	 * Header rows made this way have no icon, title or target, so launch does nothing for them.
	 */
	public MenuItem(ItemType itemType) {
		this.itemType = itemType;
		this.enabled = true;
	}

	public MenuItem(Drawable icon_, String title_) {
		icon = icon_;
		title = title_;
		itemType = ItemType.NonHeader;
		targetClass = null;
		guardDialog = null;
		enabled = true;
		summary = null;
	}

	public MenuItem(Drawable icon_, String title_, Intent intent_, ProtectionModule guardType) {
		this(icon_, title_);
		intent = intent_;
		this.guardType = guardType;
	}

	public MenuItem(Drawable icon_, String title_, Class targetClass_, ProtectionModule guardType) {
		this(icon_, title_);
		targetClass = targetClass_;
		this.guardType = guardType;
	}

	public MenuItem(Drawable icon_, String title_, String summary_) {
		this(icon_, title_);
		summary = summary_;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return summary;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public MenuItem setEnabled(boolean value) {
		enabled = value;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns at once when there is no target. Otherwise it builds the guard dialog once and
	 * reuses it on later calls, so changes to the target or guard type after the first launch are
	 * not seen.
	 */
	public void launch(Context parentContext) {
		if (targetClass == null && intent == null) return;

		if (guardDialog == null && targetClass != null)
			guardDialog = new PasswordGuardDialog(parentContext, targetClass, guardType);
		else if (guardDialog == null && intent != null)
			guardDialog = new PasswordGuardDialog(parentContext, intent, guardType);

		if (guardDialog != null) guardDialog.show();
	}
}
