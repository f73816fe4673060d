/*
 * Loads one vehicle's journey events for a start and end range from the server and lists them,
 * then opens a tapped event on a map. The range lives in date1 and date2: onCreate sets it to
 * today, returnDate overwrites one end after a date dialog and then a time dialog, and
 * getDailyTravel posts it as an XML body. The response replaces dailyTravelReports with a NORMAL
 * adapter, while the search box refills searchRecord with a SEARCH adapter. Taps return through
 * the two setLock overloads, both ending in showOnMap, which adds the device's licence and
 * category from Utility.deviceDetails.
 */
package in.midetec.reports;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.midetec.R;
import in.midetec.RequestHandler;
import in.midetec.Utility;
import in.midetec.XMLRequest;
import in.midetec.adapters.DailyTravelAdapter;
import in.midetec.interfaces.DeviceListener;
import in.midetec.interfaces.MapListener;
import in.midetec.models.DailyTravelReport;
import in.midetec.utils.ItemSetDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Journey details of one vehicle (extras "deviceId" and "description"): its events in a start/end
 * range, today by default. A row opens the event on a map; the search box narrows the rows by
 * status, address, date or time.
 */
public class DailyTravel extends AppCompatActivity implements MapListener, DeviceListener {

    /**
     * Adapter types: NORMAL rows report "date time" through MapListener, SEARCH rows their
     * position in searchRecord through DeviceListener.
     */
    public static final int NORMAL = 0;
    public static final int SEARCH = 2;

    /**
     * Each field shows a date and a time on two lines, split at the comma of the value from
     * Utility.
     */
    TextView tx_start_date, tx_end_date;
    Button bt_apply;

    private RecyclerView rv_daily_travel;
    /**
     * Today's date and time when a picker opens, used as the dialogs' starting values.
     */
    int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * The range sent to the server, "yyyy/M/d,HH:mm:ss". It starts as today and changes only after
     * both a date and a time are picked.
     */
    String date1, date2;
    /**
     * Hold the picked date between the date dialog and the time dialog: selectedDate as "d/M/yyyy"
     * for display and selected as "yyyy/M/d" for the range.
     */
    String selectedDate, selected;
    /**
     * Built just before each request and read back by the request's getBody.
     */
    String requestDeviceBody = null;
    String deviceId, description;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced, not changed in place, on each response, so an adapter keeps the list it was given.
     */
    List<DailyTravelReport> dailyTravelReports = new ArrayList<>();
    /**
     * Cleared and refilled on each query change; setLock(int) indexes into it.
     */
    ArrayList<DailyTravelReport> searchRecord = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings reach this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_travel);

        deviceId = getIntent().getStringExtra("deviceId");
        description = getIntent().getStringExtra("description");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Falls back to "JOURNEY DETAILS" when the description extra is missing or empty.
        getSupportActionBar().setTitle(Utility.applyToDashboard(description != null && !description.equals("") ? description : "JOURNEY DETAILS", this));

        tx_start_date = (TextView) findViewById(R.id.tx_daily_start);
        tx_end_date = (TextView) findViewById(R.id.tx_daily_end);
        bt_apply = (Button) findViewById(R.id.bt_apply_daily);
        rv_daily_travel = (RecyclerView) findViewById(R.id.rv_daily_travel);

        mLayoutManager = new LinearLayoutManager(DailyTravel.this, LinearLayoutManager.VERTICAL, false);
        rv_daily_travel.setLayoutManager(mLayoutManager);
        rv_daily_travel.setItemAnimator(new DefaultItemAnimator());
        rv_daily_travel.addItemDecoration(new ItemSetDecoration(DailyTravel.this, R.dimen.dimen_1dp));

        // The first load uses today's range; the index 1 variants give the request format, while
        // the plain calls below give the display text.
        date1 = Utility.getStartDate(1);
        date2 = Utility.getEndDate(1);
        tx_start_date.setText(Utility.getStartDate().split(",")[0].concat("\n" + Utility.getStartDate().split(",")[1]));
        tx_end_date.setText(Utility.getEndDate().split(",")[0].concat("\n" + Utility.getEndDate().split(",")[1]));

        tx_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnDate(tx_start_date, 1); // 1 sets the start date, 2 the end date
            }
        });

        tx_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnDate(tx_end_date, 2);
            }
        });

        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDailyTravel();
            }
        });
        // Loads today's events at once, without waiting for Apply.
        getDailyTravel();
    }

    /**
     * A date dialog, then a time dialog; the field and the range change only when both are set.
     */
    void returnDate(final TextView textView, final int dateIndex) {
        // Cleared on each open; the date listener sets both again before the time dialog shows.
        selectedDate = "";
        selected = "";
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Built first and final so the date listener can show it. The last argument turns off the
        // 24-hour view, but the listener still gets the hour as 0 to 23.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(DailyTravel.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                // Pads the hour and minute to two digits and fixes seconds at zero: hour 9 and
                // minute 5 give "09:05:00". Cancelling either dialog leaves the field and the
                // range as they were.
                if (i < 10) {
                    textView.setText(selectedDate + "\n" + "0" + i + ":" + (i1 < 10 ? "0" : "") + i1 + ":00");
                } else {
                    textView.setText(selectedDate + "\n" + i + ":" + (i1 < 10 ? "0" : "") + i1 + ":00");
                }
                // dateIndex picks the end of the range: 1 for date1, any other value for date2.
                if (dateIndex == 1) date1 = selected + "," + (i < 10 ? "0" : "") + i + ":" + (i1 < 10 ? "0" : "") + i1 + ":00";
                else date2 = selected + "," + (i < 10 ? "0" : "") + i + ":" + (i1 < 10 ? "0" : "") + i1 + ":00";
            }
        }, mHour, mMinute, false);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear counts from zero and is not padded: day 7 of monthOfYear 2
                        // shows "7/3/" then the year, and the range gets the year then "/3/7".
                        selectedDate = (dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        selected = year + "/" + (monthOfYear + 1) + "/" + (dayOfMonth);
                        timePickerDialog.show();
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.devices, menu);

        // The search action from the devices menu, which also holds action_search.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Rebuilt from the full list on every change; an empty query keeps all rows.
                if (searchRecord.size() > 0) searchRecord.clear();
                // The match ignores case and looks for the query anywhere in status, address, date
                // and time joined by spaces, so "mg" matches an address "MG Road".
                String query = s.toLowerCase();
                for (int i = 0; i < dailyTravelReports.size(); i++) {
                    DailyTravelReport report = dailyTravelReports.get(i);
                    String row = report.statusdesc + " " + report.address + " " + report.date + " " + report.time;
                    if (row.toLowerCase().contains(query)) {
                        searchRecord.add(report);
                    }
                }
                // A new SEARCH adapter on each keystroke makes a tap report its position in
                // searchRecord, which setLock(int) uses.
                rv_daily_travel.setAdapter(new DailyTravelAdapter(DailyTravel.this, searchRecord, deviceId, DailyTravel.this, SEARCH, DailyTravel.this));
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Handled here so the search action only opens its SearchView.
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the current date1 and date2, so Apply sends whatever the pickers last set in full.
     */
    void getDailyTravel() {
        requestDeviceBody = XMLRequest.GetReportDailyTravel(date1, date2, deviceId);
        Snackbar.make(rv_daily_travel, "Loading, please wait...", Snackbar.LENGTH_LONG).show();
        // POST to Utility.MAIN_URL; the reply is parsed by Utility.getReportDailyData into a JSON
        // array.
        final StringRequest postRequest = new StringRequest(StringRequest.Method.POST, Utility.MAIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jsonArray = Utility.getReportDailyData(response);
                if (jsonArray.length() != 0) {
                    Gson gson = new Gson();
                    // Gson maps each array element onto DailyTravelReport by field name.
                    Type mtype = new TypeToken<List<DailyTravelReport>>() {}.getType();
                    dailyTravelReports = gson.fromJson(jsonArray.toString(), mtype);
                } else {
                    // A range without events empties the list rather than keep the last range's rows.
                    dailyTravelReports = new ArrayList<>();
                    Toast.makeText(DailyTravel.this, "No data found", Toast.LENGTH_SHORT).show();
                }
                // NORMAL mode makes a tap report "date time", which setLock(String) matches
                // against this list.
                rv_daily_travel.setAdapter(new DailyTravelAdapter(DailyTravel.this, dailyTravelReports, deviceId, DailyTravel.this, NORMAL, DailyTravel.this));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, timeout or not, ends here and leaves the shown rows unchanged.
                Utility.showAlert("Server timeout please try again", DailyTravel.this);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The XML body as UTF-8 bytes, or no body when none was built.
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
        // A 20-second timeout, one retry, and a multiplier of 1, so the retry also waits 20
        // seconds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        // Queued on the app-wide RequestHandler rather than a queue owned by this activity.
        RequestHandler.getInstance(this).addToRequestQueue(postRequest);
    }

    /**
     * A row of the full list, named by its "date time"; the first matching event opens.
     */
    @Override
    public void setLock(String date) {
        // Compares case-insensitively; when no event matches, nothing opens.
        for (int i = 0; i < dailyTravelReports.size(); i++) {
            if (dailyTravelReports.get(i).date.concat(" " + dailyTravelReports.get(i).time).equalsIgnoreCase(date)) {
                showOnMap(dailyTravelReports.get(i));
                break;
            }
        }
    }

    /**
     * A row of the search list, by its position in searchRecord.
     */
    @Override
    public void setLock(int position) {
        // Relies on the adapter showing searchRecord in its current order.
        showOnMap(searchRecord.get(position));
    }

    /**
     * Opens ReportMapsActivity with the extras Playback passes; an event without a location shows
     * a snackbar instead.
     */
    void showOnMap(DailyTravelReport report) {
        // Defaults used when no device in Utility.deviceDetails has this id.
        String licenceNo = "Licence No";
        String category = "noData";
        for (int count = 0; count < Utility.deviceDetails.size(); count++) {
            // Case-insensitive id match. The first matching device wins: its registration number,
            // or its description when that is empty, becomes the licence.
            if (deviceId.equalsIgnoreCase(Utility.deviceDetails.get(count).deviceID)) {
                category = Utility.deviceDetails.get(count).equipmentType;
                if (!Utility.deviceDetails.get(count).registrationID.equalsIgnoreCase("")) {
                    licenceNo = Utility.deviceDetails.get(count).registrationID;
                } else if (!Utility.deviceDetails.get(count).description.equalsIgnoreCase("")) {
                    licenceNo = Utility.deviceDetails.get(count).description;
                }
                break;
            }
        }
        // Checked after the device lookup, so an event with an empty geopoint opens nothing and
        // only shows the snackbar.
        if (report.geopoint.equalsIgnoreCase("")) {
            Snackbar.make(findViewById(R.id.activity_daily_travel), "No location to show..", Snackbar.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, ReportMapsActivity.class);
        intent.putExtra("licence", licenceNo);
        intent.putExtra("category", category);
        intent.putExtra("date", report.date);
        intent.putExtra("time", report.time);
        intent.putExtra("geopoint", report.geopoint);
        intent.putExtra("statusdesc", report.statusdesc);
        intent.putExtra("speed", report.speedh);
        intent.putExtra("address", report.address);
        startActivity(intent);
    }
}
