/*
 * Reads the three-digit mobile country code from the telephony operator string and reports it as
 * an analytics event through AdSdk. "000" stands for no ready SIM, no operator string, or an
 * error. reportMccStat turns the code into one event, naming the country when the code is in the
 * static table.
 */
package app.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CountryCodeUtil {

    /**
     * Several codes map to the same country; any code not listed here is reported as "MCC_other".
     */
    private static Map<String, String> mccToCountry = new HashMap<>();

    static {
        mccToCountry.put("460", "CN");
        mccToCountry.put("461", "CN");
        mccToCountry.put("454", "HK");
        mccToCountry.put("455", "MO");
        mccToCountry.put("466", "TW");
        mccToCountry.put("450", "KR");
        mccToCountry.put("441", "JP");
        mccToCountry.put("310", "US");
        mccToCountry.put("311", "US");
        mccToCountry.put("312", "US");
        mccToCountry.put("313", "US");
        mccToCountry.put("314", "US");
        mccToCountry.put("315", "US");
        mccToCountry.put("316", "US");
        mccToCountry.put("330", "US");
        mccToCountry.put("332", "US");
        mccToCountry.put("234", "GB");
        mccToCountry.put("235", "GB");
        mccToCountry.put("262", "DE");
        mccToCountry.put("724", "BR");
        mccToCountry.put("515", "PH");
    }

    /**
     * Returns the first three characters of the operator string, e.g. "46001" gives "460". The
     * network operator is preferred, and the SIM operator is used when it is empty. Any Throwable
     * is logged and gives "000".
     */
    public static String getMobileCountryCode(Context context) {
        try {
            if (!hasSim(context)) {
                AdSdk.logEventWithValue("MCC_NO_SIM", 1f);
                return "000";
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tm.getNetworkOperator();
            if (TextUtils.isEmpty(networkOperator)) {
                networkOperator = tm.getSimOperator();
                if (!TextUtils.isEmpty(networkOperator)) {
                    AdSdk.logEventWithValue("MCC_NOP_NULL_USE_SIM", 1f);
                }
            }

            if (TextUtils.isEmpty(networkOperator)) {
                return "000";
            }
            // An operator string of three characters or fewer is returned unchanged.
            if (networkOperator.length() > 3) {
                return networkOperator.substring(0, 3);
            }
            return networkOperator;
        } catch (Throwable e) {
            Logger2.error("getMobileCountryCode err");
            AdSdk.logEventWithValue("MCC_ERR", 1f);
        }

        return "000";
    }

    /**
     * Only SIM_STATE_READY counts as a SIM; absent, locked or unknown states give false, as does a
     * missing TelephonyManager.
     */
    public static boolean hasSim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int simState = tm.getSimState();
        return simState == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Logs exactly one event per call, e.g. "310" gives "MCC_US", "000" gives "MCC_000" and an
     * unlisted code gives "MCC_other".
     */
    public static void reportMccStat(Context context) {
        String mcc = getMobileCountryCode(context);
        if ("000".equals(mcc)) {
            AdSdk.logEventWithValue("MCC_000", 1f);
        } else if (mccToCountry.containsKey(mcc)) {
            AdSdk.logEventWithValue("MCC_" + mccToCountry.get(mcc), 1f);
        } else {
            AdSdk.logEventWithValue("MCC_other", 1f);
        }
    }
}
