/*
 * Tests of the journey report. DailyTravelMain lists vehicles, and a row opens DailyTravel for
 * that vehicle. Session helpers open it from the menu, follow started activities, set a range
 * three days back and type searches. truckOverThreeDays is shared setup that returns once
 * truck01's 58 events are listed. The tests check row text and the extras of the map a row opens,
 * the empty-data toast, and that reused ViewHolders keep nothing from the row bound before.
 */
package in.midetec.reports;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.TestSupport;
import in.midetec.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static in.midetec.reports.Session.count;
import static in.midetec.reports.Session.row;
import static in.midetec.reports.Session.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** One vehicle's journey details, searched, a row shown on a map. */
@RunWith(RobolectricTestRunner.class)
public class DailyTravelTest {

    /** The truck's journey over the last three days, as the list shows it once loaded. */
    private static DailyTravel truckOverThreeDays() throws Exception {
        // Row 0 of the vehicle list is truck01.
        DailyTravelMain main = Session.menu(R.id.action_journey, DailyTravelMain.class);
        row(main.findViewById(R.id.rv_main_layout), 0).findViewById(R.id.ln_daily_main_root).performClick();
        DailyTravel journey = Session.started(main, DailyTravel.class);
        RecyclerView list = journey.findViewById(R.id.rv_daily_travel);
        // The adapter is only set once the first reply arrives.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        Session.startThreeDaysBack(journey);
        // Waiting on the exact count of 58 ensures the three-day reload, not the first load, is
        // being shown.
        TestSupport.waitFor(() -> count(list) == 58);
        return journey;
    }

    @Test
    public void listsTheVehiclesEventsInTheRangeAndARowOpensItsMap() throws Exception {
        DailyTravel journey = truckOverThreeDays();
        RecyclerView list = journey.findViewById(R.id.rv_daily_travel);
        // In this list the speed view shows the event name and the distance view shows the licence
        // plate.
        assertEquals("Ignition On", ((TextView) row(list, 0).findViewById(R.id.tx_speed_daily)).getText().toString());
        assertEquals("KA01AB1234", ((TextView) row(list, 0).findViewById(R.id.tx_distance_daily)).getText().toString());
        row(list, 0).findViewById(R.id.linearLayout).performClick();
        // peek leaves the intent queued so Session.started can build the map activity from it.
        Intent map = shadowOf(journey).peekNextStartedActivity();
        // The position is sent as latitude/longitude with five decimals.
        assertEquals("13.02850/77.51970", map.getStringExtra("geopoint"));
        assertEquals("Ignition On", map.getStringExtra("statusdesc"));
        Session.started(journey, ReportMapsActivity.class);

        // The search filters to the two overspeed events; row 1 is the second of them.
        Session.search(journey, "overspeed");
        assertEquals(2, count(list));
        row(list, 1).findViewById(R.id.linearLayout).performClick();
        // getNextStartedActivity takes the intent off the queue, unlike the peek above.
        map = shadowOf(journey).getNextStartedActivity();
        assertEquals("12.92101/77.60153", map.getStringExtra("geopoint"));
        assertEquals("82.0", map.getStringExtra("speed"));
        assertEquals("KA01AB1234", map.getStringExtra("licence"));
    }

    @Test
    public void aVehicleWithNoEventTodaySaysNoDataFound() throws Exception {
        DailyTravelMain main = Session.menu(R.id.action_journey, DailyTravelMain.class);
        // Row 5 is bike06, as the deviceId assertion checks.
        row(main.findViewById(R.id.rv_main_layout), 5).findViewById(R.id.ln_daily_main_root).performClick();
        DailyTravel journey = Session.started(main, DailyTravel.class);
        assertEquals("bike06", journey.getIntent().getStringExtra("deviceId"));
        RecyclerView list = journey.findViewById(R.id.rv_daily_travel);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // With no events, the list stays empty and a toast explains it.
        assertEquals(0, count(list));
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEventWithoutAnOdometerShowsNoneOnAReusedRow() throws Exception {
        DailyTravel journey = truckOverThreeDays();
        RecyclerView list = journey.findViewById(R.id.rv_daily_travel);
        // Row 1's odometer is cleared so that binding it must blank the value row 0 left behind.
        journey.dailyTravelReports.get(1).odometer = "";

        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        // Row 0 shows its odometer with a " km" suffix.
        assertEquals("15176.2 km", ((TextView) holder.itemView.findViewById(R.id.tx_distance_report)).getText().toString());
        list.getAdapter().bindViewHolder(holder, 1);
        // An empty odometer shows as empty text, not " km".
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tx_distance_report)).getText().toString());
    }

    @Test
    public void eachVehicleRowShowsItsOwnStatusColourAndARecycledRowKeepsNoneOfAnotherVehicle() throws Exception {
        DailyTravelMain main = Session.menu(R.id.action_journey, DailyTravelMain.class);
        RecyclerView list = main.findViewById(R.id.rv_main_layout);
        View truck = row(list, 0), car = row(list, 1);
        int truckColour = ((TextView) truck.findViewById(R.id.tx_status_code)).getCurrentTextColor();
        // The two vehicles' statuses must give different text colours.
        assertNotEquals(((TextView) car.findViewById(R.id.tx_status_code)).getCurrentTextColor(), truckColour);
        // The circle indicator must share its row's status text colour.
        assertEquals(truckColour, indicator(truck));

        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created with row 0's view type so that it can be rebound to row 5.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(recycled, 0);
        // The bike as a vehicle that has sent no event yet.
        Utility.eventDashboard.removeIf(e -> e.deviceID.equals("bike06"));
        adapter.bindViewHolder(recycled, 5);
        View bike = row(list, 5);
        // The reused holder must match a freshly laid-out row 5 in both text and indicator colour.
        assertEquals(text(bike), text(recycled.itemView));
        assertEquals(indicator(bike), indicator(recycled.itemView));
    }

    private static int indicator(View row) {
        // Reads the indicator's fill colour from its GradientDrawable background.
        return ((GradientDrawable) row.findViewById(R.id.tx_circle_indicator).getBackground()).getColor().getDefaultColor();
    }
}
