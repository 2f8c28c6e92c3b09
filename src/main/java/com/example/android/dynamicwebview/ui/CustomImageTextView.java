/*
 * A TextView that, when inflated from XML, replaces its typeface with the bundled font asset
 * loaded through TypeFace2.get. The context-only constructor keeps the default typeface.
 */
package com.example.android.dynamicwebview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomImageTextView extends TextView {
    private static final String asset = "fontawesome-webfont.ttf";
    public CustomImageTextView(Context context) {
        super(context);
    }
    public CustomImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, asset);
    }

    public CustomImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, asset);
    }

    /**
     * The parameter shadows the class constant. The method always returns true.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        setTypeface(TypeFace2.get(ctx, asset));
        return true;
    }
}
