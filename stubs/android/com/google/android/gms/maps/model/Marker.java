// A stand-in for the Maps SDK marker. The map hands out a subclass of its own that keeps the
// marker's on-screen item in step with remove() and setPosition().
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class Marker {
    private volatile LatLng position;
    private final String title, snippet;
    private final BitmapDescriptor icon;

    protected Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Empty on a bare Marker; the SDK's remove takes it off the map.
     */
    public void remove() {
    }

    protected String label() {
        if (title != null) return title;
        if (snippet != null) return snippet;
        LatLng p = position;
        return p == null ? "\u2022" : "\u2022 " + p.latitude + "," + p.longitude;
    }

    protected Bitmap iconBitmap() {
        return icon == null ? null : icon.bitmap;
    }
}
