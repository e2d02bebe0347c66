/*
 * Holds the row views that AntispamLogItemAdapter.getView looks up once per inflated row and
 * stores as the view's tag, so reused rows skip the lookups.
 */
package com.quanorix.ems.antispam;

import android.widget.ImageView;
import android.widget.TextView;

class LogItemViewHolder {
    TextView titleText;
    TextView phoneText;
    TextView dateText;
    ImageView spamIcon;
    ImageView nextIcon;
    final AntispamLogItemAdapter adapter;

    LogItemViewHolder(AntispamLogItemAdapter anAdapter)
    {
        adapter = anAdapter;
    }
}
