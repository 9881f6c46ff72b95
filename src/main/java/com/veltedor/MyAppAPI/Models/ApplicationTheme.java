/*
 * Holds the app's color and font-size settings as plain int fields for views to read. The
 * constructor fills them in three passes, and each pass overrides the one before: inline values,
 * then setupFonts and setupDefaults, then values from the ThemeJson string resource handed to
 * ThemeManager. Because later passes win, an inline value that a later pass also sets has no
 * effect. loadFromSettings needs AppContext.context to be set before a theme is constructed;
 * otherwise the lookup throws and the earlier values stand.
 */
package com.veltedor.MyAppAPI.Models;

import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.R;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.HashMap;
import java.util.Map;

public class ApplicationTheme {
    /**
     * Parsed once when the class loads and shared by every instance; the eight-digit form carries
     * an alpha byte ahead of red, green and blue.
     */
    private static int overlayHex = Color.parseColor("#B5004E54");
    private static int accentHex = Color.parseColor("#00A99D");
    private static int darkMainHex = Color.parseColor("#00877D");
    private static int viewBackgroundHex = Color.parseColor("#E9E9E9");
    private static int defaultAccentColor = Color.parseColor("#00A99D");

    /* Base Theme options */
    public int navBarColor;
    public int darkTextColor;
    public int mediumTextColor;
    public int lightTextColor;

    public int twitterColor;
    public int facebookColor;
    public int instagramColor;

    /* App Theme Colors */
    public int iconColor;
    public int accentColor;
    public int mainThemeLightColor;
    public int mainThemeDarkColor;
    public int attentionColor;
    public int mutedButtonColor;
    public int overlayColor;
    public int lightBGColor;
    public int mediumBGColor;
    public int darkBGColor;
    public int tabBarColor;
    public int tabBarUnselectedColor;

    /* App theme fonts */
    public int myAppFont;
    public int giantTitleFont;

    public int majorTitleFont;
    public int largeTitleFont;
    public int mediumTitleFont;

    public int regularTitleFont;
    public int smallTitleFont;
    public int tinyTitleFont;

    /**
     * Color fields hold ARGB ints as returned by Color.parseColor, and font fields hold sizes.
     */
    public ApplicationTheme() {
        this.navBarColor = defaultAccentColor;
        this.darkTextColor = Color.BLACK;
        this.mediumTextColor = Color.LTGRAY;
        this.lightTextColor = Color.WHITE;

        this.twitterColor = Color.parseColor("#FF28AAE1");
        this.facebookColor = Color.parseColor("#FF3460A1");
        this.instagramColor = Color.parseColor("#FFBC2A8D");

        this.iconColor = defaultAccentColor;
        this.accentColor = defaultAccentColor;
        this.mainThemeLightColor = defaultAccentColor;
        this.mainThemeDarkColor = Color.parseColor("#00B77D");
        this.attentionColor = Color.parseColor("#FF6978");
        this.mutedButtonColor = defaultAccentColor;
        this.overlayColor = overlayHex;
        this.lightBGColor = Color.WHITE;
        this.mediumBGColor = viewBackgroundHex;
        this.darkBGColor = Color.DKGRAY;
        this.tabBarColor = Color.parseColor("#E9E9E9");
        this.tabBarUnselectedColor = Color.parseColor("#ABABAB");

        this.myAppFont = 17;

        this.giantTitleFont = 17;

        this.majorTitleFont = 17;
        this.largeTitleFont = 17;
        this.mediumTitleFont = 17;

        this.regularTitleFont = 17;
        this.smallTitleFont = 17;
        this.tinyTitleFont = 17;

        // Order matters: setupFonts replaces every font value set above, setupDefaults replaces
        // most colors, and loadFromSettings runs last so resource values override both.
        setupFonts();
        setupDefaults();
        loadFromSettings();
    }

    private void setupFonts() {
        myAppFont = 17;
        giantTitleFont = 65;

        majorTitleFont = 18;
        largeTitleFont = 16;
        mediumTitleFont = 15;

        regularTitleFont = 15;
        smallTitleFont = 13;
        tinyTitleFont = 10;
    }

    /**
     * Leaves darkTextColor, lightTextColor, the three social colors, attentionColor and both tab
     * bar colors as the constructor set them.
     */
    private void setupDefaults() {
        navBarColor = accentHex;
        mainThemeLightColor=accentHex;
        mainThemeDarkColor = darkMainHex;

        mediumTextColor = Color.parseColor("#D3D3D3");

        iconColor = accentHex;
        accentColor = accentHex;
        mutedButtonColor = accentHex;
        overlayColor = overlayHex;

        lightBGColor = Color.parseColor("#FFFFFF");
        mediumBGColor = viewBackgroundHex;
        darkBGColor = Color.parseColor("#404040");
    }

    /**
     * Attempts to read theme values from the ThemeJson string resource
     * and applies them through ThemeManager.updateThemeFromDictionary().
     */
    private void loadFromSettings() {
        try {
            String json = AppContext.context.getResources().getString(R.string.ThemeJson);
            JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();

            Map<String, String> settings = new HashMap<>();
            // Flattens the JSON object into string pairs; a value Gson cannot render as a string,
            // such as a nested object, throws here, so ThemeManager is never called and no
            // resource value is applied.
            for (Map.Entry<String, JsonElement> settingsEntry : jsonObject.entrySet())
            {
                settings.put(settingsEntry.getKey(), settingsEntry.getValue().getAsString());
            };

            ThemeManager.updateThemeFromDictionary(this, settings);
        }
        catch (Exception e) {
            // The theme keeps its defaults if the resource is missing or invalid
        }
    }
}
