/*
 * Lets the user switch the API environment after entering a code. promptUser shows a text field,
 * and only an exact match of a fixed string opens the environment list. Picking an entry stores
 * that environment name in ApiConstants.Services and logs the user out.
 */
package com.veltedor.MyAppUI.Login;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LoginManager;

class SelectApiEnvironment {
    static void promptUser(final Activity activity) {
        // Prompt for the security code
        final EditText textCode = new EditText(activity);

        (new AlertDialog.Builder(activity))
                .setTitle("Enter Code")
                .setMessage("Please enter the security code.")
                .setView(textCode).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The comparison is exact and case-sensitive, and a mismatch closes the dialog
                // without any message.
                if (!textCode.getText().toString().equals("SECURITY_CODE_PLACEHOLDER")) {
                    return;
                }

                selectEnvironment(activity);
            }
        })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private static void selectEnvironment(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Please select the API to use. Current API is - " + ApiConstants.Services.getApiEnvironment());
        // The labels double as the stored environment names. Any current value not matched below
        // preselects Production at index 0; for example, Test preselects index 2.
        final String[] items = new String[] {"Production", "Staging", "Test", "MacDebug"};

        int selectedItem = 0;
        if (ApiConstants.Services.getApiEnvironment().equals("MacDebug")) {
            selectedItem = 3;
        } else if (ApiConstants.Services.getApiEnvironment().equals("Test")) {
            selectedItem = 2;
        } else if (ApiConstants.Services.getApiEnvironment().equals("Staging")) {
            selectedItem = 1;
        }

        builder.setNegativeButton("Cancel", null);

        // A tap applies the choice immediately, with no confirm step. The item index selects the
        // name from items, then the user is logged out and the dialog closes.
        builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                ApiConstants.Services.setApiEnvironment(items[item]);
                LoginManager.logOut();
                dialog.dismiss();
            }

        });
        builder.show();
    }
}
