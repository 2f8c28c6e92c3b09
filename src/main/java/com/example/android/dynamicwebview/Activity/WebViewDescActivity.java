/*
 * Shows a category description page from the server in a WebView, built from Utils.BASE_URL, the
 * saved language code and the "menu_id" extra, with a progress bar while loading. Toolbar
 * navigation and the back key both start MainActivity. The web client opens any link other than
 * the main URL in an external viewer, then reloads the main URL and shows the progress bar until
 * onPageFinished shows the page again.
 */
package com.example.android.dynamicwebview.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.example.android.dynamicwebview.MainActivity;
import com.example.android.dynamicwebview.R;
import com.example.android.dynamicwebview.Utils.Utils;
import com.example.android.dynamicwebview.controller.AppController;

import java.util.Map;

public class WebViewDescActivity extends AppCompatActivity {
    WebView webview_desc;
    /**
     * main_url is built once in getwebviewurl and compared against each URL in
     * shouldOverrideUrlLoading.
     */
    String main_url, menu_id, lang_code;
    private Map<String, String> variables;
    ProgressBar progressBar_desc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_desc);
        variables = AppController.getInstance().getVariables();
        Toolbar toolbar = findViewById(R.id.webview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setBackgroundColor(Color.parseColor(variables.get("header_background_color")));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WebViewDescActivity.this, MainActivity.class));
            }
        });
        menu_id = getIntent().getStringExtra("menu_id");
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(Utils.MY_PREFS_NAME, MainActivity.MODE_PRIVATE);
        // When the key is absent lang_code stays null, and string concatenation then writes the
        // text "null" into the lang parameter.
        String restoredText = prefs.getString("lang_code", null);
        if (restoredText != null) {
            lang_code = prefs.getString("lang_code", "");
        }
        getwebviewurl(menu_id);
    }

    private void getwebviewurl(String menu_id) {
        // With lang_code "en" and menu_id "7" the query part reads
        // "action_app=get_description&device=android&lang=en&id=7&table=category", added directly
        // after BASE_URL.
        main_url = Utils.BASE_URL + "action_app=get_description&device=android&lang=" + lang_code + "&id=" + menu_id + "&table=category";
        webview_desc = findViewById(R.id.webview_desc);
        progressBar_desc = findViewById(R.id.progressBar_desc);
        // setIndeterminateTintList exists only from API 21, so older devices keep the default
        // loader colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressBar_desc.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(variables.get("loader_color_1"))));
        }
        webview_desc.getSettings().setJavaScriptEnabled(true);
        webview_desc.setWebViewClient(new myWebClient());
        webview_desc.loadUrl(main_url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Only the exact main URL stays in the WebView; every other URL is handed to
            // ACTION_VIEW.
            if (url.equals(main_url)) {
                view.loadUrl(url);
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
            // In both branches the page is hidden, the loader is shown and main_url is loaded
            // again; returning true stops the WebView from loading the clicked URL itself.
            progressBar_desc.setVisibility(View.VISIBLE);
            webview_desc.setVisibility(View.GONE);
            view.loadUrl(main_url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Undoes the visibility swap made in shouldOverrideUrlLoading once a page finishes
            // loading.
            webview_desc.setVisibility(View.VISIBLE);
            progressBar_desc.setVisibility(View.GONE);
        }
    }
}
