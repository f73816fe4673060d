/*
 * Plays back a vehicle's last twelve hours and waits for the single "history" broadcast. It then
 * filters the trip list to SOS events and opens the first of the two rows left. Finally it checks
 * the started ReportMapsActivity's marker position, icon and info title, reading the private map
 * and info window adapter through ReflectionHelpers.
 */
package in.midetec.reports;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import in.midetec.R;
import in.midetec.TestSupport;
import in.midetec.mapview.OnMap;
import in.midetec.mapview.Playback;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportMapsActivityTest {

    @Test
    public void anSosEventOfTheFilteredTripReportOpensWithTheSosIcon() throws Exception {
        Playback playback = OnMap.history("amb04");
        AtomicInteger reports = new AtomicInteger();
        // The receiver is registered before playback starts, so the report's one answer cannot
        // arrive unseen.
        LocalBroadcastManager.getInstance(playback).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.incrementAndGet();
            }
        }, new IntentFilter("history"));
        // From 12 hours back: the ambulance's last day, a stop at 08:51 first, "SOS Alert" at 17:15 and "Panic" at 17:29.
        OnMap.play(OnMap.open(playback), -12 * 60);
        TestSupport.waitFor(() -> reports.get() == 1); // the report's one answer

        playback.tabLayout.getTabAt(1).select();
        // Idling the main looper runs the work the tab switch queued before the filter menu is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(playback).clickMenuItem(R.id.action_filter);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.ch_sos)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_apply).performClick();
        RecyclerView trips = null;
        // The trip list sits inside Playback.HistoryHolderFragment, so its RecyclerView is found
        // by walking the fragments. If no such fragment exists, trips stays null and Session.count
        // fails with a NullPointerException.
        for (Fragment f : playback.getSupportFragmentManager().getFragments()) {
            if (f instanceof Playback.HistoryHolderFragment) {
                trips = f.getView().findViewById(R.id.rv_playback_history);
            }
        }
        // Two rows remain after the SOS filter, and row 0 is the SOS Alert event checked below.
        assertEquals(2, Session.count(trips));
        Session.row(trips, 0).findViewById(R.id.linearLayoutPlayback).performClick();

        ReportMapsActivity event = Session.started(playback, ReportMapsActivity.class);
        // The map is set after the screen is built, so the test polls the private mMap field
        // before it reads any marker.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(event, "mMap") != null);
        GoogleMap map = ReflectionHelpers.getField(event, "mMap");
        Marker marker = OnMap.markers(map).get(0);
        assertEquals(new LatLng(12.9352, 77.6245), marker.getPosition());
        assertEquals(R.mipmap.n_sos, OnMap.icon(marker));
        GoogleMap.InfoWindowAdapter window = ReflectionHelpers.getField(map, "infoWindowAdapter");
        // Session.text joins the info window's texts with " | ", so splitting on that separator
        // and keeping part 0 leaves only the first text, the plate and event name.
        assertEquals("KA02G1108 / SOS Alert", Session.text(window.getInfoContents(marker)).split(" \\| ")[0]);
    }
}
