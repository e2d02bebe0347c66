/*
 * Keeps one shared list of antispam rules in memory and moves it to and from the private file
 * RulesList.lst. Saving writes each rule as its entries block, a flag byte and its contact.
 * Loading first parses a tagged layout of URI records and inline contact records through
 * readFromFile and parseRules. When that yields no rule, it walks the data buffer that loadData
 * fills, reading it in the entries, flags, contact layout. addRule, replaceRule and removeAt edit
 * the list, and getSelectedItems sorts it by display name before handing it out.
 */
package com.quanorix.ems.antispam;

import android.content.Context;
import android.net.Uri;

import com.quanorix.ems.LogFile;
import com.quanorix.ems.library.Contact;
import com.quanorix.ems.library.ContactListStorage;
import com.quanorix.ems.library.ListSelection;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;
import com.quanorix.ems.library.SelectableItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Singleton that keeps the antispam rules in memory and persists them to RulesList.lst.
 * saveSelection saves, loadSelection loads, getSelectedItems sorts and returns, and clearSelection
 * empties the list.
 */
public class AntispamRulesListManager extends ContactListStorage implements ListSelection {
  /**
   * Created lazily by getInstance; the context from the first call is the one every later call
   * shares.
   */
  private static AntispamRulesListManager instance = null;
  /**
   * Holds AntispamRule objects. getSelectedItems sorts this list in place and returns the list
   * itself, so callers see and change the same list.
   */
  final List rules;
  /**
   * Used to open the file, resolve contacts and get the display names for sorting and duplicate
   * checks.
   */
  final Context context;

  private AntispamRulesListManager(Context context) {
    super("RulesList.lst", "RulesList.lst", context);
    this.rules = new ArrayList();
    this.context = context;
  }

  /**
   * Reads the single flag byte at position into base and returns the index just after it, where
   * readContactAt starts.
   */
  private int readLegacyFlags(int position, AntispamRulesListBase base) {
    byte flags = this.data[position];
    this.applyFlags(flags, base);
    ++position;
    return position;
  }

  // Tag 111: a single text entry, tag 112: a list of numeric entries.
  private int readLegacyEntries(int position, List entries) {
    // Returns -1 when there is nothing to fill or no data, which ends the legacy loop in
    // loadSelection. An unknown tag returns position unchanged, so that byte is then read as the
    // flag byte.
    if(entries == null) {
      position = -1;
    } else if(this.data == null) {
      position = -1;
    } else if(this.data[position] == 111) {
      // Skips the tag and the byte after it, which writeEntries fills with 1, to reach the
      // two-byte length.
      position += 2;
      short length = this.readShort(this.data, position);
      position += 2;
      // Decoded with the platform default charset, matching getBytes() in writeEntries.
      String text = new String(this.data, position, length);
      position += length;
      // Key -120 marks a text entry; writeEntries checks the same marker to choose the 111 layout.
      SelectableItem item = new SelectableItem(Integer.valueOf(-120), text);
      entries.add(item);
    } else if(this.data[position] == 112) {
      byte[] bytes = this.data;
      ++position;
      // The count is an unsigned byte, so up to 255 entries read back.
      int count = bytes[position] & 0xff;
      ++position;

      for(int index = 0; index < count; ++index) {
        short number = this.readShort(this.data, position);
        // An entry stored as -1 is not added, but its two bytes are still consumed, so later
        // entries stay aligned.
        if(number != -1) {
          SelectableItem item = new SelectableItem(Integer.valueOf(number), "");
          entries.add(item);
        }

        position += 2;
      }
    }

    return position;
  }

  /**
   * Reads one inline contact record starting at its flag byte: the flags, a two-byte name length,
   * the name, then tagged fields. It returns the index where the field loop stopped, which is the
   * next record's type byte or bytes.length. It returns -1 for null data and -2 when position is
   * outside the data.
   */
  private int readContactRecord(byte[] bytes, int position, List result) {
    int next;
    if(bytes == null) {
      next = -1;
    } else {
      if(position >= 0 && position < bytes.length) {
        AntispamRulesListData rule = (AntispamRulesListData)this.applyFlagsOnBase(bytes[position], new AntispamRulesListData());
        short nameLength = this.readShort(bytes, position + 1);
        int nameStart = position + 3;
        String name = new String(bytes, nameStart, nameLength);
        Contact.Address address = null;
        List phoneNumbers = new ArrayList();
        List emails = new ArrayList();
        List addresses = new ArrayList();

        // Each field: tag byte, length (short), text; tags 0 and 1 start the next record.
        for(next = nameStart + nameLength; next < bytes.length && bytes[next] != 0 && bytes[next] != 1; ) {
          short fieldLength = this.readShort(bytes, next + 1);
          int fieldStart = next + 3;
          String value = new String(bytes, fieldStart, fieldLength);
          // Tag 2 is a phone number and tag 3 an email. Tags 4 to 9 fill one shared address: 4 PO
          // box, 5 street, 6 city, 7 region, 8 post code, 9 country. A repeated address tag
          // overwrites the earlier value.
          if(bytes[next] == 2) {
            phoneNumbers.add(value);
          } else if(bytes[next] == 3) {
            emails.add(value);
          } else if(bytes[next] == 4) {
            if(address == null) {
              address = new Contact.Address();
            }

            address.setPobox(value);
          } else if(bytes[next] == 6) {
            if(address == null) {
              address = new Contact.Address();
            }

            address.setCity(value);
          } else if(bytes[next] == 9) {
            if(address == null) {
              address = new Contact.Address();
            }

            address.setCountry(value);
          } else if(bytes[next] == 8) {
            if(address == null) {
              address = new Contact.Address();
            }

            address.setPostCode(value);
          } else if(bytes[next] == 7) {
            if(address == null) {
              address = new Contact.Address();
            }

            address.setRegion(value);
          } else if(bytes[next] == 5) {
            if(address == null) {
              address = new Contact.Address();
            }

            address.setStreet(value);
          }

          // Any other tag is skipped by its length. Example: a field whose tag is at 40 with
          // length 5 has its text at 43 to 47, and the next tag is read at 48.
          next = fieldStart + fieldLength;
        }

        if(address != null) {
          addresses.add(address);
        }

        // Lists that stayed empty are passed as null rather than as empty arrays.
        rule.myContact = Contact.createFrom(name,
            phoneNumbers.size() != 0 ? (String[])phoneNumbers.toArray(new String[phoneNumbers.size()]) : null,
            emails.size() != 0 ? (String[])emails.toArray(new String[emails.size()]) : null,
            addresses.size() != 0 ? (Contact.Address[])addresses.toArray(new Contact.Address[addresses.size()]) : null);
        result.add(rule);
        return next;
      }

      next = -2;
    }

    return next;
  }

  /**
   * Bit 1 allows SMS, 2 MMS, 4 incoming calls and 8 outgoing calls. Set bits only switch flags on;
   * clear bits leave them as they are. Example: 0x05 allows SMS and incoming calls. A null base is
   * returned as is.
   */
  private AntispamRulesListBase applyFlags(byte flags, AntispamRulesListBase base) {
    if(base != null) {
      if((flags & 4) == 4) {
        base.bAllowInCall = true;
      }

      if((flags & 2) == 2) {
        base.bAllowMms = true;
      }

      if((flags & 8) == 8) {
        base.bAllowOutCall = true;
      }

      if((flags & 1) == 1) {
        base.bAllowSms = true;
      }
    }

    return base;
  }

  private AntispamRule createRule(AntispamRulesListBase base) {
    return new AntispamRule(base);
  }

  public static AntispamRulesListManager getInstance(Context context) {
    if(instance == null) {
      instance = new AntispamRulesListManager(context);
    }

    return instance;
  }

  /**
   * Reads the whole file into one array sized from its channel and hands it to parseRules. It
   * returns null on a short read or on an IOException, including a missing file. loadRules treats
   * that the same as an empty result.
   */
  private List readFromFile(String fileName) {
    List result = null;

    try {
      LogController.getInstance().logEvent(2, LogConstants.TRACE, LogConstants.ANTISPAM, "AntispamRulesListManager.readFromFile() += entering method ...");
      FileInputStream stream = this.context.openFileInput(fileName);
      int length = (int)stream.getChannel().size();
      byte[] bytes = new byte[length];
      if(stream.read(bytes, 0, length) != length) {
        stream.close();
        LogController.getInstance().logEvent(2, LogConstants.WARNING, LogConstants.ANTISPAM, "AntispamRulesListManager.readFromFile() == _readCount != fileLen ");
        LogController.getInstance().logEvent(2, LogConstants.TRACE, LogConstants.ANTISPAM, "AntispamRulesListManager.readFromFile() -= leaving method (null)...");
      } else {
        stream.close();
        LogController.getInstance().logEvent(2, LogConstants.TRACE, LogConstants.ANTISPAM, "AntispamRulesListManager.readFromFile() -= leaving method ...");
        result = this.parseRules(bytes);
      }
    } catch (IOException e) {
      e.printStackTrace();
      LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamRulesListManager.readFromFile() == A IOException was thrown");
      LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamRulesListManager.readFromFile() == IOException:message = " + e.getMessage());
      LogController.getInstance().logEvent(2, LogConstants.ERROR, LogConstants.ANTISPAM, "AntispamRulesListManager.readFromFile() == IOException:stackTrace = " + LogController.stackTraceToString(e.getStackTrace()));
    }

    return result;
  }

  // Record type 0 holds a contact URI, record type 1 holds inline contact fields.
  private List parseRules(byte[] bytes) {
    // Stays null for null or empty input.
    ArrayList result = null;
    if(bytes != null && bytes.length >= 1) {
      LogController.getInstance().logEvent(2, LogConstants.TRACE, LogConstants.ANTISPAM, "AntispamRulesListManager.parse() += entering method ...");
      result = new ArrayList();
      int position = 0;

      // Each record starts with a type byte, which is consumed here so the reader gets the
      // position of the flag byte. Any other type byte ends the parse and keeps the rules read so
      // far.
      while(position < bytes.length) {
        if(bytes[position] == 0) {
          ++position;
          position = this.readPhoneRecord(bytes, position, result);
          continue;
        }

        if(bytes[position] != 1) {
          break;
        }

        ++position;
        position = this.readContactRecord(bytes, position, result);
      }

      LogController.getInstance().logEvent(2, LogConstants.TRACE, LogConstants.ANTISPAM, "AntispamRulesListManager.parse() += leaving method ...");
      return result;
    }

    return result;
  }

  /**
   * Writes only the flag byte; entries and contact are written separately, in the order
   * saveSelection uses.
   */
  private boolean writeRule(AntispamRule rule) {
    boolean written;

    try {
      this.outputStream.write(this.encodeFlags(rule));
      written = true;
    } catch (Exception e) {
      if(LogFile.logEnabled) {
        e.printStackTrace();
      }

      // Any write failure becomes false, which makes saveSelection stop.
      written = false;
    }

    return written;
  }

  /**
   * True only if the tagged file yields at least one rule. Otherwise loadSelection falls back to
   * the legacy layout.
   */
  private boolean loadRules(List result) {
    boolean loaded = false;

    try {
      List stored = this.readFromFile("RulesList.lst");
      if(stored != null && !stored.isEmpty()) {
        Iterator iterator = stored.iterator();

        while(iterator.hasNext()) {
          AntispamRulesListBase base = (AntispamRulesListBase)iterator.next();
          AntispamRule rule = this.createRule(base);
          result.add(rule);
        }

        loaded = true;
      } else {
        loaded = false;
      }
    } catch (Exception e) {
      if(LogFile.logEnabled) {
        e.printStackTrace();
      }
    }

    return loaded;
  }

  /**
   * The inverse of applyFlags. Example: a rule allowing SMS and outgoing calls encodes as 1 | 8 =
   * 9.
   */
  private byte encodeFlags(AntispamRule rule) {
    byte flags = 0;
    if(rule.isAllowInCall()) {
      flags = (byte)4;
    }

    if(rule.isAllowMms()) {
      flags |= 2;
    }

    if(rule.isAllowOutCall()) {
      flags |= 8;
    }

    return rule.isAllowSms() ? (byte)(flags | 1) : flags;
  }

  /**
   * Reads one URI record: a flag byte, a two-byte length and the URI text, which it resolves to a
   * device contact. A URI that resolves to no contact drops the rule, but the position still moves
   * past the record. It returns -1 for null data and -2 when position is outside the data.
   */
  private int readPhoneRecord(byte[] bytes, int position, List result) {
    int next;
    if(bytes == null) {
      next = -1;
    } else if(position >= 0 && position < bytes.length) {
      AntispamRulesListData rule = (AntispamRulesListData)this.applyFlagsOnBase(bytes[position], new AntispamRulesListData());
      short length = this.readShort(bytes, position + 1);
      rule.myContact = Contact.createFrom(this.context, Uri.parse(new String(bytes, position + 3, length)));
      if(rule.myContact != null) {
        result.add(rule);
      }

      // Example: flags at 1 and a length of 20 put the text at 4 to 23, so next = 1 + 2 + 20 + 1 =
      // 24.
      next = position + 2 + length + 1;
    } else {
      next = -2;
    }

    return next;
  }

  /**
   * Same bit mapping as applyFlags; used by both tagged record readers.
   */
  private AntispamRulesListBase applyFlagsOnBase(byte flags, AntispamRulesListBase base) {
    if(base != null) {
      if((flags & 4) == 4) {
        base.bAllowInCall = true;
      }

      if((flags & 2) == 2) {
        base.bAllowMms = true;
      }

      if((flags & 8) == 8) {
        base.bAllowOutCall = true;
      }

      if((flags & 1) == 1) {
        base.bAllowSms = true;
      }
    }

    return base;
  }

  /**
   * Writes a rule's entries in the layout readLegacyEntries reads. When the first entry's key is
   * -120 it writes tag 111, a 1, a two-byte length and the text. Otherwise it writes tag 112, a
   * count byte and each key as a short. An empty list writes nothing and still returns true.
   */
  private boolean writeEntries(List entries) {
    boolean written = false;

    try {
      if(entries.size() != 0) {
        if(((Integer)((SelectableItem)entries.get(0)).key).intValue() == -120) {
          this.outputStream.write(111);
          this.outputStream.write(1);
          byte[] bytes = ((String)((SelectableItem)entries.get(0)).value).getBytes();
          short length = (short)bytes.length;
          this.outputStream.write(this.shortToBytes(length));
          this.outputStream.write(bytes);
        } else {
          this.outputStream.write(112);
          this.outputStream.write((byte)entries.size());
          Iterator iterator = entries.iterator();

          while(iterator.hasNext()) {
            short number = ((Integer)((SelectableItem)iterator.next()).key).shortValue();
            this.outputStream.write(this.shortToBytes(number));
          }
        }
      }

      written = true;
    } catch (Exception e) {
    }

    return written;
  }

  /**
   * The sorted rules; loads the file first when none are in memory (a process started by a
   * broadcast).
   */
  public List getRules() {
    if(this.rules.isEmpty()) {
      this.loadSelection(true);
    }

    return this.getSelectedItems();
  }

  /**
   * Checks rule against every stored rule with AntispamRule.compareTo(rule, context). The skipped
   * rule is excluded by identity, so replaceRule does not clash with the rule it replaces. A null
   * skipped excludes nothing.
   */
  private boolean isDuplicate(AntispamRule rule, AntispamRule skipped) {
    for(int index = 0; index < this.rules.size(); ++index) {
      AntispamRule stored = (AntispamRule)this.rules.get(index);
      if(stored != skipped && stored.compareTo(rule, this.context) == 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * False if a rule with the same phone numbers is already there.
   */
  public boolean addRule(AntispamRule rule) {
    if(this.isDuplicate(rule, null)) {
      return false;
    }

    return this.rules.add(rule);
  }

  /**
   * False if oldRule is not in the list or another rule has the new rule's phone numbers.
   */
  public boolean replaceRule(AntispamRule oldRule, AntispamRule newRule) {
    // indexOf finds oldRule by equals. The new rule takes its slot, so the order holds until the
    // next sort.
    int index = this.rules.indexOf(oldRule);
    if(index < 0 || this.isDuplicate(newRule, oldRule)) {
      return false;
    }

    this.rules.set(index, newRule);
    return true;
  }

  /**
   * The index refers to the list's current order, which getSelectedItems sets by name.
   * Out-of-range indexes, including -1, return false.
   */
  public boolean removeAt(int index) {
    if(index < 0 || index >= this.rules.size()) {
      return false;
    }

    this.rules.remove(index);
    return true;
  }

  @Override
  public boolean saveSelection() {
    try {
      // Mode 0 opens the file privately and truncates it, so the rules in memory replace whatever
      // the file held.
      this.outputStream = this.context.openFileOutput("RulesList.lst", 0);
    } catch (FileNotFoundException e) {
      if(LogFile.logEnabled) {
        e.printStackTrace();
      }

      return false;
    }

    // With no rules the loop never runs: an empty file is written and false is returned.
    boolean saved = false;

    // Each rule is written as entries, flag byte, then contact, the order loadSelection's legacy
    // path reads. The first failing step stops the loop with saved false, and the rules written
    // before it stay in the file.
    for(int index = 0; index < this.rules.size(); ++index) {
      saved = false;
      if(!this.writeEntries(((AntispamRule)this.rules.get(index)).getEntries())) {
        break;
      }

      if(!this.writeRule((AntispamRule)this.rules.get(index))) {
        break;
      }

      saved = this.writeContact(((AntispamRule)this.rules.get(index)).getContact());
      if(!saved) {
        break;
      }
    }

    try {
      // The stream is closed whether or not the writes succeeded.
      this.outputStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return saved;
  }

  @Override
  public boolean loadSelection(boolean replace) {
    boolean loaded = false;
    if(this.loadData()) {
      ArrayList loadedRules = new ArrayList();
      loaded = this.loadRules(loadedRules);
      if(!loaded) {
        // Fall back to the legacy layout: entries, flag byte, contact.
        int position = 0;

        while(position != -1 && position < this.data.length) {
          ArrayList entries = new ArrayList();
          // Returns the position of the flag byte. readLegacyFlags consumes that byte, then
          // readContactAt reads the contact after it.
          int flagsPosition = this.readLegacyEntries(position, entries);
          if(flagsPosition == -1) {
            break;
          }

          AntispamRulesListData ruleData = new AntispamRulesListData();
          SelectableItem contactItem = this.readContactAt(this.readLegacyFlags(flagsPosition, ruleData));
          // The item's key holds the index where the contact ended; the next rule starts one byte
          // later.
          int contactEnd = ((Integer)contactItem.key).intValue();
          // a device contact that can no longer be found drops its own rule only
          if(contactItem.value != null) {
            loadedRules.add(new AntispamRule((Contact)contactItem.value, entries, ruleData));
            loaded = true;
          }

          position = contactEnd + 1;
        }
      }

      if(replace && loaded) {
        this.rules.clear();
        this.rules.addAll(loadedRules);
      } else if(loaded) {
        this.rules.addAll(loadedRules);
      }

      this.releaseData();
    }

    return loaded;
  }

  @Override
  public List getSelectedItems() {
    // Re-sorts by display name on every call, then returns the live list, not a copy.
    Collections.sort(this.rules, new AntispamRuleNameComparator(this));
    return this.rules;
  }

  @Override
  public void clearSelection() {
    // Clears memory only; the file changes on the next saveSelection.
    this.rules.clear();
  }
}
