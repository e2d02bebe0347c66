/*
 * Maps a tap on the antispam menu list to an AntispamActivity screen by row position: 0 opens the
 * rules list, 1 the settings, 2 the logs and 3 the help. Any other position does nothing.
 */
package com.quanorix.ems.antispam;

import android.view.View;
import android.widget.AdapterView;

class  AntispamMenuClickListener implements AdapterView.OnItemClickListener {
    final AntispamActivity activity;

    AntispamMenuClickListener(AntispamActivity anActivity)
    {
        activity = anActivity;
    }

    public void onItemClick(AdapterView parent, View view, int i, long l)
    {
        // The cases follow the order of rows in the menu list, so reordering those rows means
        // changing this switch to match.
        switch(i){
        case 0: 
        	activity.showRuleslistActivity();
        	break;
        case 1: 
        	activity.showSettingsActivity();
        	break;
        case 2: 
        	activity.showLogsActivity();
        	break;
        case 3: 
        	activity.showHelp();
        	break;
        default: 
        	break;
        }
    }
}
