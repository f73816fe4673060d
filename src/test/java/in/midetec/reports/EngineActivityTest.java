/*
 * One test follows the Dashboard's excavator row (row 4) to its third bottom icon, which opens
 * EngineActivity with machine hours. The list holds six vehicles plus a TOTAL row, seven in all.
 * After the range is moved three days back, per-vehicle hours, stops and the total are checked.
 * Searches in both cases are then checked.
 */
package in.midetec.reports;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.TestSupport;
import in.midetec.dashboard.Dashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static in.midetec.reports.Session.count;
import static in.midetec.reports.Session.row;
import static in.midetec.reports.Session.text;
import static org.junit.Assert.assertEquals;

/** Machine hours, opened from an excavator's engine icon on the Dashboard. */
@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

    @Test
    public void excavatorEngineIconOpensTheHoursEachVehicleWorkedInTheRange() throws Exception {
        Dashboard dashboard = Session.dashboard();
        RecyclerView vehicles = dashboard.findViewById(R.id.rv_dashboard_vehicles);
        // The icon row inside a vehicle row gets its adapter later than the outer list, so both
        // are waited on.
        TestSupport.waitFor(() -> count(vehicles) == 6
                && ((RecyclerView) row(vehicles, 4).findViewById(R.id.rv_dashboard_bottom)).getAdapter() != null);
        RecyclerView icons = row(vehicles, 4).findViewById(R.id.rv_dashboard_bottom);
        row(icons, 2).findViewById(R.id.img_map_top_icons).performClick();
        EngineActivity engine = Session.started(dashboard, EngineActivity.class);
        RecyclerView list = engine.findViewById(R.id.rv_engine_hours);
        // Seven rows: the six vehicles plus TOTAL at index 6.
        TestSupport.waitFor(() -> count(list) == 7);

        Session.startThreeDaysBack(engine);
        // The reload after the range change is asynchronous, so the test waits for the excavator's
        // new hours.
        TestSupport.waitFor(() -> text(row(list, 4)).contains("25:28:50"));
        assertEquals("Excavator 5", ((TextView) row(list, 4).findViewById(R.id.deviceName)).getText().toString());
        assertEquals("STOPS: 9", ((TextView) row(list, 4).findViewById(R.id.tx_traveled_stops)).getText().toString());
        assertEquals("TOTAL", ((TextView) row(list, 6).findViewById(R.id.deviceName)).getText().toString());
        // The total, 37:23:50, less the excavator's 25:28:50 leaves 11:55:00 for the other
        // vehicles.
        assertEquals("37:23:50", ((TextView) row(list, 6).findViewById(R.id.engine_hours)).getText().toString());

        Session.search(engine, "excav");
        assertEquals(1, count(list));
        assertEquals("25:28:50", ((TextView) row(list, 0).findViewById(R.id.engine_hours)).getText().toString());
        // Upper case gives the same single row as lower case, so matching ignores case.
        Session.search(engine, "EXCAV");
        assertEquals(1, count(list));
        assertEquals("Excavator 5", ((TextView) row(list, 0).findViewById(R.id.deviceName)).getText().toString());
    }
}
