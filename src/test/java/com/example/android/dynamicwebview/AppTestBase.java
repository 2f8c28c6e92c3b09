/*
 * Shared setup and helpers for the Robolectric tests. Before each test a fresh ApiServer comes
 * from StartApp.startServer; after it, that server and any extra one made by useServerAnswering
 * are stopped. The helpers act as a user would: they read and write the saved language and read
 * the latest toast and the next started intent. They also run the main looper, open drawer
 * screens, fill the contact form, set a GPS fix and tap map markers and list rows. Most of them
 * call idle so that posted main-thread work has run before anything is checked.
 */
package com.example.android.dynamicwebview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.dynamicwebview.Utils.Utils;
import com.sun.net.httpserver.HttpServer;

import apiserver.ApiServer;
import apiserver.StartApp;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Each test gets its own API stand-in on a free port, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    /**
     * Set only by useServerAnswering and null otherwise, hence the null check when stopping.
     */
    private HttpServer broken;

    @Before
    public void startServer() throws Exception {
        server = StartApp.startServer();
    }

    @After
    public void stopServers() {
        server.stop();
        // A delay of 0 stops it at once, without waiting for open exchanges.
        if (broken != null) broken.stop(0);
    }

    /** Sets a language-independent variable of the stand-in's data. */
    protected void setVariable(String name, String value) throws JSONException {
        // Changes the server's JSON under "shared", so it must run before the app starts and
        // fetches its variables.
        server.data.getJSONObject("shared").put(name, value);
    }

    /** Points the app at a server that answers every request with text that is not JSON. */
    protected void useMalformedServer() throws Exception {
        useServerAnswering("<html>oops");
    }

    /** Points the app at a server that answers every request with this text. */
    protected void useServerAnswering(String text) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when BASE_URL is built.
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = text.getBytes();
            // The content length is the byte count, not the character count; for "<html>oops" both
            // are 10.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        broken.start();
        // Overwrites the static BASE_URL for every later request in this JVM. It ends in "?" so
        // the app's query string follows it directly.
        Utils.BASE_URL = "http://127.0.0.1:" + broken.getAddress().getPort() + "/api?";
    }

    protected static void saveLanguage(String code) {
        // commit writes synchronously, so a screen started right after reads the new code.
        RuntimeEnvironment.getApplication().getSharedPreferences(Utils.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("lang_code", code).commit();
    }

    protected static String savedLanguage() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Utils.MY_PREFS_NAME, Context.MODE_PRIVATE)
                .getString("lang_code", null);
    }

    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Expects the toast's view to be a TextView. Returns null when no toast has been shown
        // since the last reset.
        return toast == null ? null : String.valueOf(((TextView) toast.getView()).getText());
    }

    protected static Intent nextStarted() {
        // Each call takes one intent off Robolectric's queue of started activities and returns
        // null when the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Fragment content(MainActivity main) {
        // Runs the looper first so that a pending fragment transaction is applied before the
        // lookup.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_content);
    }

    protected static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    protected static final int[] CONTACT_FIELDS = {R.id.input_name, R.id.input_subject, R.id.input_phone, R.id.input_email, R.id.input_message};

    /** Opens the contact form from the drawer and types the values into its fields, in order. */
    protected static View contactForm(MainActivity main, String... values) {
        main.findViewById(R.id.ll_contact).performClick();
        View form = content(main).getView();
        // Fewer than five values fill only the first fields, in the order of CONTACT_FIELDS: name,
        // subject, phone, email, message. More than five throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) ((android.widget.EditText) form.findViewById(CONTACT_FIELDS[i])).setText(values[i]);
        return form;
    }

    /** Grants the location permission and gives the device a last known GPS position. */
    protected static void locate(double latitude, double longitude) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The provider must also be enabled, because GPSTracker skips a disabled provider before
        // reading its last location.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
    }

    /** Waits for the map's marker with this label and taps it; returns the marker's view. */
    protected static TextView tapMarker(android.support.v4.app.FragmentActivity maps, String label) throws InterruptedException {
        View map = maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // In this test environment the map fragment's view holds a group whose children are
        // TextViews labelled with the marker titles. The wait is there because markers are added
        // asynchronously.
        android.view.ViewGroup markers = (android.view.ViewGroup) ((android.view.ViewGroup) map).getChildAt(0);
        StartApp.waitFor(() -> StartApp.texts(markers, View.NO_ID).contains(label));
        for (int i = 0; i < markers.getChildCount(); i++) {
            TextView marker = (TextView) markers.getChildAt(i);
            if (label.equals(marker.getText().toString())) {
                marker.performClick();
                return marker;
            }
        }
        // Null when no child's text equals the label.
        return null;
    }

    /** Opens the store screen from the drawer and waits for its list. */
    protected static RecyclerView stores(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.ll_store).performClick();
        final View view = content(main).getView();
        StartApp.waitFor(() -> view.findViewById(R.id.store_recycler).getVisibility() == View.VISIBLE);
        RecyclerView list = view.findViewById(R.id.store_recycler);
        // Layout gives the rows bounds, so later lookups by position find view holders.
        StartApp.layout(list);
        return list;
    }

    /** A finger's tap on a list row, as the list's touch listeners see it. */
    protected static void tapRow(RecyclerView list, int position) {
        StartApp.layout(list);
        // The row must be laid out, or findViewHolderForAdapterPosition returns null and this line
        // throws.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The centre of the row in the list's own coordinates, since a row's left and top are
        // relative to the list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and then an UP 50 ms later at the same point, well under the long-press timeout,
        // so a GestureDetector on the list counts it as one single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
