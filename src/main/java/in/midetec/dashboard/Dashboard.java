/*
 * Polls for the status of all vehicles while the screen is in the foreground. onResume runs the
 * runnable, which posts an XML current-status request and schedules itself again, and onPause and
 * onDestroy cancel it. A non-empty reply replaces Utility.eventDashboard, and showDashboard then
 * rebuilds both tile grids and the list below, choosing that list from category and searchText.
 * The middle grid's adapter answers with a "nodata" local broadcast that fills the detached and
 * no-data counters. Login details arrive as intent extras and are kept in Utility's static fields;
 * opening the live map or fleet tracking, or logging out, finishes this activity.
 */
package in.midetec.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.midetec.AddAssetActivity;
import in.midetec.Constants;
import in.midetec.InAppBilling;
import in.midetec.LoginActivity;
import in.midetec.R;
import in.midetec.RequestHandler;
import in.midetec.Utility;
import in.midetec.XMLRequest;
import in.midetec.adapters.DashboardBottomAdapterCategories;
import in.midetec.adapters.RecycleDashboardAdapter;
import in.midetec.adapters.RecycleDashboardBottomAdapter;
import in.midetec.adapters.SearchDashboardBottomAdapter;
import in.midetec.fleet.FleetTracking;
import in.midetec.interfaces.CategoryListener;
import in.midetec.interfaces.MapListener;
import in.midetec.mapview.MapsActivity;
import in.midetec.models.EventRecordMore;
import in.midetec.reports.AlertActivity;
import in.midetec.reports.DailyTravelMain;
import in.midetec.reports.KmsActivity;
import in.midetec.setting.SettingActivity;
import in.midetec.utils.ItemSetDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The main screen after login: the category tiles, the detached and no-data counts, and the list
 * of every vehicle with its current status. The current status of all vehicles is fetched into
 * Utility.eventDashboard on every resume and then at the interval stored by Settings. A tile shows
 * that category's list, the search box marks matching vehicles, and a vehicle opens its live map.
 */
public class Dashboard extends AppCompatActivity implements CategoryListener, MapListener {

    /**
     * Indexed by the category numbers setOption takes; entries 4 and 5 also label the detached and
     * no-data counters.
     */
    private String[] title = {"RUNNING", "STOPPED", "OVERSPEED", "SOS ALERTS", "DETACHED", "NO DATA"};

    RecyclerView rv_dashboard_top, rv_dashboard_middle, rv_dashboard_vehicles, rv_dashboard_categories;
    TextView tx_detached, tx_no_data;
    LinearLayout ln_no_data;
    /**
     * Screen width in pixels, measured once in onCreate and handed to both tile adapters.
     */
    int width;
    /**
     * Last counts from the "nodata" broadcast; tapping a counter passes its count to setOption for
     * the subtitle.
     */
    int detached = 0, noData = 0;
    /**
     * The list shown below the tiles: a category index (0-5) from setOption, else the search text
     * when not empty, else every vehicle. A refresh rebuilds the same list.
     */
    int category = -1;
    String searchText = "";

    /**
     * Created on the main thread with the activity, so every post runs on the UI thread, where the
     * views can be touched.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Fetches first and then schedules the next run. The interval is read again each time,
            // in seconds, so a change in Settings applies from the next run; a stored "30" gives
            // 30 * 1000 = 30000 ms. The stored value must parse as a whole number.
            getEventDevice();
            handler.postDelayed(this, Integer.parseInt(Utility.getTimeInterval(Dashboard.this, "", 1)) * 1000);
        }
    };

    /**
     * RecycleDashboardAdapter(currentPos 2) sends the total of its counted vehicles and the
     * detached count; the vehicles counted in no category have no data.
     */
    private BroadcastReceiver mNoDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: with 40 entries in Utility.deviceDetails and 35 vehicles counted by the
            // adapter, no data is 40 - 35 = 5.
            detached = intent.getIntExtra("detached", 0);
            noData = Utility.deviceDetails.size() - intent.getIntExtra("values", 0);
            tx_detached.setText(title[4] + " " + detached);
            tx_no_data.setText(title[5] + " " + noData);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        getSupportActionBar().setTitle(Utility.applyToDashboard("DASHBOARD", this));

        // Only a launch from login carries these extras; when the dashboard is reopened from the
        // map or fleet screen, the credentials already held in Utility stay as they are.
        if (getIntent().getStringExtra("accountID") != null) {
            Utility.accountID = getIntent().getStringExtra("accountID");
            Utility.password = getIntent().getStringExtra("password");
        }
        Utility.userID = "admin";

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        rv_dashboard_top = (RecyclerView) findViewById(R.id.rv_dashboard_top);
        rv_dashboard_middle = (RecyclerView) findViewById(R.id.rv_dashboard_middle);
        rv_dashboard_vehicles = (RecyclerView) findViewById(R.id.rv_dashboard_vehicles);
        rv_dashboard_categories = (RecyclerView) findViewById(R.id.rv_dashboard_categories);
        tx_detached = (TextView) findViewById(R.id.tx_dashboard_detached);
        tx_no_data = (TextView) findViewById(R.id.tx_dashboard_no_data);
        ln_no_data = (LinearLayout) findViewById(R.id.ln_dashboard_no_data);

        // Two tiles per row in each grid.
        rv_dashboard_top.setLayoutManager(new GridLayoutManager(this, 2));
        rv_dashboard_middle.setLayoutManager(new GridLayoutManager(this, 2));
        rv_dashboard_top.setNestedScrollingEnabled(false);
        rv_dashboard_middle.setNestedScrollingEnabled(false);
        rv_dashboard_vehicles.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_dashboard_vehicles.setItemAnimator(new DefaultItemAnimator());
        rv_dashboard_vehicles.addItemDecoration(new ItemSetDecoration(this, R.dimen.dimen_1dp));
        rv_dashboard_categories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_dashboard_categories.setItemAnimator(new DefaultItemAnimator());
        rv_dashboard_categories.addItemDecoration(new ItemSetDecoration(this, R.dimen.dimen_1dp));

        // Uses whatever counts the last broadcast delivered; before any broadcast arrives, both
        // are 0.
        tx_detached.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOption(4, detached);
            }
        });
        tx_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setOption(5, noData);
            }
        });

        // Registered here and removed in onDestroy, so counts still arrive while the activity is
        // paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNoDataReceiver, new IntentFilter("nodata"));
        // Shows what the last fetch left until the first answer arrives.
        showDashboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing any pending post first keeps a single polling chain; then run fetches at once
        // and queues the next fetch.
        handler.removeCallbacks(runnable);
        runnable.run();
    }

    @Override
    protected void onPause() {
        // Polling stops whenever the screen leaves the foreground; nothing is fetched in the
        // background.
        handler.removeCallbacks(runnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNoDataReceiver);
        super.onDestroy();
    }

    /**
     * Recounts the tiles from Utility.eventDashboard (the adapters count once, when built) and
     * rebuilds the list that is showing.
     */
    void showDashboard() {
        // New adapters on every call, so the tiles recount from the current
        // Utility.eventDashboard.
        rv_dashboard_top.setAdapter(new RecycleDashboardAdapter(this, this, 0, width));
        rv_dashboard_middle.setAdapter(new RecycleDashboardAdapter(this, this, 2, width));
        // A chosen category outranks the search text; searching sets category back to -1 before it
        // comes here.
        if (category >= 0) {
            rv_dashboard_categories.setAdapter(new DashboardBottomAdapterCategories(this, category, this, ln_no_data));
        } else if (!searchText.equals("")) {
            // Only the search text is given; every other filter argument is left empty.
            rv_dashboard_vehicles.setAdapter(new SearchDashboardBottomAdapter(this, this, "", "", "", "", searchText, ""));
        } else {
            rv_dashboard_vehicles.setAdapter(new RecycleDashboardBottomAdapter(this, this));
        }
    }

    /**
     * Fetches the current status of every vehicle, replaces Utility.eventDashboard and redraws. An
     * empty reply or an error leaves everything unchanged.
     */
    void getEventDevice() {
        // The request covers a fixed start date up to the value Utility.getTodayDate(1) returns.
        final String requestDeviceBody = XMLRequest.getCurrentStatus("2010/03/1,00:00:01", Utility.getTodayDate(1), 1);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty array leaves the previous list and tiles on screen, so a blank
                        // answer does not clear the dashboard.
                        JSONArray readings = Utility.getData(response);
                        if (readings.length() != 0) {
                            // Clearing empties the old list object for any code still holding it;
                            // the assignment below then puts a new list from Gson in its place.
                            if (Utility.eventDashboard.size() > 0) {
                                Utility.eventDashboard.clear();
                            }
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the element type
                            // EventRecordMore, which Gson needs to build typed records rather than
                            // maps.
                            Type listType = new TypeToken<List<EventRecordMore>>() {
                            }.getType();
                            Utility.eventDashboard = gson.fromJson(readings.toString(), listType);
                            showDashboard();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Errors are dropped; the next scheduled run simply tries again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The XML is sent as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    return requestDeviceBody == null ? null : requestDeviceBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestDeviceBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/xml; charset=utf-8";
            }
        };
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Lists one category: 0 running, 1 stopped, 2 overspeed, 3 SOS, 4 detached, 5 no data. The
     * no-data view shows until the adapter finds a vehicle of that category.
     */
    @Override
    public void setOption(int index, int count) {
        // Storing the index makes each later refresh rebuild this category's list rather than the
        // full vehicle list.
        category = index;
        getSupportActionBar().setSubtitle(Utility.applyToSubTitle(title[index] + " (" + count + ")", this));
        // The two lists take turns: the category list shows and the full vehicle list hides until
        // showVehicles swaps them back.
        ln_no_data.setVisibility(View.VISIBLE);
        rv_dashboard_vehicles.setVisibility(View.GONE);
        rv_dashboard_categories.setVisibility(View.VISIBLE);
        rv_dashboard_categories.setAdapter(new DashboardBottomAdapterCategories(this, index, this, ln_no_data));
    }

    /**
     * Back from a category list returns to every vehicle.
     */
    @Override
    public void onBackPressed() {
        // Returning to the full list also redraws at once, so the vehicle list shows current data
        // rather than what it held before the category was opened.
        if (category >= 0) {
            showVehicles();
            showDashboard();
        } else {
            super.onBackPressed();
        }
    }

    void showVehicles() {
        // With category at -1, showDashboard picks the search list or the full list.
        category = -1;
        getSupportActionBar().setSubtitle(null);
        ln_no_data.setVisibility(View.GONE);
        rv_dashboard_categories.setVisibility(View.GONE);
        rv_dashboard_vehicles.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the live map of the vehicle. MapsActivity reopens the dashboard on Back, so this one
     * closes.
     */
    @Override
    public void setLock(String deviceID) {
        Intent intent = new Intent(this, MapsActivity.class);
        // MapsActivity reads the vehicle from this "deviceId" extra.
        intent.putExtra("deviceId", deviceID);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // false leaves submit to the SearchView's default handling; matching already
                // happens on every keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searching leaves a category list for the list of every vehicle, with the
                // matches marked; an empty query shows the plain list again.
                showVehicles();
                // Must be set after showVehicles and before showDashboard, which reads it to
                // choose the search list.
                searchText = newText;
                showDashboard();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                return true;
            case R.id.action_fleet:
                // FleetTracking reopens the dashboard on Back and Up, so this one closes. No
                // vehicle is chosen yet.
                Intent fleet = new Intent(this, FleetTracking.class);
                fleet.putExtra("deviceId", "");
                startActivity(fleet);
                finish();
                return true;
            case R.id.action_journey:
                startActivity(new Intent(this, DailyTravelMain.class));
                return true;
            case R.id.action_kms:
                startActivity(new Intent(this, KmsActivity.class));
                return true;
            case R.id.action_alerts:
                startActivity(new Intent(this, AlertActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case R.id.action_premium:
                startActivity(new Intent(this, InAppBilling.class));
                return true;
            case R.id.action_add_asset:
                Intent asset = new Intent(this, AddAssetActivity.class);
                // The account the new asset will be added to, taken from the current session.
                asset.putExtra("accountID", Utility.accountID);
                startActivity(asset);
                return true;
            case R.id.action_logout:
                logout();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Forgets the saved credentials, signs this phone's push token out of the account and goes
     * back to the login screen.
     */
    void logout() {
        // Copied into a final local so getParams can use it when Volley builds the body later.
        final String account = Utility.accountID;
        Utility.setCredentials(this, "", "", "", 2);

        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
        // An empty string is sent when no push token has been saved.
        final String token = sharedPreferences.getString(getString(R.string.FCM_TOKEN), "");

        // Both listeners are empty: logout goes ahead whether the sign-out succeeds or fails.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.URL_SIGNOUT_FCM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("fcm_token", token);
                params.put("accountID", account);
                return params;
            }
        };
        // The request sits in the application-wide queue, so it is still sent after this activity
        // finishes below.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
