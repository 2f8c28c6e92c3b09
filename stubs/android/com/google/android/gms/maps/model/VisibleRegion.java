// A stand-in for the Maps SDK visible region: only its bounds.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    /**
     * Only the bounds are kept here; the Maps SDK class also has four corner LatLng fields and a
     * five-argument constructor.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
