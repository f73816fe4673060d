/*
 * Robolectric tests of MapsActivity, the live map, each opened through OnMap.live, which logs in
 * and waits until the marker and speed are shown. The tests then click its views or call its
 * methods and assert what the screen shows. They cover following a vehicle picked in the selector,
 * the alarm-driven status refresh, the immobilize password dialog and its speed limit, the
 * distance calculator reached through Demo, and geozones. They also cover vehicles, drivers and
 * status records that lack a status, phone or address. Circles and in-flight Volley requests are
 * read by reflection, and answered drains a test's requests so that none finishes during the next
 * test.
 */
package in.midetec.mapview;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;

import in.midetec.R;
import in.midetec.TestSupport;
import in.midetec.Utility;
import in.midetec.alerts.RefreshService;
import in.midetec.dashboard.Dashboard;
import in.midetec.models.DeviceRecord;
import in.midetec.reports.Session;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void liveMapShowsTheLastFixFollowsTheChosenVehicleAndRefreshes() throws Exception {
        MapsActivity maps = OnMap.live("truck01");
        // Everything asserted here comes from truck01's last status reply as the screen rendered
        // it; 24.0 km/h is also why the immobilize test refuses truck01.
        assertEquals(new LatLng(12.88095, 77.642), maps.marker.getPosition());
        assertEquals(R.mipmap.truck_running, OnMap.icon(maps.marker));
        assertEquals("24.0", maps.tx_speed_value.getText().toString());
        assertEquals("15307", maps.tx_odometer_value.getText().toString());
        assertEquals("Electronic City Phase 1, Bengaluru, KA 560100", maps.addresTextView.getText().toString());
        assertEquals("KA01AB1234", maps.licence_plate.getText().toString());

        // The selector's row for car02 moves the marker to that car's last fix.
        Session.row(maps.rv_combo_box, 1).findViewById(R.id.ln_main).performClick();
        // The licence plate is waited on because it shows the reply has arrived. The looper is
        // then advanced 4 seconds so that delayed posts moving the marker run before its position
        // is read.
        TestSupport.waitFor(() -> maps.licence_plate.getText().toString().equals("KA03MN4521"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The position is checked per coordinate with a 1e-6 tolerance, so small floating-point
        // differences from the move don't fail the test.
        assertEquals(12.9756, maps.marker.getPosition().latitude, 1e-6);
        assertEquals(77.605, maps.marker.getPosition().longitude, 1e-6);

        // The alarm set on opening starts RefreshService, whose "refresh_status" fetches the status again.
        maps.tx_speed_value.setText("");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) maps.getSystemService(Context.ALARM_SERVICE));
        // The test fires the alarm by hand: it finds the scheduled PendingIntent aimed at
        // RefreshService and starts that service with the same intent.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (RefreshService.class.getName().equals(intent.getComponent().getClassName())) {
                // Flags 0 and start id 1, as for a first delivery of the command.
                Robolectric.buildService(RefreshService.class, intent).create().startCommand(0, 1);
            }
        }
        TestSupport.waitFor(() -> maps.tx_speed_value.length() > 0);
        assertEquals("0.0", maps.tx_speed_value.getText().toString());
    }

    @Test
    public void immobilizeAsksThePasswordAgainAndSendsTheCommand() throws Exception {
        // car02 is used because truck01, at 24.0 km/h, is refused before any password dialog
        // opens.
        MapsActivity maps = OnMap.live("car02");
        maps.img_imobolize.performClick();
        // A wrong password first; it must bring up the incorrect-password message with a Retry
        // choice.
        proceed("secret");
        assertEquals("The password you have entered is incorrect. \n \nPlease try again!", TestSupport.shownMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Retry
        shadowOf(Looper.getMainLooper()).idle();
        proceed("s3cret");
        // Success is seen only as a toast whose text ends with the command-sent wording.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("command sent to Ravi's car"));
    }

    /** Types the password into the dialog on screen and presses its "Proceed". */
    private static void proceed(String password) {
        // Reads whichever dialog is newest, so it must be called right after the password dialog
        // has opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        // In this dialog "Proceed" is on the negative button, not the positive one; idling runs
        // whatever the click posts, such as the next dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void immobilizeIsRefusedAboveFifteenKmh() throws Exception {
        // truck01's last reported speed is 24.0 km/h, above the 15 km/h limit, so the click only
        // toasts.
        MapsActivity maps = OnMap.live("truck01");
        maps.img_imobolize.performClick();
        assertEquals("Command cannot be sent as the current speed is more than 15km/h. Please try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void distanceToAPickedPlaceShowsTheDistanceAndTheTime() throws Exception {
        MapsActivity maps = OnMap.live("truck01");
        maps.title_distance.performClick();
        // The distance title starts Demo for a result, and Demo in turn starts the place picker
        // for a result.
        Intent toDemo = shadowOf(maps).getNextStartedActivityForResult().intent;
        Demo demo = Robolectric.buildActivity(Demo.class, toDemo).setup().get();
        Intent pick = shadowOf(demo).getNextStartedActivityForResult().intent;
        // The place picked lies 0.09 degrees north of the truck's last fix: 10.0 km.
        shadowOf(demo).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 12.97095).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 77.642));
        // Demo closes itself once a place comes back.
        assertTrue(demo.isFinishing());
        // The map receives RESULT_CANCELED with no data and must still show the distance, so the
        // picked place does not travel in this result.
        shadowOf(maps).receiveResult(toDemo, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> maps.LayoutDistanceCalculator.getVisibility() == View.VISIBLE);
        assertEquals("10.0 km", maps.tx_distance.getText().toString());
        assertEquals("15 mins", maps.tx_dc_time.getText().toString());
    }

    @Test
    public void geozonesAreListedViewedAndCreatedOnce() throws Exception {
        MapsActivity maps = OnMap.live("truck01");
        shadowOf(maps).clickMenuItem(R.id.action_geozones);
        TestSupport.waitFor(() -> maps.alertFence.isShowing());
        // Zones are listed as radio buttons in server order, with names as labels.
        assertEquals("Peenya Depot", ((RadioButton) maps.rgp.getChildAt(0)).getText().toString());
        assertEquals("Whitefield Site", ((RadioButton) maps.rgp.getChildAt(1)).getText().toString());
        maps.rgp.getChildAt(0).performClick();
        maps.bt_view.performClick();
        // After "view", the selected button's label becomes the zone's latitude/longitude.
        assertEquals("13.0285/77.5197", ((RadioButton) maps.rgp.getChildAt(0)).getText().toString());
        // Clicking the button again draws the zone as a circle of 300 m around that point.
        maps.rgp.getChildAt(0).performClick();
        assertCircle(maps, new LatLng(13.0285, 77.5197), 300);

        // A name unique to each run keeps the first create from colliding with a zone made by an
        // earlier run.
        String name = "Yard " + System.nanoTime();
        createGeozone(maps, name);
        // The newest circle had radius 300 before, so radius 200 shows the created zone has been
        // drawn.
        TestSupport.waitFor(() -> (double) ReflectionHelpers.getField(circle(maps), "radius") == 200);
        assertCircle(maps, maps.marker.getPosition(), 200);
        // Creating the same name a second time must be refused with a toast rather than adding a
        // circle.
        createGeozone(maps, name);
        TestSupport.waitFor(() -> "Record already exists".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void createGeozone(MapsActivity maps, String name) {
        // The create dialog is driver_info; its views are read through it because they are not
        // fields of the activity.
        shadowOf(maps).clickMenuItem(R.id.action_create_geozone);
        ((EditText) maps.driver_info.findViewById(R.id.edt_geoname)).setText(name);
        ((EditText) maps.driver_info.findViewById(R.id.edt_radius)).setText("200");
        maps.driver_info.findViewById(R.id.bt_create).performClick();
    }

    private static Object circle(MapsActivity maps) {
        // The last circle in the map's "circles" list is the newest drawn; with no circles,
        // get(-1) throws.
        List<?> circles = ReflectionHelpers.getField(maps.mMap, "circles");
        return circles.get(circles.size() - 1);
    }

    private static void assertCircle(MapsActivity maps, LatLng center, double radius) {
        assertEquals(center, ReflectionHelpers.getField(circle(maps), "center"));
        // A delta of 0 makes the radius match exact.
        assertEquals(radius, (double) ReflectionHelpers.getField(circle(maps), "radius"), 0);
    }

    @Test
    public void aVehicleThatHasNotReportedShowsNoStatusInTheSelector() throws Exception {
        // The selector shows the statuses the Dashboard fetched; bike06 has not reported yet.
        Utility.eventDashboard = new ArrayList<>();
        Dashboard dashboard = Session.dashboard();
        // getVehicle_event returns bike06's index in the list, below 0 while it is absent; the
        // index is then used to remove it.
        TestSupport.waitFor(() -> Utility.getVehicle_event("bike06") >= 0);
        Utility.eventDashboard.remove(Utility.getVehicle_event("bike06"));
        // Built from the Dashboard's context, the way the Dashboard opens it.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class,
                new Intent(dashboard, MapsActivity.class).putExtra("deviceId", "truck01")).setup().get();
        RecyclerView.Adapter adapter = maps.rv_combo_box.getAdapter();
        // A single holder bound first to row 0 and then to row 5 checks that a reused row clears
        // status text left over from another vehicle.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(maps.rv_combo_box, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 5);

        // Row 5 is bike06; its plate still shows but its status and time fields stay empty.
        assertEquals("KA05HX7788", ((TextView) holder.itemView.findViewById(R.id.tx_device_name)).getText().toString());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tx_status)).getText().toString());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tx_time_last_updated)).getText().toString());
    }

    @Test
    public void liveMapClosedOrAskedForADistanceBeforeTheFirstFixArrives() throws Exception {
        TestSupport.logIn("acme", "s3cret");
        // The place is picked first: building a screen runs the main looper, which would let the first fix in.
        Demo demo = Robolectric.buildActivity(Demo.class, new Intent(RuntimeEnvironment.getApplication(), Demo.class)).setup().get();
        shadowOf(demo).receiveResult(shadowOf(demo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 12.97095).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 77.642));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("deviceId", "truck01");
        // Only create() runs, so no status reply has been handled when the distance title is
        // clicked.
        ActivityController<MapsActivity> screen = Robolectric.buildActivity(MapsActivity.class, intent).create();
        MapsActivity maps = screen.get();
        maps.title_distance.performClick();
        shadowOf(maps).receiveResult(shadowOf(maps).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // With no position yet, the calculator must stay hidden.
        assertEquals(View.GONE, maps.LayoutDistanceCalculator.getVisibility());
        screen.destroy();
        // The screen is destroyed first; its requests are then drained so their replies don't
        // reach a later test.
        answered(maps);
    }

    /** Runs the main looper until the screen's status and kms requests are all answered, so none crosses into the next test. */
    private static void answered(MapsActivity maps) {
        // The test waits until both queues, the status one and the kms one, are empty.
        TestSupport.waitFor(() -> inFlight(maps.requestQueue) + inFlight(maps.requestQueues) == 0);
    }

    private static int inFlight(RequestQueue queue) {
        // A queue that was never made counts as none in flight; otherwise Volley's set of current
        // requests, those added and not yet finished, is counted.
        return queue == null ? 0 : ReflectionHelpers.<Set<?>>getField(queue, "mCurrentRequests").size();
    }

    @Test
    public void aFixWithNoAddressAndADriverWithNoPhoneShowTheirMessages() throws Exception {
        MapsActivity maps = OnMap.live("car02");
        // A device record that came without the phone (smsEmail) field.
        for (DeviceRecord device : Utility.deviceDetails) {
            if (device.deviceID.equals("car02")) {
                device.driverPhone = null;
            }
        }
        maps.message_driver_button.performClick();
        assertEquals("The phone number is wrong or isn't set. Please check the information before proceeding.", TestSupport.shownMessage());

        // A status record whose reply carried no address field.
        maps.eventRecordLesses.get(Integer.parseInt(maps.marker.getSnippet())).address = null;
        // Showing the info window renders the address field again from the changed record.
        maps.marker.showInfoWindow();
        assertEquals("No address available to display", maps.addresTextView.getText().toString());
    }

    @Test
    public void aStatusRequestKeepsItsBodyWhenTheKmsRequestFollowsAtOnce() throws Exception {
        MapsActivity maps = OnMap.live("truck01");
        // The kms request is sent right after the status request, so both are in flight together.
        maps.getEventDevice("car02");
        maps.getKms("car02");
        // car02's plate appearing shows that the status reply was read intact despite the second
        // request.
        TestSupport.waitFor(() -> maps.licence_plate.getText().toString().equals("KA03MN4521"));
        answered(maps);
    }
}
