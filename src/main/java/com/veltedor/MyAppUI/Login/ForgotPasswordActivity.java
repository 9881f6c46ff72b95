/*
 * Lets a user ask for a password reset by email. onCreate locks portrait orientation, loads the
 * layout and colours the email field and send button from the current theme. onClickSend checks
 * the address locally, then calls LoginManager.forgotPassword while a progress dialog is showing.
 * One AlertDialog.Builder is reused for whichever message results, whether that is the
 * invalid-address, error or success message. Only on success does pressing OK finish the activity.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.R;

public class ForgotPasswordActivity extends AppCompatActivityExtension {
    private EditText emailEditText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate and before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        emailEditText = findViewById(R.id.editTextEmail);
        sendButton = findViewById(R.id.sendButton);

        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        emailEditText.setTextColor(theme.darkTextColor);
        sendButton.setBackgroundColor(theme.accentColor);
        setBarColorsForTheme(theme);
    }

    public void onClickSend(View view) {
        // Declared final so the callback below can reuse the same builder.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        String username = emailEditText.getText().toString();
        // An invalid address stops here with no network call. The typed text is put into the
        // invalid_email template through String.format.
        if (!ApiUtilities.isValidEmail(username)) {
            alert.setTitle(AppContext.appName)
                    .setPositiveButton(android.R.string.ok, null)
                    .setMessage(String.format(AppContext.getResourceString(R.string.invalid_email), username)).show();
            return;
        }

        // The last argument makes the dialog indeterminate, with no progress value.
        final ProgressDialog progress = ProgressDialog.show(this, "Please Wait", "Loading...", true);
        LoginManager.forgotPassword(username, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                // The progress dialog is hidden before either outcome is shown.
                progress.hide();
                // The server's error text is shown as is, and the activity stays open so the user
                // can try again.
                if (error != null) {
                    alert.setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(error.errorMessage).show();
                } else {
                    alert.setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The activity ends only after the user presses OK on the
                                    // success message.
                                    finish();
                                }
                            })
                            .setMessage(String.format(AppContext.getResourceString(R.string.forgot_password_success), username)).show();
                }
            }
        });
    }
}
