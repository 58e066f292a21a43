/*
 * Produces a device identifier in getUniqueId by trying sources in a fixed order: the Android ID,
 * then the IMEI, then a MAC address, then a random UUID. Each branch records which source won in
 * the shared static idSource, which callers can read after the call; the next call overwrites it.
 * The MAC path tries a shell read of the wlan0 sysfs file, then the eth0 file, then the
 * NetworkInterface list. getValidMacAddress then applies the same length and zero-count filter as
 * isPlausibleSerial to whatever comes back.
 */
package com.talsaro.sport.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talsaro.sport.common.uibase.AppContext;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceIdUtil {

    /**
     * Set by each getUniqueId call: 3 for the Android ID, 1 for the IMEI, 4 for a MAC address, 0
     * for a random UUID. It is 0 before any call.
     */
    public static int idSource = 0;

    /**
     * Overwritten on every getMacAddress call and never left null.
     */
    private static String macAddress = "";

    /**
     * 使用idSource判断最后使用哪个作为uniqueId
     *
     * @param context
     * @return
     */
    public static String getUniqueId(Context context) {
        //android id
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            idSource = 3;
            return androidId;
        }

        //imei
        String imei = getImei(context);    // maybe null
        // The IMEI is used only if isPlausibleSerial accepts it, so a null, short or zero-heavy
        // value falls through to the MAC address.
        if (isPlausibleSerial(imei)) {
            idSource = 1;
            return imei;
        }

        //macid
        String macID = getValidMacAddress(context);
        if (null != macID) {
            idSource = 4;
            return macID;
        }

        idSource = 0;
        // Last resort: a fresh random UUID, so callers that reach this branch get a different id
        // on every call.
        return generateRandomUuid();
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr == null) {
                return null;
            }

            // From API 23, READ_PHONE_STATE is a runtime permission, so the id is read only when
            // it has been granted. Without it, or on any exception such as a SecurityException,
            // the result is null.
            if (Build.VERSION.SDK_INT >= 23) {
                if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    return mTelephonyMgr.getDeviceId();
                }
                return null;
            }

            return mTelephonyMgr.getDeviceId();
        } catch (Throwable t) {
            return null;
        }
    }

    private static String getValidMacAddress(Context context) {
        String mac = getMacAddress(context);
        // Same rule as isPlausibleSerial: at least 8 characters and fewer than 9 '0' characters.
        // The fixed string that getWlan0MacFromInterfaces returns on failure holds 11 zeros, so it
        // is rejected and getUniqueId moves on to the UUID.
        if (TextUtils.isEmpty(mac) || mac.length() < 8) {
            return null;
        }

        int zeroCounter = 0;
        for (int i = 0, len = mac.length(); i != len; i++) {
            if (mac.charAt(i) == '0') {
                ++zeroCounter;
            }
        }

        if (zeroCounter < 9) {
            return mac;
        } else {
            return null;
        }
    }

    public static String getMacAddress(Context ctx) {
        // Every call rereads the address. A null from readMacAddress becomes an empty string, so
        // callers can test it with isEmpty.
        macAddress = readMacAddress();
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    public static String readMacAddress() {
        String macAddress = null;
        try {
            // First source: the wlan0 sysfs file, read through a shell command. A nonzero exit
            // code, a null message or any exception leaves macAddress null and moves on to the
            // next source.
            ShellUtil.CommandResult result = ShellUtil.runCommand("cat /sys/class/net/wlan0/address ", false);
            if (result.exitCode == 0 && null != result.successMsg) {
                macAddress = result.successMsg.trim();
            }
        } catch (Throwable t) {
        }

        if (null == macAddress || "".equals(macAddress)) {
            try {
                macAddress = ShellUtil.readFileToString("/sys/class/net/eth0/address");
                if (!TextUtils.isEmpty(macAddress)) {
                    // The eth0 value is uppercased and cut to 17 characters, the length of six hex
                    // pairs joined by five colons. A shorter value makes substring throw, and the
                    // catch falls through to the interface lookup, as an empty read does.
                    macAddress = macAddress.toUpperCase().substring(0, 17);
                } else {
                    macAddress = getWlan0MacFromInterfaces();
                }
            } catch (Throwable t) {
                macAddress = getWlan0MacFromInterfaces();
            }
        }
        return macAddress;
    }

    public static String getWlan0MacFromInterfaces() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only an interface named wlan0 is considered, and the first one found decides the
                // result. A null hardware address gives an empty string.
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Throwable ex) {
        } // for now eat exceptions
        // Reached when there is no wlan0 interface or the lookup throws.
        return "02:00:00:00:00:00";
    }

    private static String generateRandomUuid() {
        UUID uuid = UUID.randomUUID();
        if (uuid != null) {
            return uuid.toString();
        } else {
            return "unknow-" + Math.round(Math.random());
        }
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Returns an empty string rather than null when no value is found.
        if (TextUtils.isEmpty(androidId)) {
            androidId = "";
        }

        return androidId;
    }

    /**
     * Returns true if the supplied String is non-null and has length of at
     * least 8 and fewer than 9 zeroes. 9+ zeroes in a serial is a strong indicator
     * of a failed or non-existent serial.
     */
    public static boolean isPlausibleSerial(String serial) {
        if (TextUtils.isEmpty(serial) || serial.length() < 8) {
            return false;
        }

        int zeroCounter = 0;
        for (int i = 0, len = serial.length(); i != len; i++) {
            if (serial.charAt(i) == '0') {
                ++zeroCounter;
            }
        }

        return zeroCounter < 9;
    }

    public static String getSimCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty ISO code falls back to the app's defaultCountry. Any exception, including a null
            // service, yields null.
            String sim = tm.getSimCountryIso().toUpperCase();
            if (TextUtils.isEmpty(sim))
                sim = AppContext.getInstance().defaultCountry;    // 没有SIM卡时使用默认地区
            return sim;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
