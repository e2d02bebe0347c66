/*
 * Runs the license check, database update and security audit in that order on each handled intent,
 * each only when its period is due. The license state, updater and auditor all act as
 * PeriodProviders: isTimeToDo reads a last-run time that saveDoTime stores in the app settings,
 * under a key built from the provider's class name. init must run first, since it fills the fields
 * the checks use. Repeated update failures start a license resync, and ResyncCallback handles its
 * result.
 */
package com.quanorix.ems.library.services;

import android.content.Intent;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.activation.core.ActivationStatus;
import com.quanorix.ems.antitheft.services.AntitheftService;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.DatabaseLoader;
import com.quanorix.ems.library.PeriodProvider;
import com.quanorix.ems.library.command.Command;
import com.quanorix.ems.library.command.CommandCallback;
import com.quanorix.ems.library.command.CommandRunner;
import com.quanorix.ems.library.commands.LicenseResyncCommand;
import com.quanorix.ems.securityaudit.checks.AuditGroup;
import com.quanorix.ems.securityaudit.checks.AuditStateStore;
import com.quanorix.ems.securityaudit.checks.AuditLogWriter;
import com.quanorix.ems.securityaudit.checks.AuditReportBuilder;
import com.quanorix.ems.securityaudit.checks.SecurityAuditor;
import com.quanorix.ems.update.download.Updater;

/**
 * EmsPeriodicService runs the periodical tasks:
 * license check, database update and security audit.
 */
public class EmsPeriodicService extends WakeFullService {

  CommandRunner myCommandRunner;
  ActivationStatus myLicenceState;
  AppSettings mySettings;
  Updater myUpdater;
  /**
   * Settings key prefix; the provider's class name is appended, so providers of one class share a
   * timestamp.
   */
  final String TIME_PERIOD_PREFIX = "TIME_PERIOD_"; 
  AuditStateStore myAuditLogIO;
  
  Command myResyncCommand;
  CommandCallback _executionFinishCallBack;
  /**
   * Id of the pending resync command, which ResyncCallback matches against the ids of finished
   * commands.
   */
  int myResyncCmdId; 
  SecurityAuditor myAuditor;

  public EmsPeriodicService() {
    super("Ems-WakeFull-Service");
  }

  public EmsPeriodicService(String name) {
    this();
  }

  /**
   * Creates each dependency only while its field is null, so repeated calls reuse earlier objects;
   * returns true only when all six are set.
   */
  private boolean init() {
    if(mySettings == null){
      mySettings = ((EmsApplication)getApplication()).getSettings();
    }
	  if (myLicenceState == null) {
      myLicenceState = (EmsApplication)getApplication();
	  }
    if(myCommandRunner == null)
      myCommandRunner = ((EmsApplication)getApplication()).getCommandRunner();
    if(myUpdater == null){
      myUpdater = new Updater(this,((EmsApplication)getApplication()).getSettings());
    }
    if(myAuditor == null){
      myAuditor = new SecurityAuditor((EmsApplication)getApplication());
    }
    if(myAuditLogIO == null)
      myAuditLogIO = new AuditLogWriter(getApplication());
    
    return(mySettings !=null && myLicenceState!=null && myCommandRunner != null && myUpdater != null && myAuditor!=null && myAuditLogIO != null);
  }
  
  /**
   * The job is due unless the provider is null, its period is -999, or all of these hold: a run is
   * recorded, the clock is not before it, and more than THRESHOLD ms remain. Example with last run
   * 0 and period 3,600,000: at 3,000,000 there are 600,000 left, so it is not due; at 3,400,000
   * only 200,000 are left, so it runs early. With no timestamp (-1) the job is always due.
   */
  private boolean isTimeToDo(PeriodProvider tp){
    if(bLocDbgMsg)
      Log.i("Ems","+isTimeToDo "+tp.getClass().getName());
    boolean bRet = true;
    if(tp != null){
      long nExecutionTime=mySettings.getLong(TIME_PERIOD_PREFIX+tp.getClass().getName(),-1);
      long nActualTime = System.currentTimeMillis();
      long nPeriod = tp.getPeriod(mySettings, this);
      if(bLocDbgMsg)
        Log.i("Ems"," isTimeToDo "+tp.getClass().getName()+" updateTime="+nExecutionTime+" actualTime="+nActualTime+" period="+nPeriod);
      // -999 means the task is never run
      if((-999L == nPeriod) || ((nExecutionTime != -1) && (nActualTime >= nExecutionTime) && ((nExecutionTime+nPeriod-nActualTime) > THRESHOLD))){
          bRet = false;
      }
    }
    else
      bRet = false;
    if(bLocDbgMsg)
      Log.i("Ems","-isTimeToDo bRet="+bRet);
    return bRet;
  }
  
  private void saveDoTime(PeriodProvider tp){
    if(bLocDbgMsg)
      Log.i("Ems","+saveDoTime "+tp.getClass().getName());
    if(tp != null){
      mySettings.putLong(TIME_PERIOD_PREFIX+tp.getClass().getName(), System.currentTimeMillis()); 
    }
    if(bLocDbgMsg)
      Log.i("Ems","-saveDoTime "+tp.getClass().getName());
  }

  /**
   * Five minutes, in milliseconds, of slack by which a job may run early.
   */
  static final long  THRESHOLD = 300000;  
  boolean bLocDbgMsg = false;
    
  private void setCallbacks() {
    if (bLocDbgMsg)
      Log.i("Ems", " EmsPeriodicService setCallbacks");
    _executionFinishCallBack = new ResyncCallback(this);
    myCommandRunner.registerCallback(_executionFinishCallBack);
  }
  
  
  @Override
  void doWork(Intent wakefulIntent) {
    init();
    if(bLocDbgMsg)
      Log.i("Ems", "+doWork");
    if (isTimeToDo(myLicenceState)) {
      if(bLocDbgMsg)
        Log.i("Ems"," doWork myLicenceState");
      // The time is stored before the license test, so an inactive license is not examined again
      // until the period passes.
      saveDoTime(myLicenceState);
      // An inactive license stops the antitheft service, cancels queued commands and ends this
      // service before the other jobs run.
      if(!myLicenceState.isLicenseActive()){
        stopService(new Intent(this,AntitheftService.class));
        myCommandRunner.cancelAll();
        this.stopSelf();
        if(bLocDbgMsg)
          Log.i("Ems","-doWork");
        return;
      }
    }
    if (isTimeToDo(myUpdater)) {
      if(bLocDbgMsg)
        Log.i("Ems"," doWork myUpdater");
      try{
        // if update is due and we have a connection then load db also
        if(AppUtils.isNetworkAvailable(getApplicationContext()))
          DatabaseLoader.get((EmsApplication) getApplication()).load();

        String Login = myLicenceState.getStateObj().getUserName();
        String Password = myLicenceState.getStateObj().getPassword();
        if (LogFile.logEnabled) Log.i("Ems","--EmsPeriodicService.doWork : ready to check for database update");
        // Only success records the time; a failure leaves the job due for the next run.
        if(myUpdater.runUpdate("updmobile.vendor.example", Login, Password)){
          if(bLocDbgMsg)
            Log.i("Ems"," doWork myUpdater.revertable");
          saveDoTime(myUpdater);
        }else{
          // Exactly the third counted error starts one license resync, with argument 1.
          if(myUpdater.getErrorCount() == 3){
            myResyncCommand = new LicenseResyncCommand(getApplication(),1);
            setCallbacks();
            myResyncCmdId = myCommandRunner.execute(myResyncCommand);
          }
        }
      } catch(Exception e){
          // An exception ends the update job without saving its time; the stack trace prints only
          // when logging is enabled.
          if (LogFile.logEnabled) e.printStackTrace();
      }
    }
  
    // The audit needs periodic checks enabled (default true), a positive mask (default 511) and a
    // due period.
    boolean bPeriodic = ((EmsApplication)getApplicationContext()).getSettings().getBoolean("SECAUDIT_PERIODICAL_CHECK", true);
    int mask= mySettings.getInt("SECAUDIT_MASK", 511);
    if (bPeriodic && mask>0 && isTimeToDo(myAuditor)) {
      if(bLocDbgMsg)
        Log.i("Ems"," doWork myAuditor");
      myAuditor.configure(mySettings, this.getApplication());
      myAuditor.init(this.getApplication());
      if(myAuditor.needsAudit()) {

        AuditReportBuilder arb = new AuditReportBuilder(false, this.getApplicationContext());
        AuditGroup[] result = myAuditor.getResults();
        myAuditLogIO.apply(arb.build(result));
        // The time is saved only after a report is written, so when no audit is needed the job
        // stays due.
        saveDoTime(myAuditor);
      }      
    }
    if(bLocDbgMsg)
      Log.i("Ems","-doWork");
  }
}
