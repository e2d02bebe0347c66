/*
 * Keeps a static snapshot of unread MMS and a shared rules list, then deletes newly arrived unread
 * MMS whose sender the rules flag. initAntispamFilter must run first: it creates rulesList once
 * and fills mmsRecords through readActualMmsFromDb, so messages that were already unread at that
 * point are treated as seen and never filtered. processReceivedMms compares each unread row with
 * that snapshot, reads the sender from the message's addr table, asks rulesList.checkNumber,
 * deletes on a match and logs each checked message through logAntispamMessage.
 * updateAntispamFilter, updateAntispamSettings and logAntispamMessage all dereference rulesList,
 * so they need initAntispamFilter to have run. All state is static and shared by every caller.
 */
package com.quanorix.ems.antispam;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.quanorix.ems.library.LogApiAntispam;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.util.Vector;

public class AntispamFilter
{
    /**
     * Root MMS provider URI: the queries select unread rows on it with "read=0", and the delete
     * targets single rows with "_id=<id>".
     */
    public static Uri mmsUri = Uri.parse("content://mms");
    /**
     * Raw Vector of MmsRecord entries for unread messages already seen. readActualMmsFromDb clears
     * and refills it, while processReceivedMms only appends to it. Entries are never removed
     * elsewhere, so the vector grows until the next readActualMmsFromDb call.
     */
    public static Vector mmsRecords = new Vector();
    /**
     * Created lazily by initAntispamFilter with the first context it receives; later calls keep
     * this instance even if they pass another context.
     */
    public static AntispamRulesList rulesList = null;	
    
    /**
     * read actual MMS according to "read" status
     * @param cr - content resolver
     * @param context
     */
	public static void readActualMmsFromDb(ContentResolver cr, Context context)
	{		
		LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() += entering method...");
		
		Cursor cursor = null;
		
		// The clear happens before the query, so a failing or empty query leaves the snapshot
		// empty and the next processReceivedMms treats every unread MMS as new.
		mmsRecords.clear();
		
		LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() == indexing already received SMS messages in inbox");
		
		LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() == indexing already received MMS messages in inbox");
		
		try
		{			
			// Column order matters: index 0 is _id, read as an int, and index 1 is date, read as a
			// string. processReceivedMms uses the same projection and selection, so the records it
			// builds can be compared with these.
			cursor = cr.query(mmsUri, new String[] {"_id", "date"}, "read=0", null, null);
		}
		catch(Exception exception)
		{
			LogController.getInstance().logEvent(2, LogConstants.LEVEL_WARNING, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() == an Exception was thrown!");
			
			LogController.getInstance().logEvent(2, LogConstants.LEVEL_WARNING, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() == Exception:message = " + exception.getMessage());
			
			LogController.getInstance().logEvent(2, LogConstants.LEVEL_WARNING, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() == Exception:stackTrace = " + LogController.stackTraceToString(exception.getStackTrace()));
			
			LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() -= leaving method...");
			return;
		}
		
		// A null cursor and an empty result both end with an empty snapshot and no error.
		if(cursor == null)
		{
			LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() == cursor = null");
		}
		else 
		{
			if(!cursor.moveToFirst())
			{
				LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() == !cursor.moveToFirst");
			}
			else
			{
				do
				{
					MmsRecord mmsrecord = new MmsRecord();
					// The pair (id, date) identifies a message. Because the date is also compared,
					// a reused id with a different date is not taken as already seen.
					mmsrecord.mmsId = cursor.getInt(0);
					mmsrecord.receivedTime = cursor.getString(1);					
					mmsRecords.add(mmsrecord);
					
					LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() ==  vMmsIds added " + mmsrecord.mmsId + " time=" + mmsrecord.receivedTime);
				} 
				while (cursor.moveToNext());
			}
		}
		
		if (cursor != null)
		{
			cursor.close();
        }
		
		LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ReadActualMmsFromDb() -= leaving method...");
	}
    
	/**
	 * updates antispam filter records
	 * @param context - Antispam receiver context
	 */
    public static void updateAntispamFilter(Context context)
    {
		LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.UpdateAntispamFilter() += entering method...");
		// Reloads the rules inside the shared AntispamRulesList. rulesList is null until
		// initAntispamFilter has run.
		rulesList.loadRules();
		LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.UpdateAntispamFilter() -= leaving method...");
    }

    /**
     * saves an antispam message to the antispam messages log file
     * @param phone
     * @param messageBody
     * @param messageType
     * @param spam
     */
	public static void logAntispamMessage(String phone, String messageBody, int messageType, int spam)
	{		
		LogApiAntispam l_ApiLog = new LogApiAntispam();	
		
		if(l_ApiLog != null)
		{
			// The phone field is filled with what rulesList.getContactName returns for the number,
			// not with the raw number itself.
			l_ApiLog.strPhoneNumber = rulesList.getContactName(phone);
			
			// A null body is stored as an empty string; processReceivedMms always passes "" for
			// MMS anyway.
			if (messageBody == null)
				messageBody = "";
				
			l_ApiLog.strMessageBody = messageBody;
			l_ApiLog.iMessageType = messageType;
			l_ApiLog.iSpam = spam;
						
			LogConstants.writeAntispamLog(l_ApiLog);
		}					
	}   
		
	/**
	 * updates antispam settings
	 * @param context - Antispam receiver context
	 */
	public static void updateAntispamSettings(Context context)
	{
		LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.UpdateAntispamSettings() += entering method...");
		// Reloads the settings inside the shared AntispamRulesList and has the same precondition
		// as updateAntispamFilter.
		rulesList.loadSettings();
		LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.UpdateAntispamSettings() -= leaving method...");
	}
	
	/**
	 * initializes Antispam filter
	 * @param cr - content resolver
	 * @param context - Antispam receiver context
	 */
    public static boolean initAntispamFilter(ContentResolver cr, Context context)
    {    	
		LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.InitAntispamFilter() += entering method...");
		    	
    	// The rules list is built only on the first call, and later calls reuse it.
    	if (rulesList == null){
    		LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.InitAntispamFilter() == _RulesList = null ");  
    		
    	    LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.InitAntispamFilter() == creating new instance of AntispamRulesList");
    		
    		rulesList = new AntispamRulesList(context);    					
    	}

        // rulesList is created before this check, so a false return for a null resolver still
        // leaves the rules usable; only the snapshot is skipped.
        if(cr == null)
		{
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.InitAntispamFilter() == cr = null ");
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.InitAntispamFilter() -= leaving method...");
            return false;
		} 
        else 
		{
            // Takes the snapshot of currently unread MMS, and these messages are skipped by every
            // later processReceivedMms pass.
            readActualMmsFromDb(cr, context);			
			LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.InitAntispamFilter() -= leaving method...");
			return true;
		}
    }

    /**
     * handles received MMS
     * @param cr - content resolver
     * @param context - Antispam receiver context
     */
    public static int processReceivedMms(ContentResolver cr, Context context)
    {
    	// Returns the number of deleted MMS after a full pass. Early exits (no unread messages,
    	// or their query fails) return processed instead: 0.
    	int mmsDeleted = 0;
        // Set to 1 once a message has been fully checked. It is only used in log text and as the
        // value of the early returns.
        int processed = 0;
        Cursor cursor = null;
        boolean bFound = false;
        
        LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() += entering method...");
        try
        {
            // Same projection and selection as readActualMmsFromDb, so the ids and dates match the
            // snapshot's format.
            cursor = cr.query(mmsUri, new String[] {"_id", "date"}, "read=0", null, null);
        }
        catch(Exception exception)
        {
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_ERROR, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == an Exception was thrown ");
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_ERROR, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == Exception:message = " + exception.getMessage());
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_ERROR, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == Exception:stackTrace = " + LogController.stackTraceToString(exception.getStackTrace()));
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() -= leaving method (" + processed + ") ...");
            return processed;
        }
        // A null cursor skips all work and falls through to return processed, which is still 0.
        if(cursor == null)
        {
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == cursor = null");
            LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() -= leaving method (" + processed + ") ...");
        } 
        else
        {
            if(!cursor.moveToFirst())
            {
                LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == !cursor.moveToFirst");
                cursor.close();
                LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() -= leaving method (" + processed + ") ...");
            } 
            else
            {
                do
                {                        
                    MmsRecord mmsrecord = new MmsRecord();
                    mmsrecord.mmsId = cursor.getInt(0);
                    mmsrecord.receivedTime = cursor.getString(1);
                	                        
                    bFound = false;
                    // Linear scan for each row, so one pass costs rows × snapshot size
                    // comparisons; for example, 20 unread rows against a 20-entry snapshot make up
                    // to 400 comparisons.
                    for(int i = 0; i < mmsRecords.size(); i++)
                        if(((MmsRecord)mmsRecords.get(i)).mmsId == mmsrecord.mmsId && ((MmsRecord)mmsRecords.get(i)).receivedTime.equals(mmsrecord.receivedTime))
                        {
                            bFound = true;
                            break;
                        }

                    if(bFound)
                    {
                        LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == bFound = " + String.valueOf(bFound));
                        LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == continuing...");
                    } else
                    {
                        String id = cursor.getString(0);
                        String messageBody = "";
                        if(id == null)
                        {
                            LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == id = " + id);
                            LogController.getInstance().logEvent(2, LogConstants.LEVEL_TRACE, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == continuing...");
                        } else
                        {
                            Uri uri = Uri.parse("content://mms/" + id + "/addr");
                            Cursor cursorIn;
                            try
                            {
                                // Only the first address row is used as the sender; any further
                                // rows are ignored.
                                cursorIn = cr.query(uri, new String[] {
                                    "address"
                                }, null, null, null);
                            }
                            catch(Exception exception1)
                            {
                                LogController.getInstance().logEvent(2, LogConstants.LEVEL_WARNING, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == an Exception was thrown");
                                LogController.getInstance().logEvent(2, LogConstants.LEVEL_WARNING, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == Exception:message = " + exception1.getMessage());
                                LogController.getInstance().logEvent(2, LogConstants.LEVEL_WARNING, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == Exception:stackTrace = " + LogController.stackTraceToString(exception1.getStackTrace()));
                                // A failing address query skips this message, unrecorded, so the
                                // next pass checks it again; later rows are still checked.
                                continue;
                            }
                            if(cursorIn == null)
                            {
                                LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == cursorIn = null");
                                continue;
                            }
                            if(!cursorIn.moveToFirst())
                            {
                                LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == !cursorIn.moveToFirst");
                                cursorIn.close();
                                continue;
                            }
                            String address = cursorIn.getString(0);                                
                            // An address equal to "1" skips this message and leaves it out of the
                            // snapshot, so the next pass checks it again; later rows are still
                            // checked.
                            if(address.compareTo("1") == 0)
                            {
                                cursorIn.close();
                                continue;
                            }                                
                            
							// Stays SPAM_NO unless the delete below actually removes a row.
							int iSpam = LogApiAntispam.SPAM_NO;
							
							//is spam checked with positive result?
                            if(rulesList.checkNumber(1, address) == 1)
                            {                                    
                                // Deletes by _id on the root URI. The row count returned is added
                                // to mmsDeleted, which is what a full pass returns.
                                int mmsDeletedCount = cr.delete(mmsUri, "_id=" + id, null);
                                mmsDeleted += mmsDeletedCount;
								LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() == should be deleted = " + mmsDeletedCount);
								iSpam = LogApiAntispam.SPAM_YES;
								
                                // When nothing was deleted, the message is recorded as seen and
                                // logged as not spam, so the next pass does not try it again.
                                if(mmsDeletedCount == 0)
								{
                                    mmsRecords.add(mmsrecord);
									iSpam = LogApiAntispam.SPAM_NO;
								}
                            } else
                            {
                                // A message that passes the rules is recorded so later passes skip
                                // it.
                                mmsRecords.add(mmsrecord);
                            }
							//updating the antispam log file
							logAntispamMessage(address, messageBody, LogApiAntispam.MESSAGE_TYPE_MMS, iSpam);
							
                            cursorIn.close();
                            processed = 1;
                        }
                    }
                } while(cursor.moveToNext());
                // The outer cursor is closed only on this full-pass path, which returns mmsDeleted
                // rather than processed.
                cursor.close();
                LogController.getInstance().logEvent(2, LogConstants.LEVEL_DEBUG, LogConstants.MODULE_ANTISPAM, "AntispamFilter.ProcessReceivedMms() -= leaving method (" + processed + ")");
                return mmsDeleted;
            }
        }
        return processed;
    }

 
}
