/*
 * Shows a searchable list of stores fetched from the server and opens a map activity for one store
 * or for all of them. onCreateView inflates the layout and calls getinitalizedata, which looks up
 * the views, starts the GET request and points MainActivity's shared store button at showAlert. A
 * successful response fills storelist and the static recordsarray, installs StoreAdapter, and only
 * then attaches the search watcher, which rebuilds the adapter from a name-filtered copy of
 * storelist. Most labels, icon code points and colors come from the string map that AppController
 * provides. showAlert checks location permission, saves the device position in
 * BaseGoogleMapsActivity's static fields and starts MapsActivity one second later.
 */
package com.example.android.dynamicwebview.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.android.dynamicwebview.Activity.BaseGoogleMapsActivity;
import com.example.android.dynamicwebview.Activity.MapsActivity;
import com.example.android.dynamicwebview.MainActivity;
import com.example.android.dynamicwebview.Model.StoreListModel;
import com.example.android.dynamicwebview.R;
import com.example.android.dynamicwebview.Utils.GPSTracker;
import com.example.android.dynamicwebview.Utils.Utils;
import com.example.android.dynamicwebview.controller.AppController;
import com.example.android.dynamicwebview.ui.CustomImageTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getinitalizedata calls a method on the static MainActivity.store_btn, so that button must be set
 * before this fragment's view is created.
 */
public class StoreFragment extends Fragment  {
    RecyclerView store_recycler;
    ProgressBar store_progreess;
    StoreAdapter storeAdapter;
    /**
     * Nothing in this class assigns selectedStore, so the store button passes null to showAlert.
     * That opens the map with the whole records array, or with nothing if no records have loaded
     * yet.
     */
    StoreListModel selectedStore = null;
    private ArrayList<StoreListModel> storelist = new ArrayList<>();
    /**
     * Static so the static showAlert can read it. It holds the records of the last successful
     * response and is shared by every instance of this fragment.
     */
    static JSONArray recordsarray;
    String lang_code;
    /**
     * Static for the same reason as recordsarray: both showAlert and onRequestPermissionsResult
     * replace it with a new tracker on each use.
     */
    static GPSTracker gps;
    EditText editTextSearch;
    /**
     * Keyed text and color values from AppController; the hint, the error toasts and the adapter's
     * styling all look up entries here.
     */
    public Map<String, String> variables;

    public StoreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View v= inflater.inflate(R.layout.fragment_store, container, false);
       getinitalizedata(v);
        return v;
    }

    private void getinitalizedata(View v) {
        // Read before the hint is set and before storedatafetch runs, because both of
        // storedatafetch's error paths look up server_error in this map.
        variables = AppController.getInstance().getVariables();
        store_recycler = v.findViewById(R.id.store_recycler);
        editTextSearch = v.findViewById(R.id.editTextSearch);
        store_progreess = v.findViewById(R.id.store_progreess);
        editTextSearch.setHint(variables.get("search_store_textfield_placeholder"));
        storedatafetch();
        // setOnClickListener replaces any earlier listener, so the shared button always acts for
        // the fragment whose view was created last.
        MainActivity.store_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlert(getContext(),getActivity(),selectedStore);
            }
        });
    }

    private void storedatafetch() {
        store_progreess.setVisibility(View.VISIBLE);
        SharedPreferences prefs = getContext().getSharedPreferences(Utils.MY_PREFS_NAME, Context.MODE_PRIVATE);
        // The first read, with a null default, only tests whether the key exists. If the key is
        // absent, lang_code keeps its current value, which is null on a first load and is
        // concatenated into the URL as text.
        String restoredText = prefs.getString("lang_code", null);
        if (restoredText != null) {
            lang_code = prefs.getString("lang_code", "");
        }
        // The query is appended directly to Utils.BASE_URL; for example, lang_code "en" gives a
        // tail of action_app=store&lang=en.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Utils.BASE_URL+"action_app=store&lang="+ lang_code,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The list and views are updated only when success is the string "1" and
                    // records is non-empty. Any other answer leaves the progress bar and the list
                    // as they are.
                    if (jsonObj.getString("success").equals("1")) {
                        if(jsonObj.getJSONArray("records").length()>0){
                            recordsarray= jsonObj.getJSONArray("records");
                            // Clearing first keeps a reload from appending every store a second
                            // time.
                            storelist.clear();
                            // Each record must carry all eight keys, because getString throws
                            // JSONException for a missing one. That abandons the loop part-way and
                            // goes to the catch below.
                            for (int i = 0; i < recordsarray.length(); i++) {
                                String name = recordsarray.getJSONObject(i).getString("name");
                                String address = recordsarray.getJSONObject(i).getString("address");
                                String phone = recordsarray.getJSONObject(i).getString("phone");
                                String email = recordsarray.getJSONObject(i).getString("email");
                                String latitude = recordsarray.getJSONObject(i).getString("latitude");
                                String longitude = recordsarray.getJSONObject(i).getString("longitude");
                                String direction = recordsarray.getJSONObject(i).getString("direction");
                                String faxs = recordsarray.getJSONObject(i).getString("faxs");
                                StoreListModel store = new StoreListModel(name, address,phone,email,latitude,longitude, direction,faxs);
                                storelist.add(store);
                            }
                            store_progreess.setVisibility(View.GONE);
                            store_recycler.setVisibility(View.VISIBLE);
                            store_recycler.setHasFixedSize(true);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                            store_recycler.setLayoutManager(mLayoutManager);
                            storeAdapter = new StoreAdapter(getContext(), storelist);
                            store_recycler.setAdapter(storeAdapter);
                            // Typing before this point does not filter the list, because no
                            // watcher exists until a load succeeds.
                            addTextListener();
                        }

                    }
                } catch (JSONException e) {
                    store_progreess.setVisibility(View.GONE);
                    Utils.showToastMessage(AppController.getInstance(),variables.get("server_error"),3);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                store_progreess.setVisibility(View.GONE);
                Utils.showToastMessage(AppController.getInstance(),variables.get("server_error"),3);
            }
        });
        // The request runs asynchronously; Volley delivers both callbacks on the main thread, maybe
        // after this fragment has left its activity, so the toasts use the application context.
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Inner rather than static so its click handlers can call the fragment's startActivity and
     * getActivity. It keeps the list it is given, which is why the search builds a new list
     * instead of changing storelist.
     */
    public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.ViewHolder> {
        private Context context;
        List<StoreListModel> store_data;
        Geocoder geocoder;
        SharedPreferences mPref;
        SharedPreferences.Editor medit;
        public Map<String, String> variables;
        public StoreAdapter(Context mContext, List<StoreListModel> store_data) {
            this.context = mContext;
            this.store_data = store_data;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_item, parent, false);
            // Must be set before the ViewHolder is constructed, because the ViewHolder constructor
            // reads this field for the direction button's colors and text.
            variables = AppController.getInstance().getVariables();
            ViewHolder viewHolder = new ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final StoreListModel store = store_data.get(position);
            // An empty string means the field is absent, and its section is hidden, since a
            // recycled row may still show the previous store's. The getters must not return null,
            // because equals is called on the result.
            if(!store.getName().equals("")){
                holder.ll_storename.setVisibility(View.VISIBLE);
                holder.store_name.setText(store.getName());
                holder.store_name.setTextColor(Color.parseColor("black"));
            } else {
                holder.ll_storename.setVisibility(View.GONE);
            }

            if(!store.getAddress().equals("")){
                holder.ll_addressname.setVisibility(View.VISIBLE);
                holder.store_address.setText(store.getAddress());
            } else {
                holder.ll_addressname.setVisibility(View.GONE);
            }

            if(!store.getFaxs().equals("")){
                holder.ll_storefax.setVisibility(View.VISIBLE);
                holder.store_fax_txt.setText(store.getFaxs());
                // The entry holds a hexadecimal code point, which is turned into its character for
                // the icon view. For example, "41" parses to 65 and yields "A". Character.toChars
                // also handles code points above FFFF by giving a surrogate pair. A value that is
                // not hex makes parseInt throw NumberFormatException.
                String myicon = new String(Character.toChars(Integer.parseInt(variables.get("android_fax_icon"), 16)));
                holder.citvstorefax.setText(myicon);
                // Color.parseColor accepts forms such as "#RRGGBB" or a color name like "black",
                // and throws IllegalArgumentException for anything else.
                holder.citvstorefax.setTextColor(Color.parseColor(variables.get("slide_view_icon_color")));
                holder.ll_storefax.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                holder.ll_storefax.setVisibility(View.GONE);
            }

            if(!store.getEmail().equals("")){
                holder.ll_storeemail.setVisibility(View.VISIBLE);
                holder.store_email_txt.setText(store.getEmail());
                String myicon = new String(Character.toChars(Integer.parseInt(variables.get("android_mail_icon"), 16)));
                holder.citvstoreemail.setText(myicon);
                holder.citvstoreemail.setTextColor(Color.parseColor(variables.get("slide_view_icon_color")));
                holder.ll_storeemail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_SENDTO with a mailto URI offers only apps that handle email
                        // addresses, and the chooser lets the user pick one each time. This goes
                        // through the fragment's startActivity, not the adapter's context.
                        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",store.getEmail(), null));
                        startActivity(Intent.createChooser(i, "Choose an Email client :"));
                    }
                });
            } else {
                holder.ll_storeemail.setVisibility(View.GONE);
            }
            if(!store.getPhone().equals("")){
                holder.ll_storecontact.setVisibility(View.VISIBLE);
                holder.store_contact_txt.setText(store.getPhone());
                String myicon = new String(Character.toChars(Integer.parseInt( variables.get("android_call_icon"), 16)));
                holder.citvstorecontact.setText(myicon);
                holder.citvstorecontact.setTextColor(Color.parseColor(variables.get("slide_view_icon_color")));
                holder.ll_storecontact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String number = store.getPhone();
                        // ACTION_DIAL only fills in the dialer without placing the call, so no
                        // call permission is needed. For example, phone "123" becomes the URI
                        // tel:123.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + number));
                        context.startActivity(intent);
                    }
                });

            } else {
                holder.ll_storecontact.setVisibility(View.GONE);
            }
            holder.direction_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The direction field is used as a complete URI. If no installed app handles
                    // it, startActivity throws ActivityNotFoundException.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(store.getDirection()));
                    context.startActivity(i);
                }
            });

            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    geocoder = new Geocoder(context, Locale.getDefault());
                    mPref = PreferenceManager.getDefaultSharedPreferences(context);
                    medit = mPref.edit();
                     // Passes this row's store, so the map opens for that store alone rather than
                     // for the whole records array.
                     showAlert(context,getActivity(),store);
                }
            });

        }


        @Override
        public int getItemCount() {
            return store_data.size();
        }

        /**
         * Looks up the row's views once for each inflated layout. The direction button is styled
         * here rather than in onBindViewHolder, because its look does not depend on the store
         * bound to the row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public CustomImageTextView citvmenuicon;
            public TextView store_name,store_address,store_fax_txt,store_contact_txt,store_email_txt;
            CustomImageTextView citvstoreemail,citvstorefax,citvstorecontact;
            Button direction_btn;
            LinearLayout  ll_storename,ll_addressname,ll_storecontact,ll_storeemail,ll_storefax,ll_content;
            public ViewHolder(View itemView) {
                super(itemView);
                store_name = itemView.findViewById(R.id.store_name);
                store_address = itemView.findViewById(R.id.store_address);
                store_contact_txt = itemView.findViewById(R.id.store_contact_txt);
                store_email_txt = itemView.findViewById(R.id.store_email_txt);
                store_fax_txt = itemView.findViewById(R.id.store_fax_txt);
                ll_storename = itemView.findViewById(R.id.ll_storename);
                ll_addressname = itemView.findViewById(R.id.ll_addressname);
                ll_storecontact = itemView.findViewById(R.id.ll_storecontact);
                ll_storeemail = itemView.findViewById(R.id.ll_storeemail);
                ll_storefax = itemView.findViewById(R.id.ll_storefax);
                ll_content = itemView.findViewById(R.id.ll_content);
                citvstorecontact = itemView.findViewById(R.id.citvstorecontact);
                citvstoreemail = itemView.findViewById(R.id.citvstoreemail);
                citvstorefax = itemView.findViewById(R.id.citvstorefax);
                direction_btn = itemView.findViewById(R.id.direction_btn);
                direction_btn.setTextColor(Color.parseColor(variables.get("direction_button_text_color")));
                direction_btn.setText(variables.get("get_direction"));
                direction_btn.setBackgroundColor(Color.parseColor(variables.get("direction_button_background_color")));
            }
        }
    }

    /**
     * Static so both the shared button and the rows can call it with their own context. A
     * permission request is made only when fine and coarse location are both denied; in that case
     * this call opens no map.
     */
    public static void showAlert(final Context context, final FragmentActivity activity,final StoreListModel store) {
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            // Request code 1 matches the only case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            gps = new GPSTracker(context, activity);
            if (gps.canGetLocation()) {
                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();
                // The device position reaches the map through these static fields, while the
                // store's own coordinates travel as intent extras.
                BaseGoogleMapsActivity.longitude = longitude;
                BaseGoogleMapsActivity.latitude = latitude;
                // new Handler() binds to the calling thread's looper, which is the main thread for
                // the click listeners here. The map activity starts 1000 ms later using the
                // context captured at call time.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // With a store, only its fields are sent as extras and map_arry is an
                        // empty string. Without one, the whole records array is sent as its JSON
                        // text under map_arry.
                        if(store != null) {
                            Intent mapsIntent = new Intent(context, MapsActivity.class);
                            mapsIntent.putExtra("map_latitude", store.getLatitude());
                            mapsIntent.putExtra("map_longitude", store.getLongitude());
                            mapsIntent.putExtra("store_name", store.getName());
                            mapsIntent.putExtra("store_address", store.getAddress());
                            mapsIntent.putExtra("store_contact", store.getPhone());
                            mapsIntent.putExtra("store_email", store.getEmail());
                            mapsIntent.putExtra("store_fax", store.getFaxs());
                            mapsIntent.putExtra("store_direction", store.getDirection());
                            mapsIntent.putExtra("map_arry","");
                            context.startActivity(mapsIntent);
                        }
                        // store list not loaded yet: nothing to show on the map
                        else if (recordsarray != null) {
                            Intent maphome = new Intent(context, MapsActivity.class);
                            maphome.putExtra("map_arry", recordsarray.toString());
                            context.startActivity(maphome);
                        }
                    }
                }, 1000);
            } else {
                // Resetting the static coordinates to 0.0 means a position from an earlier call is
                // not kept when no location is available now.
                BaseGoogleMapsActivity.longitude = 0.0;
                BaseGoogleMapsActivity.latitude = 0.0;
                gps.showSettingsAlert();
            }
        }
    }

    /**
     * For request code 1, a grant creates a new tracker and reads its position but discards the
     * values. The static coordinates are reset only on refusal, or on empty result arrays, which
     * Android delivers when the request is interrupted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gps = new GPSTracker(getContext(), getActivity());
                    if (gps.canGetLocation()) {
                        gps.getLatitude();
                        gps.getLongitude();
                    } else {
                        gps.showSettingsAlert();
                    }
                } else {
                    BaseGoogleMapsActivity.longitude = 0.0;
                    BaseGoogleMapsActivity.latitude = 0.0;
                }
                return;
            }
        }
    }

    private void addTextListener() {
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                // Lower-casing both the query and each name makes the match case-insensitive. An
                // empty query is contained in every name, so clearing the box brings back the full
                // list.
                query = query.toString().toLowerCase();
                final List<StoreListModel> filteredList = new ArrayList<>();
                // Filters from storelist every time, not from the previous result, so deleting
                // characters widens the match again.
                for(int index=0;index<storelist.size();index++) {
                    final String text = storelist.get(index).getName().toLowerCase();
                    if (text.contains(query)) {
                        filteredList.add(storelist.get(index));
                    }
                }
                store_recycler.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false);
                store_recycler.setLayoutManager(mLayoutManager);
                // A new adapter and layout manager are built for each text change, over the
                // filtered copy, which leaves storelist intact for the next query.
                storeAdapter = new StoreAdapter(getContext(), filteredList);
                store_recycler.setAdapter(storeAdapter);
                storeAdapter.notifyDataSetChanged();

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener receives events only while the root view has focus, so focus is
        // requested on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener(){
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Checking for ACTION_UP starts MainActivity once per press instead of on both key
                // down and key up. Returning true consumes the back press, so the default back
                // handling does not also run.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                    startActivity(new Intent(getContext(), MainActivity.class));
                    return true;
                }
                return false;
            }
        } );
    }
}
