/*
 * Looks up the activity's toolbar by R.id.toolbar on every call to show, hide, configure or read
 * it. Each method assumes the current layout contains that view and otherwise fails on the null
 * lookup.
 */
package com.veltedor.MyAppUI.Utilities;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.veltedor.MyAppUI.R;

public class ToolbarUtilities {

    // Shows and configures the activity's toolbar
    public static Toolbar configureToolbar(Activity activity, String title, int menuResource, Toolbar.OnMenuItemClickListener menuItemClickListener) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // configureToolbar always makes the toolbar visible. A null title keeps the current title.
        toolbar.setVisibility(View.VISIBLE);
        if (title != null) {
            toolbar.setTitle(title);
        }

        // The menu is cleared before inflating so that items from an earlier screen do not remain.
        // A menuResource of 0 leaves the menu empty.
        toolbar.getMenu().clear();
        if (menuResource != 0) {
            toolbar.inflateMenu(menuResource);
        }

        // A null listener keeps whatever listener was set before.
        if (menuItemClickListener != null) {
            toolbar.setOnMenuItemClickListener(menuItemClickListener);
        }

        return toolbar;
    }

    public static void hideToolbar(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
    }

    public static void showToolbar(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
    }

    public static int getToolbarVisibility(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getVisibility();
    }

    public static String getToolbarTitle(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // A GONE toolbar reports a null title. An INVISIBLE toolbar still returns its title.
        if (toolbar.getVisibility() == View.GONE) {
            return null;
        }
        return toolbar.getTitle().toString();
    }

    public static void setToolbarTitle(Activity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // A null title leaves the existing title in place.
        if (title != null) {
            toolbar.setTitle(title);
        }
    }
}
