/*
 * Robolectric tests for LoginActivity against the TestSupport server, with permissions granted and
 * Utility.deviceDetails emptied before each test. They cover a login that saves devices and
 * credentials, schedules a one-minute alarm and opens Dashboard; blank and wrong credentials; an
 * account with no device, which goes to AddAssetActivity; an automatic login from saved
 * credentials behind the splash screen; and a login that waits for a permission request.
 * TestSupport.logIn returns the started Intent, or null when no activity starts.
 */
package in.midetec;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.midetec.dashboard.Dashboard;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, and logging in by itself with saved credentials. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantPermissions();
        // Cleared so device counts and emptiness checks see only this test's login.
        Utility.deviceDetails = new ArrayList<>();
    }

    @Test
    public void logInOpensDashboardWithTheDevicesSavedAndAlertAlarmSet() throws Exception {
        Intent started = TestSupport.logIn("acme", "s3cret");

        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        assertEquals("acme", started.getStringExtra("accountID"));
        assertEquals("s3cret", started.getStringExtra("password"));
        // Six devices for "acme"; the saved id list joins them with dashes, starting with the
        // three checked next.
        assertEquals(6, Utility.deviceDetails.size());
        Context context = RuntimeEnvironment.getApplication();
        // Mode 1 with blank values is used here to read back what the login saved.
        assertTrue(Utility.setDevices(context, "", "", 1).get("devicesID").startsWith("truck01-car02-bus03-"));
        assertEquals("acme", Utility.setCredentials(context, "", "", "", 1).get("accountID"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The alert alarm repeats every 60 000 ms, one minute.
        assertEquals(60 * 1000, alarm.getIntervalMs());
    }

    @Test
    public void formShowsAndRefusesBlankOrWrongCredentials() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no saved credentials, the form shows and the splash stays hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_main_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.splash_layout).getVisibility());
        assertEquals("Login", ((TextView) login.findViewById(R.id.login)).getText().toString());

        ((EditText) login.findViewById(R.id.account)).setText("acme");
        login.findViewById(R.id.login).performClick();
        assertEquals("Sorry, fields cannot be left blank", TestSupport.shownMessage());
        ShadowDialog.getLatestDialog().dismiss();

        Intent started = TestSupport.logIn("acme", "wrong");
        assertEquals(null, started);
        assertEquals("Sorry, credentials are invalid.", TestSupport.shownMessage());
        // A refused login saves nothing, so the stored account reads back empty.
        assertEquals("", Utility.setCredentials(RuntimeEnvironment.getApplication(), "", "", "", 1).get("accountID"));
    }

    @Test
    public void accountWithNoDeviceGoesToAddAsset() throws Exception {
        // emptyco has no device, so the login goes to AddAssetActivity and passes the account on.
        Intent started = TestSupport.logIn("emptyco", "empty1");

        assertEquals(AddAssetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("emptyco", started.getStringExtra("accountID"));
    }

    @Test
    public void savedCredentialsLogInBehindTheSplash() {
        // Mode 0 saves these credentials, so the next LoginActivity starts on the splash and logs
        // in by itself.
        Utility.setCredentials(RuntimeEnvironment.getApplication(), "acme", "admin", "s3cret", 0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_main_layout).getVisibility());
        TestSupport.waitFor(login::isFinishing);

        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        assertEquals("acme", started.getStringExtra("accountID"));
        assertFalse(Utility.deviceDetails.isEmpty());
    }

    @Test
    public void loginGoesOnOnceThePermissionsAreGrantedWhenAsked() {
        // With blank credentials passed in mode 2, the activity opens on its form, where the test
        // types.
        Utility.setCredentials(RuntimeEnvironment.getApplication(), "", "", "", 2);
        // Denying the camera makes the login ask for permissions instead of going straight on.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText("acme");
        ((EditText) login.findViewById(R.id.password)).setText("s3cret");
        login.findViewById(R.id.login).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        TestSupport.grantPermissions();
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission reads as granted.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        TestSupport.waitFor(login::isFinishing);
        assertEquals(Dashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
