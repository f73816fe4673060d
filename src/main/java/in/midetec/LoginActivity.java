/*
 * Runs the login screen: it restores saved credentials, chooses between a splash view for
 * automatic login and the visible form, and makes sure the runtime permissions are granted before
 * any network call. Once permissions are in place, addStatusCode loads status_code.xml into the
 * static Utility.map and, if the account fields hold text, calls getDevice. getDevice posts an XML
 * device query, stores the parsed list in Utility.deviceDetails, sets deviceExist and then calls
 * checkUser, so the device query always runs before the account query. checkUser posts the XML
 * account query and, on success, fills the static Utility fields, sends the FCM token, schedules
 * the repeating alert alarm and opens Dashboard or AddAssetActivity. The demo methods follow the
 * same chain with fixed demo credentials.
 */
package in.midetec;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.midetec.dashboard.Dashboard;
import in.midetec.mapview.AlertMessages;
import in.midetec.models.AccountRecord;
import in.midetec.models.DeviceRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The fields are shared between initComponents and the Volley callbacks, which all run on the main
 * thread; the callbacks read the edit texts again when a response arrives rather than keeping a
 * copy of the submitted values.
 */
public class LoginActivity extends AppCompatActivity {

    LinearLayout bottom_privacy;
    TextView tv_register;
    EditText edt_account, edt_password;
    Button bt_login;
    TextView promo_text, privacy_policy_text, animationText;
    /**
     * Raw text of the login string resource, used only to build the capitalised button label.
     */
    String login;
    RelativeLayout login_main_layout;
    LinearLayout splash_layout, login_header;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * One progress dialog, built once in initComponents and reused for every request; showProgress
     * shows it, success and failure paths dismiss it, and network errors turn its message text
     * into a retry link.
     */
    AlertDialog alertDialogProgress = null;
    /**
     * XML payloads are written into these fields just before a request is queued and read back by
     * the getBody overrides when Volley sends it, so the body that goes out is whatever the field
     * holds at send time; the account and demo flows share requestBody.
     */
    String requestBody = null, requestDeviceBody = null;
    /**
     * Replaced by the Gson parse of the account response; its accountID and password are what
     * Dashboard receives.
     */
    AccountRecord accountRecords = new AccountRecord();

    AlarmManager alarmManager;
    PendingIntent pendingIntent;

    /**
     * Filled from Utility.setCredentials; initComponents reads its "accountID" and "password" keys
     * to pick the start view and prefill the fields.
     */
    Map<String, String> savedCredentials = new HashMap<>();
    String demoAccount = "demo_user", demoPassword = "YOUR_DEMO_PASSWORD";

    /**
     * Starts true and is set by each getDevice response before it calls checkUser, which uses it
     * to choose Dashboard (devices found) or AddAssetActivity (empty device list).
     */
    boolean deviceExist = true;
    /**
     * Created lazily by checkUser or checkUserDemo on first use and reused afterwards; device
     * queries and the FCM call use the RequestHandler queue instead.
     */
    RequestQueue requestQueue = null;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult so that
     * only this activity's request resumes the login.
     */
    int PERMISSION_CODE = 101;

    @Override
    protected void attachBaseContext(Context newBase){
        // Wraps the base context with Calligraphy so that views inflated by this activity pick up
        // its configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The analytics instance is taken before initComponents, which may already start network
        // work when permissions are granted.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        initComponents();
    }

    /**
     * Binds the views, builds the progress dialog, attaches the click handlers, restores saved
     * credentials and then starts the automatic-login path if permissions allow; the order matters
     * because the permission branch at the end reads the fields prefilled just above it.
     */
    void initComponents() {
        login = getString(R.string.login);

        edt_account = (EditText)findViewById(R.id.account);
        edt_password = (EditText)findViewById(R.id.password);
        bt_login = (Button)findViewById(R.id.login);
        // Uppercases only the first character and keeps the rest, e.g. "login" becomes "Login".
        bt_login.setText(login.substring(0, 1).toUpperCase().concat(login.substring(1)));

        privacy_policy_text = (TextView)findViewById(R.id.privacy_policy_text);
        tv_register = (TextView)findViewById(R.id.tv_register);

        login_main_layout = (RelativeLayout)findViewById(R.id.login_main_layout);
        login_header = (LinearLayout) findViewById(R.id.login_header);
        splash_layout = (LinearLayout)findViewById(R.id.splash_layout);

        bottom_privacy = (LinearLayout)findViewById(R.id.bottom_privacy);
        promo_text = (TextView)findViewById(R.id.promo_text);
        // The splash is shown at once; the saved-account check further down decides whether it
        // stays up or gives way to the form.
        splash_layout.setVisibility(View.VISIBLE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.progress_layout, null);
        alertDialogBuilder.setView(dialogView);
        // Kept in a field so the Volley error handlers can later replace the dialog message with a
        // clickable retry text.
        animationText = (TextView) dialogView.findViewById(R.id.tx_msg_process);
        alertDialogProgress = alertDialogBuilder.create();
        // A transparent window background leaves only the inflated progress layout visible,
        // without the default dialog frame.
        alertDialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The vector icons are set only on KitKat and later; older versions keep the field
        // appearance from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.user, edt_account.getContext().getTheme());
            edt_account.setCompoundDrawablesRelativeWithIntrinsicBounds(vectorDrawableCompat, null, null,null);

            vectorDrawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.password, edt_password.getContext().getTheme());
            edt_password.setCompoundDrawablesRelativeWithIntrinsicBounds(vectorDrawableCompat, null, null,null);
        }

        promo_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // equalsIgnoreCase("") is true only for empty text, so a field holding just spaces
                // counts as filled.
                if(!edt_account.getText().toString().equalsIgnoreCase("") && !edt_password.getText().toString().equalsIgnoreCase("")){
                    // When permissions are missing, the login does not start here; it resumes
                    // through onRequestPermissionsResult, which calls addStatusCode once every
                    // permission is granted.
                    if(!hasPermissions()){
                        permissionRequest();
                    }else{
                        // The dialog is shown before addStatusCode because the getDevice and
                        // checkUser responses that follow dismiss it or rewrite its text.
                        showProgress();
                        addStatusCode();
                        // Calls setCredentials with the typed values and a final argument of 1,
                        // the same form used at startup, and merges the returned entries into
                        // savedCredentials over any existing keys.
                        savedCredentials.putAll(Utility.setCredentials(LoginActivity.this,
                                edt_account.getText().toString(), "admin", edt_password.getText().toString(), 1));
                    }
                }else{
                    Utility.showAlert("Sorry, fields cannot be left blank", LoginActivity.this);
                }
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            }
        });

        // At this point the fields are still as inflated; the map this call returns supplies the
        // accountID and password that decide the start view and are copied into the fields below.
        savedCredentials.putAll(Utility.setCredentials(LoginActivity.this,
                edt_account.getText().toString(), "admin", edt_password.getText().toString(), 1));

        // Saved account: keep the splash visible while logging in automatically
        if(!savedCredentials.get("accountID").equals("")){
            splash_layout.setVisibility(View.VISIBLE);
            bottom_privacy.setVisibility(View.GONE);
            login_main_layout.setVisibility(View.GONE);
            login_header.setVisibility(View.GONE);
        }else{
            splash_layout.setVisibility(View.GONE);
            bottom_privacy.setVisibility(View.VISIBLE);
            login_main_layout.setVisibility(View.VISIBLE);
            login_header.setVisibility(View.VISIBLE);
        }

        // Prefilling matters: addStatusCode only continues to getDevice when these fields are not
        // both empty, so a saved account logs in without a tap.
        edt_account.setText(savedCredentials.get("accountID"));
        edt_password.setText(savedCredentials.get("password"));

        // Startup path: with permissions granted, addStatusCode runs at once, which becomes an
        // automatic login when the fields were prefilled; otherwise the permission prompt comes
        // first and its result restarts the same chain.
        if(!hasPermissions()){
            permissionRequest();
        }else{
            addStatusCode();
        }
    }

    /**
     * Demo counterpart of addStatusCode: it loads the same status codes but always continues to
     * getDeviceDemo, without looking at the form fields.
     */
    void addStatusCodeDemo(){
        AssetManager assetManager = getBaseContext().getAssets();

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("status_code.xml");
            // The buffer is sized from available() and filled with a single read, and the bytes
            // are decoded with the platform default charset before being parsed.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String xmlString = new String(buffer);
            // Utility.map is static and shared, so it is cleared before reloading to keep no
            // entries from an earlier load.
            if(Utility.map.size() > 0){
                Utility.map.clear();
            }

            Utility.map.putAll(Utility.getStatusData(xmlString));
            getDeviceDemo();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the status-code table from assets and then starts the device query; both the login
     * button and the permission result funnel through here.
     */
    void addStatusCode(){
        AssetManager assetManager = getBaseContext().getAssets();

        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("status_code.xml");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String xmlString = new String(buffer);
            if(Utility.map.size() > 0){
                Utility.map.clear();
            }
            // The table is loaded before any network call, so later code that reads Utility.map
            // finds it filled.
            Utility.map.putAll(Utility.getStatusData(xmlString));

            // The condition uses OR, so the device query starts when either field has text; with
            // both empty, as on a first launch, nothing is sent and the form waits for the button.
            if((!edt_account.getText().toString().equalsIgnoreCase("")) || !edt_password.getText().toString().equalsIgnoreCase("")){
                getDevice();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The isShowing check keeps repeated calls from stacking a second show; any exception from
     * showing is printed and ignored.
     */
    void showProgress(){
        try {
            if(!alertDialogProgress.isShowing()) {
                alertDialogProgress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the account query built from the typed account and password with user "admin"; it runs
     * only after getDevice has set deviceExist and Utility.deviceDetails, which its success branch
     * depends on.
     */
    void checkUser(){
        try {
            requestBody = XMLRequest.GetDataAccount(edt_account.getText().toString(), "admin", edt_password.getText().toString());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject = Utility.getAccountData(response);

                    // Utility.getAccountData yielding an empty object is treated as rejected
                    // credentials; the dialog is closed and an alert shown, and the user stays on
                    // this screen.
                    if(jsonObject.length() == 0){
                        if(alertDialogProgress.isShowing()){
                            alertDialogProgress.dismiss();
                        }

                        Utility.showAlert("Sorry, credentials are invalid.", LoginActivity.this);
                    }else{
                        if(deviceExist){
                            if(alertDialogProgress.isShowing()){
                                alertDialogProgress.dismiss();
                            }

                            // finish only schedules the activity's teardown; the rest of this
                            // callback still runs to completion, including the navigation below.
                            finish();

                            // Same call as at startup but with 0 as the last argument, made only
                            // after the server has accepted the credentials.
                            Utility.setCredentials(LoginActivity.this, edt_account.getText().toString(), "admin", edt_password.getText().toString(), 0);

                            Gson gson = new Gson();

                            accountRecords = gson.fromJson(jsonObject.toString(), AccountRecord.class);
                            // These static Utility fields carry the session values that other
                            // screens read after this activity has finished.
                            Utility.accountID = edt_account.getText().toString();
                            Utility.password = edt_password.getText().toString();
                            Utility.userID = "admin";

                            // Adding FCM TOKEN to server
                            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
                            // Reads the token from the FCM preference file; if none has been
                            // stored, an empty string is sent.
                            String token = sharedPreferences.getString(getString(R.string.FCM_TOKEN), "");

                            // Fire-and-forget registration: both listeners are empty, so the
                            // result is ignored, and the getParams map is sent as a form-encoded
                            // POST body by StringRequest.
                            StringRequest stringRequest1 = new StringRequest(Request.Method.POST, Constants.URL_SIGNUP_FCM,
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
                                    params.put("accountID", edt_account.getText().toString());

                                    return params;
                                }
                            };

                            RequestHandler.getInstance(LoginActivity.this).addToRequestQueue(stringRequest1);

                            try {

                                // Email is overwritten only when the record carries one, while
                                // name and phone are copied as they are, nulls included.
                                if (accountRecords.contactEmail != null) {
                                    Utility.email = accountRecords.contactEmail;
                                }

                                Utility.name = accountRecords.contactName;
                                Utility.mobile = accountRecords.contactPhone;

                                alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                                AlertMessages.shouldContinue = false;
                                Intent intent = new Intent(getBaseContext(), AlertMessages.class);

                                StringBuilder deviceID = new StringBuilder();
                                StringBuilder deviceName = new StringBuilder();

                                // Joins the device list into two strings, each entry followed by
                                // its separator; the display name is registrationID unless that is
                                // empty, then description. E.g. devices 11 (registrationID "ABC")
                                // and 12 (registrationID "", description "Truck") give "11-12-"
                                // and "ABC,Truck,".
                                for (int i = 0; i < Utility.deviceDetails.size(); i++) {

                                    deviceID.append(Utility.deviceDetails.get(i).deviceID + "-");

                                    if (!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase("")) {
                                        deviceName.append(Utility.deviceDetails.get(i).registrationID + ",");
                                    } else {
                                        deviceName.append(Utility.deviceDetails.get(i).description + ",");
                                    }
                                }

                                Utility.setDevices(LoginActivity.this, deviceID.toString(), deviceName.toString(), 0);
                                // Poll the alert service every minute
                                pendingIntent = PendingIntent.getService(LoginActivity.this, 1080245, intent, 0);
                                // The first trigger comes 5 * 1000 = 5000 ms after now on the
                                // elapsed-since-boot clock and repeats every 1 * 60 * 1000 = 60000
                                // ms, waking the device; on KitKat and later, repeating alarms are
                                // delivered inexactly.
                                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * 1000,
                                        1 * 60 * 1000, pendingIntent);

                                SharedPrefManager.getInstance(getApplicationContext()).userLogin(
                                        edt_account.getText().toString(),
                                        "admin",
                                        edt_password.getText().toString());

                                // Dashboard receives the accountID and password from the parsed
                                // server record, not the typed text.
                                Intent intent1 = new Intent(LoginActivity.this, Dashboard.class);
                                intent1.putExtra("accountID", accountRecords.accountID);
                                intent1.putExtra("password", accountRecords.password);
                                startActivityForResult(intent1, 23);

                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            // Account has no devices yet
                            finish();
                            // The new-asset screen receives the account id as typed, since no
                            // device exists to link it to yet.
                            Intent intent = new Intent(LoginActivity.this, AddAssetActivity.class);
                            intent.putExtra("accountID", edt_account.getText().toString());
                            startActivity(intent);
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error leaves the dialog open and turns its message into a tappable
                    // no-connection text; tapping re-sends the account query and closes the
                    // dialog.
                    SpannableString retry = new SpannableString(getString(R.string.no_connection));
                    retry.setSpan(new ForegroundColorSpan(ContextCompat.getColor(LoginActivity.this, R.color.colorLightGray)), 0, retry.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            checkUser();
                            alertDialogProgress.dismiss();
                        }
                    };
                    retry.setSpan(clickableSpan, 0, retry.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    animationText.setText(retry);
                    // LinkMovementMethod is required for the ClickableSpan to receive taps inside
                    // a plain TextView.
                    animationText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    // The server receives raw XML, so the content type is set to XML instead of
                    // Volley's form-encoded default.
                    return "application/xml; charset=utf-8";
                }
            };

            // Both branches queue the request; the first call creates the activity's own queue,
            // which is then kept for later calls.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(stringRequest);
            } else {
                requestQueue.add(stringRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the device query for the typed account; either response path ends in checkUser, so the
     * account is always verified after the device list is known.
     */
    void getDevice(){
        try {
            requestDeviceBody = XMLRequest.GetDataDevice(edt_account.getText().toString(), "admin", edt_password.getText().toString());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONArray jsonArray = Utility.getData(response);

                    // An empty device array does not stop the login: deviceExist becomes false and
                    // checkUser then sends an accepted user to AddAssetActivity instead of
                    // Dashboard.
                    if(jsonArray.length() == 0){
                        if(alertDialogProgress.isShowing()){
                            alertDialogProgress.dismiss();
                        }

                        deviceExist = false;
                        checkUser();
                    }else{
                        deviceExist = true;

                        Gson gson = new Gson();
                        // A TypeToken is needed because List<DeviceRecord> loses its element type
                        // at runtime, and Gson would otherwise build generic maps.
                        Type type = new TypeToken<List<DeviceRecord>>(){}.getType();
                        // The checkUser success branch iterates this static list to build the
                        // device id and name strings.
                        Utility.deviceDetails = gson.fromJson(jsonArray.toString(), type);
                        checkUser();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    SpannableString retry = new SpannableString(getString(R.string.no_connection));
                    retry.setSpan(new ForegroundColorSpan(ContextCompat.getColor(LoginActivity.this, R.color.companyLightGrey)), 0, retry.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The span closes the dialog and re-sends the device query; a tap on the text
                    // view outside the span only closes the dialog.
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            alertDialogProgress.dismiss();
                            getDevice();
                        }
                    };
                    retry.setSpan(clickableSpan, 0, retry.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    animationText.setText(retry);
                    animationText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialogProgress.dismiss();
                        }
                    });
                    animationText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }) {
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

            RequestQueue queue = RequestHandler.getInstance(this).getRequestQueue();
            // Timeout starts at 20000 ms with one retry and backoff multiplier 1.0; Volley adds
            // timeout times multiplier per retry, so the retry waits 40000 ms, about 60 s in all
            // before the error handler runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Demo counterpart of checkUser using the fixed demo account; it skips the deviceExist branch
     * and always opens Dashboard on success, while an empty account response reports the demo as
     * disabled.
     */
    void checkUserDemo(){
        try {
            requestBody = XMLRequest.GetDataAccount(demoAccount, "admin", demoPassword);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONObject jsonObject = Utility.getAccountData(response);

                    if(jsonObject.length() == 0){
                        if(alertDialogProgress.isShowing()){
                            alertDialogProgress.dismiss();
                        }

                        Utility.showAlert("Sorry, demo has been disabled.", LoginActivity.this);
                    }else{

                        if(alertDialogProgress.isShowing()){
                            alertDialogProgress.dismiss();
                        }

                        finish();

                        // The demo credentials are stored the same way as a real login, with 0 as
                        // the last argument.
                        Utility.setCredentials(LoginActivity.this, demoAccount, "admin", demoPassword,0);

                        Gson gson = new Gson();

                        accountRecords = gson.fromJson(jsonObject.toString(), AccountRecord.class);
                        Utility.accountID = demoAccount;
                        Utility.password = demoPassword;
                        Utility.userID = "admin";

                        // Adding FCM TOKEN to server
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
                        String token = sharedPreferences.getString(getString(R.string.FCM_TOKEN), "");

                        StringRequest stringRequest1 = new StringRequest(Request.Method.POST, Constants.URL_SIGNUP_FCM,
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
                                params.put("accountID", edt_account.getText().toString());

                                return params;
                            }
                        };

                        RequestHandler.getInstance(LoginActivity.this).addToRequestQueue(stringRequest1);

                        try {

                            if (accountRecords.contactEmail != null) {
                                Utility.email = accountRecords.contactEmail;
                            }

                            Utility.name = accountRecords.contactName;
                            Utility.mobile = accountRecords.contactPhone;

                            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                            AlertMessages.shouldContinue = false;
                            Intent intent = new Intent(getBaseContext(), AlertMessages.class);

                            StringBuilder deviceID = new StringBuilder();
                            StringBuilder deviceName = new StringBuilder();

                            // Same joining as in checkUser, e.g. ids 11 and 12 give "11-12-"; the
                            // registrationID falls back to description when empty.
                            for (int i = 0; i < Utility.deviceDetails.size(); i++) {

                                deviceID.append(Utility.deviceDetails.get(i).deviceID + "-");

                                if (!Utility.deviceDetails.get(i).registrationID.equalsIgnoreCase("")) {
                                    deviceName.append(Utility.deviceDetails.get(i).registrationID + ",");
                                } else {
                                    deviceName.append(Utility.deviceDetails.get(i).description + ",");
                                }
                            }

                            Utility.setDevices(LoginActivity.this, deviceID.toString(), deviceName.toString(), 0);
                            // Poll the alert service every minute
                            pendingIntent = PendingIntent.getService(LoginActivity.this, 1080245, intent, 0);
                            // Same schedule as the real login: first trigger after 5000 ms, then
                            // every 60000 ms, sharing the same PendingIntent.
                            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 5 * 1000,
                                    1 * 60 * 1000, pendingIntent);

                            SharedPrefManager.getInstance(getApplicationContext()).userLogin(
                                    demoAccount,
                                    "admin",
                                    demoPassword);

                            Intent intent1 = new Intent(LoginActivity.this, Dashboard.class);
                            intent1.putExtra("accountID", accountRecords.accountID);
                            intent1.putExtra("password", accountRecords.password);
                            startActivityForResult(intent1, 23);

                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    SpannableString retry = new SpannableString(getString(R.string.no_connection));
                    retry.setSpan(new ForegroundColorSpan(ContextCompat.getColor(LoginActivity.this, R.color.colorLightGray)), 0, retry.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            checkUserDemo();
                            alertDialogProgress.dismiss();
                        }
                    };
                    retry.setSpan(clickableSpan, 0, retry.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    animationText.setText(retry);
                    animationText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }
                }

                @Override
                public String getBodyContentType() {
                    return "application/xml; charset=utf-8";
                }
            };

            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(stringRequest);
            } else {
                requestQueue.add(stringRequest);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Demo counterpart of getDevice; unlike getDevice, an empty device list ends the flow with an
     * invalid-credentials alert instead of continuing to the account query.
     */
    void getDeviceDemo(){
        try {
            requestDeviceBody = XMLRequest.GetDataDevice(demoAccount, "admin", demoPassword);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    JSONArray jsonArray = Utility.getData(response);

                    if(jsonArray.length() == 0){
                        if(alertDialogProgress.isShowing()){
                            alertDialogProgress.dismiss();
                        }
                        Utility.showAlert("Sorry, credentials are invalid.", LoginActivity.this);
                    }else{
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<DeviceRecord>>(){}.getType();
                        // The demo flow fills the same static device list that checkUserDemo then
                        // joins into strings.
                        Utility.deviceDetails = gson.fromJson(jsonArray.toString(), type);
                        checkUserDemo();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    SpannableString retry = new SpannableString(getString(R.string.no_connection));
                    retry.setSpan(new ForegroundColorSpan(ContextCompat.getColor(LoginActivity.this, R.color.companyLightGrey)), 0, retry.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            alertDialogProgress.dismiss();
                            getDeviceDemo();
                        }
                    };
                    retry.setSpan(clickableSpan, 0, retry.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    animationText.setText(retry);
                    animationText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialogProgress.dismiss();
                        }
                    });
                    animationText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }) {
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

            RequestQueue queue = RequestHandler.getInstance(this).getRequestQueue();
            // Same retry policy as getDevice: 20000 ms first attempt, one retry at 40000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            queue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for seven permissions on Lollipop and later (including both storage permissions) and
     * five below; the answer arrives in onRequestPermissionsResult under PERMISSION_CODE.
     */
    private void permissionRequest() {
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]
                    {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION
                    }, PERMISSION_CODE);
        }else {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]
                    {Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION
                    }, PERMISSION_CODE);
        }
    }

    /**
     * True only when every permission in the list for this API level is granted; the lists match
     * the ones permissionRequest asks for, so a true result means no prompt is needed.
     */
    public boolean hasPermissions() {
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            int cameraPermission = ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.CAMERA);
            int readPermission = ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int locationPermission = ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            int callPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE);
            int readPhonePermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE);
            int coarseLocationPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

            return cameraPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED &&
                    writePermission == PackageManager.PERMISSION_GRANTED && locationPermission == PackageManager.PERMISSION_GRANTED && callPermission == PackageManager.PERMISSION_GRANTED
                    && readPhonePermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
        }else{
            int cameraPermission = ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.CAMERA);
            int locationPermission = ContextCompat.checkSelfPermission(LoginActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            int callPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE);
            int readPhonePermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE);
            int coarseLocationPermission = ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

            return cameraPermission == PackageManager.PERMISSION_GRANTED && locationPermission == PackageManager.PERMISSION_GRANTED && callPermission == PackageManager.PERMISSION_GRANTED
                    && readPhonePermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled request delivers an empty grantResults array, which skips both branches so
        // the screen neither proceeds nor closes.
        if (requestCode == PERMISSION_CODE && grantResults.length > 0) {
            // The indexes follow the order of the Lollipop-and-later request array: camera,
            // storage read, storage write, fine location, call, phone state, coarse location.
            boolean camera = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean storageRead = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean storageWrite = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            boolean location = grantResults[3] == PackageManager.PERMISSION_GRANTED;
            boolean call = grantResults[4] == PackageManager.PERMISSION_GRANTED;
            boolean phoneState = grantResults[5] == PackageManager.PERMISSION_GRANTED;
            boolean networkLoc = grantResults[6] == PackageManager.PERMISSION_GRANTED;

            // All seven must be granted for the login chain to resume through addStatusCode; any
            // single denial shows a toast and closes the activity.
            if (storageRead && camera && storageWrite && location && call && phoneState && networkLoc) {

                addStatusCode();

            } else {
                Toast.makeText(LoginActivity.this, "Permission Denied", Toast.LENGTH_LONG).show();
                finish();
            }

        }
    }

}
