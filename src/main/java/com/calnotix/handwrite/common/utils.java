/*
 * Static helpers for app-wide setup and small UI tasks: version lookup into global fields, toasts,
 * asset images, the device's IPv4 address and the interface language. getLanguage reads the saved
 * setting into global.language and then calls setLanguage, which applies it to both the
 * application and activity resources. The version, bitmap and IP lookups catch their failures and
 * log them or return null or ""; saveImageFromAssetsFile passes IOException to its caller.
 */
package com.calnotix.handwrite.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class utils {

    // 读取安装包的版本号
    public static void getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Both globals get versionName, not the numeric versionCode; on NameNotFoundException
            // they keep their previous values.
            global.version = info.versionName;
            global.packageVersionCode = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getAppVersionCode", e.toString());
        }
    }

    public static void toast(Context context, int resId, String length) {
        // Only the exact string "long" picks LENGTH_LONG; "short", "LONG" or any other value gives
        // LENGTH_SHORT, and a null length throws NullPointerException.
        Toast.makeText(context, resId, length.equals("long") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        try (InputStream is = context.getAssets().open(fileName)) {
            // A missing asset gives null through the catch, and decodeStream can also return null
            // for data that is not an image.
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }

    // 把assets中的图片保存到目录
    public static void saveImageFromAssetsFile(Context context, String fileName, String dir) throws IOException {
        fileUtil.tryCreateDir(dir);
        // fileName is both the asset path and the name under dir; for example, "a.png" with dir
        // "/x" writes "/x/a.png".
        fileUtil.writeFile(dir + File.separator + fileName, context.getAssets().open(fileName));
    }

    // 设备的IPv4地址
    public static String getIPAddress(Context context) {
        try {
            // Interfaces are scanned in enumeration order and the first non-loopback IPv4 wins, so
            // with several networks up the result depends on that order.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            errorlog.writelog("utils-----getIPAddress()-----" + e.toString());
        }
        // Reached both when no IPv4 address exists and after any exception, so callers cannot tell
        // the two apart.
        return "";
    }

    public static boolean stringIsNullOrEmpty(String temp) {
        return fileUtil.stringIsNullOrEmpty(temp);
    }

    // 读取保存的语言并应用
    public static void getLanguage(Activity activity) {
        file.tryCreateExtDir(activity);
        String language = file.readSettingFile("language");
        // A null reading keeps the current global.language, which must already be non-null because
        // setLanguage calls equals on it.
        if (language != null) {
            global.language = language;
        }
        setLanguage(activity);
    }

    // 应用global.language
    public static void setLanguage(Activity activity) {
        // Only "en" selects English; every other value falls back to Simplified Chinese.
        Locale locale = global.language.equals("en") ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        // Application and activity Resources are updated separately, so strings resolved through
        // either context use the new locale.
        for (Resources resources : new Resources[]{activity.getApplicationContext().getResources(), activity.getResources()}) {
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }
}
