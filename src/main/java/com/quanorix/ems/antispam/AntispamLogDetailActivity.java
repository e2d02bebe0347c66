/*
 * Shows one antispam log entry. The contact, date and message body are read as string extras from
 * the starting intent and placed in three text views of a layout without a title bar. Any failure,
 * such as a missing view, is caught and only logged.
 */
package com.quanorix.ems.antispam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.quanorix.ems.R;

public class AntispamLogDetailActivity extends Activity {
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        try {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView adds the content.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.antispam_logdetail_layout);

            TextView tViewLogDetailTitle = (TextView)findViewById(R.id.textViewLogDetailTitle);
            TextView tViewLogDetailDate = (TextView)findViewById(R.id.textViewLogDetailDate);
            TextView tViewLogDetailMsg = (TextView)findViewById(R.id.textViewLogDetailMsg);

            Intent _intent = getIntent();

            // A missing extra yields null for that view's text.
            tViewLogDetailTitle.setText(_intent.getStringExtra("CONTACT_KEY"));
            tViewLogDetailDate.setText(_intent.getStringExtra("DATE_KEY"));
            tViewLogDetailMsg.setText(_intent.getStringExtra("MSGBODY_KEY"));

        } catch (Exception e) {
            Log.e("Ems", "-AntispamLogDetailActivity onCreate catch");
        }
    }
}
