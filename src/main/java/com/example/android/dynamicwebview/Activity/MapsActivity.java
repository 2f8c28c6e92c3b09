/*
 * Implements startDemo: centers the camera at zoom 10 on the given coordinates, adds every mapList
 * store to a ClusterManager as an Item whose string value is its list index, and installs a marker
 * click handler. A tapped marker with a null snippet zooms the camera in. Any other snippet is
 * parsed back into a mapList index, and a bottom-anchored dialog built from map_dialog shows that
 * store's non-empty fields with call, email and directions actions. Colours, icon code points and
 * button labels come from the AppController variables map.
 */
package com.example.android.dynamicwebview.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.dynamicwebview.Model.Item;
import com.example.android.dynamicwebview.Model.StoreListModel;
import com.example.android.dynamicwebview.R;
import com.example.android.dynamicwebview.controller.AppController;
import com.example.android.dynamicwebview.ui.CustomImageTextView;
import com.example.android.dynamicwebview.ui.OwnIconRendered;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the stores of {@link BaseGoogleMapsActivity#mapList} as clustered markers with a detail dialog.
 */
public class MapsActivity extends BaseGoogleMapsActivity {
    List<Item> items;
    private ClusterManager<Item> mClusterManager;
    private Map<String, String> variables;

    @Override
    protected void startDemo(final String latitude, final String longitude) {
        variables = AppController.getInstance().getVariables();
        // parseDouble turns "0" into 0.0, so with no stored position the camera opens at 0,0;
        // NumberFormatException is thrown for non-numeric text.
        getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)), 10));
        mClusterManager = new ClusterManager<Item>(this, getMap());
        mClusterManager.setRenderer(new OwnIconRendered(getApplicationContext(), getMap(), mClusterManager));
        // Info window clicks are forwarded to the cluster manager.
        getMap().setOnInfoWindowClickListener(mClusterManager);
        // Must run after mClusterManager is assigned, because readItems adds the items to it.
        readItems();
        mClusterManager.setRenderer(new OwnIconRendered(getApplicationContext(), getMap(), mClusterManager));
        // Computes clusters from the added items and draws the markers.
        mClusterManager.cluster();
        GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // A marker with no snippet has no store index, so the tap only zooms in one level.
                if (marker.getSnippet() == null) {
                    getMap().moveCamera(CameraUpdateFactory.zoomIn());
                } else {
                    // Not cancelable, so the back key and outside taps leave it open; only the
                    // close button dismisses it.
                    final Dialog d = new Dialog(MapsActivity.this);
                    d.setCancelable(false);
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    d.getWindow().setBackgroundDrawable(new ColorDrawable(MapsActivity.this.getResources().getColor(android.R.color.transparent)));
                    View mymarkerview = LayoutInflater.from(MapsActivity.this).inflate(R.layout.map_dialog, null);
                    // Every lookup below parses the snippet again as a mapList index; snippet "3"
                    // reads mapList.get(3). Each block makes its views visible only when that
                    // field is non-empty.
                    if (!mapList.get(Integer.parseInt(marker.getSnippet())).getName().equals("")) {
                        TextView map_dialog_productname = mymarkerview.findViewById(R.id.map_dialog_productname);
                        map_dialog_productname.setVisibility(View.VISIBLE);
                        map_dialog_productname.setText(mapList.get(Integer.parseInt(marker.getSnippet())).getName());
                    }
                    if (!mapList.get(Integer.parseInt(marker.getSnippet())).getAddress().equals("")) {
                        TextView map_dialog_address = mymarkerview.findViewById(R.id.map_dialog_address);
                        map_dialog_address.setVisibility(View.VISIBLE);
                        map_dialog_address.setText(mapList.get(Integer.parseInt(marker.getSnippet())).getAddress());
                    }
                    if (!mapList.get(Integer.parseInt(marker.getSnippet())).getPhone().equals("")) {
                        LinearLayout ll_map_contact = mymarkerview.findViewById(R.id.ll_map_contact);
                        ll_map_contact.setVisibility(View.VISIBLE);
                        CustomImageTextView citv_map_contact = mymarkerview.findViewById(R.id.citv_map_contact);
                        // The variable holds a hexadecimal code point; for example "41" parses to
                        // 65 and Character.toChars gives the one-character string "A", which
                        // CustomImageTextView shows.
                        String myicon = new String(Character.toChars(Integer.parseInt(variables.get("android_call_icon"), 16)));
                        citv_map_contact.setText(myicon);
                        citv_map_contact.setTextColor(Color.parseColor(variables.get("slide_view_icon_color")));
                        ll_map_contact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the number from the static list at click time, not when
                                // the dialog was built.
                                String number = mapList.get(Integer.parseInt(marker.getSnippet())).getPhone();
                                // ACTION_DIAL opens the dialer with the number filled in; it does
                                // not place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + number));
                                startActivity(intent);
                            }
                        });
                        TextView map_dialog_call = mymarkerview.findViewById(R.id.map_dialog_call);
                        map_dialog_call.setText(mapList.get(Integer.parseInt(marker.getSnippet())).getPhone());
                    }
                    if (!mapList.get(Integer.parseInt(marker.getSnippet())).getEmail().equals("")) {
                        LinearLayout ll_map_email = mymarkerview.findViewById(R.id.ll_map_email);
                        ll_map_email.setVisibility(View.VISIBLE);
                        CustomImageTextView citv_map_email = mymarkerview.findViewById(R.id.citv_map_email);
                        TextView map_dialog_email = mymarkerview.findViewById(R.id.map_dialog_email);
                        map_dialog_email.setVisibility(View.VISIBLE);
                        map_dialog_email.setText(mapList.get(Integer.parseInt(marker.getSnippet())).getEmail());
                        String myicon = new String(Character.toChars(Integer.parseInt(variables.get("android_mail_icon"), 16)));
                        citv_map_email.setText(myicon);
                        citv_map_email.setTextColor(Color.parseColor(variables.get("slide_view_icon_color")));
                        ll_map_email.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Uri.fromParts builds a mailto URI from the address, and
                                // createChooser lets the user pick the mail app.
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", mapList.get(Integer.parseInt(marker.getSnippet())).getEmail(), null));
                                startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                            }
                        });
                    }
                    if (!mapList.get(Integer.parseInt(marker.getSnippet())).getFaxs().equals("")) {
                        LinearLayout ll_map_fax = mymarkerview.findViewById(R.id.ll_map_fax);
                        ll_map_fax.setVisibility(View.VISIBLE);
                        CustomImageTextView citv_map_fax = mymarkerview.findViewById(R.id.citv_map_fax);
                        TextView map_dialog_faxs = mymarkerview.findViewById(R.id.map_dialog_faxs);
                        map_dialog_faxs.setVisibility(View.VISIBLE);
                        map_dialog_faxs.setText(mapList.get(Integer.parseInt(marker.getSnippet())).getFaxs());
                        String myicon = new String(Character.toChars(Integer.parseInt(variables.get("android_fax_icon"), 16)));
                        citv_map_fax.setText(myicon);
                        citv_map_fax.setTextColor(Color.parseColor(variables.get("slide_view_icon_color")));
                        ll_map_fax.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    // The directions button is set up for every store, whether or not the other
                    // fields are empty.
                    Button direction_map_btn = mymarkerview.findViewById(R.id.direction_map_btn);
                    direction_map_btn.setTextColor(Color.parseColor(variables.get("direction_button_text_color")));
                    direction_map_btn.setText(variables.get("get_direction"));
                    direction_map_btn.setBackgroundColor(Color.parseColor(variables.get("direction_button_background_color")));
                    direction_map_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(mapList.get(Integer.parseInt(marker.getSnippet())).getDirection()));
                            startActivity(intent);
                        }
                    });
                    Button close_dialog = mymarkerview.findViewById(R.id.close_dialog);

                    close_dialog.setText(variables.get("cancel"));
                    close_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });
                    d.setContentView(mymarkerview);
                    Window window = d.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    // Anchors the dialog at the bottom of the screen and clears the blur-behind
                    // flag.
                    wlp.gravity = Gravity.BOTTOM;
                    wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                    window.setAttributes(wlp);
                    // Applied after setContentView so the dialog spans the full width and wraps
                    // its content height.
                    d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    d.show();
                }
                // Returning true consumes the click, so the map's default behaviour of centering
                // on the marker and opening its info window does not run.
                return true;
            }
        };

        mClusterManager.getMarkerCollection().setOnMarkerClickListener(markerClickListener);
        // The map passes marker clicks to the cluster manager, which passes clicks on its markers
        // to the listener on its marker collection.
        getMap().setOnMarkerClickListener(mClusterManager);
    }

    /**
     * Rebuilds items from mapList on each call; the index i is stored as a string so the click
     * handler can find the store again.
     */
    private void readItems() {
        items = new ArrayList<Item>();
        for (int i = 0; i < mapList.size(); i++) {
            StoreListModel store = mapList.get(i);
            Item it = new Item(Double.parseDouble(store.getLatitude()), Double.parseDouble(store.getLongitude()), String.valueOf(i));
            items.add(it);
        }
        mClusterManager.addItems(items);
    }
}
