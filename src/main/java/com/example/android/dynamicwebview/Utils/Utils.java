/*
 * Sends form-encoded POST requests to one API endpoint through Volley, but only when some network
 * reports CONNECTED, and routes each string reply by the "action_app" parameter and the request
 * type. A "variable" reply replaces the shared variables map held by AppController with the
 * reply's name/value pairs and, for "go_update", then asks SplashActivity to check for updates. A
 * "check_update" reply either opens the update dialog or starts MainActivity. Volley errors show
 * their own text as a toast; no connectivity and JSON failures show the "server_error" entry of
 * that same map, so it should already hold that key.
 */
package com.example.android.dynamicwebview.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.android.dynamicwebview.MainActivity;
import com.example.android.dynamicwebview.SplashActivity;
import com.example.android.dynamicwebview.controller.AppController;
import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static String BASE_URL = "https://webapp.example/index.php/api?";
    public static String MY_PREFS_NAME = "DynamicWebView";
    public static String email_validate = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";


    /**
     * Returns at once; replies arrive on Volley's listener callbacks. my_params is both the POST
     * body and the routing key, since every reply reads its "action_app" entry.
     */
    @SuppressWarnings("deprecation")
    public static void parsingRequest(final Context context, final String TAG, final Map<String,String> my_params, final String request_type, boolean showProgress){

        // Fetched before the connectivity check because the offline branch needs its
        // "server_error" text.
        final Map<String,String> variables = AppController.getInstance().getVariables();
        if (internetStatus(context)) {

            StringRequest strReq = new StringRequest(Request.Method.POST, BASE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    System.out.println("RESPONSE:::" + my_params.get("action_app") + ":: " + response);
                    // An "action_app" of "variable" wins over request_type; any other action is
                    // parsed only when request_type is "check_update", otherwise the reply is
                    // dropped.
                    if (my_params.get("action_app").equals("variable")) {
                        parseVariables(response,TAG,context,my_params,request_type);

                    } else {
                        if (request_type.equals("check_update")) {
                            parseUpdate(response,TAG,context,request_type);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToastMessage(context, error.toString(), 3);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    System.out.println("Params::" + my_params.toString());
                    System.out.println("TAG::" + TAG);
                    System.out.println("REQUEST TYPE::" + request_type);
                    // Volley encodes these entries as the form fields of the POST body.
                    return my_params;
                }
            };
            // The first attempt has a 20 000 ms timeout and there is one retry; with multiplier
            // 1.0 Volley adds 20 000 × 1.0, so the retry waits 40 000 ms.
            strReq.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
            AppController appController = new AppController();
            appController.addToRequestQueue(strReq,TAG,context);
        } else {
            showToastMessage(context, variables.get("server_error"), 3);
        }
    }

    /**
     * "is_update" is required. When it is "1", the keys "msg", "force_update", "btn1" and "btn2"
     * must all exist, or the JSONException path shows a toast and nothing opens. Any other value
     * starts MainActivity from the given context.
     */
    private static void parseUpdate(String response, String TAG, Context context, String request_type) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.getString("is_update").equals("1")){
                String app_info = obj.getString("msg");
                String force_update = obj.getString("force_update");
                String btn1 = obj.getString("btn1");
                String btn2 = obj.getString("btn2");
                SplashActivity.getInstance().showForceUpdateDialog(app_info,force_update,btn1,btn2);
            }else {
               Intent i = new Intent(context,MainActivity.class);
                context.startActivity(i);
            }
        }catch (JSONException e ) {
            Utils.showToastMessage(context, AppController.getInstance().getVariables().get("server_error"), 3);
        }
    }

    /**
     * Fills the shared variables map from the reply's "variables" array.
     */
    private static void parseVariables(String response, String TAG, Context context, Map<String, String> my_params, String request_type) {
        Map<String,String> my_variables = AppController.getInstance().getVariables();

        try {

            JSONObject obj = new JSONObject(response);
            // Only "1" clears the map. Any other value keeps the old variables and shows the error
            // toast.
            if (obj.getString("success").equals("1")) {
                //clear all old variables
                my_variables.clear();

                // The map is already cleared here, so a malformed entry partway through leaves it
                // holding only the entries read before it.
                JSONArray array = obj.getJSONArray("variables");
                for (int i = 0; i<array.length(); i++) {
                    JSONObject arrayObj = array.getJSONObject(i);
                    final String str_name = arrayObj.getString("name");
                    final String str_value = arrayObj.getString("value");

                    // Either flag set to "0" stores SplashActivity.code as "lang_code". If both
                    // are "0", the same value is written twice.
                    if (str_name.equals("is_show_navigation_bar") && str_value.equals("0")){
                        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString("lang_code", SplashActivity.code);
                        editor.apply();
                    }

                    if (str_name.equals("is_display_language_button") && str_value.equals("0")){
                        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString("lang_code", SplashActivity.code);
                        editor.apply();
                    }

                    // A name that repeats overwrites its earlier value.
                    my_variables.put(str_name, str_value);
                }

                // This runs only after every entry has been stored.
                if (request_type.equals("go_update")){
                    SplashActivity.getInstance().checkForUpdate();
                }

            }else {
                Utils.showToastMessage(context, AppController.getInstance().getVariables().get("server_error"), 3);
            }
        } catch (final JSONException e) {
            Utils.showToastMessage(context, AppController.getInstance().getVariables().get("server_error"), 3);
        }
    }

    /**
     * Returns true for the first network in CONNECTED state. It returns false when the service or
     * its list is null or the list is empty.
     */
    public static boolean internetStatus(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        }
        return false;
    }

    public static void showToastMessage(Context context, String string, int type) {

        // The fixed duration 200 and the caller's type go straight to MDToast.
        MDToast mdToast = MDToast.makeText(context, string, 200, type);
        mdToast.show();
    }
}
