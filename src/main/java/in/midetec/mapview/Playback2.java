/*
 * Shows one device's recorded travel for a chosen period on two pager tabs: an animated map
 * playback and a list of events. The map tab's play button calls the activity's getReportEvent.
 * That method posts an XML request with Volley, parses the reply into the static
 * eventRecordPlayback list, fills points and pointRecords, and sends a local "history" broadcast.
 * Both tab fragments listen for that broadcast: the map tab draws the route and starts its
 * Animator runnable, and the list tab fills its RecyclerView. Static fields carry the device
 * extras and record lists to the static nested fragments, and showProgress must run before a reply
 * arrives because the reply handlers dismiss its dialog.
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
 * The activity is passed to AdapterPlaybackHistory for both its listener arguments, and the two
 * overridden setLock overloads come from the DeviceListener and MapListener interfaces. The static
 * fields are how the static nested fragments reach the device and the loaded records.
 */
public class Playback2 extends AppCompatActivity implements DeviceListener, MapListener {
    /**
     * Each non-empty getEventDevice reply replaces this list with a new one; the clear before the
     * Gson call only empties the old list object.
     */
    static ArrayList<EventRecordLess> eventRecordLesses = new ArrayList<>();
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Static so the static nested fragment classes can read them; onCreate sets them from the
     * launching Intent's extras, and setLock overwrites category during its device lookup.
     */
    static public String deviceId;
    static public String deviceName, category;
    static public String statusCode;
    public TabLayout tabLayout;
    private RecyclerView rv_travel_summary;
    TextView animationText;
    /**
     * Labels indexed by the value getStatus returns, with slot 0 empty: getStatus("Idle") gives 15
     * and so "Idle", getStatus("Stop") gives 2 and so "Stopped", and unknown text gives 6, "Data
     * Issues".
     */
    private String[] title = new String[]{"", "Running", "Stopped", "Overspeed", "SOS Activated", "Detached", "Data Issues", "Ignition On", "Ignition Off", "Door Close", "Door Open", "SOS Released", "AC On", "AC Off", "Power Restored", "Idle"};
    /**
     * Counts records with a usable geopoint whose statusdesc contains "Started"; getReportEvent
     * zeroes it before each non-empty load and shows half of it as the trip count.
     */
    public int tripNo = 0;
    /**
     * Route coordinates in record order, cleared and refilled by getEventDevice or getReportEvent.
     * The map fragment reads this same list object when the "history" broadcast arrives and makes
     * one hidden marker per entry, so marker i and entry i match.
     */
    ArrayList<LatLng> points = new ArrayList<>();
    /**
     * The eventRecordPlayback index of each entry of points, filled by getReportEvent.
     */
    ArrayList<Integer> pointRecords = new ArrayList<>();
    /**
     * XML body of the most recent request; getBody reads this field when Volley sends the request,
     * not when the request object is built, so both request types share it.
     */
    String requestDeviceBody = null;
    /**
     * Progress dialog from showProgress, replaced on each call. Success handlers dismiss it, error
     * handlers turn its message into a retry link, and the map fragment's startAnimation dismisses
     * it if still showing; it stays null until showProgress first runs.
     */
    AlertDialog alertDialog = null;
    /**
     * Plate text sent to ReportMapsActivity by setLock; it keeps the last value found between
     * calls and goes back to "Licence No" when the matched device has no registration text.
     */
    String licenceNo = "Licence No";

    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Records of the last non-empty getReportEvent reply, replaced wholesale by Gson; the playback
     * map, the history list, setLock and the summary index it, and pointRecords maps marker
     * indexes back into it.
     */
    static ArrayList<DailyTravelReport> eventRecordPlayback = new ArrayList<>();
    /**
     * Subset of eventRecordPlayback built by the history tab's Apply button; a record appears once
     * for each checked filter group it matches.
     */
    static ArrayList<DailyTravelReport> filterEvents = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);

        // Any exception during setup is printed and swallowed, so a failure part-way leaves the
        // screen with only the parts set up before it.
        try {
            Toolbar toolbarFilter = (Toolbar) findViewById(R.id.toolbar);
            toolbarFilter.inflateMenu(R.menu.menu_playback);
            SharedPreferences tapTargets = getApplicationContext().getSharedPreferences("TAP_TARGETS", Context.MODE_PRIVATE);
            // The filter guide is shown while the stored TAP_TARGETS_PLAYBACK_FILTER value is
            // anything but "1", including the empty default; the else branch calls the same
            // SharedPrefManager method without showing anything.
            String tapTargetValue = tapTargets.getString("TAP_TARGETS_PLAYBACK_FILTER", "");
            if (!tapTargetValue.equals("1")) {
                TapTarget tapTarget = TapTarget.forToolbarMenuItem(toolbarFilter, R.id.action_filter, "Filter your results", "Select the Stoppage time, interval, overspeed etc. to view those events on the map as a pop up.")
                        .outerCircleColor(R.color.app_red)
                        .outerCircleAlpha(0.96f)
                        .targetCircleColor(R.color.companyWhite)
                        .titleTextSize(20)
                        .titleTextColor(R.color.companyWhite)
                        .descriptionTextSize(10)
                        .descriptionTextColor(R.color.app_red)
                        .textColor(R.color.companyWhite)
                        .textTypeface(Typeface.SANS_SERIF)
                        .dimColor(R.color.companyWhite)
                        .drawShadow(true)
                        .cancelable(false)
                        .tintTarget(true)
                        .transparentTarget(false)
                        .icon(getResources().getDrawable(R.drawable.ic_sort))
                        .targetRadius(60);

                // The guide is not cancelable, so it stays until the target itself is tapped, and
                // only that tap reaches the SharedPrefManager call in the listener.
                TapTargetView.showFor(Playback2.this, tapTarget, new TapTargetView.Listener() {
                    @Override
                    public void onTargetClick(TapTargetView view) {
                        super.onTargetClick(view);
                        SharedPrefManager.getInstance(getApplicationContext()).tapTargetPlaybackFilter();
                    }
                });
            } else {
                SharedPrefManager.getInstance(getApplicationContext()).tapTargetPlaybackFilter();
            }

            setSupportActionBar(toolbarFilter);
            getSupportActionBar().setTitle(Utility.applyToDashboard("TRAVEL HISTORY", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The extras are copied into the static fields before the pager adapter is set, so the
            // fragments it creates find deviceId, category and statusCode in place; a missing
            // extra leaves its field null.
            deviceId = getIntent().getStringExtra("deviceId");
            deviceName = getIntent().getStringExtra("devicename");
            category = getIntent().getStringExtra("category");
            statusCode = getIntent().getStringExtra("status");

            // Create the adapter that will return a fragment for each of the two
            // sections of the activity.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.container);
            // The pager shows the map playback page first and the history list second;
            // setupWithViewPager then takes the tab titles from getPageTitle.
            mViewPager.setAdapter(mSectionsPagerAdapter);

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(mViewPager);

            // Keeps the screen on and lets this activity show over the lock screen and wake the
            // screen, so a long playback is not cut off by the screen timing out.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing here makes isFinishing true in onDestroy, which then opens MapsActivity for
        // the same device.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts an asynchronous fetch of raw event positions and returns the shared points list at
     * once, before the reply; readers must wait for the "history" broadcast to see it filled. It
     * returns null only if building or queueing the request throws. A non-empty reply replaces
     * eventRecordLesses and refills points from each record's latitude and longitude.
     */
    public List<LatLng> getEventDevice(final String date1, final String date2) {
        try {
            showProgress();
            requestDeviceBody = XMLRequest.getPlayBack(date1, date2, deviceId);
            StringRequest eventReq = new StringRequest(com.android.volley.Request.Method.POST, Utility.MAIN_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String vollyResponse) {
                    // Volley delivers this callback on the main thread. json.length() is read with
                    // no null check, so Utility.getData has to return an array even for an empty
                    // reply.
                    JSONArray json = Utility.getData(vollyResponse);
                    alertDialog.dismiss();
                    // points is emptied before the empty check, so an empty reply leaves no route,
                    // whereas getReportEvent keeps its previous data on an empty reply.
                    if (points.size() > 0) {
                        points.clear();
                    }
                    if (json.length() == 0) {
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                        Toast.makeText(Playback2.this, "No data found", Toast.LENGTH_SHORT).show();
                    } else {
                        if (eventRecordLesses.size() > 0) {
                            eventRecordLesses.clear();
                        }
                        Type listType = new TypeToken<List<EventRecordLess>>() {
                        }.getType();
                        Gson g = new Gson();
                        // Gson builds a new list and the static field now points at it; the clear
                        // above only emptied the previous list.
                        eventRecordLesses = g.fromJson(json.toString(), listType);

                        // LocalBroadcastManager.sendBroadcast returns at once and delivers later
                        // on the main thread, so the receivers run after this callback has
                        // finished the loop below and see the filled points.
                        Intent broadcastIntentHistory = new Intent("history");
                        LocalBroadcastManager.getInstance(Playback2.this).sendBroadcast(broadcastIntentHistory);

                        for (int i = 0; i < eventRecordLesses.size(); i++) {
                            LatLng latLng = new LatLng(eventRecordLesses.get(i).latitude, eventRecordLesses.get(i).longitude);
                            points.add(latLng);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the progress dialog stays open and its message becomes a retry
                    // link; tapping the link dismisses the dialog and calls getEventDevice again
                    // with the same dates, which opens a fresh progress dialog.
                    SpannableString spannableString = new SpannableString(getString(R.string.no_value));
                    // Colour and link cover characters 24 to 35 of R.string.no_value, so that
                    // string must be at least 35 characters or setSpan throws.
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(Playback2.this, R.color.companyLightBlue)), 24, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            alertDialog.dismiss();
                            getEventDevice(date1, date2);
                        }
                    };
                    spannableString.setSpan(clickableSpan, 24, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    animationText.setText(spannableString);
                    // LinkMovementMethod routes taps on the linked range to the ClickableSpan;
                    // this listener only dismisses the dialog.
                    animationText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

                        // Sends the UTF-8 bytes of requestDeviceBody as it stands at send time,
                        // and no content when it is null; UTF-8 is a charset every Java platform
                        // must support.
                        return requestDeviceBody == null ? null : requestDeviceBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestDeviceBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    // Declares the body as XML in UTF-8, matching the encoding getBody uses.
                    return "application/xml; charset=utf-8";
                }
            };
            // A new RequestQueue is created for each call rather than shared between calls.
            RequestQueue queue = Volley.newRequestQueue(this);
            // 5000 ms first timeout, one retry, backoff multiplier 1.0; Volley adds timeout times
            // multiplier for the retry, so the retry waits up to 10000 ms, about 15 s in all
            // before the error handler runs.
            eventReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
            queue.add(eventReq);
            // Returned before the reply; the caller gets the same list object that the response
            // handler will clear and fill.
            return points;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates and shows a new non-cancelable progress dialog with a transparent window background
     * on each call, replacing alertDialog and animationText, so only the latest dialog and message
     * view are reachable and the error handlers write into that view.
     */
    void showProgress() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            View promptView = getLayoutInflater().inflate(R.layout.progress_layout, null);
            alertDialogBuilder.setView(promptView);
            animationText = (TextView) promptView.findViewById(R.id.tx_msg_process);
            alertDialog = alertDialogBuilder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the daily travel records between date1 and date2 for deviceId and returns the shared
     * points list before the reply. A non-empty reply replaces eventRecordPlayback, rebuilds
     * points and pointRecords from each geopoint, recounts trips into the toolbar subtitle and
     * sends the "history" broadcast. That broadcast starts map playback and fills the history
     * list.
     */
    public List<LatLng> getReportEvent(final String date1, final String date2) {
        try {
            showProgress();
            requestDeviceBody = XMLRequest.GetPlay(date1, date2, deviceId);
            StringRequest eventReq = new StringRequest(com.android.volley.Request.Method.POST, Utility.MAIN_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String vollyResponse) {
                    JSONArray json = Utility.getReportDailyData(vollyResponse);
                    alertDialog.dismiss();
                    // An empty reply changes none of tripNo, eventRecordPlayback, points or
                    // pointRecords, so the screen keeps the last loaded trip.
                    if (json.length() == 0) {
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();
                        Toast.makeText(Playback2.this, "No data found", Toast.LENGTH_SHORT).show();

                    } else {
                        // All derived state is reset together so points, pointRecords and tripNo
                        // describe only the new reply.
                        tripNo = 0;
                        if (eventRecordPlayback.size() > 0)
                            eventRecordPlayback.clear();
                        if (points.size() > 0)
                            points.clear();
                        pointRecords.clear();
                        Type listType = new TypeToken<List<DailyTravelReport>>() {
                        }.getType();
                        Gson g = new Gson();

                        // The static field now refers to a new list; the history list keeps
                        // showing the old list object until the broadcast gives it a new adapter.
                        eventRecordPlayback = g.fromJson(json.toString(), listType);
                        for (int i = 0; i < eventRecordPlayback.size(); i++) {

                            // geopoint is read as "lat/lng". A record with either side empty adds
                            // no point and is not counted as a trip; pointRecords keeps the
                            // record index of each point.
                            if (!eventRecordPlayback.get(i).geopoint.split("/")[0].equalsIgnoreCase("") && !eventRecordPlayback.get(i).geopoint.split("/")[1].equalsIgnoreCase("")) {
                                LatLng latLng = new LatLng(Double.valueOf(eventRecordPlayback.get(i).geopoint.split("/")[0]), Double.valueOf(eventRecordPlayback.get(i).geopoint.split("/")[1]));
                                points.add(latLng);
                                pointRecords.add(i);
                                if (eventRecordPlayback.get(i).statusdesc.contains("Started")) {
                                    tripNo++;
                                }
                            }
                        }
                        // The subtitle shows tripNo / 2 in integer division: five "Started"
                        // records give 2, one gives 0.
                        getSupportActionBar().setSubtitle(Utility.applyToDashboard("NO. OF TRIPS = " + tripNo / 2, getApplicationContext()));
                        // Sent after points and pointRecords are complete; the map tab then draws
                        // and plays the route and the history tab shows eventRecordPlayback.
                        Intent broadcastIntentHistory = new Intent("history");
                        LocalBroadcastManager.getInstance(Playback2.this).sendBroadcast(broadcastIntentHistory);

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike getEventDevice's handler, colour and retry link cover the whole
                    // message, so a tap anywhere on the text dismisses the dialog and calls
                    // getReportEvent again with the same dates.
                    SpannableString spannableString = new SpannableString(getString(R.string.no_value));
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(Playback2.this, R.color.companyLightGrey)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            alertDialog.dismiss();
                            getReportEvent(date1, date2);
                        }
                    };
                    spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    animationText.setText(spannableString);
                    animationText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

            RequestQueue queue = Volley.newRequestQueue(this);
            eventReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
            queue.add(eventReq);
            return points;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens ReportMapsActivity for the first record whose "date time" text equals date1, ignoring
     * case, with category and plate from the Utility.deviceDetails entry matching this screen's
     * deviceId extra. A matching record with an empty geopoint shows a Snackbar instead, and no
     * matching record does nothing.
     */
    @Override
    public void setLock(String date1) {
        for (int i = 0; i < eventRecordPlayback.size(); i++) {
            if (eventRecordPlayback.get(i).date.concat(" " + eventRecordPlayback.get(i).time).equalsIgnoreCase(date1)) {
                Intent intent = new Intent(this, ReportMapsActivity.class);
                // Each non-matching entry before the match sets category to "noData"; the match
                // overwrites it and breaks. With no matching entry category ends as "noData" and
                // licenceNo keeps its previous value, and an empty list leaves category as it was.
                for (int j = 0; j < Utility.deviceDetails.size(); j++) {
                    if (!getIntent().getStringExtra("deviceId").equalsIgnoreCase(Utility.deviceDetails.get(j).deviceID)) {
                        category = "noData";

                    } else {
                        category = Utility.deviceDetails.get(j).equipmentType;
                        if (!Utility.deviceDetails.get(j).registrationID.equalsIgnoreCase("")) {
                            licenceNo = Utility.deviceDetails.get(j).registrationID;

                        } else {
                            licenceNo = "Licence No";
                        }
                        break;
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
                // The extras are filled before this check; an empty geopoint shows the Snackbar in
                // the activity_daily_travel view instead of opening the map.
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
     * Opens ReportMapsActivity for eventRecordPlayback at position without checking geopoint;
     * position must be a valid index into that list or get throws. The plate falls back to the
     * device description when registrationID is empty, then to "Licence No".
     */
    @Override
    public void setLock(int position) {
        Intent intent = new Intent(this, ReportMapsActivity.class);

        for (int j = 0; j < Utility.deviceDetails.size(); j++) {
            if (!getIntent().getStringExtra("deviceId").equalsIgnoreCase(Utility.deviceDetails.get(j).deviceID)) {
                category = "noData";

            } else {
                category = Utility.deviceDetails.get(j).equipmentType;
                if (!Utility.deviceDetails.get(j).registrationID.equalsIgnoreCase("")) {
                    licenceNo = Utility.deviceDetails.get(j).registrationID;

                } else if (!Utility.deviceDetails.get(j).description.equalsIgnoreCase("")) {
                    licenceNo = Utility.deviceDetails.get(j).description;
                } else {
                    licenceNo = "Licence No";
                }
                break;
            }
        }

        intent.putExtra("licence", licenceNo);
        intent.putExtra("category", category);
        intent.putExtra("date", eventRecordPlayback.get(position).date);
        intent.putExtra("time", eventRecordPlayback.get(position).time);
        intent.putExtra("geopoint", eventRecordPlayback.get(position).geopoint);
        intent.putExtra("statusdesc", eventRecordPlayback.get(position).statusdesc);
        intent.putExtra("speed", eventRecordPlayback.get(position).speedh);
        intent.putExtra("address", eventRecordPlayback.get(position).address);
        startActivity(intent);

    }

    /**
     * Two fixed pages, map playback then history list. FragmentPagerAdapter keeps created
     * fragments in the FragmentManager, so getItem runs only when a page's fragment does not yet
     * exist.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The map page gets section number 1 in its arguments; the list page is built with
            // none.
            if (position == 0) {
                return PlaceholderFragment.newInstance(position + 1);
            } else {
                return new HistoryHolderFragment();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles for the two tabs; any other position gives no title.
            switch (position) {
                case 0: {
                    return "PLAYBACK HISTORY";
                }
                case 1: {
                    return "TRIP REPORT";
                }
            }
            return null;
        }
    }

    /**
     * Maps status text, trimmed and compared ignoring case, to an index into title. Branches are
     * tried in order and the first match wins; anything unmatched gives 6. " ignition_on " gives
     * 7, "InputOff_7" gives 5 and "SOS Alert" gives 4, and a null argument throws at the first
     * trim.
     */
    public static int getStatus(String travelStatus) {
        int index = 6;
        if (travelStatus.trim().equalsIgnoreCase("Stop") || travelStatus.trim().equalsIgnoreCase("Stopped")) {
            index = 2;
        } else if (travelStatus.trim().equalsIgnoreCase("InMotion") || travelStatus.trim().equalsIgnoreCase("Start") || travelStatus.trim().equalsIgnoreCase("Moving") || travelStatus.trim().equalsIgnoreCase("Running") || travelStatus.trim().equalsIgnoreCase("Started")) {
            index = 1;
        } else if (travelStatus.trim().equalsIgnoreCase("Overspeed") || travelStatus.trim().equalsIgnoreCase("Speeding")) {
            index = 3;
        } else if (travelStatus.trim().equalsIgnoreCase("Panic") || travelStatus.trim().equalsIgnoreCase("SOS Alert")) {
            index = 4;
        } else if (travelStatus.trim().equalsIgnoreCase("InputOff_7") || travelStatus.trim().equalsIgnoreCase("Power_Off") || travelStatus.trim().equalsIgnoreCase("Detached")) {
            index = 5;
        } else if (travelStatus.trim().equalsIgnoreCase("InputOn_6") || travelStatus.trim().equalsIgnoreCase("Ignition_On") || travelStatus.trim().equalsIgnoreCase("Ignition On")) {
            index = 7;
        } else if (travelStatus.trim().equalsIgnoreCase("InputOff_6") || travelStatus.trim().equalsIgnoreCase("Ignition_Off") || travelStatus.trim().equalsIgnoreCase("Ignition Off")) {
            index = 8;
        } else if (travelStatus.trim().equalsIgnoreCase("InputOn_4")) {
            index = 9;
        } else if (travelStatus.trim().equalsIgnoreCase("InputOff_4")) {
            index = 10;
        } else if (travelStatus.trim().equalsIgnoreCase("Panic_Off")) {
            index = 11;
        } else if (travelStatus.trim().equalsIgnoreCase("InputOn_5") || travelStatus.trim().equalsIgnoreCase("AC On")) {
            index = 12;
        } else if (travelStatus.trim().equalsIgnoreCase("InputOff_5") || travelStatus.trim().equalsIgnoreCase("AC Off")) {
            index = 13;
        } else if (travelStatus.trim().equalsIgnoreCase("InputOn_7") || travelStatus.trim().equalsIgnoreCase("Power_On") || travelStatus.trim().equalsIgnoreCase("Power Restored")) {
            index = 14;
        } else if (travelStatus.trim().equalsIgnoreCase("Idle")) {
            index = 15;
        } else {
            index = 6;
        }
        return index;
    }

    /**
     * A destroy that finishes this screen opens MapsActivity for the same device; one for a
     * configuration change does not.
     */
    @Override
    protected void onDestroy() {
        // System.gc is only a request to the runtime, not a guaranteed collection.
        System.gc();
        if (isFinishing()) {
            // deviceId is the static field, so MapsActivity receives the device this screen was
            // last opened for.
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
            finish();
        }
        super.onDestroy();
    }

    /**
     * History tab: shows eventRecordPlayback in a RecyclerView when the "history" broadcast
     * arrives, and offers a filter dialog that rebuilds filterEvents from the checked status
     * groups. The filter choices live in fields, so they survive closing and reopening the dialog
     * while this fragment instance exists.
     */
    public static class HistoryHolderFragment extends Fragment {

        private RecyclerView rv_playback_history;

        AlertDialog alertDialog;
        RecyclerView.LayoutManager mLayoutManager;
        CheckBox ch_running, ch_stopped, ch_detached, ch_sos, ch_overspeed, ch_ignition, ch_ac, ch_power;
        Button bt_close, bt_apply_dialog;
        TextView tx_error;
        /**
         * Each flag is "" until its checkbox changes, then "true" or "false" from String.valueOf;
         * only "true" selects records in Apply, and a non-empty value restores the checkbox when
         * the dialog reopens. door is only reset.
         */
        String running = "", stopped = "",
                ac = "", ignition = "", power = "", door = "";
        String detached = "", sos = "",
                overspeed = "";
        ImageView img_clear;
        private LinearLayout ln_parent_history;

        /**
         * Any "history" broadcast, including the one from getEventDevice, rebuilds the adapter
         * from the current eventRecordPlayback, dropping an applied filter; with no records it
         * shows tx_error and leaves the list as it was.
         */
        private BroadcastReceiver mNotificationReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (eventRecordPlayback.size() > 0) {

                    rv_playback_history.setAdapter(new AdapterPlaybackHistory(getActivity(), deviceName, eventRecordPlayback, (Playback2) getActivity(), (Playback2) getActivity()));


                } else {
                    tx_error.setVisibility(View.VISIBLE);
                }

            }
        };
        private static final String ARG_SECTION_NUMBER = "section_number";

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Needed for onCreateOptionsMenu and onOptionsItemSelected below to be called for this
            // fragment.
            setHasOptionsMenu(true);
            View root = inflater.inflate(R.layout.fragment_history, container, false);
            try {
                rv_playback_history = (RecyclerView) root.findViewById(R.id.rv_playback_history);

                ln_parent_history = (LinearLayout) root.findViewById(R.id.ln_parent_history);

                tx_error = (TextView) root.findViewById(R.id.tx_error);

                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

                rv_playback_history.setLayoutManager(mLayoutManager);
                // With no item animator, adapter swaps redraw without change animations.
                rv_playback_history.setItemAnimator(null);
                rv_playback_history.addItemDecoration(new ItemSetDecoration(getActivity(), R.dimen.dimen_1dp));

                // Registered here and removed in onDetach; the receiver uses the views found just
                // above.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNotificationReceive, new IntentFilter("history"));

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Unexpected error, please try again later", Toast.LENGTH_SHORT).show();

            }

            return root;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Clearing first removes items already in the menu, such as the other page's, so only
            // full_travel_menu shows while this page builds the menu.
            menu.clear();
            inflater.inflate(R.menu.full_travel_menu, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The filter item opens a new filter dialog each time.
            if (item.getItemId() == R.id.action_filter) {

                showFilterDialog();
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Builds the filter dialog from layout_filter_others. Checkboxes are restored from the
         * flag strings before any listener is attached, so restoring writes nothing back; after
         * that each checkbox change updates its flag at once, whether or not Apply is pressed.
         */
        void showFilterDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            View promptView = getActivity().getLayoutInflater().inflate(R.layout.layout_filter_others, null);
            alertDialogBuilder.setView(promptView);
            bt_close = (Button) promptView.findViewById(R.id.bt_close);
            bt_apply_dialog = (Button) promptView.findViewById(R.id.bt_apply);

            ch_running = (CheckBox) promptView.findViewById(R.id.ch_running);
            ch_stopped = (CheckBox) promptView.findViewById(R.id.ch_stopped);
            ch_detached = (CheckBox) promptView.findViewById(R.id.ch_detached);
            ch_sos = (CheckBox) promptView.findViewById(R.id.ch_sos);
            ch_overspeed = (CheckBox) promptView.findViewById(R.id.ch_overspeed);
            ch_ignition = (CheckBox) promptView.findViewById(R.id.ch_ignition);
            ch_ac = (CheckBox) promptView.findViewById(R.id.ch_ac);
            ch_power = (CheckBox) promptView.findViewById(R.id.ch_power);
            img_clear = (ImageView) promptView.findViewById(R.id.img_clear);


            if (!running.equalsIgnoreCase("")) {
                // Boolean.valueOf gives true only for "true" ignoring case, so a stored "false"
                // unchecks the box.
                ch_running.setChecked(Boolean.valueOf(running));
            }

            if (!stopped.equalsIgnoreCase("")) {
                ch_stopped.setChecked(Boolean.valueOf(stopped));
            }
            if (!sos.equalsIgnoreCase("")) {
                ch_sos.setChecked(Boolean.valueOf(sos));
            }
            if (!detached.equalsIgnoreCase("")) {
                ch_detached.setChecked(Boolean.valueOf(detached));
            }
            if (!overspeed.equalsIgnoreCase("")) {
                ch_overspeed.setChecked(Boolean.valueOf(overspeed));
            }
            if (!ignition.equalsIgnoreCase("")) {
                ch_ignition.setChecked(Boolean.valueOf(ignition));
            }
            if (!ac.equalsIgnoreCase("")) {
                ch_ac.setChecked(Boolean.valueOf(ac));
            }
            if (!power.equalsIgnoreCase("")) {
                ch_power.setChecked(Boolean.valueOf(power));
            }


            // Each listener stores the new checked state as text in the matching flag field.
            ch_running.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    running = String.valueOf(isChecked);
                }
            });


            ch_stopped.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    stopped = String.valueOf(isChecked);
                }
            });

            ch_sos.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sos = String.valueOf(isChecked);
                }
            });

            ch_detached.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    detached = String.valueOf(isChecked);
                }
            });

            ch_overspeed.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    overspeed = String.valueOf(isChecked);
                }
            });

            ch_ignition.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ignition = String.valueOf(isChecked);
                }
            });

            ch_ac.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ac = String.valueOf(isChecked);
                }
            });

            ch_power.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    power = String.valueOf(isChecked);
                }
            });


            // Closes the dialog without applying; flags changed while it was open stay changed and
            // show again next time.
            img_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            // Clears every flag to "", then unchecks every box. Boxes that were checked fire their
            // listeners, so their flags end as "false" rather than "", which Apply treats the
            // same. The full list is shown again and the dialog stays open.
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

                    rv_playback_history.setAdapter(new AdapterPlaybackHistory(getActivity(), deviceName, eventRecordPlayback, (Playback2) getActivity(), (Playback2) getActivity()));
                }
            });

            // Rebuilds filterEvents by testing each record against every checked group in turn, so
            // a "Detached" record with Detached and Power both checked is added twice. Running and
            // sos use case-sensitive contains, stopped mixes exact "Stop" ignoring case with
            // contains "Stopped", and the rest compare exact text ignoring case.
            bt_apply_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterEvents.size() > 0)
                        filterEvents.clear();

                    for (int i = 0; i < eventRecordPlayback.size(); i++) {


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
                        // Power matches "Power Restored", "Detached", "Power On" or "Power Off",
                        // but not the InputOn_7 or InputOff_7 codes that getStatus and the map
                        // markers accept.
                        if (power.equalsIgnoreCase("true") && (eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Power Restored") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Detached") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Power On") || eventRecordPlayback.get(i).statusdesc.trim().equalsIgnoreCase("Power Off"))) {
                            filterEvents.add(eventRecordPlayback.get(i));
                        }
                    }

                    // With no match the current adapter stays attached while its laid-out rows are
                    // removed, and tx_error plus a Snackbar report the empty result.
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
                        rv_playback_history.setAdapter(new AdapterPlaybackHistory(getActivity(), deviceName, filterEvents, (Playback2) getActivity(), (Playback2) getActivity()));
                    }
                    alertDialog.dismiss();
                }
            });

            // Created after the listeners that dismiss it; they can only run after show, by which
            // time alertDialog holds this dialog.
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        @Override
        public void onDetach() {

            // Pairs with the registration in onCreateView.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNotificationReceive);
            super.onDetach();
        }


    }

    /**
     * Map tab: picks a date range, fetches it through the activity's getReportEvent from the play
     * button, and on the "history" broadcast draws the route and plays it back with the Animator.
     * During playback highLightMarker tallies stops, overspeed and top speed and drops event
     * markers for the checked filter options. At the end stopAnimation fits the route in view and
     * shows a summary dialog. The seek bar sets playback speed, and prepareInfoView builds every
     * info window from the marker's '#'-separated snippet.
     */
    public static class PlaceholderFragment extends Fragment implements OnMapReadyCallback, SeekBar.OnSeekBarChangeListener, GoogleMap.OnMapClickListener, GoogleMap.InfoWindowAdapter {
        private static final String ARG_SECTION_NUMBER = "section_number";
        View markerView;
        Context mContext;
        ImageView img_main;
        FrameLayout fm_filter;
        private SeekBar seekBar_time;
        TextView tx_seekbar_value, tx_to, tx_from, cal_to, cal_from;
        ImageView fab;

        /**
         * stops and overspeed are zeroed by the broadcast receiver and raised by highLightMarker,
         * then read by createSummary; mYear, mMonth and mDay seed the date picker.
         */
        int stops, overspeed, mYear, mMonth, mDay, mHour, mMinute;
        /**
         * Marker index used by MyCancelableCallback; each finished camera move advances it.
         */
        int currentPt;
        AlertDialog alertSummary;
        /**
         * date1 and date2 are the range sent to getReportEvent; the pickers write them as
         * year/month/day, a comma and hour:minute:00 with no padding. licencePlate is set in
         * onMapReady and shown in info windows and the summary.
         */
        String selectedDate, date1, date2, category = null, licencePlate = "Licence No";
        DateFormat formatter;
        CheckBox ch_overspeed, ch_timeinterval, ch_stops, ch_power, ch_ignition, ch_ac, ch_sos, ch_detached;
        EditText edt_overspeed, edt_stop, edt_time_interval;
        MarkerOptions markerOptions;
        LinearLayout ln_from, ln_to;
        LatLngBounds.Builder builder;
        /**
         * max_speed is the highest first word of speedh seen in playback; distance and fuel are
         * computed in stopAnimation from the first and last records.
         */
        double max_speed = 0, distance, fuel;
        String selected;


        private Marker selectedMarker;
        private GoogleMap mMap;

        // Handler
        private final Handler mHandler = new Handler();
        /**
         * One Animator per fragment, reused across playbacks; its fields carry the segment index
         * and timing between runs.
         */
        private Animator animator = new Animator();
        // List that hold all the map waypoints
        private List<Marker> markers = new ArrayList<Marker>();
        /**
         * Delay in milliseconds between Animator runs, set by the seek bar; being static, it is
         * shared by every instance of this fragment.
         */
        static int threadTime = 2;
        /**
         * Milliseconds to cross one segment between two markers, also used as the camera pan time;
         * the seek bar changes it.
         */
        int MOVE_ANIMATION_DURATION = 500;
        /**
         * While true the Animator keeps rescheduling itself without moving the marker; the play
         * button flips it.
         */
        boolean isPause = false;
        /**
         * True from the broadcast that starts playback until stopAnimation finishes; while true
         * the receiver ignores broadcasts and the play button pauses or resumes instead of
         * fetching.
         */
        boolean isPlay = false;
        /**
         * Date and time text of the last record handled by highLightMarker; a record with the same
         * text as the one before it is skipped, so repeated timestamps are tallied and marked
         * once.
         */
        String prevTime = "";

        /**
         * Zeroes the summary counters on every broadcast, and rebuilds the map from the activity's
         * points and starts the Animator only when no playback is in progress. Any exception here
         * is dropped without a trace, leaving the map as far as it got.
         */
        private BroadcastReceiver mNotificationReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                stops = 0;
                overspeed = 0;
                max_speed = 0;
                fuel = 0;
                try {
                    // mMap.clear also removes the device marker from onMapReady; isPlay is set
                    // before drawing so another broadcast during setup is ignored.
                    if (!isPlay) {
                        mMap.clear();
                        isPlay = true;
                        List<LatLng> points = ((Playback2) getActivity()).points;
                        if (markers.size() > 0)
                            markers.clear();
                        // At least three points are needed to play; with fewer, isPlay is cleared
                        // again and the map stays empty.
                        if (points.size() > 2) {
                            for (LatLng aPoint : points) {

                                Marker marker = mMap.addMarker(new MarkerOptions()
                                        .position(aPoint)
                                        .title("title")
                                        .snippet("snippet"));
                                markers.add(marker);

                                // All markers so far are hidden after each add, so every marker
                                // ends up invisible; they only supply positions to the Animator
                                // and highLightMarker.
                                for (Marker aMarker : markers) {
                                    aMarker.setVisible(false);

                                }
                            }

                            // Draws the whole route at once as a 5-pixel red line; the Animator's
                            // own trace polyline is transparent.
                            PolylineOptions rectOptions = new PolylineOptions();

                            rectOptions.addAll(((Playback2) getActivity()).points);
                            rectOptions.width(5).color(Color.RED);

                            mMap.addPolyline(rectOptions);

                            // One MarkerOptions is reused: the first addMarker places the start
                            // icon at the first point, then position and icon change for the end
                            // marker at the last point. Anchor (0.1, 1.0) puts the icon's bottom
                            // edge on the point, one tenth in from its left.
                            MarkerOptions marker = new MarkerOptions();
                            marker.position(points.get(0)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start_point));
                            mMap.addMarker(marker).setAnchor(0.1f, 1.0f);

                            marker.position(points.get(points.size() - 1)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.end_point));
                            mMap.addMarker(marker).setAnchor(0.1f, 1.0f);
                            // Starts with the trace polyline enabled, and the fab switches to the
                            // pause icon.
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
         * Set by the date and time pickers and cleared by ln_to; the "to" pickers open only when
         * both are true, that is after the previous pick went through both dialogs.
         */
        boolean dates = false, times = false;

        /**
         * Chains camera moves from marker to marker: each finished move advances currentPt and
         * turns the camera toward the next marker over 1000 ms at the current zoom, until
         * currentPt passes the last marker.
         */
        GoogleMap.CancelableCallback MyCancelableCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                System.out.println("onCancelled called");
            }

            @Override
            public void onFinish() {
                // The increment comes before the bounds test, so currentPt ends at markers.size()
                // once the chain stops.
                if (++currentPt < markers.size()) {
                    float targetBearing = bearingBetweenLatLngs(mMap.getCameraPosition().target, markers.get(currentPt).getPosition());
                    LatLng targetLatLng = markers.get(currentPt).getPosition();
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(targetLatLng)
                            .bearing(targetBearing)
                            .zoom(mMap.getCameraPosition().zoom)
                            .build();
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, MyCancelableCallback);
                }
            }
        };

        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
            // Clearing first leaves only menu_playback, which holds the filter item, for this
            // page.
            menu.clear();
            inflater.inflate(R.menu.menu_playback, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == R.id.action_filter) {

                // The filter item shows or hides the filter panel over the map.
                if (fm_filter.getVisibility() == View.VISIBLE) {
                    fm_filter.setVisibility(View.GONE);
                } else {
                    fm_filter.setVisibility(View.VISIBLE);
                }
            }
            return super.onOptionsItemSelected(item);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            try {
                setHasOptionsMenu(true);
                mContext = getActivity();
                View view = inflater.inflate(R.layout.fragment_playback, container, false);
                ch_power = (CheckBox) view.findViewById(R.id.ch_power);
                ch_ignition = (CheckBox) view.findViewById(R.id.ch_ignition);
                ch_ac = (CheckBox) view.findViewById(R.id.ch_ac);
                ch_overspeed = (CheckBox) view.findViewById(R.id.ch_overspeed);
                ch_stops = (CheckBox) view.findViewById(R.id.ch_stops);
                ch_timeinterval = (CheckBox) view.findViewById(R.id.ch_timeinterval);
                ch_sos = (CheckBox) view.findViewById(R.id.ch_sos);
                ch_detached = (CheckBox) view.findViewById(R.id.ch_site);
                edt_stop = (EditText) view.findViewById(R.id.edt_stop);
                edt_overspeed = (EditText) view.findViewById(R.id.edt_overspeed);
                edt_time_interval = (EditText) view.findViewById(R.id.edt_time_interval);
                tx_seekbar_value = (TextView) view.findViewById(R.id.tx_seekbar_value);
                tx_to = (TextView) view.findViewById(R.id.tx_to_text);
                tx_from = (TextView) view.findViewById(R.id.tx_from_text);
                cal_to = (TextView) view.findViewById(R.id.tx_to);
                cal_from = (TextView) view.findViewById(R.id.tx_from);
                ln_to = (LinearLayout) view.findViewById(R.id.ln_to);
                ln_from = (LinearLayout) view.findViewById(R.id.ln_from);
                fm_filter = (FrameLayout) view.findViewById(R.id.filter_play_back);
                seekBar_time = (SeekBar) view.findViewById(R.id.seekBar_playback);
                seekBar_time.setOnSeekBarChangeListener(this);
                fab = (ImageView) view.findViewById(R.id.fab);
                // Parses only the leading year/month/day of date1 and date2: DateFormat.parse
                // ignores the trailing ",hour:minute:00", and the lenient default accepts a month
                // of "3" like "03".
                formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);

                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int current_duration = 1;
                        // selectedDate is non-null from onCreateView on, and returnDate sets it to
                        // "" rather than null, so in practice this checks that tx_to and tx_from
                        // still hold text.
                        if (selectedDate != null && !tx_to.getText().toString().equalsIgnoreCase("") && !tx_from.getText().toString().equalsIgnoreCase("")) {
                            try {

                                Date fr_date = formatter.parse(date2);
                                Date to_date = formatter.parse(date1);

                                // printDifference(date2, date1) gives the whole days from the
                                // from-date to the to-date; dividing by current_duration of 1
                                // leaves that count unchanged. From day 10 to day 12 gives 2 and
                                // proceeds, to day 13 gives 3 and shows the Snackbar.
                                long duration = printDifference(fr_date, to_date);

                                int no_of_days = (int) duration / current_duration;

                                // While a route is loaded and playing, a tap pauses or resumes
                                // through isPause; otherwise it hides the filter panel and starts
                                // a fetch, whose broadcast starts playback.
                                if (no_of_days <= 2) {

                                    if (isPause && isPlay) {
                                        isPause = false;
                                        fab.setImageResource(R.drawable.ic_pause);
                                    } else if (!isPause && isPlay) {
                                        isPause = true;
                                        fab.setImageResource(R.drawable.ic_play);
                                    } else if (!isPlay) {

                                        if (fm_filter.getVisibility() == View.VISIBLE) {
                                            fm_filter.setVisibility(View.GONE);
                                        }

                                        ((Playback2) getActivity()).getReportEvent(date1, date2);
                                    }
                                } else {
                                    Snackbar.make(view, "Date not more than 2 days", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                                }

                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else {
                            Snackbar.make(view, "Date not selected properly", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                        }

                    }
                });

                // Tapping either range label hides it; its text stays, so the play check still
                // passes.
                tx_from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setVisibility(View.GONE);
                    }
                });

                tx_to.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setVisibility(View.GONE);
                    }
                });

                // Opens the from pickers with the time preset to 00:00 and writes date1; clearing
                // isPlay lets the next broadcast redraw the route.
                ln_from.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                        // Opens the to pickers preset to the current time and writes date2. The
                        // flags are cleared before the pickers open and set again by them, so a
                        // later "to" pick works only if this one is completed; otherwise an alert
                        // shows and both flags reset.
                        if (dates && times) {
                            dates = false;
                            times = false;
                            final Calendar c = Calendar.getInstance();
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

                // Registered with the view and removed in onDestroyView.
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mNotificationReceive, new IntentFilter("history"));

                // Default thresholds: speed above 60 for an overspeed marker, a stop longer than
                // 60 minutes, and a reporting gap above 30 hours, since highLightMarker multiplies
                // this value by 60 minutes.
                edt_overspeed.setText("60");
                edt_stop.setText("60");
                edt_time_interval.setText("30");
                Calendar c = Calendar.getInstance();
                // The default range comes from Utility.getStartDate and getTodayDate, while the
                // four labels show today as day/month/year without padding.
                date1 = Utility.getStartDate(1);
                date2 = Utility.getTodayDate(1);
                cal_to.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
                tx_to.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
                tx_from.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
                cal_from.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));

                // Any non-null text lets the play button accept the default range before a picker
                // is used.
                selectedDate = "joker";


                return view;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after an exception, leaving the page without a view.
            return null;


        }

        @Override
        public void onDestroyView() {
            // Pairs with the registration in onCreateView.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mNotificationReceive);
            super.onDestroyView();
        }

        /**
         * Returns the whole days of startDate minus endDate, truncated toward zero; startDate one
         * day and five hours after endDate gives 1, and 23 hours after gives 0.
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
         * Shows a date picker starting at today, then on a set date a time picker starting at the
         * mHour and mMinute parameters, not the fields. pickType 1 writes date1 and cal_from, any
         * other value date2 and cal_to, and textView gets the day/month/year text. Cancelling the
         * time picker leaves the range unchanged, though selectedDate already holds the new date
         * text.
         */
        void returnDate(final TextView textView, final int pickType, int mHour, int mMinute) {
            selectedDate = "";
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            // The final false selects the 12-hour picker; hr still arrives as 0 to 23.
            final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hr, int min) {
                    times = true;
                    if (pickType == 1) {
                        // selected holds year/month/day from the date picker, so 14 h 7 min ends
                        // the string as ",14:7:00".
                        date1 = selected + "," + hr + ":" + min + ":00";
                        cal_from.setText(selectedDate);
                    } else {

                        date2 = selected + "," + hr + ":" + min + ":00";
                        cal_to.setText(selectedDate);
                    }
                    textView.setText(selectedDate);
                }
            }, mHour, mMinute, false);

            new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    // selectedDate is day/month/year for display and selected is year/month/day
                    // for the request; monthOfYear is zero-based, hence the + 1.
                    selectedDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                    selected = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                    dates = true;
                    timePickerDialog.show();

                }
            }, mYear, mMonth, mDay).show();
        }


        /**
         * Looks up the map fragment in the activity's FragmentManager by R.id.map and creates one
         * only when none exists; getMapAsync then calls onMapReady, which sets the mMap that the
         * receiver and the Animator draw on.
         */
        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mContext = getActivity();

            FragmentManager fm = getActivity().getSupportFragmentManager();
            SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fm.beginTransaction().replace(R.id.map, mapFragment).commit();
            }
            mapFragment.getMapAsync(this);
        }

        /**
         * For the record at index, counts stops, overspeed events and max speed for the summary.
         * It also adds an event marker for each filter checkbox that is on and matches. point
         * indexes markers, and pointRecords gives the record it was made from. Any exception ends
         * processing of that record without notice.
         */
        private void highLightMarker(int point) {

            MarkerOptions mark = new MarkerOptions();

            try {
                // Maps the marker index to its record; an index past pointRecords throws and the
                // catch drops it.
                int index = ((Playback2) getActivity()).pointRecords.get(point);
                if (index < eventRecordPlayback.size()) {

                    // prevTime is updated before the other checks, so a record that later throws
                    // still counts as seen.
                    if (!prevTime.equalsIgnoreCase(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time))) {
                        prevTime = eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time);

                        // Snippet layout is lat#lng#address#status#date-time, which
                        // prepareInfoView splits back on '#' and '-'.
                        mark.snippet(String.valueOf(markers.get(point).getPosition().latitude).concat("#").concat(
                                String.valueOf(markers.get(point).getPosition().longitude)).concat(
                                "#").concat(eventRecordPlayback.get(index).address).concat(
                                "#").concat(eventRecordPlayback.get(index).statusdesc.trim()).concat(
                                "#").concat(eventRecordPlayback.get(index).date)
                                .concat("-").concat(eventRecordPlayback.get(index).time));

                        mark.position(new LatLng(markers.get(point).getPosition().latitude, markers.get(point).getPosition().longitude)).snippet(mark.getSnippet());

                        // Only status text equal to "Stop" counts here, not "Stopped".
                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Stop")) {
                            stops++;

                        }
                        if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Overspeed") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Speeding")) {

                            overspeed++;

                        }

                        // The first space-separated word of speedh is the speed, so "45 kmph"
                        // gives 45; a non-number throws and ends this record through the catch.
                        if (Double.parseDouble(eventRecordPlayback.get(index).speedh.split(" ")[0]) > max_speed) {
                            max_speed = Double.parseDouble(eventRecordPlayback.get(index).speedh.split(" ")[0]);
                        }
                        // mark is shared by every check below, so each marker added keeps the icon
                        // set last and all earlier labels: an "InputOff_7" record with Power and
                        // Detached checked gets a Power Off marker, then a Detached marker whose
                        // text also says Power Off.
                        if (ch_ignition.isChecked()) {

                            if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOn_6") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Ignition On") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Ignition_On")) {
                                mark.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_ignition_on));
                                mark.snippet(mark.getSnippet() + "\nIgnition On");
                                // The Maps API shows one info window at a time, so the window of
                                // the last marker added in this step is the one left open.
                                mMap.addMarker(mark).showInfoWindow();
                            }
                            if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOff_6") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Ignition Off") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Ignition_Off")) {
                                mark.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_ignition_off));
                                mark.snippet(mark.getSnippet() + "\nIgnition Off");
                                mMap.addMarker(mark).showInfoWindow();

                            }

                        }

                        if (ch_ac.isChecked()) {

                            if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOn_5") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("AC On")) {
                                mark.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_ac_on));
                                mark.snippet(mark.getSnippet() + "\nAC On");
                                mMap.addMarker(mark).showInfoWindow();

                            }
                            if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOff_5") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("AC Off")) {
                                mark.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_ac_off));
                                mark.snippet(mark.getSnippet() + "\nAC Off");
                                mMap.addMarker(mark).showInfoWindow();
                            }
                        }

                        if (ch_power.isChecked()) {

                            if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOn_7") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Power Restored")) {
                                mark.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_power_on));
                                mark.snippet(mark.getSnippet() + "\nPower On");
                                mMap.addMarker(mark).showInfoWindow();

                            }
                            if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOff_7") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Detached")) {
                                mark.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_power_fail));
                                mark.snippet(mark.getSnippet() + "\nPower Off");
                                mMap.addMarker(mark).showInfoWindow();
                            }
                        }

                        // Strictly greater than the typed limit: 61 against the default 60 adds a
                        // marker, 60 does not.
                        if (ch_overspeed.isChecked()) {
                            if (!String.valueOf(eventRecordPlayback.get(index).speedh.split(" ")[0]).equalsIgnoreCase("") &&
                                    !edt_overspeed.getText().toString().equalsIgnoreCase("")) {
                                if (Float.parseFloat(eventRecordPlayback.get(index).speedh.split(" ")[0]) > Float.parseFloat(edt_overspeed.getText().toString())) {
                                    mark.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_overspeed));
                                    mark.snippet(mark.getSnippet() + "\nOverSpeed : " + eventRecordPlayback.get(index).speedh.split(" ")[0] + " kmph");
                                    mMap.addMarker(mark).showInfoWindow();
                                }
                            }
                        }

                        if (ch_sos.isChecked()) {
                            if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Panic") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("SOS Alert")) {
                                mark.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_sos));
                                mark.snippet(mark.getSnippet() + "\nSOS Status: SOS On");
                                mMap.addMarker(mark).showInfoWindow();
                            }

                        }

                        if (ch_detached.isChecked()) {
                            if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("InputOff_7") || eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Detached")) {
                                // This icon goes through getBitmapFromVectorDrawable instead of
                                // fromResource.
                                mark.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(getActivity(), R.mipmap.ico_power_fail)));
                                mark.snippet(mark.getSnippet() + "\nDetached Status: Device Detached ");
                                mMap.addMarker(mark).showInfoWindow();
                            }
                        }


                        // A Stop record is marked when the gap to the next record exceeds the
                        // typed minutes: a stop at 10:00:00 followed by a record at 11:30:00 gives
                        // 90, over the default 60.
                        if (ch_stops.isChecked()) {

                            if (!String.valueOf(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time)).equalsIgnoreCase("")
                                    && !String.valueOf(eventRecordPlayback.get(index + 1).date.concat(" " + eventRecordPlayback.get(index + 1).time)).equalsIgnoreCase("") &&
                                    !edt_stop.getText().toString().equalsIgnoreCase("")) {
                                if (eventRecordPlayback.get(index).statusdesc.trim().equalsIgnoreCase("Stop")) {
                                    if (index < eventRecordPlayback.size() - 1) {

                                        // Both timestamps must parse as dd/MM/yyyy HH:mm:ss; a
                                        // ParseException ends this record through the catch.
                                        long diff = compareTwoTimeStamps(getDifference(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time)),
                                                getDifference(eventRecordPlayback.get(index + 1).date.concat(" " + eventRecordPlayback.get(index + 1).time)));
                                        if (diff > Long.parseLong(edt_stop.getText().toString())) {
                                            mark.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ico_stop));
                                            mark.snippet(mark.getSnippet() + "\nStop interval more than " + diff + " min");
                                            mMap.addMarker(mark).showInfoWindow();
                                        }
                                    }
                                }

                            }
                        }

                        // Compares the gap to the next record, in minutes, with the typed value
                        // times 60, so this field is in hours.
                        if (ch_timeinterval.isChecked()) {

                            if (!String.valueOf(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time)).equalsIgnoreCase("")
                                    && !String.valueOf(eventRecordPlayback.get(index + 1).date.concat(" " + eventRecordPlayback.get(index + 1).time)).equalsIgnoreCase("") &&
                                    !edt_time_interval.getText().toString().equalsIgnoreCase("")) {


                                Long interval = compareTwoTimeStamps(getDifference(eventRecordPlayback.get(index).date.concat(" " + eventRecordPlayback.get(index).time)),
                                        getDifference(eventRecordPlayback.get(index + 1).date.concat(" " + eventRecordPlayback.get(index + 1).time)));
                                // With the default 30 the limit is 1800 minutes; a 2000-minute gap
                                // adds a marker reading 33 hr, from 2000 / 60 in whole numbers.
                                if (interval > Long.parseLong(edt_time_interval.getText().toString()) * 60) {
                                    mark.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(getActivity(), R.mipmap.intervals)));
                                    mark.snippet(mark.getSnippet() + "\nLast updated interval more than " + interval / 60 + " hr");
                                    // Unlike the other event markers, this one does not open its
                                    // info window.
                                    mMap.addMarker(mark);
                                }

                            }
                        }

                    }
                }
            } catch (Exception ex) {

            }
        }


        /**
         * Location.bearingTo gives the initial bearing in degrees east of true north from begin to
         * end.
         */
        private float bearingBetweenLatLngs(LatLng begin, LatLng end) {
            Location beginL = convertLatLngToLocation(begin);
            Location endL = convertLatLngToLocation(end);

            return beginL.bearingTo(endL);
        }

        private Location convertLatLngToLocation(LatLng latLng) {
            // The provider string is only a label; only latitude and longitude are set.
            Location location = new Location("someLoc");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            return location;
        }

        /**
         * Parses "dd/MM/yyyy HH:mm:ss" in the default time zone and returns epoch milliseconds;
         * the Calendar step yields the same instant as d.getTime().
         */
        public long getDifference(String oldDate) throws ParseException {

            String reqFormat = "dd/MM/yyyy HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(reqFormat, Locale.ENGLISH);

            Date d = sdf.parse(oldDate);

            Calendar c = Calendar.getInstance();
            c.setTime(d);

            return c.getTimeInMillis();
        }

        /**
         * Cache for compareTwoTimeStamps; starting at zero means a first call with both times 0
         * returns 0 without computing.
         */
        long prev1 = 0, prev2 = 0, prevGap = 0;

        /**
         * Returns the whole gap in minutes from oldTime to newTime, days and hours included.
         * A gap of 1 h 25 min gives 85, and a gap of 2 days 10 min gives 2890.
         */
        public long compareTwoTimeStamps(long oldTime, long newTime) {


            // Keeps the last pair of arguments and its gap. The same pair again returns prevGap
            // without computing, so the stop check and the interval check get the same gap.
            if (prev1 != oldTime || prev2 != newTime) {
                prev1 = oldTime;
                prev2 = newTime;

                Date oldDate = null;
                Date newDate = null;
                final Calendar now = Calendar.getInstance();
                now.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(now.getTimeInMillis()));

                oldDate = new Date(oldTime);
                newDate = new Date(newTime);
                //in milliseconds
                long diff = newDate.getTime() - oldDate.getTime();

                // The constants use int arithmetic: 24 * 60 * 60 * 1000 is 86,400,000, within int
                // range, and is widened to long when combined with diff.
                long days = diff / (24 * 60 * 60 * 1000);
                diff -= days * (24 * 60 * 60 * 1000);
                long hours = diff / (60 * 60 * 1000);
                diff -= hours * (60 * 60 * 1000);
                // minutes is negated here and negated again on return, so the result is positive
                // when newTime is later than oldTime.
                long minutes = diff / (60 * 1000) * -1;
                diff -= minutes * (60 * 1000);
                long seconds = diff / 1000;

                return prevGap = (days * 24 + hours) * 60 + minutes * -1;
            } else {
                return prevGap;
            }


        }

        /**
         * Runnable that moves trackingMarker along the hidden markers one segment at a time on
         * mHandler. Each run places the marker a fraction of the way from marker currentIndex to
         * the next by elapsed time, then posts itself again after threadTime ms. At a segment's
         * end it advances, highlights the new point and pans the camera, and after the last
         * segment it calls stopAnimation.
         */
        public class Animator implements Runnable {
            private final Interpolator interpolator = new LinearInterpolator();

            int currentIndex = 0;
            private Marker trackingMarker;
            float tilt = 90;
            float zoom = 15.5f;
            boolean upward = true;
            /**
             * Uptime at which the current segment began; run derives its progress from it.
             */
            long start = SystemClock.uptimeMillis();
            LatLng endLatLng = null;
            LatLng beginLatLng = null;
            boolean showPolyline = false;
            public Polyline polyLine;
            /**
             * Collects traced positions; initializePolyLine gives it a transparent colour and zero
             * width, so the trace is not seen, while builder gathers the same positions for the
             * final zoom.
             */
            public PolylineOptions rectOptions = new PolylineOptions();

            /**
             * Restarts at segment 0 and reloads its ends, so it needs at least two markers or
             * getEndLatLng throws.
             */
            public void reset() {
                start = SystemClock.uptimeMillis();
                currentIndex = 0;
                endLatLng = getEndLatLng();
                beginLatLng = getBeginLatLng();
            }

            /**
             * Removes the tracking marker and any pending posts of this runnable on mHandler;
             * trackingMarker must already exist.
             */
            public void stop() {
                trackingMarker.remove();
                mHandler.removeCallbacks(animator);

            }

            /**
             * Sets up one playback: resets to segment 0, tallies the first record, creates the
             * trace polyline if asked, seeds builder with the first two points, and hands over to
             * setupCameraPositionForMovement, whose camera callback starts the runs.
             */
            public void initialize(boolean showPolyLine) {
                reset();
                this.showPolyline = showPolyLine;

                highLightMarker(0);


                if (showPolyLine) {
                    polyLine = initializePolyLine();
                }

                // We first need to put the camera in the correct position for the first run (we need 2 markers for this).....
                LatLng markerPos = markers.get(0).getPosition();
                LatLng secondPos = markers.get(1).getPosition();
                builder = new LatLngBounds.Builder();
                builder.include(markerPos);
                builder.include(secondPos);
                setupCameraPositionForMovement(markerPos, secondPos);
            }

            private void setupCameraPositionForMovement(LatLng markerPos, LatLng secondPos) {

                Map mapTravel = Utility.prepareTravel();
                // Treats Utility.getAngle's result as radians and converts it to degrees, so π/2
                // becomes 90.
                float bearing = (float) ((Utility.getAngle(markerPos, secondPos) * 180) / Math.PI);

                // The tracking icon is looked up in Utility.prepareTravel under category plus
                // "_stop", with category as set in onMapReady.
                trackingMarker = mMap.addMarker(new MarkerOptions().position(markerPos).icon(BitmapDescriptorFactory.fromResource((Integer) mapTravel.get(category + "_stop"))).rotation(bearing));

                // Zoom is kept when at least 13, otherwise raised to 13.
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(markerPos)
                        .zoom(mMap.getCameraPosition().zoom >= 13 ? mMap.getCameraPosition().zoom : 13)
                        .build();

                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                        MOVE_ANIMATION_DURATION,
                        new GoogleMap.CancelableCallback() {

                            @Override
                            public void onFinish() {
                                // reset runs again when the camera arrives, so the first segment's
                                // timing starts after the pan rather than during it; the runnable
                                // is then posted to the main thread.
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

            public Polyline initializePolyLine() {
                rectOptions.add(markers.get(0).getPosition());
                rectOptions.color(Color.TRANSPARENT);
                rectOptions.width(0);
                return mMap.addPolyline(rectOptions);
            }

            /**
             * Add the position to the polyline.
             */
            private void updatePolyLine(LatLng latLng) {
                // Appends the position and writes the list back with setPoints so the map shows
                // it; builder.include widens the bounds that stopAnimation zooms to.
                List<LatLng> points = polyLine.getPoints();
                points.add(latLng);
                polyLine.setPoints(points);
                builder.include(latLng);


            }

            public void stopAnimation() {

                LatLngBounds bounds;
                int height;
                try {
                    animator.stop();
                    // The summary and the zoom to the whole route happen only once currentIndex
                    // has reached markers.size() - 2. Earlier calls only remove the tracking
                    // marker and cancel the runnable.
                    if (!(currentIndex >= markers.size() - 2))
                        return;

                    // From here the route is finished: the fab shows play and bounds covers every
                    // traced position.
                    fab.setImageResource(R.drawable.ic_play);
                    bounds = builder.build();
                    final int width = getResources().getDisplayMetrics().widthPixels;
                    height = getResources().getDisplayMetrics().heightPixels;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // Padding is 12% of the screen height, so a 2000-pixel-tall screen leaves 240
                    // pixels around the route.
                    double scapeHeight = height * 0.12;
                    final int padding = (int) (scapeHeight); //offset from edges of the map in pixels

                    // Clearing isPlay lets the next broadcast draw a new route, and reset rewinds
                    // to segment 0.
                    isPlay = false;
                    animator.reset();
                    Double fuelTotal, fuelStart;
                    // An empty fueltotal counts as 0; fuel is last minus first and is set only
                    // when the last value is non-empty, so 20 at the start and 26.5 at the end
                    // give 6.5.
                    if (eventRecordPlayback.get(eventRecordPlayback.size() - 1).fueltotal.equals(""))
                        fuelTotal = 0.0;
                    else
                        fuelTotal = Double.parseDouble(eventRecordPlayback.get(eventRecordPlayback.size() - 1).fueltotal);

                    if (eventRecordPlayback.get(0).fueltotal.equals(""))
                        fuelStart = 0.0;
                    else
                        fuelStart = Double.parseDouble(eventRecordPlayback.get(0).fueltotal);


                    // Distance is the last odometer minus the first, so 1250.0 and 1200.5 give
                    // 49.5 km; with a single record it is not recomputed.
                    if (eventRecordPlayback.size() > 1)
                        distance = Double.parseDouble(eventRecordPlayback.get(eventRecordPlayback.size() - 1).odometer) - Double.parseDouble(eventRecordPlayback.get(0).odometer);
                    if (!eventRecordPlayback.get(eventRecordPlayback.size() - 1).fueltotal.equalsIgnoreCase("")) {
                        fuel = fuelTotal - fuelStart;
                    }

                    // The summary dialog opens first, then the camera fits the traced route with
                    // the padding above.
                    createSummary();
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    mMap.animateCamera(cu);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Closes the activity's progress dialog if it is still showing, then starts only with
             * more than two markers, the same limit the receiver applies to points.
             */
            public void startAnimation(boolean showPolyLine) {

                try {
                    if (((Playback2) getActivity()).alertDialog.isShowing())
                        ((Playback2) getActivity()).alertDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (markers.size() > 2) {
                    animator.initialize(showPolyLine);
                }
            }

            @Override
            public void run() {

                try {
                    // While paused, start is not moved forward, so the elapsed time after a resume
                    // includes the pause: a 3-second pause at 100 ms per segment gives t = 1 at
                    // once and the marker jumps to the segment end.
                    if (!isPause) {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        // t grows linearly with elapsed time, held at 1. At 100 ms per segment and
                        // threadTime 16, a segment takes about 7 runs. At a duration of 1 ms, the
                        // first run already reaches 1.
                        double t = Math.min(1, interpolator.getInterpolation((float) elapsed / MOVE_ANIMATION_DURATION));

                        // Straight-line mix of the two ends: t = 0.5 between latitudes 10 and 12
                        // gives 11.
                        double lat = t * endLatLng.latitude + (1 - t) * beginLatLng.latitude;
                        double lng = t * endLatLng.longitude + (1 - t) * beginLatLng.longitude;
                        LatLng newPosition = new LatLng(lat, lng);
                        // The bearing depends only on the segment ends, so it stays fixed within a
                        // segment; a flat marker keeps that rotation relative to the map.
                        float bearing = (float) ((Utility.getAngle(beginLatLng, endLatLng) * 180) / Math.PI);
                        trackingMarker.setRotation(bearing);
                        trackingMarker.setFlat(true);
                        trackingMarker.setPosition(newPosition);

                        if (showPolyline) {
                            updatePolyLine(newPosition);
                        }

                        // Mid-segment, run again after threadTime ms.
                        if (t < 1.0) {


                            mHandler.postDelayed(this, threadTime);
                        } else {
                            // Segments run from 0 to markers.size() - 2. With 5 markers
                            // currentIndex advances 0, 1, 2, 3; at 3 the else branch highlights
                            // point 4 and stops.
                            if (currentIndex < markers.size() - 2) {
                                currentIndex++;
                                endLatLng = getEndLatLng();
                                beginLatLng = getBeginLatLng();
                                start = SystemClock.uptimeMillis();

                                LatLng begin = getBeginLatLng();
                                LatLng end = getEndLatLng();

                                // Tallies and marks the record for the new segment's start point.
                                highLightMarker(currentIndex);

                                CameraPosition cameraPosition =
                                        new CameraPosition.Builder()
                                                .target(end)
                                                .zoom(mMap.getCameraPosition().zoom)
                                                .build();

                                // Pans the camera to the segment end over the same duration as the
                                // marker move, keeping the zoom.
                                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                                        MOVE_ANIMATION_DURATION,
                                        null);
                                start = SystemClock.uptimeMillis();

                                mHandler.postDelayed(animator, threadTime);
                            } else {
                                currentIndex++;
                                highLightMarker(currentIndex);
                                try {
                                    stopAnimation();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } else {
                        mHandler.postDelayed(animator, threadTime);
                    }

                } catch (Exception e) {
                    // The exception is printed and the runnable is not posted again, so playback
                    // halts where it was.
                    e.printStackTrace();

                }


            }

            /**
             * Segment end, the marker after currentIndex; reading past the last marker throws.
             */
            private LatLng getEndLatLng() {
                return markers.get(currentIndex + 1).getPosition();
            }

            /**
             * Segment start, the marker at currentIndex.
             */
            private LatLng getBeginLatLng() {

                return markers.get(currentIndex).getPosition();
            }
        }

        /**
         * Stores the map and places the device marker from the launching Intent's latitude,
         * longitude, address and datetime extras, with an icon chosen from statusCode. It then
         * installs this fragment as click listener and info window adapter. The camera jumps to
         * zoom 13 on the device, then animates out to zoom 8 over one second.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            try {
                mMap = googleMap;
                // A missing extra gives 0 for that coordinate.
                LatLng devicePosition = new LatLng(getActivity().getIntent().getDoubleExtra("latitude", 0), getActivity().getIntent().getDoubleExtra("longitude", 0));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(devicePosition, 13));

                try {
                    // The first device entry matching deviceId sets category and plate. The plate
                    // falls back to description when registrationID is empty. With no match,
                    // category stays null and the plate "Licence No".
                    for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                        if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(deviceId)) {
                            category = Utility.deviceDetails.get(i).equipmentType;
                            if (!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase("")) {
                                licencePlate = Utility.deviceDetails.get(i).registrationID;
                            } else
                                licencePlate = Utility.deviceDetails.get(i).description;
                            break;
                        }
                    }
                    markerView = getActivity().getLayoutInflater().inflate(R.layout.layout_licence_plate, null);
                    TextView tx_licence = (TextView) markerView.findViewById(R.id.licence_map);
                    tx_licence.setText(licencePlate);
                    img_main = (ImageView) markerView.findViewById(R.id.img_marker);
                    // Utility.map turns statusCode into status text; "InMotion", "Stop" and
                    // anything else pick the key suffix _inMotion, _stop or _noData after category
                    // in Utility.prepareTravel.
                    if (Utility.map.get(statusCode).trim().equalsIgnoreCase("InMotion")) {
                        img_main.setImageResource(Utility.prepareTravel().get(category + "_inMotion"));

                    } else if (Utility.map.get(statusCode).trim().equalsIgnoreCase("Stop")) {
                        img_main.setImageResource(Utility.prepareTravel().get(category + "_stop"));

                    } else {
                        img_main.setImageResource(Utility.prepareTravel().get(category + "_noData"));

                    }
                } catch (NullPointerException e) {
                    // Any NullPointerException in the lookup falls back to the plain ico_stop
                    // image.
                    img_main.setImageResource(R.mipmap.ico_stop);

                }
                markerOptions = new MarkerOptions();

                // Setting the position for the marker
                markerOptions.position(devicePosition);

                markerOptions.title("Position");

                // Same '#' layout as highLightMarker's snippets; prepareInfoView splits the fifth
                // field on '-', so the datetime extra needs a '-' between date and time.
                markerOptions.snippet(String.valueOf(getActivity().getIntent().getDoubleExtra("latitude", 0)).concat("#")
                        .concat(String.valueOf(getActivity().getIntent().getDoubleExtra("longitude", 0))).concat("#")
                        .concat(getActivity().getIntent().getStringExtra("address")).concat("#")
                        .concat(Utility.map.get(statusCode).trim()).concat("#")
                        .concat(getActivity().getIntent().getStringExtra("datetime")));

                // IconGenerator renders the inflated plate layout over a transparent background
                // into the bitmap used as the marker icon.
                IconGenerator iconGenerator = new IconGenerator(getActivity());
                iconGenerator.setBackground(ContextCompat.getDrawable(getActivity(), android.R.color.transparent));

                iconGenerator.setContentView(markerView);

                Bitmap icon = iconGenerator.makeIcon();


                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));

                mMap.addMarker(markerOptions);
                CameraPosition cameraPosition = CameraPosition.builder().target(devicePosition).zoom(8).build();
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null);

                // Map taps hide the filter panel, and marker info windows come from
                // prepareInfoView.
                mMap.setOnMapClickListener(this);
                mMap.setInfoWindowAdapter(this);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Maps progress to segment duration and run delay: below 4 gives 100 ms and 16 ms, 4 to 7
         * gives 50 and 12, 8 to 13 gives 10 and 12, and 14 up gives 1 and 10. run reads both
         * fields each time, so a change takes effect during playback.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The label shows the raw progress with an " X" suffix, such as "5 X".
            tx_seekbar_value.setText(String.valueOf(progress));
            tx_seekbar_value.append(" X");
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

        @Override
        public void onMapClick(LatLng latLng) {
            if (fm_filter.getVisibility() == View.VISIBLE) {
                fm_filter.setVisibility(View.GONE);
            }
        }

        /**
         * A view returned here replaces the whole default window, so getInfoContents is asked only
         * when this returns null, and then gives the same null; a null snippet leaves the default
         * window.
         */
        @Override
        public View getInfoWindow(Marker marker) {

            return prepareInfoView(marker);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return prepareInfoView(marker);

        }

        /**
         * Builds an info view from the '#' fields lat, lng, address, status and date: a vehicle
         * line with licencePlate and status, a date and time line, a divider, a latitude and
         * longitude line, and an address line. A snippet with fewer than five fields throws.
         */
        private View prepareInfoView(Marker marker) {
            //prepare InfoView programmatically
            if (marker.getSnippet() != null) {
                // A snippet whose text before any '/' is exactly "0" gets the plain licence plate
                // layout; snippets built in this class begin with a latitude and '#', such as
                // "12.5#", so they take the other branch.
                if (marker.getSnippet().split("/")[0].equalsIgnoreCase("0")) {
                    final LayoutInflater inflater = getActivity().getLayoutInflater();
                    return inflater.inflate(R.layout.layout_licence_plate, null);
                } else {
                    LinearLayout infoView = new LinearLayout(getActivity());

                    LinearLayout.LayoutParams infoViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    infoView.setOrientation(LinearLayout.VERTICAL);
                    infoView.setLayoutParams(infoViewParams);

                    LinearLayout subInfoView1 = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams subInfoView1Params = new LinearLayout.LayoutParams(550,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    subInfoView1.setOrientation(LinearLayout.VERTICAL);
                    subInfoView1.setLayoutParams(subInfoView1Params);

                    TextView title1TextView = new TextView(getActivity());
                    TextView title2TextView = new TextView(getActivity());
                    TextView title3TextView = new TextView(getActivity());
                    TextView title5TextView = new TextView(getActivity());
                    TextView viewLine1 = new TextView(getActivity());
                    viewLine1.setTextSize(1);
                    viewLine1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_light_grey));


                    String[] lat_long = marker.getSnippet().split("#");
                    title2TextView.setText(boldText("Vehicle: " + licencePlate.concat(" /  ").concat(lat_long[3]), "Vehicle:"), TextView.BufferType.SPANNABLE);
                    // Six or more fields means date and time arrive separately; otherwise the
                    // fifth field holds date-time joined by '-'. Labels added by highLightMarker
                    // follow the time there, so they show on new lines under it.
                    if (lat_long.length > 5) {
                        title5TextView.setText(boldText("Date: " + lat_long[4], "Date:"), TextView.BufferType.SPANNABLE);

                        title5TextView.append(boldText("  Time:" + lat_long[5], "  Time:"));
                    } else {
                        title5TextView.setText(boldText("Date: " + lat_long[4].split("-")[0], "Date:"), TextView.BufferType.SPANNABLE);

                        title5TextView.append(boldText("  Time:" + lat_long[4].split("-")[1], "  Time:"));
                    }
                    // Four decimals, HALF_EVEN rounding and no forced leading zero: 12.34567 gives
                    // "12.3457" and 0.5 gives ".5000".
                    title1TextView.setText(boldText("Lat.: " + new DecimalFormat("#.0000").format(Double.parseDouble(lat_long[0])), "Lat.:"), TextView.BufferType.SPANNABLE);
                    title1TextView.append(boldText("  Lon.: " + new DecimalFormat("#.0000").format(Double.parseDouble(lat_long[1])), "  Lon.:"));
                    title3TextView.setText(boldText("Address: " + lat_long[2], "Address:"), TextView.BufferType.SPANNABLE);

                    subInfoView1.addView(title2TextView);
                    subInfoView1.addView(title5TextView);
                    subInfoView1.addView(viewLine1);
                    subInfoView1.addView(title1TextView);
                    subInfoView1.addView(title3TextView);

                    infoView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.companyWhite));
                    infoView.setPadding(10, 10, 10, 10);

                    infoView.addView(subInfoView1);


                    return infoView;
                }
            }
            return null;
        }

        /**
         * Returns orgString with the first occurrence of subString in bold; subString must occur,
         * or indexOf gives -1 and setSpan throws. "Lat.: 12.3457" with "Lat.:" bolds the first
         * five characters.
         */
        SpannableStringBuilder boldText(String orgString, String subString) {

            SpannableStringBuilder finalText = new SpannableStringBuilder();
            SpannableString string = new SpannableString(orgString);
            string.setSpan(new StyleSpan(Typeface.BOLD), orgString.indexOf(subString), orgString.indexOf(subString) + subString.length(), 0);
            finalText.append(string);
            return finalText;

        }

        /**
         * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap; a drawable without
         * positive intrinsic width and height makes createBitmap throw.
         */
        public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
            Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);

            // Below Lollipop the drawable is wrapped through DrawableCompat and mutated so its
            // state is separate from other users of the same resource.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                drawable = (DrawableCompat.wrap(drawable)).mutate();
            }

            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }

        /**
         * Builds and shows a new summary dialog on each call, listing stops, fuel, distance, top
         * speed and overspeed count from the fields playback filled, with licencePlate in the
         * title.
         */
        void createSummary() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

            View promptView = getActivity().getLayoutInflater().inflate(R.layout.custom_layout_driver_licence, null);

            alertDialogBuilder.setView(promptView);

            LinearLayout ln_playback_summary = (LinearLayout) promptView.findViewById(R.id.ln_playback_summary);

            TextView title = new TextView(getActivity());

            TextView tx_total_stops = new TextView(getActivity());
            TextView tx_overspeed = new TextView(getActivity());
            TextView tx_total_fuel = new TextView(getActivity());
            TextView tx_max_speed = new TextView(getActivity());
            TextView tx_total_distance = new TextView(getActivity());

            TextView viewLine1 = new TextView(getActivity());


            viewLine1.setTextSize(1);
            viewLine1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my_light_grey));

            title.setTextSize(17);

            tx_overspeed.setTextSize(14);
            tx_total_fuel.setTextSize(14);
            tx_max_speed.setTextSize(14);
            tx_total_distance.setTextSize(14);

            title.setText(getString(R.string.playback_summary).concat(" / ").concat(licencePlate));
            tx_total_stops.setText(boldText("Total Stops : " + stops, "Total Stops :"), TextView.BufferType.SPANNABLE);
            tx_overspeed.setText(boldText("Total Overspeed : " + overspeed, "Total Overspeed :"), TextView.BufferType.SPANNABLE);
            // "#.0" keeps one decimal and no forced leading zero: 6.5 shows "6.5", 0 shows ".0"
            // and 49.54 shows "49.5".
            tx_total_fuel.setText(boldText("Total Fuel : " + new DecimalFormat("#.0").format(fuel) + " liters", "Total Fuel :"), TextView.BufferType.SPANNABLE);
            tx_total_distance.setText(boldText("Total Distance : " + new DecimalFormat("#.0").format(distance) + " km", "Total Distance :"), TextView.BufferType.SPANNABLE);
            // max_speed is a double, so 72 shows as "72.0 km/h".
            tx_max_speed.setText(boldText("Max Speed : " + max_speed + " km/h", "Max Speed :"), TextView.BufferType.SPANNABLE);


            ln_playback_summary.addView(title);
            ln_playback_summary.addView(viewLine1);
            ln_playback_summary.addView(tx_total_stops);
            ln_playback_summary.addView(tx_total_fuel);
            ln_playback_summary.addView(tx_total_distance);
            ln_playback_summary.addView(tx_max_speed);
            ln_playback_summary.addView(tx_overspeed);


            // Unlike the progress dialog, the summary can be cancelled with the back key.
            alertSummary = alertDialogBuilder.create();
            alertSummary.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertSummary.setCancelable(true);
            alertSummary.show();


        }


    }

}
