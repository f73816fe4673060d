/*
 * Shows the latest position of every vehicle in the account on a Google map, refreshes them every
 * five seconds, and lets the user act on one selected vehicle. onCreate binds the views and asks
 * for the map. onMapReady then starts getEventDevice, which posts an XML query, turns the JSON
 * reply into eventRecordLesses with Gson, redraws clustered markers and fits the camera;
 * liveTracking repeats that fetch. Each marker's snippet is an index into eventRecordLesses, and
 * prepareInfoView uses it to fill the info bubble and the bottom panel, set DeviceId,
 * eventRecordLess, latSS/lonSS and source, and request today's kilometres. Playback, immobilize,
 * driver call/SMS, directions and showPath all read that selected-vehicle state.
 */
package in.midetec.fleet;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import in.midetec.Constants;
import in.midetec.R;
import in.midetec.RequestHandler;
import in.midetec.Utility;
import in.midetec.XMLRequest;
import in.midetec.adapters.AdapterMapTop;
import in.midetec.dashboard.Dashboard;
import in.midetec.interfaces.DeviceListener;
import in.midetec.mapview.Demo;
import in.midetec.mapview.Playback;
import in.midetec.models.EventRecordMore;
import in.midetec.utils.ItemSetDecoration;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own map callback target: map clicks, info-window building, info-window
 * clicks and point-of-interest clicks all arrive here once onMapReady registers them, and
 * DeviceListener adds setLock.
 */
public class FleetTracking extends AppCompatActivity implements OnMapReadyCallback,
        DeviceListener, GoogleMap.OnMapClickListener, GoogleMap.InfoWindowAdapter,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnPoiClickListener {

    /**
     * Null until onMapReady runs; the traffic button, the map-type popup and every network
     * callback that draws markers use it without a check, so they assume the map has already
     * loaded.
     */
    private GoogleMap mMap;

    /**
     * DeviceId is set by getEventDevice, and prepareInfoView replaces it whenever a vehicle's info
     * window is built; playback, immobilize, call and SMS all act on it. message is the SMS body
     * used after the SEND_SMS permission result.
     */
    String
            DeviceId = "",
            message;

    /**
     * Display name of the selected vehicle, cut to a short form in prepareInfoView and passed to
     * Playback as "devicename".
     */
    String description = "";

    /**
     * Fuel value of the selected record times 100, shown in a toast when the fuel reading is
     * tapped.
     */
    private double fuelpercent = 0;
    /**
     * Replaced by a new Gson list on every successful poll; marker and cluster-item snippets are
     * indexes into whichever list is current when they are read.
     */
    ArrayList<EventRecordMore> eventRecordLesses = new ArrayList<>();
    /**
     * Record of the selected vehicle; it starts empty, feeds the top grid adapter and supplies the
     * extras sent to Playback.
     */
    EventRecordMore eventRecordLess = new EventRecordMore();
    /**
     * Positions from the last poll, cleared and refilled on each successful response.
     */
    ArrayList<LatLng> points = new ArrayList<>();
    ArrayList<Marker> myMarkers = new ArrayList<>();

    Dialog immobilize_info;
    Dialog driver_info;

    String driverPhone;
    String phoneNo;

    /**
     * Bounds of all vehicles from the last successful poll, used to frame the camera.
     */
    LatLngBounds bounds;
    /**
     * Created while the activity is constructed on the main thread, so the polling runnable runs
     * on the main looper and may touch views directly.
     */
    Handler handler = new Handler();
    /**
     * The pending polling task; liveTracking removes it before posting a new one so that only one
     * loop is ever scheduled.
     */
    Runnable runnable;

    LinearLayout ln_immobilize, btn_dir_maps;
    Button bt_map_type;
    LinearLayout ln_playback, ln_driver;
    ImageView
            img_needle, img_traffic, img_imobolize,
            ic_fuel_gauge, img_expand, img_close, ic_fuel_gauge_needle;

    LinearLayout screenshot, button_immobilize, title_playback, title_distance;
    TextView
            text_latitude, text_longitude, text_date, text_time,
            status_code, units, text_temperature,
            licence_plate, units_speed, units_temp,
            title_info, title_immoblize, title_traffic, title_temperature,
            addresTextView,
            heading_value,
            driver_name,
            driver_name_title,
            tx_fuel_value,
            tx_fuel_title,
            tx_distance,
            tx_dc_time,
            tx_distance_today,
            tx_speed_value,
            tx_odometer_value;

    TextView tx_map_playback, tx_immbolize_map, tx_driver_title_map, address_value;

    LinearLayout
            LayoutDistanceCalculator,
            call_driver_button,
            camera_feature,
            message_driver_button;

    public String latSS = "", lonSS = "";
    RecyclerView rv_map_top;
    RecyclerView.LayoutManager mLayoutManagerTop;
    RecyclerView.LayoutManager mLayoutManagerMiddle;

    private ClusterManager<ClusterItems> mClusterManager;

    /**
     * Request codes that onActivityResult uses to tell a return from Playback apart from a return
     * from Demo.
     */
    final static int PLAYBACK_REQUEST = 1, DISTANCE_REQUEST = 3;

    /**
     * Screen width in pixels, read once in onCreate.
     */
    int width = 0;

    /**
     * isRun is set after the first camera fit, isVehicleSelected after a vehicle's info window was
     * built, and isRequestDone after the progress dialog was shown once.
     */
    boolean isRun = false,
            isVehicleSelected = false,
            isRequestDone = false;

    //  relay dcs config strings
    String[] commands = {"RELAY,1#", "RELAY,0#", "ARM<6906>", "DISARM<6906>"};
    /**
     * Reset each time the password prompt opens, so one correct password sends at most one
     * immobilize request per prompt.
     */
    boolean isSend = false;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_SEND_SMS = 10;

    TextView
            title_address,
            message_driver,
            call_driver,
            travel_title;

    RelativeLayout rl_root;

    int privatePosition = 0;
    /**
     * Sixteen status labels; index 0 is blank.
     */
    private String[] title = {"", "RUNNING", "STOPPED", "OVERSPEED", "SOS PRESSED",
            "DETACHED", "DATA ISSUES", "IGNITION ON", "IGNITION OFF", "DOOR CLOSED",
            "DOOR OPENED", "SOS RELEASED", "AC ON", "AC OFF", "POWER RESTORED", "IDLE",};

    /**
     * Sixteen colour resources that line up with title by index, for example index 1 RUNNING with
     * app_green and index 2 STOPPED with app_red.
     */
    private int[] colors = {R.color.app_orange, R.color.app_green,
            R.color.app_red, R.color.app_orange, R.color.app_sos,
            R.color.app_violet, R.color.app_blue, R.color.app_green, R.color.app_red,
            R.color.app_green, R.color.app_red, R.color.app_green,
            R.color.app_blue, R.color.app_red, R.color.app_green, R.color.app_orange};

    /**
     * Message view inside the current progress dialog; getEventDevice rewrites it with a no-data
     * notice or a retry link.
     */
    TextView animationText;

    /**
     * The progress dialog created by showProgress; showDialog uses a local variable of the same
     * name, so the password prompt never replaces this field.
     */
    AlertDialog alertDialog = null;

    /**
     * Scans every device entry, and the last entry whose deviceID matches DeviceId decides the
     * result. It returns true only when that entry's trimmed deviceCode is exactly "mobile" in
     * that case; with no match checkDevice stays empty and the result is false.
     */
    public boolean isMobile() {
        String checkDevice = "";
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                checkDevice = Utility.deviceDetails.get(i).deviceCode.trim();
            }
        }
        return checkDevice.contentEquals("mobile");
    }

    /**
     * Wrapping the base context lets Calligraphy apply its fonts to every view this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Assumes the theme supplies an action bar; getSupportActionBar would otherwise return
        // null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Typeface.createFromAsset(getAssets(), "fonts/Cantarell-Bold.ttf");
        // The title stays "Select Vehicle" until prepareInfoView replaces it with the chosen
        // vehicle's name.
        getSupportActionBar().setTitle(Utility.applyToDashboard("Select Vehicle", this));
        getSupportActionBar().setSubtitle(Utility.applyToSubTitle("Select Vehicle", this));

        //set width
        Display display = getWindowManager().getDefaultDisplay();
        // Display.getSize fills the Point with the usable screen size in pixels, and only its x
        // value is kept.
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        //init components before the map is ready
        message_driver = (TextView) findViewById(R.id.message_driver);
        call_driver = (TextView) findViewById(R.id.call_driver);
        bt_map_type = (Button) findViewById(R.id.bt_map_type);
        img_close = (ImageView) findViewById(R.id.img_map_close);
        ic_fuel_gauge = (ImageView) findViewById(R.id.ic_fuel_gauge);
        rl_root = (RelativeLayout) findViewById(R.id.rl_map_root);
        img_expand = (ImageView) findViewById(R.id.img_map_expand);
        rv_map_top = (RecyclerView) findViewById(R.id.rv_map_top);
        // tx_vehicle_address is a field declared further down in the class.
        tx_vehicle_address = (TextView) findViewById(R.id.tx_vehicle_address);
        title_playback = (LinearLayout) findViewById(R.id.title_playback);
        title_distance = (LinearLayout) findViewById(R.id.title_distance);
        ic_fuel_gauge_needle = (ImageView) findViewById(R.id.ic_fuel_gauge_needle);
        LayoutDistanceCalculator = (LinearLayout) findViewById(R.id.LayoutDistanceCalculator);
        call_driver_button = (LinearLayout) findViewById(R.id.call_driver_button);
        camera_feature = (LinearLayout) findViewById(R.id.camera_feature);
        message_driver_button = (LinearLayout) findViewById(R.id.message_driver_button);
        tx_speed_value = (TextView) findViewById(R.id.tx_speed_value);
        tx_odometer_value = (TextView) findViewById(R.id.tx_odometer_value);
        button_immobilize = (LinearLayout) findViewById(R.id.button_immobilize);
        screenshot = (LinearLayout) findViewById(R.id.screenshot);

        //hide live view functionality
        screenshot.setVisibility(View.GONE);

        btn_dir_maps = (LinearLayout) findViewById(R.id.btn_dir_maps);

        // Opens a directions search to the selected vehicle's coordinates; before any vehicle is
        // selected latSS and lonSS are empty, so the destination is only ",".
        btn_dir_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri.Builder builder = new Uri.Builder().scheme("https")
                        .authority("www.google.com")
                        .appendPath("maps")
                        .appendPath("dir")
                        .appendPath("")
                        .appendQueryParameter("api", "1")
                        .appendQueryParameter("destination", latSS + "," + lonSS);

                Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                startActivity(intent);
            }
        });


        // The top grid lays its items out in eight columns.
        mLayoutManagerTop = new GridLayoutManager(this, 8);
        mLayoutManagerMiddle = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        //set layout manager to the recycler views
        rv_map_top.setLayoutManager(mLayoutManagerTop);

        rv_map_top.setItemAnimator(new DefaultItemAnimator());
        // ItemSetDecoration adds spacing between grid items using the dimen_5dp size.
        rv_map_top.addItemDecoration(new ItemSetDecoration(this, R.dimen.dimen_5dp));

        rv_map_top.setNestedScrollingEnabled(false);
        // Bound first to the empty record; prepareInfoView binds a fresh adapter for each selected
        // vehicle.
        rv_map_top.setAdapter(new AdapterMapTop(eventRecordLess, this));

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync returns at once; onMapReady runs later on the main thread, and only then
        // does data loading start.
        mapFragment.getMapAsync(this);

        // Must run before the listeners below, because img_imobolize and driver_name are only
        // looked up inside initComponents; calling those setters first would throw a
        // NullPointerException.
        initComponents();
        // The details panel stays hidden until a vehicle is picked from the map.
        rl_root.setVisibility(View.GONE);

        camera_feature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.showAlert("Sorry, feature not supported by your hardware or account type. Please upgrade to premium account to avail ads-free services.", FleetTracking.this);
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

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rl_root.setVisibility(View.GONE);
                img_expand.setVisibility(View.VISIBLE);
            }
        });

        img_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel opens only when it is hidden and a vehicle has been selected;
                // otherwise the user gets the toast.
                if (rl_root.getVisibility() == View.GONE && isVehicleSelected) {
                    rl_root.setVisibility(View.VISIBLE);
                    view.setVisibility(View.INVISIBLE);
                } else {
                    Toast.makeText(FleetTracking.this, "Please select a vehicle", Toast.LENGTH_LONG).show();
                }
            }
        });

        bt_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopUp(view);
            }
        });

        // Opens the password prompt; the immobilize request is sent only after a correct password.
        img_imobolize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        title_playback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the selected vehicle's id, name and last record to Playback; category
                // comes from the last device entry that matches DeviceId.
                Intent intent = new Intent(FleetTracking.this, Playback.class);
                intent.putExtra("deviceId", DeviceId);
                intent.putExtra("devicename", description);

                for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                    if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {

                        intent.putExtra("category", Utility.deviceDetails.get(i).equipmentType);
                    }
                }

                intent.putExtra("status", eventRecordLess.statusCode);
                intent.putExtra("datetime", Utility.convertTimeStampNewSeconds(eventRecordLess.timestamp));
                intent.putExtra("latitude", eventRecordLess.latitude);
                intent.putExtra("longitude", eventRecordLess.longitude);
                intent.putExtra("address", eventRecordLess.address);

                // When Playback returns, onActivityResult calls liveTracking again.
                startActivityForResult(intent, PLAYBACK_REQUEST);
            }
        });

        // Shows the driverID of the entry whose deviceID matches the current DeviceId, but only
        // when it is non-null and non-empty; a later match overwrites an earlier one.
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId) && Utility.deviceDetails.get(i).driverID != null && !Utility.deviceDetails.get(i).driverID.equalsIgnoreCase("")) {
                driver_name.setText(Utility.deviceDetails.get(i).driverID);
            }
        }

        LayoutDistanceCalculator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the distance panel hides it; showPath makes it visible again when a new
                // result arrives.
                view.setVisibility(View.INVISIBLE);
            }
        });

        title_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // start demo activity
                Intent intent = new Intent(FleetTracking.this, Demo.class);
                // onActivityResult runs showPath for this request only when Utility.destination is
                // non-null.
                startActivityForResult(intent, DISTANCE_REQUEST);
            }
        });


    }

    /**
     * Builds the password prompt that guards immobilize. A wrong password closes it and opens an
     * error dialog whose Retry button calls showDialog again, so the user can loop until they
     * cancel.
     */
    public void showDialog() {

        // Each new prompt clears the send flag, so the Proceed handler below can send once.
        isSend = false;
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.retry_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.password);

        // "Proceed" sits in the negative-button slot and "Cancel" in the positive slot; the onShow
        // listeners colour both buttons.
        final AlertDialog alertDialog = builder.setCancelable(false)
                .setNegativeButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text is compared with Utility.password without regard to case.
                        if (userInput.getText().toString().equalsIgnoreCase(Utility.password)) {
                            dialog.dismiss();

                            //conditon to send immobilize
                            if (!isSend) {
                                createImmobilize();
                                isSend = true;
                            }
                        } else {
                            dialog.dismiss();
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FleetTracking.this);

                            alertDialogBuilder.setTitle("Error");
                            alertDialogBuilder.setMessage("The password you have entered is incorrect. \n \nPlease try again!");
                            alertDialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialogBuilder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showDialog();
                                }
                            });

                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                            .setTextColor(ContextCompat.getColor(FleetTracking.this, R.color.companyBlue));

                                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                            .setTextColor(ContextCompat.getColor(FleetTracking.this, R.color.companyBlue));
                                }
                            });

                            alertDialog.show();

                        }
                    }
                })
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();


        // AlertDialog buttons exist only once the dialog is shown, so their colour is set in
        // onShow and not right after create.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(FleetTracking.this, R.color.companyBlue));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(FleetTracking.this, R.color.companyBlue));
            }
        });


        alertDialog.show();
    }


    /**
     * Looks up the detail-panel views and wires the address-copy and traffic toggles; onCreate
     * relies on it to assign img_imobolize and driver_name before it uses them.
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
        title_playback = (LinearLayout) findViewById(R.id.title_playback);
        title_traffic = (TextView) findViewById(R.id.title_traffic);
        title_distance = (LinearLayout) findViewById(R.id.title_distance);
        title_immoblize = (TextView) findViewById(R.id.title_immoblize);
        heading_value = (TextView) findViewById(R.id.heading_value);
        tx_dc_time = (TextView) findViewById(R.id.dc_time);
        driver_name_title = (TextView) findViewById(R.id.driver_name);
        TextView today_title = (TextView) findViewById(R.id.today_title);
        TextView speed_title = (TextView) findViewById(R.id.speed_title);
        TextView odometer_title = (TextView) findViewById(R.id.odometer_title);
        tx_distance = (TextView) findViewById(R.id.dc_distance);

        // Applies the bold Cantarell font to the time value.
        Utility.CantarellBold(FleetTracking.this, text_time);

        // A TextView set to marquee ellipsizing scrolls only while it is selected.
        addresTextView.setSelected(true);

        driver_name = (TextView) findViewById(R.id.driver_info);
        tx_distance_today = (TextView) findViewById(R.id.tx_distance_today);
        TextView textView28 = (TextView) findViewById(R.id.textView28);
        // textView28 shows a "/" separator.
        textView28.setText("/");

        status_code.setAllCaps(true);
        licence_plate.setTextColor(Color.parseColor("#282828"));
        title_info.setTextColor(Color.parseColor("#282828"));

        // SRC_IN tints the icon's opaque pixels white.
        img_imobolize.setColorFilter(ContextCompat.getColor(this, R.color.companyWhite), PorterDuff.Mode.SRC_IN);

        addresTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies "lat,lon" of the selected vehicle; before a selection this copies only
                // ",".
                Utility.setClipboard(getApplicationContext(), latSS + "," + lonSS);
                Toast.makeText(getApplicationContext(), "Location copied to clipboard", Toast.LENGTH_SHORT).show();
            }
        });

        img_traffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the traffic layer on the loaded map and tells the user which state it is
                // now in.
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
     * Registers the click, info-window and POI callbacks on the loaded map. If
     * Utility.deviceDetails is empty, nothing is fetched and no polling starts.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMapClickListener(this);
        mMap.setInfoWindowAdapter(this);
        mMap.setOnPoiClickListener(this);
        if (Utility.deviceDetails.size() > 0) {
            // The first fetch uses the deviceId passed in the launching intent; later polls reuse
            // DeviceId.
            getEventDevice(getIntent().getStringExtra("deviceId"));
            liveTracking();
        }
    }

    /**
     * Matches the chosen menu title in upper case. TRAFFIC only switches the traffic layer on and
     * leaves the map type alone. A title that matches no case changes nothing on the map, but the
     * button still shows it.
     */
    void showPopUp(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_map_type, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getTitle().toString().toUpperCase()) {
                    case "NORMAL":
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case "TERRAIN":
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case "SATELLITE":
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case "TRAFFIC":
                        mMap.setTrafficEnabled(true);
                        break;
                    case "NONE":
                        mMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                        break;
                    case "HYBRID":
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    default:

                        break;
                }

                // The button label follows the last choice, whether it came from this button or
                // from the action-bar item.
                bt_map_type.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Schedules one fetch five seconds from now, and each run schedules the next, so polling
     * continues while Utility.deviceDetails is non-empty. The interval counts from when the
     * request is queued, not from when its response arrives.
     */
    void liveTracking() {

        // Removing the old runnable first keeps repeated calls, such as the one after Playback
        // returns, from starting a second loop.
        handler.removeCallbacks(runnable);
        runnable = new Runnable() {
            @Override
            public void run() {
                if (Utility.deviceDetails.size() > 0) {
                    getEventDevice(DeviceId);
                    liveTracking();
                }
            }
        };

        int refreshDelay = 5000; // time loop period is 5 seconds
        handler.postDelayed(runnable, refreshDelay);

    }


    @Override
    protected void onDestroy() {
        // Cancels the pending poll so that no fetch is posted after the activity is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Opens the dashboard with the account id and password extras, then finishes this activity.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, Dashboard.class);
        i.putExtra("accountID", Utility.accountID);
        i.putExtra("password", Utility.password);
        startActivity(i);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored; any return from Playback restarts polling.
        if (requestCode == PLAYBACK_REQUEST) {
            liveTracking();
        } else if (requestCode == DISTANCE_REQUEST && Utility.destination != null) {
            //code distance
            showPath();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fleet_menu, menu);
        return true;
    }

    /**
     * The home button goes to the dashboard the same way as back; both cases then fall through to
     * the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_layout:
                showPopUp(bt_map_type);
                break;
            case android.R.id.home:
                Intent i = new Intent(this, Dashboard.class);
                i.putExtra("accountID", Utility.accountID);
                i.putExtra("password", Utility.password);
                startActivity(i);
                finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches every vehicle's latest record and redraws the map. On success it rebuilds the marker
     * clusters and frames the camera. On an empty reply or a network error it only changes the
     * progress dialog text, and the markers from the last poll stay on the map.
     */
    void getEventDevice(final String deviceId) {

        // The progress dialog appears only for the first call and after a manual retry, which
        // clears isRequestDone; routine polls run without it.
        if (!isRequestDone) {
            showProgress();
            isRequestDone = true;
        }

        // XMLRequest.getAllVehicle builds the XML body from a fixed start timestamp and
        // Utility.getTodayDate(1).
        final String requestDeviceBody = XMLRequest.getAllVehicle("2010/03/1,00:00:01", Utility.getTodayDate(1), 1);
        // DeviceId is set before the request is sent, so later polls and the user actions use this
        // id even if the request fails.
        DeviceId = deviceId;

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Utility.getData turns the raw response into a JSONArray of records.
                        JSONArray jsonArray = Utility.getData(response);
                        // On an empty array the markers are left as they are; if the progress
                        // dialog is up, its text becomes the no-data message and tapping it closes
                        // the dialog.
                        if (jsonArray.length() == 0) {
                            if (alertDialog.isShowing()) {
                                animationText.setText(getString(R.string.no_data_vehicle));
                                animationText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                            }
                        } else {

                            if (alertDialog.isShowing() && isRequestDone) {
                                alertDialog.dismiss();
                            }

                            // This clears the old list object; the Gson result below then replaces
                            // the reference with a new one.
                            if (eventRecordLesses.size() > 0) {
                                eventRecordLesses.clear();
                            }

                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<EventRecordMore>>() {
                            }.getType();

                            // The TypeToken keeps the generic element type, so Gson can build
                            // EventRecordMore objects and not plain maps.
                            eventRecordLesses = gson.fromJson(jsonArray.toString(), listType);

                            // clear removes every marker on the map, including a marker placed by
                            // onPoiClick and any open info window.
                            mMap.clear();
                            points.clear();
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            HashMap<String, Marker> markers = new HashMap<>();

                            // A new ClusterManager and renderer are made on each poll, and the
                            // camera-idle and marker-click listeners are pointed at the new
                            // manager below.
                            mClusterManager = new ClusterManager<ClusterItems>(FleetTracking.this, mMap);
                            mClusterManager.setRenderer(new CustomCluster(FleetTracking.this, mMap, mClusterManager));

                            mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ClusterItems>() {
                                @Override
                                public boolean onClusterClick(Cluster<ClusterItems> cluster) {
                                    CameraUpdate cameraUpdate;
                                    // Zooms toward the cluster: below zoom 10 it jumps straight to
                                    // 10, otherwise it adds 2. For example, zoom 7 becomes 10 and
                                    // zoom 12 becomes 14. Returning true consumes the click.
                                    if (mMap.getCameraPosition().zoom < 10)
                                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng
                                                (cluster.getPosition().latitude, cluster.getPosition().longitude), 10);
                                    else
                                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng
                                                        (cluster.getPosition().latitude, cluster.getPosition().longitude),
                                                mMap.getCameraPosition().zoom + 2);
                                    mMap.animateCamera(cameraUpdate);
                                    return true;
                                }
                            });

                            mMap.setOnCameraIdleListener(mClusterManager);
                            mMap.setOnMarkerClickListener(mClusterManager);

                            for (int i = 0; i < eventRecordLesses.size(); i++) {

                                // Every record becomes one position, whether or not a matching
                                // device entry exists.
                                LatLng latLng = new LatLng(eventRecordLesses.get(i).latitude, eventRecordLesses.get(i).longitude);

                                MarkerOptions markerOptions;

                                // category and title come from the first device entry matching
                                // this record; title prefers registrationID and falls back to
                                // description.
                                String category = null, title = null;
                                for (int j = 0; j < Utility.deviceDetails.size(); j++) {
                                    if (Utility.deviceDetails.get(j).deviceID.equalsIgnoreCase(eventRecordLesses.get(i).deviceID)) {
                                        category = Utility.deviceDetails.get(j).equipmentType;
                                        if (!Utility.deviceDetails.get(j).registrationID.equalsIgnoreCase("")) {
                                            title = Utility.deviceDetails.get(j).registrationID;
                                        } else if (!Utility.deviceDetails.get(j).description.equalsIgnoreCase("")) {
                                            title = Utility.deviceDetails.get(j).description;
                                        }

                                        //custom marker
                                        final View markerView = getLayoutInflater()
                                                .inflate(R.layout.layout_licence_plate, null);

                                        ((TextView) markerView.findViewById(R.id.licence_map))
                                                .setText(title);

                                        IconGenerator mIconGenerator = new IconGenerator(FleetTracking.this);
                                        mIconGenerator.setBackground(ContextCompat.getDrawable(FleetTracking.this,
                                                android.R.color.transparent));
                                        mIconGenerator.setContentView(markerView);

                                        Bitmap icon = mIconGenerator.makeIcon();

                                        MarkerOptions marker = new MarkerOptions()
                                                .position(latLng)
                                                .snippet("-2")
                                                .anchor(0.5f, 0.3f)
                                                .icon(BitmapDescriptorFactory.fromBitmap(icon));
                                        break;
                                    }
                                }

                                //pick the marker icon by status
                                try {
                                    // Utility.map gives a status label for the statusCode, and
                                    // Utility.prepareTravel gives a drawable id for the key
                                    // category + "_inMotion", "_stop" or "_noData". An unknown
                                    // status code or key gives null, and the resulting
                                    // NullPointerException leads to the placeholder icon.
                                    if (Utility.map.get(eventRecordLesses.get(i).statusCode).trim().equalsIgnoreCase("InMotion")) {
                                        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(
                                                Utility.prepareTravel().get(category + "_" + "inMotion")));
                                    } else if (Utility.map.get(eventRecordLesses.get(i).statusCode).trim().equalsIgnoreCase("Stop")) {
                                        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(
                                                Utility.prepareTravel().get(category + "_" + "stop")));
                                    } else {
                                        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(
                                                Utility.prepareTravel().get(category + "_" + "noData")));
                                    }
                                } catch (NullPointerException e) {
                                    // The placeholder is drawn from a vector resource, which is
                                    // why it goes through getBitmapFromVectorDrawable.
                                    markerOptions = new MarkerOptions()
                                            .anchor(0.5f, 1.2f)
                                            .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(FleetTracking.this, R.drawable.ic_placeholder)));
                                }

                                // markerOptions is only read back for its position when building
                                // the bounds; the markers shown on the map come from the cluster
                                // manager.
                                markerOptions.position(latLng);
                                markerOptions.title("Position");
                                markerOptions.snippet(String.valueOf(i));

                                //cluster manager
                                mClusterManager.addItem(new ClusterItems(latLng.latitude, latLng.longitude, "Position", String.valueOf(i)));

                                points.add(latLng);
                                // The bounds are built from every record's position.
                                builder.include(markerOptions.getPosition());

                            }
                            // build needs at least one included point, which holds here because
                            // the array was non-empty.
                            bounds = builder.build();
                            CameraUpdate cu;
                            // The padding is 12% of the screen height; for a screen 2000 pixels
                            // high it is 240 pixels on each side.
                            int padding = (int) (0.12 * getResources().getDisplayMetrics().heightPixels);
                            cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

                            // Only the first successful poll frames all vehicles; later polls
                            // animate to the current zoom, so the user's pan and zoom are kept.
                            if (!isRun) {
                                mMap.animateCamera(cu);
                                isRun = true;
                            } else {
                                mMap.animateCamera(CameraUpdateFactory.zoomTo(mMap.getCameraPosition().zoom));
                            }

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Turns the progress dialog text into a link. Tapping it clears
                        // isRequestDone, closes the dialog and calls getEventDevice again, which
                        // then shows a new progress dialog.
                        String text = getString(R.string.no_connection);
                        SpannableString ss = new SpannableString(text);

                        ss.setSpan(new ForegroundColorSpan(ContextCompat.
                                getColor(FleetTracking.this, R.color.companyLightBlue)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ss.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                isRequestDone = false;
                                alertDialog.dismiss();
                                getEventDevice(DeviceId);
                            }
                        }, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set click span here

                        animationText.setText(ss);
                        animationText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        // LinkMovementMethod is what passes taps to the ClickableSpan; without it
                        // the span does not react.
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

        // Waits 20 seconds, retries once, and keeps the same timeout on the retry because the
        // backoff multiplier is 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1,
                1.0f));

        // The queue is created on first use and reused for every later poll.
        if (requestQueues == null) {
            requestQueues = Volley.newRequestQueue(this);
            requestQueues.add(stringRequest);
        } else {
            requestQueues.add(stringRequest);
        }

    }


    //create new immobilise
    void createImmobilize() {

        Toast.makeText(FleetTracking.this, "Please wait..", Toast.LENGTH_SHORT).show();
        StringRequest request = new StringRequest(Request.Method.POST, Constants.server("https://tracker-api.example/api/sendImmobilizeCommand"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // JSONObject.get throws JSONException when "message" is missing, and the catch
                    // below handles it.
                    Toast.makeText(FleetTracking.this, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                    Log.e("Immobilize", jsonObject.get("message").toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //displaying the error message
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                error.printStackTrace();


            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("device_id", DeviceId);

                return params;
            }
        };

        // Waits 10 seconds and uses Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Uses the queue shared through RequestHandler, not the activity's own queues.
        RequestHandler.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Requests SEND_SMS only when it is not granted and no rationale is due; if permission is
     * already granted, or a rationale is due, it does nothing.
     */
    protected void sendSMSMessage() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.SEND_SMS)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_SEND_SMS);
            }
        }

    }

    /**
     * True only when SEND_SMS is currently granted.
     */
    public boolean smsPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On the SMS request code it opens the messaging app with phoneNo and message, whether or not
     * the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_SEND_SMS: {
                String phoneNumber = phoneNo;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:" + phoneNumber));
                intent.putExtra("sms_body", message);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * A snippet below -1, such as the "-2" tag, gets a full custom window. Returning null for
     * others makes the map call getInfoContents, which covers POI markers ("-1") and vehicle index
     * snippets. A snippet that is not a number throws NumberFormatException.
     */
    @Override
    public View getInfoWindow(Marker marker) {

        if (marker.getSnippet() != null) {
            if (Integer.parseInt(marker.getSnippet()) < -1) {
                return prepareInfoView(marker);
            }
            return null;
        }
        return null;

    }

    @Override
    public View getInfoContents(Marker marker) {
        return prepareInfoView(marker);
    }

    /**
     * Builds the info bubble and, for a vehicle marker, selects that vehicle. It updates DeviceId,
     * eventRecordLess, description, latSS/lonSS and source, fills the bottom panel and action bar,
     * and starts getKms. A marker without a snippet returns null, so the map shows no window for
     * it.
     */
    private View prepareInfoView(Marker marker) {
        if (marker.getSnippet() == null) {
            LinearLayout info = new LinearLayout(FleetTracking.this);
            info.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            info.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout info_layout = new LinearLayout(FleetTracking.this);
            info_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            info_layout.setOrientation(LinearLayout.VERTICAL);
            TextView text2 = new TextView(FleetTracking.this);
            text2.setText("Number indicates total vehicles");
            text2.setTextSize(12);
            info_layout.addView(text2);


            info.addView(info_layout);
            return null;
        } else {
            LinearLayout info = new LinearLayout(FleetTracking.this);
            info.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            info.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout info_layout = new LinearLayout(FleetTracking.this);
            info_layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            info_layout.setOrientation(LinearLayout.VERTICAL);

            TextView text2 = new TextView(FleetTracking.this);
            TextView divider = new TextView(FleetTracking.this);
            TextView position = new TextView(FleetTracking.this);
            TextView title = new TextView(FleetTracking.this);
            TextView dateTime = new TextView(FleetTracking.this);
            TextView distance = new TextView(FleetTracking.this);
            TextView fuel = new TextView(FleetTracking.this);
            TextView address = new TextView(FleetTracking.this);
            TextView odometer = new TextView(FleetTracking.this);
            TextView satellite = new TextView(FleetTracking.this);

            Utility.Cantarell(FleetTracking.this, text2);
            Utility.Cantarell(FleetTracking.this, position);
            Utility.CantarellBold(FleetTracking.this, title);
            Utility.Cantarell(FleetTracking.this, dateTime);
            Utility.Cantarell(FleetTracking.this, distance);
            Utility.Cantarell(FleetTracking.this, fuel);
            Utility.Cantarell(FleetTracking.this, address);
            Utility.Cantarell(FleetTracking.this, odometer);
            Utility.Cantarell(FleetTracking.this, satellite);

            divider.setTextSize(1);
            divider.setBackgroundColor(ContextCompat.getColor(FleetTracking.this, R.color.my_light_grey));


            text2.setTextSize(12);
            position.setTextSize(12);
            dateTime.setTextSize(12);
            distance.setTextSize(12);
            fuel.setTextSize(12);
            address.setTextSize(12);
            odometer.setTextSize(12);
            satellite.setTextSize(12);

            // Any snippet other than -1 is treated as an index into eventRecordLesses; a snippet
            // of -1 takes the point-of-interest branch below.
            if (Integer.parseInt(marker.getSnippet()) != -1) {
                for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                    // Looks for the device entry of the record at this index; if no entry matches,
                    // the selection fields and title stay as they were.
                    if (eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).deviceID.equalsIgnoreCase(Utility.deviceDetails.get(i).deviceID)) {
                        DeviceId = eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).deviceID;
                        eventRecordLess = eventRecordLesses.get(Integer.parseInt(marker.getSnippet()));
                        if (!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase("")) {
                            // Names longer than 12 characters are cut to their first 11. A
                            // 15-character registrationID becomes 11 characters plus "..", 13 in
                            // all; a long description is cut without the dots.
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

                        getSupportActionBar().setTitle(Utility.applyToDashboard(description.toUpperCase(), this));
                        title.setText(description.concat(" / "));
                        String state = eventRecordLess.statusVehicle;

                        // speedKPH is stored as text and parsed to float. Odometer plus offset is
                        // cut to whole kilometres, so 1234.9 + 10.2 gives 1245.
                        float v = Float.parseFloat(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).speedKPH);
                        int kms = (int) Float.parseFloat(Double.toString(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).odometerKM + eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).OffsetKM));
                        tx_speed_value.setText(Float.toString(v));
                        tx_odometer_value.setText(Integer.toString(kms));
                        title.append(state);
                        // Colours the bubble title by state: STOPPED red, RUNNING green, OVERSPEED
                        // orange, DETACHED violet, and any other state blue. The status label
                        // always shows the raw state.
                        switch (state) {
                            case "STOPPED": {
                                status_code.setText(state);
                                title.setTextColor(getResources().getColor(R.color.app_red));

                            }
                            break;
                            case "RUNNING": {
                                status_code.setText(state);
                                title.setTextColor(getResources().getColor(R.color.app_green));

                            }
                            break;
                            case "OVERSPEED": {
                                status_code.setText(state);
                                title.setTextColor(getResources().getColor(R.color.app_orange));

                            }
                            break;

                            case "DETACHED": {
                                status_code.setText(state);
                                title.setTextColor(getResources().getColor(R.color.app_violet));

                            }
                            break;
                            default: {
                                status_code.setText(state);
                                title.setTextColor(getResources().getColor(R.color.app_blue));
                            }
                            break;
                        }

                        // The subtitle repeats the status text just written above.
                        getSupportActionBar().setSubtitle(Utility.applyToSubTitle(status_code.getText().toString(), this));
                        break;
                    }
                }
                // A null or empty address is replaced by a fixed notice, both in the panel and in
                // the bubble.
                String address_value = eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).address;
                if (address_value == null || address_value.equalsIgnoreCase("")) {
                    address_value = "No address available to display";
                }
                addresTextView.setText(address_value);
                // latSS and lonSS feed the directions button and the clipboard copy; source is the
                // origin that showPath uses.
                latSS = Double.toString(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).latitude);
                lonSS = Double.toString(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).longitude);
                source = new LatLng(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).latitude, eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).longitude);

                // "#.0000" keeps four decimals and drops a leading zero: 12.34567 becomes
                // "12.3457" and 0.5 becomes ".5000".
                text2.setText(boldText("Lat.: " + new DecimalFormat("#.0000").format(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).latitude), "Lat.:"), TextView.BufferType.SPANNABLE);
                text2.append(boldText("  Lon.: " + new DecimalFormat("#.0000").format(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).longitude), "  Lon.:"));

                // Assumes convertTimeStampNewSeconds returns date and time joined by one "-"; part
                // 0 is the date and part 1 the time.
                dateTime.setText(boldText("Date: " + Utility.convertTimeStampNewSeconds(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).timestamp).split("-")[0], "Date:"), TextView.BufferType.SPANNABLE);
                dateTime.append(boldText("   Time:" + Utility.convertTimeStampNewSeconds(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).timestamp).split("-")[1], "   Time:"));
                address.setText(boldText("Address: " + address_value, "Address:"), TextView.BufferType.SPANNABLE);
                odometer.setText(boldText("Odometer: " + new DecimalFormat("#.00").format(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).odometerKM + eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).OffsetKM) + " km", "Odometer:"), TextView.BufferType.SPANNABLE);


                info_layout.addView(title);
                info_layout.addView(divider);
                info_layout.addView(dateTime);
                info_layout.addView(address);
                info_layout.addView(odometer);
                info_layout.addView(text2);
                // satelliteCount is text; the line is added only when it parses to more than zero.
                if (Integer.parseInt(eventRecordLess.satelliteCount) > 0) {
                    satellite.setText(boldText("Satellite Count: " + eventRecordLess.satelliteCount, "Satellite Count:"), TextView.BufferType.SPANNABLE);
                    info_layout.addView(satellite);
                }
                // Once set, this lets the expand button reopen the panel.
                isVehicleSelected = true;


                // The AM/PM suffix follows the hour before the first ":" but the digits are not
                // changed, so hour 09 gets AM and hour 14 gets PM.
                String[] time = Utility.convertTimeStampNew(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).timestamp).split("-");
                text_time.setText(time[1]);
                text_date.setText(time[0]);

                if (Integer.parseInt(time[1].split(":")[0]) < 12) {
                    text_time.setText(text_time.getText().toString().concat(" AM"));
                } else {
                    text_time.setText(text_time.getText().toString().concat(" PM"));
                }

                //device name
                licence_plate.setText(description);

                //bind angle
                img_needle.setRotation(Float.parseFloat(String.valueOf(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).heading)));

                //set event on the angle
                img_needle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(FleetTracking.this, heading_value.getText().toString(), Toast.LENGTH_SHORT).show();
                    }
                });


                //for mobile devices
                if (isMobile()) {
                    // Mobile devices show battery instead of fuel, user instead of driver, and
                    // have no immobilize button; every other device gets the vehicle labels.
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

                // Formatting with US symbols keeps "." as the decimal separator, so the
                // parseDouble calls below can read the text back; 42.26 becomes "42.3".
                tx_fuel_value.setText(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).fuelLevel));
                // temp is stored as text; it is parsed, shown with one decimal, and followed by a
                // degree sign.
                text_temperature.setText(new DecimalFormat("#.0").format(Double.parseDouble(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).temp)));
                text_temperature.append(Html.fromHtml("&#xb0;"));

                //rotate the fuel gauge by the fuel value

                if (Double.parseDouble(tx_fuel_value.getText().toString()) < 50) {
                    // The gauge angle depends on the shown fuel value: below 50 it is 0°, below
                    // 100 it is 35°, below 200 it is 50°, below 300 it is 60°, below 350 it is
                    // 80°, and otherwise 90°. For example, 120.0 gives 50°.
                    ic_fuel_gauge.setRotation(0);
                } else if ((Double.parseDouble(tx_fuel_value.getText().toString()) < 100)) {
                    ic_fuel_gauge.setRotation(35);
                } else if ((Double.parseDouble(tx_fuel_value.getText().toString()) < 200)) {
                    ic_fuel_gauge.setRotation(50);
                } else if ((Double.parseDouble(tx_fuel_value.getText().toString()) < 300)) {
                    ic_fuel_gauge.setRotation(60);
                } else if ((Double.parseDouble(tx_fuel_value.getText().toString()) < 350)) {
                    ic_fuel_gauge.setRotation(80);
                } else {
                    ic_fuel_gauge.setRotation(90);
                }


                // For example, a fuel value of 0.456 becomes 45.6, which a tap on the fuel reading
                // shows as "45.6".
                fuelpercent = eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).fuel * 100;
                tx_fuel_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(FleetTracking.this, new DecimalFormat("#.0").format(fuelpercent), Toast.LENGTH_SHORT).show();
                    }
                });


                // Choosing a vehicle on the map opens the details panel even if the user had
                // closed it.
                if (rl_root.getVisibility() == View.GONE) {
                    rl_root.setVisibility(View.VISIBLE);
                }

                //change immobilize on the basis of condition

                for (int j = 0; j < Utility.deviceDetails.size(); j++) {
                    // Sets the immobilize label from the device's dcsConfigString: the first or
                    // third entry of commands gives the disarm label, the second or fourth gives
                    // the arm label, and any other value leaves the label unchanged.
                    if (Utility.deviceDetails.get(j).deviceID.equalsIgnoreCase(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).deviceID)) {
                        if (Utility.deviceDetails.get(j).dcsConfigString.trim().equalsIgnoreCase(commands[0])
                                || Utility.deviceDetails.get(j).dcsConfigString.trim().equalsIgnoreCase(commands[2])) {
                            title_immoblize.setText(getString(R.string.default_disarm));
                        } else if (Utility.deviceDetails.get(j).dcsConfigString.trim().equalsIgnoreCase(commands[1])
                                || Utility.deviceDetails.get(j).dcsConfigString.trim().equalsIgnoreCase(commands[3])) {
                            title_immoblize.setText(getString(R.string.default_arm));
                        }

                        break;
                    }
                }


                // The top grid is rebound to the selected record each time a vehicle's bubble is
                // built.
                rv_map_top.setAdapter(new AdapterMapTop(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())), this));

                //get today kms
                getKms(eventRecordLesses.get(Integer.parseInt(marker.getSnippet())).deviceID);

            } else {
                // Point-of-interest branch: shows the place name and its position to five
                // decimals.
                text2.setText("Place Name: " + marker.getTitle());
                position.setText("Latitude: " + new DecimalFormat("#.00000").format(marker.getPosition().latitude));
                position.append("  Longitude: " + new DecimalFormat("#.00000").format(marker.getPosition().longitude));

                info_layout.addView(text2);
                info_layout.addView(position);
            }

            info.addView(info_layout);
            return info;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Colours the whole string with the given colour resource.
     */
    SpannableStringBuilder getColorString(String str, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString textSpan = new SpannableString(str);
        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(FleetTracking.this, color)), 0, str.length(), 0);
        ssb.append(textSpan);

        return ssb;
    }

    /**
     * Colours only the first range characters dark grey; a range longer than the string makes
     * setSpan throw.
     */
    SpannableStringBuilder getLatLongString(String str, int range) {

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString textSpan = new SpannableString(str);
        textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#282828")), 0, range, 0);
        ssb.append(textSpan);
        return ssb;
    }

    /**
     * Bolds the first occurrence of style inside str, for example "Lat.:" in "Lat.: 12.3457"
     * covers characters 0 to 5. If style is not found, indexOf gives -1 and setSpan throws.
     */
    SpannableStringBuilder boldText(String str, String style) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString boldSpannable = new SpannableString(str);
        boldSpannable.setSpan(new StyleSpan(Typeface.BOLD), str.indexOf(style), str.indexOf(style) + style.length(), 0);
        ssb.append(boldSpannable);
        return ssb;
    }

    /**
     * Red when position is 0, orange otherwise. The String and int parameters keep it separate
     * from Activity.getString(int).
     */
    SpannableStringBuilder getString(String str, int position) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        SpannableString textSpan = new SpannableString(str);
        if (position == 0) {
            textSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, str.length(), 0);
        } else {
            textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(FleetTracking.this, R.color.app_orange)), 0, str.length(), 0);
        }
        ssb.append(textSpan);
        return ssb;
    }


    /**
     * Adds an invisible marker with snippet "-1" and opens its window. getInfoWindow returns null
     * for it, so getInfoContents builds the point-of-interest branch; the next poll's mMap.clear
     * removes the marker.
     */
    @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {
        Marker poiMarker = mMap.addMarker(new MarkerOptions()
                .position(pointOfInterest.latLng)
                .title(pointOfInterest.name)
                .snippet("-1"));

        poiMarker.setAlpha(0);
        poiMarker.setInfoWindowAnchor(0.5f, 1);
        poiMarker.showInfoWindow();
    }

    /**
     * Draws each single vehicle as a licence-plate view with a status icon, made into a bitmap;
     * markerView and img_main are reused for every item it renders.
     */
    class CustomCluster extends DefaultClusterRenderer<ClusterItems> {

        View markerView;
        ImageView img_main;

        public CustomCluster(Context context, GoogleMap map, ClusterManager<ClusterItems> clusterManager) {
            super(context, map, clusterManager);
        }

        /**
         * Finds the record through the item's snippet index in the current eventRecordLesses. Here
         * the plate text is only registrationID and has no description fallback.
         */
        @Override
        protected void onBeforeClusterItemRendered(ClusterItems item, MarkerOptions options) {
            String category = null;
            String title = null;

            try {
                for (int i = 0; i < Utility.deviceDetails.size(); i++) {
                    if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(eventRecordLesses.get(Integer.parseInt(item.getSnippet())).deviceID)) {
                        category = Utility.deviceDetails.get(i).equipmentType;
                        if (!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase("")) {
                            title = Utility.deviceDetails.get(i).registrationID;
                        }
                        break;
                    }
                }

                //custom marker
                markerView = getLayoutInflater()
                        .inflate(R.layout.layout_licence_plate, null);

                ((TextView) markerView.findViewById(R.id.licence_map))
                        .setText(title);

                img_main = (ImageView) markerView.findViewById(R.id.img_marker);


                // Picks the status image the same way as the marker loop in getEventDevice, keyed
                // by category plus "_inMotion", "_stop" or "_noData".
                if (Utility.map.get(eventRecordLesses.get(Integer.parseInt(item.getSnippet())).statusCode).trim().equalsIgnoreCase("InMotion")) {
                    img_main.setImageResource(Utility.prepareTravel().get(category + "_" + "inMotion"));
                } else if (Utility.map.get(eventRecordLesses.get(Integer.parseInt(item.getSnippet())).statusCode).trim().equalsIgnoreCase("Stop")) {
                    img_main.setImageResource(Utility.prepareTravel().get(category + "_" + "stop"));
                } else {
                    img_main.setImageResource(Utility.prepareTravel().get(category + "_" + "noData"));
                }

            } catch (NullPointerException e) {
                // A missing status label or drawable key ends here with the placeholder image.
                img_main.setImageResource(R.drawable.ic_placeholder);
            }
            options.position(item.getPosition());
            options.title("Position");
            // Keeping the index as the marker snippet is what lets getInfoWindow and
            // prepareInfoView find the record again.
            options.snippet(String.valueOf(item.getSnippet()));

            IconGenerator mIconGenerator = new IconGenerator(FleetTracking.this);
            mIconGenerator.setBackground(ContextCompat.getDrawable(FleetTracking.this,
                    android.R.color.transparent));
            mIconGenerator.setContentView(markerView);

            Bitmap icon = mIconGenerator.makeIcon();
            options.icon(BitmapDescriptorFactory.fromBitmap(icon));
            // The options, including the icon, are filled in before the superclass call.
            super.onBeforeClusterItemRendered(item, options);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<ClusterItems> cluster) {
            // render as a cluster only when it holds more than one item
            return cluster.getSize() > 1;
        }
    }

    /**
     * Fixed position, title and snippet for one vehicle in the cluster manager; the snippet holds
     * the record's index in eventRecordLesses.
     */
    class ClusterItems implements ClusterItem {

        private LatLng mPosition;
        private String mTitle;
        private String mSnippet;

        /**
         * This constructor leaves title and snippet null.
         */
        public ClusterItems(double latitude, double longitude) {
            mPosition = new LatLng(latitude, longitude);
        }

        public ClusterItems(double latitude, double longitude, String title, String desc) {
            mPosition = new LatLng(latitude, longitude);
            this.mTitle = title;
            this.mSnippet = desc;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getSnippet() {
            return mSnippet;
        }
    }

    //draw a vector drawable into a bitmap
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        // AppCompatDrawableManager loads vector resources on older platforms; before Lollipop the
        // drawable is wrapped and mutated so its state is not shared. The bitmap takes the
        // drawable's intrinsic size, so a drawable without one (-1) makes createBitmap throw.
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);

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
     * Colours the whole string green.
     */
    SpannableStringBuilder getGreenString(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString textSpan = new SpannableString(str);
        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(FleetTracking.this, R.color.app_green)), 0, str.length(), 0);
        ssb.append(textSpan);
        return ssb;
    }

    /**
     * Colours the whole string red.
     */
    SpannableStringBuilder getRedString(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString textSpan = new SpannableString(str);
        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(FleetTracking.this, R.color.app_red)), 0, str.length(), 0);
        ssb.append(textSpan);
        return ssb;
    }

    /**
     * Colours the whole string orange.
     */
    SpannableStringBuilder getOrangeString(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString textSpan = new SpannableString(str);
        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(FleetTracking.this, R.color.app_orange)), 0, str.length(), 0);
        ssb.append(textSpan);
        return ssb;
    }

    /**
     * Colours the whole string violet.
     */
    SpannableStringBuilder getVioletString(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString textSpan = new SpannableString(str);
        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(FleetTracking.this, R.color.app_violet)), 0, str.length(), 0);
        ssb.append(textSpan);
        return ssb;
    }

    /**
     * Colours the whole string blue.
     */
    SpannableStringBuilder getDefaultString(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString textSpan = new SpannableString(str);
        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(FleetTracking.this, R.color.app_blue)), 0, str.length(), 0);
        ssb.append(textSpan);
        return ssb;
    }

    /**
     * Each call makes a new non-cancelable dialog and points both alertDialog and animationText at
     * it, so later updates reach the newest dialog.
     */
    void showProgress() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View promptsView = this.getLayoutInflater().inflate(R.layout.progress_layout, null);
        animationText = (TextView) promptsView.findViewById(R.id.tx_msg_process);

        alertDialogBuilder.setView(promptsView);
        alertDialog = alertDialogBuilder.create();

        // A transparent window background leaves only the layout's own content visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Position of the last selected vehicle, set in prepareInfoView; showPath reads it as the
     * origin.
     */
    LatLng source;

    /**
     * Asks the Distance Matrix service for the road distance and time from source to
     * Utility.destination. Each element's distance and duration text is written to the panel, so
     * the last element wins; one origin and one destination give one element. A top-level
     * ZERO_RESULTS status only shows a toast.
     */
    void showPath() {

        String Origin = "origins=" + source.latitude + "," + source.longitude;
        String Destination = "&destinations=" + Utility.destination.latitude + "," + Utility.destination.longitude;
        String Key = "&key=" + getString(R.string.google_maps_key);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                (Constants.server("https://maps.googleapis.com/maps/api/distancematrix/json?") + Origin + Destination + Key), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.optString("status").equalsIgnoreCase("ZERO_RESULTS")) {
                    Toast.makeText(FleetTracking.this, "No route found", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONArray rows = response.getJSONArray("rows");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONArray b = rows.getJSONObject(i).getJSONArray("elements");
                            for (int j = 0; j < b.length(); j++) {
                                JSONObject jsonObject = b.getJSONObject(j);
                                // An element without distance or duration makes getJSONObject
                                // throw, and the catch below stops the loop.
                                JSONObject jsonObject_distance = jsonObject.getJSONObject("distance");
                                JSONObject jsonObject_duration = jsonObject.getJSONObject("duration");
                                tx_distance.setText(jsonObject_distance.getString("text"));
                                tx_dc_time.setText(jsonObject_duration.getString("text"));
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
                Toast.makeText(FleetTracking.this, "Failed to connect please exit or Try Again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Created on first use and shared with getKms.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(FleetTracking.this);
        }
        requestQueue.add(request);
    }

    /**
     * DeviceListener callback; it does nothing here.
     */
    @Override
    public void setLock(int currentState) {

    }

    TextView tx_vehicle_address;

    /**
     * requestQueues carries the polling requests, and requestQueue carries the getKms and showPath
     * requests.
     */
    RequestQueue requestQueues = null;
    RequestQueue requestQueue = null;

    //get today's kms
    void getKms(String deviceId) {
        // Queries one device's report from Utility.getStartDate(1) to Utility.getTodayDate(1); the
        // first row's odomdelta is today's distance.
        final String requestDeviceBody = XMLRequest.GetMapReportKms(Utility.getStartDate(1), Utility.getTodayDate(1), deviceId);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty report leaves the previous value shown. An empty odomdelta
                        // shows "0 km", and "12.5" shows "12.5 km".
                        JSONArray jsonArray = Utility.getReportData(response);
                        if (jsonArray.length() != 0) {

                            try {
                                if ((jsonArray.getJSONObject(0).getString("odomdelta").equalsIgnoreCase(""))) {
                                    tx_distance_today.setText("0 km");
                                } else {
                                    String odometer = jsonArray.getJSONObject(0).getString("odomdelta");
                                    tx_distance_today.setText(odometer.concat(" km"));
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
                        // Any network failure, not only a timeout, shows this alert.
                        Utility.showAlert("Server timeout please try again", FleetTracking.this);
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

        // Same timeout and single retry as the polling request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1,
                1.0f));

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(stringRequest);
        } else {
            requestQueue.add(stringRequest);
        }
    }

    //send message
    void sendDriverSMS() {
        // driverPhone is a field. If no entry matches DeviceId, the number found on an earlier
        // call is used.
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                driverPhone = Utility.deviceDetails.get(i).driverPhone;
                break;
            }
        }

        // A null or empty number, or one shorter than 10 characters such as "98765", gets the
        // alert instead of opening the messaging app.
        if (driverPhone == null || driverPhone.equalsIgnoreCase("") || driverPhone.length() < 10) {
            Utility.showAlert("The phone number is wrong or isn't set. Please check the information before proceeding.", FleetTracking.this);
        } else {
            String phoneNumber = driverPhone;
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:" + phoneNumber));
            // The SMS app opens with "Hi" already typed; nothing is sent until the user sends it.
            smsIntent.putExtra("sms_body", "Hi");
            startActivity(smsIntent);
        }
    }

    //call driver
    void sendDriverCall() {
        // Finds the number the same way as sendDriverSMS and applies the same length check.
        for (int i = 0; i < Utility.deviceDetails.size(); i++) {
            if (Utility.deviceDetails.get(i).deviceID.equalsIgnoreCase(DeviceId)) {
                driverPhone = Utility.deviceDetails.get(i).driverPhone;
                break;
            }
        }

        if (driverPhone == null || driverPhone.equalsIgnoreCase("") || driverPhone.length() < 10) {
            Utility.showAlert("The phone number is wrong or isn't set. Please check the information before proceeding.", FleetTracking.this);
        } else {
            // ACTION_DIAL only fills in the number in the dialer, so no CALL_PHONE permission is
            // needed and the user places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", driverPhone, null));
            startActivity(intent);
        }
    }

}
