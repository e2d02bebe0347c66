/*
 * Shows the antispam main menu. onCreate builds a screen without a title bar, sets the header text
 * and a tiled background, fills the list with four entries through initMenu, and passes item
 * clicks to an AntispamMenuClickListener that receives this activity. The protected show methods
 * each log a flow event and start one screen: help, logs, rule list or settings. Any exception
 * during setup is caught and at most logged, so a failing step leaves the screen partly built
 * instead of ending the activity.
 */
package com.quanorix.ems.antispam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.gui.AutoResizeTextView;
import com.quanorix.ems.main.MenuItem;
import com.quanorix.ems.main.MenuItemAdapter;

public class AntispamActivity extends Activity {

    /**
     * Created in initMenu and attached to myMenuListView there, so the list view must already be
     * assigned when initMenu runs.
     */
    MenuItemAdapter myItemsAdapter;

    /**
     * Looked up in onCreate. A null result stops setup before the background, menu and click
     * listener are set.
     */
    ListView myMenuListView;

    private void initMenu() {
        myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);

        // Only the rules list entry gets a description line. The other three entries use the
        // two-argument MenuItem constructor.
        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_rulelist),
                getResources().getString(R.string.Antispam_Menu_Ruleslist),
                getResources().getString(R.string.Antispam_Menu_Ruleslist_Description)));

        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_setting), getResources().getString(R.string.Antispam_Menu_Settings)));

        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_logs), getResources().getString(R.string.Antispam_Menu_Logs)));

        myItemsAdapter.addItem(new MenuItem(getResources().getDrawable(R.drawable.icon_help), getResources().getString(R.string.Antispam_Menu_Help)));

        myMenuListView.setAdapter(myItemsAdapter);
    }

    /**
     * If the header view is missing, the text is simply not set and no error is raised.
     */
    private void setMenuHeader(int iHeaderId) {
        AutoResizeTextView headerCaption = (AutoResizeTextView)findViewById(R.id.textViewMenuHeader2);
        if (headerCaption != null) {
            headerCaption.setText(getResources().getString(iHeaderId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Android requires window features to be requested before content is added, so this
            // call has to come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.menu_layout_header);

            setMenuHeader(R.string.Antispam_Menu_Header);

            myMenuListView = (ListView)findViewById(R.id.menuListView);
            if(myMenuListView == null) {
                // Throwing here jumps to the catch below and skips the background, menu and click
                // listener setup.
                throw new NullPointerException("Layout not set");
            }

            RelativeLayout layout = (RelativeLayout)findViewById(R.id.relativeLayoutMenu);

            BitmapDrawable tileDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.pattern_gray);
            // REPEAT on both axes tiles the bitmap across the layout instead of stretching a
            // single copy. The cast above throws if the resource is not a bitmap, and that also
            // lands in the catch.
            tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            layout.setBackgroundDrawable(tileDrawable);

            // Must run after myMenuListView is set, because initMenu attaches the adapter to it.
            initMenu();

            myMenuListView.setOnItemClickListener(new AntispamMenuClickListener(this));

        } catch (Exception e) {
            // Writes a line only when LogFile.logEnabled is set. The exception itself is dropped
            // either way.
            if (LogFile.logEnabled) Log.e("Ems", "-AntispamActivity catch");
        }
    }

    protected void showHelp() {
        // Help
        LogController.getInstance().logEvent(2, LogConstants.FLOW, LogConstants.ANTISPAM, "AntispamActivity.showHelp() += Starting Help activity");
        Intent intHelp = new Intent(this, com.quanorix.ems.main.HelpActivity.class);
        // The value is stored as an int extra, so the receiving activity has to read it with an
        // int getter.
        intHelp.putExtra("HELP_FILE_NAME", 2);
        startActivity(intHelp);
    }

    protected void showLogsActivity() {
        LogController.getInstance().logEvent(2, LogConstants.FLOW, LogConstants.ANTISPAM, "AntispamActivity.showLogsActivity() += Starting Logs activity");
        Intent logsActivity = new Intent(this, com.quanorix.ems.antispam.AntispamLogsActivity.class);
        startActivity(logsActivity);
    }

    protected void showRuleslistActivity() {
        LogController.getInstance().logEvent(2, LogConstants.FLOW, LogConstants.ANTISPAM, "AntispamActivity.showRuleslistActivity() += Starting Rule list activity");
        Intent rulesListActivity = new Intent(this, com.quanorix.ems.antispam.AntispamRulesListActivity.class);
        startActivity(rulesListActivity);
    }

    protected void showSettingsActivity() {
        LogController.getInstance().logEvent(2, LogConstants.FLOW, LogConstants.ANTISPAM, "AntispamActivity.showSettingsActivity() += Starting Settings activity");
        Intent settingsActivity = new Intent(this, com.quanorix.ems.antispam.AntispamSettingsActivity.class);
        startActivity(settingsActivity);
    }
}
