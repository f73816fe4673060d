/*
 * Fetches per-device report rows for a time range, titled "Kilometer Summary", and filters them in
 * a search box by device description. On open and on each apply press, getKms builds an XML body
 * from date1 and date2, posts it, and swaps kmsReportList for the parsed JSON array shown through
 * KmsReportAdapter. Each date label opens returnDate, where choosing a date leads straight to
 * choosing a time, and the result goes to the label and to date1 or date2 without loading
 * anything. Search only narrows the list already loaded.
 */
package in.midetec.reports;

import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.midetec.R;
import in.midetec.RequestHandler;
import in.midetec.Utility;
import in.midetec.XMLRequest;
import in.midetec.adapters.KmsReportAdapter;
import in.midetec.models.KmsReport;
import in.midetec.utils.ItemSetDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KmsActivity extends AppCompatActivity {

    TextView tx_start_date,tx_end_date;
    Button bt_apply;

    private RecyclerView rv_distance_kms;
    /**
     * Set to the current date and time whenever returnDate runs; they serve only as the dialogs'
     * initial values.
     */
    int mYear, mMonth, mDay,mHour, mMinute;
    /**
     * Become true after a date or a time is chosen; no code in this class resets them.
     */
    boolean dates=false,times=false;
    /**
     * Range passed to XMLRequest by getKms. After a pick each holds year/month/day, a newline and
     * HH:mm:00, with month and day unpadded, e.g. "/3/5" for day 5 of the third month.
     */
    String date1,date2;
    /**
     * selectedDate holds the picked day as day/month/year for display, selected the same day as
     * year/month/day for the request; both are blanked when returnDate starts.
     */
    String selectedDate,selected;
    /**
     * Read by getBody only when Volley sends the request, so it carries the latest body built.
     */
    String requestDeviceBody=null;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced by a new list on each non-empty response and emptied on an empty one. searchRecord
     * is cleared and refilled per query.
     */
    List<KmsReport> kmsReportList=new ArrayList<>();
    ArrayList<KmsReport> searchRecord=new ArrayList<>();

    /**
     * Calligraphy wraps the base context so its font handling reaches every view this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kms);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Utility.applyToDashboard("Kilometer Summary",this));

        tx_start_date=(TextView)findViewById(R.id.tx_daily_start);
        tx_end_date=(TextView)findViewById(R.id.tx_daily_end);
        bt_apply=(Button)findViewById(R.id.bt_apply_daily);
        rv_distance_kms=(RecyclerView)findViewById(R.id.rv_distance_kms);


        mLayoutManager=new LinearLayoutManager(KmsActivity.this,LinearLayoutManager.VERTICAL,false);
        rv_distance_kms.setLayoutManager(mLayoutManager);
        rv_distance_kms.setItemAnimator(new DefaultItemAnimator());
        rv_distance_kms.addItemDecoration(new ItemSetDecoration(KmsActivity.this,R.dimen.dimen_1dp));


        // Initial range in the request form Utility provides; the labels below use its display
        // form.
        date1=Utility.getStartDate(1);
        date2=Utility.getEndDate(1);
        // Each display string must hold a comma: text before the first comma forms line one and
        // text after it line two, and index 1 throws if none exists.
        tx_start_date.setText(Utility.getStartDate().split(",")[0].concat("\n"+ Utility.getStartDate().split(",")[1]));
        tx_end_date.setText(Utility.getEndDate().split(",")[0].concat("\n"+Utility.getEndDate().split(",")[1]));

        tx_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnDate(tx_start_date,1); // 1 sets the start date, 2 the end date
            }
        });

        tx_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnDate(tx_end_date,2);
            }
        });

        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getKms();
            }
        });
        // Fetches the default range on open, before any user input.
        getKms();

    }
    /**
     * dateIndex 1 overwrites date1; any other value overwrites date2.
     */
    void returnDate(final TextView textView, final int dateIndex){
        selectedDate="";
        selected="";
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour=c.get(Calendar.HOUR_OF_DAY);
        mMinute=c.get(Calendar.MINUTE);

        // Created first so the date listener can show it. The 12-hour display still reports 0 to
        // 23 to onTimeSet, so 7 PM is stored as 19.
        final TimePickerDialog timePickerDialog=new TimePickerDialog(KmsActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                times=true;
                // A label that is GONE is made visible before its text is set.
                if(textView.getVisibility()==View.GONE)textView.setVisibility(View.VISIBLE);
                // Hour and minute get a leading zero below ten: hour 7, minute 5 shows
                // "07:05:00".
                if(i<10) {
                    textView.setText(selectedDate + "\n" + "0" + i + ":" + (i1<10?"0":"") + i1 + ":00");
                }
                else {
                    textView.setText(selectedDate + "\n" + i + ":" + (i1<10?"0":"") + i1 + ":00");
                }
                // Stored padded too, so that pick gives selected + "\n07:05:00".
                if(dateIndex==1)date1=selected+"\n" + (i<10?"0":"") + i + ":" + (i1<10?"0":"") + i1 + ":00";
                else date2=selected+"\n" + (i<10?"0":"") + i + ":" + (i1<10?"0":"") + i1 + ":00";
            }
        },mHour, mMinute, false);
        // Starts on today. Cancelling the following time dialog leaves the label and the range
        // unchanged.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so 0 becomes 1 in both strings.
                        selectedDate = (dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        selected = year +  "/" + (monthOfYear+1) + "/" + (dayOfMonth);
                        dates=true;
                        // The time dialog opens only from here, so selectedDate and selected are
                        // already filled when onTimeSet runs.
                        timePickerDialog.show();

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.devices, menu);

        // The search item's action view in R.menu.devices has to be a support SearchView for this
        // cast to succeed.
        SearchView searchView=(SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.action_search));


        SearchManager searchManager=(SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // false lets the SearchView handle submit itself; filtering is driven only by text
                // changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // searchRecord is rebuilt from all of kmsReportList each time, so shortening the
                // query widens the result.
                if(searchRecord.size()>0)searchRecord.clear();
                for(int i=0;i<kmsReportList.size();i++) {
                    // Matches any case-insensitive substring of devicedesc, e.g. "van" matches
                    // "Delivery VAN"; an empty query keeps every row. A null devicedesc throws.
                    if(kmsReportList.get(i).devicedesc.contains(s) || kmsReportList.get(i).devicedesc.toLowerCase().contains(s.toLowerCase())){
                        searchRecord.add(kmsReportList.get(i));
                    }
                }
                // New adapter on every change; the next load shows the unfiltered list even with
                // search text still entered.
                rv_distance_kms.setAdapter(new KmsReportAdapter(KmsActivity.this,searchRecord));
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Handled here with no action, so the item skips the default handling below.
            return true;
        }

        else if(id==android.R.id.home){
            // The up arrow shown by onCreate closes this activity.
            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Queues a request for the current date1 and date2; whichever reply arrives replaces the shown
     * list.
     */
    void getKms(){
        // The body captures the range at the moment of this call.
        requestDeviceBody= XMLRequest.GetReportKms(date1,date2);
        Snackbar.make(rv_distance_kms,"Loading, please wait...",Snackbar.LENGTH_LONG).show();
        // Volley runs both listeners on the main thread, so they update views and kmsReportList
        // without extra handoff.
        final StringRequest postRequest = new StringRequest(StringRequest.Method.POST, Utility.MAIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jsonArray=Utility.getReportData(response);
                // An empty array empties the list, so no earlier rows stay visible.
                if(jsonArray.length()!=0) {
                    if (kmsReportList.size() > 0) kmsReportList.clear();
                    Gson gson=new Gson();
                    // A TypeToken carries the generic List element type to Gson, which would
                    // otherwise build untyped maps.
                    Type mtype = new TypeToken<List<KmsReport>>() {}.getType();
                    // Gson hands back a fresh list; the earlier clear only emptied the previous
                    // object before the field moved to this one.
                    kmsReportList=gson.fromJson(jsonArray.toString(),mtype);
                    rv_distance_kms.setAdapter(new KmsReportAdapter(KmsActivity.this,kmsReportList));
                } else {
                    kmsReportList.clear();
                    rv_distance_kms.setAdapter(new KmsReportAdapter(KmsActivity.this,kmsReportList));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error gives this one message, and the current list stays on screen.
                Utility.showAlert("Server timeout please try again",KmsActivity.this);
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // No payload when the body is null; UTF-8 bytes otherwise, matching the
                    // declared charset.
                    return requestDeviceBody == null ? null : requestDeviceBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestDeviceBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Declares the XML from XMLRequest, encoded as getBody does.
                return "application/xml; charset=utf-8";
            }
        };
        RequestQueue requestQueue = RequestHandler.getInstance(this).getRequestQueue();
        // One retry after a 20 s timeout; with multiplier 1.0 the retry waits 40 s, so failure can
        // take about 60 s to reach the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        requestQueue.add(postRequest);

    }

}
