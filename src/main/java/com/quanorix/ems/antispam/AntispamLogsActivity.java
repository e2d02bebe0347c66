/*
 * Lists blocked SMS, MMS and calls in one list, newest first. Each start runs LoadLogs, which
 * clears the adapter and reads the antispam message log and the call log backwards from their last
 * indexes. GetMsgNextLog and GetCallNextLog skip entries that are not spam or not blocked. The two
 * streams are merged by timestamp, then whatever one stream still has is appended. onCreate must
 * have built the label strings and the adapter before onStart calls LoadLogs.
 */
package com.quanorix.ems.antispam;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import com.quanorix.ems.R;
import com.quanorix.ems.library.LogApiAntispam;
import com.quanorix.ems.library.LogApiCall;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.Native;

import java.sql.Date;

public class AntispamLogsActivity extends Activity {	
	
	/**
	 * Cleared at the start of every LoadLogs, so items never pile up across restarts.
	 */
	AntispamLogItemAdapter myLogItemAdapter;
	ListView myLogsListView;
	String strBlockSMS;
	String strBlockMMS;
	String strBlockInCall;
	String strBlockOutCall;
	String strPhone;
	
	public static final String MSG_BODY = "MSGBODY_KEY";
	public static final String DATE = "DATE_KEY";
	public static final String CONTACT = "CONTACT_KEY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			strBlockSMS = getString(R.string.Antispam_STR_Blocked_SMS);
			strBlockMMS = getString(R.string.Antispam_STR_Blocked_MMS);
			strBlockInCall = getString(R.string.Antispam_STR_Blocked_InCall);
			strBlockOutCall = getString(R.string.Antispam_STR_Blocked_OutCall);
			
			// The trailing space lets the label be put directly in front of each phone number.
			strPhone = getString(R.string.Antispam_STR_Phone) + " ";
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
	    	setContentView(R.layout.antispam_logs_layout);	    	
	    	myLogsListView = (ListView)findViewById(R.id.logsListView);	    	
	    	
	    	// findViewById gives null when the layout has no such id. Throwing skips the listener
	    	// and adapter setup, and the catch below only logs it.
	    	if ( myLogsListView == null ) {
	    		throw new Exception("Invalid or wrong layout, cant find LogListView");
	    	}	    		    	
	    	 
	    	myLogsListView.setOnItemClickListener(new LogItemClickHandler(this, this));	    		    
	  
	    	myLogItemAdapter = new AntispamLogItemAdapter(this, R.layout.listview_antispam_log_item);   
	    	myLogsListView.setAdapter(myLogItemAdapter);
		} catch (Exception e) {
			// The activity stays open with whatever setup finished before the exception.
			Log.e("Ems", "-AntispamLogsActivity onCreate catch");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInfl = new MenuInflater(this);
		  
		menuInfl.inflate(R.menu.antispam_logs_menu, menu);
		  
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item closes the screen, whichever one was picked.
		finish();
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		// Reloading on every start means returning to the screen shows entries logged in the
		// meantime.
		LoadLogs();
	}        
	
	/**
	 * Reads downwards from iStartIdx until it finds a spam entry, which it leaves in antispamLog.
	 * It returns the index just below that entry, where the next search starts. Example: start 5,
	 * entry 5 not spam, entry 4 spam gives 3 with entry 4 loaded. It returns -1 once a read yields
	 * zero.
	 */
	private int GetMsgNextLog( int iStartIdx, LogApiAntispam antispamLog ) {
		int iIdx = iStartIdx;
		// readAntispamLog writes into antispamLog; a zero result ends the search.
		while( LogConstants.readAntispamLog( iIdx, antispamLog ) != 0 ){			
			// Decrementing before the test makes the returned index already point past the match.
			iIdx--;
			if( antispamLog.iSpam == LogApiAntispam.SPAM_YES ) {
				LogController.getInstance().logEvent( 2, LogConstants.TRACE_DATA, LogConstants.MODULE_ANTISPAM, "AntispamLogsActivity.GetMsgNextLog() == lTime = " + antispamLog.lTime + " strPhoneNumber = " + antispamLog.strPhoneNumber );
				return iIdx;
			}
		}
		// The log ran out before another spam entry was found.
		iIdx = -1; 
		return iIdx;
	}
	
	/**
	 * Works like GetMsgNextLog on the call log. An entry matches when iBlocked is BLOCKED_YES, and
	 * -1 means none is left.
	 */
	private int GetCallNextLog( int iStartIdx, LogApiCall callLog ) {
		int iIdx = iStartIdx;
		while( LogConstants.readCallLog( iIdx, callLog ) != 0 ){			
			iIdx--;
			if( callLog.iBlocked == LogApiCall.BLOCKED_YES ) {
				LogController.getInstance().logEvent( 2, LogConstants.TRACE_DATA, LogConstants.MODULE_ANTISPAM, "AntispamLogsActivity.GetCallNextLog() == lTime = " + callLog.lTime + " strPhoneNumber = " + callLog.strPhoneNumber );
				return iIdx;
			}
		}
		iIdx = -1; 
		return iIdx;
	}
		
	private void LoadLogs() {
		
		int iIdxMsg;
		int iIdxCall;
		int iLastIdxMsg;
		int iLastIdxCall;
		int count = 0;

		LogApiAntispam msgLog = new LogApiAntispam();
		LogApiCall callLog = new LogApiCall();
		
		LogController logger = LogController.getInstance();
									
		logger.logEvent( 2, LogConstants.TRACE_ENTRY, LogConstants.MODULE_ANTISPAM, "AntispamLogsActivity.LoadLogs() += entering method ..." );
		
		myLogItemAdapter.clearItems();
		
		
		// Newest index of each log; the searches walk down from here.
		iLastIdxMsg = Native.LogGetLastIdx( LogConstants.LOG_ID_ANTISPAM );
		iLastIdxCall = Native.LogGetLastIdx( LogConstants.LOG_ID_CALL );
		
		iIdxMsg = -1;
		iIdxCall = -1;
		// Only a last index above zero starts a search; otherwise that index stays -1 and the log
		// adds nothing.
		if( iLastIdxMsg > 0 )
			iIdxMsg = GetMsgNextLog( iLastIdxMsg, msgLog );
		
		if( iLastIdxCall > 0 )
			iIdxCall = GetCallNextLog( iLastIdxCall, callLog );
						
		logger.logEvent( 2, LogConstants.TRACE_DATA, LogConstants.MODULE_ANTISPAM, "AntispamLogsActivity.LoadLogs() == iLastIdxMsg = " + iLastIdxMsg + " iIdxMsg = " + iIdxMsg );
		logger.logEvent( 2, LogConstants.TRACE_DATA, LogConstants.MODULE_ANTISPAM, "AntispamLogsActivity.LoadLogs() == iLastIdxCall = " + iLastIdxCall + " iIdxCall = " + iIdxCall );
		
		count = 0;
				
		// Merge both logs, newest entry first
		while ( true ) {
			
			// The merge runs only while both logs have a pending entry. If either is empty from
			// the start, the drain loops below take the other.
			if( iIdxMsg == -1 || iIdxCall == -1 )
				break;
			
			// Strict comparison: on equal timestamps the call goes first. Example: message 1000
			// and call 1000 add the call, and the message is compared again with the next call.
			if(  msgLog.lTime > callLog.lTime ) {
				Date dt = new Date(msgLog.lTime);
				
				String strTitle = "";
				// Both branches below overwrite this default.
				AntispamMessageType msgType = AntispamMessageType.In_Call;
				
				
				if(msgLog.iMessageType ==  LogApiAntispam.MESSAGE_TYPE_SMS) {
					strTitle = strBlockSMS;
					msgType = AntispamMessageType.In_SMS;
				}
				else {
					strTitle = strBlockMMS;
					msgType = AntispamMessageType.In_MMS;
				}
				
				// The Date constructor reads lTime as milliseconds since the epoch. The second
				// field reads like "Phone 5551234" with the translated label.
				AntispamLogItem logItem = new AntispamLogItem( strTitle, strPhone + msgLog.strPhoneNumber, dt.toLocaleString(), msgType );
				// Only message items get the message body; call items are added without one.
				myLogItemAdapter.addItem(logItem.setMessageBody( msgLog.strMessageBody ));

				// Only msgLog moves on; callLog keeps its pending entry for the next comparison.
				iIdxMsg = GetMsgNextLog( iIdxMsg, msgLog );

			}
			else {
				Date dt = new Date(callLog.lTime);
				
				String strTitle = "";
				AntispamMessageType msgType = AntispamMessageType.In_Call;
				
				
				// Any call type other than incoming is shown as an outgoing block.
				if( callLog.iCallType ==  LogApiCall.CALL_TYPE_INCOMING ) {
					strTitle = strBlockInCall;
					msgType = AntispamMessageType.In_Call;
				}
				else {
					strTitle = strBlockOutCall;
					msgType = AntispamMessageType.Out_Call;
				}
					
				AntispamLogItem logItem = new AntispamLogItem( strTitle, strPhone + callLog.strPhoneNumber, dt.toLocaleString(), msgType );
				myLogItemAdapter.addItem(logItem);
				
				iIdxCall = GetCallNextLog( iIdxCall, callLog );

			}
			
			count++;
			
			// Ends at once when both logs are used up. With one left, the check at the loop top
			// stops it on the next pass.
			if(( iIdxMsg == -1 ) && (iIdxCall == -1) ) break;
			
		}
		
		// msgLog already holds the pending entry from the last GetMsgNextLog, so it is added
		// before reading further.
		if( iIdxMsg != -1 ) {
			
			while( true ) {
					
				Date dt = new Date(msgLog.lTime);
				
				String strTitle = "";
				AntispamMessageType msgType = AntispamMessageType.In_Call;
				
				
				if(msgLog.iMessageType ==  LogApiAntispam.MESSAGE_TYPE_SMS) {
					strTitle = strBlockSMS;
					msgType = AntispamMessageType.In_SMS;
				}
				else {
					strTitle = strBlockMMS;
					msgType = AntispamMessageType.In_MMS;
				}
				
				AntispamLogItem logItem = new AntispamLogItem( strTitle, strPhone + msgLog.strPhoneNumber, dt.toLocaleString(), msgType );
				myLogItemAdapter.addItem(logItem.setMessageBody( msgLog.strMessageBody ));

				iIdxMsg = GetMsgNextLog( iIdxMsg, msgLog );
							
				count++;
				
				if( iIdxMsg == -1 ) break;
				
			}
		}

		// The merge only exits once a side is -1, so at most one of the two drain loops has
		// entries to add.
		if( iIdxCall != -1 ) {
			
			while( true ) {
					
				Date dt = new Date(callLog.lTime);
				
				String strTitle = "";
				AntispamMessageType msgType = AntispamMessageType.In_Call;
				
				
				if( callLog.iCallType ==  LogApiCall.CALL_TYPE_INCOMING ) {
					strTitle = strBlockInCall;
					msgType = AntispamMessageType.In_Call;
				}
				else {
					strTitle = strBlockOutCall;
					msgType = AntispamMessageType.Out_Call;
				}
					
				AntispamLogItem logItem = new AntispamLogItem( strTitle, strPhone + callLog.strPhoneNumber, dt.toLocaleString(), msgType );
				myLogItemAdapter.addItem(logItem);
				
				iIdxCall = GetCallNextLog( iIdxCall, callLog );
							
				count++;
				
				if( iIdxCall == -1 ) break;
				
			}
		}		
			
	}
}
