/*
 * Posts an auto-cancelling system notification with the app icon, a fixed heading and
 * caller-supplied text.
 */
package com.calnotix.handwrite.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.calnotix.handwrite.R;

public class Notification {
    public static void message(Context context, String title, String ticker) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_app);
        // On Android 8 and later the notification shows only if a channel with this id exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "HandWrite299");
        // The title argument becomes the body text; the heading is always "HandWrite".
        builder.setContentTitle("HandWrite")
                .setContentText(title)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_app)
                .setLargeIcon(bitmap)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_SOUND)
                .setAutoCancel(true);
        android.app.Notification notification = builder.build();
        // Fixed id 1: each call replaces the previous notification.
        manager.notify(1, notification);
    }
}
