/*
 * Tests of the Playback history screen, opened from truck01's live map through OnMap.history and
 * OnMap.open. A time range is chosen with OnMap.pick or play, and the play button is pressed. The
 * replay is drawn over time while replies arrive on other threads. Tests therefore step the main
 * looper 50 ms at a time, with short real sleeps, until the summary dialog shows or a marker's
 * snippet carries the expected note. Routes and markers are read by reflection on the GoogleMap.
 */
package in.midetec.mapview;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import in.midetec.reports.Session;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Test
    public void playbackOfARangeDrawsItsRouteAndEndsWithItsSummary() throws Exception {
        Playback.PlaceholderFragment page = OnMap.open(OnMap.history("truck01"));
        // From 12 hours back: the truck's last trip, 9 events from the Peenya depot to near Electronic City.
        OnMap.play(page, -12 * 60);
        // 300 rounds of 50 ms give at most 15 s of looper time; the 5 ms sleep gives network
        // threads real time to answer.
        for (int i = 0; i < 300 && (page.alertSummary == null || !page.alertSummary.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        GoogleMap map = ReflectionHelpers.getField(page, "mMap");
        // The first polyline is the route, with one point per event, so 9 events give 9 points.
        List<LatLng> route = ((List<Polyline>) ReflectionHelpers.getField(map, "polylines")).get(0).getPoints();
        assertEquals(9, route.size());
        assertEquals(new LatLng(13.0285, 77.5197), route.get(0));
        // The route ends at truck01's last position, the same point as its live-map marker.
        assertEquals(new LatLng(12.88095, 77.642), route.get(8));
        String summary = Session.text(page.alertSummary.findViewById(in.midetec.R.id.ln_playback_summary));
        assertEquals("Playback Summary / KA01AB1234 | Total Stops : 0 | Total Fuel : -5.0 liters | Total Distance : 22.7 km"
                + " | Max Speed : 34.1 km/h | Total Overspeed : 0", summary);
    }

    @Test
    public void aStopOverAnHourIsMarkedWithItsWholeLength() throws Exception {
        Playback.PlaceholderFragment page = OnMap.open(OnMap.history("truck01"));
        // The day before the last: stopped at 14:00, ignition on at 15:10, driving on.
        OnMap.pick(page.ln_from, -31 * 60);
        OnMap.pick(page.ln_to, -26 * 60);
        // Stops are marked only when this box is checked.
        page.ch_stops.setChecked(true);
        page.fab.performClick();
        GoogleMap map = ReflectionHelpers.getField(page, "mMap");
        boolean marked = false;
        // The map is rescanned after each step because markers are added as the replay proceeds;
        // |= keeps a hit once found.
        for (int i = 0; i < 300 && !marked; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            for (Marker m : OnMap.markers(map)) {
                // Stopped at 14:00 with ignition on at 15:10 gives 70 minutes, the length the
                // snippet must name.
                marked |= m.getSnippet() != null && m.getSnippet().endsWith("\nStop interval more than 70 min");
            }
        }
        assertTrue(marked);
    }

    @Test
    public void aRangeOverTwoDaysIsRefused() throws Exception {
        Playback playback = OnMap.history("truck01");
        Playback.PlaceholderFragment page = OnMap.open(playback);
        // Three days back (4320 minutes) to 5 minutes ahead is over two days, so no replay starts.
        OnMap.play(page, -3 * 24 * 60);
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is searched for in all text of the window, since where it appears is not
        // pinned.
        assertTrue(Session.text(playback.getWindow().getDecorView()).contains("Date not more than 2 days"));
    }

    @Test
    public void aRangeIsAskedForOnceAndAStopOverTheIntervalIsMarkedAsAnInterval() throws Exception {
        Playback playback = OnMap.history("truck01");
        Playback.PlaceholderFragment page = OnMap.open(playback);
        // The day before the last: stopped at 14:00, ignition on at 15:10, driving on.
        OnMap.pick(page.ln_from, -31 * 60);
        OnMap.pick(page.ln_to, -26 * 60);
        page.ch_stops.setChecked(true);
        // With a 1-hour interval, the 70-minute stop exceeds it and is noted as an interval rather
        // than a stop length.
        page.ch_timeinterval.setChecked(true);
        page.edt_time_interval.setText("1");
        page.fab.performClick();
        // The dialog is captured before the replay runs; assertSame below shows that no second
        // dialog replaced it.
        AlertDialog asked = playback.alertDialog;
        GoogleMap map = ReflectionHelpers.getField(page, "mMap");
        boolean marked = false;
        // The loop ends only when both the marker is found and the summary shows.
        for (int i = 0; i < 300 && !(marked && page.alertSummary != null && page.alertSummary.isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            for (Marker m : OnMap.markers(map)) {
                marked |= m.getSnippet() != null && m.getSnippet().endsWith("\nLast updated interval more than 1 hr");
            }
        }
        assertTrue(marked);
        assertSame(asked, playback.alertDialog);
    }

    @Test
    public void aTurnedScreenOpensNoLiveMapAndAClosedOneTakesNoMoreHistory() throws Exception {
        MapsActivity maps = OnMap.live("truck01");
        maps.title_playback.performClick();
        ActivityController<Playback> screen = Robolectric.buildActivity(Playback.class, shadowOf(maps).getNextStartedActivityForResult().intent).setup();
        Playback turned = screen.get();
        OnMap.open(turned);
        // Drains the activities started so far, so that the check after recreate sees only new
        // ones.
        while (shadowOf(turned).getNextStartedActivity() != null) {
        }
        // Recreating the activity acts like turning the screen; the new instance must start no
        // live map.
        screen.recreate();
        assertNull(shadowOf(turned).getNextStartedActivity());

        Playback playback = screen.get();
        GoogleMap map = ReflectionHelpers.getField(OnMap.open(playback), "mMap");
        assertFalse(OnMap.markers(map).isEmpty());
        playback.finish();
        // The screen is finished and torn down, and closing must open MapsActivity.
        screen.pause().stop().destroy();
        assertEquals(MapsActivity.class.getName(), shadowOf(playback).getNextStartedActivity().getComponent().getClassName());
        // A "history" broadcast after destroy must leave the old map's markers in place.
        LocalBroadcastManager.getInstance(playback).sendBroadcast(new Intent("history"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(OnMap.markers(map).isEmpty());
    }
}
