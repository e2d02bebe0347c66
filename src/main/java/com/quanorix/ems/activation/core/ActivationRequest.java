/*
 * Collects activation request fields in a fixed 15-slot array. Each slot holds a SelectableItem
 * pairing a node name with a nested SelectableItem of value and FieldType. Setters overwrite their
 * slot and unset slots stay null. RegisteringRequestBuilder walks the array in index order, so the
 * index fixes the order of the nodes. Slot 9 is shared by the market activation, market renewal
 * and auxiliary setters, so the last of those calls wins.
 */
package com.quanorix.ems.activation.core;

import com.quanorix.ems.library.SelectableItem;

public class ActivationRequest {
    private SelectableItem[] params = null;

    public ActivationRequest() {
        // Indices 0 to 14 are each written by exactly one setter, except index 9, which three
        // setters share.
        params = new SelectableItem[15];
    }

    /**
     * Identification code type.
     */
    public int getUidType() {
        // Parses the decimal string stored by setUidType. If setUidType was never called, slot 0
        // is null and this throws NullPointerException.
        return Integer.parseInt((String) ((SelectableItem) params[0].value).key);
    }

    /**
     * Identification code type.
     *
     * @param uidType what to expect in the SerialNumber field, stored as a decimal value.
     */
    public void setUidType(int uidType) {
        String val = String.valueOf(uidType);
        params[0] = new SelectableItem("UidType", new SelectableItem(val, FieldType.DWORD));
    }

    /**
     * Login.
     */
    public void setLicenseUsername(String licenseUsername) {
        params[13] = new SelectableItem("LicenseUsername", new SelectableItem(licenseUsername, FieldType.STRING));
    }

    /**
     * ANDROID MARKET ACTIVATION
     */
    public void setMarketActivation(String ticket, String fingerprint) {
        // Both placeholders are replaced with String.replace, which substitutes every occurrence.
        // A null ticket or fingerprint throws NullPointerException. This template differs from the
        // renewal one only in ACTION="ACTIVATE".
        final String template = "<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<AUX>\n<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"ACTIVATE\">\n<ANDROID_MARKET_TICKET>[TICKET_VAL]</ANDROID_MARKET_TICKET>\n<FINGERPRINT>[FINGERPRINT_VAL]</FINGERPRINT>\n</ACTIVATION_SOURCE>\n</AUX>]]>\n";

        String xml = template.replace("[TICKET_VAL]", ticket).replace("[FINGERPRINT_VAL]", fingerprint);
        params[9] = new SelectableItem("AuxilliaryParams", new SelectableItem(xml, FieldType.XML));
    }

    /**
     * Product identification.
     */
    public void setProduct(int product) {
        // The number is stored as decimal text but typed STRING, unlike the uid type and custom
        // code, which are typed DWORD.
        String val = String.valueOf(product);
        params[6] = new SelectableItem("Product", new SelectableItem(val, FieldType.STRING));
    }

    /**
     * Password.
     */
    public void setLicensePassword(String licensePassword) {
        params[14] = new SelectableItem("LicensePassword", new SelectableItem(licensePassword, FieldType.STRING));
    }

    /**
     * ANDROID MARKET RENEWAL
     */
    public void setMarketRenewal(String ticket, String fingerprint) {
        // Same layout as setMarketActivation with ACTION="RENEWAL"; it overwrites the same slot 9.
        final String template = "<![CDATA[<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<AUX>\n<ACTIVATION_SOURCE TYPE=\"ANDROIDMARKET\" ACTION=\"RENEWAL\">\n<ANDROID_MARKET_TICKET>[TICKET_VAL]</ANDROID_MARKET_TICKET>\n<FINGERPRINT>[FINGERPRINT_VAL]</FINGERPRINT>\n</ACTIVATION_SOURCE>\n</AUX>]]>\n";

        String xml = template.replace("[TICKET_VAL]", ticket).replace("[FINGERPRINT_VAL]", fingerprint);
        params[9] = new SelectableItem("AuxilliaryParams", new SelectableItem(xml, FieldType.XML));
    }

    /**
     * Returns the internal array itself, so changes made through it alter this request.
     */
    public SelectableItem[] getParams() {
        return params;
    }

    /**
     * Custom code, stored as a hex string.
     */
    public void setCustomCode(int customCode) {
        // Integer.toHexString gives lowercase hex with no prefix: 255 becomes "ff", and -1 becomes
        // "ffffffff" as a two's-complement value.
        String val = Integer.toHexString(customCode);
        params[11] = new SelectableItem("CustomCode", new SelectableItem(val, FieldType.DWORD));
    }

    /**
     * Serial number.
     */
    public void setSerialNumber(String serialNumber) {
        params[1] = new SelectableItem("SerialNumber", new SelectableItem(serialNumber, FieldType.STRING));
    }

    /**
     * Client country.
     */
    public void setCountryCode(String countryCode) {
        params[2] = new SelectableItem("CountryCode", new SelectableItem(countryCode, FieldType.STRING));
    }

    /**
     * Registrant e-mail address.
     */
    public void setEmailAddress(String emailAddress) {
        params[3] = new SelectableItem("EmailAddress", new SelectableItem(emailAddress, FieldType.STRING));
    }

    /**
     * The client device model.
     */
    public void setNote(String note) {
        params[4] = new SelectableItem("Note", new SelectableItem(note, FieldType.STRING));
    }

    public void setICode(String lnsCode) {
        params[12] = new SelectableItem("ICode", new SelectableItem(lnsCode, FieldType.STRING));
    }

    /**
     * Operating system.
     */
    public void setPlatform(String platform) {
        params[5] = new SelectableItem("Platform", new SelectableItem(platform, FieldType.STRING));
    }

    /**
     * Product version.
     */
    public void setVersion(String version) {
        params[7] = new SelectableItem("Version", new SelectableItem(version, FieldType.STRING));
    }

    /**
     * Locale code.
     */
    public void setLocaleCode(String localeCode) {
        params[8] = new SelectableItem("LocaleCode", new SelectableItem(localeCode, FieldType.STRING));
    }

    /**
     * EV code.
     */
    public void setEvCode(String evCode) {

        params[10] = new SelectableItem("EvCode", new SelectableItem(evCode, FieldType.STRING));
    }

    /**
     * Auxiliary parameters as XML.
     */
    public void setAuxiliaryParams(String auxiliaryParams) {
        // Writes slot 9 as well, replacing any market activation or renewal block set earlier.
        params[9] = new SelectableItem("AuxilliaryParams", new SelectableItem(auxiliaryParams, FieldType.XML));
    }
}
