/*
 * Opens the full-screen Google Places autocomplete as soon as the activity is created. When a
 * place is chosen, its coordinates are stored in the shared Utility.destination field. The
 * activity finishes on any result from that picker, so it serves only as a short-lived host for
 * the picker.
 */
package in.midetec.mapview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;

import in.midetec.R;
import in.midetec.Utility;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Demo extends AppCompatActivity {
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that the activity's views use its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        getSupportActionBar().hide();
        try {
            // If Play services is missing or needs repair, the exception is swallowed and the
            // activity stays on its own layout.
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The chosen place's LatLng is the only value passed back, and it goes through the
                // static Utility.destination field.
                Place place = PlaceAutocomplete.getPlace(this, data);
                Utility.destination = place.getLatLng();
                if (place != null) {
                    Log.e(Utility.TAG, "address");
                }


            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // The error status is read but only a fixed tag message is logged.
                PlaceAutocomplete.getStatus(this, data);
                Log.e(Utility.TAG, "status");
            }
        }
        // Finishes for every result code, including a cancelled picker.
        finish();
        super.onActivityResult(requestCode, resultCode, data);

    }
}
