/*
 * End-to-end tests, one for each job the app does for a user, each starting from launch against
 * the fresh server that AppTestBase sets up. They drive the UI through the shared helpers and
 * StartApp's methods, then check what the app showed, saved, started or sent. Expected labels,
 * links and colours such as "Stores", "Home" or 0xFF1E3A5F are whatever the server's data holds,
 * so a change to that data changes these assertions. Several tests change the server data, stop
 * the server or drop connectivity part way through to reach the failure paths.
 */
package com.example.android.dynamicwebview;

import static apiserver.StartApp.follow;
import static apiserver.StartApp.launch;
import static apiserver.StartApp.layout;
import static apiserver.StartApp.open;
import static apiserver.StartApp.startMain;
import static apiserver.StartApp.texts;
import static apiserver.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.android.dynamicwebview.Activity.MapsActivity;
import com.example.android.dynamicwebview.Activity.WebViewDescActivity;
import com.example.android.dynamicwebview.Fragment.StoreFragment;
import com.example.android.dynamicwebview.Fragment.WebViewFragment;
import com.example.android.dynamicwebview.Utils.Utils;
import com.example.android.dynamicwebview.controller.AppController;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the app, from its own start. */
public class JobsTest extends AppTestBase {

    /**
     * The app's package id, used to build the store address expected from the update dialog.
     */
    private static final String PACKAGE = "com.example.android.dynamicwebview";

    private static WebView page(MainActivity main) {
        return content(main).getView().findViewById(R.id.webview);
    }

    private static void clickUp(Toolbar toolbar) {
        // Clicks every ImageButton child of the toolbar. The toolbar's navigation button is such a
        // child, so this reaches the up action without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    /** A frame of the drawer's slide, as drawing runs it on a screen. */
    private static DrawerLayout drawn(DrawerLayout drawer) {
        // computeScroll moves the drawer's slide animation one step; here it only advances when
        // this is called, so each waitFor check runs it.
        drawer.computeScroll();
        return drawer;
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly with a key-down event and sends no key-up.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startSavesFirstLanguageLoadsItsVariablesAndOpensMain() throws Exception {
        MainActivity main = startMain();
        // No language was saved, so startup saved the first one the server lists.
        assertEquals("en", savedLanguage());
        assertEquals("Stores", AppController.getInstance().getVariables().get("store"));
        assertTrue(content(main) instanceof WebViewFragment);
    }

    @Test
    public void dueUpdateShowsMessageStoreButtonAndLaterButton() throws Exception {
        // A latest version of 1.1 is what makes the update due here. The dialog comes before main
        // opens, so nothing has been started yet.
        server.data.getJSONObject("update").put("android_latest_version", "1.1");
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version of the app is available.", shadowOf(dialog).getMessage().toString());
        assertNull(nextStarted());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the app's store page by package id. The negative button then
        // carries on to MainActivity.
        assertEquals("market://details?id=" + PACKAGE, nextStarted().getDataString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void mainScreenTakesColoursLabelsMenuAndFirstPageFromTheServer() throws Exception {
        MainActivity main = startMain();
        TextView title = main.findViewById(R.id.tv_header_title);
        assertEquals("Home", title.getText().toString());
        // 0xFFFFFFFF is opaque white, the header text colour from the server variables.
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        assertEquals(0xFF1E3A5F, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.language_btn).getVisibility());

        View drawer = main.findViewById(R.id.left_drawer);
        // Without a layout pass the drawer's lists create no rows and texts finds nothing.
        layout(drawer);
        assertEquals("Dynamic WebView", text(drawer, R.id.drawer_app_name));
        // As the expected value shows, the category labels come back joined by newlines, in list
        // order.
        assertEquals("Home\nProducts\nAbout us", texts(drawer, R.id.menu_txt));
        // The first category's icon is a single glyph character, drawn with the asset icon font
        // checked below.
        assertEquals("\uf015", texts(drawer, R.id.citvmenuicon).substring(0, 1));
        TextView icon = ((RecyclerView) main.findViewById(R.id.list_slidermenu)).getChildAt(0).findViewById(R.id.citvmenuicon);
        assertNotEquals(Typeface.DEFAULT, icon.getTypeface()); // the icon font of the assets
        assertEquals("Stores", texts(drawer, R.id.store_txt));
        assertEquals("Contact us", texts(drawer, R.id.contact_txt));
        // The first category's link is loaded at start with no tap.
        assertEquals("https://www.example.com/", shadowOf(page(main)).getLastLoadedUrl());
    }

    @Test
    public void tappingACategoryOpensItsPageSetsTheTitleAndClosesTheDrawer() throws Exception {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        layout(drawer);
        drawer.openDrawer(GravityCompat.START);
        // The open animation only moves on drawn frames, so the check steps it by itself.
        waitFor(() -> drawn(drawer).isDrawerOpen(GravityCompat.START));

        // Row 1 is the second category, "Products".
        tapRow(main.findViewById(R.id.list_slidermenu), 1);
        assertEquals("Products", text(main, R.id.tv_header_title));
        assertEquals("https://www.example.com/products", shadowOf(page(main)).getLastLoadedUrl());
        // Choosing a row closes the drawer, which again needs frames to finish.
        waitFor(() -> !drawn(drawer).isDrawerVisible(GravityCompat.START));
    }

    @Test
    public void webPageLoadsWithLoaderAndOffersTheDescriptionWhereThereIsOne() throws Exception {
        MainActivity main = startMain();
        WebView webView = page(main);
        View loader = content(main).getView().findViewById(R.id.progressBar);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, loader.getVisibility());
        // No real page loads here, so the client is called directly; onPageFinished hides the
        // loader.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.example.com/");
        assertEquals(View.GONE, loader.getVisibility());
        // true means the WebView took the link itself and loaded it in place.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/next"));
        assertEquals("https://www.example.com/next", shadowOf(webView).getLastLoadedUrl());

        View descButton = content(main).getView().findViewById(R.id.desc_btn);
        assertEquals(View.VISIBLE, descButton.getVisibility());
        descButton.performClick();
        Intent desc = nextStarted();
        assertEquals(WebViewDescActivity.class.getName(), desc.getComponent().getClassName());
        // "1" is the first category's id, passed on as "menu_id".
        assertEquals("1", desc.getStringExtra("menu_id"));

        // Row 2, the third category, has no description, so its new fragment leaves the button
        // GONE.
        tapRow(main.findViewById(R.id.list_slidermenu), 2);
        assertEquals(View.GONE, content(main).getView().findViewById(R.id.desc_btn).getVisibility());
    }

    @Test
    public void descriptionScreenLoadsTheDescriptionAndLeadsBackToMain() throws Exception {
        MainActivity main = startMain();
        content(main).getView().findViewById(R.id.desc_btn).performClick();
        WebViewDescActivity desc = (WebViewDescActivity) follow();
        WebView webView = desc.findViewById(R.id.webview_desc);
        // The description is fetched from the server by appending the action, the device, the
        // language, the category id and the table to BASE_URL.
        String url = Utils.BASE_URL + "action_app=get_description&device=android&lang=en&id=1&table=category";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Unlike WebViewFragment, this screen sends links out as an ACTION_VIEW intent, and the
        // WebView stays on the description URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/");
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/", outside.getDataString());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Both up and back start MainActivity rather than only finishing.
        clickUp(desc.findViewById(R.id.webview_toolbar));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        back(desc);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void languageDialogSavesTheChoiceAndRestartsInThatLanguage() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.language_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Choose your language", text(dialog.getWindow().getDecorView(), R.id.select_lang));
        dialog.findViewById(R.id.cancel_btn).performClick();
        // Cancel dismisses the dialog without saving.
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.language_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.dialog_language_recyclerview);
        layout(list);
        assertEquals("English\nFrançais", texts(list, R.id.language_txt));
        // Tapping row 1, the second language, saves "fr" right away.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_language).performClick();
        assertEquals("fr", savedLanguage());

        Activity next = follow();
        while (!(next instanceof MainActivity)) next = follow();
        MainActivity french = (MainActivity) next;
        waitFor(() -> content(french) != null);
        assertEquals("Accueil", text(french, R.id.tv_header_title));
        // The shared variables map now holds the French values.
        assertEquals("Magasins", AppController.getInstance().getVariables().get("store"));
    }

    @Test
    public void contactFormSendsAllFiveFieldsAndClearsThem() throws Exception {
        MainActivity main = startMain();
        // The values include "&", "=" and a non-ASCII letter, so they only arrive intact if each
        // field is encoded.
        String[] values = {"Ann Lee", "Hello & bye=1", "0123456789", "ann@example.com", "Café a=b"};
        View form = contactForm(main, values);
        assertEquals("Contact us", text(main, R.id.tv_header_title));
        form.findViewById(R.id.btn_send).performClick();

        waitFor(() -> "Thank you, your message has been sent".equals(toast()));
        Map<String, String> sent = server.messages.get(0);
        String[] names = {"fullname", "subject", "phone", "email", "message"};
        // The server's first recorded message must hold each typed value under its form key.
        for (int i = 0; i < names.length; i++) assertEquals(values[i], sent.get(names[i]));
        // All five fields are emptied after a successful send.
        for (int id : CONTACT_FIELDS) assertEquals("", text(form, id));

        // A second screen checks that the answer still produces the toast after the sending
        // activity has been destroyed.
        ActivityController<MainActivity> leaving = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> content(leaving.get()) != null);
        View left = contactForm(leaving.get(), values);
        ShadowToast.reset();
        synchronized (server.data) { // the answer comes after the screen is gone
            left.findViewById(R.id.btn_send).performClick();
            leaving.pause().stop().destroy();
        }
        // The toast must appear even though the activity that sent the form is gone.
        waitFor(() -> "Thank you, your message has been sent".equals(toast()));
    }

    @Test
    public void storeListShowsGivenRowsSearchesByNameAndActsOnTaps() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = stores(main);
        // The server's data holds six stores.
        assertEquals(6, list.getAdapter().getItemCount());
        View louvre = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Louvre Store", text(louvre, R.id.store_name));
        // The Louvre store has a fax. Row 5, Montreal, has neither email nor fax, so both of those
        // rows are hidden.
        assertEquals(View.VISIBLE, louvre.findViewById(R.id.ll_storefax).getVisibility());
        View montreal = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.GONE, montreal.findViewById(R.id.ll_storeemail).getVisibility());
        assertEquals(View.GONE, montreal.findViewById(R.id.ll_storefax).getVisibility());

        louvre.findViewById(R.id.ll_storecontact).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + text(louvre, R.id.store_contact_txt), dial.getDataString());
        louvre.findViewById(R.id.ll_storeemail).performClick();
        // The email action is wrapped in a chooser, and the mail intent sits in EXTRA_INTENT; its
        // scheme-specific part is the address.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(louvre, R.id.store_email_txt), mail.getData().getSchemeSpecificPart());
        louvre.findViewById(R.id.direction_btn).performClick();
        assertTrue(nextStarted().getDataString().startsWith("geo:"));
        // A 300 px list shows only a few rows. Scrolling 40 × 100 px = 4000 px makes row 5 reuse a
        // holder from a store that has a fax, and the email and fax rows must still be hidden.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        for (int i = 0; i < 40; i++) list.scrollBy(0, 100); // rows of stores with a fax are reused
        View reused = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.GONE, reused.findViewById(R.id.ll_storeemail).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.ll_storefax).getVisibility());

        EditText search = content(main).getView().findViewById(R.id.editTextSearch);
        // Search matches by name and ignores case; "MONT" keeps three stores in list order.
        search.setText("MONT");
        layout(list);
        assertEquals("Montparnasse Store\nMontmartre Store\nMontreal Store", texts(list, R.id.store_name));
        search.setText("");
        // Clearing the search brings back all six.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void storeMapAsksPermissionReadsLocationAndOpensTappableClusteredMarkers() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startMain();
        stores(main);
        // The first press has no permission yet, so it only requests it.
        MainActivity.store_btn.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity. It is taken off the
        // queue so that later checks see the right intent.
        nextStarted(); // the permission request

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off the app shows the location settings alert, whose positive button
        // opens the system settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity.store_btn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        // With a GPS fix at 48.85, 2.35 and the permission granted, the third press opens
        // MapsActivity.
        locate(48.85, 2.35);
        MainActivity.store_btn.performClick();
        MapsActivity maps = (MapsActivity) follow();
        SupportMapFragment map = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        // The label "5" is Montreal: its title is its index in the store list.
        TextView montreal = tapMarker(maps, "5");
        assertEquals(2, ((ViewGroup) montreal.getParent()).getChildCount()); // five Paris stores in one cluster, Montreal alone
        assertNotNull(montreal.getCompoundDrawables()[0]); // the app's own marker icon
        // The camera is centred on the device's latitude.
        map.getMapAsync(googleMap -> assertEquals(48.85, googleMap.getCameraPosition().target.latitude, 1e-9));
        // Tapping the marker opened a dialog for that store, with the contact row shown and the
        // email row hidden.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Montreal Store", text(dialog, R.id.map_dialog_productname));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_map_contact).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_map_email).getVisibility());

        back(maps);
        Intent backToStores = nextStarted();
        // Both back and up start MainActivity with "mapview", which opens the store screen again.
        assertEquals("mapview", backToStores.getStringExtra("mapview"));
        clickUp(maps.findViewById(R.id.map_toolbar));
        assertEquals("mapview", nextStarted().getStringExtra("mapview"));
        MainActivity again = (MainActivity) open(backToStores);
        waitFor(() -> content(again) instanceof StoreFragment);
        assertEquals("Stores", text(again, R.id.tv_header_title));

        // a store that lacks the other keys: the map opens without it
        open(new Intent(app, MapsActivity.class).putExtra("map_arry", "[{\"name\": \"Louvre Store\"}]"));
        // Passes as long as running the queued work does not throw.
        idle();
    }

    @Test
    public void adsFlagShowsTheBanner() throws Exception {
        // The "is_abmob" flag set to "1" turns on the banner.
        setVariable("is_abmob", "1");
        MainActivity main = startMain();
        ViewGroup ad = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
    }

    @Test
    public void withoutNavigationBarTheFirstPageStandsAlone() throws Exception {
        // With the navigation bar off there is no drawer layout. The saved "fr" is replaced by
        // "en", as the last assertion shows.
        setVariable("is_show_navigation_bar", "0");
        saveLanguage("fr");
        MainActivity main = startMain();
        assertNull(main.findViewById(R.id.drawer_layout));
        assertEquals("https://www.example.com/", shadowOf(page(main)).getLastLoadedUrl());
        assertEquals("en", savedLanguage());
    }

    @Test
    public void failuresShowTheServerErrorToastAndLeaveTheScreen() throws Exception {
        MainActivity main = startMain();
        String serverError = "Server error, please try again later";
        // An empty array is still valid JSON, yet the app shows the server error and adds no
        // fragment.
        server.data.put("categories", new JSONArray()); // a valid answer with no categories
        MainActivity empty = (MainActivity) open(new Intent(main, MainActivity.class));
        waitFor(() -> serverError.equals(toast()));
        assertNull(content(empty));
        ShadowToast.reset();
        // With every network marked disconnected, a language change fails with the same toast. No
        // activity starts, and the English variables stay as they were.
        for (NetworkInfo network : ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        main.findViewById(R.id.language_btn).performClick();
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_language_recyclerview);
        layout(languages);
        languages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_language).performClick();
        follow();
        waitFor(() -> serverError.equals(toast()));
        assertNull(nextStarted());
        assertEquals("Stores", AppController.getInstance().getVariables().get("store"));

        ShadowToast.reset();
        // With the server stopped, the store request fails and both the loader and the list end up
        // hidden.
        server.stop();
        main.findViewById(R.id.ll_store).performClick();
        View stores = content(main).getView();
        waitFor(() -> serverError.equals(toast()));
        assertEquals(View.GONE, stores.findViewById(R.id.store_progreess).getVisibility());
        assertEquals(View.GONE, stores.findViewById(R.id.store_recycler).getVisibility());

        ShadowToast.reset();
        // A non-JSON answer leaves the typed values in place instead of clearing them as a
        // successful send does.
        useMalformedServer();
        View form = contactForm(main, "Ann", "Hi", "0123456789", "ann@example.com", "Hello");
        form.findViewById(R.id.btn_send).performClick();
        waitFor(() -> serverError.equals(toast()));
        assertEquals("Ann", text(form, R.id.input_name));
    }
}
