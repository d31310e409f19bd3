/*
 * Holds two protocol text values as plain strings.
 */
package com.melnetec.sxttpjc.model;

public class PrivacyProtocolEntity {
    public String privacyProtocalValue;
    public String userProtocalValue;
}
