// A stand-in for the Maps SDK map: a camera whose visible region spans 360/2^zoom degrees of longitude,
// and markers shown in SupportMapFragment's list as tappable TextViews (title, else snippet, else "• lat,lng").
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<MarkerItem> markers = new ArrayList<>();
    private volatile CameraPosition camera;
    private volatile Projection projection;
    private ViewGroup list;
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {
        setCamera(new CameraPosition(new LatLng(0, 0), 2));
    }

    public final Marker addMarker(MarkerOptions options) {
        MarkerItem marker = new MarkerItem(options);
        markers.add(marker);
        if (list != null) marker.show();
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition c = camera;
        float zoom = update.relative ? c.zoom + update.zoom : update.zoom;
        setCamera(new CameraPosition(update.target != null ? update.target : c.target, Math.max(2, Math.min(21, zoom))));
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final Projection getProjection() {
        return projection;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The listener is dropped here, so info windows never report taps, unlike the SDK.
     */
    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    private void setCamera(CameraPosition c) {
        // The visible region comes from zoom alone, not from the view's size as in the SDK: zoom
        // 10 at latitude 0 spans 360/1024 ≈ 0.352° of longitude and 0.352·16/9 ≈ 0.625° of
        // latitude.
        double lngSpan = Math.min(360, 360 / Math.pow(2, c.zoom));
        double latSpan = Math.min(180, lngSpan * 16 / 9 * Math.cos(Math.toRadians(c.target.latitude)));
        double lat = c.target.latitude, lng = c.target.longitude;
        LatLng sw = new LatLng(lat - latSpan / 2, lngSpan >= 360 ? -180 : lng - lngSpan / 2);
        LatLng ne = new LatLng(lat + latSpan / 2, lngSpan >= 360 ? 179.999999 : lng + lngSpan / 2);
        camera = c;
        projection = new Projection(new VisibleRegion(new LatLngBounds(sw, ne)));
    }

    void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }

    void attach(ViewGroup newList) {
        list = newList;
        for (MarkerItem m : markers) {
            m.view = null;
            if (list != null) m.show();
        }
    }

    private final class MarkerItem extends Marker {
        TextView view;

        MarkerItem(MarkerOptions options) {
            super(options);
        }

        void show() {
            TextView t = new TextView(list.getContext());
            t.setText(label());
            t.setTextColor(Color.BLACK);
            t.setTextSize(16);
            t.setPadding(24, 24, 24, 24);
            Bitmap icon = iconBitmap();
            if (icon != null) {
                t.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(t.getResources(), icon), null, null, null);
                t.setCompoundDrawablePadding(16);
            }
            // The listener's return value is ignored; on false the SDK also centres the camera and
            // opens the info window.
            t.setOnClickListener(v -> {
                if (markerClickListener != null) markerClickListener.onMarkerClick(this);
            });
            list.addView(t);
            view = t;
        }

        @Override
        public void setPosition(LatLng latLng) {
            super.setPosition(latLng);
            onMain(() -> {
                if (view != null) view.setText(label());
            });
        }

        @Override
        public void remove() {
            markers.remove(this);
            if (view != null && list != null) list.removeView(view);
            view = null;
        }
    }
}
