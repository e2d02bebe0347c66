/*
 * Holds the granted licence as a properties set. saveToFile turns a server grant into properties
 * text, encrypts it with a cipher keyed from the device code and writes it to the private licence
 * file. loadFromFile only reads the raw bytes back, and init decrypts and parses them. The getters
 * read from the parsed set and throw LicenseException when a field is absent, while isActive and
 * isTrialLicense turn that case into false. saveToFile and init must be given the same device
 * code, since it keys both directions.
 */
package com.quanorix.ems.activation.core;

import android.content.Context;

import com.quanorix.ems.library.LicenseException;
import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * The licence the activation server granted. It is kept, encrypted with the device code, in a file
 * private to the app; only ActivationManager writes it, from a server's grant. loadFromFile reads
 * the file and init decrypts it; until then the getters throw LicenseException.
 */
public class ActivationState {
    /**
     * The existence check, the delete, the read and the write all use this name under the app's
     * private files directory, so they all refer to one file.
     */
    static final String LICENSE_FILE = "license.dat";

    /** Warning period before the expiration date. */
    private static final long WILL_EXPIRE_MS = 14L * 24 * 60 * 60 * 1000;

    /**
     * Raw encrypted bytes as read from the file; null for a state built without loadFromFile.
     */
    private byte[] myFileData = null;
    /**
     * Parsed fields; null until init runs, which is exactly what isInited tests.
     */
    private Properties myFields = null;

    public ActivationState() {
    }

    /**
     * Returns null when the file is missing or cannot be read; the state it returns is not yet
     * decrypted, so init must run before any getter.
     */
    public static ActivationState loadFromFile(Context ctx) {
        File file = ctx.getFileStreamPath(LICENSE_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int numRead;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((numRead = in.read(buffer)) >= 0) {
                bytes.write(buffer, 0, numRead);
            }
            in.close();
            ActivationState state = new ActivationState();
            state.myFileData = bytes.toByteArray();
            return state;
        } catch (IOException e) {
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "ActivationState.loadFromFile() == IOException:message = " + e.getMessage());
            return null;
        }
    }

    public static boolean licenseExists(Context ctx) {
        return ctx.getFileStreamPath(LICENSE_FILE).exists();
    }

    public static void deleteLicense(Context ctx) {
        ctx.deleteFile(LICENSE_FILE);
    }

    /**
     * Writes the fields of a server's grant, encrypted with the device code.
     */
    static void saveToFile(Context ctx, String deviceCode, Map<String, String> grant) throws IOException {
        Properties fields = new Properties();
        fields.putAll(grant);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Serialises the grant as properties text, the form init later reads back with
        // Properties.load.
        fields.store(plain, null);
        OutputStream out = ctx.openFileOutput(LICENSE_FILE, Context.MODE_PRIVATE);
        newCipher(deviceCode).encrypt(plain.toByteArray(), out);
    }

    private static DesStreamCipher newCipher(String deviceCode) {
        // DES takes the first 8 bytes of the key; shorter codes are padded.
        return new DesStreamCipher(deviceCode + "00000000");
    }

    public boolean isInited() {
        return myFields != null;
    }

    /**
     * Always leaves myFields non-null, so isInited is true afterwards even when there is no data
     * or decryption fails; in those cases the set stays empty and every getter throws
     * LicenseException.
     */
    public void init(String deviceCode) {
        myFields = new Properties();
        if (myFileData == null) {
            return;
        }
        try {
            myFields.load(new ByteArrayInputStream(
                    newCipher(deviceCode).decryptToBytes(new ByteArrayInputStream(myFileData))));
        } catch (IOException e) {
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "ActivationState.init() == IOException:message = " + e.getMessage());
        } catch (IllegalArgumentException e) {
            LogController.getInstance().logEvent(32, LogConstants.ERROR, LogConstants.ACTIVATION,
                    "ActivationState.init() == unreadable licence: " + e.getMessage());
        }
    }

    /**
     * Never returns null: a missing field and an uninitialised state both end in LicenseException.
     */
    private String getField(String name) {
        String value = (myFields != null) ? myFields.getProperty(name) : null;
        if (value == null) {
            throw new LicenseException("No " + name + " in the licence");
        }
        return value;
    }

    public Date getExpirationDate() {
        // A yyyy-MM-dd value parses to midnight GMT at the start of that day, so the licence stops
        // counting as active as that day begins in GMT.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(getField("ExpirationDate"));
        } catch (ParseException e) {
            throw new LicenseException("Unreadable expiration date");
        }
    }

    public String getUserName() {
        return getField("LicenseUsername");
    }

    public String getPassword() {
        return getField("LicensePassword");
    }

    public boolean isActive() {
        try {
            // A missing or unreadable date makes this false instead of throwing.
            return new Date().before(getExpirationDate());
        } catch (LicenseException e) {
            return false;
        }
    }

    /**
     * A trial licence has "TRIAL" in its user name.
     */
    public boolean isTrialLicense() {
        try {
            // Locale.US keeps the upper-casing independent of the device language, so "trial" in
            // any letter case matches.
            return getUserName().toUpperCase(Locale.US).contains("TRIAL");
        } catch (LicenseException e) {
            return false;
        }
    }

    /**
     * Unlike isActive, this lets LicenseException through. The warning period is 14 days, or
     * 1,209,600,000 ms. A date 10 days away gives 864,000,000 ms and so true, and a past date
     * gives a negative difference, which is also true.
     */
    public boolean willExpireSoon() {
        return getExpirationDate().getTime() - System.currentTimeMillis() < WILL_EXPIRE_MS;
    }
}
