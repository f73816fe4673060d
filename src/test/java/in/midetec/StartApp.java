/*
 * Runs the app inside Robolectric as a launch would. It starts the server, grants the permissions,
 * and builds LoginActivity. It then prints the text of every shown TextView under the window's
 * decor view and renders that view into a PNG file. The test method is only a way to run it; it
 * asserts nothing.
 */
package in.midetec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README): Robolectric is the host, LoginActivity the launcher. Starts the tracking
 * server stand-in, grants the permissions a user would, starts LoginActivity, prints what the screen shows
 * and writes it to target/screen.png. Not a test: run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        TestSupport.grantPermissions();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling runs anything the activity queued during setup, so the printout and the bitmap
        // show the settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getSimpleName() + " shows:");
        print(root);
        // The bitmap takes the decor view's laid-out size. The class's NATIVE graphics mode lets
        // draw rasterize real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screen.png system property overrides the output path. The default path is relative
        // to the working directory, and FileOutputStream throws if its folder does not exist.
        String png = System.getProperty("screen.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png);
    }

    /**
     * Walks the tree depth-first. A view that is not shown is skipped together with its whole
     * subtree. Any TextView subclass, buttons and edit texts included, prints its text and any
     * hint. Groups recurse into their children in index order.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String hint = text.getHint() == null ? "" : " (hint: " + text.getHint() + ")";
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
