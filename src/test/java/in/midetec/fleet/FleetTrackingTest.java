/*
 * Drives FleetTracking's map screen. Session.menu opens it from the dashboard, and the private
 * fields mMap and mClusterManager are read by reflection. settle idles the main looper while the
 * clustering finishes in the background. placed and marker map each marker's snippet, an index
 * into fleet.eventRecordLesses, back to a device id. placed also opens cluster markers through the
 * renderer. The tests tap markers through OnMap and read the info panel. They switch the default
 * Locale for the labels, and replay playback results to check the polling handler.
 */
package in.midetec.fleet;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import in.midetec.R;
import in.midetec.TestSupport;
import in.midetec.Utility;
import in.midetec.dashboard.Dashboard;
import in.midetec.mapview.OnMap;
import in.midetec.models.DeviceRecord;
import in.midetec.reports.Session;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FleetTrackingTest {

    @Test
    public void fleetMapPlacesEveryVehicleAndATapFillsThePanel() throws Exception {
        FleetTracking fleet = Session.menu(R.id.action_fleet, FleetTracking.class);
        // mMap stays null until the map is ready, so waitFor idles the looper until the field is
        // set.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(fleet, "mMap") != null);
        GoogleMap map = ReflectionHelpers.getField(fleet, "mMap");
        // Clustering places markers in steps. settle gives up silently after its rounds, and the
        // next assertion then reports whatever was placed.
        settle(() -> placed(fleet, map).size() == 6);
        assertEquals(new HashSet<>(Arrays.asList("truck01", "car02", "bus03", "amb04", "exc05", "bike06")), placed(fleet, map));

        // car02 starts in a cluster with its neighbours; a tap on the cluster zooms in until it stands alone.
        for (int i = 0; i < 5 && marker(fleet, map, "car02") == null; i++) {
            // A marker without a snippet is a cluster, and tapping it zooms in. At most five
            // rounds run before car02 must stand alone.
            for (Marker m : OnMap.markers(map)) {
                if (m.getSnippet() == null) {
                    OnMap.tap(map, m);
                    break;
                }
            }
            settle(() -> marker(fleet, map, "car02") != null);
        }
        OnMap.tap(map, marker(fleet, map, "car02"));
        // The tap fills the panel with car02's latest values from the server data: plate, speed,
        // odometer and address.
        assertEquals(View.VISIBLE, fleet.rl_root.getVisibility());
        assertEquals("KA03MN4521", fleet.licence_plate.getText().toString());
        assertEquals("0.0", fleet.tx_speed_value.getText().toString());
        assertEquals("48248", fleet.tx_odometer_value.getText().toString());
        assertEquals("MG Road, Bengaluru, KA 560001", fleet.addresTextView.getText().toString());
    }

    /** Runs the main looper (and the clustering's background work) until the condition holds, for at most 20 s of map time. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 100 ms map time make the 20 s. The 10 ms real sleep gives the clustering's
        // background threads time to post their results back.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static ClusterManager<FleetTracking.ClusterItems> manager(FleetTracking fleet) {
        // Null until the screen has built its cluster manager, which placed checks for before
        // using it.
        return ReflectionHelpers.getField(fleet, "mClusterManager");
    }

    /** The devices the map shows, alone or inside a cluster marker. */
    private static Set<String> placed(FleetTracking fleet, GoogleMap map) {
        Set<String> devices = new HashSet<>();
        if (manager(fleet) == null) {
            return devices;
        }
        // The default renderer maps a marker back to the cluster or the single item it draws. A
        // marker that matches neither adds no device.
        DefaultClusterRenderer<FleetTracking.ClusterItems> renderer = (DefaultClusterRenderer<FleetTracking.ClusterItems>) manager(fleet).getRenderer();
        for (Marker m : OnMap.markers(map)) {
            Cluster<FleetTracking.ClusterItems> cluster = renderer.getCluster(m);
            FleetTracking.ClusterItems item = renderer.getClusterItem(m);
            for (FleetTracking.ClusterItems i : cluster != null ? cluster.getItems() : item != null ? Arrays.asList(item) : Arrays.<FleetTracking.ClusterItems>asList()) {
                // A snippet holds an event's index as a decimal string. parseInt throws if it
                // holds anything else.
                devices.add(fleet.eventRecordLesses.get(Integer.parseInt(i.getSnippet())).deviceID);
            }
        }
        return devices;
    }

    private static Marker marker(FleetTracking fleet, GoogleMap map, String deviceId) {
        for (Marker m : OnMap.markers(map)) {
            // Cluster markers have no snippet and are skipped, so only a vehicle standing alone is
            // found.
            if (m.getSnippet() != null && fleet.eventRecordLesses.get(Integer.parseInt(m.getSnippet())).deviceID.equals(deviceId)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void theLabelsFollowTheVehicleTappedAlsoInADecimalCommaLocale() throws Exception {
        FleetTracking fleet = Session.menu(R.id.action_fleet, FleetTracking.class);
        TestSupport.waitFor(() -> ReflectionHelpers.getField(fleet, "mMap") != null);
        GoogleMap map = ReflectionHelpers.getField(fleet, "mMap");
        settle(() -> placed(fleet, map).size() == 6);
        List<Marker> alone = new ArrayList<>();
        for (Marker m : OnMap.markers(map)) {
            if (m.getSnippet() != null) {
                alone.add(m);
            }
        }
        // The first vehicle standing alone is a phone; the second a regular vehicle.
        String phone = fleet.eventRecordLesses.get(Integer.parseInt(alone.get(0).getSnippet())).deviceID;
        for (DeviceRecord device : Utility.deviceDetails) {
            if (device.deviceID.equals(phone)) {
                device.deviceCode = "mobile";
            }
        }
        Locale locale = Locale.getDefault();
        // Germany writes numbers with a decimal comma, and the same label text is asserted under
        // it. The finally block restores the previous default, so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            OnMap.tap(map, alone.get(0));
            assertEquals("BATTERY", fleet.tx_fuel_title.getText().toString());
            assertEquals(View.GONE, fleet.button_immobilize.getVisibility());
            OnMap.tap(map, alone.get(1));
            // The second tap reuses the same panel. The fuel labels and the visible immobilize
            // button show that the phone's values were replaced, not kept.
            assertEquals("FUEL ", fleet.tx_fuel_title.getText().toString());
            assertEquals(" litres ", fleet.units.getText().toString());
            assertEquals("Call Driver", fleet.call_driver.getText().toString());
            assertEquals(View.VISIBLE, fleet.button_immobilize.getVisibility());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void returningFromPlaybackKeepsOnePollWhichStopsAtClose() throws Exception {
        Dashboard dashboard = Session.dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.action_fleet);
        // The screen is built through a controller from the Intent the menu started, so the test
        // can destroy it itself.
        ActivityController<FleetTracking> screen = Robolectric.buildActivity(FleetTracking.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        FleetTracking fleet = screen.get();
        TestSupport.waitFor(() -> ReflectionHelpers.getField(fleet, "mMap") != null);
        // Two returns from playback in a row, each of which may restart the poll.
        fleet.onActivityResult(FleetTracking.PLAYBACK_REQUEST, Activity.RESULT_CANCELED, null);
        fleet.onActivityResult(FleetTracking.PLAYBACK_REQUEST, Activity.RESULT_CANCELED, null);
        screen.destroy();
        // After destroy no message 0 may remain, so every poll started by those returns must be
        // cancelled at close.
        assertFalse(fleet.handler.hasMessages(0));
    }
}
