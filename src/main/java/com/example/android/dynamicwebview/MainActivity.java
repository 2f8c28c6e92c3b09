/*
 * Builds the main screen from the string settings in the shared variables map, then loads the
 * category menu from the server and shows it. getinitalizedata picks one of two layouts. When
 * is_show_navigation_bar is "1" it uses a layout with a toolbar and side drawer, otherwise a bare
 * content layout. It styles views with colors and glyph codes from the map, may show a banner ad,
 * and ends by calling getmenudata. The menu response fills menuList and link. homeWebview then
 * puts the first page, or the store when the launching intent has a mapview extra, into
 * layout_content. In drawer mode, drawer rows and the store and contact entries each replace that
 * fragment on the back stack and update the header title and buttons.
 */
package com.example.android.dynamicwebview;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.android.dynamicwebview.Adapter.LanguageAdapter;
import com.example.android.dynamicwebview.Adapter.MenuAdapter;
import com.example.android.dynamicwebview.Fragment.ContactFragment;
import com.example.android.dynamicwebview.Fragment.StoreFragment;
import com.example.android.dynamicwebview.Fragment.WebViewFragment;
import com.example.android.dynamicwebview.Model.MenuListModel;
import com.example.android.dynamicwebview.Utils.RecyclerTouchListener;
import com.example.android.dynamicwebview.Utils.Utils;
import com.example.android.dynamicwebview.controller.AppController;
import com.example.android.dynamicwebview.ui.CustomImageTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Every view field here except mAdView is looked up only in the drawer-layout branch of
     * getinitalizedata, so with is_show_navigation_bar not "1" they stay null.
     */
    TextView drawer_app_name, store_txt, contact_txt;

    DrawerLayout drawer;
    AppBarLayout app_bar_main;
    /**
     * lang_code is read from shared preferences in getmenudata; link holds the first menu record's
     * link and is passed to WebViewFragment by homeWebview.
     */
    String lang_code, link;
    TextView tv_header_title;
    /**
     * Public static header map button; each drawer-mode onCreate reassigns it to the view in the
     * current layout, and the store screens show it while hiding language_btn.
     */
    public static CustomImageTextView store_btn;
    RecyclerView list_slidermenu;
    LanguageAdapter languageAdapter;
    LinearLayout left_drawer;
    LinearLayout ll_store, ll_contact;
    CustomImageTextView citvstoreicon, citvcontacticon;
    View view_linecontact, view_linestore;
    Drawable drawable;
    MenuAdapter menuAdapter;
    /**
     * Category records from the latest menu response, in server order; index 0 is the home page,
     * and drawer row positions index straight into this list.
     */
    private ArrayList<MenuListModel> menuList = new ArrayList<>();
    public static CustomImageTextView language_btn;
    /**
     * Language entries copied from SplashActivity.recordsjson by getData; showDialog hands this
     * list to LanguageAdapter.
     */
    public static ArrayList<MenuListModel> langlist = new ArrayList<>();
    /**
     * The launching intent, assigned in homeWebview and read again after it in the menu response
     * to check the mapview extra.
     */
    Intent it;
    private AdView mAdView;
    /**
     * Settings map from AppController; every lookup below expects its key to be present, since
     * calling equals or parseColor on a missing value throws.
     */
    public Map<String, String> variables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map must be in place before getinitalizedata, which chooses the layout and styles
        // every view from it.
        variables = AppController.getInstance().getVariables();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        getinitalizedata();
    }

    /**
     * Shows the first screen after the menu has loaded. If the launching intent has a mapview
     * extra, it opens StoreFragment and swaps the language button for the map button. Otherwise it
     * opens a WebViewFragment with link and the description and id of menuList's first record. In
     * both cases the fragment replaces layout_content and the transaction is added to the back
     * stack.
     */
    private void homeWebview() {
        it = getIntent();
        if (it.getStringExtra("mapview") != null) {
            tv_header_title.setText(variables.get("store"));
            tv_header_title.setTextColor(Color.parseColor(variables.get("header_text_color")));

            // The setting is a hex code point: for example "f041" parses base 16 to 61505, and
            // toChars turns it into the single char U+F041 shown as the button text; a non-hex
            // value throws NumberFormatException.
            String myicon = new String(Character.toChars(Integer.parseInt(variables.get("android_map_icon"), 16)));
            store_btn.setText(myicon);
            store_btn.setTextColor(Color.parseColor(variables.get("header_text_color")));
            store_btn.setVisibility(View.VISIBLE);
            language_btn.setVisibility(View.GONE);
            Fragment fragment = new StoreFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.layout_content, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            Fragment fragment = new WebViewFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("menu_link", link);
            // menuList must hold at least one record here; the caller reads index 0 first, so an
            // empty list fails there and is caught.
            bundle.putString("menu_desc", menuList.get(0).getDescription());
            bundle.putString("menu_id", menuList.get(0).getId());
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.layout_content, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Rebuilds langlist from the language records fetched by SplashActivity, taking each record's
     * title and code. A record missing either field throws JSONException, which ends the loop and
     * keeps only the entries read before it.
     */
    private void getData() {
        try {
            langlist.clear();
            for (int k = 0; k < SplashActivity.recordsjson.length(); k++) {
                String lang_title = SplashActivity.recordsjson.getJSONObject(k).getString("title");
                // This local lang_code shadows the field, so the field is left unchanged by the
                // loop.
                String lang_code = SplashActivity.recordsjson.getJSONObject(k).getString("code");
                MenuListModel language = new MenuListModel(lang_title, lang_code);
                langlist.add(language);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the layout and styles it, then always finishes with getmenudata, whose response
     * handler uses the views found here.
     */
    private void getinitalizedata() {
        // "1" selects the drawer layout; any other value gives the bare content layout, where the
        // header, drawer and header buttons do not exist.
        if (variables.get("is_show_navigation_bar").equals("1")) {
            setContentView(R.layout.activity_main);
            store_txt = findViewById(R.id.store_txt);
            app_bar_main = findViewById(R.id.app_bar_main);
            ll_store = findViewById(R.id.ll_store);
            ll_contact = findViewById(R.id.ll_contact);
            citvstoreicon = findViewById(R.id.citvstoreicon);
            citvcontacticon = findViewById(R.id.citvcontacticon);
            contact_txt = findViewById(R.id.contact_txt);
            list_slidermenu = findViewById(R.id.list_slidermenu);
            language_btn = findViewById(R.id.language_btn);
            store_btn = findViewById(R.id.store_btn);
            tv_header_title = findViewById(R.id.tv_header_title);
            drawer_app_name = findViewById(R.id.drawer_app_name);
            drawer_app_name.setText(variables.get("app_name"));
            drawer_app_name.setTextColor(Color.parseColor(variables.get("slide_view_text_color")));
            view_linecontact = findViewById(R.id.view_linecontact);
            view_linestore = findViewById(R.id.view_linestore);
            view_linestore.setBackgroundColor(Color.parseColor(variables.get("slide_view_menu_bottom_separator_color")));
            view_linecontact.setBackgroundColor(Color.parseColor(variables.get("slide_view_menu_bottom_separator_color")));
            // The header language button appears only when its flag is "1"; store_btn is hidden
            // here and shown later only by the store screens.
            if (variables.get("is_display_language_button").equals("1")) {
                String myicon = new String(Character.toChars(Integer.parseInt(variables.get("android_language_icon"), 16)));
                language_btn.setText(myicon);
                language_btn.setTextColor(Color.parseColor(variables.get("header_text_color")));
                store_btn.setVisibility(View.GONE);
                language_btn.setVisibility(View.VISIBLE);
                language_btn.setOnClickListener(this);
            }
            // The store and contact entries get their click listeners only when their flags are
            // "1", so onClick only receives these ids for entries that were turned on.
            if (variables.get("is_show_store_button").equals("1")) {
                ll_store.setVisibility(View.VISIBLE);
                ll_store.setOnClickListener(this);
                String myicon = new String(Character.toChars(Integer.parseInt(variables.get("android_map_icon"), 16)));
                citvstoreicon.setText(myicon);
                citvstoreicon.setTextColor(Color.parseColor(variables.get("slide_view_icon_color")));
                store_txt.setText(variables.get("store"));
                store_txt.setTextColor(Color.parseColor(variables.get("slide_view_text_color")));
            }

            if (variables.get("is_display_contact_button").equals("1")) {
                ll_contact.setVisibility(View.VISIBLE);
                contact_txt.setVisibility(View.VISIBLE);
                ll_contact.setOnClickListener(this);
                view_linecontact.setVisibility(View.VISIBLE);
                String myicon_contact = new String(Character.toChars(Integer.parseInt(variables.get("android_call_icon"), 16)));
                citvcontacticon.setText(myicon_contact);
                citvcontacticon.setTextColor(Color.parseColor(variables.get("slide_view_icon_color")));
                contact_txt.setText(variables.get("contact"));
                contact_txt.setTextColor(Color.parseColor(variables.get("slide_view_text_color")));
            }

            left_drawer = findViewById(R.id.left_drawer);

            app_bar_main.setVisibility(View.VISIBLE);
            left_drawer.setVisibility(View.VISIBLE);
            left_drawer.setBackgroundColor(Color.parseColor(variables.get("slide_view_background_color")));
            drawer = findViewById(R.id.drawer_layout);
            final Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(Color.parseColor(variables.get("header_background_color")));
            drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_drawer, getApplicationContext().getTheme());
            final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // With the drawer indicator off, the toolbar shows drawable as its navigation icon,
            // and the click listener set below does the opening and closing.
            toggle.setDrawerIndicatorEnabled(false);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            toggle.setHomeAsUpIndicator(drawable);

            toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isDrawerVisible is also true while the drawer is only partly open, so a tap
                    // during a slide closes it.
                    if (drawer.isDrawerVisible(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        drawer.openDrawer(GravityCompat.START);
                    }
                }
            });
            // langlist is filled only in drawer mode, the only mode with the language button that
            // opens the dialog.
            getData();
            drawer.setDrawerListener(toggle);
        } else {
            setContentView(R.layout.content_main);
        }

        // This block runs in both layout modes, so each layout must contain R.id.adView; the
        // banner is made visible and loaded only when is_abmob is "1".
        if (variables.get("is_abmob").equals("1")) {
            //Add Adview with adsize and adsunitid
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
        }
        getmenudata();
    }

    /**
     * Requests the category list for the saved language code. On success it fills menuList, shows
     * the first page and, in drawer mode, binds the drawer list. A network error, bad JSON or an
     * empty records array shows the server_error text as a toast instead.
     */
    private void getmenudata() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Utils.MY_PREFS_NAME, MODE_PRIVATE);
        String restoredText = prefs.getString("lang_code", null);
        // The code read here is the one SplashActivity stores under lang_code when nothing was
        // saved before.
        if (restoredText != null) {
            lang_code = prefs.getString("lang_code", "");
        }
        // For example, with code "en" the request goes to Utils.BASE_URL followed by
        // action_app=category&lang=en.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                Utils.BASE_URL + "action_app=category&lang=" + lang_code,
                new Response.Listener<String>() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("records");
                            // Clearing first makes a repeated response replace the list rather
                            // than append to it.
                            menuList.clear();
                            // Each record needs all five string fields; a missing one makes
                            // getString throw, and the toast below is shown.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                MenuListModel category = new MenuListModel();
                                category.setName(jsonArray.getJSONObject(j).getString("name"));
                                category.setIcon(jsonArray.getJSONObject(j).getString("icon"));
                                category.setLink(jsonArray.getJSONObject(j).getString("link"));
                                category.setId(jsonArray.getJSONObject(j).getString("id"));
                                category.setDescription(jsonArray.getJSONObject(j).getString("description"));
                                menuList.add(category);
                            }
                            // The first record is the home page. An empty records array makes
                            // get(0) throw IndexOutOfBoundsException, handled like a JSONException.
                            link = menuList.get(0).getLink();
                            homeWebview();
                            // Only the drawer layout has list_slidermenu and the header, so the
                            // list and title are set up only in that mode.
                            if (variables.get("is_show_navigation_bar").equals("1")) {
                                list_slidermenu.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,
                                        false);
                                list_slidermenu.setLayoutManager(mLayoutManager);
                                menuAdapter = new MenuAdapter(MainActivity.this, menuList);
                                list_slidermenu.setAdapter(menuAdapter);
                                // it was just set by homeWebview; without a mapview extra the
                                // header shows the first record's name, matching the page
                                // homeWebview opened.
                                if (it.getStringExtra("mapview") == null) {
                                    tv_header_title.setText(menuList.get(0).getName());
                                    tv_header_title.setTextColor(Color.parseColor(variables.get("header_text_color")));
                                }
                                // Tapping a row opens that record's link in a new WebViewFragment
                                // on the back stack. It also retitles the header, hides the map
                                // button, brings back the language button when enabled, and closes
                                // the drawer. position indexes menuList directly because the
                                // adapter was built on the same list.
                                list_slidermenu.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), list_slidermenu, new RecyclerTouchListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        tv_header_title.setText(menuList.get(position).getName());
                                        store_btn.setVisibility(View.GONE);
                                        if (variables.get("is_display_language_button").equals("1")) {
                                            language_btn.setVisibility(View.VISIBLE);
                                        }
                                        tv_header_title.setTextColor(Color.parseColor(variables.get("header_text_color")));
                                        Fragment fragment = new WebViewFragment();
                                        FragmentManager fragmentManager = getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("menu_link", menuList.get(position).getLink());
                                        bundle.putString("menu_desc", menuList.get(position).getDescription());
                                        bundle.putString("menu_id", menuList.get(position).getId());
                                        fragment.setArguments(bundle);
                                        fragmentTransaction.replace(R.id.layout_content, fragment);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                        drawer.closeDrawer(GravityCompat.START);
                                    }

                                    @Override
                                    public void onLongItemClick(View view, int position) {

                                    }
                                }));
                            }
                        } catch (JSONException | IndexOutOfBoundsException e) {
                            // Parse failures and an empty menu give the same message as a network
                            // failure.
                            Utils.showToastMessage(MainActivity.this, variables.get("server_error"), 3);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToastMessage(MainActivity.this, variables.get("server_error"), 3);
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds a full-screen dialog anchored to the bottom that lists langlist through
     * LanguageAdapter. It has a translated heading and a cancel button that only dismisses it.
     */
    public void showDialog() {
        final Dialog customdialog = new Dialog(new ContextThemeWrapper(MainActivity.this, R.style.DialogAnimation));
        Window window = customdialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content must be set on the window before the findViewById calls below, which
        // otherwise find no views.
        window.setContentView(R.layout.dialog_language_list);
        RecyclerView dialog_language_recyclerview = customdialog.findViewById(R.id.dialog_language_recyclerview);
        languageAdapter = new LanguageAdapter(langlist, this);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        dialog_language_recyclerview.setLayoutManager(mLayoutManager);
        dialog_language_recyclerview.setAdapter(languageAdapter);
        customdialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.WHITE));

        TextView select_lang = customdialog.findViewById(R.id.select_lang);
        select_lang.setText(variables.get("choose_default_language"));
        Button cancel_btn = customdialog.findViewById(R.id.cancel_btn);
        cancel_btn.setText(variables.get("cancel"));
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customdialog.dismiss();
            }
        });
        window.setGravity(Gravity.BOTTOM);
        customdialog.show();
    }


    /**
     * Handles the three views registered with this listener in getinitalizedata. The contact and
     * store branches replace layout_content, push onto the back stack and close the drawer.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.language_btn) {
            showDialog();
        } else if (id == R.id.ll_contact) {
            tv_header_title.setText(variables.get("contact"));
            tv_header_title.setTextColor(Color.parseColor(variables.get("header_text_color")));
            Fragment fragment = new ContactFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.layout_content, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // Contact keeps the language button where the setting shows it, while store swaps it
            // for the map button.
            store_btn.setVisibility(View.GONE);
            if (variables.get("is_display_language_button").equals("1")) {
                language_btn.setVisibility(View.VISIBLE);
            }
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.ll_store) {
            tv_header_title.setText(variables.get("store"));
            tv_header_title.setTextColor(Color.parseColor(variables.get("header_text_color")));
            // Same hex-to-glyph conversion as in homeWebview.
            String myicon = new String(Character.toChars(Integer.parseInt(variables.get("android_map_icon"), 16)));
            store_btn.setText(myicon);
            store_btn.setTextColor(Color.parseColor(variables.get("header_text_color")));
            store_btn.setVisibility(View.VISIBLE);
            language_btn.setVisibility(View.GONE);
            Fragment fragment = new StoreFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.layout_content, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            drawer.closeDrawer(GravityCompat.START);
        }

    }

    /**
     * Returning false for the back key without calling super skips the superclass's back handling
     * for this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
