/*
 * Extends the default cluster renderer of the Maps utility library so that each single store
 * marker uses the ic_store_marker drawable. Clusters keep the default look.
 */
package com.example.android.dynamicwebview.ui;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.example.android.dynamicwebview.Model.Item;
import com.example.android.dynamicwebview.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each store's marker with the app's own marker icon.
 */
public class OwnIconRendered extends DefaultClusterRenderer<Item> {
    private final Context context;

    public OwnIconRendered(Context context, GoogleMap map, ClusterManager<Item> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onBeforeClusterItemRendered(Item item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_store_marker)));
    }
}
