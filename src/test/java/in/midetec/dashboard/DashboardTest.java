/*
 * Checks the Dashboard that a real login leads to. setUp empties the shared
 * Utility.eventDashboard, logs in as acme, and builds Dashboard from the Intent that login
 * started. It then waits until the server's events fill that list. The tests read rows off the
 * RecyclerViews and click tiles and menu items. They also bind adapter rows straight into one
 * holder through recycled, to check that a reused row is fully reset. The tall qualifier lets
 * every vehicle row be laid out as a child, which rows and getChildAt rely on.
 */
package in.midetec.dashboard;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.midetec.LoginActivity;
import in.midetec.R;
import in.midetec.TestSupport;
import in.midetec.Utility;
import in.midetec.mapview.MapsActivity;
import in.midetec.reports.Session;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class DashboardTest {

    /**
     * Rebuilt in each setUp, so every test starts from a fresh login and a freshly loaded event
     * list.
     */
    private Dashboard dashboard;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // eventDashboard is static and outlives a test. Emptying it first makes the wait below
        // depend on this login's load and not on the previous test's data.
        Utility.eventDashboard = new ArrayList<>();
        Intent intent = TestSupport.logIn("acme", "s3cret");
        dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        TestSupport.waitFor(() -> !Utility.eventDashboard.isEmpty());
        // One more idle lets the adapters bind the loaded events before the tests read their
        // children.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plate -> status of each row the list shows. */
    private static Map<String, String> rows(RecyclerView list) {
        // LinkedHashMap keeps screen order, so the toString comparisons check order as well as
        // content.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows whose ln_more_root is visible are counted. A row collapsed because its
            // vehicle is filtered out, as in the stopped list, is left out.
            if (row.findViewById(R.id.ln_more_root).getVisibility() == View.VISIBLE) {
                rows.put(((TextView) row.findViewById(R.id.tx_vehicle_plate)).getText().toString(),
                        ((TextView) row.findViewById(R.id.tx_vehicle_status)).getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void listsEveryVehicleWithItsStatusAndOpensItsMap() {
        RecyclerView list = dashboard.findViewById(R.id.rv_dashboard_vehicles);
        assertEquals("{KA01AB1234=Running, KA03MN4521=Stopped, KA57F2210=Overspeed, KA02G1108=SOS Activated, "
                + "Excavator 5=Idle, KA05HX7788=Detached}", rows(list).toString());
        // The detached counter agrees with the single Detached row above.
        assertEquals("DETACHED 1", ((TextView) dashboard.findViewById(R.id.tx_dashboard_detached)).getText().toString());

        // Child 1 is the KA03MN4521 row. Its click opens MapsActivity with that vehicle's device
        // id, car02.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("car02", started.getStringExtra("deviceId"));
    }

    @Test
    public void stoppedTileListsTheStoppedVehicles() {
        RecyclerView top = dashboard.findViewById(R.id.rv_dashboard_top);
        // Tile 1 is the stopped tile. Its count of 2 matches the Stopped and the Idle rows listed
        // after the click, so an idle vehicle counts as stopped here.
        assertEquals("2", ((TextView) top.getChildAt(1).findViewById(R.id.tx_dashboard_vehicle_count)).getText().toString());
        top.getChildAt(1).performClick();
        // Idling runs anything the click queued on the main looper before the subtitle and the
        // list are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("STOPPED (2)", dashboard.getSupportActionBar().getSubtitle().toString());
        assertEquals("{KA03MN4521=Stopped, Excavator 5=Idle}", rows(dashboard.findViewById(R.id.rv_dashboard_categories)).toString());
    }

    @Test
    public void logOutForgetsTheAccount() {
        shadowOf(dashboard).clickMenuItem(R.id.action_logout);

        // Only the returned map is read here. An empty accountID shows that log-out cleared the
        // stored account.
        assertEquals("", Utility.setCredentials(dashboard, "", "", "", 1).get("accountID"));
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    /** Binds one holder to the row first, then reuses it for the row then, as the list does when it scrolls. */
    private static View recycled(RecyclerView list, int first, int then) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created once for the first row's view type and then rebound. Any view
        // state the adapter sets in only some branches survives from the first bind unless the
        // adapter resets it.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    @Test
    public void aReusedRowShowsNothingOfTheVehicleItShowedBefore() {
        // bike06 (row 5) has not reported yet; car02 (row 1) stands at its address.
        Utility.eventDashboard.remove(Utility.getVehicle_event("bike06"));
        // car02's address is read from the same shared list the adapter binds from, to be searched
        // for further down.
        String address = Utility.eventDashboard.get(Utility.getVehicle_event("car02")).address;

        // Row 1 (car02, which has reported) binds first, then the holder takes row 5 (bike06,
        // whose event was just removed). The plate must change, and the status, last-update time
        // and details panel must be blank or gone.
        View row = recycled(dashboard.findViewById(R.id.rv_dashboard_vehicles), 1, 5);
        assertEquals("KA05HX7788", ((TextView) row.findViewById(R.id.tx_vehicle_plate)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.ln_more_value).getVisibility());
        assertEquals("", ((TextView) row.findViewById(R.id.tx_vehicle_status)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tx_time_last_updated)).getText().toString());

        RecyclerView top = dashboard.findViewById(R.id.rv_dashboard_top);
        top.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView stopped = dashboard.findViewById(R.id.rv_dashboard_categories);
        // truck01 is running, so its row is collapsed; the stopped car02 shows in it again.
        row = recycled(stopped, 0, 1);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("KA03MN4521", ((TextView) row.findViewById(R.id.tx_vehicle_plate)).getText().toString());
        // Row 5 in the stopped list is not a stopped vehicle. Its holder, last bound as a visible
        // row, must still end up GONE.
        assertEquals(View.GONE, recycled(stopped, 1, 5).getVisibility());

        // After the address search, a holder moving from row 5 to row 1 must show car02's address.
        // One moving from row 1 to row 5 must not keep it.
        Session.search(dashboard, address);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(address, ((TextView) recycled(dashboard.findViewById(R.id.rv_dashboard_vehicles), 5, 1)
                .findViewById(R.id.tx_vehicle_location)).getText().toString());
        assertEquals("", ((TextView) recycled(dashboard.findViewById(R.id.rv_dashboard_vehicles), 1, 5)
                .findViewById(R.id.tx_vehicle_location)).getText().toString());
    }

    @Test
    public void aMovingVehicleWhoseLastFixIsAnHourOldShowsADataIssue() {
        // truck01 (row 0) is running; its last fix is put an hour and half a minute back.
        Utility.eventDashboard.get(Utility.getVehicle_event("truck01")).timestamp = System.currentTimeMillis() / 1000 - 3630;
        // 3630 s is 3600 + 30, so the fix lies just over an hour before now in epoch seconds.
        // Binding row 0 twice shows the running vehicle reported as Data Issues instead of
        // Running.
        View row = recycled(dashboard.findViewById(R.id.rv_dashboard_vehicles), 0, 0);
        assertEquals("Data Issues", ((TextView) row.findViewById(R.id.tx_vehicle_status)).getText().toString());
    }
}
