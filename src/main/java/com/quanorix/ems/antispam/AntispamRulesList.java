/*
 * Decides whether an SMS, MMS, incoming call or outgoing call for a phone number should be
 * blocked, returning 1 to block and 0 to let it through. The first instance copies eight
 * block-known/block-unknown flags from the app settings and sorts the stored rules into sixteen
 * static allow/block lists, split by channel and by single-number versus contact rules; every
 * later instance reads that same static state. checkNumber reduces the number to at most its last
 * nine digits, asks lookInContacts whether it belongs to a device or SIM contact, waits while
 * loadRules is rebuilding the lists, and consults the lists the channel's flags select.
 */
package com.quanorix.ems.antispam;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.SimContacts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All state lives in static fields, so instances differ only in which object's lock the
 * synchronized checkNumber and loadRules take; the loading flag is the only shared thing that
 * makes a check wait while another instance rebuilds the lists.
 */
public class AntispamRulesList
{
	/**
	 * Set by the first constructor call only; later instances skip loading and share the context,
	 * settings and simContacts it set.
	 */
	private static boolean initialized = false;
	/**
	 * Volatile because checkNumber polls it in a sleep loop on one thread while loadRules sets and
	 * clears it on another; without it the waiting thread might never see the change.
	 */
	private static volatile boolean loading = false;
	/**
	 * Per-channel switch for known contacts, filled by loadSettings: true means a contact is
	 * blocked unless an allowed-contact rule matches it, false means it passes unless a
	 * blocked-contact or blocked-number rule matches.
	 */
	private static boolean blockKnownSms = false;
	private static boolean blockKnownMms = false;
	private static boolean blockKnownInCalls = false;
	private static boolean blockKnownOutCalls = false;
	/**
	 * Same switch for numbers found among neither device nor SIM contacts: true means only the
	 * allowed-number list lets them through, false means only the blocked-number list stops them.
	 */
	private static boolean blockUnknownSms = false;
	private static boolean blockUnknownMms = false; 
	private static boolean blockUnknownInCalls = false;
	private static boolean blockUnknownOutCalls = false;
	// single phone number rules: the numbers each channel allows, and those it blocks
	private static ArrayList allowedSmsNumbers = new ArrayList();
	private static ArrayList blockedSmsNumbers = new ArrayList();
	private static ArrayList allowedMmsNumbers = new ArrayList();
	private static ArrayList blockedMmsNumbers = new ArrayList();
	private static ArrayList allowedInCallNumbers = new ArrayList();
	private static ArrayList blockedInCallNumbers = new ArrayList();
	private static ArrayList allowedOutCallNumbers = new ArrayList();
	private static ArrayList blockedOutCallNumbers = new ArrayList();
	// contact rules covering all phones of a contact, split the same way
	private static ArrayList allowedSmsContacts = new ArrayList();
	private static ArrayList blockedSmsContacts = new ArrayList();
	private static ArrayList allowedMmsContacts = new ArrayList();
	private static ArrayList blockedMmsContacts = new ArrayList();
	private static ArrayList allowedInCallContacts = new ArrayList();
	private static ArrayList blockedInCallContacts = new ArrayList();
	private static ArrayList allowedOutCallContacts = new ArrayList();
	private static ArrayList blockedOutCallContacts = new ArrayList();
	
	// the context
	static Context context = null;
	/**
	 * Application settings, read only by loadSettings; while this is null loadSettings leaves
	 * every flag at its current value.
	 */
	static AppSettings settings = null;
	
	// SIM card contacts
	static SimContacts simContacts = null;


	/**
	 * On the first call, context, settings and simContacts are assigned before loadSettings and
	 * loadRules run, since those read them; on later calls _context is ignored and the instance
	 * works from the first caller's context.
	 */
	public AntispamRulesList(Context _context)
	{  
		LogController.getInstance().logEvent(2,
				LogConstants.TRACE_DETAIL, LogConstants.MODULE_ANTISPAM, 
				"AntispamRulesList.AntispamRulesList() += creating instance : initialized = " + initialized);
		
		
		if (!initialized)
		{
			initialized = true;
			
			this.context = _context;	
			// The application object must be an EmsApplication, or this cast throws
			// ClassCastException and the constructor fails.
			this.settings = ((EmsApplication)context.getApplicationContext()).getSettings();
			this.simContacts = new SimContacts(context);
	
			// load general antispam settings
			this.loadSettings();
			
			// load all antispam rules
			this.loadRules();
		}	  
	  	LogController.getInstance().logEvent(2,
	  			LogConstants.TRACE_DETAIL, LogConstants.MODULE_ANTISPAM,
	  			"AntispamRulesList.AntispamRulesList() -=  leaving constructor ..." );
	}
	
	 // method for matching one rule and a number
	 private boolean matchesRule(String number, AntispamRule rule) {
		    boolean found = false;      
		    if (number != null && rule != null) {
		          // The number list is requested from the rule again on every call; nothing here
		          // caches it.
		          Iterator<String> allRulePhoneNumbers = rule.getPhoneNumbers(this.context, true).iterator();
		          while (allRulePhoneNumbers.hasNext())
		          {
		              String tmpCmp = allRulePhoneNumbers.next();
		              if (LogFile.logEnabled)
		            	  Log.d("Ems","Antispam : --------- : Comparing:"+tmpCmp+" and "+number);
		        	  if (PhoneNumberUtils.compare(tmpCmp, number) ) 
		        	  {
		                  found = true;
		                  break;
		              } 
		          } 
		    }  
		    return found;
	 }
 
	 
	 // iType: 0 = SMS, 1 = MMS, 2 = incoming calls, 3 = outgoing calls; returns 1 to block
	 public synchronized int checkNumber(int iType, String str)
	 {
		  
		 // Stays 0, letting the event through, for a null number, for a number with no digits, and
		 // for an iType outside 0 to 3, since then both flags stay false and every list switch
		 // skips all cases.
		 int iRet = 0;
		  
		 LogController.getInstance().logEvent(2,
				 LogConstants.TRACE_DETAIL, LogConstants.MODULE_ANTISPAM,
				 "AntispamRulesList.AntispamRulesListCheck() += entering method ... iType = " + iType + " str = " + str );
	
	        if ( str != null ) 
	        {          
	            //keep digits only
	        	String tmp = "";
	        	// Keeps only ASCII digits and then at most the last nine, the same normalization
	        	// loadRules applies to single-number rules; for example "+1 555-010-1234" becomes
	        	// "15550101234", eleven digits, and then "550101234".
	        	for (int i = 0; i < str.length(); i++)
	        	{
	        		if (str.charAt(i) >= '0' && str.charAt(i) <= '9')
	        			tmp += str.charAt(i);
	        	}
	        	int iLen = tmp.length();
	        	//numbers in different formats may not compare well, use only the last 9 digits
	        	if (iLen > 9)
	        		tmp = tmp.substring(iLen - 9, iLen); 
	        	str = tmp;
	        	// Input made only of non-digit characters ends up empty and is let through without
	        	// any contact or list lookup.
	        	if (str.length() == 0)
	        	{
	        		LogController.getInstance().logEvent(2, 
	        				LogConstants.TRACE_DETAIL , LogConstants.MODULE_ANTISPAM, 
	        				"AntispamRulesList.AntispamRulesListCheck() -= leaving method ... empty iRet = "+ iRet);	        	
	        		return iRet;
	        	}
	
	        	// The contact lookup runs before the wait below because it reads device and SIM
	        	// contacts, not the rule lists that loadRules rebuilds.
	        	boolean isContact = this.lookInContacts(str);
	             
	        	
	        	// Sleeps in 20 ms steps while a loadRules is clearing and refilling the lists; an
	        	// interrupt is only logged and the wait goes on. A loadRules on this same instance
	        	// cannot be running here, because both methods hold this instance's lock.
	        	while (loading)//wait until loading is finished
				{
		        	try{		
		        		Thread.sleep(20);// time in milliseconds
		        	}
		            catch(InterruptedException e)
		            {
		                Log.i("Ems"," AntispamRulesListCheck Thread.sleep catch");
		            }     	
				}
	
	            //now we have following information:
	            //1. numbers/contacts then get checked
	            //2. block known/unknown in general
	            //3. numbers/contacts filters
	
              boolean blockKnown = false;
              boolean blockUnknown = false;
	             // Picks the two switches of the requested channel; each later switch uses the
	             // same iType to pick that channel's lists.
	             switch( iType ) // since we need to know from which cache we want to get the list
	                {
	                    case 0:        
	                        blockKnown = blockKnownSms;
	                        blockUnknown = blockUnknownSms;
	                        break;
	                    case 1:        
	                        blockKnown = blockKnownMms;
	                        blockUnknown = blockUnknownMms;
	                        break;
	                    case 2:        
	                        blockKnown = blockKnownInCalls;
	                        blockUnknown = blockUnknownInCalls;
	                        break;
	                    case 3:        
	                        blockKnown = blockKnownOutCalls;
	                        blockUnknown = blockUnknownOutCalls;
	                        break;
	                }
	
	
	            // For example, an SMS from a saved contact with blockKnownSms false and no
	            // matching blocked rule gives 0, while the same SMS with blockKnownSms true and no
	            // matching allowed SMS contact rule gives 1.
	            if ( isContact ) 
	            {
	                if ( !blockKnown ) 
	                {
	                 	// check contact

	                	// single phone numbers may be in the contacts as contact rule as well, so we need to check
	                	// general blacklist/whitelist as well
	                	boolean bIsInBList = false;
	                    // Blocked contact rules are searched first; the single blocked numbers are
	                    // searched only when none of them matched, and a hit in either blocks.
	                    switch( iType )
	                    {
	                        case 0:        
	                            for ( int i = 0; (i < blockedSmsContacts.size()); i++) 
	                            {
	                                AntispamRule rule = (AntispamRule) blockedSmsContacts.get(i);
	                                if (matchesRule(str, rule))
	                                {	
	                                    bIsInBList = true;
	                                    break;
	                                }
	                            }
	                            break;
	                        case 1:    
	                            for ( int i = 0; (i < blockedMmsContacts.size()); i++) 
	                            {
	                                AntispamRule rule = (AntispamRule) blockedMmsContacts.get(i);
	                                if (matchesRule(str, rule))
	                                {
	                                    bIsInBList = true;
	                                    break;
	                                }
	                            }
	                            break;
	                        case 2:        
	                            for ( int i = 0; (i < blockedInCallContacts.size()); i++) 
	                            {
	                            	if (LogFile.logEnabled)
	                            		Log.d("Ems","Antispam : ----------------- : IN CALL");
	                            	AntispamRule rule = (AntispamRule) blockedInCallContacts.get(i);
	                                if (matchesRule(str, rule))
	                                {
	                                	if (LogFile.logEnabled)
	                                		Log.d("Ems","Antispam : ----------------- : IN CALL[BLOCK]");
	                                	bIsInBList = true;
	                                    break;
	                                }
	                            }
	                            break;
	                        case 3:        
	                            for ( int i = 0; (i < blockedOutCallContacts.size()); i++) 
	                            {
	                                AntispamRule rule = (AntispamRule) blockedOutCallContacts.get(i);
	                                if (matchesRule(str, rule))
	                                {	
	                                    bIsInBList = true;
	                                    break;
	                                }
	                            }
	                            break;
	                    }
	                    
	                    // we don't care for the single number rules here if there is a matching contacts (contacts have higher priority here)
	                    if (!bIsInBList)
	                    	switch( iType )
		                    {
		                        // Reached only for known contacts with no matching blocked-contact
		                        // rule, so a number saved as a single blocked rule still blocks a
		                        // contact's message or call.
		                        case 0:        
		                            for ( int i = 0; (i < blockedSmsNumbers.size()); i++) 
		                            {
		                            	if (PhoneNumberUtils.compare(str, (String)blockedSmsNumbers.get(i)))
		                                {
		                            		bIsInBList = true;
		                                    break;
		                                }
		                            }
		                            break;
		                        case 1:    
		                            for ( int i = 0; (i < blockedMmsNumbers.size()); i++) 
		                            {
		                            	if (PhoneNumberUtils.compare(str, (String)blockedMmsNumbers.get(i)))
		                                {
		                            		bIsInBList = true;
		                                    break;
		                                }
		                            }
		                            break;
		                        case 2:    
		                        	
		                            for ( int i = 0; (i < blockedInCallNumbers.size()); i++) 
		                            {
		                            	if (PhoneNumberUtils.compare(str, (String)blockedInCallNumbers.get(i)))
		                                {
		                            		bIsInBList = true;
		                                    break;
		                                }
		                            }
		                            break;
		                        case 3:        
		                            for ( int i = 0; (i < blockedOutCallNumbers.size()); i++) 
		                            {
		                            	if (PhoneNumberUtils.compare(str, (String)blockedOutCallNumbers.get(i)))
		                                {
		                            		bIsInBList = true;
		                                    break;
		                                }
		                            }
		                            break;
		                    }
	                    
	                    // block this phone/sms if the contact or the number is in the blocked lists
	                    iRet = bIsInBList ? 1 : 0;
	                }
	                else
	                {
	                    // contact that shouldn't be blocked, check against all list/trusted contacts
	                 	boolean bIsInWList = false;
	                    // Whitelist mode for known contacts consults only allowed contact rules; a
	                    // matching entry in the allowed single-number lists does not let a contact
	                    // through here.
	                    switch( iType )
	                    {
	                        case 0:        
	                            for ( int i = 0; (i < allowedSmsContacts.size()); i++) 
	                            {
	                                AntispamRule rule = (AntispamRule)allowedSmsContacts.get(i);
	                                if (matchesRule(str, rule)) 
	                                {
	                                    bIsInWList = true;
	                                    break;
	                                }
	                            }
	                            break;
	                        case 1:    
	                            for ( int i = 0; (i < allowedMmsContacts.size()); i++) 
	                            {
	                                AntispamRule rule = (AntispamRule)allowedMmsContacts.get(i);
	                                if (matchesRule(str, rule))
	                                {
	                                    bIsInWList = true;
	                                	break;
	                                }
	                            }
	                            break;
	                        case 2:        
	                            for ( int i = 0; (i < allowedInCallContacts.size()); i++) 
	                            {
	                            	if (LogFile.logEnabled)
	                            		Log.d("Ems","Antispam : ----------------- : IN CALL");
	                            	AntispamRule rule = (AntispamRule)allowedInCallContacts.get(i);
	                                if (matchesRule(str, rule)) 
	                                {	
	                                	if (LogFile.logEnabled)
	                                		Log.d("Ems","Antispam : ----------------- : IN CALL[BLOCK]");
	                                	bIsInWList = true;
	                                	break;
	                                }
	                            }
	                            break;
	                        case 3:        
	                            for ( int i = 0; (i < allowedOutCallContacts.size()); i++) 
	                            {
	                                AntispamRule rule = (AntispamRule)allowedOutCallContacts.get(i);
	                                if (matchesRule(str, rule)) 
	                                {
	                                    bIsInWList = true;
	                                   	break;
	                                }
	                            }
	                            break;
	                    } 
	                    // block unless the contact is trusted
	                    iRet = bIsInWList ? 0 : 1;
	                }
	            }
	            else
	            { //this is no phone contact. check it against our phone list.
	                // Unknown numbers are never compared against contact rules, only against the
	                // channel's single-number lists.
	                if ( !blockUnknown ) 
	                {
	                    // phone number that shouldn't be blocked, check against all our general blacklist
	                        boolean bIsInBList = false;
	                        // Both sides are already reduced to at most nine digits here, since
	                        // loadRules stored the list entries in that form.
	                        switch( iType )
	                        {
	                            case 0:        
	                                for ( int i = 0; (i < blockedSmsNumbers.size()); i++) 
	                                {
	                                	if (PhoneNumberUtils.compare(str, (String)blockedSmsNumbers.get(i)))
	                                    {
	                                		bIsInBList = true;
	                                        break;
	                                    }
	                                }
	                                break;
	                            case 1:    
	                                for ( int i = 0; (i < blockedMmsNumbers.size()); i++) 
	                                {
	                                	if (PhoneNumberUtils.compare(str, (String)blockedMmsNumbers.get(i)))
	                                    {
	                                		bIsInBList = true;
	                                        break;
	                                    }
	                                }
	                                break;
	                            case 2:        
	                            	if (LogFile.logEnabled)
	                            		Log.d("Ems","Antispam : ----------------- : IN CALL");
	                            	for ( int i = 0; (i < blockedInCallNumbers.size()); i++) 
	                                {
	                                	if (PhoneNumberUtils.compare(str, (String)blockedInCallNumbers.get(i)))
	                                    {
	                                    	if (LogFile.logEnabled)
	                                    		Log.d("Ems","Antispam : ----------------- : IN CALL[BLOCK]");
	                                    	bIsInBList = true;
	                                        break;
	                                    }
	                                }
	                                break;
	                            case 3:        
	                                for ( int i = 0; (i < blockedOutCallNumbers.size()); i++) 
	                                {
	                                	if (PhoneNumberUtils.compare(str, (String)blockedOutCallNumbers.get(i)))
	                                    {
	                                		bIsInBList = true;
	                                        break;
	                                    }
	                                }
	                                break;
	                        }    
	                        iRet = bIsInBList ? 1 : 0;  
	                }
	                else
	                {
	                    // unknown numbers are blocked, check against the whitelist
	                    boolean bIsInWList = false;
	                    //block all except whitelist (specific) phones
	                    switch( iType )//from whitelist
	                    {
	                        // Whitelist mode for unknown numbers: only the channel's
	                        // allowed-number list can let the event through, so an empty list
	                        // blocks every unknown number on that channel.
	                        case 0:        
	                            for ( int i = 0; (i < allowedSmsNumbers.size()); i++) 
	                            {
	                                if (PhoneNumberUtils.compare(str, (String)allowedSmsNumbers.get(i)))
	                                {
	                                	bIsInWList = true;
	                                    break;
	                                }
	                            }    
	                            break;
	                        case 1:    
	                            for ( int i = 0; (i < allowedMmsNumbers.size()); i++) 
	                            {
	                            	if (PhoneNumberUtils.compare(str, (String)allowedMmsNumbers.get(i)))
	                                {
	                            		bIsInWList = true;
	                                    break;
	                                }
	                            }    
	                            break;
	                        case 2:        
	                            for ( int i = 0; (i < allowedInCallNumbers.size()); i++) 
	                            {
	                               	if (PhoneNumberUtils.compare(str, (String)allowedInCallNumbers.get(i)))
	                                {
	                               		bIsInWList = true;
	                                    break;
	                                }
	                            }    
	                            break;
	                        case 3:        
	                            for ( int i = 0; (i < allowedOutCallNumbers.size()); i++) 
	                            {
	                               	if (PhoneNumberUtils.compare(str, (String)allowedOutCallNumbers.get(i)))
	                                {
	                               		bIsInWList = true;
	                                    break;
	                                }
	                            }
	                            break;
	                    }    
	                    // if it is in whitelist, return 0 otherwise return 1 since we need to block it 
	                    iRet = bIsInWList ? 0 : 1;
	                }
	            }
	            // The leaving log is written only on this path; the null-input path returns
	            // without it.
	            LogController.getInstance().logEvent(2, 
	            		LogConstants.TRACE_DETAIL, LogConstants.MODULE_ANTISPAM,
	            		"AntispamRulesList.AntispamRulesListCheck() -= leaving method ... iRet = "+ iRet);
	        } 
	        return iRet;
	 }
	 
	 /**
	  * Copies the eight block flags from settings, each defaulting to false when its key is
	  * absent, so with no stored settings nothing is blocked wholesale and only the blocked lists
	  * act. The flags are static, so calling this again changes the behaviour of every instance.
	  */
	 public void loadSettings() {
			LogController.getInstance().logEvent(2, 
					LogConstants.TRACE_METHOD, LogConstants.MODULE_ANTISPAM,
					 "AntispamRulesList.AntispamRulesListSettingsLoad() +=  entering method ...");
			if (settings != null) {
				// known numbers
				this.blockKnownSms = settings.getBoolean("AntispamBlockKnownSMS", false);
				this.blockKnownMms = settings.getBoolean("AntispamBlockKnownMMS", false);
				this.blockKnownInCalls = settings.getBoolean("AntispamBlockKnownInCalls", false);
				this.blockKnownOutCalls = settings.getBoolean("AntispamBlockKnownOutCalls", false);
				// unknown numbers
				this.blockUnknownSms = settings.getBoolean("AntispamBlockUnknownSMS", false);
				this.blockUnknownMms = settings.getBoolean("AntispamBlockUnknownMMS", false);
				this.blockUnknownInCalls = settings.getBoolean("AntispamBlockUnknownInCalls", false);
				this.blockUnknownOutCalls = settings.getBoolean("AntispamBlockUnknownOutCalls", false);
			}
			LogController.getInstance().logEvent(2, 
					LogConstants.TRACE_METHOD, LogConstants.MODULE_ANTISPAM,
					 "AntispamRulesList.AntispamRulesListSettingsLoad() -=  leaving method ...");
			
		}
	 
		/**
		 * Scans every phone row of the device contacts and, only if none matches and the SIM is
		 * available, every SIM row, returning true on the first PhoneNumberUtils.compare match; a
		 * null number or any exception gives false.
		 */
		public boolean lookInContacts(String _phoneNumber)
		{
			boolean bReturn  = false;
			LogController.getInstance().logEvent(2, 
					LogConstants.TRACE_METHOD , LogConstants.MODULE_ANTISPAM,
					"AntispamRulesList.AntispamRulesLookInContacts() +=  entering method ...");
			if (_phoneNumber == null)
				LogController.getInstance().logEvent(2, LogConstants.TRACE_DETAIL, LogConstants.MODULE_ANTISPAM,
						"AntispamRulesList.AntispamRulesLookInContacts() -= leaving method (null) ..." );
			else
			{
				LogController.getInstance().logEvent(2, LogConstants.TRACE_DETAIL, LogConstants.MODULE_ANTISPAM,
					"AntispamRulesList.AntispamRulesLookInContacts() == strNormAddr = " + _phoneNumber );
				Cursor cursor = null;
				try 
				{
					// No projection or selection is given, so every phone row comes back and
					// matching is done here row by row; the cost grows with the size of the
					// address book.
					cursor = context.getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							null, null, null, null);
					boolean lookUp = false;
						while (cursor.moveToNext()) 
						{
							String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							LogController.getInstance().logEvent(2, 
									LogConstants.TRACE_DETAIL , LogConstants.MODULE_ANTISPAM,
									"AntispamRulesList.AntispamRulesLookInContacts() == Found phone = " + number );
							if ( PhoneNumberUtils.compare( _phoneNumber, number ) )
							{												
								LogController.getInstance().logEvent(2, 
										LogConstants.TRACE_DETAIL , LogConstants.MODULE_ANTISPAM,
									"AntispamRulesList.AntispamRulesLookInContacts() == android.telephony.PhoneNumberUtils.compare(strNormAddr, _phoneNumber) = 0" );
								lookUp = true;
								break;
							}
						}		
						// check SIM card contacts as well for "sim" storing device
						if (!lookUp && simContacts.isAvailable()) {
							LogController.getInstance().logEvent(2, 
									LogConstants.TRACE_DETAIL , LogConstants.MODULE_ANTISPAM,
									"AntispamRulesList.AntispamRulesLookInContacts() == (lookUp = null && mySimCursor.isAvailable())" );
							// The SIM cursor belongs to simContacts and is not closed here;
							// releaseSimContacts is what frees it.
							Cursor mySimCursor = simContacts.getCursor();
							while (mySimCursor.moveToNext()) {
								String number = mySimCursor.getString(mySimCursor.getColumnIndex("number"));							
								if ( PhoneNumberUtils.compare( _phoneNumber, number ) )
								{												
									lookUp = true;
									break;
								}								
							}	
							mySimCursor.moveToFirst();
						}					
					
					bReturn  = lookUp;
				}
				catch (Exception e) 
				{
					// Any failure is only logged; bReturn stays false, so checkNumber then treats
					// the number as unknown.
					if (LogFile.logEnabled){
						Log.e("Ems"," AntispamRulesList AntispamRulesLookInContacts catch");
						e.printStackTrace(); // to LogCat
					}
					LogController.getInstance().logEvent(2, 
							LogConstants.TRACE_ERROR , LogConstants.MODULE_ANTISPAM,
							"AntispamRulesList.AntispamRulesLookInContacts() = an Exception was thrown" );
					LogController.getInstance().logEvent(2, 
							LogConstants.TRACE_ERROR , LogConstants.MODULE_ANTISPAM,
							"AntispamRulesList.AntispamRulesLookInContacts() = Exception:message = " + e.getMessage() );
					LogController.getInstance().logEvent(2, 
							LogConstants.TRACE_ERROR , LogConstants.MODULE_ANTISPAM,  
							"AntispamRulesList.AntispamRulesLookInContacts() = Exception:stackTrace = " + LogController.stackTraceToString(e.getStackTrace()));
				}
				finally
				{
					// The device cursor is closed on every path through the try, including after
					// an exception; a failure while closing is only logged.
					if ( cursor != null ) 
					{
						try 
						{
							cursor.close();
						}
						catch (Exception e)
						{
							if (LogFile.logEnabled)
								Log.d("Ems", e.getMessage());
						}
					}
				}
			} 
			return bReturn ;
		}
		
		/**
		 * Returns "Name (number)" when a device or SIM contact matches and the bare number otherwise. A
		 * null number gives the CLIR string; any exception falls back to the bare number.
		 */
		public String getContactName(String _phoneNumber)
		{
			String strName = null;
	
			if (_phoneNumber == null)
				strName = context.getString(R.string.Antispam_LogDetail_Incoming_CLIR);
			else
			{
				try 
				{
					// Same full scan as lookInContacts: device phone rows first, taking the
					// DISPLAY_NAME of the first row whose number compares equal.
					Cursor idCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
							null, null, null, null);
					while (idCursor.moveToNext())
					{
						String strAddr = idCursor.getString(idCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						if ( PhoneNumberUtils.compare( _phoneNumber, strAddr ) )
						{
							strName = idCursor.getString(idCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
							break;
						}
					}
					idCursor.close();
					// SIM contacts are searched only when the device gave no name and simContacts
					// reports itself available; the SIM cursor is left open, as in lookInContacts.
					if(strName == null && simContacts.isAvailable()) 
					{
						 idCursor = simContacts.getCursor();
						 while (idCursor.moveToNext())
						 {
							 String strAddr = idCursor.getString(idCursor.getColumnIndex("number"));
							 if ( PhoneNumberUtils.compare( _phoneNumber, strAddr ) )
							 {
								 strName = idCursor.getString(idCursor.getColumnIndex("name"));
								 break;
							 }
						 }
					}
				} 
				catch(Exception e)
				{
					Log.e("Ems"," AntispamRulesList AntispamRulesGetContactName catch");
					strName = null;
				}
				if (strName != null)
					strName += " (" + _phoneNumber + ")";
				else
					strName = _phoneNumber;
			}
			return strName;
		}

		/**
		 * Rebuilds the sixteen static lists from the rule manager: single-number rules are split
		 * into per-channel allowed and blocked number lists, contact rules into the matching
		 * contact lists. A null rule list leaves the previous lists untouched.
		 */
		public synchronized void loadRules() {
			LogController.getInstance().logEvent(2, 
					LogConstants.TRACE_METHOD , LogConstants.MODULE_ANTISPAM,
					 "AntispamRulesList.AntispamRulesListLoad() +=  entering method ...");
			
			//get our rawBlacklist and rawWhitelist
			List myList = null;
			try{
	
				// One list holds every rule; each rule's per-channel allow flags, not the list it
				// came from, decide where it is filed.
				myList = AntispamRulesListManager.getInstance(context).getRules();
			}
			catch(Exception e)
			{
				// A second failure is not caught, so the exception leaves this method before
				// loading is raised, with the lists as they were.
				myList = AntispamRulesListManager.getInstance(context).getRules();// retry once
			}
			LogController.getInstance().logEvent(2, 
					LogConstants.TRACE_DETAIL , LogConstants.MODULE_ANTISPAM, 
					"AntispamRulesList.AntispamRulesListLoad() ==  myList = " + myList );
	
	
			// Raised once the rules are fetched, before the lists are cleared, so checkNumber waits
			// instead of reading them mid-rebuild, and a fetch that throws leaves it down.
			loading = true;
	        if (myList != null) {
	            // clear ...
	        	allowedSmsNumbers.clear();
	        	blockedSmsNumbers.clear();
	        	allowedMmsNumbers.clear();
	        	blockedMmsNumbers.clear();
	        	allowedInCallNumbers.clear();
	        	blockedInCallNumbers.clear();
	        	allowedOutCallNumbers.clear();
	        	blockedOutCallNumbers.clear();
	        	allowedSmsContacts.clear();
	        	blockedSmsContacts.clear();
	        	allowedMmsContacts.clear();
	        	blockedMmsContacts.clear();
	        	allowedInCallContacts.clear();
	        	blockedInCallContacts.clear();
	        	allowedOutCallContacts.clear();
	        	blockedOutCallContacts.clear();
	        	         	
	            // Each rule is filed once per channel, into the allowed list when its allow flag
	            // is set and the blocked list otherwise; a single-number rule allowing SMS but not
	            // incoming calls lands in allowedSmsNumbers and blockedInCallNumbers.
	            for (int i = 0; (i < myList.size()); i++) {
	                AntispamRule rule = (AntispamRule) myList.get(i);
	                
	                // rules without a lookup key hold single phone numbers
	                if (rule.getContact().getLookUpKey() == null) 
	                {
	                	// since we have single numbers, we add them to phone cache filters
	                	List phoneNums = rule.getPhoneNumbers(context, true);
	                	// Each number gets the same digit-only, last-nine-digits form as
	                	// checkNumber's input, so both sides of the later comparisons look alike;
	                	// "(555) 010-1234" becomes "5550101234" and then "550101234".
	                	for (int j = 0; j < phoneNums.size(); j++)
	                	{
	                		String phoneNumber = (String) phoneNums.get(j);
		                	String numberTmp = "";
		                	
	                    	for (int x = 0; x < phoneNumber.length(); x++)
	                    	{
	                    		if (phoneNumber.charAt(x) >= '0' && phoneNumber.charAt(x) <= '9')
	                    			numberTmp += phoneNumber.charAt(x);
	                    	}
	                    	phoneNumber = numberTmp;
	                    	int iLen = phoneNumber.length();
	                    	//numbers in different formats may not compare well, use only the last 9 digits
	                       	if (iLen > 9)
	                       		phoneNumber = phoneNumber.substring(iLen - 9, iLen);
	                    		                    
		                	if (rule.isAllowSms())
		                		allowedSmsNumbers.add(phoneNumber);
		                	else
		                		blockedSmsNumbers.add(phoneNumber);
		                	if (rule.isAllowMms())
		                 		allowedMmsNumbers.add(phoneNumber);
		                 	else
		                 		blockedMmsNumbers.add(phoneNumber);
		                 	if (rule.isAllowInCall())
		                 		allowedInCallNumbers.add(phoneNumber);
		                 	else
		                 		blockedInCallNumbers.add(phoneNumber);
		                 	if (rule.isAllowOutCall())
		                 		allowedOutCallNumbers.add(phoneNumber);
		                 	else
		                 		blockedOutCallNumbers.add(phoneNumber);
	                    }
	                }
	                else
	                {
	                	// Contact rules are kept as rule objects; their numbers are resolved only
	                	// when checkNumber calls matchesRule.
	                	if (rule.isAllowSms())
	                		allowedSmsContacts.add(rule);
	                	else
	                		blockedSmsContacts.add(rule);
	                	if (rule.isAllowMms())
	                 		allowedMmsContacts.add(rule);
	                 	else
	                 		blockedMmsContacts.add(rule);
	                 	if (rule.isAllowInCall())
	                 		allowedInCallContacts.add(rule);
	                 	else
	                 		blockedInCallContacts.add(rule);
	                 	if (rule.isAllowOutCall())
	                 		allowedOutCallContacts.add(rule);
	                 	else
	                 		blockedOutCallContacts.add(rule);	                	
	                }      
	            }           
	        }
	        // Cleared even when myList was null, so a waiting checkNumber resumes with whatever
	        // lists are in place.
	        loading = false;
	        LogController.getInstance().logEvent(2, 
					LogConstants.TRACE_METHOD , LogConstants.MODULE_ANTISPAM,
					 "AntispamRulesList.AntispamRulesListLoad() -=  leaving method ...");	
		}
		
	/**
	 * Frees the SIM contacts cursor shared by every instance. Does nothing before the first
	 * instance set simContacts.
	 */
	public void releaseSimContacts(){
		if (simContacts != null)
			simContacts.release();
	}
}
