/*
 * Static helpers for validating input strings, resolving enum constants, reformatting text and
 * URLs, moving Date values to day and month boundaries in the device's default time zone, and
 * checking connectivity. The methods are independent and hold no state. The one exception is
 * isNetworkAvailable, which reads the application Context stored in AppContext.context and so only
 * works after the application has started.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiUtilities {
    public static boolean isValidEmail(String email) {
        // The email must be non-null, and the pattern has to match the whole string rather than
        // just a part of it.
        return !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhoneNumber(String number) {
        // Because matches() needs the whole input to match, only exactly ten digits pass:
        // "0123456789" is accepted, while "012-345-6789" and an eleven-digit string are rejected.
        Pattern patt = Pattern.compile("^\\d{10}");
        Matcher m = patt.matcher(number);
        return !number.isEmpty() && m.matches();
    }

    public static <T extends Enum<T>> T getEnumFromString(final Class<T> clss, String name) {
        if (clss == null || name == null) {
            return null;
        }
        try {
            // Surrounding spaces are dropped but case is kept, so " RED " resolves to RED, while
            // "red" ends in the caught IllegalArgumentException and returns null.
            name = name.trim();
            return Enum.valueOf(clss, name);
        } catch (final IllegalArgumentException ex) {
            return null;
        }
    }

    public static boolean isStringNullOrEmpty(String input) {
        return (input == null || input.isEmpty());
    }

    public static boolean isCollectionNullOrEmpty(Collection collection) {
        return (collection == null || collection.size() == 0);
    }

    public static String capitalizeEachWord(String input){
        // Splitting on a single space yields empty strings for runs of spaces, and those are
        // skipped, so "hello  world" becomes "Hello World" with one space. Only the first letter
        // of each word is raised, the rest is kept as is, and the space added after the last word
        // is trimmed.
        String[] words = input.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String word : words){
            if (word.isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
        }
        return sb.toString().trim();
    }

    public static boolean datesHaveEqualDate(Date date1, Date date2) {
        // Two nulls count as the same day, while a single null never matches.
        if (date1 == null && date2 == null) {
            return true;
        }
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar date1Calendar = Calendar.getInstance();
        date1Calendar.setTime(date1);

        Calendar date2Calendar = Calendar.getInstance();
        date2Calendar.setTime(date2);

        // Dates are compared by calendar fields rather than milliseconds, so two different times
        // on the same local day are equal.
        return date1Calendar.get(Calendar.YEAR) == date2Calendar.get(Calendar.YEAR) &&
                date1Calendar.get(Calendar.MONTH) == date2Calendar.get(Calendar.MONTH) &&
                date1Calendar.get(Calendar.DAY_OF_MONTH) == date2Calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static Date startOfDay(Date date) {
        Calendar givenDate = Calendar.getInstance();
        givenDate.setTime(date);
        Calendar newDate = Calendar.getInstance();
        // clear() zeroes every field, including hour, minute, second and millisecond, so the
        // result is midnight at the start of the given day.
        newDate.clear();
        newDate.set(givenDate.get(Calendar.YEAR), givenDate.get(Calendar.MONTH), givenDate.get(Calendar.DAY_OF_MONTH));
        return newDate.getTime();
    }

    public static Date startOfMonth(Date date) {
        Calendar givenDate = Calendar.getInstance();
        givenDate.setTime(date);
        Calendar newDate = Calendar.getInstance();
        newDate.clear();
        newDate.set(givenDate.get(Calendar.YEAR), givenDate.get(Calendar.MONTH), 1);
        return newDate.getTime();
    }

    public static Date endOfMonth(Date date) {
        Calendar givenDate = Calendar.getInstance();
        givenDate.setTime(date);
        Calendar newDate = Calendar.getInstance();
        newDate.clear();
        newDate.set(givenDate.get(Calendar.YEAR), givenDate.get(Calendar.MONTH), 1);
        // Starting from the first of the month, moving one month forward and then one second back
        // lands on the last second of the month: any day of a 30-day month gives day 30 at
        // 23:59:59.000.
        newDate.add(Calendar.MONTH, 1);
        newDate.add(Calendar.SECOND, -1);
        return newDate.getTime();
    }

    public static String removeHttpFromUrl(String url) {
        // replace removes every occurrence of each scheme, not just a leading one.
        return url.replace("https://", "").replace("http://", "");
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean available = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        // A local "NO_NETWORK" broadcast is sent on every failed check, so receivers registered
        // with LocalBroadcastManager are told each time a caller finds no connection.
        if (!available) {
            // Send broadcast of no network
            Intent intent = new Intent("NO_NETWORK");
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        }
        return available;
    }

}
