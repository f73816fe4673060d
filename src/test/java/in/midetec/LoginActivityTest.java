package in.midetec;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: log in, and log in by itself with saved credentials. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        grantPermissions();
        Utility.deviceDetails = new ArrayList<>();
    }

    /** The 7 permissions LoginActivity asks for, granted as a user would. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Types the account and password into LoginActivity's form and presses login; answers the started Intent or null. */
    public static Intent logIn(String account, String password) {
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        TestSupport.waitFor(() -> login.isFinishing() || shownMessage() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The message of the dialog on screen, if any (Utility.showAlert). */
    static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }

    @Test
    public void logInOpensDashboardWithTheDevicesSavedAndAlertAlarmSet() {
        Intent started = logIn("acme", "s3cret");

        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        assertEquals("acme", started.getStringExtra("accountID"));
        assertEquals("s3cret", started.getStringExtra("password"));
        assertEquals(6, Utility.deviceDetails.size());
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Utility.setDevices(context, "", "", 1).get("devicesID").startsWith("truck01-car02-bus03-"));
        assertEquals("acme", Utility.setCredentials(context, "", "", "", 1).get("accountID"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(60 * 1000, alarm.getIntervalMs());
    }

    @Test
    public void formShowsAndRefusesBlankOrWrongCredentials() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_main_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.splash_layout).getVisibility());
        assertEquals("Login", ((TextView) login.findViewById(R.id.login)).getText().toString());

        ((EditText) login.findViewById(R.id.account)).setText("acme");
        login.findViewById(R.id.login).performClick();
        assertEquals("Sorry, fields cannot be left blank", shownMessage());
        ShadowDialog.getLatestDialog().dismiss();

        Intent started = logIn("acme", "wrong");
        assertEquals(null, started);
        assertEquals("Sorry, credentials are invalid.", shownMessage());
        assertEquals("", Utility.setCredentials(RuntimeEnvironment.getApplication(), "", "", "", 1).get("accountID"));
    }

    @Test
    public void accountWithNoDeviceGoesToAddAsset() {
        Intent started = logIn("emptyco", "empty1");

        assertEquals(AddAssetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("emptyco", started.getStringExtra("accountID"));
    }

    @Test
    public void savedCredentialsLogInBehindTheSplash() {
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
}
