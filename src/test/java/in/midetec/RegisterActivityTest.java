/*
 * Drives registration through the screens: openFromLogin reaches RegisterActivity by clicking the
 * login screen's register link, and fill types five form values. The tests then click the register
 * button and wait on the main looper for the server's answer. setUp starts the server and grants
 * permissions before each test, so openFromLogin and TestSupport.logIn both find it running. The
 * success test then proves the account exists by logging in with it through TestSupport.logIn.
 */
package in.midetec;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login screen, then logging in with the new account. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.grantPermissions();
    }

    /**
     * Asserting the component first catches a link that starts some other screen. Building
     * RegisterActivity from that same Intent carries over whatever extras the login screen put in
     * it.
     */
    private static RegisterActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    /**
     * values must hold at least five entries, in the order of ids: account, password, contact
     * name, email, phone. Fewer throws ArrayIndexOutOfBoundsException, and extra entries are
     * ignored.
     */
    private static void fill(RegisterActivity register, String... values) {
        int[] ids = {R.id.register_account, R.id.register_password, R.id.contact_name, R.id.contact_email, R.id.contact_phone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) register.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void registeredAccountLogsInAndIsSentToAddAnAsset() throws Exception {
        // The nanoTime suffix makes the account new on every run, so it cannot collide with an
        // account the still-listening server already holds.
        String account = "reg" + System.nanoTime();
        RegisterActivity register = openFromLogin();
        fill(register, account, "pw123", "Ravi Kumar", "ravi@example.com", "9800000001");
        register.findViewById(R.id.btnRegister).performClick();
        // Registration answers asynchronously, and the activity finishing is the sign that the
        // server accepted it. Only then is the toast read.
        TestSupport.waitFor(register::isFinishing);
        assertEquals("Account registered successfully", ShadowToast.getTextOfLatestToast());

        // Logging in with the same password proves the account reached the server. A new account
        // is routed to AddAssetActivity with its id as accountID.
        Intent started = TestSupport.logIn(account, "pw123");
        assertEquals(AddAssetActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(account, started.getStringExtra("accountID"));
    }

    @Test
    public void blankFieldOrTakenAccountIsRefused() {
        RegisterActivity register = openFromLogin();
        // The email is left empty. The blank check answers in a dialog right after the click, with
        // no wait, so it runs before any request.
        fill(register, "newco", "pw123", "Ravi Kumar", "", "9800000001");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Sorry, fields cannot be left blank", TestSupport.shownMessage());

        // fill overwrites every field. acme is an account the server already holds, so this time
        // the refusal comes back from the server as a toast.
        fill(register, "acme", "pw123", "Ravi Kumar", "ravi@example.com", "9800000001");
        register.findViewById(R.id.btnRegister).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("Account already exists"));
        // A refused registration leaves the screen open for the user to correct it.
        assertFalse(register.isFinishing());
    }
}
