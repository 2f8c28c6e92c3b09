// A stand-in for the Maps SDK bounds; the longitude range may cross the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * No check that south lies below north, unlike the SDK, which throws.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng p) {
        double w = southwest.longitude, e = northeast.longitude, x = p.longitude;
        return southwest.latitude <= p.latitude && p.latitude <= northeast.latitude
                && (w <= e ? w <= x && x <= e : w <= x || x <= e);
    }
}
