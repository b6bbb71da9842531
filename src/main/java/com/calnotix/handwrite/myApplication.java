/*
 * Runs once per process before any activity. It registers a notification channel, seeds
 * global.sessionList with the single project code that MainActivity accepts, sets up the server
 * URLs for global.serverVersion, and requests the app version code.
 */
package com.calnotix.handwrite;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.calnotix.handwrite.common.global;
import com.calnotix.handwrite.common.urls;
import com.calnotix.handwrite.common.utils;

public class myApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // MainActivity.checkProject only goes on to authorization for codes in this list.
        global.sessionList.add("XXYT");   // 已签署合同的项目
        urls.initUrls(global.serverVersion);  // 请求基础网址
        utils.getAppVersionCode(myApplication.this);    // 请求app更新
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (O), so this step is skipped on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "HandWrite";
            String description = "HandWrite notification";
            // Notifications must use this same id to be posted to this channel.
            String channelId = "HandWrite299";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(true);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
