package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.veltedor.MyAppAPI.Utilities.AppContext;

public class ResourceHelper {

    /**
     * Looks the drawable up by its resource name, so a tenant may leave it out. Returns null when
     * there is no drawable of that name.
     */
    public static Drawable getDrawable(String name) {
        Context context = AppContext.context;
        int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resourceId == 0) {
            return null;
        }
        return ContextCompat.getDrawable(context, resourceId);
    }

    /**
     * Colours the view's background drawable and keeps its shape. A shape drawable gets the colour
     * as its fill, any other drawable is tinted, and a view without a background gets a plain one.
     * The drawable is mutated first so other views sharing it keep their colour.
     */
    public static void setBackgroundColorForDrawable(View view, int color) {
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else {
            background.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
