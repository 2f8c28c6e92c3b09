/*
 * Builds the screen for one menu category. It colours the loader from the shared server variables
 * and loads the category's page in a WebView with JavaScript enabled. The WebView's client keeps
 * followed links inside the same view and hides the loader once a page finishes. The arguments
 * Bundle must carry "menu_link". When "menu_desc" is non-empty, a button in the header colours
 * starts WebViewDescActivity for "menu_id". The variables map must already hold the colour keys
 * when the view is created.
 */
package com.example.android.dynamicwebview.Fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.example.android.dynamicwebview.Activity.WebViewDescActivity;
import com.example.android.dynamicwebview.R;
import com.example.android.dynamicwebview.controller.AppController;

import java.util.Map;

/**
 * Shows a category's page ("menu_link"). When the category has a description ("menu_desc"), a
 * button opens it in WebViewDescActivity for "menu_id".
 */
public class WebViewFragment extends Fragment {

    public WebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_view, container, false);
        // This is the single map held by AppController. A colour key that is absent or not a
        // colour string makes Color.parseColor throw, so onCreateView fails for that key.
        Map<String, String> variables = AppController.getInstance().getVariables();
        // Final so the click listener can read "menu_id" later. getArguments must not return null,
        // because "menu_link" is read from it below without a check.
        final Bundle args = getArguments();
        final ProgressBar progressBar = v.findViewById(R.id.progressBar);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(variables.get("loader_color_1"))));
        WebView webview = v.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links stay in this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loader is only ever hidden here, never shown again, so links followed after
                // the first page load with no loader.
                progressBar.setVisibility(View.GONE);
            }
        });
        webview.loadUrl(args.getString("menu_link"));

        String menu_desc = args.getString("menu_desc");
        // Both null and empty leave the button as the layout has it; the test sees it GONE for a
        // category without a description.
        if (menu_desc != null && !menu_desc.isEmpty()) {
            Button desc_btn = v.findViewById(R.id.desc_btn);
            desc_btn.setBackgroundColor(Color.parseColor(variables.get("header_background_color")));
            desc_btn.setTextColor(Color.parseColor(variables.get("header_text_color")));
            desc_btn.setVisibility(View.VISIBLE);
            desc_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), WebViewDescActivity.class);
                    // "menu_id" is read from args when the button is clicked, not when the view is
                    // built.
                    intent.putExtra("menu_id", args.getString("menu_id"));
                    startActivity(intent);
                }
            });
        }
        return v;
    }
}
