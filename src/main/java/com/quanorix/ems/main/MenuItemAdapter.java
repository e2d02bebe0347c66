/*
 * Renders menu rows and coloured status headers from a list of MenuItem objects. getView uses one
 * row layout for every item type: it hides every section, then shows either the info row for an
 * ordinary item or one header variant with its tiled background and click listener. Drawing a
 * header also pushes the matching NotificationStatus to OngoingNotificationManager, so the ongoing
 * notification follows the header drawn most recently. Callers fill the list with clear and
 * addItem. Neither calls notifyDataSetChanged, so that call is needed after refilling.
 */
package com.quanorix.ems.main;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.OngoingNotificationManager;
import com.quanorix.ems.library.NotificationStatus;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Holds MenuItem objects; getView and isEnabled cast each entry to MenuItem.
	 */
	private ArrayList items = null;
	/**
	 * Package-visible so the click listeners can start activities from it.
	 */
	final Context context;

	private int layoutResId;

	/**
	 * Java runs the field initialisers below before this body, so the three listeners already hold
	 * this adapter here. They read context only when clicked, by which time it is set.
	 */
	public MenuItemAdapter(Context context, int resource) {
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList();
		this.layoutResId = resource;
		this.context = context;

		saturationMatrix = new ColorMatrix();
		// A saturation of 0.2 keeps a fifth of the colour, so disabled icons look faded rather
		// than fully grey.
		saturationMatrix.setSaturation(0.2f);
		grayscaleFilter = new ColorMatrixColorFilter(saturationMatrix);
	}

	/**
	 * Shared by the orange and red headers.
	 */
	private final OnClickListener issuesFixClickListener = new IssuesFixClickListener(this);	

	/**
	 * Shared by the not-activated, expired and trial-expired headers.
	 */
	private final OnClickListener activationClickListener = new ActivationClickListener(this);

	private final ColorMatrix saturationMatrix;
	private final ColorMatrixColorFilter grayscaleFilter;

	/**
	 * Shared by the will-expire and trial-will-expire headers.
	 */
	private final OnClickListener willExpireClickListener = new WillExpireClickListener(this);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position is used as the id, so an id changes when the list is cleared and refilled
		// in a different order.
		return index;
	}	

	/**
	 * Does not notify the list; call notifyDataSetChanged after refilling.
	 */
	public void clear() {
		items.clear();
	}

	public void addItem(MenuItem item) {
		if (item != null) {
			items.add(item);
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return ((MenuItem) items.get(position)).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			View v = convertView;
			MenuItemViewHolder holder;
			// On the first use of a row view, every sub-view is looked up once and kept in a
			// MenuItemViewHolder tag. Recycled views then skip findViewById.
			if (v == null) {
				v = inflater.inflate(layoutResId, null);

				holder = new MenuItemViewHolder(this);
				holder.icon = (ImageView) v.findViewById(R.id.listViewMenuItemImage);
				holder.activationIcon = (ImageView) v.findViewById(R.id.imageViewActivationIcon);
				holder.description = (TextView) v.findViewById(R.id.listViewMenuItemDescText);
				holder.activationStatus = (TextView) v.findViewById(R.id.textViewActivationStatus);
				holder.header = (TextView) v.findViewById(R.id.listViewMenuItemHeaderText);
				holder.infoRow = (TableRow) v.findViewById(R.id.tableRowMenuItemInfo);
				holder.menuItemLayout = (TableLayout) v.findViewById(R.id.tableLayoutMenuItem);
				holder.greenHeader = (LinearLayout) v.findViewById(R.id.relativeLayoutHeaderGreen);
				holder.orangeHeader = (TableLayout) v.findViewById(R.id.relativeLayoutHeaderOrange);
				holder.redHeader = (TableLayout) v.findViewById(R.id.relativeLayoutHeaderRed);
				holder.notActivatedHeader = (TableLayout) v.findViewById(R.id.relativeLayoutHeaderNotActivated);
				v.setTag(holder);
			} else {				
				holder = (MenuItemViewHolder)v.getTag();
			}
			// A recycled row may still show a previous item's header or info row. All sections are
			// hidden first, and the branch below shows exactly one again.
			holder.greenHeader.setVisibility(View.GONE);
			holder.orangeHeader.setVisibility(View.GONE);
			holder.redHeader.setVisibility(View.GONE);
			holder.notActivatedHeader.setVisibility(View.GONE);
			holder.infoRow.setVisibility(View.GONE);

			if ( ((MenuItem) items.get(position)).getItemType() == ItemType.NonHeader) {
				Drawable drawable;
				// Enabled items show their own icon with a black title. Disabled ones need a
				// BitmapDrawable icon, or the cast throws and getView returns null; they get a
				// grey title and the 0.2-saturation filter on a mutable ARGB_8888 copy, leaving
				// the original icon untouched.
				if (((MenuItem) items.get(position)).isEnabled()) {
					// mutate gives this drawable its own state, so later state changes stay local
					// to this row.
					drawable = ((MenuItem) items.get(position)).getIcon().mutate();
					holder.header.setTextColor(Color.BLACK);
				}
				else {
					// disabled items get a desaturated copy of their icon
					Bitmap originalBitmap = ((BitmapDrawable) ((MenuItem) items.get(position)).getIcon()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
					drawable = new BitmapDrawable(originalBitmap);
					drawable.setColorFilter(grayscaleFilter);
					holder.header.setTextColor(Color.GRAY);
				}
				holder.icon.setBackgroundDrawable(drawable);
				holder.header.setText(((MenuItem) items.get(position)).getTitle());

				// Only null hides the description; an empty string still leaves the view visible.
				if (((MenuItem) items.get(position)).getDescription() != null) {
					holder.description.setVisibility(View.VISIBLE);
					holder.description.setText(((MenuItem) items.get(position)).getDescription());
				} else {
					holder.description.setVisibility(View.GONE);
				}
				holder.infoRow.setVisibility(View.VISIBLE);
				// Ordinary rows use padding 5, 15, 0, 15, and every header resets it to zero. This
				// is needed because one layout object moves between both kinds of row.
				holder.menuItemLayout.setPadding(5, 15, 0, 15);
			} else {				
				// Each header branch sets a tiled pattern as background, shows its section, sets a
				// click listener where it has one, updates the NotificationStatus, zeroes the
				// padding and returns early. The green header gets no listener.
				if (((MenuItem) items.get(position)).getItemType() == ItemType.GreenHeader) {
					Resources res = v.getResources();
					BitmapDrawable tile = (BitmapDrawable) res.getDrawable(R.drawable.pattern_green);				
					// REPEAT on both axes tiles the pattern bitmap across the header instead of
					// stretching it.
					tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

					holder.greenHeader.setVisibility(View.VISIBLE);
					holder.greenHeader.setBackgroundDrawable(tile);

					OngoingNotificationManager.getInstance().setStatus((Application) context.getApplicationContext(), NotificationStatus.AllOk);
					holder.menuItemLayout.setPadding(0,0,0,0);
					return v;
				}
				else if (((MenuItem) items.get(position)).getItemType() == ItemType.OrangeHeader) {
					Resources res = v.getResources();
					BitmapDrawable tile = (BitmapDrawable) res.getDrawable(R.drawable.pattern_orange);
					tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

					holder.orangeHeader.setVisibility(View.VISIBLE);
					holder.orangeHeader.setBackgroundDrawable(tile);
					// Tapping the orange or red header opens IssuesFixActivity.
					holder.orangeHeader.setOnClickListener(issuesFixClickListener);
					OngoingNotificationManager.getInstance().setStatus((Application) context.getApplicationContext(), NotificationStatus.Warning);
					holder.menuItemLayout.setPadding(0,0,0,0);
					return v;
				}
				else if (((MenuItem) items.get(position)).getItemType() == ItemType.RedHeader) {
					Resources res = v.getResources();
					BitmapDrawable tile = (BitmapDrawable) res.getDrawable(R.drawable.pattern_red);
					tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

					holder.redHeader.setVisibility(View.VISIBLE);
					holder.redHeader.setBackgroundDrawable(tile);
					holder.redHeader.setOnClickListener(issuesFixClickListener);
					OngoingNotificationManager.getInstance().setStatus((Application) context.getApplicationContext(), NotificationStatus.Error);
					holder.menuItemLayout.setPadding(0,0,0,0);
					return v;
				}
				else if (((MenuItem) items.get(position)).getItemType() == ItemType.NotActivatedHeader ){
					Resources res = v.getResources();
					BitmapDrawable tile = (BitmapDrawable) res.getDrawable(R.drawable.pattern_red);
					tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

					holder.notActivatedHeader.setVisibility(View.VISIBLE);
					holder.notActivatedHeader.setBackgroundDrawable(tile);
					holder.notActivatedHeader.setOnClickListener(activationClickListener);
					OngoingNotificationManager.getInstance().setStatus((Application) context.getApplicationContext(), NotificationStatus.NotActivated);
					holder.menuItemLayout.setPadding(0,0,0,0);
					return v;
				}
				else if (((MenuItem) items.get(position)).getItemType() == ItemType.ActivationWillExpireHeader) {
					Resources res = v.getResources();
					BitmapDrawable tile = (BitmapDrawable) res.getDrawable(R.drawable.pattern_orange);
					tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

					holder.notActivatedHeader.setVisibility(View.VISIBLE);
					holder.notActivatedHeader.setBackgroundDrawable(tile);
					holder.notActivatedHeader.setOnClickListener(willExpireClickListener);
					// Only the two will-expire types set activationIcon. The expired types leave
					// whatever image the view already holds.
					holder.activationIcon.setImageResource(R.drawable.icon_status_orange);
					holder.activationStatus.setText(R.string.GlobalStatus_WillExpire);
					OngoingNotificationManager.getInstance().setStatus((Application) context.getApplicationContext(), NotificationStatus.WillExpire);
					holder.menuItemLayout.setPadding(0,0,0,0);
					return v;
				}
				else if (((MenuItem) items.get(position)).getItemType() == ItemType.ActivationExpiredHeader) {
					Resources res = v.getResources();
					BitmapDrawable tile = (BitmapDrawable) res.getDrawable(R.drawable.pattern_red);
					tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

					holder.notActivatedHeader.setVisibility(View.VISIBLE);
					holder.notActivatedHeader.setBackgroundDrawable(tile);
					// Expired headers use the activation listener, not the will-expire one, so
					// tapping opens the activity from ActivityResolver.
					holder.notActivatedHeader.setOnClickListener(activationClickListener);
					holder.activationStatus.setText(R.string.GlobalStatus_Expired);
					OngoingNotificationManager.getInstance().setStatus((Application) context.getApplicationContext(), NotificationStatus.Expired);
					holder.menuItemLayout.setPadding(0,0,0,0);
					return v;
				}
				else if (((MenuItem) items.get(position)).getItemType() == ItemType.ActivationTrialWillExpireHeader) {
					Resources res = v.getResources();
					BitmapDrawable tile = (BitmapDrawable) res.getDrawable(R.drawable.pattern_orange);
					tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

					holder.notActivatedHeader.setVisibility(View.VISIBLE);
					holder.notActivatedHeader.setBackgroundDrawable(tile);
					holder.notActivatedHeader.setOnClickListener(willExpireClickListener);
					holder.activationIcon.setImageResource(R.drawable.icon_status_orange);
					holder.activationStatus.setText(R.string.GlobalStatus_TrialWillExpire);
					OngoingNotificationManager.getInstance().setStatus((Application) context.getApplicationContext(), NotificationStatus.TrialWillExpire);
					holder.menuItemLayout.setPadding(0,0,0,0);
					return v;
				}
				else if (((MenuItem) items.get(position)).getItemType() == ItemType.ActivationTrialExpiredHeader) {
					Resources res = v.getResources();
					BitmapDrawable tile = (BitmapDrawable) res.getDrawable(R.drawable.pattern_red);
					tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);

					holder.notActivatedHeader.setVisibility(View.VISIBLE);
					holder.notActivatedHeader.setBackgroundDrawable(tile);
					holder.notActivatedHeader.setOnClickListener(activationClickListener);
					holder.activationStatus.setText(R.string.GlobalStatus_TrialExpired);
					OngoingNotificationManager.getInstance().setStatus((Application) context.getApplicationContext(), NotificationStatus.TrialExpired);
					holder.menuItemLayout.setPadding(0,0,0,0);
					return v;
				}
			}

			// An item type matching none of the branches returns the row with every section
			// hidden.
			return v;
		}
		catch (Exception e) {
			// The message and the stack trace go to LogController as two separate events before
			// the row is given up.
			LogController.getInstance().logEvent( 256, LogConstants.GUI, LogConstants.MODULE_MAIN, "MenuItemAdapter.getView().catch+=" + e.getMessage() );
			LogController.getInstance().logEvent( 256, LogConstants.GUI, LogConstants.MODULE_MAIN, "MenuItemAdapter.getView().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()) );
			Log.d("EMS_GUI", e.getMessage());
		}
		return null;
	}
}
