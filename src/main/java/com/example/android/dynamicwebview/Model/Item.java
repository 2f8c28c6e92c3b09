/*
 * A cluster item for one store: a fixed position plus one string, which the item returns as both
 * its title and its snippet.
 */
package com.example.android.dynamicwebview.Model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A store on the map. The snippet is the store's index in BaseGoogleMapsActivity.mapList. The
 * title is that index too: the cluster renderer copies the snippet to the marker only when the
 * item also has a title.
 */
public class Item implements ClusterItem {
    private final LatLng mPosition;
    private final String mSnippet;

    public Item(double latitude, double longitude, String snippet) {
        mPosition = new LatLng(latitude, longitude);
        mSnippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        // Returns the snippet, so the title is non-null exactly when the snippet is.
        return mSnippet;
    }

    @Override
    public String getSnippet() {
        return mSnippet;
    }
}
