package in.midetec.mapview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import in.midetec.TestSupport;

import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** For the map tests: opens the live map after a real login, and reads what the maps stand-in holds. */
public final class OnMap {

    private OnMap() {
    }

    /** Logs in as acme/s3cret, opens MapsActivity for the device as the Dashboard does, waits for its first fix. */
    public static MapsActivity live(String deviceId) throws Exception {
        TestSupport.logIn("acme", "s3cret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class).putExtra("deviceId", deviceId);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> maps.marker != null && maps.tx_speed_value.length() > 0);
        return maps;
    }

    public static List<Marker> markers(GoogleMap map) {
        return ReflectionHelpers.getField(map, "markers");
    }

    /** The resource id a marker's icon was made from (0 for a bitmap). */
    public static int icon(Marker marker) {
        Object icon = ReflectionHelpers.getField(marker, "icon");
        return ReflectionHelpers.getField(icon, "resourceId");
    }

    /** A tap as the map gives it: the click listener first, and unless it consumed the tap, the marker's info window. */
    public static void tap(GoogleMap map, Marker marker) {
        GoogleMap.OnMarkerClickListener listener = ReflectionHelpers.getField(map, "onMarkerClickListener");
        if (listener == null || !listener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    /** Opens the device's live map and its "history" button, as a user does. */
    public static Playback history(String deviceId) throws Exception {
        MapsActivity maps = live(deviceId);
        maps.title_playback.performClick();
        return Robolectric.buildActivity(Playback.class, shadowOf(maps).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The playback page of the screen, once its map is ready. */
    public static Playback.PlaceholderFragment open(Playback playback) {
        Playback.PlaceholderFragment page = null;
        for (Fragment f : playback.getSupportFragmentManager().getFragments()) {
            if (f instanceof Playback.PlaceholderFragment) {
                page = (Playback.PlaceholderFragment) f;
            }
        }
        Playback.PlaceholderFragment playing = page;
        TestSupport.waitFor(() -> ReflectionHelpers.getField(playing, "mMap") != null);
        return page;
    }

    /** Picks From (minutes from now) and To (5 minutes ahead) in the page's date and time pickers, then presses play. */
    public static void play(Playback.PlaceholderFragment page, int fromMinutes) {
        pick(page.ln_from, fromMinutes);
        pick(page.ln_to, 5);
        page.fab.performClick();
    }

    /** Picks the date and time the given minutes from now in the pickers the field opens. */
    public static void pick(View field, int minutes) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        field.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
