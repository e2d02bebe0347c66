/*
 * Builds an ActivationRequest from device and locale data. The data covers the SIM-derived
 * country, e-mail, device model, Android version, product id, app version, language, custom code,
 * device code and an encrypted IMSI prefix. Device model and OS version are parsed from the text
 * output of getprop. The database version comes from the native scanner. Uid type, serial number
 * and credentials are not set here and are left to the caller and RegisteringRequestBuilder.
 */
package com.quanorix.ems.activation.core;

import android.content.Context;
import android.util.Base64;

import com.quanorix.ems.BuildConfig;
import com.quanorix.ems.EmsApplication;
import com.quanorix.ems.R;
import com.quanorix.ems.antitheft.core.ImsiCountryResolver;
import com.quanorix.ems.library.AppUtils;
import com.quanorix.ems.library.Native;

public final class ActivationRequestFactory {
    private ActivationRequestFactory() {
    }

    public static ActivationRequest createRequest(Context ctx) {
        ActivationRequest request = new ActivationRequest();

        // Any exception stops the filling at that point. Fields set before it stay, later slots
        // remain null, and the partly filled request is still returned.
        try {
            String sim = ImsiCountryResolver.getImsi(ctx, false);
            String country = ImsiCountryResolver.resolveCountryCode(ctx, sim, 1, 0);

            // Any country result containing "unknow" falls back to "US".
            if (country.contains("unknow")) {
                country = "US";
            }

            request.setCountryCode(country);
            request.setEmailAddress(AppUtils.getEmailAddress(ctx));
            request.setNote(getDeviceModel());
            request.setPlatform(getAndroidVersion());
            request.setProduct(AppUtils.getProductId());

            request.setVersion(AppUtils.getVersionName(ctx));
            request.setLocaleCode(getLanguageCode(ctx));
            request.setCustomCode(AppUtils.getCustomCode());

            request.setEvCode(AppUtils.getDeviceCode(ctx, true));

            // The first six IMSI characters are encrypted with a key made from the full IMSI and
            // Base64-encoded without line breaks. An IMSI shorter than six characters throws
            // StringIndexOutOfBoundsException, which the catch swallows, leaving ICode unset.
            final String lnsCode = Base64.encodeToString(AppUtils.encrypt(
                    ImsiCountryResolver.getImsi(ctx, false).substring(0, 6).getBytes(),
                    AppUtils.createKey(ImsiCountryResolver.getImsi(ctx, false))), Base64.NO_WRAP);

            request.setICode(lnsCode);
        } catch (Exception e) {
            if (BuildConfig.DEBUG) {
                e.printStackTrace();
            }
        }

        return request;
    }

    /**
     * Operating system version.
     */
    public static String getOsVersion() {

        // Returns an empty string when getprop gives no output or the property is absent, and the
        // text "null" when an exception occurs.
        String retVal = "";

        try {
            String osVersionKey = "[ro.build.version.full]";

            String[] lines = null;
            int i = 0;
            // read the system properties via getprop
            String osVersion = AppUtils.runCommand("getprop");
            if (osVersion != null) {
                lines = osVersion.split("\n");
                // read all lines
                for (i = 0; i < lines.length; i++) {
                    // find line with OS version
                    if (lines[i].contains(osVersionKey)) {
                        // Takes the text after the key plus one character, so a line "[key]:
                        // [value]" yields "[value]" after trim, brackets kept.
                        osVersion = lines[i].substring(osVersionKey.length() + 1);
                        retVal = osVersion.trim();
                    }
                    // once we have OS version we don't need to pars any more
                    if (!AppUtils.isEmpty(retVal)) {
                        break;
                    }
                }
            }

        } catch (Exception e) {
            retVal = "null";
        }
        return retVal;
    }

    /**
     * Device brand and model.
     */
    public static String getDeviceModel() {

        // Joins brand and model with a space. For the line "[ro.product.model]: [Pixel]" the key
        // has 18 characters, substring(19) gives " [Pixel]" and trim gives "[Pixel]". If neither
        // property is found the result is a single space.
        String retVal = "null";
        try {
            String brandKey = "[ro.product.brand]";
            String deviceKey = "[ro.product.model]";

            String[] lines = null;
            int i = 0;
            // read the system properties via getprop
            String osVersion = AppUtils.runCommand("getprop");
            String brand = "";
            String device = "";
            if (osVersion != null) {
                lines = osVersion.split("\n");
                // read all lines
                for (i = 0; i < lines.length; i++) {
                    // find line with device
                    if (lines[i].contains(deviceKey)) {
                        device = lines[i].substring(deviceKey.length() + 1);
                        device = device.trim();
                    }
                    // find line with brand
                    if (lines[i].contains(brandKey)) {
                        brand = lines[i].substring(brandKey.length() + 1);
                        brand = brand.trim();
                    }
                    // once we have brand and device we don't need to pars any
                    // more
                    if (!AppUtils.isEmpty(device) && !AppUtils.isEmpty(brand)) {
                        break;
                    }
                }
            }
            retVal = brand + " " + device;
        } catch (Exception e) {
            retVal = "null";
        }
        return retVal;
    }

    /**
     * Language code from the application resources.
     */
    public static String getLanguageCode(Context ctx) {
        // Requires the application context to be an EmsApplication, or the cast throws
        // ClassCastException.
        String lang_code = ((EmsApplication) ctx.getApplicationContext()).getResources().getString(R.string.Language_code);
        return lang_code;
    }

    /**
     * Android version
     */
    public static String getAndroidVersion() {
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    public static String getDbVersion() {
        int[] dbVer = new int[2];
        // The native call fills dbVer[0] and dbVer[1], which are joined with a dot: {12, 3} gives
        // "12.3". Any result other than 1 yields "Error".
        int res = Native.ScanIsDbOpened(dbVer);
        String dBVer = "Error";
        if (res == 1) { // DB successfully opened
            dBVer = dbVer[0] + "." + dbVer[1];
        }
        return dBVer;
    }
}
