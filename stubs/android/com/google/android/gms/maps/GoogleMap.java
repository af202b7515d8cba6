// Stand-in for Google Play services maps' GoogleMap: draws nothing, but keeps the markers,
// polylines and camera it was given so a run or a test can read them back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng cameraTarget;
    private float zoom = 2f;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;

    public synchronized void clear() {
        markers.clear();
        polylines.clear();
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public synchronized Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options == null ? new PolylineOptions() : options);
        polylines.add(polyline);
        return polyline;
    }

    /** Applies the update and fires the camera change listener. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition position;
        OnCameraChangeListener listener;
        synchronized (this) {
            if (update.target != null) cameraTarget = update.target;
            if (update.zoom != null) zoom = update.zoom;
            position = getCameraPosition();
            listener = cameraChangeListener;
        }
        if (listener != null) listener.onCameraChange(position);
    }

    /** No animation: the update is applied at once, then the callback (if any) finishes. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public synchronized void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }

    public synchronized void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public synchronized boolean isMyLocationEnabled() { return myLocationEnabled; }

    // ---- read-back for runs and tests ----

    public synchronized List<Marker> getMarkers() { return new ArrayList<>(markers); }

    public synchronized List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    /** Last target moved to, or null before any. */
    public synchronized LatLng getCameraTarget() { return cameraTarget; }

    public synchronized float getZoom() { return zoom; }

    public synchronized CameraPosition getCameraPosition() { return new CameraPosition(cameraTarget, zoom); }
}
