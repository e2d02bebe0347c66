/*
 * Holds an optional header and a body, which SmsSender sends as separate texts.
 */
package com.quanorix.ems.antitheft.core;

public class SmsPayload {
  public String header;
  public String body;
}
