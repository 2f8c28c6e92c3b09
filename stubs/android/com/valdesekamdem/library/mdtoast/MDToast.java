// A stand-in for the MDToast library: a plain Toast whose view is the message in white on a colour
// chosen by type (0 info blue, 1 success green, 2 warning amber, 3 error red; others as info).
package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

public class MDToast {
    private static final int[] COLORS = {0xFF1565C0, 0xFF2E7D32, 0xFFB26A00, 0xFFC62828};
    private final Toast toast;

    private MDToast(Toast toast) {
        this.toast = toast;
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        // Unlike the library's toast, which also shows an icon for the type, this view is coloured
        // text only.
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xFFFFFFFF);
        text.setBackgroundColor(COLORS[type >= 0 && type < COLORS.length ? type : 0]);
        text.setPadding(32, 24, 32, 24);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return new MDToast(toast);
    }

    public void show() {
        toast.show();
    }
}
