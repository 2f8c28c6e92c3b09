/*
 * Starts the app by fetching the language list and keeping it in the static recordsjson, which
 * MainActivity.getData reads later. It saves the first language's code as the default when none is
 * stored. It then asks Utils.parsingRequest for the settings in that language under the go_update
 * tag. checkForUpdate sends a version check under check_update. showForceUpdateDialog shows the
 * update prompt and opens MainActivity only from its optional second button.
 */
package com.example.android.dynamicwebview;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.android.dynamicwebview.Utils.Utils;
import com.example.android.dynamicwebview.controller.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Set by fetchdata, not onCreate, so getInstance returns null until the language response has
     * been handled.
     */
    private static SplashActivity mInstance;

    String lang_code;
    public static JSONArray recordsjson;
    public static Map<String, String> variables;
    public static String code;

    public static synchronized SplashActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getlangreq();
    }

    /**
     * A stored code takes precedence over the code argument. The settings request then carries
     * action_app=variable and that language code.
     */
    private void fetchdata(String code) {
        mInstance = this;
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Utils.MY_PREFS_NAME, MODE_PRIVATE);
        String restoredText = prefs.getString("lang_code", null);
        if (restoredText != null) {
            lang_code = prefs.getString("lang_code", "");
        } else {
            lang_code = code;
        }
        Map<String, String> params = new HashMap<>();
        params.put("action_app", "variable");
        params.put("lang", lang_code);
        Utils.parsingRequest(this, TAG, params, "go_update", false);
    }

    public void getlangreq() {
        // The settings map is read first so the error toasts below can look up server_error.
        variables = AppController.getInstance().getVariables();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Utils.BASE_URL + "action_app=all_lang",
                new Response.Listener<String>() {
                    @SuppressWarnings("ConstantConditions")
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            recordsjson = jsonObject.getJSONArray("records");
                            // The first record's code is the default language; an empty records
                            // array makes getJSONObject(0) throw JSONException, which shows the
                            // toast and skips fetchdata.
                            code = recordsjson.getJSONObject(0).getString("code");
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences(Utils.MY_PREFS_NAME, MODE_PRIVATE);
                            String restoredText = prefs.getString("lang_code", null);
                            // The default is written only when nothing is stored yet; apply
                            // updates the in-memory preferences at once, so fetchdata reads the
                            // new value.
                            if (restoredText == null) {
                                SharedPreferences.Editor editor = getSharedPreferences(Utils.MY_PREFS_NAME, MODE_PRIVATE).edit();
                                editor.putString("lang_code", code);
                                editor.apply();
                            }
                            fetchdata(code);
                        } catch (JSONException e) {
                            Utils.showToastMessage(SplashActivity.this, variables.get("server_error"), 3);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.showToastMessage(SplashActivity.this, variables.get("server_error"), 3);
            }
        });
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    public void checkForUpdate() {
        PackageInfo pInfo;
        try {
            // The installed versionName goes out as app_version together with the current
            // lang_code; NameNotFoundException is only printed and no request is sent.
            pInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            String version = pInfo.versionName;
            Map<String, String> params = new HashMap<>();
            params.put("action_app", "update_notification");
            params.put("device_type", "android");
            params.put("app_version", version);
            params.put("lang", lang_code);
            Utils.parsingRequest(this, TAG, params, "check_update", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog that cannot be cancelled and shows appInfo as its message. btn1 opens this
     * package's store page. btn2 is added only when force_update is exactly "false"; it closes the
     * dialog and opens MainActivity.
     */
    public void showForceUpdateDialog(String appInfo, final String force_update, String btn1, String btn2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(appInfo);
        builder.setCancelable(false);
        builder.setPositiveButton(btn1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String appPackageName = getPackageName();
                try {
                    // Tries the market scheme first; if no activity handles it,
                    // ActivityNotFoundException switches to the web store page for the same
                    // package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        if (force_update.equals("false")) {
            builder.setNegativeButton(btn2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                }
            });
        }
        AlertDialog alert = builder.create();

        alert.show();
    }
}
