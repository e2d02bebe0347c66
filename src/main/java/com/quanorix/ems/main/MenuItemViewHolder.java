/*
 * Caches the child views of one menu row so a list adapter can update them without looking them up
 * again.
 */
package com.quanorix.ems.main;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

class MenuItemViewHolder
{

    protected ImageView icon;
    protected TextView header;
    protected TextView description;
    protected TextView activationStatus;
    protected LinearLayout greenHeader;
    protected TableLayout menuItemLayout;
    protected TableRow infoRow;
    protected ImageView activationIcon;
    protected TableLayout orangeHeader;
    protected TableLayout redHeader;
    protected TableLayout notActivatedHeader;
    /**
     * Only this link is set when the holder is built; every view field starts null.
     */
    final MenuItemAdapter owner;

    MenuItemViewHolder(MenuItemAdapter adapter)
    {
        this.owner = adapter;
    }
}
