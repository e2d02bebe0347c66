/*
 * Shows and edits the antispam blocking options: a checkbox stored as AntispamBlockCLIR, and two
 * multi-select spinners for known and unknown contacts. Each spinner covers SMS, MMS, incoming
 * calls and outgoing calls. onStart loads the eight block flags from AppSettings into two lists of
 * SelectableItem (key 1 blocks, key 0 allows) and into four colored labels per group. Listener
 * classes rewrite those lists and labels when a selection changes. Leaving by back or Done writes
 * the lists back to the settings and broadcasts an update within the app package, while Cancel
 * just finishes.
 */
package com.quanorix.ems.antispam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.LogFile;
import com.quanorix.ems.R;
import com.quanorix.ems.antivirus.ExtensionItemAdapter;
import com.quanorix.ems.library.AppSettings;
import com.quanorix.ems.library.SelectableItem;
import com.quanorix.ems.library.gui.RightCheckBox;
import com.quanorix.ems.library.gui.RightSpinnerMulti;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AntispamSettingsActivity extends Activity
{
	private final static String STATE_MASK = "[STATE]";
	private final static String COLOR_MASK = "[COLOR]";
	private final static String NAME_MASK = "[TEXT]";
	/**
	 * Label template: COLOR_MASK takes a #rrggbb value and STATE_MASK the block or allow word, and
	 * the result is parsed by Html.fromHtml.
	 */
	private final static String TEXT_MASK = "<FONT COLOR=\"" + COLOR_MASK +
		"\">" + STATE_MASK + "</FONT>";
	
	/**
	 * Keys of the option items: 1 means block and 0 means allow. toBool and filterSelected treat
	 * only exactly 1 as set.
	 */
	private static final int TRUE_VALUE = 1;
	private static final int FALSE_VALUE = 0;

	AppSettings mySettings;
	
	RightCheckBox chboxBlockCLIR;
	RightSpinnerMulti myKnownOptions;
	/**
	 * Four labels indexed in the same order as myKnownSelected: 0 SMS, 1 MMS, 2 incoming calls, 3
	 * outgoing calls. The listeners rely on these matching indexes.
	 */
	TextView [] myKnownSelections;
	/**
	 * Rebuilt by LoadSettings on every onStart. The listeners and SaveSettings read and change its
	 * items in place.
	 */
	List myKnownSelected;
	
	RightSpinnerMulti myUnknownOptions;
	TextView [] myUnknownSelections;
	List myUnknownSelected;
	
	ListView myExtensionsListView;
	ExtensionItemAdapter myExtensionItemAdapter;
	
	/*LIFECYCLE*/
	//Called when the activity is first created.
	@Override public void onCreate(Bundle savedInstanceState)
	{
		// A failure while inflating or finding views is logged only when LogFile.logEnabled is
		// set. Fields not yet assigned then stay null.
		try
		{
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.antispam_settings_layout);

			this.mySettings = ((EmsApplication)getApplication()).getSettings();
			
			this.chboxBlockCLIR = (RightCheckBox)this.findViewById(R.id.checkBlockCLIR);
			
			this.myKnownOptions = (RightSpinnerMulti)this.findViewById(R.id.spinnerKnownContacts);
			this.myUnknownOptions = (RightSpinnerMulti)this.findViewById(R.id.spinnerUnknownContacts);
		
			// Four labels per group, in the fixed option order used by LoadSettings and
			// SaveSettings.
			this.myKnownSelections = new TextView[4];
				this.myKnownSelections[0] = (TextView)this.findViewById(R.id.textViewKnown0);
				this.myKnownSelections[1] = (TextView)this.findViewById(R.id.textViewKnown1);
				this.myKnownSelections[2] = (TextView)this.findViewById(R.id.textViewKnown2);
				this.myKnownSelections[3] = (TextView)this.findViewById(R.id.textViewKnown3);		
				
			this.myUnknownSelections = new TextView[4];
				this.myUnknownSelections[0] = (TextView)this.findViewById(R.id.textViewUnknown0);
				this.myUnknownSelections[1] = (TextView)this.findViewById(R.id.textViewUnknown1);
				this.myUnknownSelections[2] = (TextView)this.findViewById(R.id.textViewUnknown2);
				this.myUnknownSelections[3] = (TextView)this.findViewById(R.id.textViewUnknown3);	
		}
		catch (Exception e)
		{
			if(LogFile.logEnabled)
			{ Log.e("Ems", "-AntispamSettingsActivity onCreate catch"); }
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Must come before the spinners are fed, because it creates the lists they receive.
		this.LoadSettings();
		
		// The known spinner gets its whole list as both data and selection right away. The unknown
		// spinner gets data only, and SettingsUnknownInitListener sets its selection through
		// filterSelected each time its dialog opens.
		this.myKnownOptions.setData(this.myKnownSelected);
		this.myKnownOptions.setSelectedItems(this.myKnownSelected);
		
		this.myUnknownOptions.setData(this.myUnknownSelected);
		
		this.myKnownOptions.SetOnInitBeforeStartListener(new KnownSelectionBinder(this));
		this.myKnownOptions.setOnMultipleSelectionChanged(new SettingsKnownListener(this));
		
		this.myUnknownOptions.SetOnInitBeforeStartListener(new SettingsUnknownInitListener(this));
		this.myUnknownOptions.setOnMultipleSelectionChanged(new SettingsUnknownListener(this));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.antivirus_settings_menu, menu);
		return(super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Cancel finishes without saving. Done saves, broadcasts and finishes. Any other item only
		// reaches the super call.
		switch (item.getItemId())
		{
			case R.id.Antivirus_Menu_Settings_Cancel:
			{
				this.getBack();
				break;
			}
			case R.id.Antivirus_Menu_Settings_Done:
			{
				this.saveAndGetBack();
				break;
			}
		}
		return(super.onOptionsItemSelected(item));
	}
	
	@Override
	public boolean onKeyDown(int iKeyCode , KeyEvent keyEvent)
	{
		boolean bBack = false;
		// Back always saves before finishing. Other keys return false without being passed to
		// super.
		if (iKeyCode == KeyEvent.KEYCODE_BACK)
		{
			this.saveAndGetBack();
			bBack = true;
		}
		return(bBack);
	}

	/*SETTERS AND GETTERS*/
	
	private void LoadSettings()
	{	
		// Fresh lists on each load. Each group gets four items in fixed order (SMS, MMS, incoming
		// calls, outgoing calls), keyed from the stored flag, which defaults to allow when
		// missing. Each value is the display name from setName(String), and the listeners later
		// match against that name.
		this.myKnownSelected = new ArrayList();
		this.myUnknownSelected = new ArrayList();
		
		this.chboxBlockCLIR.setChecked(
				this.mySettings.getBoolean("AntispamBlockCLIR", false));
		
		this.myKnownSelections[0].setText(
				this.setText(this.mySettings.getBoolean("AntispamBlockKnownSMS", false), 
						"AntispamBlockKnownSMS"));
		this.myKnownSelected.add(
				new SelectableItem<Integer, String>(
						this.toInt(this.mySettings.getBoolean("AntispamBlockKnownSMS", false)), 
						this.setName("AntispamBlockKnownSMS")));
		this.myKnownSelections[1].setText(
				this.setText(this.mySettings.getBoolean("AntispamBlockKnownMMS", false), 
						"AntispamBlockKnownMMS"));
		this.myKnownSelected.add(
				new SelectableItem<Integer, String>(
						this.toInt(this.mySettings.getBoolean("AntispamBlockKnownMMS", false)), 
						this.setName("AntispamBlockKnownMMS")));
		this.myKnownSelections[2].setText(
				this.setText(this.mySettings.getBoolean("AntispamBlockKnownInCalls", false), 
						"AntispamBlockKnownInCalls"));
		this.myKnownSelected.add(
				new SelectableItem<Integer, String>(
						this.toInt(this.mySettings.getBoolean("AntispamBlockKnownInCalls", false)), 
						this.setName("AntispamBlockKnownInCalls")));
		this.myKnownSelections[3].setText(
				this.setText(this.mySettings.getBoolean("AntispamBlockKnownOutCalls", false), 
						"AntispamBlockKnownOutCalls"));
		this.myKnownSelected.add(
				new SelectableItem<Integer, String>(
						this.toInt(this.mySettings.getBoolean("AntispamBlockKnownOutCalls", false)), 
						this.setName("AntispamBlockKnownOutCalls")));
		
		this.myUnknownSelections[0].setText(
				this.setText(this.mySettings.getBoolean("AntispamBlockUnknownSMS", false), 
						"AntispamBlockUnknownSMS"));
		this.myUnknownSelected.add(
				new SelectableItem<Integer, String>(
						this.toInt(this.mySettings.getBoolean("AntispamBlockUnknownSMS", false)), 
						this.setName("AntispamBlockUnknownSMS")));
		this.myUnknownSelections[1].setText(
				this.setText(this.mySettings.getBoolean("AntispamBlockUnknownMMS", false), 
						"AntispamBlockUnknownMMS"));
		this.myUnknownSelected.add(
				new SelectableItem<Integer, String>(
						this.toInt(this.mySettings.getBoolean("AntispamBlockUnknownMMS", false)), 
						this.setName("AntispamBlockUnknownMMS")));
		this.myUnknownSelections[2].setText(
				this.setText(this.mySettings.getBoolean("AntispamBlockUnknownInCalls", false), 
						"AntispamBlockUnknownInCalls"));
		this.myUnknownSelected.add(
				new SelectableItem<Integer, String>(
						this.toInt(this.mySettings.getBoolean("AntispamBlockUnknownInCalls", false)), 
						this.setName("AntispamBlockUnknownInCalls")));
		this.myUnknownSelections[3].setText(
				this.setText(this.mySettings.getBoolean("AntispamBlockUnknownOutCalls", false), 
						"AntispamBlockUnknownOutCalls"));
		this.myUnknownSelected.add(
				new SelectableItem<Integer, String>(
						this.toInt(this.mySettings.getBoolean("AntispamBlockUnknownOutCalls", false)), 
						this.setName("AntispamBlockUnknownOutCalls")));
	}
	
	private void SaveSettings()
	{
		this.mySettings.putBoolean("AntispamBlockCLIR", this.chboxBlockCLIR.isChecked());
		
		// Expects the four items in LoadSettings order, so indexes 0 to 3 map to SMS, MMS,
		// incoming calls and outgoing calls. A shorter non-empty list would throw
		// IndexOutOfBoundsException.
		if ((this.myKnownSelected != null) && (!this.myKnownSelected.isEmpty()))
		{
			this.mySettings.putBoolean("AntispamBlockKnownSMS", this.toBool(
					(Integer)((SelectableItem)this.myKnownSelected.get(0)).key));
			this.mySettings.putBoolean("AntispamBlockKnownMMS", this.toBool(
					(Integer)((SelectableItem)this.myKnownSelected.get(1)).key));
			this.mySettings.putBoolean("AntispamBlockKnownInCalls", this.toBool(
					(Integer)((SelectableItem)this.myKnownSelected.get(2)).key));
			this.mySettings.putBoolean("AntispamBlockKnownOutCalls", this.toBool(
					(Integer)((SelectableItem)this.myKnownSelected.get(3)).key));
		}
		
		if ((this.myUnknownSelected != null) && (!this.myUnknownSelected.isEmpty()))
		{
			this.mySettings.putBoolean("AntispamBlockUnknownSMS", this.toBool(
					(Integer)((SelectableItem)this.myUnknownSelected.get(0)).key));
			this.mySettings.putBoolean("AntispamBlockUnknownMMS", this.toBool(
					(Integer)((SelectableItem)this.myUnknownSelected.get(1)).key));
			this.mySettings.putBoolean("AntispamBlockUnknownInCalls", this.toBool(
					(Integer)((SelectableItem)this.myUnknownSelected.get(2)).key));
			this.mySettings.putBoolean("AntispamBlockUnknownOutCalls", this.toBool(
					(Integer)((SelectableItem)this.myUnknownSelected.get(3)).key));
		}
	}
	
	private void getBack()
	{
		this.finish();
	}
	
	private void saveAndGetBack()
	{
		this.SaveSettings();
		// setPackage limits delivery to receivers inside this app's package.
		Intent i = new Intent("BROADCAST_ANTISPAM_UPDATE_SETTINGS").setPackage(this.getPackageName());
		// A failed broadcast is only logged, and the activity still finishes with the settings
		// already saved.
		try 
		{ this.sendBroadcast(i); } 
		catch (Exception e)
		{ Log.e("Ems","-AntispamSettingsActivity saveAndGetBack catch"); }
		this.finish();
	}
	
	private String setColor(boolean state)
	{
		int colorAllow = this.getResources().getColor(R.color.dark_green);
		int colorBlock = this.getResources().getColor(R.color.dark_red);
		// Integer.toHexString of an ARGB int gives eight digits when alpha is at least 0x10, and
		// substring(2) drops the alpha pair. For example, ff336699 becomes 336699.
		String hexColorAllow = Integer.toHexString(colorAllow).substring(2);
		String hexColorBlock = Integer.toHexString(colorBlock).substring(2);
		
		String color = "#"; 
		// false (allow) takes the dark_green resource, and true (block) takes the dark_red one.
		if (!state)
		{ color = color + hexColorAllow; }
		else
		{ color = color + hexColorBlock; }
		return color;		
	}
	
	/**
	 * Maps indexes 0 to 3 to the same display names as setName(String), and any other id gives an
	 * empty string.
	 */
	private String setName(int id)
	{
		String name = ""; 
		switch (id)
		{
			case 0:
			{
				name = this.getString(R.string.Antispam_CheckBox_BlockSMS);
				break;
			}
			case 1:
			{
				name = this.getString(R.string.Antispam_CheckBox_BlockMMS);
				break;
			}
			case 2:
			{
				name = this.getString(R.string.Antispam_CheckBox_BlockInCalls);
				break;
			}
			case 3:
			{
				name = this.getString(R.string.Antispam_CheckBox_BlockOutCalls);
				break;
			}
			default:break;
		}
		return name;
	}
	
	/**
	 * Known and unknown keys share names, so both groups show the same four labels. An
	 * unrecognized key gives an empty string.
	 */
	private String setName(String id)
	{
		String name = "";
		if(("AntispamBlockKnownSMS".equals(id)) || 
				("AntispamBlockUnknownSMS".equals(id))) 
		{
			name = this.getString(R.string.Antispam_CheckBox_BlockSMS);
		} 
		else if (("AntispamBlockKnownMMS".equals(id)) || 
				("AntispamBlockUnknownMMS".equals(id))) 
		{
			name = this.getString(R.string.Antispam_CheckBox_BlockMMS);
		}
		else if (("AntispamBlockKnownInCalls".equals(id)) || 
				("AntispamBlockUnknownInCalls".equals(id))) 
		{
			name = this.getString(R.string.Antispam_CheckBox_BlockInCalls);
		}
		else if (("AntispamBlockKnownOutCalls".equals(id)) || 
				("AntispamBlockUnknownOutCalls".equals(id))) 
		{
			name = this.getString(R.string.Antispam_CheckBox_BlockOutCalls);
		}

		return name;
	}
	
	/**
	 * true means blocked, matching key 1 in the option lists.
	 */
	private String setState(boolean state)
	{
		String block = this.getString(R.string.Antispam_AddRulesDialog_Block);
		String allow = this.getString(R.string.Antispam_AddRulesDialog_Allow);
	
		if (state)
		{
			return block;
		}
		else
		{
			return allow;
		}	
	}
	
	/**
	 * Produces the same colored state text as the String overload, and only the name lookup
	 * differs. resetFields calls it with id 0.
	 */
	private Spanned setText(boolean state, int id)
	{
		String text = TEXT_MASK;
		text = text.replace(NAME_MASK, this.setName(id));
		text = text.replace(COLOR_MASK, this.setColor(state));
		text = text.replace(STATE_MASK, this.setState(state));
		
		return (Html.fromHtml(text));
	}
	
	Spanned setText(boolean state, String id)
	{
		String text = TEXT_MASK;
		text = text.replace(NAME_MASK, this.setName(id));
		text = text.replace(COLOR_MASK, this.setColor(state));
		text = text.replace(STATE_MASK, this.setState(state));
		
		return (Html.fromHtml(text));
	}
	
	/**
	 * Unboxes the value, so null would throw. Any value other than 1 maps to false.
	 */
	private boolean toBool(Integer value)
	{
		if (value == TRUE_VALUE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private Integer toInt(boolean value)
	{
		if (value)
		{
			return TRUE_VALUE;
		}
		else
		{
			return FALSE_VALUE;
		}
	}
	
	/**
	 * Returns a new list of the items whose key is 1, in their original order. A null list gives
	 * an empty list.
	 */
	protected List filterSelected(List list)
	{
		List selected = new ArrayList();
		if (list != null)
		{
			for (Iterator i = list.iterator(); i.hasNext();)
			{
				SelectableItem e = (SelectableItem)i.next();
				if (((Integer)e.key) == TRUE_VALUE)
				{
					selected.add(e);
				}
			}
		}
		return selected;
	}
	
	/**
	 * Sets every item's key to 0 and every label to the allow text. The listeners call this before
	 * marking the new selection, so unselected options end up allowed.
	 */
	protected void resetFields(List items, TextView [] labels)
	{
		for (Iterator i = items.iterator(); i.hasNext();)
		{
			((SelectableItem)i.next()).key = FALSE_VALUE;
		}
		
		for (int i = 0; i < labels.length; i++)
		{
			labels[i].setText(setText(false, FALSE_VALUE));
		}
	}
}
