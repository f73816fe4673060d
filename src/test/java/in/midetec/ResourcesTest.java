package in.midetec;

import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.MenuInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertNotNull;

/** Every layout and menu the screens use inflates in the app's theme without a missing resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsAndMenusInflate() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        for (String layout : new File("src/main/res/layout").list()) {
            String name = layout.replace(".xml", "");
            // The two map screens' layouts hold the map fragment: their screens' own tests inflate them.
            if (!name.equals("activity_maps") && !name.equals("activity_report_maps")) {
                assertNotNull(name, inflater.inflate(R.layout.class.getField(name).getInt(null), null));
            }
        }
        MenuInflater menuInflater = new MenuInflater(activity);
        for (String menu : new File("src/main/res/menu").list()) {
            menuInflater.inflate(R.menu.class.getField(menu.replace(".xml", "")).getInt(null), new MenuBuilder(activity));
        }
    }
}
