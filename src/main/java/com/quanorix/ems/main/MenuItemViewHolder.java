package com.quanorix.ems.main;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Holds the child views of one row built by MenuItemAdapter. owner is the adapter that created it.
 */
class MenuItemViewHolder
{

    protected ImageView icon;
    protected TextView titleText;
    protected TextView valueText;
    protected TextView subtitleText;
    protected LinearLayout layout;
    protected TableLayout table;
    protected TableRow row;
    protected ImageView statusIcon;
    protected TableLayout headerTable;
    protected TableLayout bodyTable;
    protected TableLayout footerTable;
    final MenuItemAdapter owner;

    MenuItemViewHolder(MenuItemAdapter adapter)
    {
        this.owner = adapter;
    }
}
