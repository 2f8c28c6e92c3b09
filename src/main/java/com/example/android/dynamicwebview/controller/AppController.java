/*
 * The Application subclass, used as a process-wide singleton. onCreate stores the instance that
 * getInstance hands out, so getInstance returns null until onCreate has run. The instance keeps
 * one variables map that every screen reads, and one Volley RequestQueue made on first use.
 */
package com.example.android.dynamicwebview.controller;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the server's variables, shared by every screen, and the Volley queue.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    /**
     * Final, so the map object never changes, only its contents; references already handed out by
     * getVariables see each refill.
     */
    private final Map<String, String> variables = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * The one variables map; Utils.parseVariables clears and refills it.
     */
    public Map<String, String> getVariables() {
        return variables;
    }

    /**
     * Made on the first call and reused afterwards, from the application context so the queue
     * holds no activity.
     */
    private RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request sent through this overload gets TAG, so Volley can cancel them together by
        // that tag.
        req.setTag(TAG);
        getRequestQueue(this).add(req);
    }

    /**
     * Also called on an instance whose onCreate never ran, so the queue is made from the given
     * context.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag, Context context) {
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue(context).add(req);
    }
}
