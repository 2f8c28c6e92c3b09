// A stand-in for the Google Mobile Ads banner: loadAd shows a plain "Ad" placeholder, no network,
// then reports onAdLoaded (posted to the main thread, so a listener set right after loadAd gets it).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the SDK keeps the size and needs it before loadAd.
     */
    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Never fails and fetches nothing, unlike the SDK, whose load can end in onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        if (getChildCount() == 0) {
            TextView banner = new TextView(getContext());
            banner.setText("Ad");
            banner.setTextColor(Color.BLACK);
            banner.setBackgroundColor(0xFFE0E0E0);
            banner.setGravity(Gravity.CENTER);
            banner.setPadding(0, 24, 0, 24);
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdLoaded();
        });
    }
}
