package com.veltedor.MyAppAPI.Managers;

import android.graphics.Color;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;

import java.util.Map;

/**
 * Manages the current look-and-feel for the application via theme choices.
 */
public class ThemeManager {
    /**
     * Replaced wholesale by setTheme and setCurrentThemeFromDictionary. Readers should fetch it
     * each time rather than keep a reference.
     */
    public static ApplicationTheme currentTheme = new ApplicationTheme();

    /**
     * Sets the current theme.
     * @param theme The theme to set
     */
    public static void setTheme(ApplicationTheme theme) {
        currentTheme = theme;
    }

    /**
     * Updates an ApplicationTheme object using the values specified in an application map.
     * @param theme The theme to update.  Keys found in the map override values in the passed-in theme.
     * @param dictionary The dictionary of values to set in the theme.  Most unspecified values are left alone
     */
    public static void updateThemeFromDictionary(ApplicationTheme theme, Map<String, String> dictionary) {
        // A null or empty map returns before any fallback below runs, so the theme is left
        // completely unchanged.
        if (dictionary == null || dictionary.size() == 0) {
            return;
        }

        if (dictionary.containsKey("darkText")) {
            // Color.parseColor throws IllegalArgumentException on an unrecognised string. Keys
            // handled before the bad one stay updated.
            theme.darkTextColor = Color.parseColor(dictionary.get("darkText"));
        }
        if (dictionary.containsKey("mediumText")) {
            theme.mediumTextColor = Color.parseColor(dictionary.get("mediumText"));
        }
        if (dictionary.containsKey("lightText")) {
            theme.lightTextColor = Color.parseColor(dictionary.get("lightText"));
        }
        if (dictionary.containsKey("icon")) {
            theme.iconColor = Color.parseColor(dictionary.get("icon"));
        }
        if (dictionary.containsKey("navbar")) {
            theme.navBarColor = Color.parseColor(dictionary.get("navbar"));
        }
        if (dictionary.containsKey("accent")) {
            theme.accentColor = Color.parseColor(dictionary.get("accent"));
        }
        // Keep this after the navbar step: the fallback copies navBarColor as it stands once the
        // map has been applied.
        if (dictionary.containsKey("mainLight")) {
            theme.mainThemeLightColor = Color.parseColor(dictionary.get("mainLight"));
        } else {
            theme.mainThemeLightColor = theme.navBarColor;
        }
        // Falls back to mainThemeLightColor, which is resolved just above, so without either key
        // this ends up as navBarColor too.
        if (dictionary.containsKey("mainDark")) {
            theme.mainThemeDarkColor = Color.parseColor(dictionary.get("mainDark"));
        } else {
            theme.mainThemeDarkColor = theme.mainThemeLightColor;
        }
        if (dictionary.containsKey("attention")) {
            theme.attentionColor = Color.parseColor(dictionary.get("attention"));
        }
        // Must come after the accent step so the fallback sees the accent value taken from the
        // map.
        if (dictionary.containsKey("mutedButton")) {
            theme.mutedButtonColor = Color.parseColor(dictionary.get("mutedButton"));
        } else {
            theme.mutedButtonColor = theme.accentColor;
        }
        if (dictionary.containsKey("overlay")) {
            theme.overlayColor = Color.parseColor(dictionary.get("overlay"));
            // A fully opaque overlay is given alpha (int)(0.71*255) = 181, keeping its RGB. A
            // colour that already carries alpha is kept as given.
            if (Color.alpha(theme.overlayColor) == 0xFF) {
                theme.overlayColor = Color.argb((int)(0.71*255), Color.red(theme.overlayColor),
                        Color.green(theme.overlayColor), Color.blue(theme.overlayColor));
            }
        }
        if (dictionary.containsKey("lightBG")) {
            theme.lightBGColor = Color.parseColor(dictionary.get("lightBG"));
        }
        if (dictionary.containsKey("mediumBG")) {
            theme.mediumBGColor = Color.parseColor(dictionary.get("mediumBG"));
        }
        if (dictionary.containsKey("darkBG")) {
            theme.darkBGColor = Color.parseColor(dictionary.get("darkBG"));
        }
        if (dictionary.containsKey("tabBar")) {
            theme.tabBarColor = Color.parseColor(dictionary.get("tabBar"));
        }
        if (dictionary.containsKey("tbUnselected")) {
            theme.tabBarUnselectedColor = Color.parseColor(dictionary.get("tbUnselected"));
        }
    }

    /**
     * Sets the current theme using values in a dictionary.
     * @param dictionary The dictionary to load the theme values from.  Keys found in the map override values in the
     *                   default ApplicationTheme object.
     */
    public static void setCurrentThemeFromDictionary(Map<String, String> dictionary) {
        // The fresh theme becomes current before it is filled in. A parse failure leaves it
        // current with only the keys before the bad one applied.
        currentTheme = new ApplicationTheme();
        updateThemeFromDictionary(currentTheme, dictionary);
    }
}
