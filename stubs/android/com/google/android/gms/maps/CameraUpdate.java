// A stand-in for the Maps SDK camera update: a new target (or none) and a zoom, absolute or relative.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final boolean relative;

    CameraUpdate(LatLng target, float zoom, boolean relative) {
        this.target = target;
        this.zoom = zoom;
        this.relative = relative;
    }
}
