package com.veltedor.MyAppUI.Utilities;

import android.content.Context;

/**
 * What LauncherUtilities needs to place the call or send the SMS once the permission is granted.
 */
public class PermissionData {
    public Context context;
    public String phoneNumber;

    public PermissionData(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }
}
