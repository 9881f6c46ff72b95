/*
 * Runs the sign-up screen. It binds the form views, pre-fills the email from the launching intent
 * and asks OrganizationService whether registration codes are allowed. The answer sets the
 * visibility of authorizedMemberLayout, which later decides which fields are validated and which
 * LoginManager call is made. onClickSignUp checks the input in a fixed order, then hands either
 * API callback to handleRegistrationResponse, which shows an error or a status message and then
 * leads to LoginActivity. The remaining click handlers open an email chooser or show bundled HTML
 * pages in a WebFragment.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.SimpleRegisterResult;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.R;

public class SignUpActivity extends AppCompatActivityExtension {

    /**
     * Holds the registration code; it is only read while authorizedMemberLayout is visible.
     */
    private EditText registrationCodeEditText;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText phoneNumberEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private TextView mustBeMemberTextView;
    private TextView requestGuestLoginTextView;
    private Button signUpButton;
    private Button requestGuestLoginButton;
    private Button buttonPrivacyPolicy;
    private Button buttonTermsOfService;
    /**
     * Its visibility is the flag that onClickSignUp reads to choose between the full-member and
     * the simple registration path.
     */
    private LinearLayout authorizedMemberLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locks the screen to portrait; this is requested before super.onCreate and before the
        // layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        authorizedMemberLayout = findViewById(R.id.authorizedMemberLayout);
        // Stays hidden until the allowsAuthorizationCode callback answers, so a sign-up tapped
        // before then takes the simple registerUser path and skips the code and name checks.
        authorizedMemberLayout.setVisibility(View.GONE);
        registrationCodeEditText = findViewById(R.id.registrationCodeEditText);
        firstNameEditText = findViewById(R.id.firstNameEditText);
        lastNameEditText = findViewById(R.id.lastNameEditText);
        phoneNumberEditText = findViewById(R.id.phoneNumberEditText);
        emailEditText = findViewById(R.id.editTextEmail);
        passwordEditText = findViewById(R.id.editTextPassword);
        confirmPasswordEditText = findViewById(R.id.editTextConfirmPassword);
        mustBeMemberTextView = findViewById(R.id.mustBeMemberTextView);
        requestGuestLoginTextView = findViewById(R.id.requestGuestLoginTextView);
        signUpButton = findViewById(R.id.buttonSignUp);
        requestGuestLoginButton = findViewById(R.id.requestGuestLoginButton);
        buttonPrivacyPolicy = findViewById(R.id.buttonPrivacyPolicy);
        buttonTermsOfService = findViewById(R.id.buttonTermsOfService);
        Bundle extras = getIntent().getExtras();
        // Pre-fills the field only when the caller passed a non-null "Email" extra; otherwise the
        // field keeps its layout default.
        if (extras != null && extras.getString("Email") != null) {
            emailEditText.setText(extras.getString("Email"));
        }
        String contactEmail = AppContext.getResourceString(R.string.request_guest_login_email);
        requestGuestLoginTextView.setVisibility(View.GONE);
        // Shows the guest-login button only when the request_guest_login_email resource is
        // non-empty, because onClickRequestGuestLogin sends to that address; the explanatory text
        // view starts hidden either way.
        requestGuestLoginButton.setVisibility(contactEmail.isEmpty() ? View.GONE : View.VISIBLE);
        applyTheme();
        checkForAuthorizationCodeTenant();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        firstNameEditText.setTextColor(theme.darkTextColor);
        lastNameEditText.setTextColor(theme.darkTextColor);
        phoneNumberEditText.setTextColor(theme.darkTextColor);
        emailEditText.setTextColor(theme.darkTextColor);
        passwordEditText.setTextColor(theme.darkTextColor);
        confirmPasswordEditText.setTextColor(theme.darkTextColor);
        signUpButton.setBackgroundColor(theme.accentColor);
        requestGuestLoginButton.setTextColor(theme.accentColor);
        buttonPrivacyPolicy.setTextColor(theme.accentColor);
        buttonTermsOfService.setTextColor(theme.accentColor);
        this.setBarColorsForTheme(theme);
    }

    /**
     * Makes an asynchronous query; the result arrives in the callback, which toggles the member
     * section and resets the must-be-member text.
     */
    private void checkForAuthorizationCodeTenant() {
        OrganizationService.allowsAuthorizationCode(new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean serviceResults, ApiServiceErrorInfo error) {
                // A true result reveals the code, name and phone section; a false result hides it
                // again.
                authorizedMemberLayout.setVisibility((serviceResults ? View.VISIBLE : View.GONE));
                mustBeMemberTextView.setText(getString(R.string.must_be_member));
                if (serviceResults) {
                    registrationCodeEditText.requestFocus();
                    requestGuestLoginTextView.setVisibility(View.GONE);
                    // When codes are allowed, only the guest button's label is rewritten with the
                    // app name; its visibility stays as onCreate set it.
                    requestGuestLoginButton.setText(String.format(getString(R.string.contact_email), AppContext.appName));
                }
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure, so the user sees one alert at a
     * time. The code and name checks apply only in member mode, and the phone number is optional:
     * an empty field passes, but any text must pass isValidPhoneNumber.
     */
    public void onClickSignUp(View v) {
        // This single builder serves both the validation alerts and the final response alert
        // passed to handleRegistrationResponse.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (this.authorizedMemberLayout.getVisibility() == View.VISIBLE) {
            if (this.registrationCodeEditText.getText().toString().isEmpty()) {
                alert.setTitle(getString(R.string.app_name))
                        .setPositiveButton(android.R.string.ok, null).setMessage(R.string.enter_valid_registration_code)
                        .show();
                return;
            }
            if (this.firstNameEditText.getText().toString().isEmpty() || this.lastNameEditText.getText().toString().isEmpty()) {
                alert.setTitle(getString(R.string.app_name))
                        .setPositiveButton(android.R.string.ok, null).setMessage(R.string.enter_valid_first_and_last_name)
                        .show();
                return;
            }
        }
        final String email = emailEditText.getText().toString();
        if (!ApiUtilities.isValidEmail(email)) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null)
                    .setMessage(String.format(getString(R.string.invalid_email), emailEditText.getText().toString()))
                    .show();
            return;
        }
        String phoneNumber = phoneNumberEditText.getText().toString();
        if (phoneNumber.length() > 0 && !ApiUtilities.isValidPhoneNumber(phoneNumber)) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null)
                    .setMessage(R.string.invalid_phone)
                    .show();
            return;
        }
        // The mismatch check runs before the empty check, so two empty fields pass here and are
        // then rejected as an invalid password.
        if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null)
                    .setMessage(R.string.passwords_do_not_match)
                    .show();
            return;
        }
        if (this.passwordEditText.getText().toString().isEmpty()) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null)
                    .setMessage(R.string.invalid_password).show();
            return;
        }
        // Indeterminate dialog shown only after all checks pass; handleRegistrationResponse hides
        // it on both the success and the error path.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), getString(R.string.loading), true);
        // Uses the same visibility flag as the validation, so the fields that were checked are the
        // ones sent.
        if (this.authorizedMemberLayout.getVisibility() == View.VISIBLE) {
            LoginManager.registerAndAddUser(email,
                    this.firstNameEditText.getText().toString(),
                    this.lastNameEditText.getText().toString(),
                    this.phoneNumberEditText.getText().toString(),
                    this.passwordEditText.getText().toString(),
                    this.registrationCodeEditText.getText().toString(),
                    new ApiServiceCallback<Member>() {
                        @Override
                        public void result(Member serviceResults, ApiServiceErrorInfo error) {
                            // A null member yields a null status, which handleRegistrationResponse
                            // receives along with the error.
                            handleRegistrationResponse(alert, progressDialog, email, error, (serviceResults == null ? null : serviceResults.registerStatus));
                        }
                    });

        } else {
            LoginManager.registerUser(email,
                    this.passwordEditText.getText().toString(),
                    new ApiServiceCallback<SimpleRegisterResult>() {
                        @Override
                        public void result(SimpleRegisterResult serviceResults, ApiServiceErrorInfo error) {
                            // Maps the simple result the same way as the member result, so both
                            // paths share one handler.
                            handleRegistrationResponse(alert, progressDialog, email, error, (serviceResults == null ? null : serviceResults.registerStatus));
                        }
                    });
        }
    }

    private void handleRegistrationResponse(AlertDialog.Builder alert, ProgressDialog progressDialog, String email, ApiServiceErrorInfo error, String results) {
        // Hides the progress dialog first so it cannot cover the alert that follows.
        progressDialog.hide();
        if (error != null) {
            alert.setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null).setMessage(error.errorMessage).show();
        } else {
            // The email is cached only on success, not when an error is reported.
            LocalCacheManager.setEmail(email);
            alert.setTitle(AppContext.appName)
                    .setMessage(String.format(results, email))
                    .setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
                        Intent intent = new Intent(this, com.veltedor.MyAppUI.Login.LoginActivity.class);
                        startActivity(intent);
                    }).show();
        }
    }

    /**
     * Opens a chooser limited to email-capable apps by the message/rfc822 type. EXTRA_EMAIL must
     * be a String array, and when no app can handle the intent a toast is shown instead of
     * crashing.
     */
    public void onClickRequestGuestLogin(View v) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { AppContext.getResourceString(R.string.request_guest_login_email) });
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.request_app_login));
        email.putExtra(Intent.EXTRA_TEXT, "");
        try {
            startActivity(Intent.createChooser(email, getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SignUpActivity.this, R.string.no_email_clients_installed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces whatever fragment is in more_frame_placeholder with the bundled privacy page; the
     * back-stack entry lets Back return to the form.
     */
    public void onClickPrivacyPolicy(View v) {

        WebFragment fragment = new WebFragment();
        fragment.urlString = "file:///android_asset/PrivacyPolicy.html";

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.more_frame_placeholder, fragment, fragment.toString())
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(fragment.toString()).commit();
    }

    /**
     * Adds the terms page on top of any fragment already in more_frame_placeholder instead of
     * replacing it, and puts it on the back stack so Back removes it.
     */
    public void onClickTerms(View v) {

        WebFragment fragment = new WebFragment();
        fragment.urlString = "file:///android_asset/TermsOfService.html";

        getSupportFragmentManager().beginTransaction()
                .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(fragment.toString()).commit();
    }
}
