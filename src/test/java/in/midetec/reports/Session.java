package in.midetec.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.midetec.R;
import in.midetec.TestSupport;
import in.midetec.dashboard.Dashboard;

import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** For the tests that walk the app: logs in as a user does and walks the screens from the Dashboard. */
public final class Session {

    private Session() {
    }

    /** Logs in as acme/s3cret and answers the Dashboard that login opened. */
    public static Dashboard dashboard() throws Exception {
        return Robolectric.buildActivity(Dashboard.class, TestSupport.logIn("acme", "s3cret")).setup().get();
    }

    /** Logs in, picks the Dashboard menu item and answers the screen it opened. */
    public static <T extends Activity> T menu(int itemId, Class<T> screen) throws Exception {
        Dashboard dashboard = dashboard();
        shadowOf(dashboard).clickMenuItem(itemId);
        return started(dashboard, screen);
    }

    /** Builds the screen that {@code from} started last, which must be of class {@code screen}. */
    public static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Picks 00:00 three days back as the report's start in its date and time pickers (all the data lies after it), then applies. */
    public static void startThreeDaysBack(Activity report) {
        report.findViewById(R.id.tx_daily_start).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(0, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.bt_apply_daily).performClick();
    }

    /** The list's row at position as its adapter binds it (bound apart from the screen, so rows below the fold count too). */
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Every text the view and its children show, joined by " | ". */
    public static String text(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = text(((ViewGroup) view).getChildAt(i));
            out.append(out.length() > 0 && child.length() > 0 ? " | " : "").append(child);
        }
        return out.toString();
    }

    /** The number of rows the list shows (0 before it has an adapter). */
    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Types the query into the search box of the screen's action bar. */
    public static void search(Activity screen, String query) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = screen.findViewById(R.id.action_bar);
        ((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }
}
