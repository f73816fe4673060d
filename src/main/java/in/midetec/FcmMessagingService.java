/*
 * Turns Firebase Cloud Messaging data messages about vehicle events into system notifications, and
 * stores each refreshed registration token. onMessageReceived hands the data map to
 * sendNotification. That method reloads the user's switches, copies the payload into instance
 * fields, picks the screen a tap opens, then maps statusText to a ringtone, a large icon and a
 * per-category filter. When the filter allows it, the notification gets optional vibration and a
 * downloaded picture, the ringtone is played directly, the channel is ensured on Android 8+, and
 * the notification is posted under a random ID. Exceptions are printed and dropped, so a bad
 * message never reaches the caller.
 */
package in.midetec;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.midetec.reports.AlertActivity;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class FcmMessagingService extends FirebaseMessagingService {

    SharedPreferences pref;
    SharedPreferences prefs;
    /**
     * Starting values only: sendNotification overwrites all three from the "Tracks7" preferences
     * with the same defaults, so a missing key keeps notifications and sound on and vibration off.
     */
    boolean val_notification = true;
    boolean val_sound = true;
    boolean val_vibrate = false;

    SharedPreferences customNotify;

    /**
     * Shared instance state rewritten by every call of sendNotification; title, body, statusText,
     * link and click_action become "" when absent, while the other fields stay null if their key
     * is missing.
     */
    String title = "", body = "", click_action = "", link = "", statusText = "", geopoint = "", speed = "", address = "", odometer = "", fuelLevel = "", date = "", time = "";

    @Override
    public void onNewToken(String token) {
        // Stores the token under the file and key named by the FCM_PREF and FCM_TOKEN string
        // resources; each new token overwrites the previous one, and apply writes to disk
        // asynchronously.
        getSharedPreferences(getString(R.string.FCM_PREF), MODE_PRIVATE).edit().putString(getString(R.string.FCM_TOKEN), token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data payload is read, so keys sent in a notification payload are ignored;
        // exceptions are printed and swallowed so one malformed message cannot crash the service.
        try {
            sendNotification(remoteMessage.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts one notification from a data map, or only logs when the user's filter for
     * that event type blocks it. The optional picture is downloaded synchronously;
     * onMessageReceived already runs off the main thread, but a call from the main thread would
     * make that download throw NetworkOnMainThreadException, which the outer catch swallows before
     * anything is posted.
     */
    public void sendNotification(Map<String, String> data) {
        try {
            // Preferences are reloaded on every message, so changes made in settings apply to the
            // next message. "Tracks7" holds the notification, sound and vibrate switches that
            // Settings writes, and the default preferences hold the ringtone choices.
            pref = getApplicationContext().getSharedPreferences("Midetec", MODE_PRIVATE);
            prefs = getApplicationContext().getSharedPreferences("Tracks7", MODE_PRIVATE);

            val_notification = prefs.getBoolean("notification", true);
            val_sound = prefs.getBoolean("sound", true);
            val_vibrate = prefs.getBoolean("vibrate", false);

            // The ringtone URIs read in the switch below come from here; an unset key gives
            // Uri.parse("").
            customNotify = PreferenceManager.getDefaultSharedPreferences(this);

            title = data.get("title");
            if (title == null) {
                title = "";
            }
            body = data.get("body");
            if (body == null) {
                body = "";
            }
            // statusText must not be null, because a switch on a null String throws
            // NullPointerException and the outer catch would then drop the whole notification.
            statusText = data.get("statusText");
            if (statusText == null) {
                statusText = "";
            }
            // Read without defaults, so each of these may be null.
            geopoint = data.get("geopoint");
            speed = data.get("speed");
            odometer = data.get("odometer");
            fuelLevel = data.get("fuelLevel");
            link = data.get("link");
            // link and click_action default to "" so the equals calls below cannot throw.
            if (link == null) {
                link = "";
            }
            click_action = data.get("click_action");
            if (click_action == null) {
                click_action = "";
            }
            date = data.get("date");
            time = data.get("time");
            address = data.get("address");

            Intent intent;

            // A non-empty link wins and opens as a VIEW intent, so a web address, for example,
            // goes to whichever app handles it. Otherwise click_action "alert" opens
            // AlertActivity, and any other value, including "", opens LoginActivity.
            if (link.equals("")) {
                if (click_action.equals("alert")) {
                    intent = new Intent(this, AlertActivity.class);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                }
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
            }

            // If the target activity is already in the task, the activities above it are cleared
            // rather than another copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Notifications with the same target share this PendingIntent, so it is not one-shot:
            // tapping one must leave the others working.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            NotificationCompat.Builder notificationBuilder;
            // The two builders differ only in how the accent colour is read, because
            // Context.getColor exists only from API 23. The channel ID is ignored before Android
            // 8, and the LED timing of 1000 ms on and 300 ms off matters only there, since
            // channels control lights later.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                notificationBuilder = new NotificationCompat.Builder(this, "channel_id")
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setTicker(title)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setContentInfo(title)
                        .setSmallIcon(R.mipmap.ic_notil_small)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setLights(Color.RED, 1000, 300);
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, "channel_id")
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setTicker(title)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setContentInfo(title)
                        .setSmallIcon(R.mipmap.ic_notil_small)
                        .setColor(getColor(R.color.colorPrimary))
                        .setLights(Color.RED, 1000, 300);
            }

            Uri notifyUri;
            Bitmap icon;
            boolean shouldNotify = true;
            // Each event type selects a ringtone URI, a large icon and a user filter from
            // SharedPrefManager. IDLE and STOPPED share the stopped switch. Both ignition events
            // and both engine events share the ignition switch. ARRIVED and DEPART reuse the door
            // icons, the door ringtone and the door/geofence switch.
            switch (statusText) {
                case "IDLE":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_stopped_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_idle);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationStopped();
                    break;
                case "STOPPED":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_stopped_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_stopped);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationStopped();
                    break;
                case "STARTED RUNNING":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_message_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_running);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationRunning();
                    break;
                case "IGNITION ON":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_ignition_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_ignition_on);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationIgnitionEngine();
                    break;
                case "IGNITION OFF":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_ignition_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_ignition_off);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationIgnitionEngine();
                    break;
                // SOS alerts bypass the filters and play a sound bundled in res/raw instead of a
                // user-chosen ringtone.
                case "SOS ALERT":
                    notifyUri = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.sosalert);
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_sos);
                    shouldNotify = true;
                    break;
                case "OVERSPEED":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_overspeed_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_overspeed);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationOverspeed();
                    break;
                case "SPEEDING":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_overspeed_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_overspeed);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationOverspeed();
                    break;
                case "DOOR OPEN":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_door_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_door_open);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationDoorGeofence();
                    break;
                case "DOOR CLOSE":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_door_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_door_close);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationDoorGeofence();
                    break;
                case "AC ON":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_ac_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_ac_on);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationAC();
                    break;
                case "AC OFF":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_ac_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_ac_off);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationAC();
                    break;
                // Like SOS ALERT, a detached event is always shown with its own bundled sound.
                case "DETACHED":
                    notifyUri = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.detached);
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.detached);
                    shouldNotify = true;
                    break;
                case "ENGINE STOP":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_ignition_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_ignition_off);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationIgnitionEngine();
                    break;
                case "ENGINE START":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_ignition_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_ignition_on);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationIgnitionEngine();
                    break;
                case "ARRIVED":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_door_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_door_close);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationDoorGeofence();
                    break;
                case "DEPART":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_door_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_door_open);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationDoorGeofence();
                    break;
                case "POWER RESTORED":
                    notifyUri = Uri.parse(customNotify.getString("key_notifications_new_power_ringtone", ""));
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.n_power_on);
                    shouldNotify = SharedPrefManager.getInstance(getApplicationContext()).getNotificationPower();
                    break;
                // An empty status, which is also what a missing statusText becomes, and any
                // unknown status both fall back to the generic bundled sound and the launcher
                // icon, and both are always shown.
                case "":
                    notifyUri = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.notification);
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
                    shouldNotify = true;
                    break;
                default:
                    notifyUri = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.notification);
                    icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
                    shouldNotify = true;
                    break;
            }

            // A blocked event gets no vibration, no sound and no notification, only the log line
            // below.
            if (shouldNotify) {
                if (val_vibrate) {
                    // The first value is the delay before vibrating, after which on and off times
                    // alternate: wait 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s. From
                    // Android 8 the channel's own pattern applies instead.
                    notificationBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
                }

                notificationBuilder.setLargeIcon(icon);

                String picUrl = null;
                // An optional picture_url replaces the big-text style with a big picture, using
                // the raw body value as its summary. A malformed URL or failed read raises an
                // IOException that is caught here, so the notification is still posted without the
                // picture.
                try {
                    picUrl = data.get("picture_url");

                    if (picUrl != null && !"".equalsIgnoreCase(picUrl)) {
                        URL url = new URL(picUrl);
                        Bitmap bigPicture = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        notificationBuilder.setStyle(
                                new NotificationCompat.BigPictureStyle()
                                        .bigPicture(bigPicture)
                                        .setSummaryText(data.get("body")));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The ringtone is played directly rather than attached to the notification, so
                // each event type can sound different while all share one channel. If getRingtone
                // returns null, the NullPointerException from play is caught here and posting
                // continues.
                try {
                    if (val_sound) {
                        Ringtone r = RingtoneManager.getRingtone(this, notifyUri);
                        r.play();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel with an ID that already exists keeps its importance and the
                // user's settings, so repeating this on every message only makes sure the channel
                // exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel("channel_id", "Event Notifications", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription("channel description");
                    notificationChannel.setShowBadge(true);
                    notificationChannel.canShowBadge();
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }

                if (notificationManager != null) {
                    // A random ID from 0 to 99999 keeps each message as its own notification
                    // instead of replacing the last one; two messages that draw the same number
                    // replace each other.
                    notificationManager.notify(new Random().nextInt(100000), notificationBuilder.build());
                }
            } else {
                Log.e("Killed Notification", "Killed Notification: Stopped Notification came, but stopped due to filters");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
