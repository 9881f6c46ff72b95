/*
 * Keeps user and app settings in one private SharedPreferences file through static getters and
 * setters, each pair reading or writing a single key. setContext must run first, because it opens
 * the preferences file that every accessor reads through userDetails. Writes go through the
 * userDetailsPut overloads, which commit each value synchronously as its own edit. String lists
 * are flattened by saveList into a size key plus one indexed key per entry and rebuilt by
 * loadList, and the welcome-screen methods use this to keep a list of organization ids. isGuest is
 * a side effect of reading or writing the email.
 */
package com.veltedor.MyAppAPI.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LocalCacheManager {

    private static Context cacheContext;
    /**
     * Both fields are set only by setContext and shared by every accessor; userDetails is null
     * until then, so any getter or setter called earlier fails.
     */
    private static SharedPreferences userDetails;

    /**
     * Not stored in the preferences: it reflects the email most recently passed through getEmail
     * or setEmail, and stays false until one of them runs.
     */
    public static boolean isGuest;

    // sets context and actual settings object
    public static void setContext(Context context) {

        cacheContext = context;
        userDetails = cacheContext.getSharedPreferences(cacheContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }


    // API Environment

    public static String getApiEnvironment() {
        return userDetails.getString("apiEnvironment", "Production");
    }

    public static void setApiEnvironment(String apiEnvironment) {
        userDetailsPut("apiEnvironment", apiEnvironment);
    }


    // Access Token

    public static String getAccessToken() {
        // An empty string means no token has been stored; the refresh and FB token getters use the
        // same empty default.
        return userDetails.getString("accessToken", "");
    }

    public static void setAccessToken(String accessToken) {
        userDetailsPut("accessToken", accessToken);
    }


    // Refresh Token

    public static String getRefreshToken() {
        return userDetails.getString("refreshToken","");
    }

    public static void setRefreshToken(String refreshToken){
        userDetailsPut("refreshToken", refreshToken);
    }


    public static String getAccessFBToken() {
        return userDetails.getString("accessFBToken","");
    }

    public static void setAccessFBToken(String accessToken) {
        userDetailsPut("accessFBToken", accessToken);
    }

    // Email

    public static String getEmail() {
        String ret = userDetails.getString("email","");
        // Guest when the address starts with "guest@" (case-sensitive) or, after lowercasing, ends
        // with the fixed guest domain. The length check keeps substring(0,6) from throwing, so a
        // 5-character string is simply not a guest.
        isGuest = (ret.length() >= 6 && ((ret.substring(0,6).equals("guest@") || ret.toLowerCase().endsWith("guest@company.example"))));
        return ret;
    }

    public static void setEmail(String email) {
        // Same test as getEmail, so isGuest is already correct right after a write, without a
        // later read.
        isGuest = (email.length() >= 6 && ((email.substring(0,6).equals("guest@") || email.toLowerCase().endsWith("guest@company.example"))));
        userDetailsPut("email", email);
    }


    // Member Id

    public static int getMemberId() {
        return userDetails.getInt("id", 0);
    }

    public static void setMemberId(int id) {
        userDetailsPut("id", id);
    }


    // Organization Id

    public static int getOrganizationId() {
        // Returns 0 when never set; resetShowWelcomeScreen treats 0 as no organization and does
        // nothing.
        return userDetails.getInt("organizationId", 0);
    }

    public static void setOrganizationId(int id) {
        userDetailsPut("organizationId", id);
    }

    // Show Welcome Screen
    public static boolean getShowWelcomeScreen(String organizationId) {
        // True when the id string is in the stored list; matching uses String equals, so "42" and
        // "042" are different entries.
        return loadList("ShowWelcomeScreenList").indexOf(organizationId) != -1;
    }

    public static void setShowWelcomeScreen(String organizationId) {
        List<String> panelList = loadList("ShowWelcomeScreenList");

        // Only ids not already present are added, so repeated calls leave a single entry and skip
        // the write.
        if (panelList.indexOf(organizationId) == -1) {
            panelList.add(organizationId);
            saveList(panelList, "ShowWelcomeScreenList");
        }
    }

    public static void resetShowWelcomeScreen() {
        List<String> panelList = loadList("ShowWelcomeScreenList");

        int organizationId = getOrganizationId();
        if (organizationId != 0) {
            // Ids are matched as decimal strings: organization 42 looks for "42", so only entries
            // stored in that form are found, and only the first match is removed.
            int ix = panelList.indexOf(String.format("%d", organizationId));
            if (ix != -1) {
                panelList.remove(ix);
                saveList(panelList, "ShowWelcomeScreenList");
            }
        }
    }

    // Remember Me
    public static boolean getRememberMe() {
        return userDetails.getBoolean("rememberMe", true);
    }

    public static void setRememberMe(boolean rememberMe) {
        userDetailsPut("rememberMe", rememberMe);
    }

    // Notification Viewed Date
    public static Date getNotificationViewedDate() {
        String date = userDetails.getString("notificationViewedDate", "");
        // With nothing stored, a fixed default timestamp is parsed instead, so callers get an old
        // date rather than null.
        if (date.length() == 0)
            date = "2010-01-01T00:00:00";

        // Parsed in GMT with the same pattern setNotificationsViewed writes, so a stored value
        // reads back as the instant that was saved.
        SimpleDateFormat format = new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Pre-set to now: if parsing fails, the exception is swallowed and the current time is
        // returned.
        Date retVal = new Date();
        try {
            retVal = format.parse(date);
        } catch (ParseException e) {
        }

        return retVal;
    }

    public static void setNotificationsViewed() {
        SimpleDateFormat format = new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        userDetailsPut("notificationViewedDate", format.format(new Date()));
    }

    // Has Accepted Face Recognition Agreement?
    public static boolean getAcceptedFaceRecognitionAgreement() {
        return userDetails.getBoolean("acceptedFaceRecognitionAgreement", false);
    }

    public static void setAcceptedFaceRecognitionAgreement(boolean acceptedAgreement) {
        userDetailsPut("acceptedFaceRecognitionAgreement", acceptedAgreement);
    }

    public static boolean getPromptedToReviewApp() {
        return userDetails.getBoolean("promptedToReviewApp", false);
    }

    public static void setPromptedToReviewApp(boolean promptedToReviewApp) {
        userDetailsPut("promptedToReviewApp", promptedToReviewApp);
    }

    private static void userDetailsPut(String key, String value) {

        // commit writes synchronously and returns a success flag, which these helpers discard;
        // each call is a separate edit, so setting several keys means several writes.
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static void userDetailsPut(String key, boolean value) {

        SharedPreferences.Editor editor = userDetails.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static void userDetailsPut(String key, int value) {

        SharedPreferences.Editor editor = userDetails.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static boolean saveList(List<String> list, String key){
        // Save data to shared preferences
        SharedPreferences.Editor editor = userDetails.edit();
        // Layout: key_size holds the count and key_0 onward hold the entries. For example,
        // ["5","9"] under "L" writes L_size=2, L_0="5", L_1="9". Higher-indexed entries left from
        // a longer earlier list stay stored, but loadList never reads past the size.
        editor.putInt(key + "_size", list.size());

        for (int ix=0; ix<list.size(); ix++)
            editor.putString(key + "_" + ix, list.get(ix));

        return editor.commit();
    }

    private static List<String> loadList(String key){

        // A missing size key gives 0 and an empty list; a missing entry within the size becomes an
        // empty string. The returned ArrayList is new on each call, so callers may modify it
        // before saving.
        int size = userDetails.getInt(key + "_size", 0);

        List<String> list = new ArrayList<String>();
        for (int ix=0; ix<size; ix++)
            list.add(userDetails.getString(key + "_" + ix, ""));

        return list;
    }
}
