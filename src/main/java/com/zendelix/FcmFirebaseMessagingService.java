/*
 * Turns incoming Firebase data messages into either a door-ring screen or a system notification.
 * onMessageReceived copies the payload's string values into static fields. The helpers that follow
 * read those same fields instead of taking them as parameters, so the parse has to finish before
 * any helper runs. Type 19 goes to goToDoorRingActivity, which opens the ring screen directly or
 * through a full-screen notification. Other types post a notification whose text is the payload's
 * "price" value and which opens the event list. Every notification here uses id 1, and on Android
 * 8 and later they share one channel.
 */
package com.zendelix;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zendelix.shared.custom.TimeZoneData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FcmFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FcmMessagingService";
    /**
     * These are static, so they outlive this service instance and still hold the previous
     * message's values. onMessageReceived overwrites them in order, and a key it fails on leaves
     * the later fields as the earlier message set them.
     */
    private static String mUid;
    private static String mCid;
    private static String mSN;
    private static String mEventTypeStr;
    /**
     * Parsed from the "type" key, not from "event_type". The value 19 selects the door-ring path
     * in sendNotification.
     */
    private static int mEventType;
    /**
     * Holds 0 to 3 when the "alive" string matches one of those digits. goToLiveActivity passes it
     * on as the "alive" extra.
     */
    private static int mAlive;
    private static Boolean mPublish;
    /**
     * Seconds since the epoch, the same unit as eventTimeSec below.
     */
    private static long mEventTime;
    /**
     * The channel is looked up by mChannelId and created only when absent. Changing the id
     * therefore creates a new channel, while changing only the name or description leaves an
     * existing channel as it is.
     */
    private String mChannelName = "com_nscam_channel";
    private String mChannelId = "NsCam";
    private String mChannelDesc = "com_nscam_channel";

    public FcmFirebaseMessagingService() {
    }

    /**
     * Runs once per data message on the Firebase service's worker thread. The payload map holds
     * only strings, so every number arrives as text and is parsed here.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "getData: " + remoteMessage.getData());
        Log.d(TAG, "getNotification: " + remoteMessage.getNotification());
        Log.d(TAG, "getSentTime: " + remoteMessage.getSentTime());
        String cameraName = remoteMessage.getData().get("name");
        String eventTypeStr = remoteMessage.getData().get("event_type");
        String timeStr, messageBody;
        long eventTimeSec;
        String eventTimeStr;

        // event_time is whole seconds in base 10. Without it, the message's sent time in
        // milliseconds is cut to seconds, so 1234567 ms gives 1234 s.
        eventTimeStr = remoteMessage.getData().get("event_time");
        if (eventTimeStr == null) {
            eventTimeSec = remoteMessage.getSentTime() / 1000;
        } else {
            // A value that is not a base-10 long throws NumberFormatException here, before the try
            // block below, so this method does not catch it.
            eventTimeSec = Long.parseLong(eventTimeStr, 10);
        }
        // Date needs milliseconds, so 1234 s becomes 1234000 ms.
        Date notificationTime = new Date(eventTimeSec * 1000);
        new SimpleDateFormat("HH:mm").format(notificationTime);

        // Any exception in this block stops processing, and no notification is posted. This
        // includes a missing key and a failure inside sendNotification.
        try {
            mUid = remoteMessage.getData().get("uid");
            mCid = remoteMessage.getData().get("cid");
            mSN = remoteMessage.getData().get("sn");
            mEventTypeStr = remoteMessage.getData().get("event_type");
            // Only the exact string "1" yields true. A missing "published" key gives null, so
            // equals throws a NullPointerException that the catch below handles.
            mPublish = remoteMessage.getData().get("published").equals("1") ? true : false;
            // "type" must be a base-10 int. A missing key or other text throws
            // NumberFormatException, which is caught below.
            mEventType = Integer.parseInt(remoteMessage.getData().get("type"));
            // Any value other than "0" to "3" keeps mAlive from an earlier message, or 0 on the
            // first one. A missing key throws here.
            if (remoteMessage.getData().get("alive").equals("0"))
                mAlive = 0;
            else if (remoteMessage.getData().get("alive").equals("1"))
                mAlive = 1;
            else if (remoteMessage.getData().get("alive").equals("2"))
                mAlive = 2;
            else if (remoteMessage.getData().get("alive").equals("3"))
                mAlive = 3;
            Log.d(TAG, "mUid: " + mUid);
            Log.d(TAG, "mCid: " + mCid);
            Log.d(TAG, "mSN: " + mSN);
            Log.d(TAG, "mEventTypeStr: " + mEventTypeStr);
            Log.d(TAG, "mPublish: " + mPublish);
            Log.d(TAG, "mEventType: " + mEventType);
            Log.d(TAG, "mAlive: " + mAlive);

            // Uses a 12-hour clock with an AM/PM marker in the device's default locale.
            SimpleDateFormat fmt;
            Calendar calendar = Calendar.getInstance();

            if (getResources().getBoolean(R.bool.has_two_panes)) {
                fmt = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
            } else {
                fmt = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
            }

            // Uses the value computed above, so a missing event_time falls back to the sent time.
            mEventTime = eventTimeSec;
            calendar.setTimeInMillis(mEventTime * 1000);
            // The time is formatted in UTC, not the device's zone. For example, 3661 s formats as
            // 01:01:01 AM in an English locale.
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeStr = fmt.format(calendar.getTime());

            // event type 19 is the door bell
            if (mEventType == 19) {
                messageBody = remoteMessage.getData().get("price");
            } else {
                messageBody = remoteMessage.getData().get("price");
            }
            // sendNotification reads the static fields just set, and the notification helpers read
            // the price key again from the message itself.
            sendNotification(remoteMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after onMessageReceived has set mEventType and the id fields, because the called
     * helpers read them.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        // Type 19 opens the ring screen, at once while the app is in the foreground. Every other
        // type posts a notification.
        if (mEventType == 19)
            goToDoorRingActivity(remoteMessage);
        else {
            goToEventIndexActivity(remoteMessage);
        }

    }

    /**
     * Posts the event notification. Tapping it opens EventIndexActivity with cid, uid and sn from
     * the last parsed message.
     */
    private void goToEventIndexActivity(RemoteMessage remoteMessage) {
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, com.zendelix.EventIndexActivity.class);
        // NEW_TASK is needed to start an activity from outside an activity. CLEAR_TASK, which only
        // works together with NEW_TASK, removes any activities already in that task, so the event
        // screen opens alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("cid", mCid);
        intent.putExtra("uid", mUid);
        intent.putExtra("sn", mSN);
        // Request code 0 with the same target makes each call match the existing PendingIntent,
        // and FLAG_UPDATE_CURRENT replaces its extras with the newest ids. FLAG_IMMUTABLE is the
        // mutability flag that Android 12 and later require.
        PendingIntent notifyIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Channels and setChannelId exist from Android 8 on. From then on the channel's vibration
        // and importance take precedence over the builder's settings. Older versions use
        // NotificationCompat without a channel, where the builder's vibrate and lights apply
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Created only when absent, so later runs never reapply importance HIGH or the
            // vibration pattern to an existing channel.
            NotificationChannel channel = mNotifyMgr.getNotificationChannel(mChannelId);
            if (channel == null) {
                channel = new NotificationChannel(mChannelId,
                        mChannelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(mChannelDesc);
                channel.enableVibration(true);
                // The pattern is in milliseconds: wait 100, vibrate 500, wait 100, vibrate 500,
                // wait 100.
                channel.setVibrationPattern(
                        new long[]{100, 500, 100, 500, 100});
                mNotifyMgr.createNotificationChannel(channel);
            }
            // The title is the app_name_2 string. Both the collapsed and the expanded text are the
            // payload's "price" value, which is null when that key is absent. Auto-cancel removes
            // the notification on tap, and the LED blinks 3000 ms on and 3000 ms off.
            Notification.Builder builder =
                    new Notification.Builder(FcmFirebaseMessagingService.this)
                            .setSmallIcon(R.mipmap.small_icon)
                            .setColor(0xff0cb2d3)
                            .setContentTitle(getString(R.string.app_name_2))
                            .setStyle(new Notification.BigTextStyle()
                                    .bigText((remoteMessage.getData().get("price"))))
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setVibrate(new long[]{100, 500, 100, 500, 100})
                            .setLights(0xffff0000, 3000, 3000)
                            .setContentText((remoteMessage.getData().get("price")))
                            .setChannelId(mChannelId);
            builder.setContentIntent(notifyIntent);
            // build a notification and issues by notification manager
            Notification notify = builder.build();
            // Send the notification.
            mNotifyMgr.notify(1, notify);
        } else {
            // Carries the same content as the branch above for versions before Android 8, with no
            // channel set.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(FcmFirebaseMessagingService.this)
                    .setSmallIcon(R.mipmap.small_icon)
                    .setColor(0xff0cb2d3)
                    .setContentTitle(getString(R.string.app_name_2))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText((remoteMessage.getData().get("price"))))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setVibrate(new long[]{100, 500, 100, 500, 100})
                    .setLights(0xffff0000, 3000, 3000)
                    .setContentText((remoteMessage.getData().get("price")));
            builder.setContentIntent(notifyIntent);
            // build a notification and issues by notification manager
            Notification notify = builder.build();
            // Send the notification.
            mNotifyMgr.notify(1, notify);
        }
    }

    /**
     * Builds a notification that opens the phone or tablet camera screen, chosen by has_two_panes.
     * It passes the parsed ids and state plus the time-zone offset from item, and content supplies
     * both text fields.
     */
    private void goToLiveActivity(String content, TimeZoneData.TimeZoneItem item) {
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // The default notification sound URI. On Android 8 and later the channel's own sound
        // governs, so setSound below affects mainly older versions.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (!getResources().getBoolean(R.bool.has_two_panes)) {
            intent = new Intent(this, com.zendelix.phone.IpCamFragmentActivity.class);
            // If that screen is already on top of its task, it receives this intent instead of a
            // new copy being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent = new Intent(this, com.zendelix.pad.IpCamFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("cid", mCid);
        intent.putExtra("uid", mUid);
        intent.putExtra("publish", mPublish);
        intent.putExtra("alive", mAlive);
        // Every call sends subcribe as false and, below, plandays as -1.
        intent.putExtra("subcribe", false);
        intent.putExtra("sn", mSN);
        // item must not be null, because its int base UTC offset is read here and again for the
        // log line.
        intent.putExtra("timeoffset", item.getIntBaseUtcOffset());
        intent.putExtra("plandays", -1);
        Log.d(TAG, "timeoffset: " + item.getIntBaseUtcOffset());
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. FLAG_UPDATE_CURRENT refreshes
        // the extras when a matching one already exists.
        PendingIntent notifyIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = mNotifyMgr.getNotificationChannel(mChannelId);
            if (channel == null) {
                channel = new NotificationChannel(mChannelId,
                        mChannelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(mChannelDesc);
                channel.enableVibration(true);
                channel.setVibrationPattern(
                        new long[]{100, 500, 100, 500, 100});
                mNotifyMgr.createNotificationChannel(channel);
            }
            // Differs from the event notification in its accent color and in playing the default
            // sound.
            Notification.Builder builder =
                    new Notification.Builder(FcmFirebaseMessagingService.this)
                            .setSmallIcon(R.mipmap.small_icon)
                            .setColor(0xffcb3333)
                            .setContentTitle(getString(R.string.app_name_2))
                            .setStyle(new Notification.BigTextStyle()
                                    .bigText(content))
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setVibrate(new long[]{100, 500, 100, 500, 100})
                            .setLights(0xffff0000, 3000, 3000)
                            .setContentText(content)
                            .setChannelId(mChannelId)
                            .setSound(defaultSoundUri);
            builder.setContentIntent(notifyIntent);
            // build a notification and issues by notification manager
            Notification notify = builder.build();
            // Send the notification.
            mNotifyMgr.notify(1, notify);
        } else {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(FcmFirebaseMessagingService.this)
                            .setSmallIcon(R.mipmap.small_icon)
                            .setColor(0xffcb3333)
                            .setContentTitle(getString(R.string.app_name_2))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(content))
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setVibrate(new long[]{100, 500, 100, 500, 100})
                            .setLights(0xffff0000, 3000, 3000)
                            .setContentText(content)
                            .setSound(defaultSoundUri);
            builder.setContentIntent(notifyIntent);
            // build a notification and issues by notification manager
            Notification notify = builder.build();
            // Send the notification.
            mNotifyMgr.notify(1, notify);
        }
    }

    /**
     * Posts a notification with the given text that opens IndexActivity with no extras.
     */
    private void goToIndexActivity(String content) {
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(this, com.zendelix.IndexActivity.class);
        // Without FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused as it is, which
        // matters little because this intent carries no extras.
        PendingIntent notifyIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = mNotifyMgr.getNotificationChannel(mChannelId);
            if (channel == null) {
                channel = new NotificationChannel(mChannelId,
                        mChannelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(mChannelDesc);
                channel.enableVibration(true);
                channel.setVibrationPattern(
                        new long[]{100, 500, 100, 500, 100});
                mNotifyMgr.createNotificationChannel(channel);
            }
            Notification.Builder builder =
                    new Notification.Builder(FcmFirebaseMessagingService.this)
                            .setSmallIcon(R.mipmap.small_icon)
                            .setColor(0xffcb3333)
                            .setContentTitle(getString(R.string.app_name_2))
                            .setStyle(new Notification.BigTextStyle()
                                    .bigText(content))
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setVibrate(new long[]{100, 500, 100, 500, 100})
                            .setLights(0xffff0000, 3000, 3000)
                            .setContentText(content)
                            .setChannelId(mChannelId)
                            .setSound(defaultSoundUri);
            builder.setContentIntent(notifyIntent);
            // build a notification and issues by notification manager
            Notification notify = builder.build();
            // Send the notification.
            mNotifyMgr.notify(1, notify);
        } else {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(FcmFirebaseMessagingService.this)
                            .setSmallIcon(R.mipmap.small_icon)
                            .setColor(0xffcb3333)
                            .setContentTitle(getString(R.string.app_name_2))
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(content))
                            .setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setVibrate(new long[]{100, 500, 100, 500, 100})
                            .setLights(0xffff0000, 3000, 3000)
                            .setContentText(content)
                            .setSound(defaultSoundUri);
            builder.setContentIntent(notifyIntent);
            // build a notification and issues by notification manager
            Notification notify = builder.build();
            // Send the notification.
            mNotifyMgr.notify(1, notify);
        }
    }

    /**
     * Starts DoorRingActivity directly from the service while the app is in the foreground.
     * Android 10 and later block that start from the background, so there the ring comes as a
     * full-screen notification that opens the same screen.
     */
    private void goToDoorRingActivity(RemoteMessage remoteMessage) {
        Intent intent;

        intent = new Intent(this, com.zendelix.DoorRingActivity.class);
        intent.putExtra("cid", mCid);
        intent.putExtra("uid", mUid);
        intent.putExtra("sn", mSN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // getMyMemoryState fills this record for the calling process, and the check below reads
        // its importance.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(app);
        // Below Android 10 the start is always direct, whether or not the app is in the
        // foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            this.startActivity(intent);
            return;
        }
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This point is only reached on Android 10 and later, so the channel API is called without
        // a version check.
        if (mNotifyMgr.getNotificationChannel(mChannelId) == null) {
            NotificationChannel channel = new NotificationChannel(mChannelId,
                    mChannelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(mChannelDesc);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 500, 100, 500, 100});
            mNotifyMgr.createNotificationChannel(channel);
        }
        // One PendingIntent serves as both the tap target and the full-screen intent, with the
        // same ids and flags as the direct start.
        PendingIntent ringIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // With CATEGORY_CALL and a full-screen intent, the system can launch the ring screen when
        // the device is locked or the screen is off, and shows a heads-up notification otherwise.
        Notification notify = new Notification.Builder(FcmFirebaseMessagingService.this, mChannelId)
                .setSmallIcon(R.mipmap.small_icon)
                .setColor(0xffcb3333)
                .setContentTitle(getString(R.string.app_name_2))
                .setContentText(remoteMessage.getData().get("price"))
                .setCategory(Notification.CATEGORY_CALL)
                .setAutoCancel(true)
                .setContentIntent(ringIntent)
                .setFullScreenIntent(ringIntent, true)
                .build();
        // Id 1 again, so this replaces any event notification already on screen.
        mNotifyMgr.notify(1, notify);
    }
}
