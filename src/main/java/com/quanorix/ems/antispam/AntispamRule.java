/*
 * Holds one antispam rule: a contact, four allow flags kept in the rule's own
 * AntispamRulesListData, and a list of SelectableItem entries whose first key picks how phone
 * numbers are resolved. Rules are compared by the number lists they expand to, and copied by
 * copying the contact, the entries and the flags into a new rule.
 */
package com.quanorix.ems.antispam;

import android.content.Context;

import com.quanorix.ems.R;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.Contact;
import com.quanorix.ems.library.ContextComparable;
import com.quanorix.ems.library.Copyable;
import com.quanorix.ems.library.SelectableItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AntispamRule implements ContextComparable , Copyable
{
	/**
	 * Each rule owns a fresh data object. The constructors copy the flags from the passed data
	 * into it, so the setters write only to this rule's copy.
	 */
	AntispamRulesListBase data = new AntispamRulesListData();
	/**
	 * Raw list of SelectableItem, and only the first key is tested. 80 means all of the contact's
	 * phones, -120 means the value is a literal number, and any other key makes every entry's key
	 * a phone index of the contact.
	 */
	List entries;
	
//	CREATORS ===================================================================
	public AntispamRule()
	{ }
	
	/**
	 * The entry text becomes a literal number under key -120. The contact argument is stored, and
	 * the passed data only supplies the four flags.
	 */
	public AntispamRule(Contact contact, String entry, 
			AntispamRulesListBase data) {
		this.data.myContact = contact;
		this.setAllowInCall(data.bAllowInCall);
		this.setAllowOutCall(data.bAllowOutCall);
		this.setAllowMms(data.bAllowMms);
		this.setAllowSms(data.bAllowSms);
		
		this.entries = new ArrayList();
				
		this.entries.add(new SelectableItem<Integer, String>(-120, entry));
	}
	
	/**
	 * The list is kept as passed, not copied, so the caller and the rule share it.
	 */
	public AntispamRule(Contact contact, ArrayList entries, 
			AntispamRulesListBase data) {
		this.data.myContact = contact;
		this.entries = entries;
		
		this.setAllowInCall(data.bAllowInCall);
		this.setAllowOutCall(data.bAllowOutCall);
		this.setAllowMms(data.bAllowMms);
		this.setAllowSms(data.bAllowSms);
	}
		
	/**
	 * Starts with the single all-phones entry, with an empty value.
	 */
	public AntispamRule(Contact contact, AntispamRulesListBase data)
	{
		this.data.myContact = contact;
		
		this.setAllowInCall(data.bAllowInCall);
		this.setAllowOutCall(data.bAllowOutCall);
		this.setAllowMms(data.bAllowMms);
		this.setAllowSms(data.bAllowSms);
		
		this.entries = new ArrayList();
				
		this.entries.add(new SelectableItem<Integer, String>(80, ""));
	}
	
	/**
	 * Copies the contact shallowly along with the four flags, and starts with the all-phones
	 * entry.
	 */
	public AntispamRule(AntispamRulesListBase data)
	{
		this.data.myContact = (Contact)data.myContact.shallowCopy();
		this.data.bAllowInCall = data.bAllowInCall;
		this.data.bAllowMms = data.bAllowMms;
		this.data.bAllowOutCall = data.bAllowOutCall;
		this.data.bAllowSms = data.bAllowSms;
	
		this.entries = new ArrayList();
		
		this.entries.add(new SelectableItem<Integer, String>(80, ""));
	}
	
//	ACCESSORS ==================================================================
	public int compareRules(AntispamRule another, Context context)
	{
		List compared = getPhoneNumbers(context, true);
		List anotherCompared = another.getPhoneNumbers(context, true);
		
		if (AppUtils.equalLists(compared, anotherCompared))
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}
	
	public Contact getContact()
	{
		return this.data.myContact;
	}
	
	public CharSequence getDisplayName(Context context)
	{
		return this.data.myContact.getDisplayName(context);
	}
	
	public List getEntries()
	{
		return this.entries;
	}
	
	public List getPhoneNumbers(Context context, boolean expandAllPhones)
	{
		List numbers = new ArrayList();
		// Empty entries give an empty list. expandAllPhones expands all-phones to the contact's real
		// numbers, while false gives a single display label.
		if(this.entries.size() != 0)
		{
			if((Integer)((SelectableItem)this.entries.get(0)).key == 80)
			{
				if(expandAllPhones)
				{ numbers.addAll(this.data.myContact.getPhones(context)); }
				else
				{ numbers.add(context.getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers)); }
			}
			else if((Integer)((SelectableItem)this.entries.get(0)).key == -120)
			{ numbers.add(((SelectableItem)this.entries.get(0)).value); }
			else
			{
				// Example: entries with keys 2 then 0 give getPhone(context, 2) followed by
				// getPhone(context, 0).
				for(Iterator i = this.entries.iterator(); i.hasNext();)
				{
					SelectableItem number = (SelectableItem)i.next();
					numbers.add(this.data.myContact.
							getPhone(context,((Integer)number.key)));
				}
			}
		}
		
		return numbers;
	}
	
	/**
	 * The new rule reads its flags from this rule's data but gets its own data object.
	 */
	public AntispamRule copyRule()
	{		
		return new AntispamRule(
				(Contact)this.data.myContact.shallowCopy(),
				AppUtils.copyList(entries), this.data);
	}
	
	public boolean isAllowInCall()
	{
		return this.data.bAllowInCall;
	}
	
	public boolean isAllowOutCall()
	{
		return this.data.bAllowOutCall;
	}
	
	public boolean isAllowSms()
	{
		return this.data.bAllowSms;
	}
	
	public boolean isAllowMms()
	{
		return this.data.bAllowMms;
	}

//	INTERFACE OVERRIDE =========================================================	
	@Override
	public Object shallowCopy()
	{ return copyRule(); }

	@Override
	public int compareTo(Object another, Context context)
	{ return compareRules((AntispamRule) another, context); }
	
//	MUTATORS ===================================================================
	public void setAllowInCall(boolean allow)
	{ this.data.bAllowInCall = allow; }

	public void setAllowOutCall(boolean allow)
	{ this.data.bAllowOutCall = allow; }
	
	public void setAllowSms(boolean allow)
	{ this.data.bAllowSms = allow; }
	
	public void setAllowMms(boolean allow)
	{ this.data.bAllowMms = allow; }
}
