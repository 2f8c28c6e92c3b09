/*
 * Checks, under Robolectric, the rules that the app's screens and its request helper keep: the
 * contact form's order of checks and its handling of server answers, when stored variables change,
 * what display flags hide, the forced-update dialog and a store's own map. Each test either starts
 * real activities or calls Utils.parsingRequest against the local test server from AppTestBase.
 * Where a failure is needed, it stops that server or switches it to other answers. It then asserts
 * on views, toasts, dialogs and started intents. Work that finishes off the test thread is awaited
 * with waitFor on a condition, so each assertion follows the handled answer.
 */
package com.example.android.dynamicwebview;

import static apiserver.StartApp.follow;
import static apiserver.StartApp.launch;
import static apiserver.StartApp.startMain;
import static apiserver.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.example.android.dynamicwebview.Utils.Utils;
import com.example.android.dynamicwebview.controller.AppController;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends AppTestBase {

    /**
     * Builds the two parameters these tests pass to Utils.parsingRequest, the action name and a
     * language code, as a fresh map on each call.
     */
    private static Map<String, String> request(String action, String lang) {
        Map<String, String> params = new HashMap<>();
        params.put("action_app", action);
        params.put("lang", lang);
        return params;
    }

    /**
     * Reads the error a TextInputLayout shows as a String, or null when it shows none, so that a
     * cleared field can be checked with assertNull; the id must name a TextInputLayout or the cast
     * throws.
     */
    private static String error(View form, int id) {
        CharSequence error = ((TextInputLayout) form.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void contactFormChecksFieldsThenPhoneLengthThenEmailAndReportsTheServersAnswer() throws Exception {
        MainActivity main = startMain();
        View form = contactForm(main, "Ann", "", "0123456789", "ann@example.com", "Hello");
        View send = form.findViewById(R.id.btn_send);
        send.performClick();
        // With one empty field (the subject), every layout gets the same blank error " ", the
        // filled ones included, before any length or format check runs.
        for (int id : new int[]{R.id.input_layout_name, R.id.input_layout_subject, R.id.input_layout_phone,
                R.id.input_layout_email, R.id.input_layout_message}) {
            assertEquals(" ", error(form, id));
        }

        ((EditText) form.findViewById(R.id.input_subject)).setText("Hi");
        ((EditText) form.findViewById(R.id.input_phone)).setText("012345678");
        // With nine digits the phone rule fails, and the subject's blank error is gone, so each
        // click clears the errors of the step before.
        send.performClick();
        assertEquals("Please enter at least 10 digits", error(form, R.id.input_layout_phone));
        assertNull(error(form, R.id.input_layout_subject));

        ((EditText) form.findViewById(R.id.input_phone)).setText("0123456789");
        ((EditText) form.findViewById(R.id.input_email)).setText("ann@example");
        // "ann@example" is refused as an email, while ten digits now pass the phone rule.
        send.performClick();
        assertEquals("Please enter a valid email address", error(form, R.id.input_layout_email));
        assertNull(error(form, R.id.input_layout_phone));

        ((EditText) form.findViewById(R.id.input_email)).setText(" ann@example.com ");
        // With the server stopped, a form that passes every check (the email padded with spaces is
        // accepted) must end in the server-error toast.
        server.stop();
        send.performClick();
        assertNull(error(form, R.id.input_layout_email));
        waitFor(() -> "Server error, please try again later".equals(toast()));

        // A reply whose success is "0" gives the failure toast and leaves the fields as typed.
        useServerAnswering("{\"success\":\"0\"}");
        send.performClick();
        waitFor(() -> "Your message could not be sent".equals(toast()));
        assertEquals("Ann", text(form, R.id.input_name));
    }

    @Test
    public void variablesAreReplacedOnlyOnSuccess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> variables = AppController.getInstance().getVariables();
        // One stored value, so that a size of 1 afterwards shows nothing was added; its
        // server_error is the text that a failing request must show.
        variables.put("server_error", "Old error");

        // A request for language "xx" must fail: the toast uses the stored server_error and the
        // map keeps its one entry.
        Utils.parsingRequest(app, "test", request("variable", "xx"), "none", false);
        waitFor(() -> "Old error".equals(toast()));
        assertEquals(1, variables.size());

        // Clears the recorded toasts so that the next wait can't match the toast above.
        ShadowToast.reset();
        // BASE_URL is kept here and put back before the last request, so that this request reaches
        // the normal server again after useMalformedServer.
        String base = Utils.BASE_URL;
        useMalformedServer();
        Utils.parsingRequest(app, "test", request("variable", "fr"), "none", false);
        waitFor(() -> "Old error".equals(toast()));
        assertEquals(1, variables.size());

        Utils.BASE_URL = base;
        Utils.parsingRequest(app, "test", request("variable", "fr"), "none", false);
        // Only this successful French answer changes the map: it now holds the server's values,
        // including a French server_error.
        waitFor(() -> "Magasins".equals(variables.get("store")));
        assertEquals("1", variables.get("is_show_navigation_bar"));
        assertEquals("Erreur du serveur, veuillez réessayer plus tard", variables.get("server_error"));
    }

    @Test
    public void flagsHideTheDrawersEntriesAndHiddenLanguageButtonResetsTheLanguage() throws Exception {
        // With the language button hidden, a saved "fr" must be reset to "en" on start, so the
        // header shows the English title.
        saveLanguage("fr");
        setVariable("is_display_language_button", "0");
        setVariable("is_show_store_button", "0");
        setVariable("is_display_contact_button", "0");
        MainActivity main = startMain();
        assertEquals("en", savedLanguage());
        assertEquals("Home", text(main, R.id.tv_header_title));
        // Each flag set to "0" hides its button or drawer row as GONE, not just invisible.
        for (int id : new int[]{R.id.language_btn, R.id.store_btn, R.id.ll_store, R.id.ll_contact}) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void forcedUpdateHasOnlyTheStoreButtonWhichFallsBackToTheWebPage() throws Exception {
        // A newer version with force_update "true" makes the update dialog offer no way to dismiss
        // it: its negative button is GONE.
        server.data.getJSONObject("update").put("android_latest_version", "1.0.1").put("force_update", "true");
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        String web = "https://play.google.com/store/apps/details?id=com.example.android.dynamicwebview";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page URL gets a handler, and checkActivities(true) makes Robolectric throw
        // for any intent without one, so any other intent the button tries fails and the click
        // must fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(web, nextStarted().getDataString());
        // Exactly one intent was started.
        assertNull(nextStarted());

        useMalformedServer();
        // A malformed update answer must toast the server error and start nothing.
        Utils.parsingRequest(SplashActivity.getInstance(), "test", request("update_notification", "en"), "check_update", false);
        waitFor(() -> "Server error, please try again later".equals(toast()));
        assertNull(nextStarted());
    }

    @Test
    public void aStoresOwnMapShowsThatStoreWhenItsMarkerIsTapped() throws Exception {
        MainActivity main = startMain();
        RecyclerView list = stores(main);
        // Sets the device location before the store is opened; tapping item 3 opens its map
        // activity, which is the one taken by follow().
        locate(48.84, 2.32);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();

        // Taps marker "0" in the stub map's list; its dialog must show this store's name, fax and
        // email.
        tapMarker((android.support.v4.app.FragmentActivity) follow(), "0");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Montparnasse Store", text(dialog, R.id.map_dialog_productname));
        assertEquals("+33140000104", text(dialog, R.id.map_dialog_faxs));
        assertEquals("montparnasse@example.com", text(dialog, R.id.map_dialog_email));
        dialog.findViewById(R.id.direction_map_btn).performClick();
        // Directions start a geo: URI that carries the store's coordinates both as position and as
        // query, 48.8421,2.3219.
        assertEquals("geo:48.8421,2.3219?q=48.8421,2.3219", nextStarted().getDataString());
    }
}
