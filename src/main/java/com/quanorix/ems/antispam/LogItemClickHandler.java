/*
 * Opens AntispamLogDetailActivity when a logged incoming SMS row is tapped, passing the item's
 * contact, date and body as the CONTACT_KEY, DATE_KEY and MSGBODY_KEY extras. Taps on items of any
 * other type do nothing.
 */
package com.quanorix.ems.antispam;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LogItemClickHandler implements AdapterView.OnItemClickListener {
    final AntispamLogsActivity logsActivity;
    final AntispamLogsActivity hostActivity;

    LogItemClickHandler(AntispamLogsActivity aLogsActivity, AntispamLogsActivity aHostActivity)
    {
        logsActivity = aLogsActivity;
        hostActivity = aHostActivity;
    }

    public void onItemClick(AdapterView parent, View view, int i, long l)
    {
        // The item is read from logsActivity's adapter, while the intent is built and started from
        // hostActivity.
        AntispamLogItem item = (AntispamLogItem)logsActivity.myLogItemAdapter.getItem(i);
        if(item.getType() == AntispamMessageType.In_SMS)
        {
            Intent intent = new Intent(hostActivity, AntispamLogDetailActivity.class);
            intent.putExtra("CONTACT_KEY", item.getPhone());
            intent.putExtra("DATE_KEY", item.getDate());
            intent.putExtra("MSGBODY_KEY", item.getMessageBody());
            hostActivity.startActivity(intent);
        }
    }
}
