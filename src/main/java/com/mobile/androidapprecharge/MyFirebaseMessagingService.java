/*
 * Receives Firebase Cloud Messaging messages: each one becomes a tray notification built from the
 * data map's title and body, plus a one-time WorkManager job that hands the same title and body to
 * MyWorker once the device has a network connection. The clickAction value serves as the action of
 * the intent the notification opens and also picks its large icon. handleDataMessage and
 * handleNotification handle JSON payloads, broadcasting the text locally while the app is in the
 * foreground or showing a NotificationUtils notification otherwise. onNewToken logs a new
 * registration token and hands it to sendRegistrationToServer.
 */
package com.mobile.androidapprecharge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Set only by showNotificationMessageWithBigImage; the other helpers use local instances.
     */
    private NotificationUtils notificationUtils;
    myDbAdapter helper;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From123: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Reads title, body and clickAction only from the data map; a message without clickAction
        // opens MainActivity.
        sendNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"),remoteMessage.getData().get("clickAction"));
        // The body reaches the worker under the key "message", the key MyWorker reads; the
        // notification is posted at once while the stored copy waits for the network constraint.
        scheduleJob(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"));
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        } else {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().size());
        }

    }

    /**
     * redirect is used as an intent action, so the tapped notification opens whichever activity
     * declares that action; null falls back to the MainActivity action.
     */
    public void sendNotification(String title, String body, String redirect) {
        if (redirect == null) redirect = "OPEN_ACTIVITY_MainActivity";
        Intent intent = new Intent(redirect);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once; request code 0 is the same for
        // every notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The logo is set as the large icon first and stays when redirect matches none of the
        // actions checked below.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationManager.IMPORTANCE_HIGH);

        // Example: redirect "OPEN_ACTIVITY_Dmrhistory" swaps in the dmrtrans drawable; matching is
        // exact and case-sensitive.
        if(redirect.equals("OPEN_ACTIVITY_Dmrhistory")){
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.dmrtrans));
        }else if(redirect.equals("OPEN_ACTIVITY_AccountReport")){
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.accountfills));
        }else if(redirect.equals("OPEN_ACTIVITY_UserPaymentRequest")){
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.userpaymentreq));
        }else if(redirect.equals("OPEN_ACTIVITY_Rechargehistory")){
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.rechargetrans));
        }else if(redirect.equals("OPEN_ACTIVITY_Paymentreq")){
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.paymentreq));
        }else if(redirect.equals("OPEN_ACTIVITY_MainActivity")){
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }



    /**
     * Handle data payload of FCM messages.
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        try {
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);


            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                // LocalBroadcastManager delivers only to receivers registered in this process for
                // the "pushNotification" action.
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playNotificationSound();
            } else {

                // app is in background, show the notification in notification tray
                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("message", message);

                // check for image attachment
                if (TextUtils.isEmpty(imageUrl)) {
                    // An empty or null image value selects the text-only notification; any other
                    // value is passed on as an image URL.
                    showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);
                } else {
                    // image is present, show notification with image
                    showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        NotificationUtils notificationUtils = new NotificationUtils(context);
        // NEW_TASK together with CLEAR_TASK makes the opened MainActivity start in a cleared task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }
    /**
     * Acts only in the foreground, broadcasting the text and playing a sound; while the app is in
     * the background the message is dropped here.
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }
    /**
     * Called when a new FCM registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Builds the input Data under the keys "title" and "message" and enqueues one MyWorker run
     * that WorkManager holds until a network connection is available.
     */
    private void scheduleJob(String title,String msg) {
        Constraints.Builder cBuilder = new Constraints.Builder();
        cBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        Data.Builder data= new Data.Builder();
        data.putString("title",title);
        data.putString("message",msg);
        System.out.println("data:..."+data);
        OneTimeWorkRequest myWorkRequest  = new OneTimeWorkRequest.Builder(MyWorker.class)
                .setInputData(data.build())
                .setConstraints(cBuilder.build())
                .build();
        WorkManager.getInstance().beginWith(myWorkRequest)
                .enqueue();

    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }
}
