/*
 * Loads per-device report rows for a time range under the title "MACHINE HOURS" and lets a search
 * box filter them by device description. getEngineRun turns date1 and date2 into an XML POST body
 * and replaces engineReportList with the JSON array parsed from the reply; it runs once from
 * onCreate and again on each press of the apply button. Tapping a date label runs returnDate,
 * which chains a date dialog into a time dialog and writes the chosen moment to that label and to
 * date1 or date2, so a new range is fetched only after apply. Filtering works on the last loaded
 * list and never calls the server.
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
import in.midetec.adapters.EngineReportAdapter;
import in.midetec.models.EngineReport;
import in.midetec.utils.ItemSetDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EngineActivity extends AppCompatActivity {
    TextView tx_start_date,tx_end_date;
    Button bt_apply;

    /**
     * Filled with the current date and time each time returnDate opens, and used only as the
     * dialogs' starting values.
     */
    int mYear, mMonth, mDay,mHour, mMinute;
    /**
     * Set to true once a date or a time has been picked; nothing in this class sets them back to
     * false.
     */
    boolean dates=false,times=false;
    private RecyclerView rv_engine_hours;

    /**
     * Range sent by getEngineRun. A pick stores it as year/month/day, a newline, then HH:mm:00;
     * month and day are not padded, so day 5 of the third month is stored with "/3/5".
     */
    String date1,date2;
    /**
     * Values from the last date pick: selectedDate is day/month/year for the label, selected is
     * year/month/day for the request. returnDate resets both to "" before opening the dialogs.
     */
    String selectedDate,selected;
    /**
     * XML body of the latest request; getBody reads this field when Volley sends the request, not
     * when the request is built.
     */
    String requestDeviceBody=null;

    /**
     * Wraps the base context with Calligraphy so views inflated by this activity get its font
     * handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Each non-empty response replaces this with a new list, and an empty one empties it.
     * searchRecord is reused for filtered results.
     */
    List<EngineReport> engineReportList=new ArrayList<>();
    ArrayList<EngineReport> searchRecord=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engine_hours);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Utility.applyToDashboard("MACHINE HOURS",this));

        tx_start_date=(TextView)findViewById(R.id.tx_daily_start);
        tx_end_date=(TextView)findViewById(R.id.tx_daily_end);
        bt_apply=(Button)findViewById(R.id.bt_apply_daily);
        rv_engine_hours=(RecyclerView)findViewById(R.id.rv_engine_hours);

        mLayoutManager=new LinearLayoutManager(EngineActivity.this,LinearLayoutManager.VERTICAL,false);
        rv_engine_hours.setLayoutManager(mLayoutManager);
        rv_engine_hours.setItemAnimator(new DefaultItemAnimator());
        rv_engine_hours.addItemDecoration(new ItemSetDecoration(EngineActivity.this,R.dimen.dimen_1dp));

        // The default range comes from Utility in its request form, while the labels below use the
        // display form of the same helpers.
        date1=Utility.getStartDate(1);
        date2=Utility.getEndDate(1);
        // The display string must contain a comma: the part before the first comma goes on the
        // first line and the part after it on the second; with no comma, index 1 throws.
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
                getEngineRun();
            }
        });
        // Loads the default range straight away, so the list fills before the user touches
        // anything.
        getEngineRun();
    }

    /**
     * dateIndex picks which end of the range is overwritten; any value other than 1 writes date2.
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

        // Built before the date dialog because the date listener must show it. The false argument
        // gives a 12-hour display, but onTimeSet still receives the hour as 0 to 23, so 7 PM is
        // stored as 19.
        final TimePickerDialog timePickerDialog=new TimePickerDialog(EngineActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                times=true;
                // Brings a hidden label back before writing into it.
                if(textView.getVisibility()==View.GONE)textView.setVisibility(View.VISIBLE);
                // Hour and minute are padded to two digits, so hour 9, minute 5 shows "09:05:00".
                if(i<10) {
                    textView.setText(selectedDate + "\n" + "0" + i + ":" + (i1<10?"0":"") + i1 + ":00");
                }
                else {
                    textView.setText(selectedDate + "\n" + i + ":" + (i1<10?"0":"") + i1 + ":00");
                }
                // The request value is padded too: the same pick gives selected + "\n09:05:00".
                if(dateIndex==1)date1=selected+"\n" + (i<10?"0":"") + i + ":" + (i1<10?"0":"") + i1 + ":00";
                else date2=selected+"\n" + (i<10?"0":"") + i + ":" + (i1<10?"0":"") + i1 + ":00";
            }
        },mHour, mMinute, false);
        // Opens on today's date. If a date is picked but the time dialog is cancelled, neither the
        // label nor date1/date2 changes.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, so monthOfYear 0 is written as 1.
                        selectedDate = (dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        selected = year +  "/" + (monthOfYear+1) + "/" + (dayOfMonth);
                        dates=true;
                        // Showing the time dialog only from here ensures selectedDate and selected
                        // are set before onTimeSet reads them.
                        timePickerDialog.show();

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.devices, menu);

        // The action view of the search item in R.menu.devices must be a support SearchView, or
        // this cast fails.
        SearchView searchView=(SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.action_search));


        SearchManager searchManager=(SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // happens only as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Rebuilds searchRecord from the whole engineReportList on every change, so
                // deleting characters widens the result again.
                if(searchRecord.size()>0)searchRecord.clear();
                for(int i=0;i<engineReportList.size();i++) {
                    // A match is a case-insensitive substring of devicedesc, e.g. "pump" matches
                    // "Water PUMP 2"; an empty query matches every row. Each devicedesc must be
                    // non-null or the call on it throws.
                    if(engineReportList.get(i).devicedesc.contains(s) || engineReportList.get(i).devicedesc.toLowerCase().contains(s.toLowerCase())){
                        searchRecord.add(engineReportList.get(i));
                    }
                }
                // A fresh adapter per change. A later load replaces it with the unfiltered list
                // even while search text is still present.
                rv_engine_hours.setAdapter(new EngineReportAdapter(EngineActivity.this,searchRecord));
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
            // Consumed with no further action, so the item never reaches the default handling
            // below.
            return true;
        }

        else if(id==android.R.id.home){
            // The up arrow enabled in onCreate simply closes this activity.
            finish();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Requests the report for the current date1 and date2. Each call queues a new request, and
     * every reply that arrives replaces the shown list.
     */
    void getEngineRun(){
        // Built now, from the range as it stands when this runs.
        requestDeviceBody= XMLRequest.GetReportEngine(date1,date2);
        Snackbar.make(rv_engine_hours,"Loading, please wait..",Snackbar.LENGTH_LONG).show();
        // Volley delivers both listeners on the main thread, so they can touch the views and the
        // list field directly.
        final StringRequest postRequest = new StringRequest(StringRequest.Method.POST, Utility.MAIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty array empties the list, so no rows of an earlier range stay on screen.
                JSONArray jsonArray=Utility.getReportData(response);
                if(jsonArray.length()!=0) {
                    if (engineReportList.size() > 0) engineReportList.clear();
                    Gson gson=new Gson();
                    // Gson needs a TypeToken to learn the element type of a generic List; a plain
                    // List class would yield untyped maps.
                    Type mtype = new TypeToken<List<EngineReport>>() {}.getType();
                    // Gson returns a new list, so the clear above only empties the old list
                    // object, and the field now points at the new one.
                    engineReportList=gson.fromJson(jsonArray.toString(),mtype);
                    rv_engine_hours.setAdapter(new EngineReportAdapter(EngineActivity.this,engineReportList));
                } else {
                    engineReportList.clear();
                    rv_engine_hours.setAdapter(new EngineReportAdapter(EngineActivity.this,engineReportList));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, such as a bad status or no connection, shows this same message
                // and leaves the list as it was.
                Utility.showAlert("Server timeout please try again",EngineActivity.this);
            }
        })
        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // A null body sends no payload. Bytes are UTF-8 to match the content type below.
                try {
                    return requestDeviceBody == null ? null : requestDeviceBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestDeviceBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Matches the XML built by XMLRequest and the UTF-8 bytes from getBody.
                return "application/xml; charset=utf-8";
            }
        };
        RequestQueue requestQueue = RequestHandler.getInstance(this).getRequestQueue();
        // 20 s timeout with one retry. A backoff multiplier of 1.0 makes Volley add the full
        // timeout again for the retry (40 s), so the error listener can take about 60 s to fire.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        requestQueue.add(postRequest);
    }
}
