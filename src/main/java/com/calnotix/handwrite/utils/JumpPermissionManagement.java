/*
 * Opens the system app-details screen for this package, where the user can change its permissions.
 */
package com.calnotix.handwrite.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class JumpPermissionManagement {

    // 打开本应用的系统设置页，由用户授予存储权限
    public static void GoToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
