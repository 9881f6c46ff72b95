/*
 * Colours the app's bottom tab bar from the current theme and turns off its shifting animation by
 * reflection. The activity calls the colour method during setup. Both methods only act on a view
 * that is passed in and keep no state.
 */
package com.veltedor.MyAppUI.MainTabBar;

import android.content.res.ColorStateList;
import android.util.Log;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;

import java.lang.reflect.Field;

class BottomNavigationViewHelper {
    /**
     * Writes false into the menu view's private shifting field, then resets each item so it
     * redraws in the fixed layout. If the field is missing or cannot be written, the error is
     * logged and the item loop is skipped.
     */
    static void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView)menuView.getChildAt(i);
                item.setShifting(false);
                // Re-applying each item's current checked state makes it redraw for the
                // non-shifting mode.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }

    static void setNavigationViewColorsForTheme(BottomNavigationView view, ApplicationTheme theme) {
        view.setBackgroundColor(theme.tabBarColor);
        // The first matching state wins. Items without state_checked get tabBarUnselectedColor,
        // and the checked item gets iconColor. The same list is used for both text and icon tint.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] colors = new int[]{
                theme.tabBarUnselectedColor,
                theme.iconColor
        };
        ColorStateList stateList = new ColorStateList(states, colors);
        view.setItemTextColor(stateList);
        view.setItemIconTintList(stateList);
    }
}
