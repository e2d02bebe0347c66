/*
 * Main menu screen. On create it applies the saved language, shows a progress dialog while the
 * shared command worker starts, and registers a command callback. On each resume it either shows
 * the EULA or checks the installation, then retries a stored market activation, resyncs the
 * license, or refreshes the security state, and finally rebuilds the list menu. The menu is a
 * header chosen from license status and security defects, followed by module entries that are
 * enabled only for a usable license. As an ActivationListener, update(LicenseStatus) refills the
 * list in place, and a static SecurityState caches the last computed state across instances.
 */
package com.quanorix.ems.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.activation.core.ActivationListener;
import com.quanorix.ems.activation.core.ActivationManager;
import com.quanorix.ems.activation.core.ActivationRequest;
import com.quanorix.ems.activation.core.ActivationRequestFactory;
import com.quanorix.ems.activation.core.ActivationState;
import com.quanorix.ems.activation.core.ActivationStatus;
import com.quanorix.ems.activation.core.ActivityResolver;
import com.quanorix.ems.activation.core.LicenseStatus;
import com.quanorix.ems.antispam.AntispamActivity;
import com.quanorix.ems.antitheft.AntitheftActivity;
import com.quanorix.ems.antivirus.AntivirusActivity;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.ProtectionModule;
import com.quanorix.ems.library.SecurityState;
import com.quanorix.ems.library.SecurityStatusManager;
import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.library.command.Command;
import com.quanorix.ems.library.command.CommandCallback;
import com.quanorix.ems.library.command.CommandRunner;
import com.quanorix.ems.library.command.CommandWorker;
import com.quanorix.ems.library.commands.DelayCommand;
import com.quanorix.ems.library.commands.LicenseResyncCommand;
import com.quanorix.ems.password.PasswordTabActivity;
import com.quanorix.ems.securityaudit.SecurityAuditActivity;
import com.quanorix.ems.update.UpdateActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements ActivationListener {	
	private static final boolean bLocDbgMsg = false;
	public final static int MSG_ACTIVATION_SUCCESS = 0;
	public final static int MSG_ACTIVATION_FAIL = 1;
	public final static int MSG_DISSMISS_INIT_DIALOG = 2;
	
	AppSettings mySettings;
	CommandRunner myRunner;
	ListView myMenuListView;
	ActivationStatus myLicenseState;
	MenuItemAdapter myItemsAdapter;
	Command myRefreshCommand;	
	ProgressDialog myProgressDialog;
	Dialog dialog;
	WebView myWebView;
	int myRefreshCmdId;
	int myResyncCmdId;
	Command myResyncCommand;
	private CommandCallback _executionFinishCallBack;
	/**
	 * Static, so the last computed state is shared by every MainActivity instance and survives
	 * recreation; update(SecurityState) compares against it to decide whether the menu must be
	 * rebuilt.
	 */
	static private SecurityState mySecState;
	/**
	 * Created with this activity and handed to each ActivationManager built in onResume.
	 */
	Handler messageHandler = new MainActivityHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu_layout_state);		
		
		// All three come from the EmsApplication instance; the application itself serves as the
		// ActivationStatus whose getState() feeds the menu header.
		myRunner = ((EmsApplication)getApplication()).getCommandRunner();
		myLicenseState = ((EmsApplication)getApplication());
		mySettings = ((EmsApplication) getApplication()).getSettings();
		
		myMenuListView = (ListView) findViewById(R.id.menuListView);
		
		// Runs before any dialog or menu text is loaded, so strings resolved afterward use the
		// chosen language.
		setLanguage();
			
		// The dialog is created before setCallbacks, which may dismiss it at once if the items
		// returned at registration show the worker already finished.
		initAndStartProgressDialog();		
		setCallbacks();		
			
		// Both commands are built once here and reused: the delay command on each focus gain, the
		// resync command from onResume.
		myRefreshCommand = new DelayCommand(this);		
		myResyncCommand = new LicenseResyncCommand(this.getApplication(), 0);
	}	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	} // onCreateOptionsMenu
	
    @Override
    protected void onDestroy() {    	
    	//Remove callbacks
		myRunner.unregisterCallback(_executionFinishCallBack);
		super.onDestroy();
    }	
		
	@Override
	public void onNewIntent(Intent intent)
	{		
		// A null intent, a null action, or any action other than the two below is ignored.
		if(intent != null) //check intent not null
		{
			String action = intent.getAction(); //get the action string
			
			if(action != null) //check action not null
			{			
				if ("RECHECK_ACTIVATION".equals(action)) 
				{				
					// Null makes update(SecurityState) recompute the security state and rebuild
					// the menu only if it changed.
					update((SecurityState)null);
				}
				else if ("ACTIVATION_FINISH".equals(action)) 
				{
					((EmsApplication)this.getApplication()).performInit();
					// The application is re-initialized first, then the runner is asked to run
					// command 3 before the security state is rechecked.
					myRunner.runCommand(3);
					update((SecurityState)null);
				}
			}
		}		
	};
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.Menu_BetaFeedback:
	    	showSendFeedback();
	        break;
	    case R.id.Menu_LoggingSettings:
	        showLoggingSettings();
	        break;
	    case R.id.Menu_Aboutinfo:
	    	showAboutDialog();
	        break;
	    case R.id.Menu_NotificationSettings:
	    	showNotifiSettings();
	    	break;	        
	    default:
	        break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume(); 			
		
		//Start check thread 
		runInitDialogDismissThread();
		try
		{									
			// The EULA flag defaults to true, so the agreement is shown until the flag is stored
			// as false; while it is shown, none of the activation or security checks run.
			if(mySettings.getBoolean("MAIN_KEY_SHOW_EULA", true))
			{									
				showEulaDialog();
			}
			else
			{
				// Closes a EULA dialog left open from an earlier resume once the agreement has
				// been handled.
				if(dialog != null && dialog.isShowing())
				{					
					dialog.dismiss();
				}
								
				// 0 means the installation check passed; any other code goes to the installation
				// dialog below, appended to its title.
				int isInstalled = AppUtils.checkInstallation(this);
				if(isInstalled == 0)
				{
					// With a stored ticket, activation is retried only when the network is up;
					// without a ticket, the license resync or the security check runs instead.
					if(mySettings.getBoolean("DEXTER_TICKET_EXIST", false) == true)
					{										
						if (AppUtils.isNetworkAvailable(this))
						{
							// The stored activation type picks the request: 6 sends signed data
							// and signature, 4 also sends the license user name and password, and
							// any other value, including the default -1, sends nothing.
							switch(mySettings.getInt("TYPE_ACTIVATION",-1))
							{
								case 6:
								{	
									String signedData = null;
									String signature = null;
									
									signedData = mySettings.getString("signed_Data");
									signature = mySettings.getString("signature");

									// Both values must be non-empty; otherwise no request is made
									// on this resume.
									if((AppUtils.isEmpty(signedData) == false) && (AppUtils.isEmpty(signature) == false))
									{									
										ActivationManager activation = new ActivationManager(messageHandler, this);
										ActivationRequest activationRequest = ActivationRequestFactory.createRequest(this.getApplicationContext());				
										
										LogController.getInstance().logEvent(32, LogConstants.LEVEL_INFO, LogConstants.MODULE_MAIN, "MainActivity.onResume()==trying send ticket and signature to license server.");																							
						
										activationRequest.setMarketActivation(signedData, signature);																				
										activation.activate(6, activationRequest);
									}
								}
									break;
									
								case 4:
								{
									String signedData = null;
									String signature = null;
									String userName = null;
									String password = null;
									
									signedData = mySettings.getString("signed_Data");
									signature = mySettings.getString("signature");									
									userName = mySettings.getString("LICENSE_USERNAME", "");
									password = mySettings.getString("LICENSE_PASSWORD", "");

									// All four values must be non-empty for the request to be
									// sent.
									if((AppUtils.isEmpty(signedData) == false) && (AppUtils.isEmpty(signature) == false) && (AppUtils.isEmpty(userName) == false) && (AppUtils.isEmpty(password) == false))
									{									
										ActivationManager activation = new ActivationManager(messageHandler, this);
										ActivationRequest activationRequest = ActivationRequestFactory.createRequest(this.getApplicationContext());
										
										LogController.getInstance().logEvent(32, LogConstants.LEVEL_INFO, LogConstants.MODULE_MAIN, "MainActivity.onResume()==trying send ticket and signature to license server.");											

										activationRequest.setMarketActivation(signedData, signature);
										activationRequest.setLicenseUsername(userName);
										activationRequest.setLicensePassword(password);
										activation.activate(4, activationRequest);
									}
								}
									break;
								default:
									break;
							}
						}						
					}
					else
					{
						// Without a license and with resync allowed (default true), the resync
						// command runs and its id is kept; otherwise the status manager is updated
						// from settings and the security state is cached for
						// update(SecurityState).
						if(ActivationState.licenseExists(this.getApplicationContext()) == false
								&& mySettings.getBoolean("DEXTER_LICENSE_RESYNC", true))
						{
							myResyncCmdId = myRunner.execute(myResyncCommand);										
						}
						else
						{
							//perform check security status
							SecurityStatusManager statusManager = SecurityStatusManager.getInstance(((EmsApplication)(this.getApplication())));
							statusManager.update(((EmsApplication)(this.getApplication())).getSettings());				
							mySecState = checkSecurityStatus();							
						}
							
					}
				}
				else
				{
					final Resources res = this.getResources();
					AppUtils.showInstallationDialog(this, res.getString(R.string.isInstalledHeader) + " " + isInstalled, AppUtils.getInstallationMessage(this, isInstalled), AppUtils.getInstallationButtonText(this, isInstalled), isInstalled, AppUtils.getInstallationLink(this, isInstalled));
				}
				}
			
			// Runs on every resume that reaches it, including while the EULA is shown, so the menu
			// reflects the current license state.
			setState();
		}
		catch(Exception e)
		{		
			// Any exception from the checks above is logged and swallowed; if it is thrown before
			// setState, the menu is not rebuilt on this resume.
			LogController.getInstance().logEvent(256, LogConstants.LEVEL_ERROR, LogConstants.MODULE_MAIN, 
			"MainActivity.Handler.onCreate().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));		
		} 			
	}// onResume
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{		
		super.onWindowFocusChanged(hasFocus);
		// Every focus gain runs the shared delay command again and overwrites the stored command
		// id.
		if(hasFocus)
			myRefreshCmdId = myRunner.execute(myRefreshCommand);
	}
	
	@Override
	public void onUserInteraction() 
	{
		super.onUserInteraction();		
	}
	
	
	
	private void initAndStartProgressDialog()
	{
		// Requires the application's command runner to be a CommandWorker; the dialog is shown
		// only while the worker is not yet initialized, and the user can cancel it.
		CommandWorker worker = (CommandWorker) ((EmsApplication) getApplication())
				.getCommandRunner();
		if (!worker.isInitialized()) {
			myProgressDialog = ProgressDialog.show(MainActivity.this,
					getString(R.string.MainActivity_InitTitle),
					getString(R.string.MainActivity_InitMsg), true);
			myProgressDialog.setCancelable(true);
			myProgressDialog.show();
		}

	}
	
	public void runInitDialogDismissThread()
	{
		// A new thread is started on each call, and no reference to it is kept.
		Thread t = new Thread(new DelayedMessageRunnable(this));
		t.start();
	}	
	
	
	
	private SecurityState checkSecurityStatus()
	{		
		int secDef = 0;
		SecurityStatusManager statusManager = SecurityStatusManager.getInstance(((EmsApplication)getApplication()));
		secDef = statusManager.getSecurityDefects();
		
		SecurityState secStatus = SecurityState.MaximumSecurity;
		
		// Defect bits are tested in priority order. Any of bits 4 to 9 (mask 0x3f0) gives
		// SecurityRisc; otherwise any of bits 0 to 3 or 10 to 11 (mask 0xc0f) gives
		// AttentionRequired; anything else, including 0 or only higher bits, stays
		// MaximumSecurity. For example, 0x011 has bit 4 set and yields SecurityRisc, while 0x401
		// yields AttentionRequired.
		if((secDef & 0x3f0) > 0)
		{
			secStatus = SecurityState.SecurityRisc;
		}		
		else if((secDef & 0xc0f) > 0)
		{
			secStatus = SecurityState.AttentionRequired;			
		}			
	
		return secStatus;		
	}
	
	public void setState()
	{
		try
		{				
		  // Only LicenseException is caught here, and it is logged together with its stack trace.
		  initMenu();												
		}
		catch(LicenseException e)
		{			
			LogController.getInstance().logEvent(256, LogConstants.LEVEL_ERROR, LogConstants.MODULE_MAIN, "MainActivity.setState().catch+=" + e.getMessage());
			LogController.getInstance().logEvent(256, LogConstants.LEVEL_ERROR, LogConstants.MODULE_MAIN, "MainActivity.setState().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
		      e.printStackTrace();		    
		}			
	}
	
	private void setCallbacks()
	{	
		_executionFinishCallBack = new CommandResultListener(this);
		// Registering returns a list of items keyed by integer; the loop below looks only at keys
		// 1 and 2.
		List<SelectableItem<Integer, LicenseStatus>> dialogData = myRunner.registerCallback(_executionFinishCallBack);				
		myMenuListView.setOnItemClickListener(new MainItemClickListener(this));
		
		for(SelectableItem<Integer, LicenseStatus> item : dialogData)
		{			
			// When an item with key 1 or 2 is present and the worker is already initialized, the
			// menu is built and the startup progress dialog is dismissed; otherwise the dialog is
			// left showing.
			if((myProgressDialog != null) && ((1 == item.key) || (2 == item.key)))
			{
				CommandWorker worker = (CommandWorker) ((EmsApplication)getApplication()).getCommandRunner();

				if(worker.isInitialized())
				{	
					if (myProgressDialog != null)
					{
						setState();													
						myProgressDialog.dismiss();
					}
				}
			}	
		}
	}
		
	/**
	 * 
	 * @param adapter {@link com.quanorix.ems.main.MenuItemAdapter}
	 * @see com.quanorix.ems.main.MenuItemAdapter
	 */
	private SelectableItem setHeader(MenuItemAdapter adapter)
	{			
		// Starts from key false and NotActivated, then overwrites both: the value with the
		// application's current license state, and the key with whether module entries are
		// enabled. The header item itself is added to the adapter by setMenuHeader.
		SelectableItem item = new SelectableItem(false, LicenseStatus.NotActivated);
		item.value = this.myLicenseState.getState();
		
		item.key = setMenuHeader(adapter, (LicenseStatus) item.value);		
		return item;
	}
	
	private boolean setHeader(LicenseStatus currentState)
	{			
		// Adds the header to the existing adapter instead of a new one, so myItemsAdapter must
		// already have been created by initMenu().
		return setMenuHeader(this.myItemsAdapter, currentState);
	}	
	
	@Override
	public void update(LicenseStatus currentState)
	{				
		// The adapter is emptied and refilled in place and stays attached to the list view;
		// initMenu(LicenseStatus) does not set it again.
		myItemsAdapter.clear();	
		// start the EMS services
		sendBroadcast(new Intent("BROADCAST_RUN_EMS_SERVICES"));
		initMenu(currentState);
	}

	public void update(SecurityState currentState)
	{	
		// A non-null state is ignored; only null triggers a fresh computation.
		if(currentState == null)
		{			
			try {					
				SecurityState newSecStatus = checkSecurityStatus();

				// The menu is rebuilt only when the computed state differs from the cached one. If
				// the rebuild throws, the cache keeps its old value, so the next call compares
				// again.
				if(newSecStatus != MainActivity.mySecState)
				{
					initMenu();
				}
				
				MainActivity.mySecState = newSecStatus;
		        
			} catch (Exception e) {
				if(LogFile.logEnabled)
					e.printStackTrace();				
			}
		}
	}
	
	private String getLocalizedEulaPath()
	{
		String filePath = null;
		Locale defLanguageLocale = Locale.getDefault();
		AssetManager assetMgr = this.getAssets();
		String folderRequested = null;
		String converedRequestedLocale = null;
		
		LogController.getInstance().logEvent(256, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_MAIN, "MainActivity.setLocalizationHelp().Locale+=" + defLanguageLocale.toString());

		// Java locale strings put an underscore between language and region, while Android
		// resource folders use -r. For example, de_DE becomes de-rDE and the folder name
		// values-de-rDE, and a plain de becomes values-de.
		if(defLanguageLocale.toString().contains("_"))
		{
			String[] parts = defLanguageLocale.toString().split("_");
			converedRequestedLocale = parts[0]+"-r"+parts[1];
			folderRequested = "values-" + converedRequestedLocale;
		}
		else
		{
			converedRequestedLocale = defLanguageLocale.toString();
			folderRequested = "values-" + converedRequestedLocale;
		}	
		
		try {

			String folderRequestedWithOutRegion = null;			
			// Strips the region for the fallback search: values-de-rDE gives values-de.
			if (!converedRequestedLocale.contains("-"))
			{
				folderRequestedWithOutRegion = "values-" + converedRequestedLocale;
			}
			else
			{
				int underLinePosition = converedRequestedLocale.indexOf("-");
				folderRequestedWithOutRegion = "values-" + converedRequestedLocale.substring(0, underLinePosition);
			}
			
			// Root asset folders are searched twice: first for an exact match of the full folder
			// name, then for any folder whose name contains the language-only name, so values-de
			// could also match values-de-rAT.
			String[] folders = assetMgr.list("");
			String foundFolder = null;
			boolean bFounded = false;
			
			// look for language with region
			for(String folder : folders)
			{
				if(folder.equals(folderRequested))
				{
					String path = "file:///android_asset/";					
					path += folder;
					filePath = path;
					foundFolder = folder;
					bFounded = true;
					break;
				}						
			}
			
			// look for language without region
			if(bFounded == false)
			{
				for(String folder : folders)
				{
					if(folder.contains(folderRequestedWithOutRegion))
					{	
						String path = "file:///android_asset/";					
						path += folder;
						filePath = path;						
						foundFolder = folder;
						bFounded = true;
						break;
					}
				}
			}
				
			// A matched folder is used only if it contains eula.htm; an empty folder, a folder
			// without that file, or no match falls back to the default asset folder.
			if(bFounded)
			{					
				String[] files = assetMgr.list(foundFolder);						
				
				if(files != null && files.length > 0)
				{
					ArrayList<String> fileList = new ArrayList<String>();
					Collections.addAll(fileList, files);
					
					//if folder doesn't contain eula.htm use default assets files
					if(!fileList.contains("eula.htm"))
					{							
						filePath = "file:///android_asset/default";								
					}
				}
				else
				{
					filePath = "file:///android_asset/default";
				}
			}
			else
			{					
				filePath = "file:///android_asset/default";
			}
			
			LogController.getInstance().logEvent(256, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_MAIN, "MainActivity.setLocalizationHelp().path eula.htm+=" + filePath);
			
		} catch (IOException e) {
			LogController.getInstance().logEvent(256, LogConstants.LEVEL_ERROR, LogConstants.MODULE_MAIN, "MainActivity.setLocalizationHelp().catch+=" + e.getMessage());
			LogController.getInstance().logEvent(256, LogConstants.LEVEL_ERROR, LogConstants.MODULE_MAIN, "MainActivity.setLocalizationHelp().printStackTrace+=" + LogController.stackTraceToString(e.getStackTrace()));
			e.printStackTrace();
		}			
		
		return filePath + "/eula.htm";
	}
	
	private void showEulaDialog()
	{
		// The dialog is built only once per activity instance; later resumes reuse it, and
		// onResume dismisses it once the EULA flag is cleared.
		if(dialog == null)
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			View eulaLayout = inflater.inflate(R.layout.eula_layout, null);	
			
			// show() is chained so the dialog's views exist before the WebView is looked up below;
			// because the dialog is not cancelable, the back key does not close it.
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.eulaName)
						.setPositiveButton(R.string.Button_Accept, new EulaDialogOkListener(this))
						.setNegativeButton(R.string.Button_Decline, new ExitDialogListener(this))						
						.setCancelable(false)
						.setView(eulaLayout)
						.show();
				
			myWebView = (WebView) dialog.findViewById(R.id.webViewHelp);		
			// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
			// handing URLs to another app.
			myWebView.setWebViewClient(new WebViewClient());
			// load the localized EULA
			myWebView.loadUrl(getLocalizedEulaPath());			
			dialog.setOnKeyListener(new MainKeyListener(this));
		}
	}
	
	private void initMenu()
	{	
		// A new adapter replaces the previous one on each call, so items never accumulate across
		// calls.
		myItemsAdapter = new MenuItemAdapter(this, R.layout.listview_menu_item);
		// The header is added first, and its key decides whether the six module entries are
		// enabled; the activation, language, help and uninstall entries are always enabled.
		SelectableItem<Boolean, LicenseStatus> item = setHeader(this.myItemsAdapter);			
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
				R.drawable.icon_antivirus),
				getResources().getString(
						R.string.MenuItem_Antivirus_Header),
				AntivirusActivity.class, ProtectionModule.Antivirus).setEnabled(item.key));
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
				R.drawable.icon_antispam),
				getResources().getString(
						R.string.MenuItem_Antispam_Header),
				AntispamActivity.class, ProtectionModule.Antispam).setEnabled(item.key));
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
				R.drawable.icon_antitheft),
				getResources().getString(
						R.string.MenuItem_Antitheft_Header),
				AntitheftActivity.class, ProtectionModule.Antitheft).setEnabled(item.key));
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
				R.drawable.icon_securityaudit),
				getResources().getString(
						R.string.MenuItem_SecurityAudit_Header),
				SecurityAuditActivity.class,
				ProtectionModule.SecurityAudit).setEnabled(item.key));		
	
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
				R.drawable.icon_update),
				getResources().getString(
						R.string.MenuItem_Update_Header),
				UpdateActivity.class,
						ProtectionModule.None).setEnabled(item.key));	
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
				R.drawable.icon_password),
				getResources().getString(
						R.string.MenuItem_Password_Header),
				PasswordTabActivity.class,
						ProtectionModule.PasswordSettings).setEnabled(item.key));
		
		// Unlike initMenu(LicenseStatus), this entry uses the MenuItem_Activation_Item label; its
		// target class is supplied by ActivityResolver.
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
				R.drawable.icon_activation), getResources().getString(
				R.string.MenuItem_Activation_Item), ActivityResolver.getActivityClass(), ProtectionModule.None).setEnabled(true));		
	
		int languagesInstalled = AppUtils.getInstalledLanguageCount(this);
		
		// The language entry appears only when the installed-language count is above zero.
		if(languagesInstalled > 0)
		{
			myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
					R.drawable.icon_languages),
					getResources().getString(
							R.string.Language_Header),
					LanguageActivity.class,
							ProtectionModule.None).setEnabled(true));
		}		
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
				R.drawable.icon_help), getResources().getString(
						R.string.Antivirus_Menu_Help), HelpActivity.class, ProtectionModule.None).setEnabled(true));
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(
				R.drawable.icon_uninstallwizard), getResources().getString(
				R.string.UninstalWizard_Title), UninstallWizard.class,
						ProtectionModule.None).setEnabled(true));		
		
		// The adapter is attached last, so the finished list appears in one step.
		myMenuListView.setAdapter(myItemsAdapter);		
	}
	
	private void initMenu(LicenseStatus status)
	{
		// Builds the same entries as initMenu(), but into the current adapter and from the given
		// status instead of the application's state; here the activation entry uses the
		// MenuItem_Activate_Header label.
		boolean isEnabled = setHeader(status);
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_antivirus),
		getResources().getString(R.string.MenuItem_Antivirus_Header),
		com.quanorix.ems.antivirus.AntivirusActivity.class, ProtectionModule.Antivirus).setEnabled(isEnabled));
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_antispam),
		getResources().getString(R.string.MenuItem_Antispam_Header),
		com.quanorix.ems.antispam.AntispamActivity.class, ProtectionModule.Antispam).setEnabled(isEnabled));
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_antitheft),
		getResources().getString(R.string.MenuItem_Antitheft_Header),
		com.quanorix.ems.antitheft.AntitheftActivity.class, ProtectionModule.Antitheft).setEnabled(isEnabled));
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_securityaudit),
		getResources().getString(R.string.MenuItem_SecurityAudit_Header),
		com.quanorix.ems.securityaudit.SecurityAuditActivity.class,
		ProtectionModule.SecurityAudit).setEnabled(isEnabled));

		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_update),
		getResources().getString(R.string.MenuItem_Update_Header),
		com.quanorix.ems.update.UpdateActivity.class,
		ProtectionModule.None).setEnabled(isEnabled));

		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_password),
		getResources().getString(R.string.MenuItem_Password_Header),
		com.quanorix.ems.password.PasswordTabActivity.class,
		ProtectionModule.PasswordSettings).setEnabled(isEnabled));

		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_activation),
		getResources().getString(R.string.MenuItem_Activate_Header),
		com.quanorix.ems.activation.core.ActivityResolver.getActivityClass(),
		ProtectionModule.None).setEnabled(true));
		
		int languagesInstalled = AppUtils.getInstalledLanguageCount(this);
		
		if(languagesInstalled > 0)
		{
			myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_languages),
			getResources().getString(R.string.Language_Header), LanguageActivity.class,
			ProtectionModule.None).setEnabled(true));
		}
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_help),
		getResources().getString(R.string.Antivirus_Menu_Help),
		com.quanorix.ems.main.HelpActivity.class,
		ProtectionModule.None).setEnabled(true));
		
		myItemsAdapter.addItem(new com.quanorix.ems.main.MenuItem(getResources().getDrawable(R.drawable.icon_uninstallwizard),
		getResources().getString(R.string.UninstalWizard_Title),
		com.quanorix.ems.main.UninstallWizard.class,
		ProtectionModule.None).setEnabled(true));
	}	
	
	private Boolean setMenuHeader(MenuItemAdapter adapter, LicenseStatus status)
	{
		boolean isEnabled = false;
		// Active, WillExpire and TrialWillExpire enable the modules, and the header then follows
		// the security state, with the expiry warnings shown only at MaximumSecurity. For example,
		// WillExpire with AttentionRequired gets OrangeHeader, not the expiry header.
		if((status == LicenseStatus.Active) || 
				(status == LicenseStatus.WillExpire) || 
				(status == LicenseStatus.TrialWillExpire))
		{
			isEnabled = true;
			SecurityState secState = checkSecurityStatus();
			if((secState == SecurityState.MaximumSecurity) && (status == LicenseStatus.WillExpire))
			{
				adapter.addItem(new com.quanorix.ems.main.MenuItem(ItemType.ActivationWillExpireHeader));
			}			
			else if((secState == SecurityState.MaximumSecurity) && (status == LicenseStatus.TrialWillExpire))
			{
				adapter.addItem(new com.quanorix.ems.main.MenuItem(ItemType.ActivationTrialWillExpireHeader));
			}	
			else if(secState == SecurityState.MaximumSecurity)
			{
				adapter.addItem(new com.quanorix.ems.main.MenuItem(ItemType.GreenHeader));
			}	
			else if(secState == SecurityState.AttentionRequired)
			{
				adapter.addItem(new com.quanorix.ems.main.MenuItem(ItemType.OrangeHeader));
			}	
			else if(secState == SecurityState.SecurityRisc)
			{
				adapter.addItem(new com.quanorix.ems.main.MenuItem(ItemType.RedHeader));
			}	
		}
		else
		{
			// Expired, NotActivated and TrialExpired each add their own header; any other status,
			// or null, adds no header, and the modules stay disabled.
			if(status == LicenseStatus.Expired)
				adapter.addItem(new com.quanorix.ems.main.MenuItem(ItemType.ActivationExpiredHeader));
			else if(status == LicenseStatus.NotActivated)
				adapter.addItem(new com.quanorix.ems.main.MenuItem(ItemType.NotActivatedHeader));
			else if(status == LicenseStatus.TrialExpired)
				adapter.addItem(new com.quanorix.ems.main.MenuItem(ItemType.ActivationTrialExpiredHeader));
				
			
			isEnabled = false;
		}
		
		return isEnabled;
	}	
	
	private void showAboutDialog()
	{
		Intent i = new Intent(this, com.quanorix.ems.main.AboutActivity.class);
	    startActivity(i);
	}	
	
	private void showNotifiSettings()
	{
		Intent i = new Intent(this, com.quanorix.ems.main.NotifiSettings.class);
	    startActivity(i);
	}
	
	private void showLoggingSettings()
	{
		Intent i = new Intent(this, com.quanorix.ems.main.LoggingSettings.class);
	    startActivity(i);
	}
	
	private void showSendFeedback()
	{
		Intent i = new Intent(this, com.quanorix.ems.main.FeedbackActivity.class);
	    startActivity(i);
	}
			
	private void setLanguage()
	{
		String lang = mySettings.getString("APP_LANGUAGE_SHORTCUT", "");
		// An empty setting leaves the system language in place; otherwise a language-only Locale
		// replaces the locale in the resources' configuration.
		if (lang.length() > 0) {
			Locale locale = new Locale(lang);
			Configuration config = getResources().getConfiguration();
			config.locale = locale;
			getResources().updateConfiguration(config,
					getResources().getDisplayMetrics());
		}
	}
	
}
