/*
 * Starts system activities for URLs, phone calls, SMS and email. openUrl(String) normalises the
 * text to a Uri and passes it to openUrl(Uri), which reports failure as false instead of throwing.
 * callNumber asks for confirmation first. When the context can handle permission requests, the
 * call waits for CALL_PHONE, and a fresh LauncherUtilities receives permissionGranted with a
 * PermissionData holding the context and number. Other contexts call startPhoneIntent directly.
 */
package com.veltedor.MyAppUI.Utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.R;

public class LauncherUtilities implements PermissionsHelper.PermissionRequestor {

    public static boolean openUrl(Context context, String url) {
        if (!url.startsWith("http") && !url.startsWith("mailto")) {
            url = "https://" + url;
        }
        Uri uri = Uri.parse(url);
        return openUrl(context, uri);
    }

    public static boolean openUrl(Context context, Uri uri) {

        Intent intent;
        try {
            // Opaque URIs such as mailto: have no path
            String path = uri.getPath();
            // The check is case-sensitive. A matching path gets an explicit PDF MIME type so a PDF
            // viewer handles it, and NO_HISTORY keeps that viewer out of the back stack.
            if (path != null && path.endsWith(".pdf")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    public static void callNumber(final Context context, final String rawPhoneNumber) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.call)
                .setMessage(rawPhoneNumber)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only a context that implements PermissionRequestHandler goes through the
                        // permission request. Any other context places the call immediately.
                        if (context instanceof PermissionsHelper.PermissionRequestHandler) {
                            String permission = android.Manifest.permission.CALL_PHONE;
                            // The context and number travel as metadata so that permissionGranted
                            // can start the call later, after the permission is granted.
                            PermissionData permissionData = new PermissionData(context, rawPhoneNumber);
                            ((PermissionsHelper.PermissionRequestHandler)context).requestPermissions(new String[] { permission }, PermissionsHelper.REQUEST_CALL_PHONE_PERMISSION_CODE, new LauncherUtilities(), permissionData);
                        } else {
                            startPhoneIntent(context, rawPhoneNumber);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void sendSms(Context context, String rawPhoneNumber) {
        // SMS is started directly here, with no permission request.
        startSmsIntent(context, rawPhoneNumber);
    }


    private static void startPhoneIntent(Context context, String rawPhoneNumber) {
        // Turn an extension marker into a dial pause followed by '#'
        final String phoneNumber = rawPhoneNumber.replace(" x", "," + Uri.encode("#"));
        // ACTION_CALL dials straight away without user input, so it needs the CALL_PHONE
        // permission.
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
        context.startActivity(phoneIntent);
    }

    private static void startSmsIntent(Context context, String rawPhoneNumber) {
        Uri smsTo = Uri.parse("smsto:" + rawPhoneNumber);
        // SENDTO with an smsto: URI opens a messaging app with the number filled in.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsTo);
        context.startActivity(smsIntent);
    }

    public static void email(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The chooser lets the user pick which app sends the email.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email_chooser)));
    }

    /**
     * Pass this as the requesting object when requesting permissions. That way we use the same logic across different locations and just invoke the call or text.
     */
    @Override
    public void permissionGranted(int requestCode, Object metadata) {
        // Both the request code and the metadata type must match. Any other combination is
        // ignored.
        if (requestCode == PermissionsHelper.REQUEST_CALL_PHONE_PERMISSION_CODE && metadata instanceof  PermissionData) {
            PermissionData permissionData = (PermissionData)metadata;
            startPhoneIntent(permissionData.context, permissionData.phoneNumber);
        } else if (requestCode == PermissionsHelper.REQUEST_SMS_PERMISSION_CODE && metadata instanceof PermissionData) {
            PermissionData permissionData = (PermissionData)metadata;
            startSmsIntent(permissionData.context, permissionData.phoneNumber);
        }
    }
}
