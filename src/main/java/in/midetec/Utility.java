/*
 * Holds static helpers and shared state for the app's screens: it formats bearings, times and
 * relative ages, turns server XML replies into JSON or maps, stores settings in SharedPreferences,
 * and picks icons, status codes and styled text. The XML readers all follow one pattern: a start
 * tag loads its attributes into a scratch map, and the next TEXT event copies those entries into
 * the current result and empties the map. The preference helpers take a mode: 0 writes, 1 reads, 2
 * clears the whole file. The static fields are shared by every caller, with no locking around
 * them.
 */
package in.midetec;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import in.midetec.models.DeviceRecord;
import in.midetec.models.EventRecordMore;
import in.midetec.utils.CustomTypefaceSpans;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

public class Utility {
    /**
     * Process-wide mutable state: every static field below is shared by all screens and is not
     * guarded against concurrent access.
     */
    public static LatLng destination;
    /**
     * Reassigned by setCredentials, setDevices, setNotification and setCustomNotification, so
     * after any of them it refers to whichever preferences file that call opened.
     */
    public static SharedPreferences pref;
    public static String TAG = "Midetec";
    public static String email = "";
    public static String name = "";
    public static String mobile = "";
    public static String userID = "";
    public static String password = "";
    public static String accountID = "";
    public static String celsius = "&#8451";
    /**
     * Read by getStatus and getCategoryStatus: the argument they receive is looked up as a key
     * here, and the trimmed value is compared case-insensitively to choose a status code.
     */
    public static Map<String, String> map = new HashMap<>();
    public static List<DeviceRecord> deviceDetails = new ArrayList<>();
    /**
     * Searched by getVehicle_event, which returns the position of the first entry whose deviceID
     * matches.
     */
    public static List<EventRecordMore> eventDashboard = new ArrayList<>();
    public static SharedPreferences prefLogin;
    /**
     * Computed once, at class initialisation, by passing the literal to Constants.server.
     */
    public static String MAIN_URL = Constants.server("http://203.0.113.10:10/apiandroid/Service");
    /**
     * Written only by the TextView overload of compareTimeStamps. Some of its branches leave it
     * unchanged, so its value can carry over from an earlier call.
     */
    public static boolean isHour = false;

    /**
     * Copies text to the system clipboard as plain text with an empty label. If the clipboard
     * service is unavailable, nothing happens.
     */
    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        if (clipboard != null)
            clipboard.setPrimaryClip(clip);
    }

    /**
     * Loads the regular font from the app's assets on every call, with no caching, and sets it on
     * the given view.
     */
    public static void Cantarell(Context context, TextView textView) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Cantarell-Regular.ttf");
        textView.setTypeface(font);
    }

    /**
     * Same as Cantarell, but with the bold font file.
     */
    public static void CantarellBold(Context context, TextView textView) {
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Cantarell-Bold.ttf");
        textView.setTypeface(font);
    }

    /**
     * Turns a compass angle in degrees into a direction label. Values in (-180, 0) are first
     * shifted into [0, 360).
     */
    public static String formatBearing(double degree) {
        // The shift turns -45 into 315, so atan2-style negative angles land in the right sector.
        if (degree < 0 && degree > -180) {
            degree += 360;
        }
        // Anything above 360 or below -180 is reported as "Unknown" rather than wrapped.
        if (degree > 360 || degree < -180) {
            return "Unknown";
        } else {
            // Sixteen 22.5-degree sectors. Each intercardinal label fills three neighbouring
            // sectors, so "NE" covers 11.25 up to 78.75 degrees.
            String bearings[] = {"North", "NE", "NE", "NE", "East", "SE", "SE", "SE", "South", "SW", "SW", "SW", "West", "NW", "NW", "NW", "North"};
            // Adding half a sector centres the sectors on the labels. For 350: (350 + 11.25) % 360
            // = 1.25, which gives index 0, "North". For 100: 111.25 / 22.5 = 4.94, which floors to
            // index 4, "East".
            double d = (degree + 11.25) % 360;
            int i = (int) Math.floor(d / 22.5);
            return bearings[i];
        }
    }

    /**
     * Returns the current hour of day, 0 to 23, in the device's default time zone.
     */
    public static int currentHour() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat ex = new SimpleDateFormat("HH", Locale.ENGLISH);
        return Integer.parseInt(ex.format(c.getTime()));
    }

    /**
     * Current local date and time as "dd/MM/yyyy,HH:mm:ss", with the comma separating date from
     * time.
     */
    public static String getTodayDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat ex = new SimpleDateFormat("dd/MM/yyyy,HH:mm:ss", Locale.ENGLISH);
        return ex.format(c.getTime());
    }

    /**
     * Today's date with the time fixed to midnight, for the start of a day-long query range.
     */
    public static String getStartDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat ex = new SimpleDateFormat("dd/MM/yyyy,", Locale.ENGLISH);
        StringBuilder buffer = new StringBuilder().append(ex.format(c.getTime()));
        buffer.append("00:00:00");
        return buffer.toString();
    }

    /**
     * Today's date with the time fixed to 23:59:59, pairing with getStartDate to cover the whole
     * day.
     */
    public static String getEndDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat ex = new SimpleDateFormat("dd/MM/yyyy,", Locale.ENGLISH);
        StringBuilder buffer = new StringBuilder().append(ex.format(c.getTime()));
        buffer.append("23:59:59");
        return buffer.toString();
    }

    /**
     * Format 0 gives day-first "dd/MM/yyyy,HH:mm:ss". Any other value gives year-first
     * "yyyy/MM/dd,HH:mm:ss".
     */
    public static String getTodayDate(int format) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat ex = null;
        if (format == 0) {
            ex = new SimpleDateFormat("dd/MM/yyyy,HH:mm:ss", Locale.ENGLISH);
        } else {
            ex = new SimpleDateFormat("yyyy/MM/dd,HH:mm:ss", Locale.ENGLISH);
        }
        return ex.format(c.getTime());
    }

    /**
     * Same format choice as getTodayDate(int), with the time forced to 00:00:00.
     */
    public static String getStartDate(int format) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat ex = null;
        if (format == 0) {
            ex = new SimpleDateFormat("dd/MM/yyyy,", Locale.ENGLISH);
        } else {
            ex = new SimpleDateFormat("yyyy/MM/dd,", Locale.ENGLISH);
        }
        StringBuilder buffer = new StringBuilder().append(ex.format(c.getTime()));
        buffer.append("00:00:00");
        return buffer.toString();
    }

    /**
     * Same format choice as getTodayDate(int), with the time forced to 23:59:59.
     */
    public static String getEndDate(int format) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat ex = null;
        if (format == 0) {
            ex = new SimpleDateFormat("dd/MM/yyyy,", Locale.ENGLISH);
        } else {
            ex = new SimpleDateFormat("yyyy/MM/dd,", Locale.ENGLISH);
        }
        StringBuilder buffer = new StringBuilder().append(ex.format(c.getTime()));
        buffer.append("23:59:59");
        return buffer.toString();
    }

    /**
     * Flattens an XML reply into a single JSONObject. Fields from every element are merged, so a
     * later element with the same key overwrites an earlier one.
     */
    public static JSONObject getAccountData(String result) {
        XmlPullParserFactory pullParserFactory;
        String ATTR_RESULT = "result";
        String TAG_ROOT = "Record";
        JSONObject jsonObject = new JSONObject();
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName return the local element name, which is what the
            // name comparisons below expect.
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(result));
            int eventType = parser.getEventType();

            // Scratch map of the latest start tag's attributes. It is cleared at each start tag
            // and emptied entry by entry as the entries are copied out.
            Map<String, String> current = new HashMap<>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // A response element whose result attribute equals "error" ends parsing at
                    // once, and whatever was collected so far is returned, usually an empty
                    // object.
                    if (parser.getName().equalsIgnoreCase("GTSResponse") && getAttributes(parser).get(ATTR_RESULT).equalsIgnoreCase("error"))
                        return jsonObject;
                    current.clear();
                    current.putAll(getAttributes(parser));
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equalsIgnoreCase(TAG_ROOT)) {
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    // Copies each pending attribute into the result and removes it, so the same
                    // attributes are not copied again by later text events. A key whose value is
                    // still null takes this text event's untrimmed content. Example: <Field
                    // name="speed">42</Field> ends up as speed=42.
                    for (Iterator<Map.Entry<String, String>> i = current.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry<String, String> entry = i.next();
                        if (entry.getValue() == null)
                            entry.setValue(parser.getText());
                        jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                        i.remove();
                    }
                }
                // Failures in the loop go to the catch blocks below, which print the stack trace
                // and return what has been collected.
                eventType = parser.next();

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Parses an XML reply into a JSONArray with one object per Record element. Fields seen before
     * a Record closes go into that Record's object.
     */
    public static JSONArray getData(String result) {
        XmlPullParserFactory pullParserFactory;
        String ATTR_RESULT = "result";
        String TAG_ROOT = "Record";
        JSONArray jsonArray = new JSONArray();
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(result));
            int eventType = parser.getEventType();

            Map<String, String> current = new HashMap<>();
            // Accumulates fields for the Record currently being read. It is replaced with a fresh
            // object each time a Record closes.
            JSONObject jsonObject = new JSONObject();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("GTSResponse") && getAttributes(parser).get(ATTR_RESULT).equalsIgnoreCase("error"))
                        return jsonArray;
                    current.clear();
                    current.putAll(getAttributes(parser));
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Only a closing Record tag emits an object. Fields after the last Record, or
                    // in a reply with no Record tags, never reach the array.
                    if (parser.getName().equalsIgnoreCase(TAG_ROOT)) {
                        jsonArray.put(jsonObject);
                        jsonObject = new JSONObject();
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    // Same copy-and-remove step as getAccountData, except the element text is
                    // trimmed, so the whitespace text between tags becomes empty values instead of
                    // newlines.
                    for (Iterator<Map.Entry<String, String>> i = current.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry<String, String> entry = i.next();
                        if (entry.getValue() == null)
                            entry.setValue(parser.getText().trim());
                        jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                        i.remove();
                    }
                }
                eventType = parser.next();

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }


    /**
     * Builds the scratch map for a start tag. A "name" attribute becomes a key: its value is the
     * field name, stored with the parser's current text, which is null on a start tag. That null
     * is filled in by the next TEXT event. Every other attribute is stored as its own name and
     * value.
     */
    static Map<String, String> getAttributes(XmlPullParser parser) {
        Map<String, String> attrs = null;
        int count = parser.getAttributeCount();
        // getAttributeCount returns -1 when the parser is not on a start tag, and then null is
        // returned. The callers only call this on START_TAG.
        if (count != -1) {
            attrs = new HashMap<>(count);
            for (int i = 0; i < count; ++i)
                if (parser.getAttributeName(i).equalsIgnoreCase("name"))
                    attrs.put(parser.getAttributeValue(i), parser.getText());
                else
                    attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));

        }
        return attrs;
    }

    /**
     * The timestamp is in seconds and is multiplied by 1000 for Date. The string is formatted in
     * the device's default time zone and locale as "dd-MM-yyyy HH:mm", so seconds are dropped.
     */
    public static String convertTimeStamp(long timestammp) {

        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
        Date currenTimeZone = new Date(timestammp * 1000);
        return sdf.format(currenTimeZone);
    }

    /**
     * Same seconds-to-text conversion, as a weekday, day and month followed by the time, e.g.
     * "EEE, d MMM-HH:mm".
     */
    public static String convertTimeStampNew(long timestammp) {

        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM-HH:mm", Locale.getDefault());
        Date currenTimeZone = new Date(timestammp * 1000);
        return sdf.format(currenTimeZone);
    }

    /**
     * Same seconds-to-text conversion, with a two-digit year and seconds kept.
     */
    public static String convertTimeStampNewSeconds(long timestammp) {

        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy-HH:mm:ss", Locale.getDefault());
        Date currenTimeZone = new Date(timestammp * 1000);
        return sdf.format(currenTimeZone);
    }


    /**
     * Reads a status reply into a map. Attributes come from getStatusAttributes, so a "code"
     * attribute's value becomes a key that the next text event fills with the element's untrimmed
     * text. Fields from all elements end up in one map.
     */
    public static Map<String, String> getStatusData(String result) {


        XmlPullParserFactory pullParserFactory;
        String ATTR_RESULT = "result";
        String TAG_ROOT = "StatusCode";
        Map<String, String> jsonObject = new HashMap<>();
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(result));
            int eventType = parser.getEventType();

            Map<String, String> current = new HashMap<>();
            JSONObject object = new JSONObject();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Same early return as the other readers when the response element reports
                    // result="error".
                    if (parser.getName().equalsIgnoreCase("GTSResponse") && getStatusAttributes(parser).get(ATTR_RESULT).equalsIgnoreCase("error"))
                        return jsonObject;
                    current.clear();
                    current.putAll(getStatusAttributes(parser));
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equalsIgnoreCase(TAG_ROOT)) {
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    for (Iterator<Map.Entry<String, String>> i = current.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry<String, String> entry = i.next();
                        if (entry.getValue() == null)
                            entry.setValue(parser.getText());
                        jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                        i.remove();
                    }
                }
                eventType = parser.next();

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonObject;
    }

    /**
     * Like getAttributes, but keyed on a "code" attribute instead of "name".
     */
    static Map<String, String> getStatusAttributes(XmlPullParser parser) {
        Map<String, String> attrs = null;
        int count = parser.getAttributeCount();
        if (count != -1) {
            attrs = new HashMap<>(count);
            for (int i = 0; i < count; ++i)
                if (parser.getAttributeName(i).equalsIgnoreCase("code"))
                    attrs.put(parser.getAttributeValue(i), parser.getText());
                else
                    attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));

        }
        return attrs;
    }

    /**
     * Shows a cancelable information dialog whose single OK button only closes it.
     */
    public static void showAlert(String message, Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setTitle("Information");
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The button is fetched only after show(), because the dialog creates its buttons when it
        // is shown. Asking earlier can return null.
        Button button_ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button_ok.setTextColor(ContextCompat.getColor(context, R.color.companyBlue));

    }

    /**
     * Maps a vehicle type, alone or with a state suffix such as "_inMotion", to a mipmap icon id.
     * A new map is built on every call.
     */
    public static Map<String, Integer> prepareTravel() {
        Map<String, Integer> icons = new HashMap<>();

        icons.put("Bus", R.mipmap.bus_idle);
        icons.put("Bus_noData", R.mipmap.bus_nodata);
        icons.put("Bus_inMotion", R.mipmap.bus_running);
        icons.put("Bus_stop", R.mipmap.bus_stop);
        // Every type's overspeed entry reuses its idle icon, so the two states look the same on
        // screen.
        icons.put("Bus_overspeed", R.mipmap.bus_idle);
        icons.put("Bus_inactive", R.mipmap.bus_inactive);

        icons.put("Car", R.mipmap.car_idle);
        icons.put("Car_noData", R.mipmap.car_nodata);
        icons.put("Car_inMotion", R.mipmap.car_running);
        icons.put("Car_stop", R.mipmap.car_stop);
        icons.put("Car_overspeed", R.mipmap.car_idle);
        icons.put("Car_inactive", R.mipmap.car_inactive);

        icons.put("Bike", R.mipmap.bike_idle);
        icons.put("Bike_noData", R.mipmap.bike_nodata);
        icons.put("Bike_inMotion", R.mipmap.bike_running);
        icons.put("Bike_stop", R.mipmap.bike_stop);
        icons.put("Bike_overspeed", R.mipmap.bike_idle);
        // For Bike, and below for Excavator, the inactive state shows the no-data icon.
        icons.put("Bike_inactive", R.mipmap.bike_nodata);

        icons.put("Truck", R.mipmap.truck_idle);
        icons.put("Truck_noData", R.mipmap.truck_nodata);
        icons.put("Truck_inMotion", R.mipmap.truck_running);
        icons.put("Truck_stop", R.mipmap.truck_stop);
        icons.put("Truck_overspeed", R.mipmap.truck_idle);
        icons.put("Truck_inactive", R.mipmap.truck_inactive);

        // "Lorrey" is keyed with this exact spelling and shares the truck icons.
        icons.put("Lorrey", R.mipmap.truck_idle);
        icons.put("Lorrey_noData", R.mipmap.truck_nodata);
        icons.put("Lorrey_inMotion", R.mipmap.truck_running);
        icons.put("Lorrey_stop", R.mipmap.truck_stop);
        icons.put("Lorrey_overspeed", R.mipmap.truck_idle);
        icons.put("Lorrey_inactive", R.mipmap.truck_inactive);

        // Excavator entries use the crane icons.
        icons.put("Excavator", R.mipmap.crane_idle);
        icons.put("Excavator_noData", R.mipmap.crane_nodata);
        icons.put("Excavator_inMotion", R.mipmap.crane_running);
        icons.put("Excavator_stop", R.mipmap.crane_stop);
        icons.put("Excavator_overspeed", R.mipmap.crane_idle);
        icons.put("Excavator_inactive", R.mipmap.crane_nodata);

        icons.put("Ambulance", R.mipmap.ambulance_idle);
        icons.put("Ambulance_noData", R.mipmap.ambulance_nodata);
        icons.put("Ambulance_inMotion", R.mipmap.ambulance_running);
        icons.put("Ambulance_stop", R.mipmap.ambulance_stop);
        icons.put("Ambulance_overspeed", R.mipmap.ambulance_idle);
        icons.put("Ambulance_inactive", R.mipmap.ambulance_inactive);

        icons.put("Mobile", R.mipmap.mobile_idle);
        icons.put("Mobile_noData", R.mipmap.mobile_nodata);
        icons.put("Mobile_inMotion", R.mipmap.mobile_running);
        icons.put("Mobile_stop", R.mipmap.mobile_stop);
        icons.put("Mobile_overspeed", R.mipmap.mobile_idle);
        icons.put("Mobile_inactive", R.mipmap.mobile_inactive);


        return icons;
    }

    public static Map<String, Integer> prepareIconsDirection() {
        final Map<String, Integer> icons = new HashMap<>();

        return icons;
    }

    /**
     * Parses a report reply into a JSONArray with one object per BodyRow. Fields are keyed by each
     * element's "id" attribute through getReportAttributes, and the element text is trimmed.
     */
    public static JSONArray getReportData(String result) {

        JSONArray reportData = new JSONArray();
        XmlPullParserFactory pullParserFactory;
        String ATTR_RESULT = "result";
        String TAG_ROOT = "BodyRow";
        JSONObject jsonObject = new JSONObject();
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(result));
            int eventType = parser.getEventType();

            Map<String, String> current = new HashMap<>();


            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("GTSResponse") && getReportAttributes(parser).get(ATTR_RESULT).equalsIgnoreCase("error"))
                        return reportData;
                    current.clear();
                    current.putAll(getReportAttributes(parser));
                } else if (eventType == XmlPullParser.END_TAG) {
                    // A closing BodyRow tag pushes the collected row and starts a new one. Text
                    // after the last BodyRow is dropped.
                    if (parser.getName().equalsIgnoreCase(TAG_ROOT)) {
                        reportData.put(jsonObject);
                        jsonObject = new JSONObject();
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    for (Iterator<Map.Entry<String, String>> i = current.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry<String, String> entry = i.next();
                        if (entry.getValue() == null)
                            entry.setValue(parser.getText().trim());
                        jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                        i.remove();
                    }


                }
                eventType = parser.next();

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reportData;
    }

    /**
     * Does exactly the same as getReportData, with the same BodyRow rows and id keys.
     */
    public static JSONArray getReportDailyData(String result) {

        JSONArray reportData = new JSONArray();
        XmlPullParserFactory pullParserFactory;
        String ATTR_RESULT = "result";
        String TAG_ROOT = "BodyRow";
        JSONObject jsonObject = new JSONObject();
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(result));
            int eventType = parser.getEventType();

            Map<String, String> current = new HashMap<>();


            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("GTSResponse") && getReportAttributes(parser).get(ATTR_RESULT).equalsIgnoreCase("error"))
                        return reportData;
                    current.clear();
                    current.putAll(getReportAttributes(parser));
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equalsIgnoreCase(TAG_ROOT)) {
                        reportData.put(jsonObject);
                        jsonObject = new JSONObject();
                    }

                } else if (eventType == XmlPullParser.TEXT) {
                    for (Iterator<Map.Entry<String, String>> i = current.entrySet().iterator(); i.hasNext(); ) {
                        Map.Entry<String, String> entry = i.next();
                        if (entry.getValue() == null)
                            entry.setValue(parser.getText().trim());
                        jsonObject.put(entry.getKey().toString(), entry.getValue().toString());
                        i.remove();
                    }


                }
                eventType = parser.next();

            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return reportData;
    }

    /**
     * Like getAttributes, but an "id" attribute's value becomes the field key, and the element
     * text fills it in later.
     */
    static Map<String, String> getReportAttributes(XmlPullParser parser) {
        Map<String, String> attrs = null;
        int count = parser.getAttributeCount();
        if (count != -1) {
            attrs = new HashMap<>(count);
            for (int i = 0; i < count; ++i)
                if (parser.getAttributeName(i).equalsIgnoreCase("id"))
                    attrs.put(parser.getAttributeValue(i), parser.getText());
                else
                    attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));

        }
        return attrs;
    }

    /**
     * Stores, reads or clears the account ID, user name and password in a private preferences
     * file, depending on per. The returned map is only filled for per == 1. Other values return it
     * empty.
     */
    public static Map<String, String> setCredentials(Context mContext, String accountId, String userId, String password, int per) {

        Map<String, String> map = new HashMap<>();

        // Assigns the shared static pref as a side effect. setDevices and getTimeInterval use the
        // same file name.
        pref = mContext.getApplicationContext().getSharedPreferences("Midetec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        switch (per) {

            case 0: {

                editor = pref.edit();
                editor.putString("accountID", accountId);
                editor.putString("userName", userId);
                editor.putString("password", password);
                // apply() writes asynchronously. An immediate read in the same process still sees
                // the new values from memory.
                editor.apply();

            }
            break;
            case 1: {

                // Keys never written read back as empty strings.
                String accountID = pref.getString("accountID", "");
                String userName = pref.getString("userName", "");
                String password_pref = pref.getString("password", "");


                map.put("accountID", accountID);
                map.put("userName", userName);
                map.put("password", password_pref);

            }

            break;
            case 2: {
                editor = pref.edit();
                // clear() wipes the whole file, including the device list, licence and refresh
                // interval stored by setDevices and getTimeInterval.
                editor.clear();
                editor.apply();

            }

            break;
            default:
                break;


        }
        return map;


    }

    /**
     * Same three modes as setCredentials, for the device ID string and licence ID, in the same
     * preferences file.
     */
    public static Map<String, String> setDevices(Context mContext, String devices, String license, int per) {

        Map<String, String> map = new HashMap<>();

        pref = mContext.getApplicationContext().getSharedPreferences("Midetec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        switch (per) {

            case 0: {

                editor = pref.edit();
                editor.putString("devicesID", devices);
                editor.putString("licenceId", license);
                editor.apply();

            }
            break;
            case 1: {

                String devicesID = pref.getString("devicesID", "");
                String licenceId = pref.getString("licenceId", "");


                map.put("devicesID", devicesID);
                map.put("licenceId", licenceId);

            }

            break;
            case 2: {
                editor = pref.edit();
                // This also clears the credentials and refresh interval, because they share the
                // file.
                editor.clear();
                editor.apply();

            }

            break;
            default:
                break;


        }
        return map;


    }


    /**
     * Same mode pattern for three notification switches, kept in a preferences file separate from
     * the credentials.
     */
    public static Map<String, Boolean> setNotification(Context mContext, boolean notification, boolean sound, boolean vibrate, int per) {

        Map<String, Boolean> map = new HashMap<>();

        pref = mContext.getApplicationContext().getSharedPreferences("Tracks7", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        switch (per) {

            case 0: {

                editor = pref.edit();
                editor.putBoolean("notification", notification);
                editor.putBoolean("sound", sound);
                editor.putBoolean("vibrate", vibrate);

                editor.apply();

            }
            break;
            case 1: {

                // Before anything is saved, notifications and sound default to on and vibration to
                // off.
                boolean notification_boolean = pref.getBoolean("notification", true);
                boolean sound_boolean = pref.getBoolean("sound", true);
                boolean vibrate_boolean = pref.getBoolean("vibrate", false);


                map.put("notification", notification_boolean);
                map.put("sound", sound_boolean);
                map.put("vibrate", vibrate_boolean);


            }

            break;
            case 2: {
                editor = pref.edit();
                // setCustomNotification uses this same file, so clearing here also resets the
                // per-event settings.
                editor.clear();
                editor.apply();

            }

            break;
            default:
                break;


        }
        return map;


    }


    /**
     * Same mode pattern for per-event notification switches stored as strings. The parameters are
     * written under fixed lower-case keys: "detatched" goes to "detached" and overSpeed to
     * "overspeed".
     */
    public static Map<String, String> setCustomNotification(Context mContext, String running,
                                                            String stopped, String ac, String ignition,
                                                            String power, String door, String sos, String detatched, String overSpeed, int per) {

        Map<String, String> map = new HashMap<>();

        pref = mContext.getApplicationContext().getSharedPreferences("Tracks7", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        switch (per) {

            case 0: {

                editor = pref.edit();
                editor.putString("running", running);
                editor.putString("stopped", stopped);
                editor.putString("ac", ac);
                editor.putString("ignition", ignition);
                editor.putString("power", power);
                editor.putString("door", door);
                editor.putString("overspeed", overSpeed);
                editor.putString("detached", detatched);
                editor.putString("sos", sos);
                editor.apply();

            }
            break;
            case 1: {

                // Every per-event switch reads as the string "true" until it has been saved.
                String running_pref = pref.getString("running", "true");
                String stopped_pref = pref.getString("stopped", "true");
                String ac_pref = pref.getString("ac", "true");
                String ignition_pref = pref.getString("ignition", "true");
                String power_pref = pref.getString("power", "true");
                String door_pref = pref.getString("door", "true");
                String overspeed_pref = pref.getString("overspeed", "true");
                String detached_pref = pref.getString("detached", "true");
                String sos_pref = pref.getString("sos", "true");


                map.put("running", running_pref);
                map.put("stopped", stopped_pref);
                map.put("ac", ac_pref);
                map.put("ignition", ignition_pref);
                map.put("power", power_pref);
                map.put("door", door_pref);
                map.put("overspeed", overspeed_pref);
                map.put("detached", detached_pref);
                map.put("sos", sos_pref);

            }

            break;
            case 2: {
                editor = pref.edit();
                // This wipes the general notification switches as well, because both methods share
                // the file.
                editor.clear();
                editor.apply();

            }

            break;
            default:
                break;


        }
        return map;


    }


    /**
     * Stores or reads a single "fireId" string in its own preferences file. Mode 0 saves fid and
     * returns it unchanged. Mode 1 returns the stored value, or "Id" if none was saved.
     */
    public static String getFid(Context mContext, String fid, int per) {

        String fid_print = fid;

        SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("LocationAlarm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        switch (per) {

            case 0: {

                editor = sharedPreferences.edit();
                editor.putString("fireId", fid);
                editor.apply();

            }
            break;
            case 1: {

                fid_print = sharedPreferences.getString("fireId", "Id");

            }

            break;
            case 2: {
                editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();

            }
            // clearing also falls through to the default value
            default:
                fid_print = "Id";
                break;


        }
        return fid_print;


    }


    /**
     * Stores or reads the refresh interval as a string in the same file as the credentials. Mode 0
     * returns the value just saved. Mode 1 returns the saved value or "45".
     */
    public static String getTimeInterval(Context mContext, String time_interval, int per) {

        String interval_print = time_interval;

        SharedPreferences sharedPreferences = mContext.getApplicationContext().getSharedPreferences("Midetec", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        switch (per) {

            case 0: {

                editor = sharedPreferences.edit();
                editor.putString("time_refresh", time_interval);
                editor.apply();

            }
            break;
            case 1: {

                interval_print = sharedPreferences.getString("time_refresh", "45");

            }

            break;
            case 2: {
                editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();

            }
            // clearing also falls through to the default value
            default:
                // Unknown modes, and mode 2 after clearing, report the default "45" instead of the
                // argument.
                interval_print = "45";
                break;


        }
        return interval_print;


    }

    /**
     * Writes how long ago the timestamp (in seconds) was into the TextView, and returns the shared
     * isHour flag. Any exception is swallowed, leaving the view unchanged.
     */
    public static boolean compareTimeStamps(long timestamp, TextView textView, Context mContext) throws ParseException {

        try {
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

            Date now = Calendar.getInstance().getTime();

            Calendar calendar = Calendar.getInstance();
            // The timestamp is formatted and parsed back at minute precision, so its seconds are
            // lost. The reported seconds are therefore measured from the start of that minute.
            calendar.setTime(dateFormatGmt.parse(convertTimeStamp(timestamp)));
            Date currentDate = calendar.getTime();

            // The elapsed milliseconds are split into days, hours, minutes and seconds. Each part
            // is negated here and negated again in the checks below, so past timestamps give
            // positive counts. For a 90,061,000 ms difference the parts are 1d, 1h, 1m and 1s.
            long diff = now.getTime() - currentDate.getTime();
            long diffDays = diff / (24 * 60 * 60 * 1000) * (-1);
            long modulusDay = diff % (24 * 60 * 60 * 1000);
            long diffHours = modulusDay / (60 * 60 * 1000) * (-1);
            long modulusHour = modulusDay % (60 * 60 * 1000);
            long diffMinutes = modulusHour / (60 * 1000) * (-1);
            long modulusMin = modulusHour % (60 * 1000);
            long diffSeconds = modulusMin / (1000) * (-1);
            String day = "";
            String hour = "";
            String min = "";
            String seconds = "";
            // Zero parts produce empty strings, so they are left out of the text.
            if ((int) diffSeconds * (-1) > 0) {
                seconds = String.valueOf((int) diffSeconds * (-1)) + "s";
            }
            // The hour count is a remainder of a day and is always under 24, so only this branch
            // can set it.
            if ((int) diffHours * (-1) > 0 && ((int) diffHours * (-1) < 24)) {
                hour = String.valueOf((int) diffHours * (-1)) + "h";
            } else if ((int) diffHours * (-1) > 0 && ((int) diffHours * (-1) > 23)) {
                hour = String.valueOf((int) diffHours * (-1) % 24) + "h";
            }
            if ((int) diffMinutes * (-1) > 0) {
                min = String.valueOf((int) diffMinutes * (-1)) + "m";
            }
            if ((int) diffDays * (-1) > 0) {
                day = String.valueOf((int) diffDays * (-1)) + "d";
            }
            // Under two minutes, with no day or hour part, the view shows "now" in red. A future
            // timestamp makes every count negative, so it also lands here.
            if ((int) diffMinutes * (-1) < 2 && day.equalsIgnoreCase("") && hour.equalsIgnoreCase("")) {
                textView.setText("now");
                textView.setTextColor(Color.parseColor("#de0f00"));
                isHour = false;
            } else {
                if (day.equalsIgnoreCase("")) {
                    textView.setText(getDateString(hour + " " + min + " " + seconds, 0, hour, mContext));
                    textView.append(" ago");
                    // isHour becomes true only past one full hour. Less than that leaves the
                    // static flag as the previous call set it.
                    if ((int) diffHours * (-1) > 1) {
                        isHour = true;
                    }
                } else {
                    if (hour.equalsIgnoreCase("")) {
                        // With days but no hour part, the text is days, minutes and seconds, and
                        // the flag is reset to false.
                        textView.setText(getDateString(day + " " + min + " " + seconds, 1, min, mContext));
                        textView.append(" ago");
                        isHour = false;
                    } else {

                        // With both days and hours, all four parts are shown. As above, the flag
                        // only switches on after more than one hour.
                        textView.setText(getDateString(day + " " + hour + " " + min + " " + seconds, 2, day, mContext));
                        textView.append(" ago");
                        if ((int) diffHours * (-1) > 1)
                            isHour = true;
                    }
                }
            }


        } catch (Exception e) {
        }


        return isHour;

    }

    /**
     * Returns true when the timestamp (in seconds) is at least a day old, or at least one hour
     * old, or at least two minutes old. It returns false for anything more recent. A parse failure
     * is thrown to the caller.
     */
    public static boolean compareTimeStamps(long timestamp, Context mContext) throws ParseException {


        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());

        Date now = Calendar.getInstance().getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFormatGmt.parse(convertTimeStamp(timestamp)));
        Date currentDate = calendar.getTime();

        long diff = now.getTime() - currentDate.getTime();
        // As in the other overload, days and minutes are negated and negated back in the checks.
        // Hours keep their natural sign, so they are compared with > 0 directly.
        long diffDays = diff / (24 * 60 * 60 * 1000) * (-1);
        long modulusDay = diff % (24 * 60 * 60 * 1000);
        long diffHours = modulusDay / (60 * 60 * 1000);
        long modulusHour = modulusDay % (60 * 60 * 1000);
        long diffMinutes = modulusHour / (60 * 1000) * (-1);
        long modulusMin = modulusHour % (60 * 1000);
        long diffSeconds = modulusMin / (1000);

        if ((int) diffDays * (-1) == 0) {
            // Example: a 3-minute gap gives days 0, hours 0 and minutes 3, so the result is true.
            // A 1-minute gap gives false.
            return diffHours > 0 || (int) diffMinutes * (-1) >= 2;
        } else {
            return true;
        }


    }


    /**
     * Wraps the whole text in the gray colour from resources. The per and small_sample arguments
     * do not change the result.
     */
    public static SpannableStringBuilder getDateString(String name, int per, String small_sample, Context mContext) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        SpannableString spannable = new SpannableString(name);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorGray)), 0, name.length(), 0);

        builder.append(spannable);
        return builder;
    }

    // Maps the device's current status text to a numeric status code; 3 is also returned on failure.
    public static int getStatus(String status_rotate) {

        // Starts at 3 so the value is defined before the lookup. The chain below always assigns a
        // code: 6 when no text matches.
        int status_color = 3;

        try {


            // Looks up the mapped status text on each comparison. A missing key makes map.get
            // return null, which throws into the catch.
            if (map.get(status_rotate).trim().equalsIgnoreCase("Stop") || map.get(status_rotate).trim().equalsIgnoreCase("Stopped")) {
                status_color = 2;
            } else if (map.get(status_rotate).trim().equalsIgnoreCase("InMotion") || map.get(status_rotate).trim().equalsIgnoreCase("Start")
                    || map.get(status_rotate).trim().equalsIgnoreCase("Moving")) {
                status_color = 1;
            } else if (map.get(status_rotate).trim().equalsIgnoreCase("Overspeed") || map.get(status_rotate).trim().equalsIgnoreCase("Speeding")) {

                status_color = 3;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("Panic") || map.get(status_rotate).trim().equalsIgnoreCase("SOS Alert")) {

                status_color = 4;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("InputOff_7") || status_rotate.trim().equalsIgnoreCase("Power_Off")) {

                status_color = 5;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("InputOn_6") || map.get(status_rotate).trim().equalsIgnoreCase("Ignition_On")) {

                status_color = 7;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("InputOff_6") || map.get(status_rotate).trim().equalsIgnoreCase("Ignition_Off")) {

                status_color = 8;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("InputOn_4")) {

                status_color = 9;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("InputOff_4")) {

                status_color = 10;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("Panic_Off")) {

                status_color = 11;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("InputOn_5")) {

                status_color = 12;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("InputOff_5")) {

                status_color = 13;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("InputOn_7") || status_rotate.trim().equalsIgnoreCase("Power_On")) {

                status_color = 14;

            } else if (map.get(status_rotate).trim().equalsIgnoreCase("Idle")) {

                status_color = 15;

            } else {
                status_color = 6;

            }


        } catch (Exception e) {

            e.printStackTrace();
            return 3;
        }

        return status_color;

    }

    /**
     * Chooses a category code from the mapped status text and the speed. Alarms win over motion:
     * "Panic" at speed 35 gives 4. The argument must be a key of map, otherwise map.get returns
     * null and this call throws.
     */
    public static int getCategoryStatus(String status_rotate, double speeding) {

        int status_color = 6;

        if (map.get(status_rotate).trim().equalsIgnoreCase("Overspeed") || map.get(status_rotate).trim().equalsIgnoreCase("Speeding")) {

            status_color = 3;

        } else if (map.get(status_rotate).trim().equalsIgnoreCase("Panic") || map.get(status_rotate).trim().equalsIgnoreCase("SOS Alert")) {

            status_color = 4;

        } else if (map.get(status_rotate).trim().equalsIgnoreCase("InputOff_7") || map.get(status_rotate).trim().equalsIgnoreCase("Detached")) {

            status_color = 5;

        } else if (speeding > 0 && !map.get(status_rotate).trim().equalsIgnoreCase("")) {

            status_color = 1;

        } else if (speeding == 0 && !map.get(status_rotate).trim().equalsIgnoreCase("")) {

            status_color = 2;

        } else {

            status_color = 6;

        }

        return status_color;

    }

    /**
     * Finds a device by ID with a linear, case-insensitive scan of eventDashboard. Returns the
     * first matching position, or -1 when there is none.
     */
    public static int getVehicle_event(String deviceId) {

        for (int i = 0; i < eventDashboard.size(); i++) {


            if (eventDashboard.get(i).deviceID.equalsIgnoreCase(deviceId))
                return i;
        }


        return -1;

    }

    /**
     * Computes the initial great-circle bearing from begin to end, in radians, measured clockwise
     * from north, in the range -π to π. Example: from (0,0) to (0,1), x is 0 and y is positive, so
     * the result is π/2, which is due east.
     */
    public static double getAngle(LatLng beginLatLng, LatLng endLatLng) {

        // The trigonometric functions expect radians, so latitudes and the longitude difference
        // are converted from degrees first.
        double beginLat = (PI * beginLatLng.latitude) / 180;
        double endLat = (PI * endLatLng.latitude) / 180;
        double dLong = (PI * (endLatLng.longitude - beginLatLng.longitude)) / 180;

        double y = (cos(endLat) * sin(dLong));
        double x = (cos(beginLat) * sin(endLat)) -
                (sin(beginLat) * cos(endLat) * cos(dLong));

        // Calculating the angle.
        return (atan2(y, x));
    }

    /**
     * Returns the text in the bold asset font at 90% of the view's size. The font is loaded from
     * assets on every call.
     */
    public static SpannableString applyToDashboard(String text, Context context) {
        Typeface typefaceNew = Typeface.createFromAsset(context.getAssets(), "fonts/Cantarell-Bold.ttf");
        SpannableString ss = new SpannableString(text);
        // Inclusive-inclusive flags make the span grow if text is inserted at either end of the
        // string.
        ss.setSpan(new CustomTypefaceSpans("", typefaceNew), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(0.9f), 0, text.length(), 0);
        return ss;
    }

    /**
     * Same as applyToDashboard, but with the regular font at 80% size for secondary lines.
     */
    public static SpannableString applyToSubTitle(String text, Context context) {
        Typeface typefaceNew = Typeface.createFromAsset(context.getAssets(), "fonts/Cantarell-Regular.ttf");
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new CustomTypefaceSpans("", typefaceNew), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(0.8f), 0, text.length(), 0);
        return ss;
    }
}
