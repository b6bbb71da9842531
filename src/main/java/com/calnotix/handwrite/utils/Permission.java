/*
 * Makes sure the app can use external storage and, once it can, creates the app's external
 * directory and device id through the file helper. getPermission asks for storage read and write
 * via HiPermission on every SDK level except Android 8.0 (API 26). On API 26 it only checks the
 * write permission and otherwise sends the user to system settings through a dialog.
 * checkPermissionBack repeats that check-or-redirect step and reports the result.
 */
package com.calnotix.handwrite.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.calnotix.handwrite.R;
import com.calnotix.handwrite.common.file;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class Permission {
    /**
     * Both branches end in the same setup calls, tryCreateExtDir then tryGetDeviceId, and run them
     * only once permission is in place; the HiPermission branch runs them in onFinish.
     */
    public static void getPermission(AppCompatActivity activity, Context context) {
        List<PermissionItem> permissionItems = new ArrayList<PermissionItem>();
        permissionItems.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "", R.drawable.permission_ic_storage));
        permissionItems.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "", R.drawable.permission_ic_storage));
        // Only API 26 exactly takes the else branch; API 27 and above still use HiPermission.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            HiPermission.create(context).permissions(permissionItems).checkMutiPermission(new PermissionCallback() {
                @Override
                public void onClose() {
                    Log.i("HiPermission", "onClose");
                }

                @Override
                public void onFinish() {
                    Log.i("HiPermission", "所有权限申请完成");
                    file.tryCreateExtDir(activity);
                    file.tryGetDeviceId(context);
                }

                @Override
                public void onDeny(String permission, int position) {
                    Log.i("HiPermission", "onDeny");
                }

                @Override
                public void onGuarantee(String permission, int position) {
                    Log.i("HiPermission", "onGuarantee");
                }
            });
        } else {
            if (!isWritePermission(context)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(context.getResources().getString(R.string.toast_tip17));
                dialog.setMessage(context.getResources().getString(R.string.toast_tip18));
                // Not cancelable and with one button, so the user can dismiss it only by going to
                // settings.
                dialog.setCancelable(false);
                dialog.setPositiveButton(context.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JumpPermissionManagement.GoToSetting(activity);
                    }
                });
                dialog.create().show();
            } else {
                file.tryCreateExtDir(activity);
                file.tryGetDeviceId(context);
            }
        }
    }


    /**
     * Checks WRITE_EXTERNAL_STORAGE only; any exception counts as not granted.
     */
    public static boolean isWritePermission(Context context) {
        boolean isPermission = false;
        try {
            int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission == PackageManager.PERMISSION_GRANTED)
                isPermission = true;
        } catch (Exception e) {
        }
        return isPermission;
    }


    /**
     * Returns false right after showing the settings dialog, without waiting for the user, so the
     * caller must check again. Returns true after running the setup calls.
     */
    public static boolean checkPermissionBack(Context context, AppCompatActivity activity) {
        if (!isWritePermission(context)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(context.getResources().getString(R.string.toast_tip17));
            dialog.setMessage(context.getResources().getString(R.string.toast_tip18));
            dialog.setCancelable(false);
            dialog.setPositiveButton(context.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JumpPermissionManagement.GoToSetting(activity);
                }
            });
            dialog.create().show();
            return false;
        } else {
            file.tryCreateExtDir(activity);
            file.tryGetDeviceId(context);
            return true;
        }
    }
}
