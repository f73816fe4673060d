// Stand-in for the Google Maps SDK's GoogleMap: keeps what it is given (markers, lines, circles,
// camera, listeners, info-window adapter, map type, traffic); draws nothing. Camera changes apply at
// once; the idle listener and an animation's callback follow on the main looper, after the
// animation's duration. The visible region follows from the camera in Web Mercator over the map
// view's size, with 256 dp tiles.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    private Runnable pendingSettle;
    private CancelableCallback pendingCallback;
    private Marker infoWindowMarker;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private final int[] padding = new int[4];

    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnPoiClickListener onPoiClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers, this::showInfoWindow);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle(options, circles);
    }

    /** Removes every marker, line and circle; listeners and camera stay. */
    public void clear() {
        markers.clear();
        polylines.clear();
        circles.clear();
        infoWindowMarker = null;
    }

    /** The map asks the adapter for a whole window first, then for contents to put in its own frame. */
    private void showInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) infoWindowMarker.hideInfoWindow();
        infoWindowMarker = marker;
        if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
            infoWindowAdapter.getInfoContents(marker);
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        // With no duration this runs over 0 ms, so the idle listener follows on the next
        // main-looper pass; the SDK animates over a default duration instead.
        changeCamera(update, 0, null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, durationMs, callback);
    }

    /**
     * A change still settling is cancelled first. The new position holds at once; the idle listener
     * and the callback's onFinish follow after durationMs.
     */
    private void changeCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        if (pendingSettle != null) {
            handler.removeCallbacks(pendingSettle);
            pendingSettle = null;
            CancelableCallback cancelled = pendingCallback;
            pendingCallback = null;
            if (onCameraMoveCanceledListener != null) onCameraMoveCanceledListener.onCameraMoveCanceled();
            if (cancelled != null) cancelled.onCancel();
        }
        camera = apply(update);
        if (onCameraMoveStartedListener != null) onCameraMoveStartedListener.onCameraMoveStarted(REASON_DEVELOPER_ANIMATION);
        // This fires once per change here, while the SDK calls onCameraMove repeatedly as the
        // camera moves.
        if (onCameraMoveListener != null) onCameraMoveListener.onCameraMove();
        pendingCallback = callback;
        pendingSettle = new Runnable() {
            @Override
            public void run() {
                pendingSettle = null;
                pendingCallback = null;
                if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
                if (callback != null) callback.onFinish();
            }
        };
        // A zero or negative duration passes as 0 ms here; the SDK's animateCamera throws
        // IllegalArgumentException unless durationMs is strictly positive.
        handler.postDelayed(pendingSettle, Math.max(0, durationMs));
    }

    private CameraPosition apply(CameraUpdate update) {
        LatLng target = camera.target;
        float zoom = camera.zoom;
        float bearing = camera.bearing;
        if (update.position != null) {
            target = update.position.target != null ? update.position.target : target;
            zoom = update.position.zoom;
            bearing = update.position.bearing;
        } else if (update.bounds != null) {
            double west = x(update.bounds.southwest.longitude), east = x(update.bounds.northeast.longitude);
            double north = y(update.bounds.northeast.latitude), south = y(update.bounds.southwest.latitude);
            target = new LatLng(latitude((north + south) / 2), longitude((west + east) / 2));
            double tile = 256 * density();
            // Before layout this fits the bounds to the screen's size; the SDK throws
            // IllegalStateException for a bounds update while the map view has no size yet.
            double w = Math.max(1, width() - 2 * update.padding), h = Math.max(1, height() - 2 * update.padding);
            zoom = (float) (Math.log(Math.min(w / ((east - west) * tile), h / ((south - north) * tile))) / Math.log(2));
        } else {
            if (update.target != null) target = update.target;
            if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        }
        return CameraPosition.builder().target(target).zoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)))
                .bearing(bearing).build();
    }

    /** The region around the camera's target that the map view spans at the camera's zoom. */
    public Projection getProjection() {
        // Bearing is left out, so these are the bounds of an unturned view; the SDK's visible
        // region follows the turned camera.
        double world = 256 * density() * Math.pow(2, camera.zoom);
        double halfWidth = width() / 2.0 / world, halfHeight = height() / 2.0 / world;
        double cx = x(camera.target.longitude), cy = y(camera.target.latitude);
        LatLng southwest = new LatLng(latitude(Math.min(1, cy + halfHeight)), longitude(Math.max(0, cx - halfWidth)));
        LatLng northeast = new LatLng(latitude(Math.max(0, cy - halfHeight)), longitude(Math.min(1, cx + halfWidth)));
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** x = 1 is the east edge, kept just short of 180, which LatLng would wrap to -180. */
    private static double longitude(double x) {
        return Math.min(x * 360 - 180, 180 - 1e-9);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    private float density() {
        return metrics().density;
    }

    /** Before the view is laid out, the screen's size stands in for it. */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    /** Hands back, on the main looper, a bitmap of the map view as it is drawn. */
    public void snapshot(final SnapshotReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The bitmap holds only what the view itself draws, while the SDK's snapshot holds
                // the rendered map.
                Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                callback.onSnapshotReady(bitmap);
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // The padding is kept but read nowhere; unlike in the SDK, it moves neither the camera's
        // centre nor the visible region.
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        // This is stored only: nothing here ever calls the map, POI or marker click listener,
        // while the SDK calls them on taps.
        onMapClickListener = listener;
    }

    public void setOnPoiClickListener(OnPoiClickListener listener) {
        onPoiClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnPoiClickListener {
        void onPoiClick(PointOfInterest poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
