/*
 * Produces a per-install device identifier, keeps it in the static UDID_ID, and persists it both
 * in the "winkchat" shared preferences under "udid" and in the file win/d on external storage.
 * getUdid first reuses a value read through SPUtil under those same names. Otherwise it tries the
 * Wi-Fi MAC address, then sysfs interface files via getMac, then telephony identifiers via
 * getPhoneSign, and MD5-hashes whichever is found. If none is found, getUUID supplies a stored or
 * random value. Every path through getUdid that computes or reloads an id ends in saveUDID.
 */
package com.zalrorel.winkchat.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

public class UdidUtil {
    /**
     * An empty string means "not computed yet", and getUdid only does lookup work while it is
     * empty. Because the field is public, assigning it elsewhere makes getUdid skip every source.
     */
    public static String UDID_ID = "";

    public static String getUdid(Context context) {
        if ("".equals(UDID_ID)) {
            String udid = SPUtil.readString("winkchat", "udid");
            if (!TextUtils.isEmpty(udid)) {
                UDID_ID = udid;
                // A stored id is written back through saveUDID on the first load, so the
                // preferences entry and the external file are refreshed from it.
                saveUDID(context, udid);
                return UDID_ID;
            }
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String id = wifi.getConnectionInfo().getMacAddress();
            // A MAC that is null skips both fallbacks. For example, a null MAC fails this test and
            // the test on the next check, then reaches getUUID because TextUtils.isEmpty(null) is
            // true.
            if (id != null && (id.equals("02:00:00:00:00:00") || id.equals(""))) {
                id = getMac();
            }
            if (id != null && id.equals("")) {
                id = getPhoneSign(context);
            }
            if (TextUtils.isEmpty(id)) {
                UDID_ID = getUUID(context);
            } else {
                // Only the hash of the raw MAC or phone identifier is kept and saved, never the
                // identifier itself.
                UDID_ID = MD5.getStringMD5(id);
            }
            saveUDID(context, UDID_ID);
        }
        Log.d("UdidUtil-", UDID_ID);
        return UDID_ID;
    }

    public static String getMac() {
        String mac = "";
        Process pp = null;
        try {
            // Only the first line of the shell output is used, trimmed. Any failure leaves mac
            // empty, and the process is destroyed in finally either way.
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (String str = ""; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    mac = str.trim();//去空格
                    break;
                }
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }
        if (mac == null || "".equals(mac)) {
            try {
                // The eth0 address is uppercased and cut to 17 characters, the length of
                // "AA:BB:CC:DD:EE:FF". A shorter or unreadable file throws, is logged, and leaves
                // the empty result.
                String macSerial = FileUtil.loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
                return macSerial;
            } catch (Exception e) {
                LogUtil.e("cue", "UdidUtil.getMac 74 : " + e);
            }
        }

        return mac;
    }

    /**
     * 获取手机唯一标识
     */
    public static String getPhoneSign(Context context) {
        StringBuilder deviceId = new StringBuilder();
        try {
            TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //android.os.Build.VERSION_CODES.M = 23
            if (Build.VERSION.SDK_INT >= 23) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                String imei = phone.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    // The "imei" and "sn" prefixes keep ids from the two sources distinct before
                    // hashing. The device id is preferred, and the SIM serial is used only when
                    // the device id is empty.
                    deviceId.append("imei").append(imei);
                    return deviceId.toString();
                }
                String sn = phone.getSimSerialNumber();
                if (!TextUtils.isEmpty(sn)) {
                    deviceId.append("sn").append(sn);
                    return deviceId.toString();
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed service call, ends in the same empty result, which
            // makes getUdid fall back to getUUID.
            e.printStackTrace();
        }
        return "";
    }

    public static String getUUID(Context context) {
        SharedPreferences mShare = context.getSharedPreferences("winkchat", Context.MODE_PRIVATE);
        String uuid = "";
        if (mShare != null) {
            // The order is preferences, then the win/d file, then a fresh random UUID. A random
            // value is not saved here; getUdid saves it right after.
            uuid = mShare.getString("udid", "");
            if ("".equals(uuid) || TextUtils.isEmpty(uuid)) {
                File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
                File sdFile = new File(sdCardDir, "/win/d");
                try {
                    uuid = FileUtil.loadFileAsString(sdFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if ("".equals(uuid) || TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    public static void saveUDID(Context context, String id) {
        // commit writes synchronously, so the preferences value is on disk before the external
        // file is written.
        context.getSharedPreferences("winkchat", Context.MODE_PRIVATE)
                .edit().putString("udid", id).commit();
        File sdCardDir = Environment.getExternalStorageDirectory();//获取SDCard目录
        File _path = new File(sdCardDir, "/win/");
        if (!_path.exists()) {
            // Only the single win directory level is created, directly under the external storage
            // root.
            _path.mkdir();
        }
        File sdFile = new File(sdCardDir, "/win/d");
        FileUtil.writeTxtToFile(sdFile, id);
    }
}
