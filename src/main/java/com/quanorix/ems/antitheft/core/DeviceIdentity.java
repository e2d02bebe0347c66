package com.quanorix.ems.antitheft.core;

import android.content.Context;

import java.io.Serializable;

/**
 * A representation of all device identities. It can find out whether a given {@link SimCardRecord} is
 * the same as device's current {@link SimCardRecord}, or not.
 */
public class DeviceIdentity extends SimCardRecord implements Serializable {
  protected DeviceIdentity(String p_imsi, String p_serial) {
    // Note that garbage may be passed here, as long as it was parsed as #imsi# or #serialNumber# tokens.
    super.imsi = p_imsi;
    super.serialNumber = p_serial;
  }

  /**
   * Create a SimCardRecord containing an IMSI and SerialNumber extracted from the given String.
   *
   * @param text input data
   * @return a SimCardRecord object, or null if parsing failed.
   */
  public static SimCardRecord parse(String text) {
    DeviceIdentity simCard = null;

    if (text != null) {
      // Tokens are #imsi#_#serial_number#
      String[] tokens = text.split("_");
      if (tokens != null && tokens.length == 2) {
        simCard = new DeviceIdentity(unknownToZeros(tokens[0]), unknownToZeros(tokens[1]));
      }
    }

    return simCard;
  }

  private static String unknownToZeros(String element) {
    return "?".equals(element) ? "000000000000000" : element;
  }

  public int matchesDevice(SimCardRecord src, Context context) {
    int MATCH = 0;
    int MISMATCH = -1;

    if (serialNumber.equals(src.serialNumber)) {
      // Compare serial numbers.
      return MATCH;
    }

    return MISMATCH;
  }

  @Override
  public String getImsi() {
    return super.getImsi();
  }

  @Override
  public String getSerialNumber() {
    return super.getSerialNumber();
  }

  public SimCardRecord copy() {
    return new DeviceIdentity(getImsi(), getSerialNumber());
  }

  @Override
  public int compareTo(Object that, Context context) {
    return matchesDevice((SimCardRecord) that, context);
  }

  @Override
  public Object shallowCopy() {
    return copy();
  }
}
