package com.veltedor.MyAppUI.Extensions;

import android.graphics.PorterDuff;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.lang.reflect.Field;

public class FastScrollHelper {
    /**
     * ListView has no public setter for the fast scroll thumb, so the thumb's ImageView is reached
     * by reflection on the private "mFastScroll" and "mThumbImage" fields. If fast scrolling is
     * off, or the fields are absent or blocked, the error is only logged and the thumb keeps its
     * colour.
     */
    public static void setFastScrollThumbColor(ListView listView, int color) {
        try {
            Field fastScrollField = AbsListView.class.getDeclaredField("mFastScroll");
            fastScrollField.setAccessible(true);
            Object fastScroller = fastScrollField.get(listView);
            if (fastScroller == null) {
                return;
            }
            Field thumbImageField = fastScroller.getClass().getDeclaredField("mThumbImage");
            thumbImageField.setAccessible(true);
            ImageView thumbImage = (ImageView) thumbImageField.get(fastScroller);
            thumbImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            Log.e("FastScrollHelper", "Unable to colour the fast scroll thumb", e);
        }
    }
}
