/*
 * Shows a tracked device's travel history for a chosen date range in two tabs: a map that replays
 * the route with a moving marker, and a list of the same records that can be filtered by event
 * type. The map tab checks the range and calls getReportEvent, which posts an XML body with
 * Volley, decodes the JSON reply into the static eventRecordPlayback list and the points and
 * pointRecords lists, then sends a local "history" broadcast. Both tab fragments listen for that
 * broadcast. The map draws the route and starts Animator, which steps a marker through each
 * segment on a Handler and calls highLightMarker at each point to count stops and overspeeds and
 * to drop event markers; the list rebuilds its adapter. Taps on list rows come back through
 * setLock to open ReportMapsActivity for one record, and finishing the activity opens
 * MapsActivity.
 */
package in.midetec.mapview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.ui.IconGenerator;

import in.midetec.R;
import in.midetec.SharedPrefManager;
import in.midetec.Utility;
import in.midetec.XMLRequest;
import in.midetec.adapters.AdapterPlaybackHistory;
import in.midetec.interfaces.DeviceListener;
import in.midetec.interfaces.MapListener;
import in.midetec.models.DailyTravelReport;
import in.midetec.models.EventRecordLess;
import in.midetec.reports.ReportMapsActivity;
import in.midetec.utils.ItemSetDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts the pager, the two network calls and the row-tap handlers. The data lists are static, so
 * the nested static fragments read them directly and every Playback instance in the process shares
 * them; a new fetch replaces their contents for all readers.
 */
public class Playback extends AppCompatActivity implements DeviceListener, MapListener {
    /**
     * Filled by getEventDevice from the JSON reply; each successful fetch assigns the new list
     * that Gson builds rather than refilling the old one.
     */
    static ArrayList<EventRecordLess> eventRecordLesses = new ArrayList<>();//ARRAY OF INTEGRATED ARRAY OF DATA
    /**
     * Records from getReportEvent, in reply order. pointRecords, highLightMarker, both setLock
     * methods and the summary all index into this list, so it must come from the same fetch as
     * points and pointRecords.
     */
    static ArrayList<DailyTravelReport> eventRecordPlayback = new ArrayList<>();//FULL ARRAY OF FULL OBJECTS
    public static String deviceId;
    public static String deviceName;
    /**
     * The list tab's filtered records; empty means no filter is in force, which is how
     * setLock(int) decides which list its position refers to. A record can appear twice here when
     * it matches two chosen filters.
     */
    static ArrayList<DailyTravelReport> filterEvents = new ArrayList<>();
    /**
     * Set from the intent and overwritten by both setLock methods. PlaceholderFragment declares
     * its own category field, so code inside that fragment, Animator included, reads the
     * fragment's value and not this one.
     */
    public static String category;
    /**
     * Key into Utility.map; onMapReady uses the looked-up value to pick the device marker icon and
     * to build its snippet.
     */
    public static String statusCode;
    TextView animationText;
    RecyclerView.LayoutManager mLayoutManager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private RecyclerView rv_travel_summary;
    public TabLayout tabLayout;
    /**
     * Labels whose positions match the codes getStatus returns: 1 is "Running", 2 "Stopped", 6
     * "Data Issues", 15 "Idle". Position 0 is empty and no getStatus branch returns it.
     */
    private String[] title = {"", "Running", "Stopped", "Overspeed", "SOS Activated", "Detached", "Data Issues", "Ignition On", "Ignition Off", "Door Close", "Door Open", "SOS Released", "AC On", "AC Off", "Power Restored", "Idle"};
    /**
     * Count of kept records whose statusdesc contains "Ignition On" in the last getReportEvent
     * reply; the subtitle shows half of it.
     */
    public int tripNo = 0;
    /**
     * Route points shared with PlaceholderFragment's receiver, which copies them into latlngs.
     * Cleared and refilled in place, so both fetch methods hand back this same list object.
     */
    ArrayList<LatLng> points = new ArrayList<>();
    /**
     * The eventRecordPlayback index of each entry of points, filled by getReportEvent.
     */
    ArrayList<Integer> pointRecords = new ArrayList<>();
    /**
     * XML body of the latest request. Each request's getBody reads this field when Volley sends,
     * not a value fixed when the request was built.
     */
    String requestDeviceBody = null;
    /**
     * Progress dialog from showProgress; replaced on each call and dismissed by the fetch
     * callbacks, the retry links and PlaceholderFragment's startAnimation.
     */
    AlertDialog alertDialog = null;
    /**
     * Licence text passed to ReportMapsActivity; each setLock call rewrites it, falling back to
     * this default text.
     */
    String licenceNo = "Licence No";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);

        // All setup runs in one try block; a failure part-way is only logged, leaving later steps,
        // such as copying the intent extras into the static fields, undone.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.inflateMenu(R.menu.menu_playback);

            //TAP TARGET VIEWS
            SharedPreferences tap_preference = getApplicationContext().getSharedPreferences("TAP_TARGETS", Context.MODE_PRIVATE);
            // The filter tour is skipped when this preference holds "1"; tapTargetPlaybackFilter
            // is then called again instead of showing the tour.
            final String filter_tap = tap_preference.getString("TAP_TARGETS_PLAYBACK_FILTER", "");

            if (filter_tap.equals("1")) {
                SharedPrefManager.getInstance(getApplicationContext()).tapTargetPlaybackFilter();
            } else {
                // The tour cannot be cancelled, so it stays until the user taps the filter target,
                // whose click handler calls tapTargetPlaybackFilter.
                TapTargetView.showFor(this, TapTarget.forToolbarMenuItem(toolbar, R.id.action_filter, "Filter your results", "Select the Stoppage time, interval, overspeed etc. to view those events on the map as a pop up.")
                                .outerCircleColor(R.color.app_red).outerCircleAlpha(0.96f)
                                .targetCircleColor(R.color.companyWhite).titleTextSize(20).titleTextColor(R.color.companyWhite)
                                .descriptionTextSize(10).descriptionTextColor(R.color.app_red).textColor(R.color.companyWhite)
                                .textTypeface(Typeface.SANS_SERIF).dimColor(R.color.companyWhite).drawShadow(true)
                                .cancelable(false).tintTarget(true).transparentTarget(false)
                                .icon(getResources().getDrawable(R.drawable.ic_sort)).targetRadius(60)
                        , new TapTargetView.Listener() {
                            @Override
                            public void onTargetClick(TapTargetView view) {
                                super.onTargetClick(view);
                                SharedPrefManager.getInstance(getApplicationContext()).tapTargetPlaybackFilter();
                            }
                        });
            }

            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(Utility.applyToDashboard("TRAVEL HISTORY", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // These extras go into static fields the fragments read: deviceId in onMapReady and in
            // every request, deviceName in the list adapter, statusCode for the device marker
            // icon.
            deviceId = getIntent().getStringExtra("deviceId");
            deviceName = getIntent().getStringExtra("devicename");
            category = getIntent().getStringExtra("category");
            statusCode = getIntent().getStringExtra("status");
            // Page 0 is the map playback and page 1 the trip list; see SectionsPagerAdapter.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);
            // The flags keep the screen on and let the activity show over the keyguard while a
            // replay runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up finishes the activity; onDestroy then sees isFinishing and opens MapsActivity.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the getPlayBack request for the range and returns points at once, before any reply;
     * the list is cleared and refilled when onResponse runs later on the main thread. Returns null
     * only when building or queuing the request throws.
     */
    public List<LatLng> getEventDevice(final String date1, final String date2) {
        try {
            // A fresh progress dialog; its text view becomes the error and retry message if the
            // request fails.
            showProgress();
            requestDeviceBody = XMLRequest.getPlayBack(date1, date2, deviceId);
            StringRequest strRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Utility.getData turns the raw reply into a JSON array; an empty
                            // array means the range has no records.
                            JSONArray convertedData = Utility.getData(response);
                            alertDialog.dismiss();

                            // points is cleared before the empty check, so an empty reply leaves
                            // the route empty rather than keeping the previous range.
                            if (points.size() > 0)
                                points.clear();
                            if (convertedData.length() == 0) {
                                if (alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                Toast.makeText(Playback.this, "No data found", Toast.LENGTH_SHORT).show();

                            } else {

                                if (eventRecordLesses.size() > 0)
                                    eventRecordLesses.clear();
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<EventRecordLess>>() {
                                }.getType();
                                // Gson builds a new list here, so the clear above only affects
                                // code that still holds the old list object.
                                eventRecordLesses = gson.fromJson(convertedData.toString(), listType);


                                //BROADCAST FOR TABS
                                Intent intent = new Intent("history");
                                // LocalBroadcastManager.sendBroadcast queues the intent and
                                // delivers it later on the main looper, so the receivers run after
                                // this handler returns and see points already filled by the loop
                                // below.
                                LocalBroadcastManager.getInstance(Playback.this).sendBroadcast(intent);
                                // One LatLng per record, in reply order; no record is skipped
                                // here, unlike getReportEvent, and pointRecords is not touched.
                                for (int i = 0; i < eventRecordLesses.size(); i++) {
                                    LatLng point = new LatLng(eventRecordLesses.get(i).latitude, eventRecordLesses.get(i).longitude);
                                    points.add(point);
                                }
                            }


                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            // The failure message reuses the progress dialog's text view, turning
                            // part of it into a retry link.
                            SpannableString ss = new SpannableString(getString(R.string.no_value));
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    // Retry dismisses this dialog and requests the same range
                                    // again, which opens a new progress dialog.
                                    getEventDevice(date1, date2);
                                }
                            };
                            // Characters 24 to 35 of R.string.no_value become the retry link, so
                            // that string needs at least 35 characters or setSpan throws.
                            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(Playback.this, R.color.companyLightBlue)), 24, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(clickableSpan, 24, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            animationText.setText(ss);
                            // A tap on the text view itself dismisses the dialog.
                            animationText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            // LinkMovementMethod is what lets the ClickableSpan receive taps.
                            animationText.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    }

            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Runs when Volley sends the request and reads requestDeviceBody at that
                    // moment; a null field sends no body.
                    try {
                        return requestDeviceBody == null ? null : requestDeviceBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestDeviceBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    // The body is XML, so this replaces the form-encoded content type Volley's
                    // Request reports by default.
                    return "application/xml; charset=utf-8";
                }
            };

            // Each call makes its own RequestQueue. The retry policy allows 5000 ms for the first
            // attempt, with Volley's default retry count and backoff multiplier.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            strRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(strRequest);
            return points;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds and shows a new progress dialog on a transparent window and stores it in alertDialog
     * and its message view in animationText; the fetch callbacks and the map fragment reach it
     * through these fields.
     */
    void showProgress() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Playback.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.progress_layout, null);
            alertDialogBuilder.setView(dialogView);
            animationText = (TextView) dialogView.findViewById(R.id.tx_msg_process);
            alertDialog = alertDialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back does not close it; it closes on a reply, on a retry-link or text tap, or when
            // playback starts.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the GetPlay request for the range. On a non-empty reply it replaces
     * eventRecordPlayback, rebuilds points and pointRecords in step, counts trips and broadcasts
     * "history" so both tabs redraw. Like getEventDevice it returns points before the reply
     * arrives.
     */
    public List<LatLng> getReportEvent(final String date1, final String date2) {
        try {
            showProgress();
            requestDeviceBody = XMLRequest.GetPlay(date1, date2, deviceId);
            StringRequest strRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Utility.getReportDailyData parses this reply; the result is decoded
                            // below as a list of DailyTravelReport.
                            JSONArray convertedData = Utility.getReportDailyData(response);
                            alertDialog.dismiss();

                            // On an empty reply eventRecordPlayback, points and pointRecords keep
                            // what the previous range left in them.
                            if (convertedData.length() == 0) {
                                if (alertDialog.isShowing()) {
                                    alertDialog.dismiss();
                                }
                                Toast.makeText(Playback.this, "No data found", Toast.LENGTH_SHORT).show();

                            } else {
                                // tripNo and the three lists reset together so indexes from an
                                // earlier range never mix with this one.
                                tripNo = 0;

                                if (eventRecordPlayback.size() > 0)
                                    eventRecordPlayback.clear();
                                if (points.size() > 0)
                                    points.clear();
                                pointRecords.clear();
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<DailyTravelReport>>() {
                                }.getType();
                                eventRecordPlayback = gson.fromJson(convertedData.toString(), listType);
                                for (int i = 0; i < eventRecordPlayback.size(); i++) {
                                    // geopoint must read "lat/lng". A record with an empty part is
                                    // left out of points but stays in eventRecordPlayback, so
                                    // pointRecords keeps the record index of each point.
                                    if (!eventRecordPlayback.get(i).geopoint.split("/")[0].equalsIgnoreCase("") && !eventRecordPlayback.get(i).geopoint.split("/")[1].equalsIgnoreCase("")) {
                                        // Example: geopoint "12.97/77.59" gives LatLng(12.97,
                                        // 77.59), and pointRecords gains the record index i for
                                        // this point.
                                        LatLng point = new LatLng(Double.valueOf(eventRecordPlayback.get(i).geopoint.split("/")[0]), Double.valueOf(eventRecordPlayback.get(i).geopoint.split("/")[1]));

                                        points.add(point);
                                        pointRecords.add(i);
                                        // Only kept records count. The match is a case-sensitive
                                        // substring, so "Ignition On" inside a longer status also
                                        // counts.
                                        if (eventRecordPlayback.get(i).statusdesc.contains("Ignition On"))
                                            tripNo++;
                                    }
                                }

                                // Integer halving: 5 matching records show 2 trips, and 1 shows 0.
                                getSupportActionBar().setSubtitle(Utility.applyToDashboard("NO. OF TRIPS = " + tripNo / 2, getApplicationContext()));
                                Intent intent = new Intent("history");
                                LocalBroadcastManager.getInstance(Playback.this).sendBroadcast(intent);
                            }


                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            SpannableString ss = new SpannableString(getString(R.string.no_value));
                            ClickableSpan clickableSpan = new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                    getReportEvent(date1, date2);

                                }
                            };
                            // Here the whole message is the link, so R.string.no_value can be any
                            // length.
                            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(Playback.this, R.color.companyLightGrey)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ss.setSpan(clickableSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            animationText.setText(ss);
                            animationText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                            animationText.setMovementMethod(LinkMovementMethod.getInstance());

                        }
                    }

            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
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

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            strRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(strRequest);
            return points;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens ReportMapsActivity for the first record whose "date time" text equals date, ignoring
     * case; with no match nothing happens. Device details come from Utility.deviceDetails matched
     * on this activity's deviceId extra.
     */
    @Override
    public void setLock(String date) {

        for (int i = 0; i < eventRecordPlayback.size(); i++) {
            if (eventRecordPlayback.get(i).date.concat(" " + eventRecordPlayback.get(i).time).equalsIgnoreCase((date))) {
                Intent intent = new Intent(this, ReportMapsActivity.class);
                // category ends as the matching device's equipmentType, or "noData" when no entry
                // matches; with an empty deviceDetails it keeps its earlier value.
                for (int count = 0; count < Utility.deviceDetails.size(); count++) {
                    if (getIntent().getStringExtra("deviceId").equalsIgnoreCase(Utility.deviceDetails.get(count).deviceID)) {

                        category = Utility.deviceDetails.get(count).equipmentType;
                        // An empty registrationID falls straight back to "Licence No"; unlike
                        // setLock(int), the description is not tried.
                        if (!Utility.deviceDetails.get(count).registrationID.equalsIgnoreCase("")) {
                            licenceNo = Utility.deviceDetails.get(count).registrationID;
                        } else {
                            licenceNo = "Licence No";
                        }
                        break;

                    } else {
                        category = "noData";
                    }
                }
                intent.putExtra("licence", licenceNo);
                intent.putExtra("category", category);
                intent.putExtra("date", eventRecordPlayback.get(i).date);
                intent.putExtra("time", eventRecordPlayback.get(i).time);
                intent.putExtra("geopoint", eventRecordPlayback.get(i).geopoint);
                intent.putExtra("statusdesc", eventRecordPlayback.get(i).statusdesc);
                intent.putExtra("speed", eventRecordPlayback.get(i).speedh);
                intent.putExtra("address", eventRecordPlayback.get(i).address);

                // The intent is already built; it starts only when the record has a geopoint,
                // otherwise a snackbar says there is no location.
                if (!eventRecordPlayback.get(i).geopoint.equalsIgnoreCase("")) {
                    startActivity(intent);
                } else {
                    Snackbar.make(findViewById(R.id.activity_daily_travel), "No location to show..", Snackbar.LENGTH_LONG).show();
                }
                break;
            }

        }

    }

    /**
     * position must be a valid index into the list that is shown: filterEvents while a filter is
     * applied, else eventRecordPlayback. The licence falls back from
     * registrationID to description to "Licence No". Unlike setLock(String), this opens the map
     * even for an empty geopoint.
     */
    @Override
    public void setLock(int position) {
        Intent intent = new Intent(this, ReportMapsActivity.class);
        // Same device lookup as setLock(String): the loop stops at the first matching deviceID,
        // and each non-matching entry before it sets category to "noData" until the match
        // overwrites it.
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (getIntent().getStringExtra("deviceId").equalsIgnoreCase(Utility.deviceDetails.get(i).deviceID)) {

                category = Utility.deviceDetails.get(i).equipmentType;
                if (!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase("")) {
                    licenceNo = Utility.deviceDetails.get(i).registrationID;
                } else if (!Utility.deviceDetails.get(i).description.equalsIgnoreCase("")) {
                    licenceNo = Utility.deviceDetails.get(i).description;
                } else {
                    licenceNo = "Licence No";
                }
                break;

            } else {
                category = "noData";
            }
        }
        // The position is in the list that is shown: the filtered one while a filter is applied.
        ArrayList<DailyTravelReport> shown = filterEvents.isEmpty() ? eventRecordPlayback : filterEvents;
        intent.putExtra("licence", licenceNo);
        intent.putExtra("category", category);
        intent.putExtra("date", shown.get(position).date);
        intent.putExtra("time", shown.get(position).time);
        intent.putExtra("geopoint", shown.get(position).geopoint);
        intent.putExtra("statusdesc", shown.get(position).statusdesc);
        intent.putExtra("speed", shown.get(position).speedh);
        intent.putExtra("address", shown.get(position).address);
        startActivity(intent);
    }

    /**
     * List tab. It shows eventRecordPlayback through AdapterPlaybackHistory, rebuilds the adapter
     * on each "history" broadcast, and offers a filter dialog that fills filterEvents and shows
     * that list instead.
     */
    public static class HistoryHolderFragment extends Fragment {

        private static final String ARG_SECTION_NUMBER = "section_number";
        private RecyclerView rv_playback_history;
        RecyclerView.LayoutManager mLayoutManager;
        CheckBox ch_overspeed, ch_stopped, ch_ignition, ch_ac, ch_power, ch_detached, ch_sos, ch_running;
        ImageView img_clear;
        Button bt_apply_dialog, bt_close;
        /**
         * The filter dialog; replaced each time showFilterDialog runs.
         */
        AlertDialog alertDialog;
        /**
         * Filter choices as text: "" until the box is first changed, then "true" or "false". They
         * outlive the dialog, so reopening it restores the boxes and the next apply uses them.
         */
        String running = "";
        String stopped = "";
        String ac = "";
        String ignition = "";
        String power = "";
        String door = "";
        String detached = "";
        String sos = "";
        String overspeed = "";
        private LinearLayout ln_parent_history;
        TextView tx_error;

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Each "history" broadcast drops the filter and shows the full list, so row positions
         * again refer to eventRecordPlayback in setLock(int). An empty list shows tx_error and
         * leaves the old adapter in place.
         */
        private BroadcastReceiver mNotificationReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                filterEvents.clear();
                if (eventRecordPlayback.size() > 0) {
                    rv_playback_history.setAdapter(new AdapterPlaybackHistory(getActivity(), deviceName, eventRecordPlayback, (Playback) getActivity(), (Playback) getActivity()));
                } else {
                    tx_error.setVisibility(View.VISIBLE);
                }

            }
        };


        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            setHasOptionsMenu(true);
            View rootView = inflater.inflate(R.layout.fragment_history, container, false);
            try {
                rv_playback_history = (RecyclerView) rootView.findViewById(R.id.rv_playback_history);
                ln_parent_history = (LinearLayout) rootView.findViewById(R.id.ln_parent_history);
                tx_error = (TextView) rootView.findViewById(R.id.tx_error);
                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                rv_playback_history.setLayoutManager(mLayoutManager);
                // No item animator, so swapping adapters on filter changes shows the new rows
                // without animation.
                rv_playback_history.setItemAnimator(null);
                rv_playback_history.addItemDecoration(new ItemSetDecoration(getActivity(), R.dimen.dimen_1dp));
                // Registered here and unregistered in onDetach, so broadcasts update the list
                // while the fragment is attached even when its page is off screen.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNotificationReceive, new IntentFilter("history"));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Unexpected error, please try again later", Toast.LENGTH_SHORT).show();
            }

            return rootView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Clearing first drops items added before this call, so this fragment's
            // full_travel_menu replaces them.
            menu.clear();
            inflater.inflate(R.menu.full_travel_menu, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_filter) {
                showFilterDialog();
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Builds a new filter dialog each time, binds its check boxes to the fields, restores
         * their last state from the text fields and wires three buttons: the clear icon only
         * closes, close resets every filter and shows the full list, apply filters
         * eventRecordPlayback into filterEvents.
         */
        void showFilterDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.layout_filter_others, null);
            alertDialogBuilder.setView(dialogView);
            bt_close = (Button) dialogView.findViewById(R.id.bt_close);
            bt_apply_dialog = (Button) dialogView.findViewById(R.id.bt_apply);
            ch_running = (CheckBox) dialogView.findViewById(R.id.ch_running);
            ch_stopped = (CheckBox) dialogView.findViewById(R.id.ch_stopped);
            ch_detached = (CheckBox) dialogView.findViewById(R.id.ch_detached);
            ch_sos = (CheckBox) dialogView.findViewById(R.id.ch_sos);
            ch_overspeed = (CheckBox) dialogView.findViewById(R.id.ch_overspeed);
            ch_ignition = (CheckBox) dialogView.findViewById(R.id.ch_ignition);
            ch_ac = (CheckBox) dialogView.findViewById(R.id.ch_ac);
            ch_power = (CheckBox) dialogView.findViewById(R.id.ch_power);
            img_clear = (ImageView) dialogView.findViewById(R.id.img_clear);
            // Boxes whose text is "" keep the layout's default; the others take Boolean.valueOf of
            // the stored text. The listeners are attached afterwards, so restoring does not write
            // back.
            if (!running.equalsIgnoreCase(""))
                ch_running.setChecked(Boolean.valueOf(running));
            if (!stopped.equalsIgnoreCase(""))
                ch_stopped.setChecked(Boolean.valueOf(stopped));
            if (!sos.equalsIgnoreCase(""))
                ch_sos.setChecked(Boolean.valueOf(sos));
            if (!detached.equalsIgnoreCase(""))
                ch_detached.setChecked(Boolean.valueOf(detached));
            if (!overspeed.equalsIgnoreCase(""))
                ch_overspeed.setChecked(Boolean.valueOf(overspeed));
            if (!ignition.equalsIgnoreCase(""))
                ch_ignition.setChecked(Boolean.valueOf(ignition));
            if (!ac.equalsIgnoreCase(""))
                ch_ac.setChecked(Boolean.valueOf(ac));
            if (!power.equalsIgnoreCase(""))
                ch_power.setChecked(Boolean.valueOf(power));

            ch_running.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    running = String.valueOf(isChecked);
                }
            });
            ch_stopped.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    stopped = String.valueOf(isChecked);
                }
            });
            ch_sos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sos = String.valueOf(isChecked);
                }
            });
            ch_detached.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    detached = String.valueOf(isChecked);
                }
            });
            ch_overspeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    overspeed = String.valueOf(isChecked);
                }
            });
            ch_ignition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ignition = String.valueOf(isChecked);
                }
            });
            ch_ac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ac = String.valueOf(isChecked);
                }
            });
            ch_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    power = String.valueOf(isChecked);
                }
            });

            img_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            // Close sets the text fields to "" and unticks every box; each box that was ticked
            // fires its listener and stores "false", which apply treats the same as unset. The
            // dialog stays open.
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tx_error.setVisibility(View.GONE);
                    running = "";
                    stopped = "";
                    ac = "";
                    ignition = "";
                    power = "";
                    door = "";
                    sos = "";
                    detached = "";
                    overspeed = "";

                    ch_running.setChecked(false);
                    ch_stopped.setChecked(false);
                    ch_ignition.setChecked(false);
                    ch_ac.setChecked(false);
                    ch_power.setChecked(false);
                    ch_sos.setChecked(false);
                    ch_detached.setChecked(false);
                    ch_overspeed.setChecked(false);
                    // With filterEvents empty, setLock(int) positions again refer to the full list
                    // shown here.
                    filterEvents.clear();
                    rv_playback_history.setAdapter(new AdapterPlaybackHistory(getActivity(), deviceName, eventRecordPlayback, (Playback) getActivity(), (Playback) getActivity()));
                }
            });

            bt_apply_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each selected filter is tested on its own for every record, so a record
                    // matching two of them is added twice: a "Detached" status with both detached
                    // and power ticked appears twice in a row.
                    if (filterEvents.size() > 0)
                        filterEvents.clear();
                    for (int i = 0; i < eventRecordPlayback.size(); i++) {
                        // Running matches by case-sensitive substring; most other filters need the
                        // trimmed status to equal one of their words, ignoring case.
                        if (running.equalsIgnoreCase("true") && (eventRecordPlayback.get(i).statusdesc.trim().contains("Running") || eventRecordPlayback.get(i).statusdesc.trim().contains("Started"))) {
                            filterEvents.add(eventRecordPlayback.get(i));
                        }
                        if (stopped.equalsIgnoreCase("true") && (eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Stop") || eventRecordPlayback.get(i).statusdesc.trim().contains("Stopped"))) {
                            filterEvents.add(eventRecordPlayback.get(i));
                        }

                        if (sos.equalsIgnoreCase("true") && (eventRecordPlayback.get(i).statusdesc.trim().contains("Panic") || eventRecordPlayback.get(i).statusdesc.trim().contains("SOS Alert"))) {
                            filterEvents.add(eventRecordPlayback.get(i));
                        }

                        if (overspeed.equalsIgnoreCase("true") && (eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Overspeed") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Speeding"))) {
                            filterEvents.add(eventRecordPlayback.get(i));
                        }

                        if (detached.equalsIgnoreCase("true") && (eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("InputOff_7") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Detached"))) {
                            filterEvents.add(eventRecordPlayback.get(i));
                        }

                        if (ignition.equalsIgnoreCase("true") && (eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Ignition On") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Ignition Off"))) {
                            filterEvents.add(eventRecordPlayback.get(i));
                        }
                        if (ac.equalsIgnoreCase("true") && (eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("AC On") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("AC Off"))) {
                            filterEvents.add(eventRecordPlayback.get(i));
                        }
                        if (power.equalsIgnoreCase("true") && (eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Power Restored") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Detached") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Power On") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Power Off"))) {
                            filterEvents.add(eventRecordPlayback.get(i));
                        }
                    }

                    // Nothing matched: filterEvents stays empty, the rows are removed from the
                    // layout and tx_error shows, but the previous adapter stays set.
                    if (filterEvents.size() == 0) {
                        try {
                            filterEvents.clear();
                            tx_error.setVisibility(View.VISIBLE);
                            rv_playback_history.removeAllViewsInLayout();
                            Snackbar.make(ln_parent_history, "No record found", Snackbar.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        tx_error.setVisibility(View.GONE);
                        rv_playback_history.setAdapter(new AdapterPlaybackHistory(getActivity(), deviceName, filterEvents, (Playback) getActivity(), (Playback) getActivity()));
                    }
                    // Apply closes the dialog whether or not anything matched.
                    alertDialog.dismiss();

                }
            });

            alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }

        @Override
        public void onDetach() {
            // Undoes the registration made in onCreateView.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNotificationReceive);
            super.onDetach();
        }
    }

    /**
     * Map tab. It holds the date-range controls, the speed seek bar and the event filter panel,
     * draws the route when "history" arrives and drives Animator, which moves a marker from point
     * to point and calls highLightMarker at each one. isPlay and isPause hold the play state
     * shared by the button, the receiver and the animator.
     */
    public static class PlaceholderFragment extends Fragment implements OnMapReadyCallback, SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapClickListener, GoogleMap.InfoWindowAdapter {

        private static final String ARG_SECTION_NUMBER = "section_number";
        Context mContext;
        TextView tx_to, tx_from, cal_from, cal_to, tx_seekbar_value;
        LinearLayout ln_from, ln_to;
        FrameLayout fm_filter;
        ImageView img_main;
        private SeekBar seekBar_time;
        View markerView;
        /**
         * Summary counters; the receiver resets stops, overspeed, max_speed and fuel when a route
         * arrives, and highLightMarker adds to them. overspeed here is a count, unlike the
         * overspeed box and text field.
         */
        int stops;
        CheckBox ch_power, ch_ignition, ch_ac, ch_timeinterval, ch_stops, ch_detached, ch_sos, ch_overspeed;
        int mYear;
        int mMonth;
        int mDay;
        /**
         * Reads the "yyyy/MM/dd" head of date1 and date2; DateFormat.parse(String) need not
         * consume the whole text, so the time after the comma is ignored.
         */
        DateFormat formatter;
        /**
         * Range bounds passed to getReportEvent; returnDate writes them as
         * "year/month/day,hour:minute:00" without zero padding.
         */
        String date1;
        String date2;
        int mHour, mMinute;
        int currentPt, overspeed;
        EditText edt_stop, edt_time_interval, edt_overspeed;
        /**
         * selectedDate is the day-first label text from the date picker; selected holds the same
         * date year-first for building date1 and date2.
         */
        String selectedDate, selected;

        double distance, fuel;

        AlertDialog alertSummary;
        double max_speed = 0;

        private BroadcastReceiver mNotificationReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Each new route resets the summary counters before highLightMarker starts adding
                // to them again.
                stops = 0;
                overspeed = 0;
                max_speed = 0;
                fuel = 0;
                try {
                    // A "history" broadcast that arrives while a playback runs is ignored.
                    if (!isPlay) {
                        mMap.clear();
                        // isPlay is set before the size check and cleared again when there are too
                        // few points to play.
                        isPlay = true;
                        List<LatLng> points = ((Playback) getActivity()).points;
                        if (latlngs.size() > 0)
                            latlngs.clear();
                        // More than two points are needed; Animator reads latlngs[0] and
                        // latlngs[1] for the first camera move, and startAnimation repeats the
                        // same check.
                        if (points.size() > 2) {
                            latlngs.addAll(points);

                            PolylineOptions rectOptions = new PolylineOptions();
                            rectOptions.addAll(((Playback) getActivity()).points);
                            rectOptions.width(5).color(Color.RED);
                            mMap.addPolyline(rectOptions);

                            // One MarkerOptions is reused: the second addMarker takes the new
                            // position and icon, while the first marker keeps what it was added
                            // with.
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(points.get(0)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start_point));
                            mMap.addMarker(markerOptions).setAnchor(0.1f, 1);

                            markerOptions.position(points.get(points.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_point));
                            mMap.addMarker(markerOptions).setAnchor(0.1f, 1);
                            // startAnimation dismisses the activity's progress dialog and sets up
                            // the first segment; the pause icon shows that the next tap will
                            // pause.
                            animator.startAnimation(true);
                            fab.setImageResource(R.drawable.ic_pause);
                        } else {
                            isPlay = false;
                        }
                    }
                } catch (Exception e) {

                }


            }
        };
        /**
         * Set by the date and time pickers; ln_to needs both from the preceding from pick before
         * it opens, and clears them either way.
         */
        boolean dates = false, times = false;
        ImageView fab;

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            menu.clear();
            inflater.inflate(R.menu.menu_playback, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_filter) {
                // The filter menu item toggles the filter panel; a map tap or starting playback
                // hides it.
                if (fm_filter.getVisibility() == View.VISIBLE) {
                    fm_filter.setVisibility(View.GONE);
                } else {
                    fm_filter.setVisibility(View.VISIBLE);
                }
            }
            return super.onOptionsItemSelected(item);
        }

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);

            return fragment;
        }

        public PlaceholderFragment() {
        }


        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            try {

                setHasOptionsMenu(true);

                mContext = getActivity();
                View rootView = inflater.inflate(R.layout.fragment_playback, container, false);

                ch_power = (CheckBox) rootView.findViewById(R.id.ch_power);
                ch_ignition = (CheckBox) rootView.findViewById(R.id.ch_ignition);
                ch_ac = (CheckBox) rootView.findViewById(R.id.ch_ac);
                ch_overspeed = (CheckBox) rootView.findViewById(R.id.ch_overspeed);
                ch_stops = (CheckBox) rootView.findViewById(R.id.ch_stops);
                ch_timeinterval = (CheckBox) rootView.findViewById(R.id.ch_timeinterval);
                ch_sos = (CheckBox) rootView.findViewById(R.id.ch_sos);
                ch_detached = (CheckBox) rootView.findViewById(R.id.ch_site);
                edt_stop = (EditText) rootView.findViewById(R.id.edt_stop);
                edt_overspeed = (EditText) rootView.findViewById(R.id.edt_overspeed);
                edt_time_interval = (EditText) rootView.findViewById(R.id.edt_time_interval);
                tx_seekbar_value = (TextView) rootView.findViewById(R.id.tx_seekbar_value);
                tx_to = (TextView) rootView.findViewById(R.id.tx_to_text);
                tx_from = (TextView) rootView.findViewById(R.id.tx_from_text);
                cal_to = (TextView) rootView.findViewById(R.id.tx_to);
                cal_from = (TextView) rootView.findViewById(R.id.tx_from);
                ln_to = (LinearLayout) rootView.findViewById(R.id.ln_to);
                ln_from = (LinearLayout) rootView.findViewById(R.id.ln_from);
                fm_filter = (FrameLayout) rootView.findViewById(R.id.filter_play_back);
                seekBar_time = (SeekBar) rootView.findViewById(R.id.seekBar_playback);
                seekBar_time.setOnSeekBarChangeListener(this);

                // The two assignments below match the band onProgressChanged gives for 15, so
                // speed and label agree from the start.
                seekBar_time.setProgress(15);
                tx_seekbar_value.setText(String.valueOf(15));
                tx_seekbar_value.append(" X");
                MOVE_ANIMATION_DURATION = 1;
                threadTime = 10;
                fab = (ImageView) rootView.findViewById(R.id.fab);
                formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

                // Play button with three states: while playing it toggles pause; when idle it
                // checks the range and fetches, and the "history" broadcast then starts playback.
                // The range needs a non-null selectedDate and both labels filled.
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (selectedDate != null && !tx_to.getText().toString().equalsIgnoreCase("") && !tx_from.getText().toString().equalsIgnoreCase("")) {
                                Date startDate = formatter.parse(date2);
                                Date dateBefore = formatter.parse(date1);
                                // printDifference returns whole days from date1 to date2. Example:
                                // a from date three days before the to date gives -3 days,
                                // returned as 3, which fails the check; two days gives 2, which
                                // passes.
                                long differ = printDifference(startDate, dateBefore);
                                if (differ <= 2) {
                                    if (isPause && isPlay) {
                                        isPause = false;
                                        fab.setImageResource(R.drawable.ic_pause);
                                    } else if (!isPause && isPlay) {
                                        isPause = true;
                                        fab.setImageResource(R.drawable.ic_play);
                                    } else if (!isPlay) {
                                        // Playback starts with the filter panel hidden so the map
                                        // is in view.
                                        if (fm_filter.getVisibility() == View.VISIBLE) {
                                            fm_filter.setVisibility(View.GONE);
                                        }
                                        ((Playback) getActivity()).getReportEvent(date1, date2);
                                    }
                                } else {
                                    Snackbar.make(view, "Date not more than 2 days", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                }
                            } else {
                                Snackbar.make(view, "Date not selected properly", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        } catch (ParseException pe) {
                            pe.printStackTrace();
                        }


                    }
                });

                tx_from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                    }
                });
                tx_to.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setVisibility(View.GONE);
                    }
                });

                ln_from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Picking a new start clears isPlay, so the next button tap fetches; the
                        // time picker opens at 00:00.
                        isPlay = false;

                        mHour = 0;
                        mMinute = 0;

                        returnDate(tx_from, 1, mHour, mMinute);
                    }
                });

                ln_to.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        isPlay = false;
                        // The to date can be picked only right after a complete from pick; its
                        // time picker opens at the current time.
                        if (dates && times) {
                            dates = false;
                            times = false;
                            Calendar c = Calendar.getInstance();
                            mHour = c.get(Calendar.HOUR_OF_DAY);
                            mMinute = c.get(Calendar.MINUTE);
                            returnDate(tx_to, 2, mHour, mMinute);

                        } else {
                            Utility.showAlert("Either date or time not selected", getActivity());
                            dates = false;
                            times = false;
                        }
                    }
                });
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNotificationReceive, new IntentFilter("history"));

                // Filter panel defaults: overspeed above 60, stops longer than 2 minutes, update
                // gaps longer than 30 hours.
                edt_overspeed.setText("60");
                edt_stop.setText("2");
                edt_time_interval.setText("30");
                Calendar c = Calendar.getInstance();
                date1 = Utility.getStartDate(1);
                date2 = Utility.getTodayDate(1);
                // Calendar.MONTH is zero-based, hence the + 1: month index 2 is shown as 3. The
                // labels start at today while date1 and date2 come from Utility.
                cal_to.setText(c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
                tx_to.setText(c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
                tx_from.setText(c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
                cal_from.setText(c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
                // A non-null selectedDate lets the first tap play the default range without
                // opening a picker.
                selectedDate = "joker";
                return rootView;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onDestroyView() {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNotificationReceive);
            super.onDestroyView();
        }

        /**
         * Returns endDate minus startDate in whole days with the sign flipped; the division
         * truncates toward zero, so a gap of 2 days 23 hours counts as 2.
         */
        public long printDifference(Date startDate, Date endDate) {
            //milliseconds
            long different = endDate.getTime() - startDate.getTime();

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            long elapsedDays = different / daysInMilli;
            different = different % daysInMilli;

            long elapsedHours = different / hoursInMilli;
            different = different % hoursInMilli;

            long elapsedMinutes = different / minutesInMilli;
            different = different % minutesInMilli;

            long elapsedSeconds = different / secondsInMilli;

            return elapsedDays * -1;

        }

        /**
         * Opens a date picker and, once a date is set, a time picker at mHour:mMinute. flag 1
         * writes date1 and cal_from, any other flag writes date2 and cal_to; textView gets the
         * day-first label either way.
         */
        void returnDate(final TextView textView, final int flag, final int mHour, final int mMinute) {
            // Cleared until a date is picked; the labels and bound are written only when the time
            // picker finishes.
            selectedDate = "";

            // Get Current Date
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    times = true;
                    if (flag == 1) {
                        // Example: year Y, month index 0, day 7 and 9:05 give "Y/1/7,9:5:00"; no
                        // field is zero-padded.
                        date1 = selected + "," + hourOfDay + ":" + minute + ":00";
                        cal_from.setText(selectedDate);
                    } else {
                        date2 = selected + "," + hourOfDay + ":" + minute + ":00";
                        cal_to.setText(selectedDate);
                    }
                    textView.setText(selectedDate);


                }
            }, mHour, mMinute, false);
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // monthOfYear is zero-based, hence the + 1 in both formats.
                    selectedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                    selected = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                    dates = true;
                    timePickerDialog.show();

                }
            }, mYear, mMonth, mDay);
            datePickerDialog.show();

        }

        /**
         * Finds the map fragment in the activity's fragment manager by R.id.map, creating and
         * committing one if absent, then requests the map; onMapReady runs once it is ready.
         */
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mContext = getActivity();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fragmentManager.beginTransaction().replace(R.id.map, mapFragment).commit();
            }
            mapFragment.getMapAsync(this);
        }

        private GoogleMap mMap;
        private Marker selectedMarker;
        /**
         * Handler on the looper of the thread that builds this fragment; Animator posts its frames
         * here and stop removes them from it.
         */
        private final Handler mHandler = new Handler();
        /**
         * One Animator per fragment, reused across playbacks; reset rewinds it to the first
         * segment.
         */
        private Animator animator = new Animator();
        /**
         * Copy of the activity's points taken when "history" arrives; index i here matches index i
         * of pointRecords, which highLightMarker relies on.
         */
        private List<LatLng> latlngs = new ArrayList<>();
        /**
         * Bounds of the current playback, started in initialize and extended by updatePolyLine;
         * stopAnimation frames the final camera with it.
         */
        LatLngBounds.Builder builder;
        MarkerOptions markerOptions;
        /**
         * Milliseconds one segment takes; onCreateView sets it to 1 and onProgressChanged changes
         * it with the seek bar.
         */
        int MOVE_ANIMATION_DURATION = 500;
        boolean isPause = false;
        boolean isPlay = false;
        /**
         * Date and time of the last record highLightMarker handled; a point whose record has the
         * same text is skipped.
         */
        String prevTime = "";
        /**
         * Delay in ms between animation frames. Static, so every PlaceholderFragment shares the
         * seek bar's latest setting.
         */
        static int threadTime = 2;

        /**
         * Camera chain: each finished move advances currentPt and, while points remain, turns the
         * camera toward the next point and moves there over 1000 ms, passing itself again so the
         * chain continues until currentPt reaches latlngs.size().
         */
        GoogleMap.CancelableCallback MyCancelableCallback =
                new GoogleMap.CancelableCallback() {

                    @Override
                    public void onCancel() {
                        System.out.println("onCancelled called");
                    }


                    @Override
                    public void onFinish() {

                        ++currentPt;

                        if (currentPt < latlngs.size()) {

                            // The bearing is measured from the camera's current target, which the
                            // previous move left at the previous point.
                            float bearing = bearingBetweenLatLngs(mMap.getCameraPosition().target,
                                    latlngs.get(currentPt));
                            LatLng newLatLng = latlngs.get(currentPt);
                            CameraPosition currentCameraPosition = new CameraPosition.Builder()
                                    .target(newLatLng)
                                    .bearing(bearing)
                                    .zoom(mMap.getCameraPosition().zoom)
                                    .build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentCameraPosition), 1000, MyCancelableCallback);


                        }
                    }


                };

        /**
         * Location.bearingTo gives degrees east of true north, in the range -180 to 180.
         */
        private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
            Location beginL = convertLatLngToLocation(begin);
            Location endL = convertLatLngToLocation(end);
            return beginL.bearingTo(endL);
        }

        private Location convertLatLngToLocation(LatLng latLng) {
            // Only latitude and longitude are set; the provider name plays no part in bearingTo.
            Location location = new Location("someLoc");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            return location;
        }

        /**
         * Moves the tracking marker along latlngs one segment at a time. A segment runs from
         * latlngs[currentIndex] to latlngs[currentIndex + 1]; start marks when it began, and run
         * interpolates by elapsed time, reposting itself on mHandler every threadTime ms until the
         * last point.
         */
        public class Animator implements Runnable {
            private final Interpolator interpolator = new LinearInterpolator();
            private Marker trackingMarker;
            int currentIndex = 0;
            float tilt = 90;
            float zoom = 15.5f;
            boolean upward = true;

            long start = SystemClock.uptimeMillis();

            /**
             * Ends of the current segment; set by reset and on each segment change.
             */
            LatLng endLatLng = null;
            LatLng beginLatLng = null;

            /**
             * When true, each frame also extends the hidden polyline and builder; the receiver
             * passes true.
             */
            boolean showPolyline = false;

            public Polyline polyLine;
            public PolylineOptions rectOptions = new PolylineOptions();

            /**
             * Restarts timing at the first segment; latlngs must hold at least two points or
             * getEndLatLng throws.
             */
            public void reset() {
                start = SystemClock.uptimeMillis();
                currentIndex = 0;
                endLatLng = getEndLatLng();
                beginLatLng = getBeginLatLng();

            }

            /**
             * Removes the marker and any pending frame; the marker must have been added by
             * setupCameraPositionForMovement first.
             */
            public void stop() {
                trackingMarker.remove();
                mHandler.removeCallbacks(animator);

            }

            /**
             * Sets up a run: reset, highlight point 0, optionally add the hidden recording
             * polyline, seed builder with the first two points and move the camera. The frame loop
             * starts only when that camera move finishes.
             */
            public void initialize(boolean showPolyLine) {

                reset();
                this.showPolyline = showPolyLine;

                highLightMarker(0);

                if (showPolyLine) {
                    polyLine = initializePolyLine();
                }

                // We first need to put the camera in the correct position for the first run (we need 2 markers for this).....
                LatLng markerPos = latlngs.get(0);
                LatLng secondPos = latlngs.get(1);
                builder = new LatLngBounds.Builder();
                builder.include(markerPos);
                builder.include(secondPos);
                setupCameraPositionForMovement(markerPos, secondPos);

            }

            private void setupCameraPositionForMovement(LatLng markerPos, LatLng secondPos) {

                // The icon comes from Utility.prepareTravel under "<category>_stop", where
                // category is this fragment's field from onMapReady, not Playback.category.
                Map map = Utility.prepareTravel();
                double toRotation = Utility.getAngle(markerPos, secondPos);
                // getAngle's result is converted as radians to degrees: π/2 becomes 90.
                float rotation = (float) ((toRotation * 180) / Math.PI);

                trackingMarker = mMap.addMarker(new MarkerOptions().position(markerPos).icon(BitmapDescriptorFactory.fromResource((int) map.get(category + "_stop"))).rotation(rotation));

                // Playback never starts wider than zoom 10.
                float currentZoom = mMap.getCameraPosition().zoom;

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(markerPos)
                        .zoom(currentZoom < 10.0f ? 10.0f : currentZoom)
                        .build();

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), MOVE_ANIMATION_DURATION, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        // reset here restarts the segment clock after the camera move, so the
                        // first segment is timed from now. The first frame goes through a new
                        // Handler; later frames go through mHandler.
                        animator.reset();
                        Handler handler = new Handler();
                        handler.post(animator);
                    }

                    @Override
                    public void onCancel() {
                        System.out.println("cancelling camera");
                    }
                });


            }

            /**
             * The colour is transparent and the width is 0, so this line never shows. It only
             * records visited points, and builder uses them to frame the final camera.
             */
            public Polyline initializePolyLine() {
                rectOptions.add(latlngs.get(0));
                rectOptions.color(Color.TRANSPARENT);
                rectOptions.width(0);
                return mMap.addPolyline(rectOptions);
            }

            /**
             * Appends the marker's current position to the hidden polyline and to builder, so the
             * final camera frames every position the marker passed.
             */
            private void updatePolyLine(LatLng latLng) {
                List<LatLng> points = polyLine.getPoints();
                points.add(latLng);
                polyLine.setPoints(points);
                builder.include(latLng);
            }

            /**
             * Ends a run. The summary, play icon and final camera happen only once currentIndex is
             * at least latlngs.size() - 2; run calls this only after the last segment, when that
             * holds.
             */
            public void stopAnimation() {
                try {
                    animator.stop();
                    if (currentIndex < latlngs.size() - 2) {

                    } else {
                        fab.setImageResource(R.drawable.ic_play);
                        LatLngBounds bounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        // Padding is 12% of screen height: 2000 px gives 240 px.
                        int padding = (int) (height * 0.12); // offset from edges of the map 12% of screen
                        try {
                            // isPlay false makes the next button tap fetch and replay.
                            isPlay = false;
                            animator.reset();
                            // Fuel uses the first and last records' fueltotal, an empty value
                            // counting as 0. Example: 40.0 at the start and 35.5 at the end give
                            // -4.5.
                            Double fuelTotal = eventRecordPlayback.get(eventRecordPlayback.size() - 1).fueltotal.equals("") ? 0.0 : Double.parseDouble(eventRecordPlayback.get(eventRecordPlayback.size() - 1).fueltotal);
                            Double fuelStart = eventRecordPlayback.get(0).fueltotal.equals("") ? 0.0 : Double.parseDouble(eventRecordPlayback.get(0).fueltotal);

                            if (eventRecordPlayback.size() > 1) {
                                // Distance is the last odometer minus the first: 1200.5 and 1260.0
                                // give 59.5.
                                distance = (Double.parseDouble(eventRecordPlayback.get(eventRecordPlayback.size() - 1).odometer) - Double.parseDouble(eventRecordPlayback.get(0).odometer));
                            }
                            if (!eventRecordPlayback.get(eventRecordPlayback.size() - 1).fueltotal.equalsIgnoreCase("")) {
                                fuel = fuelTotal - fuelStart;
                            }
                            createSummary();
                            // The bounds cover the first two points and every position the marker
                            // passed.
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                            mMap.animateCamera(cu);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            /**
             * Dismisses the activity's progress dialog, then starts only when latlngs has more
             * than two points.
             */
            public void startAnimation(boolean showPolyLine) {
                try {
                    if (((Playback) getActivity()).alertDialog.isShowing())
                        ((Playback) getActivity()).alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (latlngs.size() > 2) {
                    animator.initialize(showPolyLine);
                }
            }

            @Override
            public void run() {

                try {
                    // While paused the frame reposts without moving. start is not moved forward,
                    // so on resume elapsed already exceeds the segment time and the current
                    // segment completes on the next frame.
                    if (!isPause) {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        // LinearInterpolator passes the ratio through, so t is elapsed /
                        // MOVE_ANIMATION_DURATION, held at 1. At the 1 ms setting, t reaches 1 on
                        // the first tick and each segment takes a single tick.
                        double t = Math.min(1, interpolator.getInterpolation((float) elapsed / MOVE_ANIMATION_DURATION));

                        // Straight-line blend of the segment ends: with t 0.25 and latitudes 10
                        // and 14, lat is 11.
                        double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;
                        double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;

                        LatLng newPosition = new LatLng(lat, lng);
                        double toRotation = Utility.getAngle(beginLatLng, endLatLng);
                        float rotation = (float) ((toRotation * 180) / Math.PI);

                        trackingMarker.setRotation(rotation);
                        trackingMarker.setFlat(true);
                        trackingMarker.setPosition(newPosition);

                        if (showPolyline) {
                            updatePolyLine(newPosition);
                        }

                        // t below 1 means the segment is still running, so the next frame is
                        // scheduled.
                        if (t < 1.0) {
                            mHandler.postDelayed(this, threadTime);
                        } else {
                            // Another segment remains while currentIndex < size - 2: with 5
                            // points, segments 0 to 3 run and index 3 is the last.
                            if (currentIndex < latlngs.size() - 2) {
                                currentIndex++;
                                endLatLng = getEndLatLng();
                                beginLatLng = getBeginLatLng();
                                start = SystemClock.uptimeMillis();
                                // Calculate the new data based on direction
                                beginLatLng = getBeginLatLng();
                                endLatLng = getEndLatLng();
                                // highLightMarker is called for each point index in order, 0 from
                                // initialize and the last from the final branch below; the camera
                                // follows to the new segment's end at the current zoom.
                                highLightMarker(currentIndex);

                                CameraPosition cameraPosition = new CameraPosition.Builder().target(endLatLng).zoom(mMap.getCameraPosition().zoom).build();
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), MOVE_ANIMATION_DURATION, null);
                                start = SystemClock.uptimeMillis();
                                mHandler.postDelayed(animator, threadTime);

                            } else {
                                // The final point is highlighted before stopAnimation builds the
                                // summary, so its record is included in the counters.
                                currentIndex++;
                                highLightMarker(currentIndex);
                                try {
                                    stopAnimation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        mHandler.postDelayed(animator, threadTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private LatLng getEndLatLng() {
                return latlngs.get(currentIndex + 1);
            }

            private LatLng getBeginLatLng() {
                return latlngs.get(currentIndex);
            }
        }


        /**
         * Parses a record's "date time" as "dd/MM/yyyy HH:mm:ss" in the default time zone and
         * returns its epoch milliseconds; any other layout throws ParseException.
         */
        public long getDifference(String data) throws ParseException {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);

            Date oldDate = simpleDateFormat.parse(data);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(oldDate);
            return calendar.getTimeInMillis();
        }

        /**
         * Cache for compareTwoTimeStamps: the last pair of times and the gap computed for them.
         */
        long prev1 = 0, prev2 = 0, prevGap = 0;

        /**
         * Returns the whole gap in minutes, days and hours included. Example: a gap of 1 h 25 min
         * is 5,100,000 ms, which gives 0 days, 1 hour and 25 minutes, so 85 is returned.
         */
        public long compareTwoTimeStamps(long oldTime, long newTime) {

            // The last pair is kept in prev1 and prev2, and its gap in prevGap. A call with the
            // same pair returns prevGap without computing anything.
            if (prev1 != oldTime || prev2 != newTime) {
                prev1 = oldTime;
                prev2 = newTime;
                Calendar calendar = Calendar.getInstance();
                long currentTime = calendar.getTimeInMillis() + (TimeZone.getDefault().getOffset(calendar.getTimeInMillis()));
                Date oldDate = new Date(oldTime);
                Date newDate = new Date(newTime);

                long newMillis = newDate.getTime();

                long diff = newMillis - oldDate.getTime();
                // Seconds are dropped: a gap of 2 min 59 s gives 0 days, 0 hours and 2 minutes, so
                // 2 is returned.
                long days = diff / (24 * 60 * 60 * 1000);
                diff -= days * (24 * 60 * 60 * 1000);
                long hours = diff / (60 * 60 * 1000);
                diff -= hours * (60 * 60 * 1000);
                long minutes = diff / (60 * 1000) * -1;
                diff -= minutes * (60 * 1000);
                long seconds = diff / (1000);
                return prevGap = (days * 24 + hours) * 60 + minutes * -1;

            } else {
                return prevGap;
            }
        }

        /**
         * This fragment's own category, set in onMapReady; inside this class it hides
         * Playback.category, so the animator icon uses this value.
         */
        String category = null;
        /**
         * Shown in the summary title and the info windows; onMapReady replaces the default.
         */
        String licencePlate = "Licence No";

        /**
         * Shows licencePlate as onMapReady set it. The figures come from counters filled while
         * playback ran.
         */
        void createSummary() {

            // A fresh dialog each run, with rows built in code and added in this order: title,
            // divider, stops, fuel, distance, max speed, overspeeds.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.custom_layout_driver_licence, null);
            alertDialogBuilder.setView(dialogView);
            LinearLayout ln_full_summary = (LinearLayout) dialogView.findViewById(R.id.ln_playback_summary);

            TextView name = new TextView(getActivity());
            TextView line = new TextView(getActivity());
            TextView over = new TextView(getActivity());
            TextView stop = new TextView(getActivity());
            TextView fuel_text = new TextView(getActivity());
            TextView dis_text = new TextView(getActivity());
            TextView max_text = new TextView(getActivity());

            // A 1 sp text view with a grey background serves as the divider line.
            line.setTextSize(1);
            line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_light_grey));

            name.setTextSize(17);
            over.setTextSize(14);
            fuel_text.setTextSize(14);
            dis_text.setTextSize(14);
            max_text.setTextSize(14);


            name.setText(getString(R.string.playback_summary).concat(" / ").concat(licencePlate));
            stop.setText(boldText("Total Stops : " + stops, "Total Stops :"), TextView.BufferType.SPANNABLE);
            over.setText(boldText("Total Overspeed : " + overspeed, "Total Overspeed :"), TextView.BufferType.SPANNABLE);

            // DecimalFormat "#.0" keeps one decimal and may drop the integer digit: 59.46 shows
            // 59.5 and 0 shows .0.
            fuel_text.setText(boldText("Total Fuel : " + new DecimalFormat("#.0").format(fuel) + " liters", "Total Fuel :"), TextView.BufferType.SPANNABLE);
            dis_text.setText(boldText("Total Distance : " + new DecimalFormat("#.0").format(distance) + " km", "Total Distance :"), TextView.BufferType.SPANNABLE);
            max_text.setText(boldText("Max Speed : " + max_speed + " km/h", "Max Speed :"), TextView.BufferType.SPANNABLE);

            ln_full_summary.addView(name);
            ln_full_summary.addView(line);
            ln_full_summary.addView(stop);
            ln_full_summary.addView(fuel_text);
            ln_full_summary.addView(dis_text);
            ln_full_summary.addView(max_text);
            ln_full_summary.addView(over);

            alertSummary = alertDialogBuilder.create();
            alertSummary.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertSummary.setCancelable(true);
            alertSummary.show();
        }

        /**
         * Stores the map, centres it on the device's last position from the intent, finds the
         * device's category and plate, and adds a marker whose icon is the plate view rendered to
         * a bitmap. It also registers this fragment for map clicks and info windows.
         */
        @Override
        public void onMapReady(GoogleMap map) {
            try {
                mMap = map;

                // Move the map's camera to the device's last known position
                double latitude = getActivity().getIntent().getDoubleExtra("latitude", 0);
                double longitude = getActivity().getIntent().getDoubleExtra("longitude", 0);
                // Missing latitude or longitude extras default to 0.
                LatLng devicePosition = new LatLng(latitude, longitude);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(devicePosition, 13));

                try {
                    // Takes the first entry whose deviceID equals deviceId ignoring case; an empty
                    // registrationID falls back to the description, with no further default.
                    for (int count = 0; count < Utility.deviceDetails.size(); count++) {
                        if (Utility.deviceDetails.get(count).deviceID.equalsIgnoreCase(deviceId)) {
                            category = Utility.deviceDetails.get(count).equipmentType;
                            if (!Utility.deviceDetails.get(count).registrationID.equalsIgnoreCase("")) {
                                licencePlate = Utility.deviceDetails.get(count).registrationID;
                            } else {
                                licencePlate = Utility.deviceDetails.get(count).description;
                            }
                            break;

                        }
                    }
                    markerView = getActivity().getLayoutInflater().inflate(R.layout.layout_licence_plate, null);
                    ((TextView) markerView.findViewById(R.id.licence_map)).setText(licencePlate);
                    img_main = (ImageView) markerView.findViewById(R.id.img_marker);

                    // Utility.map turns statusCode into a state word; "InMotion" and "Stop" pick
                    // those icons from prepareTravel, anything else the noData icon. A
                    // NullPointerException in this block falls back to ico_stop.
                    if (Utility.map.get(statusCode).trim().equalsIgnoreCase("InMotion")) {
                        img_main.setImageResource(Utility.prepareTravel().get(category + "_inMotion"));

                    } else if (Utility.map.get(statusCode).trim().equalsIgnoreCase("Stop")) {
                        img_main.setImageResource(Utility.prepareTravel().get(category + "_stop"));
                    } else {
                        img_main.setImageResource(Utility.prepareTravel().get(category + "_noData"));
                    }

                } catch (NullPointerException e) {
                    img_main.setImageResource(R.mipmap.ico_stop);
                }

                markerOptions = new MarkerOptions();
                markerOptions.position(devicePosition);
                markerOptions.title("Position");
                // Snippet layout read by prepareInfoView:
                // latitude#longitude#address#state#datetime.
                markerOptions.snippet(String.valueOf(getActivity().getIntent().getDoubleExtra("latitude", 0)).concat("#").concat(String.valueOf(getActivity().getIntent().getDoubleExtra("longitude", 0))).concat("#").concat(getActivity().getIntent().getStringExtra("address")).concat("#").concat(Utility.map.get(statusCode).trim()).concat("#").concat(getActivity().getIntent().getStringExtra("datetime")));

                // IconGenerator renders the inflated plate layout on a transparent background into
                // the marker bitmap.
                IconGenerator icg = new IconGenerator(getActivity());
                icg.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.transparent));
                icg.setContentView(markerView);
                Bitmap icon = icg.makeIcon();
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
                mMap.addMarker(markerOptions);


                // After the instant move at zoom 13, the camera eases out to zoom 8 over 1000 ms.
                CameraPosition cameraPosition = CameraPosition.builder().target(devicePosition).zoom(8).build();


                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);

                // As info window adapter, this fragment makes every marker on this map, route
                // markers included, use prepareInfoView.
                mMap.setOnMapClickListener(this);
                mMap.setInfoWindowAdapter(this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Handles one point reached by the animator: updates stops, overspeed and max_speed from
         * its record and, for each ticked filter box that matches, adds a marker with an event
         * icon. Any exception ends the work for that point silently, after whatever counters were
         * already updated.
         */
        private void highLightMarker(int point) {
            MarkerOptions m = new MarkerOptions();
            try {
                // point indexes latlngs; index is the record that point was made from.
                int index = ((Playback) getActivity()).pointRecords.get(point);

                // Skips a record whose date and time equal the previous one handled, so a repeated
                // timestamp is counted once.
                if (index < eventRecordPlayback.size() && !prevTime.equalsIgnoreCase(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time))) {

                    prevTime = eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time);
                    // Snippet fields: lat#lng#address#status#date-time; event lines below are
                    // appended to the last field.
                    m.snippet(String.valueOf(latlngs.get(point).latitude).concat("#").concat(String.valueOf(latlngs.get(point).longitude)).concat("#").concat(eventRecordPlayback.get(index).address).concat("#").concat(eventRecordPlayback.get(index).statusdesc.trim()).concat("#").concat(eventRecordPlayback.get(index).date).concat("-").concat(eventRecordPlayback.get(index).time));
                    m.position(new LatLng(latlngs.get(point).latitude, latlngs.get(point).longitude)).snippet(m.getSnippet());

                    if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Stop")) {
                        stops++;
                    }
                    if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Overspeed") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Speeding")) {
                        overspeed++;
                    }

                    // speedh's first space-separated token is the speed: "72 km/h" gives 72.
                    if ((Double.parseDouble(eventRecordPlayback.get(index).speedh.split(" ")[0])) > max_speed) {
                        max_speed = Double.parseDouble(eventRecordPlayback.get(index).speedh.split(" ")[0]);
                    }

                    // m is reused for each match, so a second matching box adds a marker whose
                    // snippet carries both event lines, with the later icon.
                    if (ch_ignition.isChecked()) {

                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOn_6") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Ignition On") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Ignition_On")) {
                            m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_ignition_on)).snippet(m.getSnippet().concat("\nIgnition On"));
                            mMap.addMarker(m).showInfoWindow();
                        }

                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOff_6") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Ignition Off") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Ignition_Off")) {
                            m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_ignition_off)).snippet(m.getSnippet().concat("\nIgnition Off"));
                            mMap.addMarker(m).showInfoWindow();
                        }

                    }
                    if (ch_ac.isChecked()) {

                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOn_5") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("AC On")) {
                            m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_ac_on)).snippet(m.getSnippet().concat("\nAC On"));
                            mMap.addMarker(m).showInfoWindow();
                        }

                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOff_5") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("AC Off")) {
                            m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_ac_off)).snippet(m.getSnippet().concat("\nAC Off"));
                            mMap.addMarker(m).showInfoWindow();
                        }

                    }
                    if (ch_power.isChecked()) {

                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOn_7") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Power Restored")) {
                            m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_power_on)).snippet(m.getSnippet().concat("\nPower On"));
                            mMap.addMarker(m).showInfoWindow();
                        }
                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOff_7") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Detached")) {
                            m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_power_fail)).snippet(m.getSnippet().concat("\nPower Off"));
                            mMap.addMarker(m).showInfoWindow();
                        }

                    }
                    if (ch_overspeed.isChecked()) {
                        // Strictly above the threshold: with 60 in the box, a speed of 60 adds
                        // nothing and 61 adds a marker.
                        if (!String.valueOf(eventRecordPlayback.get(index).speedh.split(" ")[0]).equalsIgnoreCase("") && !edt_overspeed.getText().toString().equalsIgnoreCase("")) {
                            if ((Float.parseFloat(eventRecordPlayback.get(index).speedh.split(" ")[0])) > (Float.parseFloat(edt_overspeed.getText().toString()))) {
                                m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_overspeed)).snippet(m.getSnippet().concat("\nOverSpeed : ").concat(eventRecordPlayback.get(index).speedh.split(" ")[0]).concat(" kmph"));
                                mMap.addMarker(m).showInfoWindow();
                            }
                        }
                    }

                    if (ch_sos.isChecked()) {
                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Panic") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("SOS Alert")) {
                            m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_sos)).snippet(m.getSnippet().concat("\nSOS Status: SOS On"));
                            mMap.addMarker(m).showInfoWindow();
                        }
                    }
                    if (ch_detached.isChecked()) {
                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOff_7") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Detached")) {
                            m.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(getActivity(), R.mipmap.ico_power_fail))).snippet(m.getSnippet().concat("\nDetached Status: Device Detached "));
                            mMap.addMarker(m).showInfoWindow();
                        }
                    }

                    // A stop marker needs a "Stop" record followed by another record, with the gap
                    // in minutes above edt_stop: with 2 there, a 3-minute gap adds a marker and
                    // exactly 2 does not.
                    if (ch_stops.isChecked() && !String.valueOf(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time)).equalsIgnoreCase("")) {
                        if (!String.valueOf(eventRecordPlayback.get(index + 1).date.concat(" " + eventRecordPlayback.get(index + 1).time)).equalsIgnoreCase("") && !edt_stop.getText().toString().equalsIgnoreCase("") && eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Stop")) {
                            if (index < eventRecordPlayback.size() - 1) {

                                long diff = compareTwoTimeStamps(getDifference(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time)), getDifference(eventRecordPlayback.get(index + 1).date.concat(" " + eventRecordPlayback.get(index + 1).time)));
                                if (diff > Long.parseLong(edt_stop.getText().toString())) {
                                    m.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_stop)).snippet(m.getSnippet().concat("\nStop interval more than ").concat(String.valueOf(diff)).concat(" min"));
                                    mMap.addMarker(m).showInfoWindow();
                                }

                            }
                        }
                    }

                    if (ch_timeinterval.isChecked()) {
                        if (!String.valueOf(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time)).equalsIgnoreCase("")) {
                            if (!String.valueOf(eventRecordPlayback.get(index + 1).date.concat(" " + eventRecordPlayback.get(index + 1).time)).equalsIgnoreCase("") && !edt_time_interval.getText().toString().equalsIgnoreCase("")) {
                                // When the stop check above already ran for this index, this call
                                // repeats its arguments and gets the same gap back through the
                                // prev1/prev2 check in compareTwoTimeStamps.
                                long time_minutes = compareTwoTimeStamps(getDifference(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time)), getDifference(eventRecordPlayback.get(index + 1).date.concat(" " + eventRecordPlayback.get(index + 1).time)));

                                // edt_time_interval is read as hours: 30 means more than 1800
                                // minutes. The label divides by 60 with truncation, so 1900
                                // minutes shows 31 hr. This marker's info window is not opened.
                                if (time_minutes > (Long.parseLong(edt_time_interval.getText().toString()) * 60)) {

                                    m.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(getActivity(), R.mipmap.intervals))).snippet(m.getSnippet().concat("\nLast updated interval more than ").concat(String.valueOf(time_minutes / 60)).concat(" hr"));
                                    mMap.addMarker(m);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {


            }


        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // The label shows the raw progress followed by " X".
            tx_seekbar_value.setText(String.valueOf(progress));
            tx_seekbar_value.append(" X");
            // Bands: below 4 gives 100 ms per segment and a 16 ms tick; 4 to 7 gives 50 and 12; 8
            // to 13 gives 10 and 12; 14 and up gives 1 and 10. Higher progress means shorter
            // segments and faster playback.
            if (progress < 4) {
                MOVE_ANIMATION_DURATION = 100;
                threadTime = 16;
            } else if (progress >= 4 && progress < 8) {
                MOVE_ANIMATION_DURATION = 50;
                threadTime = 12;
            } else if (progress >= 8 && progress <= 13) {
                MOVE_ANIMATION_DURATION = 10;
                threadTime = 12;
            } else if (progress >= 14) {
                MOVE_ANIMATION_DURATION = 1;
                threadTime = 10;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }


        /**
         * A tap on the map hides the filter panel.
         */
        @Override
        public void onMapClick(LatLng latLng) {
            if (fm_filter.getVisibility() == View.VISIBLE) {
                fm_filter.setVisibility(View.GONE);
            }
        }

        /**
         * Maps calls getInfoWindow first and uses getInfoContents only when it returns null, so
         * returning the same view from both means a marker without a snippet gets the default
         * window.
         */
        @Override
        public View getInfoWindow(final Marker marker) {

            return prepareInfoView(marker);
        }

        @Override
        public View getInfoContents(final Marker marker) {
            return prepareInfoView(marker);
        }

        /**
         * Builds the info window from the '#'-separated snippet: [0] latitude and [1] longitude to
         * four decimals, [2] address, [3] status next to licencePlate, [4] date and time. With
         * more than five fields the date is [4] and the time [5]; otherwise [4] is split on "-". A
         * snippet reading exactly "0" before its first '/' gets the plain plate layout.
         */
        private View prepareInfoView(Marker marker) {
            // Start and end route markers carry no snippet, so they get null here.
            if (marker.getSnippet() != null) {
                if (!marker.getSnippet().split("/")[0].equalsIgnoreCase("0")) {
                    LinearLayout main_info = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    main_info.setOrientation(LinearLayout.VERTICAL);
                    main_info.setLayoutParams(linearParams);
                    LinearLayout info = new LinearLayout(getActivity());
                    // The inner column is 550 px wide; its height follows the text.
                    LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(550, LinearLayout.LayoutParams.WRAP_CONTENT);
                    info.setOrientation(LinearLayout.VERTICAL);
                    info.setLayoutParams(linearParams1);

                    TextView name = new TextView(getActivity());
                    TextView device = new TextView(getActivity());
                    TextView date = new TextView(getActivity());
                    TextView latitude = new TextView(getActivity());
                    TextView address = new TextView(getActivity());
                    TextView line = new TextView(getActivity());

                    line.setTextSize(1);
                    line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_light_grey));

                    String snippet[] = marker.getSnippet().split("#");
                    latitude.setText(boldText("Lat.: " + new DecimalFormat("#.0000").format(Double.parseDouble(snippet[0])), "Lat.:"), TextView.BufferType.SPANNABLE);

                    latitude.append(boldText("  Lon.: " + new DecimalFormat("#.0000").format(Double.parseDouble(snippet[1])), "  Lon.:"));
                    name.setText(boldText("Vehicle: ".concat(licencePlate).concat(" /  ").concat(snippet[3]), "Vehicle:"), TextView.BufferType.SPANNABLE);
                    if (snippet.length > 5) {
                        date.setText(boldText("Date: " + snippet[4], "Date:"), TextView.BufferType.SPANNABLE);
                        date.append(boldText("  Time:" + snippet[5], "  Time:"));
                    } else {
                        date.setText(boldText("Date: " + snippet[4].split("-")[0], "Date:"), TextView.BufferType.SPANNABLE);
                        // Event lines appended by highLightMarker sit after the time, so they show
                        // on the Time row: "…-10:15:00\nAC On" gives the time "10:15:00" followed
                        // by "AC On".
                        date.append(boldText("  Time:" + snippet[4].split("-")[1], "  Time:"));
                    }

                    address.setText(boldText("Address: " + snippet[2], "Address:"), TextView.BufferType.SPANNABLE);
                    info.addView(name);
                    info.addView(date);
                    info.addView(line);
                    info.addView(latitude);
                    info.addView(address);


                    main_info.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.companyWhite));
                    main_info.setPadding(10, 10, 10, 10);

                    main_info.addView(info);
                    return main_info;
                } else {
                    return getActivity().getLayoutInflater().inflate(R.layout.layout_licence_plate, null);
                }
            }
            return null;
        }

        /**
         * Bolds the first occurrence of toBold in msg; toBold must occur in msg, since an index of
         * -1 makes setSpan throw.
         */
        SpannableStringBuilder boldText(String msg, String toBold) {
            SpannableStringBuilder str = new SpannableStringBuilder();
            SpannableString str1 = new SpannableString(msg);
            str1.setSpan(new StyleSpan(Typeface.BOLD), msg.indexOf(toBold), msg.indexOf(toBold) + toBold.length(), 0);
            return str.append(str1);
        }


        /**
         * Draws the drawable into an ARGB_8888 bitmap of its intrinsic size, which must be
         * positive. Before Lollipop it is wrapped and mutated first.
         */
        public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
            Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = (DrawableCompat.wrap(drawable)).mutate();
            }

            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable
                    .getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }
    }

    /**
     * Two pages: position 0 is the map playback fragment and any other position the trip list.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    return PlaceholderFragment.newInstance(position + 1);

            }
            return new HistoryHolderFragment();
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "PLAYBACK HISTORY";
                case 1:
                    return "TRIP REPORT";
            }
            return null;
        }

    }

    @Override
    protected void onDestroy() {
        // A destruction that finishes this activity, such as the finish() from Up, opens
        // MapsActivity for the same deviceId; one for a configuration change does not.
        System.gc();

        if (isFinishing()) {
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
            finish();
        }
        super.onDestroy();
    }

    /**
     * Maps a status word, trimmed and ignoring case, to a code matching a position in title:
     * "Stopped" gives 2 ("Stopped"), "Power_Off" gives 5 ("Detached"), an unknown word gives 6
     * ("Data Issues"). status must not be null.
     */
    public static int getStatus(String status) {
        if (status.trim().equalsIgnoreCase("Stop") || status.trim().equalsIgnoreCase("Stopped")) {
            return 2;
        } else if (status.trim().equalsIgnoreCase("InMotion") || status.trim().equalsIgnoreCase("Start") || status.trim().equalsIgnoreCase("Moving") || status.trim().equalsIgnoreCase("Running") || status.trim().equalsIgnoreCase("Started")) {
            return 1;
        } else if (status.trim().equalsIgnoreCase("Overspeed") || status.trim().equalsIgnoreCase("Speeding")) {
            return 3;
        } else if (status.trim().equalsIgnoreCase("Panic") || status.trim().equalsIgnoreCase("SOS Alert")) {
            return 4;
        } else if (status.trim().equalsIgnoreCase("InputOff_7") || status.trim().equalsIgnoreCase("Power_Off") || status.trim().equalsIgnoreCase("Detached")) {
            return 5;
        } else if (status.trim().equalsIgnoreCase("InputOn_6") || status.trim().equalsIgnoreCase("Ignition_On") || status.trim().equalsIgnoreCase("Ignition On")) {
            return 7;
        } else if (status.trim().equalsIgnoreCase("InputOff_6") || status.trim().equalsIgnoreCase("Ignition_Off") || status.trim().equalsIgnoreCase("Ignition Off")) {
            return 8;
        } else if (status.trim().equalsIgnoreCase("InputOn_4")) {
            // Door Close
            return 9;
        } else if (status.trim().equalsIgnoreCase("InputOff_4")) {
            // Codes 10 to 15 follow title's order: 10 "Door Open", 11 "SOS Released", 12 "AC On",
            // 13 "AC Off", 14 "Power Restored", 15 "Idle".
            return 10;
        } else if (status.trim().equalsIgnoreCase("Panic_Off")) {
            return 11;
        } else if (status.trim().equalsIgnoreCase("InputOn_5") || status.trim().equalsIgnoreCase("AC On")) {
            return 12;
        } else if (status.trim().equalsIgnoreCase("InputOff_5") || status.trim().equalsIgnoreCase("AC Off")) {
            return 13;
        } else if (status.trim().equalsIgnoreCase("InputOn_7") || status.trim().equalsIgnoreCase("Power_On") || status.trim().equalsIgnoreCase("Power Restored")) {
            return 14;
        } else if (status.trim().equalsIgnoreCase("Idle")) {
            return 15;
        } else {
            return 6;
        }
    }

}
