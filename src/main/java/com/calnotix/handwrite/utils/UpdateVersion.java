/*
 * Checks whether the installed app version matches the one published on the update servers and,
 * when it differs, starts a forced in-app download of the new APK. tryGetServerVersion shows a
 * loading dialog on the UI thread, then a background thread calls getServerVersion, which tries
 * the cn server first and the hk server second through readServerVersion. The server that answers
 * is recorded in urls.updateDownUrl. A matching version sends an empty message to LoginActivity's
 * handler, a different one opens the update dialog, and an empty result shows a network-failure
 * dialog. alertUpdateDialog relies on urls.updateDownUrl having been set by that earlier lookup.
 */
package com.calnotix.handwrite.utils;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calnotix.handwrite.R;
import com.calnotix.handwrite.common.file;
import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.common.utils;
import com.calnotix.handwrite.user.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class UpdateVersion {

    /**
     * Returns at once; the network check runs on a new thread, so the outcome arrives only through
     * LoginActivity's handler, the update dialog or the failure dialog.
     */
    public static void tryGetServerVersion(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 显示加载对话框
                CommonDialog.showLoadDialog(activity, R.string.dialog_tip17);
            }
        });
        new Thread(){
            public void run(){
                String serverVersion = getServerVersion().trim();
                // 关闭加载对话框
                CommonDialog.hideLoadDialog();
                // Versions are compared as trimmed strings for exact equality, so any difference,
                // newer or older, leads to the update dialog; an empty string means both servers
                // failed.
                if (serverVersion!=null && !serverVersion.equals("")){
                    if (serverVersion.equals(global.packageVersionCode.trim())){
                        // The message carries no what or obj; its arrival alone tells
                        // LoginActivity that the installed version is current.
                        Message message = LoginActivity.mHandler.obtainMessage();
                        LoginActivity.mHandler.sendMessage(message);
                    } else {
                        alertUpdateDialog(serverVersion, activity);
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 弹出联网失败对话框
                            CommonDialog.failDialog(activity);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Returns the first non-empty version from the cn server, then the hk server, or an empty
     * string when both fail. It also points urls.updateDownUrl at the server that answered, so the
     * APK is downloaded from the same place the version came from.
     */
    private static String getServerVersion() {
        String jsonVersion;
        // 优先从大陆服务器获取版本号
        jsonVersion = readServerVersion("cn");
        Log.d("cn---服务器版本号","---"+jsonVersion);
        if (jsonVersion == null || jsonVersion.equals("")) {
            // 大陆失败从香港获取版本号
            jsonVersion = readServerVersion("hk");
            Log.d("hk---服务器版本号","---"+jsonVersion);
            if (jsonVersion == null || jsonVersion.equals("")) {
                // 香港失败提示联网失败
                jsonVersion = "";
            } else {
                // 香港获取到版本号和下载地址
                urls.updateDownUrl = urls.updateHkUrl + urls.getUpdateDownUrl();
            }
        } else {
            // 大陆获取到版本号和下载地址
            urls.updateDownUrl = urls.updateCnUrl + urls.getUpdateDownUrl();
        }
        return jsonVersion;
    }

    /**
     * Builds the version file URL from the location, reads only the first line of the response and
     * returns its versionName. Any failure yields an empty string, including an unknown location,
     * which leaves jsonUrl empty so that new URL throws.
     */
    private static String readServerVersion(String location){
        String result;
        String jsonUrl="";
        String newVersion;
        try {
            if (location.equals("cn")){
                jsonUrl = urls.updateCnUrl + urls.getOutputJson();
            } else if (location.equals("hk")){
                jsonUrl = urls.updateHkUrl + urls.getOutputJson();
            }
            Log.d("更新检测连接","---"+jsonUrl);
            URL url = new URL(jsonUrl);
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {
                result = bufferedReader.readLine();
                try{
                    JsonParser jsonParser = new JsonParser();
                    // Expects the first line to be a JSON array whose first element holds an
                    // apkData object with a string versionName, e.g.
                    // [{"apkData":{"versionName":"1.2.3"}}] gives 1.2.3.
                    JsonObject jsonObject = jsonParser.parse(result).getAsJsonArray().get(0).getAsJsonObject();
                    newVersion = jsonObject.get("apkData").getAsJsonObject().get("versionName").getAsString();
                    Log.d("newVersion",newVersion);
                }catch (Exception e){
                    // 解析失败时直接从原始内容中截取版本号
                    int indexStart = result.indexOf("versionName");
                    // The fallback takes a fixed five characters starting 14 characters after
                    // where versionName begins; if the key is missing, indexOf returns -1 so the
                    // slice starts at 13, and a line too short for the slice throws into the outer
                    // catch, which returns an empty string.
                    newVersion = result.substring(indexStart+14, indexStart+19);
                    Log.d("newVersion e",newVersion);
                }
                Log.d("newVersion",newVersion);
                return newVersion;
            }
        }catch (Exception ex){
            return "";
        }
    }

    /**
     * Configures and launches the UpdateAppUtils dialog as a forced update that downloads from
     * urls.updateDownUrl on any network type and without an MD5 check. The APK is saved under
     * file.ExtDIR with a name that embeds the server version.
     */
    private static void alertUpdateDialog(String version, Activity activity) {
        UpdateAppUtils.init(activity);

        UpdateConfig config = new UpdateConfig();
        config.setCheckWifi(false);
        config.setForce(true);
        config.setDebug(true);
        config.setShowDownloadingToast(false);
        config.setNeedCheckMd5(false);
        config.setApkSavePath(file.ExtDIR);
        config.setApkSaveName("updataapk_"+version);
        config.setAlwaysShowDownLoadDialog(true);

        UiConfig uiConfig = new UiConfig();
        uiConfig.setUiType("CUSTOM");
        uiConfig.setCustomLayoutId(R.layout.view_update_dialog_custom);
        uiConfig.setUpdateBtnText(activity.getResources().getString(R.string.update_now));
        uiConfig.setDownloadingBtnText(activity.getResources().getString(R.string.downloading));

        UpdateAppUtils.getInstance().apkUrl(urls.updateDownUrl).uiConfig(uiConfig).updateTitle(activity.getResources().getString(R.string.update_title)).updateContent(activity.getResources().getString(R.string.update_content)).updateConfig(config)
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onDownload(int progress) {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e == null) return;
                        // The path repeats the save directory and name set in config with .apk
                        // added, so only a leftover file for this same version is removed; the
                        // toast appears only when such a file existed.
                        File apkPath = new File(file.ExtDIR+"updataapk_"+version+".apk");
                        if (!apkPath.exists()) return;
                        apkPath.delete();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Any exception from showing the toast is swallowed so it
                                    // cannot escape the error callback.
                                    utils.toast(activity, R.string.dialog_tip18, "short");
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }).update();
    }
}
