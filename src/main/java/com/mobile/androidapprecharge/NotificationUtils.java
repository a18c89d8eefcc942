/*
 * Builds and posts app notifications and reports whether the app is in the foreground.
 * showNotificationMessage wraps the caller's intent in a PendingIntent and sets the logo, title,
 * text and timestamp. If an image URL is given, it downloads the image for a big-picture style. On
 * Android O and later it makes sure the channel exists, then posts under the fixed
 * NOTIFICATION_ID. Because the id never changes, each new notification replaces the one shown
 * before instead of stacking.
 */
package com.mobile.androidapprecharge;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class NotificationUtils {
    private static final int NOTIFICATION_ID = 100;
    private Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns false as soon as a process with this package's name runs at foreground importance.
     * Otherwise it returns true, including when the process list is null.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Plays the default notification ringtone directly. getRingtone may return null, and then
     * nothing plays.
     */
    public void playNotificationSound() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, sound);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Overload without an image; passing null makes the main overload skip the download.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        String channelId = mContext.getString(R.string.default_notification_channel_id);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent on each call
        // and creates a new one carrying this intent's extras. FLAG_IMMUTABLE states the
        // mutability that newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.drawable.logo)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        // A null or empty URL skips the network call. A failed download gives null, and the
        // notification keeps its plain text layout.
        Bitmap bitmap = TextUtils.isEmpty(imageUrl) ? null : getBitmapFromURL(imageUrl);
        if (bitmap != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
        }

        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists does not reset the user's settings for it, so repeating this on every call is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    // Runs on the caller's thread (the messaging service's worker), so the download is allowed there.
    private Bitmap getBitmapFromURL(String imageUrl) {
        // Any exception, from a malformed URL to a failed read, returns null; decodeStream also
        // returns null for bytes that are not an image. The try-with-resources closes the stream,
        // and finally disconnects in every case.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
