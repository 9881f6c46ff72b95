/*
 * Shows the sign-in screen and starts a login from the entered email and password. onCreate binds
 * the widgets, fills the email from the local cache, sets the remember-me flag and applies the
 * current theme. A login is started by onClickLogin, either from the login button or from the
 * keyboard's Go action on the password field. onClickLogin checks the email, calls
 * LoginManager.login asynchronously behind a progress dialog, and on failure asks LoginService
 * whether an update is required before it shows the error. On success the member goes to
 * LoginUtilities.checkOrganizationAndContinueLogin, which picks the organization and opens the
 * next screen.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.LoginService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.R;

public class LoginActivity extends AppCompatActivityExtension {
    private EditText emailEditText;
    private EditText passwordEditText;
    private CheckBox rememberMeCheckbox;
    private Button loginButton;
    private Button forgotPasswordButton;
    private Button signUpButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before the superclass setup and before the layout is inflated, so
        // the screen is built in that orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        emailEditText = findViewById(R.id.emailEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        rememberMeCheckbox = findViewById(R.id.rememberMeCheckbox);
        loginButton = findViewById(R.id.loginButton);
        forgotPasswordButton = findViewById(R.id.buttonForgotPassword);
        signUpButton = findViewById(R.id.signUpButton);

        // The checkbox is checked here before its listener is attached, so this call does not
        // reach the listener; the cache is therefore set to true directly, keeping the stored flag
        // in step with the box even if the user never touches it.
        rememberMeCheckbox.setChecked(true);
        LocalCacheManager.setRememberMe(true);

        rememberMeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LocalCacheManager.setRememberMe(isChecked);
            }
        });

        // The field is pre-filled with whatever email the cache holds, so the user need not retype
        // it.
        emailEditText.setText(LocalCacheManager.getEmail());

        // Go on the password field runs the same path as tapping the login button.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // A null key event comes from the soft keyboard action, and a hardware Enter
                    // sends both a down and an up event. Accepting only the down event starts a
                    // single login per press, and returning true consumes the action.
                    if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        onClickLogin(loginButton);
                        return true;
                    }
                }

                // Any other action returns false and keeps its default editor handling.
                return false;
            }
        });

        applyTheme();
    }

    /**
     * Reads ThemeManager.currentTheme once, so it only reflects a theme that was set before
     * onCreate reaches this call.
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        emailEditText.setTextColor(theme.darkTextColor);
        passwordEditText.setTextColor(theme.darkTextColor);
        rememberMeCheckbox.setTextColor(theme.darkTextColor);
        rememberMeCheckbox.setHighlightColor(theme.accentColor);

        loginButton.setBackgroundColor(theme.accentColor);
        forgotPasswordButton.setTextColor(theme.accentColor);
        signUpButton.setTextColor(theme.accentColor);

        setBarColorsForTheme(theme);
    }

    /**
     * An invalid email shows a dialog with the entered text formatted into the invalid_email
     * string and returns before any network call or progress dialog. Otherwise the dialog below
     * stays up until the login callback runs.
     */
    public void onClickLogin(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (!ApiUtilities.isValidEmail(emailEditText.getText().toString())) {
            builder.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null)
                    .setMessage(String.format(AppContext.getResourceString(R.string.invalid_email),
                            emailEditText.getText().toString()))
                    .show();
            return;
        }

        // The progress dialog is indeterminate, and the first thing the callback does is close it
        // on every outcome.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Please Wait",
                "Logging in...", true);
        LoginManager.login(
                emailEditText.getText().toString(),
                passwordEditText.getText().toString(), 0,
                new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member member, ApiServiceErrorInfo error) {
                        progressDialog.dismiss();
                        progressDialog.hide();

                        // On any login error the version check runs first. If it reports that an
                        // update is required, its message is shown and OK ends the process. If the
                        // check returns no model, which includes its own failure since
                        // versionError is not read, the original login error is shown.
                        if (error != null) {
                            // Check if update required
                            LoginService.checkVersion(new ApiServiceCallback<CheckVersionModel>() {
                                @Override
                                public void result(CheckVersionModel checkVersionModel, ApiServiceErrorInfo versionError) {
                                    if (checkVersionModel != null &&
                                            checkVersionModel.isUpdateRequired) {
                                        AlertDialog.Builder builder =
                                                new AlertDialog.Builder(LoginActivity.this);
                                        builder.setTitle(AppContext.appName)
                                                .setPositiveButton(android.R.string.ok,
                                                        new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        System.exit(0);
                                                    }
                                                }).setMessage(checkVersionModel.message).show();
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                        builder.setTitle(AppContext.appName);
                                        builder.setMessage(error.errorMessage);
                                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Only the error code invalid_not_registered leads
                                                // anywhere: it opens sign-up with the typed email in
                                                // the Email extra. For any other code, OK just
                                                // closes the dialog.
                                                if (error.errorCode.equals("invalid_not_registered")) {
                                                    Intent signUpIntent = new Intent(LoginActivity.this,
                                                            SignUpActivity.class);
                                                    signUpIntent.putExtra("Email",
                                                            emailEditText.getText().toString());
                                                    startActivity(signUpIntent);
                                                }
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                            });

                            return;
                        }

                        // With no error and no member the method returns quietly, and the progress
                        // dialog is already closed.
                        if (member == null) {
                            return;
                        }

                        // The activity is passed both as the activity and as the context. The null
                        // intent means the main tab screen opens with a fresh intent rather than a
                        // copy.
                        LoginUtilities.checkOrganizationAndContinueLogin(member, LoginActivity.this,
                                LoginActivity.this, null);
                    }
                }
        );
    }

    /**
     * Opens the forgot-password screen on top of this one without finishing it.
     */
    public void onClickForgetPassword(View view) {
        Intent myIntent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(myIntent);
    }

    /**
     * Opens sign-up with no email extra, unlike the path taken after an invalid_not_registered
     * error.
     */
    public void onClickSignUp(View view) {
        Intent myIntent = new Intent(this, SignUpActivity.class);
        startActivity(myIntent);
    }
}
