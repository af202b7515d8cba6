// Stand-in for Google Play services maps' CameraUpdate: a target and/or a zoom to apply.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target; // null: keep the current target
    final Float zoom;    // null: keep the current zoom

    CameraUpdate(LatLng target, Float zoom) { this.target = target; this.zoom = zoom; }

    public LatLng getTarget() { return target; }

    public Float getZoom() { return zoom; }
}
