/*
 * Provides a device id that persists across runs. init first reads a stored value through AdSdk's
 * key-value methods. If none exists, it builds an id from build properties, the Android id and the
 * Wi-Fi MAC address, then saves it. The id is a hash of those values, or of the serial number when
 * both the Android id and MAC are empty, or else a random UUID. The static uniqueId and
 * initialized fields are shared and only changed under the class lock, through the two
 * synchronized methods.
 */
package app.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {
    /**
     * Stays "" until init assigns it, and stays "" if init fails before the assignment.
     */
    private static String uniqueId = "";
    /**
     * Set at the very start of init, so a failed init is not retried by later getUniqueId calls.
     */
    private static boolean initialized;

    /**
     * Picks one of three sources and logs an event naming the branch. A non-empty Android id or
     * MAC gives a hash of product, Android id and MAC. Otherwise a non-empty serial is added to
     * the hash. Otherwise a random UUID is used, which differs every time, so only the stored copy
     * keeps it stable.
     */
    private static String buildUniqueId(Context context) {
        String productId = getProductInfo();
        String androidId = getAndroidId(context);
        String mac = getMacAddress(context);
        if (Logger2.isEnabled()) {
            Logger2.debug("------device info-----");
            Logger2.debug("productId:" + productId);
            Logger2.debug("androidId:" + androidId);
            Logger2.debug("mac:" + mac);
        }

        String did;
        if (!TextUtils.isEmpty(androidId) || !TextUtils.isEmpty(mac)) {
            AdSdk.logEventWithValue("UNIQUEID_PAM", 1f);
            did = CommonUtil.hash(productId + "@" + androidId + "@" + mac);
        } else {
            String serial = getSerialNumber();
            if (!TextUtils.isEmpty(serial)) {
                AdSdk.logEventWithValue("UNIQUEID_PAMS", 1f);
                did = CommonUtil.hash(productId + "@" + androidId + "@" + mac + "@" + serial);
            } else {
                AdSdk.logEventWithValue("UNIQUEID_UUID", 1f);
                did = UUID.randomUUID().toString();
            }
        }

        return did;
    }

    /**
     * Returns whatever Settings.Secure gives for ANDROID_ID, or "" if the call throws.
     */
    private static String getAndroidId(Context context) {
        String androidId = "";

        try {
            androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
        }

        return androidId;
    }

    private static String getProductInfo() {
        // Joins seven Build fields, each followed by "/", into one string used as part of the
        // hashed id.
        StringBuffer productBuff = new StringBuffer();
        productBuff.append(Build.PRODUCT).append("/");
        productBuff.append(Build.BRAND).append("/");
        productBuff.append(Build.MODEL).append("/");
        productBuff.append(Build.MANUFACTURER).append("/");
        productBuff.append(Build.HARDWARE).append("/");
        productBuff.append(Build.BOARD).append("/");
        productBuff.append(Build.DISPLAY).append("/");

        return productBuff.toString();
    }

    /**
     * Choice by API level: 9 to 25 read Build.SERIAL directly. 26 to 28 try Build.getSerial, then
     * the ro.serialno system property, then Build.SERIAL, each only while the result is still
     * empty. Other levels return "".
     */
    private static String getSerialNumber() {
        String sn = "";
        if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 26) {
            sn = Build.SERIAL;
        } else if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 29) {
            try {
                Class<?> c = Class.forName("android.os.Build");
                if (c != null) {
                    Method get = c.getMethod("getSerial");
                    if (get != null) {
                        // getSerial is static, so the receiver passed to invoke is ignored.
                        sn = (String) get.invoke(c);
                    }
                }
            } catch (Throwable t) {
                Logger2.debug("android.os.Build.getSerial error ");
            }

            if (sn.length() == 0) {
                try {
                    Class<?> clz = Class.forName("android.os.SystemProperties");
                    if (clz != null) {
                        Method get = clz.getMethod("get", String.class, String.class);
                        if (get != null) {
                            // The second argument is the default, so a missing property yields "".
                            sn = (String) get.invoke(clz, "ro.serialno", "");
                        }
                    }
                } catch (Exception e) {
                    Logger2.debug("android.os.SystemProperties.get(ro.serialno) error");
                }
            }

            if (sn.length() == 0) {
                try {
                    sn = Build.SERIAL;
                } catch (Exception e) {
                    Logger2.debug(" Build.SERIAL err");
                }
            }
        }

        return sn;
    }

    /**
     * Synchronized with init, so a concurrent first call waits for the id instead of reading "".
     */
    public static synchronized String getUniqueId(Context context) {
        if (!initialized) {
            init(context);
        }

        return uniqueId;
    }

    /**
     * A stored id always wins over building a new one, so the id survives restarts for as long as
     * the store keeps it. Errors are logged and swallowed, leaving initialized true.
     */
    public static synchronized void init(Context context) {
        initialized = true;

        try {
            String v = AdSdk.getKvValue("KEY_UNIQUEID");
            if (v == null || v.length() == 0) {
                v = buildUniqueId(context);
                uniqueId = v;
                AdSdk.setKvValue("KEY_UNIQUEID", uniqueId);
            } else {
                uniqueId = v;
            }
        } catch (Throwable e) {
            Logger2.error("DeviceUtil.init", e);
        }
    }

    /**
     * Scans the interfaces for the first one named wlan0, ignoring case, and formats its hardware
     * address. Bytes {0x02, 0xAB} become "02:AB". It returns "" when there is no wlan0, no
     * address, or an exception.
     */
    private static String getMacFromInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator<NetworkInterface> iterator = all.iterator();
            for (; iterator.hasNext(); ) {
                NetworkInterface nif = iterator.next();
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder builder = new StringBuilder();
                for (byte b : macBytes) {
                    // For a byte argument %X prints the unsigned value, so a negative byte such as
                    // 0xAB gives "AB", not a sign-extended value.
                    builder.append(String.format("%02X:", b));
                }

                if (builder.length() > 0) {
                    // Removes the trailing colon left by the loop.
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return "";
    }

    /**
     * Source by API level: below 23 WifiManager, exactly 23 the sysfs address file, 24 and above
     * the network interfaces.
     */
    public static String getMacAddress(Context context) {
        String mac = "";
        if (Build.VERSION.SDK_INT < 23) {
            mac = getMacFromWifi(context);
        } else {
            if (Build.VERSION.SDK_INT < 24) {
                mac = getMacFromFile();
            } else {
                mac = getMacFromInterface();
            }
        }
        return mac;
    }

    private static String getMacFromWifi(Context context) {
        if (context == null) {
            return "";
        }

        // Uses the application context to get the Wi-Fi service.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }

        WifiInfo info = null;
        try {
            info = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (info == null) {
            return "";
        }

        String address = info.getMacAddress();

        // Upper-cased with the English locale so locale-specific case rules cannot change the hex
        // letters.
        if (!TextUtils.isEmpty(address)) {
            address = address.toUpperCase(Locale.ENGLISH);
        }

        return address;
    }

    /**
     * The reader is closed when the read ends, and readLine returns null for an empty file.
     */
    private static String getMacFromFile() {
        try (BufferedReader reader = new BufferedReader(
                    new FileReader(
                            new File("/sys/class/net/wlan0/address")))) {
            return reader.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
