package apiserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.android.dynamicwebview.MainActivity;
import com.example.android.dynamicwebview.R;
import com.example.android.dynamicwebview.Utils.Utils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: Robolectric is the device. It starts the API stand-in, points
 * Utils.BASE_URL at it, opens the launcher activity as a person would, follows the activities
 * that the app starts into MainActivity and prints what the main screen shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the API stand-in on a free port and points the app at it. */
    public static ApiServer startServer() throws Exception {
        ApiServer server = ApiServer.start();
        Utils.BASE_URL = server.baseUrl();
        return server;
    }

    /** Runs the main looper (and its clock) until done holds; Volley answers from other threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** The launcher activity of the manifest, created and resumed. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(intent);
    }

    /** Waits for the app to start an activity and opens it. */
    public static Activity follow() throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return open(next[0]);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the launcher to a MainActivity whose menu and first page have loaded. */
    public static MainActivity startMain() throws InterruptedException {
        Activity activity = launch();
        while (!(activity instanceof MainActivity)) {
            activity = follow();
        }
        final MainActivity main = (MainActivity) activity;
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.layout_content) != null);
        return main;
    }

    /** The text of each TextView that is not GONE with this id under root, in order. */
    public static String texts(View root, int id) {
        StringBuilder out = new StringBuilder();
        collect(root, id, out);
        return out.toString().trim();
    }

    private static void collect(View view, int id, StringBuilder out) {
        if (view.getVisibility() == View.GONE) return;
        if (view.getId() == id && view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, out);
        }
    }

    /** Lays a list out so that its rows exist, as on a screen. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void start() throws Exception {
        ApiServer server = startServer();
        try {
            MainActivity main = startMain();
            RecyclerView menu = main.findViewById(R.id.list_slidermenu);
            waitFor(() -> menu.getAdapter() != null);
            layout(main.findViewById(R.id.left_drawer));
            WebView page = main.getSupportFragmentManager().findFragmentById(R.id.layout_content)
                    .getView().findViewById(R.id.webview);
            System.out.println("Header:  " + ((TextView) main.findViewById(R.id.tv_header_title)).getText());
            System.out.println("Drawer:  " + texts(main.findViewById(R.id.drawer_app_name), R.id.drawer_app_name));
            System.out.println(("  " + texts(menu, R.id.menu_txt) + "\n" + texts(main.findViewById(R.id.left_drawer), R.id.store_txt)
                    + "\n" + texts(main.findViewById(R.id.left_drawer), R.id.contact_txt)).replace("\n", "\n  "));
            System.out.println("Page:    " + shadowOf(page).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }
}
