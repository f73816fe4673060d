package in.midetec;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Glides a map marker from where it is to a new fix, one frame about every 16 ms on the main
 * thread. A new call takes over from the running one.
 */
public class MarkerAnimation {

    private static final float DURATION_IN_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable running;

    /**
     * stop = true only cancels the running animation, for a marker about to be removed; the
     * position is then ignored.
     */
    public void animateMarkerToGB(final Marker marker, final LatLng finalPosition,
                                  final LatLngInterpolator latLngInterpolator, boolean stop) {
        if (running != null) {
            handler.removeCallbacks(running);
            running = null;
        }
        if (stop) {
            return;
        }

        final LatLng startPosition = marker.getPosition();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();

        running = new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / DURATION_IN_MS);
                float v = interpolator.getInterpolation(t);
                marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));

                if (t < 1) {
                    handler.postDelayed(this, 16);
                } else {
                    running = null;
                }
            }
        };
        handler.post(running);
    }
}
