/*
 * Shows one report entry as a marker on a Google map, with its details read from intent extras
 * (statusdesc, geopoint as "lat/lon", licence, date, time, speed, address). Once the map fragment
 * hands over the map, onMapReady turns the raw status into an index with getStatus, chooses an
 * icon from the matching title, places the marker, opens its info window and zooms in. The
 * activity is also the info-window adapter: prepareInfoView builds the contents in code and reads
 * the marker snippet to tell the report marker ("1") from point-of-interest markers ("-1") that
 * onPoiClick adds.
 */
package in.midetec.reports;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;

import in.midetec.R;

import java.text.DecimalFormat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReportMapsActivity extends FragmentActivity implements OnMapReadyCallback,GoogleMap.OnMapClickListener,GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnPoiClickListener{
    private GoogleMap mMap;
    /**
     * Indexed by the value getStatus returns, which ranges from 1 to 15, so slot 0 is never
     * selected; for example "Panic" gives 4, which maps to "SOS Activated".
     */
    private String title[]={"","Running","Stopped","Overspeed","SOS Activated","Detached","Data Issues","Ignition On","Ignition Off","Door Close","Door Open","SOS Released","AC On","AC Off",
        "Power Restored","Idle"};
    private int colors[] = {R.color.app_orange,R.color.app_green,R.color.app_red,R.color.app_orange,R.color.app_sos,R.color.app_violet,R.color.app_blue,R.color.app_green,R.color.app_red,R.color.app_green,
        R.color.app_red,R.color.app_green,R.color.app_blue,R.color.app_red,R.color.app_green,R.color.app_orange,R.color.app_yellow};

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its custom fonts to the
        // views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold a SupportMapFragment with id map; getMapAsync later calls
        // onMapReady, and mMap is only assigned there.
        setContentView(R.layout.activity_report_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
        .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

     @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            mMap = googleMap;
            // The adapter is registered before any marker is added, so the first showInfoWindow
            // already goes through getInfoContents.
            mMap.setInfoWindowAdapter(this);
            mMap.setOnPoiClickListener(this);

            MarkerOptions options = new MarkerOptions();
            // The raw device status is normalised into one title: "InputOn_6" gives 7, so the
            // title is "Ignition On" and the n_ignition_on icon is chosen. A missing extra makes
            // trim throw, and the catch below handles it.
            String statusTitle = title[getStatus(getIntent().getStringExtra("statusdesc"))];
            // statusTitle always comes from the title array, so only the spellings in that array
            // can match. "Data Issues" (the getStatus fallback) and "SOS Released" match no branch
            // and get the vector icon in the final else.
            if (statusTitle.equalsIgnoreCase("Stopped")||statusTitle.equalsIgnoreCase("Stop"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_stopped)); //if stopped
            else if(statusTitle.equalsIgnoreCase("Running")||statusTitle.equalsIgnoreCase("Started"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_running));   //if moving
            else if(statusTitle.equalsIgnoreCase("Overspeed")||statusTitle.equalsIgnoreCase("Speeding"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_overspeed));
            else if(statusTitle.equalsIgnoreCase("Ignition Off")||statusTitle.equalsIgnoreCase("Engine Off"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_ignition_off));
            else if(statusTitle.equalsIgnoreCase("Ignition On")||statusTitle.equalsIgnoreCase("Engine Start"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_ignition_on));
            else if(statusTitle.equalsIgnoreCase("Power On")||statusTitle.equalsIgnoreCase("Power Restored"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_power_on));
            else if(statusTitle.equalsIgnoreCase("Power Off")||statusTitle.equalsIgnoreCase("Detached"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.detached));
            else if(statusTitle.equalsIgnoreCase("SOS Activated"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_sos));
            else if(statusTitle.equalsIgnoreCase("Idle"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_idle));
            else if(statusTitle.equalsIgnoreCase("Door Open"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_door_open));
            else if(statusTitle.equalsIgnoreCase("Door Close"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_door_close));
            else if(statusTitle.equalsIgnoreCase("AC On"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_ac_on));
            else if(statusTitle.equalsIgnoreCase("AC Off"))
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.n_ac_off));
            else
                options.icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(this, R.mipmap.intervals)));
            // geopoint must be "lat/lon": "12.9716/77.5946" splits into 12.9716 and 77.5946. A
            // value with no slash or with non-numeric parts throws, and the catch below handles
            // that.
            options.position(new LatLng(Double.parseDouble(getIntent().getStringExtra("geopoint").split("/")[0]), Double.parseDouble(getIntent().getStringExtra("geopoint").split("/")[1])));
            options.title("Position");
            Marker marker;
            // Snippet "1" marks this as the report marker; prepareInfoView treats any integer
            // other than -1 as the report branch.
            options.snippet(1 + "");
            marker = mMap.addMarker(options);
            // Opening the window makes the map call getInfoContents, which builds the report view
            // from the same intent extras.
            marker.showInfoWindow();
            // Zoom level 15 centres the camera on the same coordinates the marker uses.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(getIntent().getStringExtra("geopoint").split("/")[0]), Double.parseDouble(getIntent().getStringExtra("geopoint").split("/")[1])), 15f));
        } catch (Exception ex) {
            // Any parsing or map failure is logged and reported with a toast; the marker may never
            // be added if the failure comes first.
            ex.printStackTrace();
            Toast.makeText(ReportMapsActivity.this,"Error parsing data, please contact the administrator",Toast.LENGTH_SHORT).show();
        }
     }


    /**
     * Marker icons need a bitmap, so the drawable is drawn onto a canvas of its intrinsic size. A
     * drawable with no intrinsic size reports -1, and createBitmap throws for sizes of zero or
     * less.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the drawable is wrapped for compat tinting and mutated, so changes to
            // it do not spread to other users of the same resource.
            drawable = (DrawableCompat.wrap(drawable)).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame and makes it ask getInfoContents for
        // the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map draws the returned view as a static image, so the view is rebuilt each time a
        // window opens.
        return prepareInfoView(marker);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    private View prepareInfoView(Marker marker) {
        // prepare InfoView programmatically
        LinearLayout infoView = new LinearLayout(this);
        LinearLayout.LayoutParams infoViewParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
        infoView.setOrientation(LinearLayout.HORIZONTAL);
        infoView.setLayoutParams(infoViewParams);


        LinearLayout subInfoView = new LinearLayout(this);
        LinearLayout.LayoutParams subInfoViewParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);

        subInfoView.setOrientation(LinearLayout.VERTICAL);
        subInfoView.setLayoutParams(subInfoViewParams);

        TextView placeNameView = new TextView(this);
        TextView separator = new TextView(this);
        TextView latlonView = new TextView(this);
        TextView status = new TextView(this);
        TextView datetime = new TextView(this);
        TextView speed = new TextView(this);
        TextView address = new TextView(this);
        TextView ignition = new TextView(this);

        // A 1-unit text size with a grey background makes this empty view render as a thin divider
        // line.
        separator.setTextSize(1.f);
        separator.setBackgroundColor(ContextCompat.getColor(this, R.color.my_light_grey));

        placeNameView.setTextSize(12.f);
        latlonView.setTextSize(12.f);
        datetime.setTextSize(12.f);
        speed.setTextSize(12.f);
        address.setTextSize(12.f);
        ignition.setTextSize(12.f);


        // onPoiClick sets the snippet "-1"; parseInt throws on a snippet that is not an integer,
        // but every marker added here gets one.
        if (Integer.parseInt(marker.getSnippet()) == -1) {
            //displaying marker of place
            placeNameView.setText(boldText("Place Name: " + marker.getTitle(), "Place Name:"), TextView.BufferType.SPANNABLE);
            // "#.0000" keeps four decimals, so 12.97163 becomes "12.9716"; the "#" drops a leading
            // zero, so 0.5 becomes ".5000".
            latlonView.setText(boldText("Lat.: " + new DecimalFormat("#.0000").format(marker.getPosition().latitude), "Lat.:"), TextView.BufferType.SPANNABLE);
            latlonView.append(boldText("  Lon.: " + new DecimalFormat("#.0000").format(marker.getPosition().longitude),"  Lon.:"));
            subInfoView.addView(placeNameView);
            subInfoView.addView(latlonView);
        }else {
            // An empty status shows only the licence; otherwise the raw, not normalised, status is
            // appended, as in "ABC123 / Stop".
            if(getIntent().getStringExtra("statusdesc").equals("")){
                status.setText(getIntent().getStringExtra("licence"));
            }else{
                status.setText(getIntent().getStringExtra("licence").concat(" / ").concat(getIntent().getStringExtra("statusdesc")));
            }

            latlonView.setText(boldText("Lat: " + new DecimalFormat("#.0000").format(Double.parseDouble(getIntent().getStringExtra("geopoint").split("/")[0])),"Lat:"), TextView.BufferType.SPANNABLE);
            latlonView.append(boldText("  Lon: " + new DecimalFormat("#.0000").format(Double.parseDouble(getIntent().getStringExtra("geopoint").split("/")[1])),"  Lon:"));            

            datetime.setText(boldText("Date: " + getIntent().getStringExtra("date").concat("   "),"Date: "));
            // Here the bold part is the time value, not the "Time: " label, so the label stays
            // regular and the value is bold.
            datetime.append(boldText("Time: " + getIntent().getStringExtra("time"),getIntent().getStringExtra("time")));
            speed.setText(boldText("Speed: "+ getIntent().getStringExtra("speed")+" km/h","Speed:"),TextView.BufferType.SPANNABLE);
            address.setText(boldText("Address: " + getIntent().getStringExtra("address"),"Address:"),TextView.BufferType.SPANNABLE);

            // The order of the addView calls sets the vertical order in the window: status,
            // divider, date and time, speed, address, coordinates.
            subInfoView.addView(status);
            subInfoView.addView(separator);
            subInfoView.addView(datetime);
            subInfoView.addView(speed);
            subInfoView.addView(address);
            subInfoView.addView(latlonView);
        }
        infoView.addView(subInfoView);
        return infoView;
    }



    /**
     * Compares the trimmed text against known device codes and labels, ignoring case; the first
     * match wins and anything unmatched gives 6 ("Data Issues"). A null status throws
     * NullPointerException from trim.
     */
    public static int getStatus(String status){
        if (status.trim().equalsIgnoreCase("Stop") || status.trim().equalsIgnoreCase("Stopped"))
        return 2;

        else if (status.trim().equalsIgnoreCase("InMotion") || status.trim().equalsIgnoreCase("Start") || status.trim().equalsIgnoreCase("Moving") || status.trim().equalsIgnoreCase("Running") || status.trim().equalsIgnoreCase("Started"))
        return 1;

        else if (status.trim().equalsIgnoreCase("Overspeed") || status.trim().equalsIgnoreCase("Speeding"))
        return 3;

        else if (status.trim().equalsIgnoreCase("Panic") || status.trim().equalsIgnoreCase("SOS Alert"))
        return 4;

        else if (status.trim().equalsIgnoreCase("InputOff_7") || status.trim().equalsIgnoreCase("Power_Off") || status.trim().equalsIgnoreCase("Detached"))
        return 5;

        else if (status.trim().equalsIgnoreCase("InputOn_6") || status.trim().equalsIgnoreCase("Ignition_On") || status.trim().equalsIgnoreCase("Ignition On"))
        return 7;

        else if (status.trim().equalsIgnoreCase("InputOff_6") || status.trim().equalsIgnoreCase("Ignition_Off") || status.trim().equalsIgnoreCase("Ignition Off"))
        return 8;

        else if (status.trim().equalsIgnoreCase("InputOn_4") || status.trim().equalsIgnoreCase("Door Close"))
        return 9;

        else if (status.trim().equalsIgnoreCase("InputOff_4") || status.trim().equalsIgnoreCase("Door Open"))
        return 10;

        else if (status.trim().equalsIgnoreCase("SOS Alert"))
        return 11;

        else if (status.trim().equalsIgnoreCase("InputOn_5") || status.trim().equalsIgnoreCase("AC On"))
        return 12;

        else if (status.trim().equalsIgnoreCase("InputOff_5") || status.trim().equalsIgnoreCase("AC Off"))
        return 13;

        else if (status.trim().equalsIgnoreCase("InputOn_7") || status.trim().equalsIgnoreCase("Power_On") || status.trim().equalsIgnoreCase("Power Restored"))
        return 14;

        else if (status.trim().equalsIgnoreCase("Idle"))
        return 15;

        else
        return 6;
        }
    /**
     * Colours the whole text with a colour resource, so color must be a resource id, not an ARGB
     * value.
     */
    SpannableStringBuilder getColorString(String t1, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss1 = new SpannableString(t1);
        ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, color)), 0, t1.length(), 0);
        ssb.append(ss1);
        return ssb;
    }

    /**
     * Bolds the first occurrence of bold inside main: "Speed: 40 km/h" with "Speed:" bolds
     * characters 0 to 6. If bold does not occur, indexOf gives -1 and setSpan throws.
     */
    SpannableStringBuilder boldText(String main, String bold){
        int start= main.indexOf(bold);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss1 = new SpannableString(main);
        ss1.setSpan(new StyleSpan(Typeface.BOLD), start, (start+bold.length()), 0);
        return ssb.append(ss1);
    }

    SpannableStringBuilder getString(String t1, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss1 = new SpannableString(t1);
        // The value 0 selects red and any other value selects app_orange; color itself is never
        // used as a colour.
        if (color == 0)
        ss1.setSpan(new ForegroundColorSpan(Color.RED), 0, t1.length(), 0);
        else
        ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_orange)), 0, t1.length(), 0);
        ssb.append(ss1);
        return ssb;
    }

    SpannableStringBuilder getGreenString(String t1) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss1 = new SpannableString(t1);
        // Same as getColorString with the colour fixed to app_green.
        ss1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.app_green)), 0, t1.length(), 0);
        ssb.append(ss1);
        return ssb;
    }

     @Override
    public void onPoiClick(PointOfInterest pointOfInterest) {
        Marker me;
        LatLng point = pointOfInterest.latLng;
        // Snippet "-1" sends prepareInfoView to the place branch, which shows the POI name and
        // coordinates.
        me = mMap.addMarker(new MarkerOptions().position(point).title(pointOfInterest.name).snippet(-1+""));
        // The marker is made fully transparent, so only its info window shows over the map's own
        // POI icon.
        me.setAlpha(0.0f);
        // Anchoring the window at the horizontal centre and bottom of the icon puts it at the
        // point itself, not above the hidden icon. Each click adds another marker, and earlier
        // ones stay on the map.
        me.setInfoWindowAnchor(0.5f,1.0f);
        me.showInfoWindow();
    }
}
