/*
 * Checks that a tone and an on/off switch set in the notification preferences reach the push
 * handler. tap clicks a preference through the fragment's ListView, and pushed feeds
 * FcmMessagingService one push and answers the notification count. The test picks a tone via the
 * ringtone picker result, toggles the stopped event, and records created MediaPlayers to see which
 * tone played.
 */
package in.midetec.setting;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import in.midetec.FcmMessagingService;
import in.midetec.R;
import in.midetec.reports.Session;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tone and switch Event tones keep for an event are what a push of that event uses. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest {

    /** Taps the preference in the screen's list, as a user does. */
    static void tap(NotificationPreferences tones, Preference preference) {
        // The preferences fragment sits at android.R.id.content, and its list carries the standard
        // android.R.id.list id.
        ListView list = tones.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The match is by identity rather than equals. The header count is added because
            // performItemClick positions include list headers, and a preference missing from the
            // list is never clicked.
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
            }
        }
        // Idling runs whatever the click posted to the main looper before the caller checks any
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int pushed(String statusText) {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, FcmMessagingService.class).putExtra("title", "KA01AB1234").putExtra("statusText", statusText);
        Robolectric.buildService(FcmMessagingService.class, push).create().startCommand(0, 1);
        // size counts every notification posted so far in the test, so successive calls answer a
        // running total of 0, 1 and 2 rather than starting again from zero.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void pickedToneIsPlayedAndASwitchedOffEventPostsNoPushNotification() throws Exception {
        SettingActivity settings = Session.menu(R.id.action_settings, SettingActivity.class);
        Session.row(settings.findViewById(R.id.rv_settings), 1).findViewById(R.id.ln_more).performClick();
        NotificationPreferences tones = Session.started(settings, NotificationPreferences.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tones.prefStopped.isChecked());
        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        PreferenceFragment screen = (PreferenceFragment) tones.getFragmentManager().findFragmentById(android.R.id.content);
        tap(tones, screen.findPreference(tones.getString(R.string.key_notifications_new_message_stopped)));
        Intent picker = shadowOf(tones).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(tones).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration with no preparation delay. Each created
        // player is recorded so the last one shows which tone was used.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        tap(tones, tones.prefStopped);
        assertFalse(tones.prefStopped.isChecked());
        // With STOPPED off, that push posts nothing, while STARTED RUNNING still posts, bringing
        // the total to 1.
        assertEquals(0, pushed("STOPPED"));
        assertEquals(1, pushed("STARTED RUNNING"));

        tap(tones, tones.prefStopped);
        assertTrue(tones.prefStopped.isChecked());
        // Switched back on, STOPPED posts again for a total of 2, and the newest player plays the
        // picked tone.
        assertEquals(2, pushed("STOPPED"));
        assertEquals(DataSource.toDataSource(tones, tone), players.get(players.size() - 1).getDataSource());
    }
}
