/*
 * Loads store records from the launching Intent into the shared static mapList, either one store
 * from separate extras or several from a JSON array in the "map_arry" extra, and asks the
 * SupportMapFragment for its GoogleMap asynchronously. Once both the list and the map exist, it
 * calls the subclass's startDemo with the static latitude and longitude as strings. A 2000 ms
 * delayed check and onMapReady each handle one arrival order, and demoWaiting passes the pending
 * call from the first to the second. Both the back key and toolbar navigation start MainActivity
 * with a "mapview" extra instead of finishing this activity.
 */
package com.example.android.dynamicwebview.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.example.android.dynamicwebview.MainActivity;
import com.example.android.dynamicwebview.Model.StoreListModel;
import com.example.android.dynamicwebview.R;
import com.example.android.dynamicwebview.controller.AppController;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseGoogleMapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Read only by the JSON error handler, which checks it for null before dismissing.
     */
    ProgressDialog progressDialog;
    /**
     * Static, so subclasses and later instances see the same list; each load path clears it before
     * refilling, and MapsActivity marker snippets are indexes into it.
     */
    public static List<StoreListModel> mapList = new ArrayList<StoreListModel>();
    /**
     * Not assigned in this class; map_store_data turns them into the strings used to center the
     * camera.
     */
    public static Double latitude, longitude;
    /**
     * Overwritten only by the single-store path, from the "store_name" and "store_address" extras.
     */
    public static String store_name, store_address;
    /**
     * Holds the first map delivered to onMapReady and stays null until then.
     */
    private GoogleMap mMap;
    /** Set when startDemo was due before the map arrived; onMapReady then runs it. */
    private boolean demoWaiting;
    private Map<String, String> variables;
    /**
     * Decimal strings passed to startDemo; map_store_data sets them before any startDemo call can
     * run.
     */
    String latitude_str, longitude_str;

    /**
     * Subclasses may override this, but the layout must still contain R.id.map_toolbar and the map
     * fragment R.id.map.
     */
    protected int getLayoutId() {
        return R.layout.activity_maps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        variables = AppController.getInstance().getVariables();
        Toolbar toolbar = findViewById(R.id.map_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Color.parseColor throws IllegalArgumentException if the configured value is not a colour
        // string.
        toolbar.setBackgroundColor(Color.parseColor(variables.get("header_background_color")));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent start_it = new Intent(getApplicationContext(), MainActivity.class);
                start_it.putExtra("mapview", "mapview");
                startActivity(start_it);
            }
        });

        // Fills mapList and schedules the delayed startDemo check before the map is requested.
        initalparameter();
        setMapView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start onCreate and onResume both call this, so getMapAsync is requested twice;
        // onMapReady keeps only the first map.
        setMapView();
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // Ignores repeat deliveries, so startDemo runs from here at most once.
        if (mMap != null) return;
        mMap = map;
        if (demoWaiting) startDemo(latitude_str, longitude_str);
    }

    private void setMapView() {
        // Any status other than SUCCESS shows Google Play Services' own error dialog, and no map
        // is requested.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) { // Google Play Services are not available
            int requestCode = 10;
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            dialog.show();
        } else { // Google Play Services are available
            // Getting reference to the SupportMapFragment
            SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // Getting Google Map
            fragment.getMapAsync(this);

        }
    }

    /**
     * Runs on the main thread once getMap() is non-null and mapList is filled; it receives "0" and
     * "0" when both static coordinates are 0.0.
     */
    protected abstract void startDemo(String latitude, String longitude);

    private void initalparameter() {
        map_store_data();
    }

    public void map_store_data() {
        // Only both values at 0.0 give "0" and "0"; latitude 12.5 with longitude 0.0 gives "12.5"
        // and "0.0" through String.valueOf.
        if (latitude == 0.0 && longitude == 0.0) {
            latitude_str = "0";
            longitude_str = "0";
        } else {
            latitude_str = String.valueOf(latitude);
            longitude_str = String.valueOf(longitude);
        }

        Intent map_initent = getIntent();
        String map_str = map_initent.getStringExtra("map_arry");
        // An empty "map_arry" extra chooses the single-store path; any other text is parsed as a
        // JSON array.
        if (map_str.equals("")) {
            mapList.clear();
            store_name = map_initent.getStringExtra("store_name");
            store_address = map_initent.getStringExtra("store_address");
            String store_call = map_initent.getStringExtra("store_contact");
            String store_email = map_initent.getStringExtra("store_email");
            String store_fax = map_initent.getStringExtra("store_fax");
            // These locals hide the static fields, so the store's own coordinates go only into the
            // model, not into the camera center.
            String latitude = map_initent.getStringExtra("map_latitude");
            String longitude = map_initent.getStringExtra("map_longitude");
            String direction = map_initent.getStringExtra("store_direction");

            StoreListModel store = new StoreListModel();
            store.setLongitude(longitude);
            store.setLatitude(latitude);
            store.setName(store_name);
            store.setAddress(store_address);
            store.setPhone(store_call);
            store.setEmail(store_email);
            store.setFax(store_fax);
            store.setDirection(direction);

            mapList.add(store);
            // The 2000 ms delay gives getMapAsync time to deliver the map, because startDemo uses
            // getMap(). A map that comes later, or never, leaves it to onMapReady.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getMap() != null) startDemo(latitude_str, longitude_str);
                    else demoWaiting = true;
                }
            }, 2000);
        } else {
            try {
                JSONArray map_arry = new JSONArray(map_str);
                // An empty array leaves the previous mapList in place and schedules no startDemo.
                if (map_arry.length() > 0) {
                    mapList.clear();
                    for (int j = 0; j < map_arry.length(); j++) {
                        StoreListModel store = new StoreListModel();
                        // getString throws JSONException for a missing key, including the fax key
                        // "faxs"; the catch then stops the loop, stores already added remain in
                        // mapList, and no startDemo is scheduled.
                        store.setLongitude(map_arry.getJSONObject(j).getString("longitude"));
                        store.setLatitude(map_arry.getJSONObject(j).getString("latitude"));
                        store.setName(map_arry.getJSONObject(j).getString("name"));
                        store.setAddress(map_arry.getJSONObject(j).getString("address"));
                        store.setPhone(map_arry.getJSONObject(j).getString("phone"));
                        store.setEmail(map_arry.getJSONObject(j).getString("email"));
                        store.setFax(map_arry.getJSONObject(j).getString("faxs"));
                        store.setDirection(map_arry.getJSONObject(j).getString("direction"));
                        mapList.add(store);
                    }
                    // Same delayed hand-off as the single-store path: startDemo now if the map has
                    // arrived, otherwise onMapReady runs it later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getMap() != null) startDemo(latitude_str, longitude_str);
                            else demoWaiting = true;
                        }
                    }, 2000);
                }
            } catch (JSONException e) {
                // No progress dialog is shown while the stores load, so there may be none to dismiss.
                if (progressDialog != null) progressDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until onMapReady has run; subclasses call this from startDemo.
     */
    protected GoogleMap getMap() {
        return mMap;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the back key, returning true so the default back handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent start_it = new Intent(getApplicationContext(), MainActivity.class);
            start_it.putExtra("mapview", "mapview");
            startActivity(start_it);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
