/*
 * Polls the tracking server for the latest events of the account's devices and turns each one not
 * seen before into a stored alert and a system notification. Each intent reloads credentials,
 * device IDs, licence plates and notification switches from shared preferences, then fills the
 * status-code name map from a bundled XML asset. It then posts an XML eventdata request through
 * Volley. The reply is parsed into a JSON array and mapped by Gson onto EventRecordLess objects,
 * and each new record is stored in AlertDB and shown as a notification. The name map must be
 * filled before the response arrives, because the response handler reads it through getStatus.
 */
package in.midetec.mapview;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.midetec.R;
import in.midetec.Utility;
import in.midetec.models.DeviceModel;
import in.midetec.models.EventRecordLess;
import in.midetec.reports.AlertActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class AlertMessages extends IntentService {
    public String MAIN_URL = Utility.MAIN_URL;
    /**
     * Each name here becomes one empty Field element with a name attribute inside EventData, so it
     * lists the fields the server is asked to return for each record.
     */
    private static String[] event_xml = {"latitude", "longitude", "speedKPH", "odometerKM", "city", "fuelLevel", "heading", "postalCode", "stateProvince", "country", "address", "analog0", "thermoAverage3", "thermoAverage0", "thermoAverage1", "intakeTemp", "acceleration", "signalStrength", "batteryLevel", "coolantTemp", "fuelLevel2", "analog3", "thermoAverage2"};
    /**
     * Static and overwritten from preferences on every intent; getCurrentStatus copies all three
     * into the Authorization element of the request.
     */
    public static String accountID = "", userName = "", password = "";
    /**
     * Filled by splitting a '-'-separated preference string; an empty preference gives an array
     * holding one empty string, which still produces one empty Device element.
     */
    public static String[] devices = new String[]{};
    /**
     * Parallel to devices: the plate for devices[i] is licencePlate[i], so "a-b" with "P1,P2"
     * pairs device b with plate P2. This array is split on ',' rather than '-'.
     */
    public static String[] licencePlate = new String[]{};
    public static volatile boolean shouldContinue = false;


    AlertDB db;
    SharedPreferences pref;
    static RequestQueue requestQueue;
    /**
     * Replaced by the Gson result of every successful response and cleared first when it already
     * holds records.
     */
    public List<EventRecordLess> eventDashboard = new ArrayList<EventRecordLess>();
    /**
     * Status code to status name, filled from the asset by addStatusCode. getStatus and the idle
     * branch of the response handler both look names up here.
     */
    public Map<String, String> map = new HashMap<String, String>();
    /**
     * These three defaults are overwritten from preferences in onHandleIntent before any
     * notification is built.
     */
    boolean val_notification = true;
    boolean val_sound = true;
    boolean val_vibrate = false;
    SharedPreferences customNotify;
    Map<String, String> customSettings = new HashMap<String, String>();
    SharedPreferences prefs;
    /**
     * Set just before the request is queued and read later by getBody when Volley sends it, so it
     * must hold the XML by the time the queue runs.
     */
    String requestDeviceBody = null;
    /**
     * Indexed by the value getStatus returns (1 to 15), so index 0 is never chosen. Index 15 is
     * not used as a title: for that value the response handler uses the mapped status name as the
     * message text instead.
     */
    private String[] title = {"", "Running", "Stopped", "Overspeed", "SOS Activated", "Detached", "Data Issues", "Ignition On", "Ignition Off", "Door Close", "Door Open", "SOS Released", "AC On", "AC Off", "Power Restored", "Idle"};

    public AlertMessages() {
        // Names the worker thread that IntentService uses to run onHandleIntent.
        super("AlertMessages");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            db = new AlertDB(this);
            pref = getApplicationContext().getSharedPreferences("Midetec", Context.MODE_PRIVATE);
            prefs = getApplicationContext().getSharedPreferences("Tracks7", Context.MODE_PRIVATE);

            // The current static value is the fallback, so values from a previous intent stay in
            // place when a key is missing.
            accountID = pref.getString("accountID", accountID);
            userName = pref.getString("userName", userName);
            password = pref.getString("password", password);
            String deviceNamesString = pref.getString("devicesID", "");
            String licenceNamesString = pref.getString("licenceId", "");
            devices = deviceNamesString.split("-");
            licencePlate = licenceNamesString.split(",");
            // These switches come from a different preferences file than the credentials.
            val_notification = prefs.getBoolean("notification", true);
            val_sound = prefs.getBoolean("sound", true);
            val_vibrate = prefs.getBoolean("vibrate", false);

            // Default preferences hold the per-event ringtone URIs that sendNotification reads.
            customNotify = PreferenceManager.getDefaultSharedPreferences(AlertMessages.this);


            // stopSelf does not return from this method, so the checks and calls below still run
            // after it.
            if (accountID.equals("")) {
                stopSelf();
            }

            // addStatusCode runs first because getStatus and the response handler read map; the
            // request is only sent when notifications are enabled and a network is connected or
            // connecting.
            if (val_notification && isOnline()) {

                addStatusCode();
                getEventDevice();


            }
        } catch (NullPointerException n) {
        }


    }

    /**
     * Builds the eventdata XML, wraps it in a POST StringRequest to MAIN_URL and queues it. The
     * listener compares every returned record with AlertDB and stores and notifies the new ones.
     */
    void getEventDevice() {

        try {
            // Covers a fixed start time up to now. The limit of 1 is written into the Limit
            // element with type "last".
            requestDeviceBody = getCurrentStatus("2010/03/1,00:00:01", getTodayDate(), 1);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, MAIN_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // getData returns an empty array when the server reports an error or
                            // parsing fails, so in those cases nothing is stored or shown.
                            JSONArray getDeviceData = getData(response);
                            if (getDeviceData.length() != 0) {
                                try {
                                    if (eventDashboard.size() > 0) {
                                        eventDashboard.clear();
                                    }
                                    Gson gson = new Gson();

                                    // The anonymous TypeToken subclass keeps the generic
                                    // List<EventRecordLess> type so that Gson can build the list
                                    // elements.
                                    Type listType = new TypeToken<List<EventRecordLess>>() {
                                    }.getType();
                                    // Once the table holds 980 or more alerts, deleteAlert is
                                    // called once before the new rows are added.
                                    int count = db.getAllAlerts().size();
                                    if (count >= 980) {
                                        db.deleteAlert();
                                    }

                                    // Gson matches the JSON keys, which are the XML attribute and
                                    // field names collected by getData, to EventRecordLess fields.
                                    eventDashboard = gson.fromJson(getDeviceData.toString(), listType);
                                    for (int z = 0; z < eventDashboard.size(); z++) {
                                        // A record counts as already stored when timestamp,
                                        // deviceID and statusCode all match. A result of 0 means
                                        // it is new, so each event is inserted and notified only
                                        // once across polls.
                                        int already = db.getAlready(String.valueOf(eventDashboard.get(z).timestamp), eventDashboard.get(z).deviceID, eventDashboard.get(z).statusCode);
                                        // Position of the device in devices, used to pick its
                                        // plate from the parallel licencePlate array; it is -1
                                        // when the ID is not in the list.
                                        int pos_dev = Arrays.asList(devices).indexOf(eventDashboard.get(z).deviceID);

                                        if (already == 0) {
                                            db.createEntry(new DeviceModel("track7", eventDashboard.get(z).deviceID, licencePlate[pos_dev], eventDashboard.get(z).statusCode, String.valueOf(eventDashboard.get(z).latitude), String.valueOf(eventDashboard.get(z).longitude), eventDashboard.get(z).speedKPH, eventDashboard.get(z).address, String.valueOf(eventDashboard.get(z).timestamp), String.valueOf(eventDashboard.get(z).ac), String.valueOf(eventDashboard.get(z).power), String.valueOf(eventDashboard.get(z).ignition), String.valueOf(eventDashboard.get(z).signals), String.valueOf(eventDashboard.get(z).door)));


                                            // speedKPH arrives as text and is parsed here.
                                            // getStatus only uses it when the status name matches
                                            // none of its known names.
                                            final int statusVal = getStatus(eventDashboard.get(z).statusCode, Double.parseDouble(eventDashboard.get(z).speedKPH));
                                            String notifyTitle, titleMessage;
                                            // For 15 (an unmatched name while moving), the
                                            // notification title is left empty and the mapped name
                                            // leads the message. For example, with name "X" the
                                            // message becomes "X <address>".
                                            if (statusVal == 15) {
                                                titleMessage = map.get(eventDashboard.get(z).statusCode).trim();
                                                notifyTitle = "";
                                            } else {
                                                notifyTitle = title[statusVal];
                                                titleMessage = "";
                                            }
                                            try {
                                                // Reads the plate first so that a missing plate or a
                                                // -1 index throws here and the catch skips only this
                                                // notification.
                                                licencePlate[pos_dev].length();
                                                // The message is the status name (or nothing), a
                                                // space and the address, trimmed. For statusVal 2
                                                // this gives title "Stopped" and the bare address as
                                                // the message.
                                                sendNotification(licencePlate[pos_dev], notifyTitle, (titleMessage + " " + eventDashboard.get(z).address).trim());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }

                                    }

                                    // The database is closed after the whole batch has been
                                    // processed.
                                    db.close();

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }


                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {

                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // Encodes the stored XML as UTF-8 to match the charset declared in
                        // getBodyContentType.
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

            // The static queue is created once and reused by later service instances, so requests
            // from successive intents share it.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }


            requestQueue.add(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Trims the status name mapped to statusCode and matches it case-insensitively to an index
     * into title; statusCode must be a key of map. For example, "InputOn_6" gives 7 ("Ignition
     * On") and "Panic_Off" gives 11 ("SOS Released"). An unmatched name gives 15 when speed is
     * above zero and 6 ("Data Issues") otherwise.
     */
    public int getStatus(String statusCode, double speed) {
        int status_position;
        if ((map.get(statusCode).trim()).equalsIgnoreCase("Stop")) {
            status_position = 2;
        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("InMotion") || (map.get(statusCode).trim()).equalsIgnoreCase("Start") || (map.get(statusCode).trim()).equalsIgnoreCase("Moving")) {
            status_position = 1;
        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("Speeding") || (map.get(statusCode).trim()).equalsIgnoreCase("Overspeed")) {
            status_position = 3;

        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("Panic")) {
            status_position = 4;
        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("InputOff_7")) {
            status_position = 5;
        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("InputOn_6")) {
            status_position = 7;
        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("InputOff_6")) {
            status_position = 8;
        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("InputOn_4")) {
            status_position = 9;
        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("InputOff_4")) {
            status_position = 10;
        }
        else if ((map.get(statusCode).trim()).equalsIgnoreCase("Panic_Off")) {
            status_position = 11;
        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("InputOn_5")) {
            status_position = 12;
        } else if ((map.get(statusCode).trim()).equalsIgnoreCase("InputOff_5")) {
            status_position = 13;
        }else if ((map.get(statusCode).trim()).equalsIgnoreCase("InputOn_7")) {
        status_position = 14;
    } else if (speed > 0) {
            status_position = 15;
        } else {
            status_position = 6;
        }
        return status_position;
    }

    /**
     * Builds and posts one notification: title is the plate, sub is the status title and message
     * is the text body. The sound is picked from sub, and the notification opens AlertActivity
     * when tapped.
     */
    void sendNotification(String title, String sub, String message) {
        try {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            Intent notificationIntent = new Intent(this, AlertActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_ONE_SHOT, so the pending intent can be sent only once.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            // The content title reads plate, two spaces, a tab and the status, for example "P1
            // \tStopped".
            final NotificationCompat.Builder n = new NotificationCompat.Builder(this)
                    .setSmallIcon(getNotificationIcon()).setContentTitle(title.concat("  ") + '\t' + sub).setContentText(message)

                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.ic_notil_small)

                    .setColor(getResources().getColor(R.color.colorPrimary))
                    //Set the argb value that you would like the LED on the device to blinked, as well as the rate.
                    .setLights(0xffff0000, 1000, 300);
            // The sound is chosen only when sound is enabled. Most cases read a ringtone URI from
            // default preferences, while SOS and detached play bundled raw resources.
            if (val_sound) {


                // The match is on the upper-cased title, so it must stay in step with the strings
                // in title.
                switch (sub.toUpperCase()) {
                    case "RUNNING":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_message_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_running);

                        break;
                    case "STOPPED":

                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_stopped_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_stopped);


                        break;
                    case "OVERSPEED":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_overspeed_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_overspeed);

                        break;
                    case "SOS ACTIVATED":
                        n.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.sosalert));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_sos);
                        break;
                    case "DETACHED":
                        n.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.detached));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.detached);
                        break;
                    case "IGNITION ON":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_ignition_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_ignition_on);
                        break;
                    case "IGNITION OFF":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_ignition_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_ignition_off);
                        break;
                    case "DOOR CLOSE":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_door_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.n_door_closed);
                        break;
                    case "DOOR OPEN":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_door_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_door_open);
                        break;
                    case "AC ON":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_ac_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_ac_on);
                        break;
                    case "AC OFF":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_ac_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_ac_off);
                        break;
                    case "POWER RESTORED":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_power_ringtone", "")));

                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.n_power_on);
                        break;
                    // An empty sub is the idle case (getStatus value 15), which uses the general
                    // message ringtone.
                    case "":
                        n.setSound(Uri.parse(customNotify.getString("key_notifications_new_message_ringtone", "")));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        break;
                    default:
                        // Titles without a case here, such as "Data Issues" or "SOS Released", get
                        // the system default notification sound.
                        n.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        break;
                }


            }
            if (val_vibrate) {
                // Android reads the first value as a delay and then alternates on and off, so this
                // waits 1 s, then vibrates twice for 1 s with a 1 s gap.
                n.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
            }


            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Every notification uses ID 0, so a new alert replaces the one still shown rather
            // than adding another.
            notificationManager.notify(0 /* ID of notification */, n.build());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connecting network also counts as online, so the request may be queued before the link
        // is fully up.
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    private int getNotificationIcon() {

        // On Lollipop and later the small notification icon is used; older versions get the
        // launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_notil_small : R.mipmap.ic_launcher;
    }

    /**
     * Despite its name, this builds the eventdata request body: a GTSRequest holding Authorization
     * with the credentials and EventData with one Device per ID, a GMT time range, the limit,
     * flags and the requested Field names. An IOException is printed and whatever was written up
     * to that point is returned.
     */
    public String getCurrentStatus(String timeFrom, String timeTo, int limit) {
        // creates a new XmlSerializer writing into a StringWriter
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag("", "GTSRequest");
            serializer.attribute("", "command", "eventdata");
            {
                serializer.startTag("", "Authorization");
                serializer.attribute("", "account", accountID);
                serializer.attribute("", "user", userName);
                serializer.attribute("", "password", password);
                serializer.endTag("", "Authorization");
                serializer.startTag("", "EventData");

                // One Device element per entry in devices, in array order.
                for (String device : devices) {
                    serializer.startTag("", "Device");
                    serializer.text(device);
                    serializer.endTag("", "Device");
                }
                serializer.startTag("", "TimeFrom");
                serializer.attribute("", "timezone", "GMT");
                serializer.text(timeFrom);
                serializer.endTag("", "TimeFrom");
                serializer.startTag("", "TimeTo");
                serializer.attribute("", "timezone", "GMT");
                serializer.text(timeTo);
                serializer.endTag("", "TimeTo");
                serializer.startTag("", "Limit");
                // The type attribute "last" goes with the limit count written as the element text.
                serializer.attribute("", "type", "last");
                serializer.text("" + limit);
                serializer.endTag("", "Limit");
                serializer.startTag("", "Ascending");
                serializer.text("true");
                serializer.endTag("", "Ascending");

                serializer.startTag("", "GPSRequired");
                serializer.text("false");
                serializer.endTag("", "GPSRequired");

                serializer.startTag("", "StatusCode");
                serializer.text("false");
                serializer.endTag("", "StatusCode");

                // Adds the field list from event_xml, one Field element per name.
                for (String anEvent_xml : event_xml) {
                    serializer.startTag("", "Field");
                    serializer.attribute("", "name", anEvent_xml);
                    serializer.endTag("", "Field");

                }

                serializer.endTag("", "EventData");
            }
            serializer.endTag("", "GTSRequest");

            serializer.endDocument();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return writer.toString();
    }

    /**
     * Formats the current time from the default Calendar in the same yyyy/MM/dd,HH:mm:ss shape as
     * the fixed start value used in getEventDevice.
     */
    public String getTodayDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd,HH:mm:ss", Locale.ENGLISH);
        return sdf.format(cal.getTime());
    }

    /**
     * Pull-parses the reply into one JSONObject per Record. At each start tag its attributes are
     * held in recordData; a name attribute becomes a key with a null value, and the next text
     * event fills that value. For example, <Field name="speedKPH">12.5</Field> gives the key
     * speedKPH with value "12.5" in the current record. Other attributes are copied under their
     * own names.
     */
    public JSONArray getData(String xmlResponse) {
        JSONArray history = new JSONArray();
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xmlResponse));
            int eventType = parser.getEventType();
            Map<String, String> recordData = new HashMap<String, String>();
            JSONObject record = new JSONObject();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("GTSResponse")) {
                        //get Attribute result = 'complete'/'error'
                        if (getAttributes(parser).get("result").equals("error")) {
                            // A reply whose root carries result="error" yields an empty array.
                            return history;
                        }
                    }

                    // Attributes left from an earlier tag that no text event consumed are dropped
                    // here.
                    recordData.clear();
                    //first,extract all attributes into recordData
                    recordData.putAll(getAttributes(parser));
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("Record")) {
                        // The closing Record tag stores the collected fields as one array element
                        // and starts a fresh object for the next record.
                        history.put(record);
                        record = new JSONObject();
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Second, continue loop, each TAG stored in each field from XMl,
                    // which correspond to key from map recordData
                    // extract data sequentially
                    for (Iterator<Map.Entry<String, String>> it = recordData.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        if (entry.getValue() == null) {
                            // Only the name-keyed entry holds null, so the text of the element
                            // fills just that entry; values taken from attributes keep their own
                            // value.
                            entry.setValue(parser.getText().trim());
                        }
                        record.put(entry.getKey().toString(), entry.getValue().toString());
                        // Each pending entry is removed once it is written, so a later text event,
                        // such as whitespace, cannot copy it into the record again.
                        it.remove();
                    }

                }
                eventType = parser.next();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return history;
    }

    /**
     * Maps a start tag's attributes: the value of a name attribute becomes a key with getText's
     * value, which is null on a start tag, while other attributes keep their names as keys. The
     * parser returns -1 for the count outside a start tag, and then the method returns null.
     */
    Map<String, String> getAttributes(XmlPullParser xpp) {
        Map<String, String> attributes = null;
        int attrCount = xpp.getAttributeCount();
        if (attrCount != -1) {
            attributes = new HashMap<>(attrCount);
            for (int i = 0; i < attrCount; i++) {
                if (xpp.getAttributeName(i).equals("name")) {
                    attributes.put(xpp.getAttributeValue(i), xpp.getText());
                } else {
                    attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                }
            }
        }
        return attributes;
    }


    /**
     * Reads the whole status_code.xml asset into memory, decodes it with the platform default
     * charset and merges the code-to-name pairs into map.
     */
    void addStatusCode() {
        AssetManager assetManager = getBaseContext().getAssets();
        {
            try {
                InputStream istr = assetManager.open("status_code.xml");
                // The buffer is sized from available(), and one read call fills it.
                int size = istr.available();
                byte[] buffer = new byte[size];
                istr.read(buffer);

                String content = new String(buffer);
                map.putAll(getStatusData(content));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pull-parse pattern as getData, keyed on the code attribute and collected into one flat
     * map. For example, an element with code="X" and text "Stop" gives X mapped to "Stop",
     * untrimmed. Other attributes, such as result on the root, are copied in under their own
     * names.
     */
    Map<String, String> getStatusData(String xmlResponse) {
        Map<String, String> status_code = new HashMap<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xmlResponse));
            int eventType = xpp.getEventType();
            Map<String, String> recordData = new HashMap<>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("GTSResponse")) {
                        //get Attribute result = 'complete'/'error'
                        if (getStatusAttributes(xpp).get("result").equals("error")) {
                            return status_code;
                        }
                    }

                    recordData.clear();
                    //first,extract all attributes into recordData
                    recordData.putAll(getStatusAttributes(xpp));

                } else if (eventType == XmlPullParser.TEXT) {
                    // Second, continue loop, each TAG stored in each field from XMl,
                    // which correspond to key from map recordData
                    // extract data sequentially
                    for (Iterator<Map.Entry<String, String>> it = recordData.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, String> entry = it.next();
                        if (entry.getValue() == null) {
                            // Text is stored untrimmed here; getStatus trims the name when it
                            // reads it.
                            entry.setValue(xpp.getText());
                        }

                        status_code.put(entry.getKey().toString(), entry.getValue().toString());
                        it.remove();
                    }

                }
                eventType = xpp.next();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status_code;

    }

    /**
     * Like getAttributes but keyed on the code attribute: its value becomes the key and its name
     * text is filled in later by getStatusData.
     */
    Map<String, String> getStatusAttributes(XmlPullParser xpp) {
        Map<String, String> attributes = null;


        int attrCount = xpp.getAttributeCount();
        if (attrCount != -1) {

            attributes = new HashMap<>(attrCount);
            for (int i = 0; i < attrCount; i++) {

                if (xpp.getAttributeName(i).equals("code")) {

                    attributes.put(xpp.getAttributeValue(i), xpp.getText());

                } else {
                    attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
                }
            }

        }
        return attributes;
    }


}
