package com.quanorix.ems.antitheft.core;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the SIM's IMSI and tells the country of an IMSI (by its mobile country code) or of a
 * country-list entry such as "Slovakia (SK)".
 */
public class ImsiCountryResolver {

    /** What stands for an IMSI the phone does not tell. */
    public static final String NO_IMSI = "000000000000000";

    /** Result for a country that cannot be told. */
    public static final String UNKNOWN = "unknow";

    /** Mobile country code (3 digits) followed by its ISO 3166 code, for each country. */
    private static final String MCC_TABLE =
        "202GR204NL206BE208FR212MC213AD214ES216HU218BA219HR220RS222IT225VA226RO228CH230CZ231SK232AT234GB"
        + "235GB238DK240SE242NO244FI246LT247LV248EE250RU255UA257BY259MD260PL262DE266GI268PT270LU272IE"
        + "274IS276AL278MT280CY282GE283AM284BG286TR288FO290GL292SM293SI294MK295LI297ME302CA308PM310US"
        + "311US312US313US314US315US316US330PR334MX338JM340GP342BB344AG346KY348VG350BM352GD354MS356KN"
        + "358LC360VC362CW363AW364BS365AI366DM368CU370DO372HT374TT376TC400AZ401KZ402BT404IN405IN406IN"
        + "410PK412AF413LK414MM415LB416JO417SY418IQ419KW420SA421YE422OM424AE425IL426BH427QA428MN429NP"
        + "430AE431AE432IR434UZ436TJ437KG438TM440JP441JP450KR452VN454HK455MO456KH457LA460CN461CN466TW"
        + "467KP470BD472MV502MY505AU510ID514TL515PH520TH525SG528BN530NZ536NR537PG539TO540SB541VU542FJ"
        + "544AS545KI546NC547PF548CK549WS550FM551MH552PW602EG603DZ604MA605TN606LY607GM608SN609MR610ML"
        + "611GN612CI613BF614NE615TG616BJ617MU618LR619SL620GH621NG622TD623CF624CM625CV626ST627GQ628GA"
        + "629CG630CD631AO632GW633SC634SD635RW636ET637SO638DJ639KE640TZ641UG642BI643MZ645ZM646MG647RE"
        + "648ZW649NA650MW651LS652BW653SZ654KM655ZA657ER659SS702BZ704GT706SV708HN710NI712CR714PA716PE"
        + "722AR724BR730CL732CO734VE736BO738GY740EC744PY746SR748UY";

    /**
     * The IMSI of the SIM card, or NO_IMSI when the phone does not tell it. The flag is passed as
     * false by every caller and does not change the result.
     */
    public static String getImsi(Context context, boolean flag) {
        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (SecurityException e) {
            // not readable on this platform
        }
        return (imsi == null || imsi.length() < 6) ? NO_IMSI : imsi;
    }

    /**
     * The country of value, or UNKNOWN. inputKind 0: value is an IMSI; 2: value is a country-list
     * entry ending in "(CC)". outputKind 1: the ISO code, e.g. "SK"; 2: the text "(SK)" that the
     * country-list entry of that country contains.
     */
    public static String resolveCountryCode(Context context, String value, int outputKind, int inputKind) {
        String iso = null;
        if (value != null && inputKind == 0) {
            iso = (value.length() >= 3) ? isoOfMcc(value.substring(0, 3)) : null;
        } else if (value != null && inputKind == 2) {
            int open = value.lastIndexOf('(');
            if (open >= 0 && value.endsWith(")") && value.length() - open == 4)
                iso = value.substring(open + 1, open + 3);
        }
        if (iso == null)
            return UNKNOWN;
        return (outputKind == 2) ? "(" + iso + ")" : iso;
    }

    private static String isoOfMcc(String mcc) {
        for (int i = 0; i < MCC_TABLE.length(); i += 5) {
            if (MCC_TABLE.startsWith(mcc, i))
                return MCC_TABLE.substring(i + 3, i + 5);
        }
        return null;
    }
}
