/*
 * Shows two tabbed lists read from the native library: scan log files and on-access threat
 * records. onCreate builds the tabs and binds each ListView to its adapter. onStart then calls
 * LoadLogs, so both lists are rebuilt from Native each time the screen becomes visible, after
 * onCreate has created the adapters. ShowLog opens LogDetailActivity for one scan log entry by its
 * file name. iLastPos is carried through saved instance state, and any options menu item closes
 * the screen.
 */
package com.quanorix.ems.antivirus;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.LogApiThreat;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;

import java.sql.Date;

public class ScanLogsActivity extends TabActivity
{
	ScanLogAdapter myLogItemAdapter;
	OnAccessLogAdapter myOaLogItemAdapter;
	ListView myScanLogsListView, myOnAccessLogsListView;
	TabHost myTabHost;
	/**
	 * Position carried through instance state, -1 until a saved value is restored; the code here
	 * only saves and restores it.
	 */
	int iLastPos = -1;
	private void LoadLogs() {
		// Scan log entries are fetched by index from 0 to count-1, each with its file name and a
		// time wrapped in a java.sql.Date. They are ordered by LogTimeComparator only after all
		// have been added.
		int iLogCount = Native.LogGetCount(LogConstants.SCAN_LOG);
		myLogItemAdapter.clear();
		LogController.getInstance().logEvent(1, LogConstants.LOG_GROUP, LogConstants.LOG_SOURCE, "ScanLogsActivity.LoadLogs().+=Starting");
		for(int i=0;i<iLogCount;i++)
		{
			String logfilename = Native.LogGetFileName(LogConstants.SCAN_LOG,i);
			long filetime = Native.LogGetFileTime(LogConstants.SCAN_LOG, i);
			Date event_time = new Date(filetime);
			ScanLogItem myItem = new ScanLogItem(logfilename, event_time);
			myLogItemAdapter.add(myItem);
		}
		myLogItemAdapter.sort(new LogTimeComparator(this));
		LogApiThreat lat = new LogApiThreat();
		// Threat records are read backwards from the last index until LogThreatRead stops
		// returning 1. If the last index is 5 and reads of 5, 4 and 3 succeed but 2 fails, the
		// list holds those three in the order 5, 4, 3.
		int iLastIndex = Native.LogGetLastIdx(LogConstants.THREAT_LOG);
		myOaLogItemAdapter.clear();
		while(Native.LogThreatRead(iLastIndex, lat) == 1)
		{
			myOaLogItemAdapter.add(lat);
			// A new LogApiThreat is needed for every read because the adapter keeps the object it
			// was given; refilling the same one would change the entry already added.
			lat = new LogApiThreat();
			iLastIndex--;
		}
		myOaLogItemAdapter.notifyDataSetChanged();
		LogController.getInstance().logEvent(1, LogConstants.LOG_GROUP, LogConstants.LOG_SOURCE, "ScanLogsActivity.LoadLogs().+=OK");
	}
    /**
     * Builds a tab whose tag is "tab" plus the label resource id and whose indicator is the
     * inflated tab_indicator layout. It is inflated against the TabWidget for layout params but
     * not attached, since addTab adds the indicator itself.
     */
    private void addTab(int labelId, int contentId) {
        TabHost.TabSpec spec = myTabHost.newTabSpec("tab" + labelId);

        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.tab_indicator, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(labelId);

        spec.setIndicator(tabIndicator);
        spec.setContent(contentId);
        myTabHost.addTab(spec);
    }
    private void setBackground()
    {
        Resources res = getResources();
        BitmapDrawable bmp = (BitmapDrawable)res.getDrawable(R.drawable.pattern_gray);
        // The pattern is repeated in both directions across the background layout instead of being
        // stretched.
        bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        LinearLayout myLayout = (LinearLayout)findViewById(R.id.linearLayoutBackground);
        myLayout.setBackgroundDrawable(bmp);
    }
	/**
	 * iPos must be a valid position in the scan log adapter; that entry's file name is passed on
	 * as the SCANLOG_FILE extra.
	 */
	public void ShowLog(int iPos) {
		ScanLogItem lItem = myLogItemAdapter.getItem(iPos);
		String sFileName = lItem.fileName;
		Intent detailIntent = new Intent(this, LogDetailActivity.class);
		detailIntent.putExtra("SCANLOG_FILE", sFileName);
		startActivity(detailIntent);
	}
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		// Any failure during setup, including the two missing-list checks below, is only logged,
		// and every step after the failing one is skipped.
		try {
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

	        setContentView(R.layout.antivirus_scanlogs_layout);
	        
	        myTabHost = getTabHost();
	        addTab(R.string.Antivirus_Logs_ScanTab, R.id.scanLogsLayout);
	        addTab(R.string.Antivirus_Logs_OnAccessTab, R.id.onAccessLogsLayout);
	        myTabHost.setCurrentTab(0);
	        
	        this.myScanLogsListView = (ListView) this.findViewById(R.id.logsScanListView);
			if(this.myScanLogsListView == null)
			{
				throw new Exception("Invalid or wrong layout, cant find logsScanListView");
			}
			
			this.myOnAccessLogsListView = (ListView) this.findViewById(R.id.logsOnAccessListView);
			if(this.myOnAccessLogsListView == null)
			{
				throw new Exception("Invalid or wrong layout, cant find logsOnAccessListView");
			}
	        myLogItemAdapter = new ScanLogAdapter(this, R.layout.listview_log_item);
	        this.myScanLogsListView.setAdapter(myLogItemAdapter);
	        
	        myOaLogItemAdapter = new OnAccessLogAdapter(this, R.layout.listview_oalog_item);
	        this.myOnAccessLogsListView.setAdapter(myOaLogItemAdapter);
	        
	        setBackground();
	        // Only the scan log list gets an item click listener; the on-access list has none set
	        // here.
	        myScanLogsListView.setOnItemClickListener(new LogItemClickListener(this));
		} catch (Exception ex) {
			Log.e("Ems", "-ScanLogsActivity onCreate catch");
		}
    }
	@Override
	public void onSaveInstanceState(Bundle bdl)
	{
		bdl.putInt("iLastPos", iLastPos);
		super.onSaveInstanceState(bdl);
	}
	@Override
	public void onRestoreInstanceState (Bundle bdl )
	{
		super.onRestoreInstanceState(bdl);
		// Bundle.getInt gives 0 when the key is absent.
		iLastPos = bdl.getInt("iLastPos");
	}
	@Override
	public void onStart () {
		super.onStart();
		LoadLogs();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = new MenuInflater(this);
	    inflater.inflate(R.menu.antivirus_logs_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item closes the screen, whatever its id.
		finish();
		return super.onOptionsItemSelected(item);
	}	
}
