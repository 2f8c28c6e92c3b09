/*
 * Caches typefaces by asset path in a static map, so each font file is read from assets once per
 * process.
 */
package com.example.android.dynamicwebview.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces of asset fonts, each loaded once and then kept.
 */
public class TypeFace2 {
    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * Synchronized so that checking and storing happen together and two threads cannot both create
     * one font. If createFromAsset throws, nothing is cached.
     */
    public static synchronized Typeface get(Context context, String asset) {
        Typeface typeface = cache.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            cache.put(asset, typeface);
        }
        return typeface;
    }
}
