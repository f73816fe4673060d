/*
 * Robolectric tests for AddAssetActivity, run against the test server that TestSupport starts
 * before each test, with Utility.deviceDetails emptied first. One test registers a fresh account
 * over HTTP, adds a GT06N asset through the form, then logs in to check that the server kept it.
 * The others cover the phone-as-tracker option, which fills and hides the IMEI field and refuses a
 * blank name, and a model that has no port.
 */
package in.midetec;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import in.midetec.dashboard.Dashboard;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Adding an asset to an account. */
@RunWith(RobolectricTestRunner.class)
public class AddAssetActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Logins fill this shared static list, so each test starts it empty.
        Utility.deviceDetails = new ArrayList<>();
    }

    /** A new account with no device, made on the server directly (registering is RegisterActivityTest's job). */
    private static String newAccount() throws Exception {
        // nanoTime makes a new name on each run, so the account starts with no device.
        String account = "fleet" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.URL_REGISTER).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Registers with a form-encoded body; the 200 check below fails the test before any UI
            // runs if the server refuses.
            out.write(("accountID=" + account + "&password=pw123").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return account;
    }

    private AddAssetActivity open(String account) {
        Intent intent = new Intent(context, AddAssetActivity.class).putExtra("accountID", account);
        return Robolectric.buildActivity(AddAssetActivity.class, intent).setup().get();
    }

    @Test
    public void addedAssetIsOnTheServerAtTheNextLogin() throws Exception {
        String account = newAccount();
        AddAssetActivity add = open(account);
        AutoCompleteTextView model = add.findViewById(R.id.gps_model);
        model.setText("gt06");
        // Typing "gt06" loads model suggestions asynchronously; the test waits for exactly two, in
        // the order GT06 then GT06N.
        TestSupport.waitFor(() -> model.getAdapter().getCount() == 2);
        assertEquals("GT06", model.getAdapter().getItem(0));
        assertEquals("GT06N", model.getAdapter().getItem(1));
        model.showDropDown();
        // Idling the main looper lets the drop-down show before an entry is selected.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 picks GT06N, whose port is then fetched; the wait below expects "Port: 5002".
        model.setListSelection(1);
        model.performCompletion();
        TestSupport.waitFor(() -> add.add_asset_port.getText().toString().equals("Port: 5002"));
        assertEquals("GT06N", model.getText().toString());

        ((EditText) add.findViewById(R.id.imei_gps_hardware)).setText("356307042441013");
        ((EditText) add.findViewById(R.id.asset_name)).setText("Van 7");
        add.findViewById(R.id.btnAddAsset).performClick();
        // Waits on a successful add, which finishes the activity and sends the user to
        // LoginActivity.
        TestSupport.waitFor(add::isFinishing);
        assertEquals(true, ShadowToast.showedToast("Asset created successfully"));
        assertEquals(LoginActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        // A real login shows the new asset in the device list the server returns.
        Intent started = TestSupport.logIn(account, "pw123");
        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        assertEquals("Van 7", Utility.deviceDetails.get(0).description);
    }

    @Test
    public void thisPhoneFillsItsIdAndABlankNameIsRefused() {
        // The mobile option copies ANDROID_ID into the IMEI field, so the test fixes its value
        // first.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AddAssetActivity add = open("emptyco");
        add.btnIsMobile.performClick();

        EditText imei = add.findViewById(R.id.imei_gps_hardware);
        assertEquals("9774d56d682e549c", imei.getText().toString());
        assertEquals(View.GONE, imei.getVisibility());
        assertEquals("Mobile Tracker", ((AutoCompleteTextView) add.findViewById(R.id.gps_model)).getText().toString());
        // The mobile option shows plain "N/A", while a model without a port below shows "Port:
        // N/A".
        assertEquals("N/A", add.add_asset_port.getText().toString());

        // The asset name was never filled, so the add is refused before any request is made.
        add.findViewById(R.id.btnAddAsset).performClick();
        assertEquals("Sorry, fields cannot be left blank", TestSupport.shownMessage());
    }

    @Test
    public void aModelWithNoPortShowsNotAvailable() {
        AddAssetActivity add = open("emptyco");
        // Called directly with a model that has no port, rather than through the suggestion list.
        add.getPortForDevice("Meitrack T366");
        TestSupport.waitFor(() -> add.add_asset_port.getText().toString().equals("Port: N/A"));
    }
}
