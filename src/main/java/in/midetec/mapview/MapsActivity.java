/*
 * Shows one tracked device on a Google Map and keeps that view current. getEventDevice posts an
 * XML live-status request through Volley and parses the reply with Gson into eventRecordLesses. It
 * then creates or moves the single vehicle marker and fetches today's distance with getKms.
 * Showing and hiding that marker's info window makes the map call prepareInfoView, which fills the
 * bottom panel and the action bar, and stores the latSS, lonSS, speedKPH and vehicleDescScreenshot
 * fields that the screenshot, directions, clipboard and immobilize actions read. A five-second
 * Handler loop, a repeating RefreshService alarm and a local broadcast receiver all re-run
 * getEventDevice, while dialogs manage geozones, the password-gated immobilize command and a route
 * distance lookup.
 */
package in.midetec.mapview;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.midetec.LatLngInterpolator;
import in.midetec.MarkerAnimation;
import in.midetec.Constants;
import in.midetec.R;
import in.midetec.RequestHandler;
import in.midetec.Utility;
import in.midetec.XMLRequest;
import in.midetec.adapters.AdapterMapTop;
import in.midetec.adapters.MapSortAdapter;
import in.midetec.alerts.RefreshService;
import in.midetec.dashboard.Dashboard;
import in.midetec.interfaces.DeviceListener;
import in.midetec.models.EventRecordMore;
import in.midetec.models.GeozoneModel;
import in.midetec.utils.ItemSetDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own map-ready, map-click, info-window and point-of-interest listener. It is also the
 * DeviceListener handed to MapSortAdapter, so device choices arrive through setLock.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, DeviceListener,
        GoogleMap.OnMapClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnPoiClickListener {
    /**
     * Evaluated once, when the class is initialized. Every runStatusCheck call in the process
     * therefore passes the same elapsed-realtime instant, five seconds after that moment, as the
     * first trigger time.
     */
    public static final long ALARM_TRIGGER_AT_TIME = SystemClock.elapsedRealtime() + 5000L;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_SEND_SMS = 10;
    private static final String GEOFENCE_REQ_ID = "My Geofence";
    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3,600,000, used as the expiration of each built
     * Geofence.
     */
    private static final long GEO_DURATION = 60 * 60 * 1000;
    /**
     * Request codes for the two child activities; onActivityResult switches on them to restart the
     * alarm and, for the distance screen, request a route.
     */
    static final int PLAYBACK_REQUEST = 1;
    static final int DISTANCE_REQUEST = 3;
    /**
     * Holds only the newest position, rebuilt on each successful live-status reply; img_close and
     * img_expand recenter the camera on its center. It is null until the first reply with records.
     */
    LatLngBounds.Builder Lastbounds;
    TextView animationText;
    Dialog driver_info;
    private Circle geoFenceLimits;
    private Marker geoFenceMarker;
    TextView text_latitude, licence_plate, text_temperature, heading_value, text_longitude,
            driver_name, title_info, title_immoblize, title_traffic,
            text_date, text_time, addresTextView, units, units_speed, tx_dc_time, tx_distance, tx_speed_value,
            units_temp, title_temperature, tx_data_error, tx_fuel_title, tx_fuel_value, driver_name_title, tx_odometer_value,
            call_driver, message_driver, tx_immbolize_map, tx_vehicle_address, address_value, status_code, tx_distance_today, tx_map_playback, travel_title,
            tx_driver_title_map;
    /**
     * Status text of the current record, set in prepareInfoView and used there to pick the status
     * color and the action bar subtitle.
     */
    public String code;
    ImageView img_traffic, img_needle, img_imobolize, img_close, ic_fuel_gauge, img_expand, ic_fuel_gauge_needle;
    LinearLayout title_playback, title_distance, screenshot, btn_dir_maps, camera_feature, call_driver_button, button_immobilize, message_driver_button, LayoutDistanceCalculator;
    Button bt_map_type;
    RelativeLayout rl_root;
    SupportMapFragment mapFragment;
    /**
     * Speed of the record last shown in the info view; the immobilize button refuses above 15, and
     * the screenshot dialog prints it.
     */
    public float speedKPH;
    CardView device_select_box;
    RecyclerView rv_combo_box;
    RecyclerView rv_map_top;
    RecyclerView.LayoutManager mLayoutManagerTop;
    RecyclerView.LayoutManager mLayoutManagerMiddle;
    RecyclerView.LayoutManager mLayoutManagerSort;
    /**
     * Icon lookup filled from Utility.prepareTravel; keys are an equipment type, optionally
     * followed by a status suffix, and values are drawable resource ids.
     */
    Map<String, Integer> vehicle_icons;
    /**
     * Position of the record last shown in the info view; showPath uses it as the route origin,
     * and onActivityResult asks for a route only once it is set.
     */
    LatLng source;
    public GoogleMap mMap;
    MarkerAnimation markerAnimation;
    /**
     * The single live vehicle marker, added on the first reply after the map is ready and then
     * moved in place.
     */
    Marker marker;
    Double tankCapacity;
    TextView title_address;
    String requestDeviceBody = null;
    /**
     * Current device id, read from the launching intent and replaced by every getEventDevice call.
     * When setLock switches devices, this also redirects the poller, the broadcast receiver and
     * every driver lookup.
     */
    String DeviceId = "";
    String description = "";
    /**
     * All records from the last live-status reply, in reply order; vehicle marker snippets are
     * indexes into this list.
     */
    ArrayList<EventRecordMore> eventRecordLesses = new ArrayList<>();
    /**
     * Last element of eventRecordLesses, treated as the current state. It starts as an empty
     * record so AdapterMapTop can be built before any data arrives.
     */
    EventRecordMore eventRecordLess = new EventRecordMore();
    ArrayList<LatLng> points = new ArrayList<>();
    /**
     * While false, the next successful reply moves the camera to the vehicle at zoom 15 and sets
     * it true; setLock and markerForGeofence clear it.
     */
    boolean zoom = false;
    /**
     * True once a live-status load has begun. getEventDevice shows the progress dialog only while
     * it is false, and the broadcast receiver reloads only while it is true.
     */
    boolean isRequestDone = false;
    /**
     * cameraRadius follows the zoom level in onCameraMove; width is the display width in pixels,
     * read in onCreate.
     */
    int cameraRadius = 50, width = 0;
    /**
     * Queue used only by getKms, created on first use and then reused.
     */
    RequestQueue requestQueues = null;
    /**
     * String copies of the shown position and summary. latSS and lonSS feed the directions button
     * and the clipboard; mapURL and vehicleDescScreenshot feed the screenshot text. All of them
     * stay empty until prepareInfoView has run.
     */
    public String vehicleDescScreenshot = "", speedSS = "", latSS = "", lonSS = "", mapURL = "";
    /**
     * Created on the main thread together with the activity, so the polling runnable runs there
     * and may touch views directly.
     */
    Handler ha = new Handler();
    boolean isSend = false;


    /**
     * Finds the current device in Utility.deviceDetails by a case-insensitive id match; when
     * several entries match, the last one wins. It returns true only when that entry's trimmed
     * deviceCode is exactly "mobile". No match leaves trackCode empty and gives false. Example: "
     * mobile " trims to "mobile" and returns true, while "Mobile" returns false because
     * contentEquals is case-sensitive.
     */
    public boolean isMobile() {
        boolean mobile = false;
        String trackCode = "";
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                trackCode = Utility.deviceDetails.get(i).deviceCode.trim();
            }
        }

        if (trackCode.contentEquals("mobile")) {
            mobile = true;
        }
        return mobile;
    }

    /**
     * Wraps the base context with Calligraphy so that views inflated from it get the library's
     * font handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Finds the views, wires the click handlers and asks for the map asynchronously. It then
     * registers the refresh receiver, arms the status alarm, starts the first load and schedules
     * the five-second poll. The whole body sits in one try block, so an exception at any step
     * skips the rest of the setup and is only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        markerAnimation = new MarkerAnimation();
        try {
            setContentView(R.layout.activity_maps);
            // The up arrow enabled here is handled as android.R.id.home in onOptionsItemSelected,
            // which opens Dashboard.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // Display width in pixels, taken from the default display's size.
            width = size.x;
            message_driver = (TextView) findViewById(R.id.message_driver);
            call_driver = (TextView) findViewById(R.id.call_driver);
            screenshot = (LinearLayout) findViewById(R.id.screenshot);
            bt_map_type = (Button) findViewById(R.id.bt_map_type);
            img_close = (ImageView) findViewById(R.id.img_map_close);
            ic_fuel_gauge = (ImageView) findViewById(R.id.ic_fuel_gauge);
            rl_root = (RelativeLayout) findViewById(R.id.rl_map_root);
            img_expand = (ImageView) findViewById(R.id.img_map_expand);
            rv_map_top = (RecyclerView) findViewById(R.id.rv_map_top);
            tx_vehicle_address = (TextView) findViewById(R.id.tx_vehicle_address);
            tx_data_error = (TextView) findViewById(R.id.tx_data_error);
            // Must be read before initComponents runs, because that method looks this id up in
            // Utility.deviceDetails to set the immobilize title and the driver name.
            DeviceId = getIntent().getStringExtra("deviceId");
            btn_dir_maps = (LinearLayout) findViewById(R.id.btn_dir_maps);
            btn_dir_maps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a directions URI with api=1 and the last shown coordinates as
                    // destination. Before any info view has been prepared, latSS and lonSS are
                    // empty and the destination is just a comma.
                    Uri.Builder direccion = new Uri.Builder().
                            scheme("https")
                            .authority("www.google.com")
                            .appendPath("maps")
                            .appendPath("dir")
                            .appendPath("")
                            .appendQueryParameter("api", "1")
                            .appendQueryParameter("destination", latSS + "," + lonSS);
                    // ACTION_VIEW lets the system pick an app that can open the directions URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, direccion.build()));
                }
            });
            LayoutDistanceCalculator = (LinearLayout) findViewById(R.id.LayoutDistanceCalculator);
            call_driver_button = (LinearLayout) findViewById(R.id.call_driver_button);
            camera_feature = (LinearLayout) findViewById(R.id.camera_feature);
            message_driver_button = (LinearLayout) findViewById(R.id.message_driver_button);

            ic_fuel_gauge_needle = (ImageView) findViewById(R.id.ic_fuel_gauge_needle);

            device_select_box = (CardView) findViewById(R.id.card_combo_box);
            rv_combo_box = (RecyclerView) findViewById(R.id.rv_combo_box);
            button_immobilize = (LinearLayout) findViewById(R.id.button_immobilize);
            tx_speed_value = (TextView) findViewById(R.id.tx_speed_value);
            tx_odometer_value = (TextView) findViewById(R.id.tx_odometer_value);
            // The top grid lays its items out in 8 columns; the device combo box uses a plain
            // vertical list.
            mLayoutManagerTop = new GridLayoutManager(this, 8);
            mLayoutManagerMiddle = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mLayoutManagerSort = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rv_combo_box.setLayoutManager(mLayoutManagerSort);
            rv_combo_box.setItemAnimator(new DefaultItemAnimator());
            rv_combo_box.addItemDecoration(new ItemSetDecoration(this, R.dimen.dimen_1dp));
            // The activity is passed both as context and as DeviceListener, so a device picked in
            // this list comes back through setLock.
            rv_combo_box.setAdapter(new MapSortAdapter(this, this));

            rv_map_top.setLayoutManager(mLayoutManagerTop);
            rv_map_top.setItemAnimator(new DefaultItemAnimator());
            rv_map_top.addItemDecoration(new ItemSetDecoration(this, R.dimen.dimen_1dp));
            rv_map_top.setNestedScrollingEnabled(false);
            // Starts with the empty eventRecordLess; the poller and getEventDevice install a new
            // adapter holding the current record.
            rv_map_top.setAdapter(new AdapterMapTop(eventRecordLess, this));
            mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            // mMap is assigned only when onMapReady runs, so code that runs before that, such as
            // an early reply, finds mMap null.
            mapFragment.getMapAsync(this);


            // Must run before the listeners below, because img_imobolize, title_playback and
            // title_distance are only assigned inside initComponents.
            initComponents();

            camera_feature.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.showAlert("Sorry, feature not supported by your hardware or account type. Please upgrade to premium account to avail ads-free services.", MapsActivity.this);
                }
            });

            message_driver_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDriverSMS();
                }
            });


            call_driver_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendDriverCall();
                }
            });

            // The screenshot button shows a dialog with a text summary of the vehicle.
            screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a new dialog on each click from the values prepareInfoView last
                    // stored, so it reflects the newest record shown.
                    final Dialog driver_info = new Dialog(MapsActivity.this);
                    driver_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    driver_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    driver_info.setContentView(R.layout.custom_screenshot);

                    TextView address_value = (TextView) driver_info.findViewById(R.id.address_value);
                    TextView heading_value = (TextView) driver_info.findViewById(R.id.heading_value);
                    TextView speed_value = (TextView) driver_info.findViewById(R.id.speed_value);
                    TextView description = (TextView) driver_info.findViewById(R.id.description);
                    TextView driverid = (TextView) driver_info.findViewById(R.id.driverid);
                    TextView driver_phone = (TextView) driver_info.findViewById(R.id.driver_phone);
                    ImageView img_close = (ImageView) driver_info.findViewById(R.id.img_close);

                    address_value.setText(vehicleDescScreenshot);
                    description.setText(licence_plate.getText().toString());
                    // Driver fields come from the entry whose id matches DeviceId
                    // case-insensitively; when no entry matches, both views keep their layout
                    // text.
                    for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                        if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                            if (Utility.deviceDetails.get(i).driverID != null && !Utility.deviceDetails.get(i).driverID.equalsIgnoreCase("")) {
                                driverid.setText("User: " + Utility.deviceDetails.get(i).driverID);
                            } else {
                                driverid.setText("User: Not Set");
                            }
                            if (Utility.deviceDetails.get(i).driverPhone != null && !Utility.deviceDetails.get(i).driverPhone.equalsIgnoreCase("")) {
                                // An all-digit number is shown only when it has at least 10
                                // digits; for example "98765" shows "Mob No: Not Set". Any other
                                // non-empty value, such as one containing a plus sign or spaces,
                                // is shown unchanged and without the prefix.
                                if (Utility.deviceDetails.get(i).driverPhone.matches("\\d*")) {
                                    String cleaned = PhoneNumberUtils.stripSeparators(Utility.deviceDetails.get(i).driverPhone);
                                    if (cleaned.length() >= 10) {
                                        driver_phone.setText("Mob No: " + Utility.deviceDetails.get(i).driverPhone);
                                    } else {
                                        driver_phone.setText("Mob No: Not Set");
                                    }
                                } else {
                                    driver_phone.setText(Utility.deviceDetails.get(i).driverPhone);
                                }
                            } else {
                                // A null or empty phone hides the phone line entirely.
                                driver_phone.setVisibility(View.GONE);
                            }
                        }
                    }
                    description.setText(licence_plate.getText().toString());
                    address_value.setText(vehicleDescScreenshot);
                    // Float.toString prints the raw float, so a speed of 42.5 shows "Speed: 42.5
                    // Kph".
                    speed_value.setText("Speed: " + Float.toString(speedKPH) + " Kph");
                    // heading_value here is the dialog's own view, so this line prefixes whatever
                    // text the screenshot layout gives it.
                    heading_value.setText("Heading: " + heading_value.getText().toString());
                    img_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            driver_info.dismiss();
                        }
                    });
                    driver_info.show();
                }
            });
            // Collapses the bottom panel, drops the map padding to zero and recenters on the
            // newest position. The zoom is kept but truncated to a whole level, so 15.8 becomes
            // 15. Before the first reply Lastbounds is null, and the catch absorbs the resulting
            // exception.
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        rl_root.setVisibility(View.GONE);
                        img_expand.setVisibility(View.VISIBLE);
                        mMap.setPadding(0, 0, 0, 0);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Lastbounds.build().getCenter(), (int) mMap.getCameraPosition().zoom));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Reopens the panel only when the last reply held records. It restores the same
            // 290-pixel bottom padding that onMapReady sets, which shifts the map's visible center
            // above the panel.
            img_expand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rl_root.getVisibility() == View.GONE && eventRecordLesses.size() > 0) {
                        rl_root.setVisibility(View.VISIBLE);
                        mMap.setPadding(0, 0, 0, 290);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Lastbounds.build().getCenter(), (int) mMap.getCameraPosition().zoom));
                        v.setVisibility(View.INVISIBLE);
                    } else {
                        Toast.makeText(MapsActivity.this, "No data for selected vehicle", Toast.LENGTH_LONG).show();
                    }
                }
            });
            bt_map_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopUp(v);
                }
            });

            // The immobilize button is gated by the last shown speed.
            img_imobolize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exactly 15 still opens the password dialog, while 15.1 is refused with a
                    // toast.
                    if (speedKPH > 15) {
                        Toast.makeText(MapsActivity.this, "Command cannot be sent as the current speed is more than 15km/h. Please try again later.", Toast.LENGTH_LONG).show();
                    } else {
                        showDialog();
                    }
                }
            });
            // Opens Playback with the device id and name, the equipment type, and the current
            // record's status, time, position and address. This activity finishes right after
            // starting it.
            title_playback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent playback = new Intent(MapsActivity.this, Playback.class);
                    playback.putExtra("deviceId", DeviceId);
                    playback.putExtra("devicename", description);
                    for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                        if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                            // If several entries match, the last one's equipment type is the one
                            // sent.
                            playback.putExtra("category", Utility.deviceDetails.get(i).equipmentType);
                        }
                    }
                    playback.putExtra("status", eventRecordLess.statusCode);
                    playback.putExtra("datetime", Utility.convertTimeStampNewSeconds(eventRecordLess.timestamp));
                    playback.putExtra("latitude", eventRecordLess.latitude);
                    playback.putExtra("longitude", eventRecordLess.longitude);
                    playback.putExtra("address", eventRecordLess.address);

                    startActivityForResult(playback, PLAYBACK_REQUEST);
                    finish();
                }
            });

            // Tapping the distance result hides it again; showPath is what makes it visible.
            LayoutDistanceCalculator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.INVISIBLE);
                }
            });
            title_distance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Demo is started for DISTANCE_REQUEST; when it returns, onActivityResult may
                    // call showPath.
                    Intent intent = new Intent(MapsActivity.this, Demo.class);
                    startActivityForResult(intent, DISTANCE_REQUEST);
                }
            });

            // Registered before the first load and unregistered in onDestroy.
            LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceive, new IntentFilter("refresh_status"));
            // Arms the repeating RefreshService alarm.
            runStatusCheck();
            // First load for the launching device; it shows the progress dialog because
            // isRequestDone starts false.
            getEventDevice(DeviceId);

            // Poll the live status of the selected device
            ha.postDelayed(
                    new Runnable() {
                        // Runs every 5 s on the main thread, the first time 5 s after onCreate.
                        // getEventDevice is asynchronous, so the checks below still see the record
                        // from the previous reply.
                        @Override
                        public void run() {
                            try {
                                getEventDevice(DeviceId);
                                if (eventRecordLess.speedKPH != null) {
                                    // The error banner is shown only when compareTimeStamps
                                    // returns true for the record's time and the speed parses
                                    // above zero; every other case hides it.
                                    if (Utility.compareTimeStamps(eventRecordLess.timestamp, MapsActivity.this)) {
                                        if (Float.parseFloat(eventRecordLess.speedKPH) > 0) {
                                            tx_data_error.setVisibility(View.VISIBLE);
                                        } else {
                                            tx_data_error.setVisibility(View.GONE);
                                        }
                                    } else {
                                        tx_data_error.setVisibility(View.GONE);
                                    }
                                }
                                // Rebuilds the top grid from the current record on every tick,
                                // even when no new reply has arrived since the last one.
                                rv_map_top.setAdapter(new AdapterMapTop(eventRecordLess, MapsActivity.this));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // On a ParseException a second load is started within the same
                                // tick.
                                getEventDevice(DeviceId);
                            }

                            // Reposting at the end keeps exactly one copy of this runnable queued.
                            ha.postDelayed(this, 5000);
                        }
                    }, 5000);
            // Lets this screen appear over the lock screen, turn the screen on and keep it on
            // while visible, and still allows locking while the screen stays on.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Asks for the account password before sending the immobilize command. The entry is compared
     * case-insensitively with Utility.password. A match calls createImmobilize; a mismatch shows
     * an error dialog whose Retry button calls this method again to build a fresh password dialog.
     */
    public void showDialog() {
        isSend = false;
        LayoutInflater inflater = LayoutInflater.from(this);
        View subView = inflater.inflate(R.layout.retry_password, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(subView);
        final EditText userInput = (EditText) subView.findViewById(R.id.password);

        builder.setCancelable(false)
                .setNegativeButton("Proceed",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (userInput.getText().toString().equalsIgnoreCase(Utility.password)) {
                                    dialog.dismiss();
                                    createImmobilize();
                                } else {
                                    dialog.dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MapsActivity.this);
                                    builder.setTitle("Error");
                                    builder.setMessage("The password you have entered is incorrect. \n \nPlease try again!");
                                    builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            showDialog();
                                        }
                                    });
                                    final AlertDialog alertDialogs = builder.create();
                                    // Dialog buttons exist only after the dialog is shown, so
                                    // getButton is called from the show listener rather than right
                                    // after create.
                                    alertDialogs.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface arg0) {
                                            alertDialogs.getButton(AlertDialog.BUTTON_NEGATIVE)
                                                    .setTextColor(ContextCompat.getColor(MapsActivity.this, R.color.companyBlue));
                                            alertDialogs.getButton(AlertDialog.BUTTON_POSITIVE)
                                                    .setTextColor(ContextCompat.getColor(MapsActivity.this, R.color.companyBlue));
                                        }
                                    });
                                    alertDialogs.show();
                                }
                            }
                        }

                ).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        // This local alertDialog shadows the field of the same name that showProgress and
        // getEventDevice use.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(MapsActivity.this, R.color.companyBlue));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(MapsActivity.this, R.color.companyBlue));


            }
        });
        alertDialog.show();

    }

    /**
     * Binds the panel views and sets fonts, titles and colors. It fills the immobilize title and
     * the driver name from the current device's entry. Because it reads DeviceId, it must run
     * after onCreate has taken the id from the intent.
     */
    void initComponents() {
        addresTextView = (TextView) findViewById(R.id.addresTextView);
        title_temperature = (TextView) findViewById(R.id.tx_temp_title);
        text_temperature = (TextView) findViewById(R.id.temp_value);
        text_date = (TextView) findViewById(R.id.value_date);
        text_time = (TextView) findViewById(R.id.value_time);
        licence_plate = (TextView) findViewById(R.id.text_licence_plate);
        status_code = (TextView) findViewById(R.id.status_code);
        units = (TextView) findViewById(R.id.units);
        units_speed = (TextView) findViewById(R.id.units_speed);
        units_temp = (TextView) findViewById(R.id.units_temp);
        tx_fuel_title = (TextView) findViewById(R.id.tx_fuel_title);
        tx_fuel_value = (TextView) findViewById(R.id.tx_fuel_value);
        img_imobolize = (ImageView) findViewById(R.id.img_imobolize);
        img_needle = (ImageView) findViewById(R.id.img_needle);
        img_traffic = (ImageView) findViewById(R.id.img_traffic);
        title_info = (TextView) findViewById(R.id.title_info);
        title_traffic = (TextView) findViewById(R.id.title_traffic);
        title_playback = (LinearLayout) findViewById(R.id.title_playback);
        title_distance = (LinearLayout) findViewById(R.id.title_distance);
        title_immoblize = (TextView) findViewById(R.id.title_immoblize);
        heading_value = (TextView) findViewById(R.id.heading_value);
        tx_dc_time = (TextView) findViewById(R.id.dc_time);
        tx_distance = (TextView) findViewById(R.id.dc_distance);
        driver_name_title = (TextView) findViewById(R.id.driver_name);
        TextView today_title = (TextView) findViewById(R.id.today_title);
        TextView speed_title = (TextView) findViewById(R.id.speed_title);
        TextView odometer_title = (TextView) findViewById(R.id.odometer_title);
        addresTextView.setSelected(true);

        String fontPath = "fonts/Cantarell-Bold.ttf";

        tx_distance_today = (TextView) findViewById(R.id.tx_distance_today);

        driver_name = (TextView) findViewById(R.id.driver_info);
        TextView status_sep = (TextView) findViewById(R.id.textView28);
        status_sep.setText("|");
        Utility.CantarellBold(this, text_time);
        licence_plate.setTextColor(Color.parseColor("#282828"));
        Typeface.createFromAsset(getAssets(), fontPath);
        // Placeholder title and subtitle, which prepareInfoView replaces with the device name and
        // status.
        getSupportActionBar().setTitle(Utility.applyToDashboard("License", this));
        getSupportActionBar().setSubtitle(Utility.applyToSubTitle("Status", this));
        title_info.setTextColor(Color.parseColor("#282828"));
        img_imobolize.setColorFilter(ContextCompat.getColor(this, R.color.companyWhite), PorterDuff.Mode.SRC_IN);
        // For the first device matching DeviceId, the trimmed dcsConfigString is compared with the
        // same four strings held in commands. The first or third string selects default_disarm,
        // and the second or fourth selects default_arm. Any other value leaves the layout's title.
        // The break means only the first match is used.
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                if (!Utility.deviceDetails.get(i).dcsConfigString.trim().equalsIgnoreCase("RELAY,1#")
                        && !Utility.deviceDetails.get(i).dcsConfigString.trim().equalsIgnoreCase("ARM<6906>")) {
                    if (Utility.deviceDetails.get(i).dcsConfigString.trim().equalsIgnoreCase("RELAY,0#")
                            || Utility.deviceDetails.get(i).dcsConfigString.trim().equalsIgnoreCase("DISARM<6906>")) {
                        title_immoblize.setText(getString(R.string.default_arm));
                    }
                } else {
                    title_immoblize.setText(getString(R.string.default_disarm));

                }
                break;
            }
        }

        // Unlike the loop above, this one does not break, so the last matching entry with a
        // non-empty driverID sets the name.
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                if (Utility.deviceDetails.get(i).driverID != null && !Utility.deviceDetails.get(i).driverID.equalsIgnoreCase(""))
                    driver_name.setText(Utility.deviceDetails.get(i).driverID);
            }
        }


        // Copies "lat,lon" of the last shown position; until prepareInfoView has run, the copied
        // text is just ",".
        addresTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = MapsActivity.this;
                Utility.setClipboard(getApplicationContext(), latSS + "," + lonSS);
                Toast.makeText(context, "Location copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });
        // Toggles the traffic layer and confirms with a toast; this needs mMap, which stays null
        // until onMapReady.
        img_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mMap.isTrafficEnabled()) {
                    mMap.setTrafficEnabled(true);
                    Toast.makeText(getApplicationContext(), "Traffic enabled", Toast.LENGTH_LONG).show();
                } else {
                    mMap.setTrafficEnabled(false);
                    Toast.makeText(getApplicationContext(), "Traffic disabled", Toast.LENGTH_LONG).show();
                }
            }
        });
        img_traffic.setColorFilter(ContextCompat.getColor(this, R.color.companyWhite), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Kept as fields so that onDestroy can cancel the alarm and stop the service.
     */
    AlarmManager alarmManager;
    Intent myIntent;
    PendingIntent pendingIntent;

    /**
     * Schedules RefreshService through a repeating ELAPSED_REALTIME_WAKEUP alarm, first at
     * ALARM_TRIGGER_AT_TIME and then every 60,000 ms. The PendingIntent uses request code 0 and no
     * flags, so later calls from onActivityResult match the same PendingIntent, and AlarmManager
     * replaces the earlier schedule instead of adding one.
     */
    void runStatusCheck() {
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        myIntent = new Intent(this, RefreshService.class);
        pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                ALARM_TRIGGER_AT_TIME, 60000, pendingIntent);
    }


    /**
     * Stores the map and installs this activity as the click, info-window and point-of-interest
     * handler. It also sets the same bottom padding that img_expand restores when the panel opens.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        mMap.setInfoWindowAdapter(this);
        mMap.setOnPoiClickListener(this);

        // The move-started and move-canceled handlers are empty; only onCameraMove does work.
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {

            }
        });

        mMap.setOnCameraMoveCanceledListener(new GoogleMap.OnCameraMoveCanceledListener() {
            @Override
            public void onCameraMoveCanceled() {

            }
        });

        // On each camera move, cameraRadius and the ground-overlay animation size are set from the
        // current zoom.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                try {
                    // Examples: zoom 17.3 gives 40, because the first test covers every zoom up to
                    // 18 inclusive. 18.5 gives 5, and 19 exactly is caught by the middle branch
                    // first and also gives 5. 25 gives 1, and only a zoom above 30 gives 50.
                    if (mMap.getCameraPosition().zoom <= 18) {
                        cameraRadius = 40;
                    } else {
                        if (mMap.getCameraPosition().zoom <= 19 && mMap.getCameraPosition().zoom >= 18) {
                            cameraRadius = 5;
                        } else if (mMap.getCameraPosition().zoom <= 30 && mMap.getCameraPosition().zoom >= 19) {
                            cameraRadius = 1;
                        } else {
                            cameraRadius = 50;
                        }
                    }

                    // The zoom is truncated before the switch, so 16.9 uses case 16 and size 180;
                    // levels below 15 or above 21 use 800.
                    switch ((int) mMap.getCameraPosition().zoom) {
                        case 15:
                            lastProgress = 270;
                            groundAnimation.setSize(lastProgress);
                            break;
                        case 16:
                            lastProgress = 180;
                            groundAnimation.setSize(lastProgress);
                            break;
                        case 17:
                            lastProgress = 50;
                            groundAnimation.setSize(lastProgress);
                            break;
                        case 18:
                            lastProgress = 36;
                            groundAnimation.setSize(lastProgress);
                            break;
                        case 19:
                            lastProgress = 16;
                            groundAnimation.setSize(lastProgress);
                            break;
                        case 20:
                            lastProgress = 8;
                            groundAnimation.setSize(lastProgress);
                            break;
                        case 21:
                            lastProgress = 8;
                            groundAnimation.setSize(lastProgress);
                            break;
                        default:
                            lastProgress = 800;
                            groundAnimation.setSize(lastProgress);
                            break;

                    }
                } catch (NullPointerException e) {

                }
            }
        });

        mMap.setPadding(0, 0, 0, 290);
    }

    /**
     * Size applied to groundAnimation by onCameraMove; the initial 500 holds only until the first
     * camera move.
     */
    int lastProgress = 500;
    /**
     * Queue for getEventDevice, created once and reused so that repeated polls share one queue.
     */
    RequestQueue requestQueue = null;
    /**
     * The same four strings that initComponents compares against dcsConfigString.
     */
    String[] commands = {"RELAY,1#", "RELAY,0#", "ARM<6906>", "DISARM<6906>"};
    int privatePosition = 0;

    /**
     * Unregisters the receiver, cancels the repeating alarm and stops RefreshService. It then
     * hands the marker to markerAnimation with (0, 0) as target and removes it, and clears pending
     * handler work before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceive);
        if (alarmManager != null || pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            stopService(myIntent);
        }
        LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
        LatLng latLng = new LatLng(0.0, 0.0);
        markerAnimation.animateMarkerToGB(marker, latLng, latLngInterpolator, true);
        if (marker != null) {
            marker.remove();
        }
        ha.removeCallbacks(null);
        ha.removeCallbacks(null);
        ha.removeMessages(0);
        ha.removeMessages(0);
        super.onDestroy();

    }

    /**
     * Back opens Dashboard with the stored account id and password, and this activity finishes
     * instead of returning to whatever started it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Dashboard.class);
        intent.putExtra("accountID", Utility.accountID);
        intent.putExtra("password", Utility.password);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    /**
     * Returning from either child activity restarts the repeating status alarm. A route is
     * requested only when a destination has been chosen and a vehicle position has been shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PLAYBACK_REQUEST:
                runStatusCheck();
                break;
            case DISTANCE_REQUEST:
                runStatusCheck();
                if (Utility.destination != null && source != null)
                    showPath();
        }
    }

    /**
     * Maps the chosen item's upper-cased title to a map type; for example "Satellite" matches
     * "SATELLITE". "TRAFFIC" only turns traffic on and leaves the map type as it is. Every chosen
     * title, matched or not, becomes the button label.
     */
    void showPopUp(View v) {
        PopupMenu popup = new PopupMenu(MapsActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_map_type, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getTitle().toString().toUpperCase()) {
                    case "TRAFFIC":
                        mMap.setTrafficEnabled(true);
                        break;
                    case "NONE":
                        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                        break;

                    case "HYBRID":
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    case "NORMAL":
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case "SATELLITE":
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case "TERRAIN":
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                }
                bt_map_type.setText(item.getTitle());
                return true;
            }
        });

        popup.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_menu, menu);
        return true;
    }

    /**
     * action_create_geozone reads the live marker's position, so it needs a marker created by a
     * successful getEventDevice reply. Every case falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_layout:
                showPopUp(bt_map_type);
                break;

            case R.id.action_geozones:
                chooseGeofence();
                break;

            case R.id.action_create_geozone:
                createGeozone(marker.getPosition());
                break;

            // The action bar's up arrow behaves like back: it opens Dashboard with the credentials
            // and finishes.
            case android.R.id.home:
                Intent intent = new Intent(this, Dashboard.class);
                intent.putExtra("accountID", Utility.accountID);
                intent.putExtra("password", Utility.password);

                startActivity(intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called through DeviceListener with an index into Utility.deviceDetails. It toggles the
     * selector card and takes that device's description. It also clears zoom and isRequestDone, so
     * the load for the new device shows progress and recenters the camera at zoom 15.
     */
    @Override
    public void setLock(int position) {
        if (device_select_box.getVisibility() == View.VISIBLE) {
            device_select_box.setVisibility(View.GONE);
        } else {
            device_select_box.setVisibility(View.VISIBLE);
        }
        description = Utility.deviceDetails.get(position).description;

        zoom = false;
        isRequestDone = false;
        // getEventDevice also makes this device id the new DeviceId.
        getEventDevice(Utility.deviceDetails.get(position).deviceID);
    }

    String driverPhone;

    /**
     * Uses the first entry matching DeviceId. A number needs at least 10 characters of any kind,
     * so a 9-character value is refused with an alert. Otherwise the SMS composer opens prefilled
     * with "Hi".
     */
    void sendDriverSMS() {
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                driverPhone = Utility.deviceDetails.get(i).driverPhone;
                break;
            }
        }
        if (driverPhone != null && !driverPhone.equalsIgnoreCase("") && driverPhone.length() >= 10) {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:" + driverPhone));
            smsIntent.putExtra("sms_body", "Hi");
            startActivity(smsIntent);
        } else {
            Utility.showAlert("The phone number is wrong or isn't set. Please check the information before proceeding.", this);
        }

    }

    /**
     * Same lookup and length rule as sendDriverSMS. ACTION_DIAL only opens the dialer with the
     * number filled in, so no call permission is needed.
     */
    void sendDriverCall() {
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                driverPhone = Utility.deviceDetails.get(i).driverPhone;
                break;
            }
        }
        if (driverPhone != null && !driverPhone.equalsIgnoreCase("") && driverPhone.length() >= 10) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", driverPhone, null));
            startActivity(callIntent);
        } else {
            Utility.showAlert("The phone number is wrong or isn't set. Please check the information before proceeding.", this);
        }

    }

    /**
     * POSTs device_id as a form parameter and shows the "message" field of the JSON reply as a
     * toast; a reply that is not JSON or lacks that field is only printed. The request goes
     * through RequestHandler's shared queue, not the activity's own queues.
     */
    void createImmobilize() {
        Toast.makeText(this, "Please wait..", Toast.LENGTH_SHORT).show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.server("https://tracking.example/api/sendImmobilizeCommand"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject data = null;
                        try {
                            data = new JSONObject(response);
                            Toast.makeText(MapsActivity.this, data.get("message").toString(), Toast.LENGTH_SHORT).show();
                            Log.e("Immobilize", response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("device_id", DeviceId);
                return params;
            }
        };


        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // Timeout 10,000 ms with one retry and multiplier 1.0. Volley adds timeout × multiplier
        // before retrying, so the retry waits 20,000 ms.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Number and text for the SMS composer opened from onRequestPermissionsResult.
     */
    String message, phoneNo;

    /**
     * Requests SEND_SMS only when it is not granted and no rationale is due; when a rationale is
     * due, nothing is requested.
     */
    protected void sendSMSMessage() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, MY_SEND_SMS);
            }
        }
    }

    public boolean smsPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * For MY_SEND_SMS the composer opens with phoneNo and message, whatever grantResults holds. An
     * ACTION_VIEW sms: intent hands the sending to another app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_SEND_SMS: {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:" + phoneNo));
                smsIntent.putExtra("sms_body", message);
                startActivity(smsIntent);
            }
        }
    }

    /**
     * Any tap on the map closes the device selector if it is open.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (device_select_box.getVisibility() == View.VISIBLE) {
            device_select_box.setVisibility(View.GONE);
        }
    }

    /**
     * Returning null keeps the default window frame and makes the map ask getInfoContents for the
     * content.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {


    }

    /**
     * Runs whenever a marker's window is shown, including the show-then-hide in getEventDevice, so
     * prepareInfoView refreshes the panel on every live-status reply.
     */
    @Override
    public View getInfoContents(Marker marker) {

        return prepareInfoView(marker);
    }

    /**
     * Builds the info-window content. For vehicle markers it also updates the action bar, the
     * bottom panel and the fields other actions read: source, latSS, lonSS, mapURL, speedKPH,
     * code, tankCapacity, fuelpercent and vehicleDescScreenshot. A vehicle marker's snippet is its
     * index into eventRecordLesses, and the one live marker keeps the snippet it was added with.
     */
    private View prepareInfoView(Marker marker) {
        LinearLayout info = new LinearLayout(this);
        LinearLayout.LayoutParams infoParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        info.setOrientation(LinearLayout.HORIZONTAL);
        info.setLayoutParams(infoParam);

        LinearLayout secondParamL = new LinearLayout(this);
        LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondParamL.setOrientation(LinearLayout.VERTICAL);
        secondParamL.setLayoutParams(secondParams);
        TextView textLatitude = new TextView(this);
        TextView textLongitude = new TextView(this);
        TextView vehicleDesc = new TextView(this);
        TextView dateValue = new TextView(this);
        TextView stutusValue = new TextView(this);
        TextView speedValue = new TextView(this);
        TextView addressValue = new TextView(this);
        TextView odometer = new TextView(this);
        TextView satelliteText = new TextView(this);
        Utility.Cantarell(this, textLatitude);
        Utility.Cantarell(this, textLongitude);
        Utility.CantarellBold(this, vehicleDesc);
        Utility.Cantarell(this, dateValue);
        Utility.Cantarell(this, stutusValue);
        Utility.Cantarell(this, speedValue);
        Utility.Cantarell(this, addressValue);
        Utility.Cantarell(this, odometer);
        Utility.Cantarell(this, satelliteText);

        TextView separator = new TextView(this);
        // A background-colored text view at text size 1 serves as a thin horizontal rule between
        // the title and the details.
        separator.setTextSize(1);
        separator.setBackgroundColor(ContextCompat.getColor(this, R.color.my_light_grey));

        textLatitude.setTextSize(12);
        textLongitude.setTextSize(12);
        dateValue.setTextSize(12);
        stutusValue.setTextSize(12);
        speedValue.setTextSize(12);
        addressValue.setTextSize(12);
        odometer.setTextSize(12);
        satelliteText.setTextSize(12);

        // A snippet of -1 marks a point of interest marker
        if (Integer.parseInt(marker.getSnippet()) != -1) {
            // Finds the device entry for the indexed record; registrationID is preferred as the
            // display name, and description is used when it is empty.
            for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                if (eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).deviceID.equalsIgnoreCase(Utility.deviceDetails.get(i).deviceID)) {
                    if (!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase("")) {
                        // Names longer than 12 characters are cut. A 15-character registrationID
                        // becomes its first 11 characters plus "..", 13 in all, while a long
                        // description is cut to 11 characters with no dots. A name of exactly 12
                        // characters is kept whole.
                        if (Utility.deviceDetails.get(i).registrationID.length() > 12) {
                            description = Utility.deviceDetails.get(i).registrationID.substring(0, 11).concat("..");
                        } else {
                            description = Utility.deviceDetails.get(i).registrationID;
                        }
                    } else {
                        if (Utility.deviceDetails.get(i).description.length() > 12) {
                            description = Utility.deviceDetails.get(i).description.substring(0, 11);

                        } else {
                            description = Utility.deviceDetails.get(i).description;
                        }
                    }
                    tankCapacity = Utility.deviceDetails.get(i).fuelCapacity;
                    // The action bar title shows the shortened name in upper case.
                    getSupportActionBar().setTitle(Utility.applyToDashboard(description.toUpperCase(), this));

                    vehicleDesc.setText(description.concat(" / "));

                    // The status text comes from the current record, eventRecordLess, while speed
                    // and odometer come from the indexed record.
                    code = eventRecordLess.statusVehicle;
                    speedKPH = Float.parseFloat(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).speedKPH);
                    // Odometer plus offset is converted through a double string and a float, and
                    // the int cast then truncates; for example 1234.7 + 10.0 gives 1244.
                    int odo = (int) Float.parseFloat(Double.toString(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).odometerKM + eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).OffsetKM));
                    tx_speed_value.setText(Float.toString(speedKPH));
                    tx_odometer_value.setText(Integer.toString(odo));
                    vehicleDesc.append(code);

                    // The four listed statuses pick a text color and every other status shows
                    // blue; status_code shows the status text in all cases.
                    switch (code) {
                        case "RUNNING":
                            status_code.setText(code);
                            vehicleDesc.setTextColor(getResources().getColor(R.color.app_green));
                            break;
                        case "STOPPED":
                            status_code.setText(code);
                            vehicleDesc.setTextColor(getResources().getColor(R.color.app_red));
                            break;
                        case "OVERSPEED":
                            status_code.setText(code);
                            vehicleDesc.setTextColor(getResources().getColor(R.color.app_orange));
                            break;
                        case "DETACHED":
                            status_code.setText(code);
                            vehicleDesc.setTextColor(getResources().getColor(R.color.app_violet));
                            break;
                        default:
                            status_code.setText(code);
                            vehicleDesc.setTextColor(getResources().getColor(R.color.app_blue));
                            break;
                    }

                    // The subtitle mirrors the status text just written to status_code.
                    getSupportActionBar().setSubtitle(Utility.applyToSubTitle(status_code.getText().toString(), this));
                    break;
                }
            }

            // A missing or empty address is replaced by a fixed message.
            String address = eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).address;
            if (address == null || address.equalsIgnoreCase("")) {
                address = "No address available to display";
            }
            addresTextView.setText(address);
            // source becomes the route origin for showPath.
            source = new LatLng(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).latitude,
                    eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).longitude);
            latSS = Double.toString(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).latitude);
            lonSS = Double.toString(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).longitude);
            // Builds a maps query on the same coordinates, which is embedded in the screenshot
            // summary.
            mapURL = "https://maps.google.com/maps?q=" + latSS + "," + lonSS;
            // "#.0000" rounds to four decimals and drops a leading zero, so 12.345678 gives
            // "12.3457" and 0.5 gives ".5000". boldText bolds only the label part.
            textLatitude.setText(boldText("Lat.: " + new DecimalFormat("#.0000").format(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).latitude), "Lat.:"), TextView.BufferType.SPANNABLE);
            textLatitude.append(boldText("  Lon.: " + new DecimalFormat("#.0000").format(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).longitude), "  Lon.:"));
            // The converted timestamp is split on "-": part 0 is the date and part 1 the time, so
            // the converted text must contain a "-".
            dateValue.setText(boldText("Date: " + Utility.convertTimeStampNewSeconds(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).timestamp).split("-")[0], "Date:"), TextView.BufferType.SPANNABLE);
            dateValue.append(boldText("    Time:" + Utility.convertTimeStampNewSeconds(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).timestamp).split("-")[1], "    Time:"));
            addressValue.setText(boldText("Address: " + address, "Address:"), TextView.BufferType.SPANNABLE);
            odometer.setText(boldText("Odometer: "
                    + new DecimalFormat("#.00").format(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).odometerKM + eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).OffsetKM) + " km", "Odometer:"), TextView.BufferType.SPANNABLE);

            // Rows are stacked in this order: title, rule, date, address, odometer, coordinates,
            // then the optional satellite line.
            secondParamL.addView(vehicleDesc);
            secondParamL.addView(separator);
            secondParamL.addView(dateValue);
            secondParamL.addView(addressValue);
            secondParamL.addView(odometer);
            secondParamL.addView(textLatitude);


            // The satellite line comes from the current record and is added only when its count
            // parses above zero.
            if (Integer.parseInt(eventRecordLess.satelliteCount) > 0) {
                satelliteText.setText(boldText("Satellite Count: " + eventRecordLess.satelliteCount, "Satellite Count:"), TextView.BufferType.SPANNABLE);
                secondParamL.addView(satelliteText);

            }

            // The panel date and time use convertTimeStampNew, not the Seconds variant, with the
            // same date-time split.
            String[] arrOfStr = Utility.convertTimeStampNew(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).timestamp).split("-");
            text_time.setText(arrOfStr[1]);
            text_date.setText(arrOfStr[0]);

            // AM or PM is chosen from the hour before the first colon; "09:15" gives 9 and " AM",
            // and "13:05" gives 13 and " PM". The time itself is left as returned.
            String hour = arrOfStr[1].split(":")[0];
            if (Integer.parseInt(hour) < 12) {
                text_time.setText(text_time.getText().toString().concat(" AM"));
            } else {
                text_time.setText(text_time.getText().toString().concat(" PM"));
            }
            licence_plate.setText(description);
            // setRotation takes degrees, so the needle points along the record's heading.
            img_needle.setRotation(Float.parseFloat(String.valueOf(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).heading)));


            img_needle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MapsActivity.this, heading_value.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            });

            // Summary reused by the screenshot dialog, built from the values set earlier in this
            // method.
            try {
                vehicleDescScreenshot = description + " | "
                        + status_code.getText() + " | Speed: " + Float.toString(speedKPH) + " kmph, on "
                        + arrOfStr[0] + " - "
                        + arrOfStr[1] + ", at " + address + ". Map URL: " + mapURL;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Mobile devices reuse the fuel views for battery percent, hide the immobilize button
            // and call the driver "User"; other devices get the layout's labels back.
            if (isMobile()) {
                tx_fuel_title.setText("BATTERY");
                units.setText("percent");
                driver_name_title.setText("User Name");
                button_immobilize.setVisibility(View.GONE);
                call_driver.setText("Call User");
                message_driver.setText("Message User");
                ic_fuel_gauge_needle.setImageResource(R.drawable.fuel_battery);
            } else {
                tx_fuel_title.setText("FUEL ");
                units.setText(" litres ");
                driver_name_title.setText("Driver ");
                button_immobilize.setVisibility(View.VISIBLE);
                call_driver.setText("Call Driver");
                message_driver.setText("Message Driver");
                ic_fuel_gauge_needle.setImageResource(R.drawable.ic_needle);
            }
            // "#.0" gives one decimal, so 12.36 shows "12.4".
            tx_fuel_value.setText(new DecimalFormat("#.0").format(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).fuelLevel));
            // The fuel fraction is scaled by 100 for the percentage toast; 0.42 becomes 42.0 and
            // is shown as "42.0 %".
            fuelpercent = eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).fuel * 100;
            // temp arrives as a string and must parse as a double; a degree sign is appended after
            // it.
            text_temperature.setText(new DecimalFormat("#.0").format(Double.parseDouble(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).temp)));
            text_temperature.append(Html.fromHtml("&#xb0;"));
            tx_fuel_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MapsActivity.this, new DecimalFormat("#.0").format(fuelpercent).concat(" %"), Toast.LENGTH_SHORT).show();
                }
            });

            if (rl_root.getVisibility() == View.GONE) {
                rl_root.setVisibility(View.VISIBLE);
            }
        } else {
            // Point-of-interest branch: it shows only the place name and five-decimal coordinates,
            // and changes no panel or shared fields.
            textLatitude.setText("Place Name: " + marker.getTitle());
            textLongitude.setText("Latitude: " + new DecimalFormat("#.00000").format(marker.getPosition().latitude));
            textLongitude.append("  Longitude: " + new DecimalFormat("#.00000").format(marker.getPosition().longitude));
            secondParamL.addView(textLatitude);
            secondParamL.addView(textLongitude);
        }
        info.addView(secondParamL);

        return info;
    }

    /**
     * Returns a color code for getBitmapFromVectorDrawable: 0 green, 1 red, 2 yellow, 3 orange,
     * and anything else blue. The status word is looked up in Utility.map by statusCode and
     * trimmed.
     */
    int getColorArrow(EventRecordMore ignitionRecord, EventRecordMore statusRecord) {

        String status = Utility.map.get(statusRecord.statusCode).trim();
        try {
            // A true result from compareTimeStamps wins over every status and gives 1, and a
            // ParseException also ends in 1. The next test groups as (ignition > 0 and Running) or
            // InMotion, so "InMotion" gives 0 whatever the ignition. "Stop" gives 1 with ignition
            // 0.0 and 2 with ignition above zero, and "Overspeed" or "Speeding" gives 3.
            if (Utility.compareTimeStamps(statusRecord.timestamp, this)) {
                return 1;
            } else if (Double.parseDouble(ignitionRecord.ignition) > 0 && status.equalsIgnoreCase("Running") || status.equalsIgnoreCase("InMotion"))
                return 0;

            else if (status.equalsIgnoreCase("Stop") && Double.parseDouble(ignitionRecord.ignition) == 0.0)
                return 1;

            else if (status.equalsIgnoreCase("Stop") && Double.parseDouble(ignitionRecord.ignition) > 0.0)
                return 2;

            else if (status.equalsIgnoreCase("Overspeed") || status.equalsIgnoreCase("Speeding"))
                return 3;
            else
                return 4;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 1;

    }

    /**
     * Colors the whole string with the given color resource.
     */
    SpannableStringBuilder getColorString(String colorString, int color) {
        SpannableStringBuilder colorChange = new SpannableStringBuilder();
        SpannableString strColor;
        strColor = new SpannableString(colorString);
        strColor.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), 0, colorString.length(), 0);
        colorChange.append(strColor);
        return colorChange;
    }

    /**
     * Bolds the first occurrence of replace inside boldText; replace must occur there, because an
     * indexOf of -1 would give an invalid span start. Example: ("Lat.: 12.3457", "Lat.:") bolds
     * characters 0 to 5.
     */
    SpannableStringBuilder boldText(String boldText, String replace) {
        SpannableStringBuilder boldedText = new SpannableStringBuilder();
        SpannableString strBold;
        strBold = new SpannableString(boldText);
        strBold.setSpan(new StyleSpan(Typeface.BOLD), boldText.indexOf(replace), boldText.indexOf(replace) + replace.length(), 0);
        boldedText.append(strBold);
        return boldedText;
    }

    /**
     * This overload differs from Activity.getString only by signature, so calls with a single
     * resource id still reach the Activity method. A color of 0 paints red, and any other value
     * paints app_orange.
     */
    SpannableStringBuilder getString(String colorString, int color) {
        SpannableStringBuilder colorChange = new SpannableStringBuilder();
        SpannableString strColor;
        strColor = new SpannableString(colorString);
        if (color == 0)
            strColor.setSpan(new ForegroundColorSpan(Color.RED), 0, colorString.length(), 0);
        else
            strColor.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_orange)), 0, colorString.length(), 0);
        colorChange.append(strColor);
        return colorChange;
    }

    /**
     * Paints the first endIndex characters dark grey; endIndex must not exceed the string length.
     */
    SpannableStringBuilder getLatLongString(String colorString, int endIndex) {
        SpannableStringBuilder colorChange = new SpannableStringBuilder();
        SpannableString strColor;
        strColor = new SpannableString(colorString);
        strColor.setSpan(new ForegroundColorSpan(Color.parseColor("#282828")), 0, endIndex, 0);
        colorChange.append(strColor);
        return colorChange;
    }

    /**
     * Fuel fraction × 100 from the last shown record, read by the fuel value's toast.
     */
    private double fuelpercent = 0.0;
    /**
     * title and colors are parallel arrays of 16 entries each, where colors[i] is the color
     * resource for title[i]; for example, index 4 pairs "SOS PRESSED" with app_sos.
     */
    private String[] title = {"", "RUNNING", "STOPPED", "OVERSPEED", "SOS PRESSED", "DETACHED", "DATA ISSUES", "IGNITION ON", "IGNITION OFF", "DOOR CLOSED", "DOOR OPENED", "SOS RELEASED", "AC ON", "AC OFF", "POWER RESTORED", "IDLE"};
    private int[] colors = {R.color.app_orange, R.color.app_green, R.color.app_red, R.color.app_orange, R.color.app_sos, R.color.app_violet, R.color.app_blue, R.color.app_green, R.color.app_red, R.color.app_green, R.color.app_red, R.color.app_green, R.color.app_blue, R.color.app_red, R.color.app_green, R.color.app_orange};


    /**
     * Adds a fully transparent marker at the place with snippet "-1", so prepareInfoView takes its
     * place branch. The window is anchored at the bottom center, over the point. Each click adds
     * another such marker.
     */
    @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {
        Marker poiMarker = mMap.addMarker(new MarkerOptions()
                .position(pointOfInterest.latLng)
                .title(pointOfInterest.name)
                .snippet("-1"));
        poiMarker.setAlpha(0.0f);
        poiMarker.setInfoWindowAnchor(0.5f, 1.0f);
        poiMarker.showInfoWindow();
    }

    /**
     * Progress dialog shared by showProgress and the getEventDevice callbacks.
     */
    AlertDialog alertDialog = null;

    /**
     * Creates and shows the progress dialog and keeps its message view in animationText, where
     * getEventDevice later writes a no-data message or a retry link. Back cancels it.
     */
    void showProgress() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MapsActivity.this);
        LayoutInflater inflater1 = getLayoutInflater();
        View subView1 = inflater1.inflate(R.layout.progress_layout, null);
        animationText = (TextView) subView1.findViewById(R.id.tx_msg_process);
        builder1.setView(subView1);
        alertDialog = builder1.create();
        // A transparent window background leaves only the layout's own drawing visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialog.setCancelable(true);

        alertDialog.show();
    }

    /**
     * This and the four builders below each color a whole string with one fixed app color: green,
     * red, orange, violet or blue.
     */
    SpannableStringBuilder getGreenString(String greenString) {
        SpannableStringBuilder colorChange = new SpannableStringBuilder();
        SpannableString strGreen;
        strGreen = new SpannableString(greenString);
        strGreen.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MapsActivity.this, R.color.app_green)), 0, greenString.length(), 0);
        colorChange.append(strGreen);
        return colorChange;
    }

    SpannableStringBuilder getRedString(String redString) {
        SpannableStringBuilder colorChange = new SpannableStringBuilder();
        SpannableString strRed;
        strRed = new SpannableString(redString);
        strRed.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MapsActivity.this, R.color.app_red)), 0, redString.length(), 0);
        colorChange.append(strRed);
        return colorChange;
    }

    SpannableStringBuilder getOrangeString(String orangeString) {
        SpannableStringBuilder colorChange = new SpannableStringBuilder();
        SpannableString strOrange;
        strOrange = new SpannableString(orangeString);
        strOrange.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MapsActivity.this, R.color.app_orange)), 0, orangeString.length(), 0);
        colorChange.append(strOrange);
        return colorChange;
    }

    SpannableStringBuilder getVioletString(String violetString) {
        SpannableStringBuilder colorChange = new SpannableStringBuilder();
        SpannableString strViolet;
        strViolet = new SpannableString(violetString);
        strViolet.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MapsActivity.this, R.color.app_violet)), 0, violetString.length(), 0);
        colorChange.append(strViolet);
        return colorChange;
    }

    SpannableStringBuilder getDefaultString(String defaultString) {
        SpannableStringBuilder colorChange = new SpannableStringBuilder();
        SpannableString strDefault;
        strDefault = new SpannableString(defaultString);
        strDefault.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MapsActivity.this, R.color.app_blue)), 0, defaultString.length(), 0);
        colorChange.append(strDefault);
        return colorChange;
    }

    /**
     * Loads a drawable, tints it for an arrow code using the same codes getColorArrow returns, and
     * draws it into an ARGB_8888 bitmap at its intrinsic size.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int arrow) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);

        // Before Lollipop the drawable is wrapped for compat tinting and mutated, so the color
        // filter does not change other users of the same drawable state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }
        switch (arrow) {
            case 1:
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.app_red), PorterDuff.Mode.SRC_IN);
                break;
            case 0:
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.app_green), PorterDuff.Mode.SRC_IN);
                break;
            case 2:
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.app_yellow), PorterDuff.Mode.SRC_IN);
                break;
            case 3:
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.app_orange), PorterDuff.Mode.SRC_IN);
                break;
            default:
                drawable.setColorFilter(ContextCompat.getColor(context, R.color.app_blue), PorterDuff.Mode.SRC_IN);
                break;
        }

        // createBitmap needs a positive intrinsic width and height, so the drawable must define
        // its own size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Asks for a zone name and a radius around latLng. An empty field gets an inline error and
     * keeps the dialog open. Otherwise geofenceWeb sends the zone and the dialog closes before the
     * server replies; the radius text must parse as an int.
     */
    void createGeozone(final LatLng latLng) {
        driver_info = new Dialog(this);
        driver_info.requestWindowFeature(Window.FEATURE_NO_TITLE);
        driver_info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        driver_info.setContentView(R.layout.custom_geofence);
        TextView geofence_title = (TextView) driver_info.findViewById(R.id.tx_geofence_title);
        final EditText edt_geoname = (EditText) driver_info.findViewById(R.id.edt_geoname);
        final EditText edt_radius = (EditText) driver_info.findViewById(R.id.edt_radius);
        Button bt_create = (Button) driver_info.findViewById(R.id.bt_create);
        ImageView close = (ImageView) driver_info.findViewById(R.id.img_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                driver_info.dismiss();
            }
        });
        bt_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edt_geoname.getText().toString().equalsIgnoreCase("")) {
                    edt_geoname.setError("Please enter a valid detail");
                } else if (edt_radius.getText().toString().equalsIgnoreCase("")) {
                    edt_radius.setError("Please enter a valid radius");
                } else {
                    geofenceWeb(edt_geoname.getText().toString(), latLng, Integer.parseInt(edt_radius.getText().toString()));
                    driver_info.dismiss();
                    Toast.makeText(getApplicationContext(), "Creating please wait.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        driver_info.show();

    }

    /**
     * Stores radius in GEOFENCE_RADIUS, which drawGeofence reads, and builds a circular Geofence
     * with the fixed request id, one-hour expiry and enter and exit transitions. Callers run
     * markerForGeofence, then this method, then drawGeofence, because drawing needs both the
     * marker and the radius.
     */
    private Geofence createGeofence(LatLng latLng, float radius) {
        GEOFENCE_RADIUS = radius;

        return new Geofence.Builder()
                .setRequestId(GEOFENCE_REQ_ID)
                .setCircularRegion(latLng.latitude, latLng.longitude, radius)
                .setExpirationDuration(GEO_DURATION)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER
                        | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Radius from the last createGeofence call, used in meters since CircleOptions.radius takes
     * meters.
     */
    private float GEOFENCE_RADIUS = 0;
    private final int GEOFENCE_REQ_CODE = 0;

    /**
     * Keeps one drawn zone: the previous circle is removed before a new one is added at
     * geoFenceMarker's position. The stroke uses alpha 50 and the fill alpha 100 out of 255.
     */
    private void drawGeofence() {
        if (geoFenceLimits != null)
            geoFenceLimits.remove();

        CircleOptions circleOptions = new CircleOptions()
                .center(geoFenceMarker.getPosition())
                .strokeColor(Color.argb(50, 70, 70, 70))
                .fillColor(Color.argb(100, 0, 46, 91))
                .radius(GEOFENCE_RADIUS);
        geoFenceLimits = mMap.addCircle(circleOptions);
    }

    /**
     * Replaces the hidden center marker for the zone and moves the camera there at zoom 14.
     * Clearing zoom makes the next live-status reply move the camera back to the vehicle at zoom
     * 15.
     */
    private void markerForGeofence(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .visible(false);
        if (mMap != null) {
            if (geoFenceMarker != null)
                geoFenceMarker.remove();
            geoFenceMarker = mMap.addMarker(markerOptions);
        }
        zoom = false;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
    }


    /**
     * Geozone dialog; getGeofence shows it once zones have arrived.
     */
    AlertDialog alertFence = null;

    /**
     * Two-level dialog. With requestSource 0 the radio group lists zone ids, and checking one
     * stores its index in fenceSelected. VIEW switches to requestSource 1 and lists the zone's ten
     * points; checking a point draws the zone there and closes the dialog. BACK at level 1
     * refetches the id list, and at level 0 it closes the dialog.
     */
    void chooseGeofence() {
        requestSource = 0;
        fenceSelected = -1;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View subView = inflater.inflate(R.layout.layout_geofence, null);
        builder.setView(subView);
        bt_back = (Button) subView.findViewById(R.id.bt_back);
        bt_view = (Button) subView.findViewById(R.id.bt_view);
        TextView title = (TextView) subView.findViewById(R.id.textView);
        rgp = (RadioGroup) subView.findViewById(R.id.radio_group);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Level-1 back rebuilds the id list from the server, because getGeofence only
                // appends buttons to the group cleared here.
                if (requestSource == 1) {
                    requestSource = 0;
                    rgp.removeAllViews();
                    getGeofence();
                    bt_view.setText("VIEW");
                    bt_view.setVisibility(View.VISIBLE);
                } else {
                    alertFence.dismiss();
                }
            }
        });
        // VIEW needs a zone checked first: fenceSelected is -1 until then, and the lookups below
        // use it as an index.
        bt_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bt_view.setVisibility(View.INVISIBLE);
                requestSource = 1;
                rgp.removeAllViews();

                // Each GeozoneModel carries ten numbered coordinate pairs. Button i shows pair i+1
                // as "lat/lon" at four decimals.
                for (int i = 0; i < 10; i++) {
                    RadioButton rb = new RadioButton(MapsActivity.this);

                    switch (i) {
                        case 0:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude1) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude1));
                            break;
                        case 1:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude2) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude2));

                            break;
                        case 2:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude3) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude3));
                            break;
                        case 3:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude4) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude4));

                            break;
                        case 4:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude5) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude5));

                            break;
                        case 5:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude6) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude6));

                            break;
                        case 6:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude7) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude7));

                            break;
                        case 7:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude8) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude8));
                            break;
                        case 8:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude9) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude9));
                            break;
                        case 9:
                            rb.setText(new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).latitude10) + "/" + new DecimalFormat("#.0000").format(geofenceData.get(fenceSelected).longitude10));
                            break;
                    }
                    // The tag is read back as the pair index when the button is checked.
                    rb.setTag(i);
                    rb.setTextColor(Color.BLACK);
                    rgp.addView(rb);
                }

                bt_view.setText("VIEW");
            }
        });

        rgp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // At level 0 the checked button's text is matched case-insensitively against
                // geozoneID; the last match wins.
                if (requestSource == 0) {
                    String wordForm = ((RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString();

                    for (int j = 0; j < geofenceData.size(); j++) {
                        if (wordForm.equalsIgnoreCase(geofenceData.get(j).geozoneID)) {
                            fenceSelected = j;
                        }
                    }
                } else if (requestSource == 1) {
                    // At level 1 the tag selects which coordinate pair becomes the zone center;
                    // the zone keeps its own radius.
                    RadioButton rb = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                    switch ((int) rb.getTag()) {
                        case 0:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude1, geofenceData.get(fenceSelected).longitude1));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude1, geofenceData.get(fenceSelected).longitude1),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();

                            break;
                        case 1:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude2, geofenceData.get(fenceSelected).longitude2));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude2, geofenceData.get(fenceSelected).longitude2),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();
                            break;

                        case 2:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude3, geofenceData.get(fenceSelected).longitude3));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude3, geofenceData.get(fenceSelected).longitude3),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();
                            break;

                        case 3:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude4, geofenceData.get(fenceSelected).longitude4));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude4, geofenceData.get(fenceSelected).longitude4),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();
                            break;
                        case 4:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude5, geofenceData.get(fenceSelected).longitude5));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude5, geofenceData.get(fenceSelected).longitude5),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();
                            break;
                        case 5:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude6, geofenceData.get(fenceSelected).longitude6));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude6, geofenceData.get(fenceSelected).longitude6),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();
                            break;
                        case 6:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude7, geofenceData.get(fenceSelected).longitude7));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude7, geofenceData.get(fenceSelected).longitude7),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();
                            break;
                        case 7:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude8, geofenceData.get(fenceSelected).longitude8));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude8, geofenceData.get(fenceSelected).longitude8),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();
                            break;
                        case 8:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude9, geofenceData.get(fenceSelected).longitude9));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude9, geofenceData.get(fenceSelected).longitude9),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();
                            break;

                        case 9:
                            markerForGeofence(new LatLng(geofenceData.get(fenceSelected).latitude10, geofenceData.get(fenceSelected).longitude10));
                            createGeofence(new LatLng(geofenceData.get(fenceSelected).latitude10, geofenceData.get(fenceSelected).longitude10),
                                    geofenceData.get(fenceSelected).radius);
                            drawGeofence();
                            break;
                    }

                    // Closes the dialog after drawing the zone and confirms with a toast.
                    alertFence.dismiss();
                    Toast.makeText(MapsActivity.this, "Geofence created at selected location ", Toast.LENGTH_LONG).show();
                }


            }
        });

        // setup a dialog window
        alertFence = builder.create();
        alertFence.setTitle(getString(R.string.geo_fence));
        // Fetches the zones; the reply fills rgp and shows alertFence.
        getGeofence();

    }


    /**
     * Asks the Distance Matrix service for one origin, source, and one destination,
     * Utility.destination, with the app's maps key, as in
     * "origins=10.5,20.25&destinations=11.0,21.5". A ZERO_RESULTS status shows a toast. Otherwise
     * each element's distance and duration text is written to the panel, so with several elements
     * the last one wins. An element without a "distance" object ends in a printed JSONException.
     */
    void showPath() {
        String origins = "origins=" + source.latitude + "," + source.longitude;
        String dest = "&destinations=" + Utility.destination.latitude + "," + Utility.destination.longitude;
        String key = "&key=" + getString(R.string.google_maps_key);
        // The URL base passes through Constants.server before the query string is appended.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, Constants.server("https://maps.googleapis.com/maps/api/distancematrix/json?") + origins + dest + key, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (response.optString("status").equalsIgnoreCase("ZERO_RESULTS")) {
                            Toast.makeText(MapsActivity.this, "No route found", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray rowsArray;
                            try {
                                rowsArray = response.getJSONArray("rows");
                                for (int i = 0; i < rowsArray.length(); i++) {
                                    JSONArray elements = rowsArray.getJSONObject(i).getJSONArray("elements");
                                    for (int j = 0; j < elements.length(); j++) {
                                        JSONObject distance = elements.getJSONObject(j);
                                        tx_distance.setText(distance.getJSONObject("distance").getString("text"));
                                        tx_dc_time.setText(distance.getJSONObject("duration").getString("text"));
                                        LayoutDistanceCalculator.setVisibility(View.VISIBLE);
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MapsActivity.this, "Failed to connect please exit or try again", Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

        };

        // A new queue is created for each call rather than reusing requestQueue.
        Volley.newRequestQueue(MapsActivity.this)
                .add(jsonObjectRequest);
    }

    /**
     * Reacts to the "refresh_status" local broadcast. It reloads only once a load has begun, which
     * also keeps the progress dialog from opening again.
     */
    private BroadcastReceiver mNotificationReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isRequestDone) {
                getEventDevice(DeviceId);
            }
        }
    };

    /**
     * Fetches the current status list for all devices, replaces Utility.eventDashboard, then
     * rebuilds and shows the device selector. An empty reply or a network error leaves everything
     * unchanged.
     */
    void getEventDevice() {
        final String requestDeviceBody = XMLRequest.getCurrentStatus("2010/03/1,00:00:01", Utility.getTodayDate(1), 1);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray readings = Utility.getData(response);
                        // eventDashboard is cleared before Gson returns a new list to replace it.
                        if (readings.length() != 0) {
                            if (Utility.eventDashboard.size() > 0) {
                                Utility.eventDashboard.clear();
                            }
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<EventRecordMore>>() {
                            }.getType();
                            Utility.eventDashboard = gson.fromJson(readings.toString(), listType);
                            rv_combo_box.setAdapter(new MapSortAdapter(MapsActivity.this, MapsActivity.this));
                            device_select_box.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            // getBody sends the XML built above for this request; later calls cannot change it.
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
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the map report for deviceId from Utility.getStartDate(1) to today and shows the
     * first row's odomdelta followed by " km". An empty odomdelta shows "0 km", and an empty reply
     * changes nothing.
     */
    void getKms(final String deviceId) {
        final String requestDeviceBody = XMLRequest.GetMapReportKms(Utility.getStartDate(1), Utility.getTodayDate(1), deviceId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray readings = Utility.getReportData(response);
                        if (readings.length() != 0) {
                            try {
                                if (readings.getJSONObject(0).getString("odomdelta").equalsIgnoreCase("")) {
                                    tx_distance_today.setText("0 km");
                                } else {
                                    tx_distance_today.setText(readings.getJSONObject(0).getString("odomdelta").concat(" km"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MapsActivity.this, "Server timeout, please try again", Toast.LENGTH_SHORT).show();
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
        // 20,000 ms timeout with one retry; with multiplier 1.0, Volley waits 40,000 ms on the
        // retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));
        if (requestQueues == null) {
            requestQueues = Volley.newRequestQueue(this);
            requestQueues.add(stringRequest);
        } else {
            requestQueues.add(stringRequest);
        }
    }

    /**
     * Animation that grows a GroundOverlay from zero to size meters wide while fading it out. At
     * interpolated time t the width is size × t and the transparency is t, where 0 is opaque and 1
     * invisible. Example: size 180 at t = 0.5 gives 90 m at half transparency.
     */
    public class RadiusAnimation extends Animation {
        private int size = 500;
        private GroundOverlay groundOverlay;

        public RadiusAnimation(GroundOverlay groundOverlay) {
            this.groundOverlay = groundOverlay;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            groundOverlay.setDimensions(size * interpolatedTime);
            groundOverlay.setTransparency(interpolatedTime);
        }

        /**
         * A new size takes effect on the next frame; onCameraMove sets it from the zoom level.
         */
        public void setSize(int size) {
            this.size = size;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

    /**
     * Main live-status load for one device. The first call after isRequestDone is cleared shows
     * the progress dialog, and later calls run quietly. The id becomes DeviceId at once and the
     * request body is built for it now. A reply updates records, marker and camera and then calls
     * getKms; a network error turns the progress text into a retry link.
     */
    void getEventDevice(final String deviceId) {


        if (!isRequestDone) {
            showProgress();
            isRequestDone = true;
        }
        System.gc();
        final String requestDeviceBody = XMLRequest.getFullLiveStatus("2010/03/1,00:00:01", Utility.getTodayDate(1), 1, deviceId);
        DeviceId = deviceId;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        JSONArray readings = Utility.getData(response);

                        if (groundOverlay != null) {
                            groundOverlay.remove();
                        }
                        // An empty reply leaves the marker and records unchanged. If the progress
                        // dialog is up, its text becomes a no-data message that closes the dialog
                        // when tapped; alertDialog exists once showProgress has run.
                        if (readings.length() == 0) {
                            if (alertDialog.isShowing()) {

                                animationText.setText(getString(R.string.no_data_vehicle));
                                animationText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        } else {
                            try {
                                // Closes the progress dialog once data arrives; a failure here is
                                // reported by toast and processing continues.
                                if (alertDialog.isShowing() && isRequestDone) {
                                    alertDialog.dismiss();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "Please wait, restoration in progress", Toast.LENGTH_SHORT).show();
                            }
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<EventRecordMore>>() {
                            }.getType();
                            // The last record of the reply becomes the current state, shown in the
                            // address line and the top grid.
                            eventRecordLesses = gson.fromJson(readings.toString(), listType);
                            tx_vehicle_address.setText(eventRecordLesses.get(eventRecordLesses.size() - 1).address);
                            eventRecordLess = eventRecordLesses.get(eventRecordLesses.size() - 1);
                            try {
                                // Unlike the poller, this path only turns the error banner on and
                                // never hides it.
                                if (Utility.compareTimeStamps(eventRecordLess.timestamp, MapsActivity.this)) {
                                    if (Float.parseFloat(eventRecordLess.speedKPH) > 0) {
                                        tx_data_error.setVisibility(View.VISIBLE);
                                    }
                                }
                                rv_map_top.setAdapter(new AdapterMapTop(eventRecordLess, MapsActivity.this));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            points.clear();
                            // One pass per record, each creating or moving the same marker, so
                            // with several records the marker ends at the last one.
                            for (int i = 0; i < eventRecordLesses.size(); i++) {
                                double lat = eventRecordLesses.get(i).latitude;
                                double lon = eventRecordLesses.get(i).longitude;
                                LatLng point = new LatLng(lat, lon);
                                MarkerOptions markerOptions = null;
                                try {
                                    int selector = 0;
                                    // selector stays 0 when no entry matches, so the first
                                    // device's equipment type is used.
                                    for (int s = 0; s < Utility.deviceDetails.size(); s++) {
                                        if (Utility.deviceDetails.get(s).deviceID.equalsIgnoreCase(DeviceId)) {
                                            selector = s;
                                            break;
                                        }
                                    }
                                    if (Utility.deviceDetails.size() > 0) {//Vehicle Icon Selector
                                        // The icon key is the equipment type plus a suffix for the
                                        // current record's status, applied to every record's
                                        // marker. For example, type "truck" with "STOPPED" or
                                        // "IGNITION OFF" looks up "truck_stop", and an unlisted
                                        // status looks up "truck" alone.
                                        String category = Utility.deviceDetails.get(selector).equipmentType;
                                        String condition = eventRecordLess.statusVehicle;
                                        vehicle_icons = Utility.prepareTravel();

                                        switch (condition) {
                                            case "RUNNING":
                                            case "STARTED RUNNING":
                                                markerOptions = new MarkerOptions()
                                                        .icon(BitmapDescriptorFactory.fromResource(vehicle_icons.get(category + "_inMotion")))
                                                        .rotation((float) eventRecordLesses.get(i).heading)
                                                        .flat(true);

                                                break;
                                            case "STOPPED":
                                                markerOptions = new MarkerOptions()
                                                        .icon(BitmapDescriptorFactory.fromResource(vehicle_icons.get(category + "_stop")))
                                                        .rotation((float) eventRecordLesses.get(i).heading)
                                                        .flat(true);
                                                break;
                                            case "OVERSPEED":
                                                markerOptions = new MarkerOptions()
                                                        .icon(BitmapDescriptorFactory.fromResource(vehicle_icons.get(category + "_overspeed")))
                                                        .rotation((float) eventRecordLesses.get(i).heading)
                                                        .flat(true);
                                                break;
                                            case "DATA ISSUES":
                                                markerOptions = new MarkerOptions()
                                                        .icon(BitmapDescriptorFactory.fromResource(vehicle_icons.get(category + "_noData")))
                                                        .rotation((float) eventRecordLesses.get(i).heading)
                                                        .flat(true);
                                                break;
                                            case "IGNITION ON":
                                                markerOptions = new MarkerOptions()
                                                        .icon(BitmapDescriptorFactory.fromResource(vehicle_icons.get(category + "_inMotion")))
                                                        .rotation((float) eventRecordLesses.get(i).heading)
                                                        .flat(true);
                                                break;
                                            case "IGNITION OFF":
                                                markerOptions = new MarkerOptions()
                                                        .icon(BitmapDescriptorFactory.fromResource(vehicle_icons.get(category + "_stop")))
                                                        .rotation((float) eventRecordLesses.get(i).heading)
                                                        .flat(true);
                                                break;
                                            case "DETACHED":
                                                markerOptions = new MarkerOptions()
                                                        .icon(BitmapDescriptorFactory.fromResource(vehicle_icons.get(category + "_inactive")))
                                                        .rotation((float) eventRecordLesses.get(i).heading)
                                                        .flat(true);
                                                break;
                                            default:
                                                markerOptions = new MarkerOptions()
                                                        .icon(BitmapDescriptorFactory.fromResource(vehicle_icons.get(category)))
                                                        .rotation((float) eventRecordLesses.get(i).heading)
                                                        .flat(true);
                                                break;
                                        }

                                    } else {
                                        // With no device details, the "truck" entry of
                                        // vehicle_icons is used.
                                        markerOptions = new MarkerOptions()
                                                .icon(BitmapDescriptorFactory.fromResource(vehicle_icons.get("truck")))
                                                .rotation((float) eventRecordLesses.get(i).heading)
                                                .flat(true);
                                    }

                                } catch (Exception e) {
                                    // Any failure while picking the icon, such as a missing key,
                                    // falls back to plain options with the default marker icon.
                                    e.printStackTrace();
                                    markerOptions = new MarkerOptions();
                                }
                                markerOptions.position(point);
                                markerOptions.title("Position");
                                markerOptions.anchor(0.4f, 0.7f);
                                // The snippet is the record index that prepareInfoView reads back;
                                // it is fixed when the marker is first added.
                                markerOptions.snippet(String.valueOf(i));


                                try {
                                    // mMap is null before onMapReady; the NullPointerException
                                    // that follows is caught below and opens the Play Services
                                    // store page.
                                    if (marker == null) {
                                        marker = mMap.addMarker(markerOptions);
                                        prevPoint = point;
                                    } else {

                                        try {
                                            // (0, 0) is the sentinel for "no previous point"; the
                                            // first fix records its position where the marker is
                                            // made. A real fix at exactly (0, 0) only records its
                                            // position and does not animate.
                                            if (prevPoint.equals(new LatLng(0.0, 0.0))) {
                                                prevPoint = point;
                                                Log.e("MA", "prev null, setting to current: " + prevPoint);
                                            }

                                            // Animate the existing marker only when the position has changed
                                            if (!prevPoint.equals(point)) {
                                                marker.setRotation((float) eventRecordLesses.get(i).heading);
                                                marker.setIcon(markerOptions.getIcon());
                                                LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
                                                markerAnimation.animateMarkerToGB(marker, point, latLngInterpolator, false);
                                                // The camera follows the new point at the current
                                                // zoom.
                                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, mMap.getCameraPosition().zoom));
                                            }
                                            prevPoint = point;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Showing the window makes the map call getInfoContents, and
                                    // so prepareInfoView, which refreshes the panel. Hiding it
                                    // right away keeps the window itself off the map; a new marker
                                    // is visible by default, so the hide normally runs.
                                    marker.showInfoWindow();
                                    if (marker.isVisible()) {
                                        marker.hideInfoWindow();
                                    }

                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                    Toast.makeText(MapsActivity.this, "Please update your Google Play Services and try again", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                                    startActivity(intent);
                                }
                            }

                            try {
                                double latitude = eventRecordLesses.get(eventRecordLesses.size() - 1).latitude;
                                double longitude = eventRecordLesses.get(eventRecordLesses.size() - 1).longitude;
                                LatLng latLng = new LatLng(latitude, longitude);
                                // The bounds hold only the newest point; img_close and img_expand
                                // use their center.
                                Lastbounds = new LatLngBounds.Builder();
                                Lastbounds.include(latLng);
                                // The first reply after zoom is cleared jumps to zoom 15 and turns
                                // on the map toolbar; later replies rely on the animated camera
                                // follow.
                                if (!zoom) {
                                    zoom = true;
                                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
                                    mMap.getUiSettings().setMapToolbarEnabled(true);
                                }
                            } catch (NullPointerException e) {
                                Toast.makeText(MapsActivity.this, "Please update your Google Play Services and try again", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                                startActivity(intent);
                            }
                        }
                        // Runs after every reply, with or without records.
                        getKms(DeviceId);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The retry link clears isRequestDone so the new attempt shows a fresh
                        // progress dialog, then closes the current dialog and reloads DeviceId.
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View textView) {
                                isRequestDone = false;
                                alertDialog.dismiss();
                                getEventDevice(DeviceId);
                            }
                        };
                        SpannableString no_connection = new SpannableString(getString(R.string.no_connection));
                        no_connection.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MapsActivity.this, R.color.companyLightBlue)), 0, no_connection.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        no_connection.setSpan(clickableSpan, 0, no_connection.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        animationText.setText(no_connection);
                        animationText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the
                        // view's own click listener also dismisses the dialog.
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
        // requestQueue is created once and reused. Each request waits 20,000 ms with one retry,
        // which Volley extends to 40,000 ms.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            requestQueue.add(stringRequest);
        } else {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            requestQueue.add(stringRequest);
        }

    }

    /**
     * Last position the marker was placed at or moved to, compared with each new point.
     */
    LatLng prevPoint = new LatLng(0, 0);
    /**
     * Removed at the start of every live-status reply.
     */
    GroundOverlay groundOverlay = null;
    /**
     * Resized from the zoom level in onCameraMove.
     */
    RadiusAnimation groundAnimation;
    RadioGroup rgp;
    Button bt_back;
    Button bt_view;

    /**
     * Zones from the last getGeofence reply, in reply order; fenceSelected indexes this list.
     */
    ArrayList<GeozoneModel> geofenceData = new ArrayList<>();
    /**
     * Kept in a field so getBody reads the body built by the latest getGeofence call when the
     * request is sent.
     */
    String requestDeviceFence = null;
    /**
     * requestSource is 0 while the dialog lists zone ids and 1 while it lists one zone's points.
     */
    int requestSource = 0, fenceSelected = -1;

    /**
     * Fetches all geozones, appends a radio button per zone id to rgp, and shows alertFence when
     * there is at least one. Buttons are only appended, so callers clear rgp before rebuilding it,
     * and chooseGeofence sets rgp before calling. Network errors are ignored.
     */
    void getGeofence() {
        requestDeviceFence = XMLRequest.GetGeofence();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray readings = Utility.getData(response);
                        if (readings.length() == 0) {
                            Toast.makeText(MapsActivity.this, "No geozone found", Toast.LENGTH_LONG).show();
                        } else {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<GeozoneModel>>() {
                            }.getType();
                            geofenceData = gson.fromJson(readings.toString(), listType);

                            for (int i = 0; i < geofenceData.size(); i++) {
                                RadioButton rb = new RadioButton(MapsActivity.this);
                                rb.setText(geofenceData.get(i).geozoneID);
                                rb.setTextColor(Color.BLACK);
                                rgp.addView(rb);

                            }

                            if (geofenceData.size() > 0) {
                                alertFence.show();
                            } else {
                                Toast.makeText(MapsActivity.this, "No geozone found", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestDeviceFence == null ? null : requestDeviceFence.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestDeviceFence, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/xml; charset=utf-8";
            }

        };
        // Add the request to the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);
        // 20,000 ms timeout with one retry on a queue created for this call.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        queue.add(stringRequest);

    }

    /**
     * Sends a new zone with its name, radius and center. A reply containing "OK0000" places the
     * marker, sets the radius and draws the circle in that order. One containing "DB0045" shows
     * "Record already exists", and anything else shows a failure toast. Network errors are
     * ignored.
     */
    void geofenceWeb(final String geozone, final LatLng latLng, final int radius) {
        final String requestDeviceBody = XMLRequest.createGeofence(geozone, radius, latLng.latitude, latLng.longitude);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.contains("OK0000")) {
                            MapsActivity.this.markerForGeofence(latLng);
                            MapsActivity.this.createGeofence(latLng, radius);
                            MapsActivity.this.drawGeofence();
                        } else if (response.contains("DB0045")) {
                            Toast.makeText(getApplicationContext(), "Record already exists", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Request failed please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
        // Add the request to the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(this);
        // 20,000 ms timeout with one retry, on a fresh queue for each call.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        queue.add(stringRequest);

    }
}
