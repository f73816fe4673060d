package in.midetec;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the tracking server stand-in (stubs/server) once for the run, waits for what Volley hands back, and logs in
 * through LoginActivity as a user does.
 */
public final class TestSupport {

    private TestSupport() {
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Starts the server on the port that the build gives (midetec.serverPort); it keeps writes in memory. */
    public static synchronized void startServer() throws Exception {
        int port = Integer.getInteger("midetec.serverPort");
        if (listening(port)) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process process = new ProcessBuilder(java, "stubs/server/TrackingServer.java", String.valueOf(port), "stubs/server/data.xml")
                .redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "tracking-server.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60000;
        while (!listening(port) && process.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("tracking server stand-in did not start", listening(port));
    }

    /** Runs the main looper until the condition holds (Volley delivers there), for at most 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The 7 permissions LoginActivity asks for, granted as a user would. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Types the account and password into LoginActivity's form, as after a log-out; answers the Intent login started (null if refused). */
    public static Intent logIn(String account, String password) throws Exception {
        startServer();
        Utility.setCredentials(RuntimeEnvironment.getApplication(), "", "", "", 2);
        grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || shownMessage() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The message of the dialog on screen (Utility.showAlert), or null. */
    public static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null || message.length() == 0 ? null : message.getText().toString();
    }
}
