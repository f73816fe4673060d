/*
 * Opens the kilometre report from the Dashboard menu, waits for its six vehicle rows, then sets
 * the range to start three days back. It checks the first row's name, icon and distances before
 * narrowing the list with a search.
 */
package in.midetec.reports;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import in.midetec.R;
import in.midetec.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static in.midetec.reports.Session.count;
import static in.midetec.reports.Session.row;
import static in.midetec.reports.Session.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The kilometre report of every vehicle for a range, and its search. */
@RunWith(RobolectricTestRunner.class)
public class KmsActivityTest {

    @Test
    public void listsTheDistanceEachVehicleCoveredInTheRangeAndSearches() throws Exception {
        KmsActivity kms = Session.menu(R.id.action_kms, KmsActivity.class);
        RecyclerView list = kms.findViewById(R.id.rv_distance_kms);
        // The list fills after the screen is built, so the test waits for all six rows before it
        // touches the range.
        TestSupport.waitFor(() -> count(list) == 6);

        Session.startThreeDaysBack(kms);
        // The first row shows 131.6 only once the new range's figures are bound, so every
        // assertion below runs after this wait.
        TestSupport.waitFor(() -> text(row(list, 0)).contains("131.6"));
        assertEquals("Truck 1", ((android.widget.TextView) row(list, 0).findViewById(R.id.deviceName)).getText().toString());
        assertEquals(R.mipmap.truck_idle, shadowOf(((ImageView) row(list, 0).findViewById(R.id.img_vehicle)).getDrawable()).getCreatedFromResId());
        assertEquals("146.6", ((android.widget.TextView) row(list, 2).findViewById(R.id.value_month_distance)).getText().toString());
        assertEquals("18.8", ((android.widget.TextView) row(list, 5).findViewById(R.id.value_month_distance)).getText().toString());

        Session.search(kms, "shuttle");
        // The search for "shuttle" leaves a single row, so the adapter count drops from six to
        // one.
        assertEquals(1, count(list));
        assertEquals("Airport shuttle", ((android.widget.TextView) row(list, 0).findViewById(R.id.deviceName)).getText().toString());
    }
}
