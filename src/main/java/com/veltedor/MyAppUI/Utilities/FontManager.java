package com.veltedor.MyAppUI.Utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon fonts from the assets. Each font file is read once and kept for later calls.
 */
public class FontManager {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * assetPath is relative to the assets folder, e.g. "fonts/fontello.ttf".
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = typefaces.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            typefaces.put(assetPath, typeface);
        }
        return typeface;
    }

    /**
     * Sets the typeface on the view if it is a TextView, or on every TextView in its tree (buttons
     * included), so their text shows as icons.
     */
    public static void markAsIconContainer(View v, Typeface typeface) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                markAsIconContainer(vg.getChildAt(i), typeface);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }
}
