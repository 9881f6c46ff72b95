/*
 * Application subclass whose onCreate copies the application Context and several string resources
 * into public static fields used across the library. It then initialises the local cache, service
 * settings, Firebase and statistics. The static fields keep their initial values until onCreate
 * runs.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.R;

public class AppContext extends Application {

    public static Context context;
    public static String pnsTokenString = "";
    public static String clientId = "YOUR_CLIENT_ID";
    public static String appName = "";
    public static String tenantId;
    public static String organizationType = "club";
    public static String memberDescription = "member";

    @Override
    public void onCreate() {
        super.onCreate();
        LocalCacheManager.setContext(getApplicationContext());
        // getResourceString and ApiUtilities.isNetworkAvailable read this field, so they only work
        // after this assignment.
        context = getApplicationContext();
        appName = getString(R.string.app_name);
        tenantId = getString(R.string.tenant_id);
        organizationType = getString(R.string.organization_type);
        memberDescription = getString(R.string.member_description);
        ApiConstants.Services.initFromSettings();
        FirebaseApp.initializeApp(context);
        StatisticsManager.initializeStatistics(this);
    }

    public static String getResourceString(int id) {
        return context.getString(id);
    }
}
