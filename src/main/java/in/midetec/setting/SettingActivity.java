/*
 * Shows the account settings screen: a one-column list whose taps come back through setLock, which
 * either opens an edit dialog or starts another screen. The notification flag is fetched from the
 * server at creation and toggled through a form POST with a JSON reply, while sound and vibrate
 * are kept on the device through Utility. Password and contact changes are posted as XML bodies to
 * Utility.MAIN_URL and count as successful when the reply text contains "Successful". Account data
 * is shared through Utility's static fields, so accountID, password, name, email and mobile must
 * be set before this activity opens.
 */
package in.midetec.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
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
import com.squareup.picasso.Picasso;

import in.midetec.Constants;
import in.midetec.R;
import in.midetec.RequestHandler;
import in.midetec.Utility;
import in.midetec.XMLRequest;
import in.midetec.adapters.SettingAdapter;
import in.midetec.interfaces.DeviceListener;
import in.midetec.utils.AppWebView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements DeviceListener so the SettingAdapter, which is given this activity as both its
 * arguments in onCreate, can report the tapped row back to setLock.
 */
public class SettingActivity extends AppCompatActivity implements DeviceListener {

    RecyclerView recyclerView_settings;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Each dialog field is replaced by a fresh Dialog every time its builder method runs; the
     * field keeps only the latest one, and that is the one the network callbacks dismiss.
     */
    Dialog dialog_alert,dialog_password,dialog_interval,dialog_custom_alerts,dialog_contact_form;
    Switch sh_sound,sh_vibrate,sh_notification;
    TextView tx_alert,tx_change_password,tx_change_info,tx_contact_form,tx_password;
    /**
     * Seconds value picked in the interval dialog, taken from the part of the radio label before
     * the first space; it stays null until the user changes the selection.
     */
    String time_interval;

    EditText edt_current,edt_new,edt_retry ,edt_name,edt_email,edt_mobile;
    Button bt_update,bt_update_info;

    /**
     * Per-alert flags keyed by name (running, stopped, ac, ignition, power, door, overspeed,
     * detached), read by createCustomAlert to seed its checkboxes.
     */
    Map<String, String> customSettings = new HashMap<>();
    /**
     * Server notification state as "1" (on) or "0" (off); it starts at "1" until isNotificationOn
     * gets a reply.
     */
    public String notificationStatus = "1";
    AlertDialog alertDialog;
    Button bt_close, bt_apply;
    CheckBox ch_running,ch_stopped,ch_ignition,ch_ac,ch_power,ch_detached,ch_overspeed,ch_sos;
    ImageView img_clear;
    /**
     * In-memory copies of the three switch states; val_notification follows the server value,
     * while val_sound and val_vibrate are reloaded from Utility each time the notification dialog
     * opens.
     */
    boolean val_notification = true;
    boolean val_sound = true;
    boolean val_vibrate = true;


    /**
     * Custom-alert flags hold "true", "false" or "", where empty means not set; the checkbox
     * listeners write them and the Default button resets them. door has no checkbox and is only
     * loaded and cleared.
     */
    String running = "";
    String stopped = "";
    String ac = "";
    String ignition = "";
    String power = "";
    String door = "";
    String overspeed = "";
    String detached = "";
    String sos = "";
    /**
     * XML bodies built just before each request; getBody reads these fields when Volley sends, so
     * a request carries whatever the field holds at that moment.
     */
    String requestDeviceBody = null;
    String requestDeviceInfo = null;




    @Override
        protected void attachBaseContext(Context newBase) {
            // Wrapping the base context with Calligraphy lets its font handling apply to the views
            // this activity inflates.
            super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Builds the list, starts the notification-status request and fills the header. The
            // request is asynchronous, so val_notification keeps its default of true until the
            // reply arrives.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_setting);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Utility.applyToDashboard("Settings", SettingActivity.this));
            recyclerView_settings = (RecyclerView) findViewById(R.id.rv_settings);
            // A GridLayoutManager with a span count of 1 lays the items out as a single vertical
            // column.
            mLayoutManager = new GridLayoutManager(SettingActivity.this, 1);
            recyclerView_settings.setLayoutManager(mLayoutManager);
            recyclerView_settings.setItemAnimator(new DefaultItemAnimator());
            // Turning nested scrolling off keeps the list from handling scroll on its own when it
            // sits inside another scrolling container.
            recyclerView_settings.setNestedScrollingEnabled(false);
            recyclerView_settings.setAdapter(new SettingAdapter(this, this));
            isNotificationOn();
            ImageView img_profile_picture = (ImageView) findViewById(R.id.profile_picture);

            // The picture URL is the server's profile-picture path plus accountID plus ".jpg"; the
            // same default drawable shows while loading and on any failure, and the image is
            // scaled to 100x100 pixels and center-cropped to fill that square.
            Picasso.with(this)
                    .load(Constants.server("https://www.fleet.example/profilepics/")+Utility.accountID+".jpg")
                    .placeholder(R.drawable.ic_user_profile)
                    .error(R.drawable.ic_user_profile)
                    .resize(100,100)
                    .centerCrop()
                    .into(img_profile_picture);

            // The font is loaded from the app's assets and applied to the two header lines only.
            Typeface quickFont = Typeface.createFromAsset(this.getAssets(), "fonts/Cantarell-Regular.ttf");
            TextView tx_main = (TextView)findViewById(R.id.tx_nav_main);
            TextView tx_sub = (TextView)findViewById(R.id.tx_nav_sub);
            tx_main.setTypeface(quickFont);
            tx_sub.setTypeface(quickFont);


            // Name and email replace the header text only when they are non-blank after trimming,
            // so an empty or whitespace-only value leaves the layout's own text in place.
            if(!Utility.name.trim().equalsIgnoreCase(""))
            {
                tx_main.setText(Utility.name);

            }

            if(!Utility.email.trim().equalsIgnoreCase(""))
            {
                tx_sub.setText(Utility.email);

            }

        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this activity, returning to whatever started it; the
        // event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setLock(int pos) {

        switch (pos)
        {
            case 0:
                cretaeAlertDialog();
            break;

            case 1:
                startActivity(new Intent(this,NotificationPreferences.class));
            break;

            case 2:
                cretaePasswordDialog();
                break;

            case 3:
                cretaeContactInfoDialog();
                break;

            case 4:
                Intent intent1 = new Intent(this,AppWebView.class);
                intent1.putExtra("support", "career");
                startActivity(intent1);
                break;


            case 5:
                Intent intent2 = new Intent(this,AppWebView.class);
                intent2.putExtra("support", "privacy");
                startActivity(intent2);
                break;

            default:
                return;


        }
   }

    /**
     * Posts accountID as a form parameter and reads "notificationStatus" from the JSON reply.
     * Object.equals is used, so only a JSON string "1" or "0" matches; a number or any other value
     * leaves both fields unchanged, and a missing key or malformed body only prints the stack
     * trace.
     */
    public void isNotificationOn(){


        // accountID is captured once here because getParams runs later, when Volley builds the
        // request body.
        final String accountID = Utility.accountID;

        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.URL_GET_NOTIFICATION_STATUS, new Response.Listener<String>()
        {


            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                   if (jsonResponse.get("notificationStatus").equals("1"))
                   {
                       notificationStatus = "1";
                       val_notification = true;
                   }

                   else if (jsonResponse.get("notificationStatus").equals("0"))
                   {
                       notificationStatus = "0";
                       val_notification = false;
                   }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }



        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure shows its message as a long toast, and the stored
                // notification state stays as it was.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("accountID",accountID);

                return params;
            }

        };

        // Queued on the shared RequestHandler queue, whereas changePassword and changeInfo each
        // create a new queue per call.
        RequestHandler.getInstance(this).addToRequestQueue(strReq);


    }

    /**
     * Called when the notification switch flips. The request carries only accountID, so the new
     * state comes from the server; the reply's message is toasted first, and the local state is
     * taken from the reply only when that message equals "Preferences updated successfully".
     */
    public void setNotificationStatus(){


        final String accountID = Utility.accountID;

        StringRequest strReq = new StringRequest(Request.Method.POST, Constants.URL_SET_NOTIFICATION_STATUS, new Response.Listener<String>()
        {


            @Override
            public void onResponse(String s) {

                try {
                    JSONObject json = new JSONObject(s);
                    Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    // This local variable shadows the field of the same name, which is why the
                    // assignment below goes through SettingActivity.this.
                    String notificationStatus = json.getString("notificationStatus");

                    if (json.get("message").equals("Preferences updated successfully"))
                    {
                        SettingActivity.this.notificationStatus = notificationStatus;

                        if (notificationStatus.equalsIgnoreCase("1"))
                        {
                            val_notification = true;
                        }

                        else if (notificationStatus.equalsIgnoreCase("0"))
                        {
                            val_notification = false;
                        }
                    }
                }

                catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both a parsed reply and a parse failure, reading the state back from
                // the server so the fields end on its value; it is not reached when the request
                // itself fails.
                isNotificationOn();

            }



        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("accountID",accountID);

                return params;
            }

        };

        RequestHandler.getInstance(this).addToRequestQueue(strReq);

        // The dialog is dismissed as soon as the request is queued, before any reply, so the
        // outcome is shown only through the toast. dialog_alert is set here because the one caller
        // in this class is that dialog's own switch listener.
        dialog_alert.dismiss();

    }

    void cretaeAlertDialog(){
        // Builds a new notification dialog each time row 0 is tapped. The switches get their
        // values before their listeners are attached, so loading the current state does not
        // trigger a server update or a toast.
        dialog_alert = new Dialog(this);
        dialog_alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_alert.setContentView(R.layout.layout_change_alert);
        sh_notification = (Switch)dialog_alert.findViewById(R.id.sh_notification);
        sh_sound = (Switch)dialog_alert.findViewById(R.id.sh_sound);
        sh_vibrate = (Switch)dialog_alert.findViewById(R.id.sh_vibrate);

        // Calling Utility.setNotification with final argument 1 is how the stored sound and
        // vibrate values are obtained here, through the "sound" and "vibrate" keys of the map it
        // returns; the listeners below pass 0 together with the new values.
        val_sound  = Utility.setNotification(this,true,true,true,1).get("sound");
        val_vibrate = Utility.setNotification(this,true,true,true,1).get("vibrate");

        sh_notification.setChecked(val_notification);
        sh_sound.setChecked(val_sound);
        sh_vibrate.setChecked(val_vibrate);

        sh_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is not passed on; setNotificationStatus takes the resulting state from
                // the server's reply.
                setNotificationStatus();

            }
        });

        sh_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sound is saved with the other two current values, then the in-memory copy is
                // updated so the next vibrate toggle sends the right pair. Example: with vibrate
                // on, switching sound off saves notification as is, sound false, vibrate true.
                Utility.setNotification(SettingActivity.this,val_notification,isChecked,val_vibrate,0);
                val_sound = isChecked;
                Toast.makeText(getApplicationContext(),"Preferences updated successfully",Toast.LENGTH_SHORT).show();
            }
        });

        sh_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the sound listener: vibrate is saved alongside the current
                // notification and sound values, then copied into val_vibrate.
                Utility.setNotification(SettingActivity.this,val_notification,val_sound,isChecked,0);
                val_vibrate = isChecked;
                Toast.makeText(getApplicationContext(),"Preferences updated successfully",Toast.LENGTH_SHORT).show();
            }
        });


        dialog_alert.show();
    }

    void cretaePasswordDialog(){
         // Checks run in order: the current password must match Utility.password ignoring case,
         // both new fields must be non-empty, and the two new entries must match exactly, case
         // included. Example: stored "Abc" typed as "abc" passes, but a new "Pass1" with
         // confirmation "pass1" is rejected.
         dialog_password = new Dialog(this);
        dialog_password.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_password.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_password.setContentView(R.layout.layout_change_password);
        edt_current = (EditText)dialog_password.findViewById(R.id.edt_current);
        edt_new = (EditText)dialog_password.findViewById(R.id.edt_new);
        edt_retry = (EditText)dialog_password.findViewById(R.id.edt_retry);
        tx_change_password = (TextView)dialog_password.findViewById(R.id.tx_change_password);
        bt_update = (Button)dialog_password.findViewById(R.id.bt_update);

        // The hint is set in code, so it replaces whatever hint the layout gives the third field.
        edt_retry.setHint("Confirm Password");

        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!edt_current.getText().toString().equalsIgnoreCase(Utility.password))
                {
                    Utility.showAlert("Current password not matched please check",SettingActivity.this);

                }

                else if ((edt_retry.getText().toString().equalsIgnoreCase("")) || (edt_new.getText().toString().equalsIgnoreCase("")))
                {
                    Utility.showAlert("New password doesn't match or invalid please check",SettingActivity.this);

                }

                else
                {

                    if (edt_retry.getText().toString().equals(edt_new.getText().toString()))
                    {
                        // Only this branch sends a request; the dialog stays open until
                        // changePassword sees a successful reply.
                        changePassword(edt_new.getText().toString());

                    }

                    else
                    {
                        Utility.showAlert("New password doesn't match or invalid please check",SettingActivity.this);

                    }
                }

            }
        });

        dialog_password.show();
    }


    void cretaeContactInfoDialog(){
        // Pre-fills the form from Utility's stored profile and checks in order: name non-empty,
        // email non-empty and containing '@', mobile at least 10 characters. Example: mobile
        // "98765" has length 5 and is rejected, while "9876543210" passes. Each failure shows the
        // same "Invalid details" alert.
        dialog_contact_form = new Dialog(this);
        dialog_contact_form.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_contact_form.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_contact_form.setContentView(R.layout.layout_change_info);
        edt_name = (EditText)dialog_contact_form.findViewById(R.id.edt_name);
        edt_email = (EditText)dialog_contact_form.findViewById(R.id.edt_email);
        edt_mobile = (EditText)dialog_contact_form.findViewById(R.id.edt_mobile);
        tx_change_info = (TextView)dialog_contact_form.findViewById(R.id.tx_change_info);
        bt_update_info = (Button)dialog_contact_form.findViewById(R.id.bt_update_info);

        edt_name.setText(Utility.name);
        edt_email.setText(Utility.email);
        edt_mobile.setText(Utility.mobile);


        bt_update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edt_name.getText().toString().equalsIgnoreCase(""))
                {
                    Utility.showAlert("Invalid details",SettingActivity.this);
                }

                else if ((edt_email.getText().toString().equalsIgnoreCase("")) || (!edt_email.getText().toString().contains("@")))
                {
                    Utility.showAlert("Invalid details",SettingActivity.this);
                }

                else if (edt_mobile.getText().toString().equalsIgnoreCase("") || (edt_mobile.getText().toString().length() < 10))
                {
                    Utility.showAlert("Invalid details",SettingActivity.this);
                }

                else
                {
                    changeInfo(edt_name.getText().toString(),edt_email.getText().toString(),edt_mobile.getText().toString());
                }


            }
        });
        dialog_contact_form.show();
    }

    void cretaeIntervalDialog(){
        // Shows radio buttons labelled "<seconds> s" and saves the chosen seconds through
        // Utility.getTimeInterval with final argument 0; final argument 1 is how the stored value
        // is read for the pre-selection below.
        dialog_interval = new Dialog(this);
        dialog_interval.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_interval.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog_interval.setContentView(R.layout.layout_change_timer);
        RadioGroup rg_timer = (RadioGroup)dialog_interval.findViewById(R.id.rg_timer);

        // These reuse the contact dialog's button and text fields, so opening this dialog changes
        // what those two fields point to.
        bt_update_info = (Button)dialog_interval.findViewById(R.id.bt_apply);
        tx_change_info = (TextView)dialog_interval.findViewById(R.id.tx_change);

        // Pre-select the button matching the stored interval (labels are "<seconds> s")
        for (int i = 0 ; i < rg_timer.getChildCount() ; i++)
        {
            RadioButton r = (RadioButton)rg_timer.getChildAt(i);

            if (r.getText().toString().equalsIgnoreCase(Utility.getTimeInterval(SettingActivity.this,"",1).concat(" s"))){
                r.setChecked(true);
            }
        }

        // Attached after the pre-selection loop, so only a user change sets time_interval.
        // Example: picking "60 s" splits on the space and stores "60".
        rg_timer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {

                RadioButton rb = (RadioButton)group.findViewById(checkedId);
                time_interval =  rb.getText().toString().split(" ")[0];
            }
        });



        bt_update_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whatever time_interval holds: the last selection made in this activity, or
                // null if none was made.
                Utility.getTimeInterval(SettingActivity.this,time_interval,0);
                Toast.makeText(getApplication(), "Time Updated", Toast.LENGTH_SHORT).show();
                dialog_interval.dismiss();

            }
        });
        dialog_interval.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog_alert != null)
        {
            dialog_alert.dismiss();
        }
    }

    /**
     * Builds a custom alert dialog seeded from customSettings: a non-empty stored value sets its
     * box through Boolean.valueOf, where "true" in any letter case checks it and anything else
     * unchecks it, while an empty value leaves the layout's default. Each checkbox listener writes
     * its flag as "true" or "false"; Apply only shows a toast and closes, leaving the flags in the
     * fields.
     */
    void createCustomAlert() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View promptsView = inflater.inflate(R.layout.layout_filter_others, null);
        builder.setView(promptsView);
        bt_close = (Button) promptsView.findViewById(R.id.bt_close);
        bt_apply = (Button) promptsView.findViewById(R.id.bt_apply);
        ch_running = (CheckBox) promptsView.findViewById(R.id.ch_running);
        ch_stopped = (CheckBox) promptsView.findViewById(R.id.ch_stopped);
        ch_detached = (CheckBox) promptsView.findViewById(R.id.ch_detached);
        ch_overspeed = (CheckBox) promptsView.findViewById(R.id.ch_overspeed);
        ch_sos = (CheckBox) promptsView.findViewById(R.id.ch_sos);
        ch_ignition = (CheckBox) promptsView.findViewById(R.id.ch_ignition);
        ch_ac = (CheckBox) promptsView.findViewById(R.id.ch_ac);
        ch_power = (CheckBox) promptsView.findViewById(R.id.ch_power);
        img_clear = (ImageView) promptsView.findViewById(R.id.img_clear);
        running = customSettings.get("running");
        stopped = customSettings.get("stopped");
        ac = customSettings.get("ac");
        ignition = customSettings.get("ignition");
        power = customSettings.get("power");
        door = customSettings.get("door");
        overspeed = customSettings.get("overspeed");
        detached = customSettings.get("detached");

        if (!running.equalsIgnoreCase("")) {
            ch_running.setChecked(Boolean.valueOf(running));
        }

        if (!stopped.equalsIgnoreCase("")) {
            ch_stopped.setChecked(Boolean.valueOf(stopped));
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

        if (!sos.equalsIgnoreCase("")) {
            ch_sos.setChecked(Boolean.valueOf(sos));
        }

        if (!detached.equalsIgnoreCase("")) {
            ch_detached.setChecked(Boolean.valueOf(detached));
        }

        if (!overspeed.equalsIgnoreCase("")) {
            ch_overspeed.setChecked(Boolean.valueOf(overspeed));
        }

        // Listeners are attached after the boxes are seeded, so the initial setChecked calls above
        // do not overwrite the loaded flags.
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

        ch_overspeed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                overspeed = String.valueOf(isChecked);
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

        // The clear icon is hidden, so its dismiss handler only takes effect if something makes it
        // visible again.
        img_clear.setVisibility(View.GONE);
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The close button is relabelled because here it resets the flags instead of closing.
        bt_close.setText("Default");

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flags are cleared first and the boxes unchecked afterwards; a box that was
                // checked fires its listener on the change, so its flag ends as "false" rather
                // than "". Example: running goes "true" to "" to "false", while an already
                // unchecked box keeps "".
                running = "";
                stopped  = "";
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
                ch_overspeed.setChecked(false);
                ch_detached.setChecked(false);

            }
        });

        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SettingActivity.this, "Alerts Updated", Toast.LENGTH_LONG).show();
                alertDialog.dismiss();

            }
        });
        // alertDialog is assigned before show, so the clear and Apply handlers, which only run on
        // later clicks, find it set.
        alertDialog = builder.create();
        alertDialog.setTitle("Set Custom Notification");
        alertDialog.show();
    }

    /**
     * Sends the new password as an XML body from XMLRequest.ChangePassword and treats any reply
     * text containing "Successful" as success. On success it closes the dialog and stores the
     * password both in Utility.password and through Utility.setCredentials, so the next
     * current-password check on this screen compares against the new value.
     */
    void changePassword(final String newPassword){

        requestDeviceBody = XMLRequest.ChangePassword(newPassword);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.contains("Successful"))
                        {
                            dialog_password.dismiss();
                            Utility.password = newPassword;
                            Utility.setCredentials(SettingActivity.this,Utility.accountID,Utility.userID,newPassword,0);
                            Toast.makeText(SettingActivity.this, "Password Updated", Toast.LENGTH_SHORT).show();

                        }
                        else
                        {
                            Toast.makeText(SettingActivity.this, "Failed to update", Toast.LENGTH_SHORT).show();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // Every Volley error, not only a timeout, shows this same alert; the
                        // password dialog stays open so the user can try again.
                        Utility.showAlert("Server timeout please try again",SettingActivity.this);
                    }
                }) {


            // Overriding the content type and the body replaces Volley's default form encoding, so
            // no getParams is involved and the XML string is sent as the whole body.
            @Override
            public String getBodyContentType() {
                return "application/xml; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null body sends nothing; UTF-8 is a charset every Java platform must
                    // support, so the catch branch exists only because getBytes(String) declares
                    // the exception.
                    return requestDeviceBody == null ? null : requestDeviceBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestDeviceBody, "utf-8");
                    return null;
                }
            }

        };

        RequestQueue queue = Volley.newRequestQueue(this);

        // DefaultRetryPolicy(20000, 1, 1.0f) starts with a 20-second timeout and allows one retry,
        // whose timeout grows by 20 times 1.0 to 40 seconds, so an unresponsive server takes about
        // a minute to reach the error alert.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));

        queue.add(stringRequest);
    }

    /**
     * Same request shape as changePassword, with XMLRequest.ChangeInfo building the body from the
     * three fields already validated in the contact dialog; a reply containing "Successful" closes
     * that dialog, and anything else leaves it open with a failure toast.
     */
    void changeInfo(String name, String email, String mobile){

        requestDeviceInfo = XMLRequest.ChangeInfo(name,email,mobile);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.MAIN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response.contains("Successful"))
                        {
                            dialog_contact_form.dismiss();
                            Toast.makeText(SettingActivity.this, "Profile Updated", Toast.LENGTH_SHORT).show();

                        }
                        else
                        {
                            Toast.makeText(SettingActivity.this, "Failed to update", Toast.LENGTH_SHORT).show();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        Utility.showAlert("Server timeout please try again",SettingActivity.this);
                    }
                }) {


            @Override
            public String getBodyContentType() {
                return "application/xml; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestDeviceInfo == null ? null : requestDeviceInfo.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestDeviceInfo, "utf-8");
                    return null;
                }
            }

        };

        RequestQueue queue = Volley.newRequestQueue(this);

        // Same timeout and single retry as the password request, so the worst-case wait before the
        // error alert is again about a minute.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));

        queue.add(stringRequest);
    }
}
