/*
 * Reads the device position once, when constructed; no updates are ever requested. getLocation
 * tries the GPS provider, then the network provider, and copies the first non-null last known
 * location into latitude and longitude. canGetLocation is true once either provider is enabled,
 * even when neither has a fix; in that case both coordinates stay 0.0. A fresher position needs a
 * new GPSTracker. showSettingsAlert is there for when no provider is on.
 */
package com.example.android.dynamicwebview.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.example.android.dynamicwebview.R;

/**
 * The device's position: the last known location of the GPS or the network provider, whichever
 * is enabled first.
 */
public class GPSTracker {
    private final Context mContext;
    private final Activity activity;
    private boolean canGetLocation;
    private double latitude, longitude;

    public GPSTracker(Context context, Activity activity) {
        this.mContext = context;
        this.activity = activity;
        getLocation();
    }

    /**
     * The lint check is suppressed, so the caller must hold the location permission before
     * constructing; without it getLastKnownLocation throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Order matters: GPS is tried first. With GPS enabled but no fix, and the network enabled
        // with one, the result is the network position.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Set before the fix is checked, so true means only that a provider is enabled,
                // not that the coordinates are real.
                canGetLocation = true;
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    return;
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers the location settings.
     */
    public void showSettingsAlert() {
        // Built on the activity rather than mContext, because an AlertDialog needs an activity
        // window to show in.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gps_settings_title)
                .setMessage(R.string.gps_settings_message)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
