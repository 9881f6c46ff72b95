/*
 * Holds two small helpers. The first logs each key in a Bundle and measures its parcelled size,
 * recursing into nested bundles and adding their totals to the result. The second converts
 * density-independent pixels to screen pixels.
 */
package com.veltedor.MyAppUI.Utilities;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.Log;

public class GeneralUtilities {

    // Used to gather size info on bundles for debugging
    public static int logBundleContents(String callerTag, Class<?> callerClass, Bundle bundle){
        int bundleSize = 0;
        String callerClassString = callerClass.getSimpleName() + " | " + callerClass.toString();
        Log.d("BundleInspector", "=== Inspecting Bundle from: " + callerTag + " with class: " + callerClassString + " ===");
        // bundle must be non-null; each key is logged on its own line, and only values that are
        // themselves Bundles are inspected further.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            Log.d("BundleInspector", "Tag: " + callerTag + ", Class: " + callerClassString + "Key: " + key + ", Type: " + ((key == null) ? "NULL" : key.getClass().getSimpleName() + " | " + key.toString()));
            if (value instanceof  Bundle) {
                // The recursive call returns the nested bundle's own total, which is added to this
                // bundle's running sum.
                bundleSize += logBundleContents("NestedBundle for " + callerTag + "- " + key, key.getClass(), (Bundle)value);
            }
        }
        // The Parcel comes from a shared pool and is written to only to read its size; it is
        // returned to the pool with recycle() below.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        bundleSize += size;
        Log.d("BundleInspector", "Size of bundle: " + size + " bytes");
        Log.d("BundleInspector", "Total Size of bundle for " + callerTag + ": " + bundleSize + " bytes");
        parcel.recycle();
        return bundleSize;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Rounding instead of truncating: 3 dp at a density of 2.625 is 7.875, which becomes 8 px.
        return Math.round(dp * (displayMetrics.density));
    }
}
