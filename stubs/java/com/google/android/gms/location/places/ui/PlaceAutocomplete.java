// Stand-in for Google Places' PlaceAutocomplete. Its search screen and server cannot be had: the
// Intent built here asks for a pick (action ACTION_PICK_PLACE); whoever answers it returns a result
// Intent whose extras carry the place (EXTRA_LATITUDE, EXTRA_LONGITUDE as doubles) or, with
// RESULT_ERROR, the status (EXTRA_STATUS_CODE int, EXTRA_STATUS_MESSAGE String).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";

    private PlaceAutocomplete() {
    }

    /** The place the result carries, or null when it carries none. */
    public static Place getPlace(Context context, Intent result) {
        if (result == null || !result.hasExtra(EXTRA_LATITUDE) || !result.hasExtra(EXTRA_LONGITUDE)) return null;
        return new Place(new LatLng(result.getDoubleExtra(EXTRA_LATITUDE, 0), result.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatus(Context context, Intent result) {
        return new Status(result.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.ERROR), result.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_MODE, mode);
        }
    }
}
