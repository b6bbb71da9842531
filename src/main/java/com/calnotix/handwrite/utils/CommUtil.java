/*
 * Two static helpers: one maps each EncryptType to the algorithm name MessageDigest expects, the
 * other reads the device's ANDROID_ID secure setting.
 */
package com.calnotix.handwrite.utils;

import android.content.Context;
import android.provider.Settings;

public class CommUtil {

    public enum EncryptType {
        MD5, SHA256
    }

    // MessageDigest的算法名
    public static String getEncryptStr(EncryptType encryptType) {
        switch (encryptType) {
            case MD5:
                return "MD5";
            case SHA256:
                return "SHA-256";
            default:
                return "";
        }
    }

    public static String GetPhoneID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
