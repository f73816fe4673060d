/*
 * Exercises the alert flow. Entries seeded into AlertDB play the part of an earlier poll. Firing
 * the alarm that login scheduled yields the AlertMessages service Intent, and the service's poll
 * stores entries in AlertDB and posts notifications. AlertActivity then lists, searches and
 * deletes the stored alerts through the Session helpers count and row. A separate test runs two
 * polls and counts live network dispatcher threads, to show that they share one Volley request
 * queue.
 */
package in.midetec.mapview;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import in.midetec.R;
import in.midetec.TestSupport;
import in.midetec.dashboard.Dashboard;
import in.midetec.models.DeviceModel;
import in.midetec.reports.AlertActivity;
import in.midetec.reports.ReportMapsActivity;
import in.midetec.reports.Session;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static in.midetec.reports.Session.count;
import static in.midetec.reports.Session.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm login sets polls every vehicle's status, keeps each change in AlertDB and notifies; AlertActivity lists them. */
@RunWith(RobolectricTestRunner.class)
public class AlertMessagesTest {

    @Test
    public void alarmPollStoresEachStatusChangeAndNotifiesAndAlertsListsSearchesAndDeletesThem() throws Exception {
        // Session.dashboard logs in, which schedules the alarm fired below.
        Dashboard dashboard = Session.dashboard();
        Context app = RuntimeEnvironment.getApplication();
        // As an earlier poll left them: car02 moving then (stopped since), the others still in their status.
        String[][] earlier = {{"truck01", "0xF020"}, {"car02", "0xF020"}, {"exc05", "0xF040"}, {"bike06", "0xF081"}};
        // Each row becomes one stored entry with the device id as both id and plate and the given
        // status code. The remaining DeviceModel fields are zero or empty.
        for (String[] row : earlier) {
            new AlertDB(app).createEntry(new DeviceModel("track7", row[0], row[0], row[1], "0", "0", "0", "", "0", "", "", "", "", ""));
        }
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm only starts the service Intent. The test checks that Intent and then
        // builds and starts the service itself.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlertMessages.class.getName(), poll.getComponent().getClassName());
        Robolectric.buildService(AlertMessages.class, poll).create().startCommand(0, 1);
        // The poll answers asynchronously, and more than the four seeded entries shows it has
        // written. The total of 7 then fixes that it added three.
        TestSupport.waitFor(() -> new AlertDB(app).getAllAlerts().size() > 4);
        assertEquals(7, new AlertDB(app).getAllAlerts().size());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only one notification is posted, the SOS one, and it carries the app's raw sosalert
        // sound.
        assertEquals(1, posted.size());
        assertEquals("KA02G1108  \tSOS Activated", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("android.resource://in.midetec/" + R.raw.sosalert, posted.get(0).sound.toString());

        shadowOf(dashboard).clickMenuItem(R.id.action_alerts);
        AlertActivity alerts = Session.started(dashboard, AlertActivity.class);
        RecyclerView list = alerts.findViewById(R.id.alert_recycle);
        // The list shows the same seven entries, with the SOS entry in row 0.
        assertEquals(7, count(list));
        assertEquals("SOS Activated", ((TextView) row(list, 0).findViewById(R.id.tx_notification_status)).getText().toString());
        // The query ka03 matches the plate KA03MN4521 despite the case and leaves one row. Its
        // click opens ReportMapsActivity with latitude/longitude joined by a slash and with the
        // plate.
        Session.search(alerts, "ka03");
        assertEquals(1, count(list));
        row(list, 0).findViewById(R.id.linearLayout).performClick();
        Intent map = shadowOf(alerts).getNextStartedActivity();
        assertEquals(ReportMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("12.9756/77.605", map.getStringExtra("geopoint"));
        assertEquals("KA03MN4521", map.getStringExtra("licence"));

        // Delete empties both the list and the database.
        shadowOf(alerts).clickMenuItem(R.id.action_delete);
        assertEquals(0, count(list));
        assertTrue(new AlertDB(app).getAllAlerts().isEmpty());
    }

    @Test
    public void eachAlertRowKeepsItsOwnStatusColourAndAnSosAlertShowsTheSosIcon() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // car02 is stored before amb04, yet row 0 below is amb04's SOS alert, so the list shows
        // the later entry first.
        new AlertDB(app).createEntry(new DeviceModel("track7", "car02", "KA03MN4521", "0xF010", "0", "0", "0", "", "0", "", "", "", "", ""));
        new AlertDB(app).createEntry(new DeviceModel("track7", "amb04", "KA02G1108", "0xF050", "0", "0", "0", "", "0", "", "", "", "", ""));
        AlertActivity alerts = Session.menu(R.id.action_alerts, AlertActivity.class);
        RecyclerView list = alerts.findViewById(R.id.alert_recycle);
        View sos = row(list, 0);
        View stopped = row(list, 1);

        assertEquals("SOS Activated", ((TextView) sos.findViewById(R.id.tx_notification_status)).getText().toString());
        assertEquals("Stopped", ((TextView) stopped.findViewById(R.id.tx_notification_status)).getText().toString());
        // The two colour checks together show that each row's circle carries its own colour.
        assertEquals(ContextCompat.getColor(app, R.color.app_sos),
                ((GradientDrawable) sos.findViewById(R.id.tx_circle_indicator).getBackground()).getColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(app, R.color.app_red),
                ((GradientDrawable) stopped.findViewById(R.id.tx_circle_indicator).getBackground()).getColor().getDefaultColor());
        assertEquals(R.mipmap.n_sos, shadowOf(((ImageView) sos.findViewById(R.id.img_notifications)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void alarmPollsShareOneRequestQueue() throws Exception {
        // Logs in first, so the polls run for a signed-in account.
        TestSupport.logIn("acme", "s3cret");
        Intent poll = new Intent(RuntimeEnvironment.getApplication(), AlertMessages.class);
        // Two separately created services each handle the Intent directly. If each made its own
        // queue, the second would add dispatcher threads.
        Robolectric.buildService(AlertMessages.class, poll).create().get().onHandleIntent(poll);
        int dispatchers = dispatchers();
        Robolectric.buildService(AlertMessages.class, poll).create().get().onHandleIntent(poll);
        assertEquals(dispatchers, dispatchers());
    }

    /** The live network threads of every Volley request queue. */
    private static int dispatchers() {
        // Volley's NetworkDispatcher is a Thread subclass, so its live instances among all threads
        // are the queues' network threads.
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof NetworkDispatcher && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }
}
