/*
 * Edits antivirus scanner settings on three tabs: main, file extensions and on-access. onCreate
 * loads stored values into the fields with LoadSettings and builds the tabs. It then copies the
 * fields into checkboxes and spinners, replacing any out-of-range spinner index with a default.
 * The back key and the Done menu item run saveAndGetBack: it copies the widgets into the fields,
 * then SaveSettings stores them and pushes them to the native scanner before the screen closes.
 * Cancel runs getBack, which stores nothing, refreshes the security status and starts
 * AntivirusActivity. Extension choices travel as a bitmask: 1 dex, 2 shared object, 4 archive, 8
 * others.
 */
package com.quanorix.ems.antivirus;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.Native;
import com.quanorix.ems.library.SecurityStatusManager;
import com.quanorix.ems.library.gui.NotificationTabActivity;
import com.quanorix.ems.library.gui.RightCheckBox;
import com.quanorix.ems.library.gui.RightSpinner;

public class SettingsTabActivity extends NotificationTabActivity
{
	AppSettings mySettings;
	RightCheckBox
	//general
		// on demand scan
		chboxOdShowAlertDialog,
		chboxOdScanAppz,
		// on demand heuristics
		chboxOdHeuristics,
		// on Access enable
		chboxOaEnableRealTime,
		// on access scan MMC
		chboxOaScanSDCardOnMount,
		// on access show alert dialog
		chboxOaShowAlertDialog,
		// on Access heuristics
		chboxOaHeuristics,
	
	//extensions
		chboxOdArchiveDeletion,
		// enable file extensions for security risk
		myExtensionsEnable,
		// scan Dalvik Executable
		myExtensionDex,
		// scan Shared Object
		myExtensionSO,
		// scan archive files
		myExtensionArchive,
		// scan all others
		myExtensionOthers,
		chboxOaArchiveDeletion;
	
	RightSpinner
		// Choose archive scan nesting
		spOdArchiveNesting,
		// Choose how many logs you will save
		spOdStoredLogs,
		// Choose default action
		spOdDefaultAction,
		// Choose archive OAscan nesting
		spOaArchiveNesting,
		// Choose default action on OA
		spOaDefaultAction;
	
	TabHost myTabHost;
	
	// on demand values
	public boolean
			bOdShowAlertDialog,
			bOdScanAppz,
			bOdHeuristics;
	
	/**
	 * Spinner positions, not the values the spinners show; after onCreate each lies between 0 and
	 * its spinner's count minus one.
	 */
	int
		iOdArchiveNesting,
		iOdStoredLogs,
		iOdDefaultAction;
	// on accesss values
	public boolean
		bOaEnableRealTime,
		bOaShowAlertDialog,
		bOaScanSDCardOnMount,
		bOaHeuristics;
	
	int
		iOaArchiveNesting,
		iOaDefaultAction;
	
	/**
	 * Bitmask of scanned file types, using the same bits that setExtensions builds.
	 */
	int iOdExtensions;
	/**
	 * When false, the native scanner gets an extension mask of 0, whatever type boxes are checked.
	 */
	public boolean bExtensionsSensitive;
	// load values from mySettings
	private void LoadSettings()
	{
		// Defaults apply when a key is missing: nesting position 3, stored logs position 1 and
		// default action position 2. Extensions default to 7, which is 1|2|4, so dex, shared
		// object and archive are on but others is off.
		bOdShowAlertDialog = mySettings.getBoolean("AntivirusOdShowAlertDialog", true);
		bOdScanAppz = mySettings.getBoolean("AntivirusOdApplicationScan", true);
		bOdHeuristics = mySettings.getBoolean("AntivirusOdHeuristics", true);
		iOdArchiveNesting = mySettings.getInt("AntivirusOdArchiveNesting", 3);
		iOdStoredLogs = mySettings.getInt("AntivirusOdStoredLogs", 1);
		iOdDefaultAction = mySettings.getInt("AntivirusOdDefaultAction", 2);
		
		bExtensionsSensitive = mySettings.getBoolean("AntivirusOdExtensionsSensitive", true);
		iOdExtensions = mySettings.getInt("AntivirusOdExtensions", 7);
		
		bOaEnableRealTime = mySettings.getBoolean("AntivirusOaEnable", true);
		bOaShowAlertDialog = mySettings.getBoolean("AntivirusOaShowAlertDialog", true);
		bOaScanSDCardOnMount = mySettings.getBoolean("AntivirusOaSDCardScan", false);
		bOaHeuristics = mySettings.getBoolean("AntivirusOaHeuristics", true);
		iOaArchiveNesting = mySettings.getInt("AntivirusOaArchiveNesting", 3);
		iOaDefaultAction = mySettings.getInt("AntivirusOaDefaultAction", 2);
		
	}
	// set them back to mySettings and the native scanner
	private void SaveSettings()
	{
		// Each group is written to mySettings first and then handed to the native scanner, so both
		// hold the same values after the call.
		mySettings.putBoolean("AntivirusOdShowAlertDialog", bOdShowAlertDialog);
		mySettings.putBoolean("AntivirusOdApplicationScan", bOdScanAppz);
		mySettings.putBoolean("AntivirusOdHeuristics", bOdHeuristics);
		mySettings.putInt("AntivirusOdArchiveNesting", iOdArchiveNesting);
		mySettings.putInt("AntivirusOdStoredLogs", iOdStoredLogs);
		mySettings.putInt("AntivirusOdDefaultAction", iOdDefaultAction);

		Native.ODSettings myOdSettings = new Native.ODSettings();
		myOdSettings.iHeuristics = (bOdHeuristics == true) ? 1 : 0;
		// Archive nesting reaches the native side as the spinner position plus one: position 3
		// becomes depth 4, and position 0 becomes 1.
		myOdSettings.iArchiveNesting = iOdArchiveNesting+1;
		Native.ScanSetOd(myOdSettings);
		
		// setExtensionsValue also refreshes bExtensionsSensitive from the master checkbox, which
		// is why it must run before the check below.
		iOdExtensions = setExtensionsValue();
		if(bExtensionsSensitive == true) { 
			Native.ScanSetExtensions(iOdExtensions);
		}
		else
			Native.ScanSetExtensions(0);
		mySettings.putBoolean("AntivirusOdExtensionsSensitive", bExtensionsSensitive);
		mySettings.putInt("AntivirusOdExtensions", iOdExtensions);
		
		
		mySettings.putBoolean("AntivirusOaEnable", bOaEnableRealTime);
		mySettings.putBoolean("AntivirusOaShowAlertDialog", bOaShowAlertDialog);
		// Reads the checkbox rather than bOaScanSDCardOnMount, so the widgets must exist; in
		// saveAndGetBack both hold the same value.
		mySettings.putBoolean("AntivirusOaSDCardScan", chboxOaScanSDCardOnMount.isChecked());
		mySettings.putBoolean("AntivirusOaHeuristics", bOaHeuristics);
		mySettings.putInt("AntivirusOaArchiveNesting", iOaArchiveNesting);
		mySettings.putInt("AntivirusOaDefaultAction", iOaDefaultAction);
		
		Native.OASettings myOaSettings = new Native.OASettings();
		myOaSettings.iHeuristics = (bOaHeuristics == true) ? 1 : 0;
		myOaSettings.iArchiveNesting = iOaArchiveNesting+1;
		Native.ScanSetOa(myOaSettings);
		// The native log limit comes from the stored-logs position read back from mySettings, as
		// position*10+10: position 0 sets 10 and position 2 sets 30.
		Native.LogSetStoredLogsCnt(LogConstants.SCAN_LOG, (mySettings.getInt("AntivirusOdStoredLogs", 1)*10)+10);
	}
    /**
     * Same tab construction as the scan logs screen: the tag is "tab" plus the label id, and the
     * indicator is an inflated tab_indicator.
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
	/**
	 * Cancel path. The fields are reloaded from stored settings and SaveSettings is never called,
	 * so changes made in the widgets are dropped. AntivirusActivity is started before this screen
	 * finishes.
	 */
	private void getBack() {
    	// load settings from mySettings
		LoadSettings();
		SecurityStatusManager.getInstance((EmsApplication)getApplication()).refresh();
		Intent mainav = new Intent(this, AntivirusActivity.class);
		startActivity(mainav);
		finish();
	}	
	/**
	 * Applies the stored mask at start-up. Boxes are only ever checked here, so a clear bit leaves
	 * its box in the state the layout gave it; for iExt 5 (binary 0101), Dex and Archive get
	 * checked. When the filter is off, the four type boxes are disabled but still show their bits.
	 */
	private void readExtensionValue(int iExt, boolean bIsSensitive) 
	{
		if(bIsSensitive == false)
		{
			myExtensionDex.setEnabled(false);
			myExtensionSO.setEnabled(false);
			myExtensionArchive.setEnabled(false);
			myExtensionOthers.setEnabled(false);
		}
		myExtensionsEnable.setChecked(bIsSensitive);
		if((iExt&1)==1) myExtensionDex.setChecked(true);
		if((iExt&2)==2) myExtensionSO.setChecked(true);
		if((iExt&4)==4) myExtensionArchive.setChecked(true);
		if((iExt&8)==8) myExtensionOthers.setChecked(true);
	}
	/**
	 * Unlike readExtensionValue, this sets each box both ways from its bit, so the boxes match the
	 * mask exactly: iExt 9 checks Dex and Others and unchecks SO and Archive.
	 */
	final void readExtensions(int iExt) {
		if((iExt&1)==1)
			myExtensionDex.setChecked(true);
		else
			myExtensionDex.setChecked(false);
		if((iExt&2)==2)
			myExtensionSO.setChecked(true);
		else
			myExtensionSO.setChecked(false);
		if((iExt&4)==4)
			myExtensionArchive.setChecked(true);
		else
			myExtensionArchive.setChecked(false);
		if((iExt&8)==8)
			myExtensionOthers.setChecked(true);
		else
			myExtensionOthers.setChecked(false);	
	}
	/**
	 * Order matters here. The fields must be filled from the widgets before SaveSettings, which
	 * stores and pushes the fields, and the status refresh runs only after that save.
	 */
	private void saveAndGetBack() {
		// save settings to mySettings, call modules and get back

		// on demand scan
		bOdShowAlertDialog = chboxOdShowAlertDialog.isChecked();
		bOdScanAppz = chboxOdScanAppz.isChecked();
		bOdHeuristics = chboxOdHeuristics.isChecked();
		// Spinner positions are kept as they are; SaveSettings adds one to get the native nesting
		// depth.
		iOdArchiveNesting = spOdArchiveNesting.getSelectedItemPosition();
		iOdStoredLogs = spOdStoredLogs.getSelectedItemPosition();
		iOdDefaultAction = spOdDefaultAction.getSelectedItemPosition();
		
		// on access scan
		bOaEnableRealTime = chboxOaEnableRealTime.isChecked();
		// The new on-access state reaches SecurityStatusManager before SaveSettings writes it.
		SecurityStatusManager.getInstance((EmsApplication)getApplication()).setOnAccessEnabled(bOaEnableRealTime);
		
		bOaShowAlertDialog = chboxOaShowAlertDialog.isChecked();
		bOaScanSDCardOnMount = chboxOaScanSDCardOnMount.isChecked();
		bOaHeuristics = chboxOaHeuristics.isChecked();
		iOaArchiveNesting = spOaArchiveNesting.getSelectedItemPosition();
		iOaDefaultAction = spOaDefaultAction.getSelectedItemPosition();
		
    	SaveSettings();
    	SecurityStatusManager.getInstance((EmsApplication)getApplication()).refresh();
    	
		finish();
    }
	/**
	 * Builds the mask from the four type boxes without touching bExtensionsSensitive; with Dex and
	 * Others checked it gives 1|8 = 9.
	 */
	final int setExtensions() {
		int iResult = 0;
		if(myExtensionDex.isChecked())
			iResult |= 1;
		if(myExtensionSO.isChecked())
			iResult |= 2;
		if(myExtensionArchive.isChecked())
			iResult |= 4;
		if(myExtensionOthers.isChecked())
			iResult |= 8;
		return iResult;
	}
	/**
	 * Builds the same mask as setExtensions, but first copies the master checkbox into
	 * bExtensionsSensitive as a side effect.
	 */
	private int setExtensionsValue() {
		int iResult = 0;
		bExtensionsSensitive = myExtensionsEnable.isChecked();
		if(myExtensionDex.isChecked())
			iResult |= 1;
		if(myExtensionSO.isChecked())
			iResult |= 2;
		if(myExtensionArchive.isChecked())
			iResult |= 4;
		if(myExtensionOthers.isChecked())
			iResult |= 8;
		return iResult;
	}
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.antivirus_settings_layout);
		
		mySettings = ((EmsApplication)getApplication()).getSettings();
    	
    	// The fields must be loaded before the widgets below are filled from them.
    	LoadSettings();
    	
        // Tabs are added in the order main, extensions, on-access, so the TAB_INDEX extra selects
        // them as 0, 1 and 2; it defaults to 0.
        myTabHost = getTabHost();
        addTab(R.string.Antivirus_SettingsTab_Main, R.id.mainSettingsLayout);
        addTab(R.string.Antivirus_SettingsTab_Extensions, R.id.extensionsSettingsLayout);
        addTab(R.string.Antivirus_SettingsTab_OnAccess, R.id.onAccessSettingsLayout);
        
        // open with selected tab
        myTabHost.setCurrentTab(getIntent().getIntExtra("TAB_INDEX", 0));
        
        // fill UI layout with values read at start
        // General
        // OdShowAlertDialog
        chboxOdShowAlertDialog = (RightCheckBox)findViewById(R.id.checkBoxOdShowAlertDialog);
        chboxOdShowAlertDialog.setChecked(bOdShowAlertDialog);
        // OdAppz
        chboxOdScanAppz = (RightCheckBox)findViewById(R.id.checkBoxOdApplicationScan);
        chboxOdScanAppz.setChecked(bOdScanAppz);
        // OdHeuristics
        chboxOdHeuristics = (RightCheckBox)findViewById(R.id.checkBoxOdHeuristics);
        chboxOdHeuristics.setChecked(bOdHeuristics);
        
        // OaEnableRealTime
        chboxOaEnableRealTime = (RightCheckBox)findViewById(R.id.checkBoxEnableOnAccess);
        chboxOaEnableRealTime.setChecked(bOaEnableRealTime);
        // OaShowAlertDialog
        chboxOaShowAlertDialog = (RightCheckBox)findViewById(R.id.checkBoxOnAccessShowAlertDialog);
        chboxOaShowAlertDialog.setChecked(bOaShowAlertDialog);
        // OaScanSDCardOnMount
        chboxOaScanSDCardOnMount = (RightCheckBox)findViewById(R.id.checkBoxOnAccessSDCardScan);
        chboxOaScanSDCardOnMount.setChecked(bOaScanSDCardOnMount);
        // OaHeuristics
        chboxOaHeuristics = (RightCheckBox)findViewById(R.id.checkBoxOnAccessHeuristics);
        chboxOaHeuristics.setChecked(bOaHeuristics);
        
        // Extensions
        // enable Extensions for secure risc
        myExtensionsEnable = (RightCheckBox)findViewById(R.id.checkBoxExtensionsEnable);
        myExtensionDex = (RightCheckBox)findViewById(R.id.checkBoxExtensionDex);
        myExtensionSO = (RightCheckBox)findViewById(R.id.checkBoxExtensionSO);
        myExtensionArchive = (RightCheckBox)findViewById(R.id.checkBoxExtensionArchives);
        myExtensionOthers = (RightCheckBox)findViewById(R.id.checkBoxExtensionOthers);
        
        // Choose archive scan nesting
        spOdArchiveNesting = (RightSpinner)findViewById(R.id.spinnerArchiveNesting);
        // A stored index is kept only if 0 <= index < count. Otherwise the fallback position is
        // selected and also written back to the field, so a later save stores the fallback. A
        // stored nesting of 7 with five entries becomes 3.
        if(spOdArchiveNesting.getCount() > iOdArchiveNesting && iOdArchiveNesting >=0)
        	spOdArchiveNesting.setSelection(iOdArchiveNesting);
        else 
        {
        	spOdArchiveNesting.setSelection(3);
        	iOdArchiveNesting = 3;
        }
        // Choose how many logs you will save
        spOdStoredLogs = (RightSpinner)findViewById(R.id.spinnerStoredLogs);
        // Same range rule, with fallback 1; this position also drives the native log limit in
        // SaveSettings.
        if(spOdStoredLogs.getCount() > iOdStoredLogs && iOdStoredLogs >=0)
        	spOdStoredLogs.setSelection(iOdStoredLogs);
        else
        {
        	spOdStoredLogs.setSelection(1);
        	iOdStoredLogs = 1;
        }
        // Choose default action
        spOdDefaultAction = (RightSpinner)findViewById(R.id.spinnerDefaultAction);
        if(spOdDefaultAction.getCount() > iOdDefaultAction && iOdDefaultAction>=0)
        	spOdDefaultAction.setSelection(iOdDefaultAction);
        else
        {
        	spOdDefaultAction.setSelection(2);
        	iOdDefaultAction = 2;
        }
        spOaArchiveNesting = (RightSpinner)findViewById(R.id.spinnerOnAccessArchiveNesting);
        if(spOaArchiveNesting.getCount() > iOaArchiveNesting && iOaArchiveNesting >=0)
        	spOaArchiveNesting.setSelection(iOaArchiveNesting);
        else 
        {
        	spOaArchiveNesting.setSelection(3);
        	iOaArchiveNesting = 3;
        }
        // Choose default action on OA
        spOaDefaultAction = (RightSpinner)findViewById(R.id.spinnerOnAccessDefaultAction);
        if(spOaDefaultAction.getCount() > iOaDefaultAction && iOaDefaultAction >= 0)
        	spOaDefaultAction.setSelection(iOaDefaultAction);
        else
        {
        	spOaDefaultAction.setSelection(2);
        	iOaDefaultAction = 2;
        }
        
        myExtensionsEnable.setListener(new ExtensionsCheckListener(this));
    	// Runs last, after all five extension boxes have been looked up, since it touches every
    	// one of them.
    	readExtensionValue(iOdExtensions, bExtensionsSensitive);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = new MenuInflater(this);
	    inflater.inflate(R.menu.antivirus_settings_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back goes through saveAndGetBack, so leaving with the back key keeps the edits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndGetBack();
		}
		return false;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.Antivirus_Menu_Settings_Done:
	    	saveAndGetBack();
	        break;
	    case R.id.Antivirus_Menu_Settings_Cancel:
	    	getBack();
	        break;
	    }
		return super.onOptionsItemSelected(item);
	}
}
