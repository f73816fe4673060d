/*
 * Robolectric tests that start FcmMessagingService with an Intent whose extras stand in for a
 * Firebase push, or for a new token. They check the posted notification's title, text, tap target
 * and picture style, the ringtone chosen for a STOPPED status, and that the token is stored in the
 * FCM preferences. The push helper starts the service once per call and returns every notification
 * posted so far. One test sets Build.VERSION.SDK_INT to API 22 for a single push and restores it
 * in a finally block.
 */
package in.midetec;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.app.PendingIntent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import in.midetec.reports.AlertActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A push message, as Firebase delivers it, becomes a notification and plays the event's tone. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    @Test
    public void pushPostsNotificationWithItsTitleAndPlaysTheEventsTone() {
        Context app = RuntimeEnvironment.getApplication();
        String tone = "content://media/internal/audio/media/12";
        // The ringtone preference for the stopped event; the "STOPPED" status in the push leads
        // the service to this tone.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_notifications_new_stopped_ringtone", tone).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Gives every data source a 1000 ms duration, so the shadow player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each player the service creates, so the test can count them and read their
        // source and state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Intent push = new Intent(app, FcmMessagingService.class).putExtra("title", "KA03MN4521 Stopped")
                .putExtra("body", "MG Road").putExtra("statusText", "STOPPED").putExtra("click_action", "alert");
        // create() followed by startCommand delivers the push Intent through onStartCommand.
        Robolectric.buildService(FcmMessagingService.class, push).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("KA03MN4521 Stopped", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("MG Road", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap target is read from the PendingIntent's saved Intent without sending it.
        assertEquals(AlertActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // Exactly one player, for the tone set above, in the STARTED state.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app, Uri.parse(tone)), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aNewTokenIsKeptWhereTheLoginSignsItUp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent token = new Intent(app, FcmMessagingService.class).putExtra("token", "tok-42");
        Robolectric.buildService(FcmMessagingService.class, token).create().startCommand(0, 1);

        // The token must appear under the FCM_PREF file and FCM_TOKEN key, both resource strings,
        // where the login reads it.
        assertEquals("tok-42", app.getSharedPreferences(app.getString(R.string.FCM_PREF), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.FCM_TOKEN), ""));
    }

    private static List<Notification> push(Context app, String... extras) {
        Intent push = new Intent(app, FcmMessagingService.class);
        // Extras come as key and value pairs; an odd count would make extras[i + 1] go past the
        // end of the array.
        for (int i = 0; i < extras.length; i += 2) push.putExtra(extras[i], extras[i + 1]);
        Robolectric.buildService(FcmMessagingService.class, push).create().startCommand(0, 1);
        // The manager keeps earlier notifications, so the list grows with each push in the same
        // test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void everyAlertNotificationOpensTheAlertsWhenTappedAlsoOnApi22() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        push(app, "title", "KA01AB1234 Stopped", "statusText", "STOPPED", "click_action", "alert");
        List<Notification> posted = push(app, "title", "KA02CD5678 Stopped", "statusText", "STOPPED", "click_action", "alert");
        // Two entries, so the second push did not replace the first.
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            // Sending each PendingIntent must start AlertActivity, taken as the next started
            // activity of the application.
            n.contentIntent.send();
            assertEquals(AlertActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }

        int sdk = Build.VERSION.SDK_INT;
        // Fakes API 22 (LOLLIPOP_MR1) for one push only; the finally block restores the real value
        // even if the push throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            posted = push(app, "title", "KA03MN4521 Stopped", "statusText", "STOPPED", "click_action", "alert");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        PendingIntent tap = null;
        // The list holds all three pushes, so the API 22 one is found by its title.
        for (Notification n : posted) {
            if (n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("KA03MN4521 Stopped")) tap = n.contentIntent;
        }
        assertNotNull(tap);
        assertEquals(AlertActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPicturesMessageShowsThePicture() {
        Context app = RuntimeEnvironment.getApplication();
        // A file URI to an image in the app's resources, resolved from the module directory the
        // tests run in.
        String picture = new File("src/main/res/mipmap/n_stopped.png").toURI().toString();
        List<Notification> posted = push(app, "title", "KA03MN4521 Stopped", "body", "MG Road", "statusText", "STOPPED", "picture_url", picture);
        assertEquals(1, posted.size());
        // A picture_url extra switches the notification to the big-picture template.
        assertEquals(Notification.BigPictureStyle.class.getName(), posted.get(0).extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
