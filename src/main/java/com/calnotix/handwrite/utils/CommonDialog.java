/*
 * Static dialog helpers shared by all activities: one progress dialog at a time, a list picker and
 * a network-failure notice. showLoadDialog replaces any open progress dialog on the UI thread and
 * stores the application context. Any thread can then update or close that dialog by sending
 * messages to refreshLoadDialogHandler, which runs on the main looper. The static state is shared,
 * so a later showLoadDialog closes a dialog opened by another activity.
 */
package com.calnotix.handwrite.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calnotix.handwrite.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CommonDialog {
    /**
     * This is the single open progress dialog, or null. It is only written on the main thread,
     * through the runOnUiThread block or the main-looper handler.
     */
    private static ProgressDialog loadDialog;
    /**
     * This is the application context, not the activity, so a toast from message 3 does not keep a
     * finished activity alive.
     */
    private static Context context;

    public interface itemDialogListener {
        void selectComplete(JSONObject item, String type);
    }

    // 1: 关闭等待框; 2: obj为新的等待文字; 3: obj为提示信息, 关闭等待框
    public static Handler refreshLoadDialogHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 changes only the text; every other what value, not just 1 and 3, closes
            // the dialog.
            if (msg.what == 2) {
                if (loadDialog != null) {
                    loadDialog.setMessage((String) msg.obj);
                }
                return;
            }
            closeLoadDialog();
            // The toast needs the context from an earlier showLoadDialog; without it, message 3
            // only closes the dialog.
            if (msg.what == 3 && context != null) {
                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    };

    public static void showLoadDialog(final Activity activity, final int resId) {
        context = activity.getApplicationContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoadDialog();
                loadDialog = new ProgressDialog(activity);
                loadDialog.setCancelable(false);
                loadDialog.setMessage(activity.getResources().getString(resId));
                loadDialog.show();
            }
        });
    }

    public static void hideLoadDialog() {
        refreshLoadDialogHandler.sendEmptyMessage(1);
    }

    private static void closeLoadDialog() {
        if (loadDialog != null) {
            try {
                loadDialog.dismiss();
            } catch (Exception ignored) {
            }
            // The field is cleared even if dismiss threw, for example when the owning window is
            // gone, so the next show starts fresh.
            loadDialog = null;
        }
    }

    // 列表选择框，选中后回调activity的selectComplete
    public static void showItemDialog(final Activity activity, final int titleId, final String[] items,
                                      final ArrayList<JSONObject> values, final String type) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index "which" selects from values, so values needs at least as many entries
                // as items, and the activity must implement itemDialogListener or the click throws
                // ClassCastException.
                new AlertDialog.Builder(activity).setTitle(titleId).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((itemDialogListener) activity).selectComplete(values.get(which), type);
                    }
                }).show();
            }
        });
    }

    // 联网失败
    public static void failDialog(Activity activity) {
        // Unlike the other helpers, this builds the dialog directly, so it has to be called on the
        // UI thread.
        new AlertDialog.Builder(activity).setMessage(R.string.dialog_fail)
                .setPositiveButton(R.string.sure, null).show();
    }
}
