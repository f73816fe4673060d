/*
 * Registers a tracking asset with the server from one form. The model field suggests entries from
 * the SupportedDevices adapter, and picking a tracker model starts a background lookup of its
 * port, which is shown as a read-only label. Phone mode, toggled by btnIsMobile and held in
 * mobileOrGPS, fills the ID field from the device's ANDROID_ID and hides it. Submitting checks
 * that the model, ID and name fields are non-empty. addAsset then posts the ID, name and account
 * to the add-asset endpoint, and on the exact success message it closes this screen and opens
 * LoginActivity.
 */
package in.midetec;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.midetec.adapters.SupportedDevices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AddAssetActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Read from the launching intent's "accountID" extra in onCreate, and stays empty when the
     * intent carries no extras. It is sent unchanged as the accountID form parameter.
     */
    public String accountID = "";
    private EditText imei_gps_hardware;
    public TextView add_asset_port;
    private EditText asset_name;

    private Button btnAddAsset;

    public TextView download_mobile_tracking, btnIsMobile;

    /**
     * Holds the form mode as "gps" or "mobile". The btnIsMobile handler flips it, and each branch
     * there tests for one exact value.
     */
    public String mobileOrGPS = "gps";

    private ProgressDialog progressDialog;

    /**
     * Wraps the base context so the calligraphy library can apply its font settings to views this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private AutoCompleteTextView gps_model;

    /**
     * Returns true only when the package has a launch intent and at least one activity resolves
     * that intent under MATCH_DEFAULT_ONLY. A package with no launcher entry returns false before
     * any query.
     */
    public static boolean isPackageInstalled(Context context , String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public void loadIMEI(){
        try {
            // Uses ANDROID_ID rather than a telephony IMEI. If this returns null, length() throws
            // and the catch shows the copy-paste message instead of the install message.
            String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            imei_gps_hardware.setText(deviceId);
            // An empty ID keeps focus on the ID field so the user can type it in. A non-empty ID
            // skips ahead to the asset name.
            if (deviceId.length() > 0) {
                asset_name.requestFocus();
            } else {
                Toast.makeText(getApplicationContext(), "Unable to fetch IMEI automatically, please install Mobile Tracker Application and launch it first.", Toast.LENGTH_LONG).show();
                imei_gps_hardware.requestFocus();
            }
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), "Unable to fetch IMEI automatically, please copy-paste the IMEI from Mobile Tracker Application, manually", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_asset);

        // add_asset_port
        add_asset_port = findViewById(R.id.add_asset_port);

        gps_model = findViewById(R.id.gps_model);
        // Attach an adapter (or array) to it.
        gps_model.setAdapter(new SupportedDevices(this, (gps_model.getText().toString())));

        // This is used to know when an item has been selected.
        gps_model.setOnItemClickListener(this);

        imei_gps_hardware = (EditText) findViewById(R.id.imei_gps_hardware);
        asset_name = (EditText) findViewById(R.id.asset_name);

        progressDialog = new ProgressDialog(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accountID = (String) extras.get("accountID");
        }

        btnIsMobile = (TextView) findViewById(R.id.btnIsMobile);
        btnIsMobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button label names the mode a tap will switch to, so in gps mode it reads
                // "TRACKER?" after switching to mobile. The hidden ID field keeps the value
                // loadIMEI put there, and addAsset sends it as "imei". If loading failed, the
                // field stays empty and submitting shows the blank-field alert.
                if(mobileOrGPS.equals("gps")){
                    gps_model.setText(getResources().getString(R.string.track7_mobile_tracker));
                    loadIMEI();
                    add_asset_port.setText("N/A");
                    asset_name.setHint("eg. My " + getDeviceName());
                    mobileOrGPS = "mobile";
                    btnIsMobile.setText("TRACKER?");
                    imei_gps_hardware.setVisibility(View.GONE);
                }
                else if(mobileOrGPS.equals("mobile")) {
                    btnIsMobile.setText("MOBILE?");
                    gps_model.setText("");
                    gps_model.requestFocus();

                    asset_name.setHint("eg. My GPS Tracker");
                    imei_gps_hardware.setVisibility(View.VISIBLE);
                    imei_gps_hardware.setText("");
                    mobileOrGPS = "gps";
                }
            }
        });

        download_mobile_tracking = findViewById(R.id.download_mobile_tracking);
        download_mobile_tracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the tracker app is installed, it is started through an intent with a custom
                // action string. Otherwise a store page is opened with ACTION_VIEW.
                if(isPackageInstalled(getApplicationContext(), "in.midetec.mobiletracker")) {
                    Intent launchIntent = new Intent("in.midetec.mobiletracker.MainActivity");
                    startActivity(launchIntent);
                }
                else{
                    Toast.makeText(getApplicationContext(), "You don't seem to have installed Acme's Mobile Tracker app. Please download and install the app to continue.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=in.midetec.mobiletracker"));
                    startActivity(intent);
                }
            }
        });
        btnAddAsset = findViewById(R.id.btnAddAsset);
        btnAddAsset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All three fields must be non-empty before any request is made. In mobile mode
                // the ID field is hidden, but it is still checked.
                if(gps_model.getText().toString().equalsIgnoreCase("")
                        || imei_gps_hardware.getText().toString().equalsIgnoreCase("")
                        || asset_name.getText().toString().equalsIgnoreCase("")){
                    Utility.showAlert("Sorry, fields cannot be left blank", AddAssetActivity.this);
                }
                else {
                    addAsset();
                }
            }
        });
    }

    /**
     * Runs on a new thread because Android does not allow network reads on the main thread. Each
     * call starts its own thread.
     */
    public void getPortForDevice(final String deviceModel){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only spaces are escaped, so a model "A B" is queried as "?query=A%20B".
                    String model_string = deviceModel.replace(" ", "%20");
                    URL url = new URL(Constants.URL_SUPPORTED_DEVICES + "?query=" + model_string);
                    URLConnection urlConnection =  url.openConnection();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    // Only the first line of the reply is read, so the whole JSON document must be
                    // on that line.
                    String json = bufferedReader.readLine();
                    bufferedReader.close();
                    JSONObject jsonObject = new JSONObject(json);

                    JSONArray jsonArr = jsonObject.getJSONArray("results");
                    // Takes the first result only. For a result whose Port is 5023, the label
                    // reads "Port: 5023". An empty results array throws here and falls into the
                    // catch.
                    JSONObject jsonObj = jsonArr.getJSONObject(0);
                    final String port = "Port: " + jsonObj.getString("Port");
                    // Views may only be touched on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            add_asset_port.setText(port);
                        }
                    });
                }
                catch (Exception e){
                    // No reply or no port for this model: show N/A instead of retrying
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            add_asset_port.setText("Port: N/A");
                        }
                    });
                }
            }
        });
        thread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String selected = parent.getItemAtPosition(position).toString();
        // A selection starting with this prefix is treated like phone mode: the device ID is
        // loaded and the port is shown as "N/A". Unlike the toggle, this path leaves mobileOrGPS
        // and the ID field's visibility unchanged.
        if(selected.startsWith("Midetec")){
            loadIMEI();
            add_asset_port.setText("N/A");
            asset_name.setHint("eg. My " + getDeviceName());
        }
        else {
            // Any other model gets a port lookup, and the ID field is shown and cleared so the
            // tracker's own ID can be entered.
            getPortForDevice(selected);
            imei_gps_hardware.setVisibility(View.VISIBLE);
            imei_gps_hardware.setText("");
            imei_gps_hardware.requestFocus();
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. With manufacturer "abc" and model "abc x1", the result is
        // "Abc X1". With model "X1" instead, the result is "Abc X1" built from capitalize("abc") +
        // " " + model.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // Upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        // Null and empty input are returned as they are, because TextUtils.isEmpty is true for
        // both.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        StringBuilder builder = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : chars) {
            // capitalizeNext stays true across non-letters that are not whitespace, so "2go"
            // becomes "2Go" and "hello world" becomes "Hello World".
            if (capitalizeNext && Character.isLetter(c)) {
                builder.append(Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private void addAsset() {
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.URL_ADD_ASSET, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is dismissed before parsing. A reply that is not JSON therefore only
                // logs a stack trace, with no message shown to the user.
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    // Success is recognised only by this exact message text, and any other message
                    // leaves the form open. On success the activity finishes and the login screen
                    // is started, so the user must sign in again.
                    if(jsonObject.get("message").equals("Asset created successfully")){
                        finish();
                        Toast.makeText(AddAssetActivity.this, "Please sign in to continue", Toast.LENGTH_SHORT).show();
                        Intent s = new Intent(AddAssetActivity.this, LoginActivity.class);
                        startActivity(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.hide();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as POST form fields, read from the views when Volley builds the request
                // body. The model text is not sent.
                Map<String, String> params = new HashMap<>();
                params.put("imei", imei_gps_hardware.getText().toString());
                params.put("asset_name", asset_name.getText().toString());
                params.put("accountID", accountID);
                return params;
            }
        };

        // The request goes onto the shared queue from RequestHandler, and the listeners above run
        // when it completes.
        RequestHandler.getInstance(this).addToRequestQueue(stringRequest);
    }

}
