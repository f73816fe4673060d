package in.midetec;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the tracking server stand-in (stubs/server) once for the run, and waits for what Volley hands back. */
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
}
