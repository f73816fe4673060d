package in.midetec;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import in.midetec.reports.AlertActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: a push message, as Firebase delivers it, becomes a notification and plays the event's tone. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {

    @Test
    public void pushPostsNotificationWithItsTitleAndPlaysTheEventsTone() {
        Context app = RuntimeEnvironment.getApplication();
        String tone = "content://media/internal/audio/media/12";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_notifications_new_stopped_ringtone", tone).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Intent push = new Intent(app, FcmMessagingService.class).putExtra("title", "KA03MN4521 Stopped")
                .putExtra("body", "MG Road").putExtra("statusText", "STOPPED").putExtra("click_action", "alert");
        Robolectric.buildService(FcmMessagingService.class, push).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("KA03MN4521 Stopped", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("MG Road", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(AlertActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app, Uri.parse(tone)), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
    }

    @Test
    public void aNewTokenIsKeptWhereTheLoginSignsItUp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent token = new Intent(app, FcmMessagingService.class).putExtra("token", "tok-42");
        Robolectric.buildService(FcmMessagingService.class, token).create().startCommand(0, 1);

        assertEquals("tok-42", app.getSharedPreferences(app.getString(R.string.FCM_PREF), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.FCM_TOKEN), ""));
    }
}
