/*
 * Start screen for a signed-out user. onCreate loads the background and logo by resource name,
 * then getThemeAndCheckVersion waits for a network connection, fetches and applies the tenant
 * theme, and checks the app version. Unless an update is required, that leads to checkLoginStatus,
 * which logs in automatically with a cached refresh token. A push-notification intent can come as
 * the launching intent or as a local broadcast received while the activity is resumed. It is kept
 * in pushIntent and passed to LoginUtilities after a successful auto-login. Buttons open the login
 * and sign-up screens, and five quick taps on a view open an API environment prompt.
 */
package com.veltedor.MyAppUI.Login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.OrganizationTheme;
import com.veltedor.MyAppAPI.Services.LoginService;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class LoggedOutActivity extends AppCompatActivity {
    private FrameLayout backgroundFrameLayout;
    private FrameLayout frameLayoutSignUpBackground;
    private ImageView logoImageView;
    private ImageView backgroundImageView;
    private Button signUpButton;
    private Button signInWithEmailButton;

    /**
     * clickCount and startMillis track a burst of taps for onClickView; a startMillis of 0 means
     * no burst has started.
     */
    private int clickCount = 0;
    private long startMillis = 0;
    /**
     * The most recent push intent; a later one replaces an earlier one.
     */
    private Intent pushIntent;

    /**
     * The receiver only stores the intent. It is registered in onResume and unregistered in
     * onPause, so broadcasts that arrive while paused are not kept.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pushIntent = intent;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Set before the content view is inflated, so the layout uses the no-action-bar theme.
        setTheme(R.style.MyAppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_out);      
        backgroundFrameLayout = findViewById(R.id.frameLayoutLoginBackground);
        frameLayoutSignUpBackground = findViewById(R.id.frameLayoutSignUpBackground);
        backgroundImageView = findViewById(R.id.imageViewLoginBackground);
        logoImageView = findViewById(R.id.logoImageView);
        signUpButton = findViewById(R.id.signUpButton);
        signInWithEmailButton = findViewById(R.id.signInWithEmailButton);

        // Drawables are looked up by resource name through ResourceHelper.
        Drawable backgroundImage = ResourceHelper.getDrawable("main_background_image");
        backgroundImageView.setImageDrawable(backgroundImage);

        Drawable logo = ResourceHelper.getDrawable("org_logo_white");
        logoImageView.setImageDrawable(logo);

        getThemeAndCheckVersion();

        // A launching intent with this action is kept, so its push data is available after
        // auto-login.
        if (getIntent().getAction() != null &&
                getIntent().getAction().equals("push_notification_click_action")) {
            pushIntent = getIntent();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but singleUse with a fixed id makes the library show the overlay
        // only once for that id.
        showHelpOverlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prompts the user to install or update Google Play services when the device needs it.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        // Registered for "PushNotificationReceived" broadcasts only while the activity is resumed.
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(pushReceiver, new IntentFilter("PushNotificationReceived"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        backgroundFrameLayout.setBackgroundColor(theme.overlayColor);
    }

    /**
     * When offline, applies the current theme and polls every 2000 ms with a dialog showing. Once
     * online it hides the dialog and re-enters this method. Each poll reschedules itself only
     * while offline, so only one runnable is pending at a time, and stops once the activity is
     * destroyed.
     */
    private void getThemeAndCheckVersion() {
        if (!ApiUtilities.isNetworkAvailable()) {
            // Applies whatever theme is current, so the background colour is set while the app
            // waits for a connection.
            applyTheme();
            final ProgressDialog progress = ProgressDialog.show(LoggedOutActivity.this, "Please Wait", "Awaiting Internet connection...", true);
            final Handler timerHandler = new Handler();
            Runnable timerRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }

                    if (!ApiUtilities.isNetworkAvailable()) {
                        timerHandler.postDelayed(this, 2000);
                        return;
                    }

                    progress.hide();
                    getThemeAndCheckVersion();
                }
            };
            timerHandler.postDelayed(timerRunnable, 2000);
            return;
        }

        // Whatever the outcome, the theme is set (a null theme passes null colours), applyTheme
        // runs, and the version check follows without looking at errorInfo.
        OrganizationService.getTenantTheme(new ApiServiceCallback<OrganizationTheme>() {
            @Override
            public void result(OrganizationTheme theme, ApiServiceErrorInfo errorInfo) {
                ThemeManager.setCurrentThemeFromDictionary(theme == null ? null : theme.colors);
                LoggedOutActivity.this.applyTheme();
                LoginService.checkVersion(new ApiServiceCallback<CheckVersionModel>() {
                    @Override
                    public void result(final CheckVersionModel model, ApiServiceErrorInfo errorInfo) {
                        // A null model ends the chain here, with no update dialog and no
                        // auto-login.
                        if (model == null) {
                            return;
                        }

                        // With neither flag set, auto-login starts at once. Recommended adds Not
                        // now, and both Update and Not now continue to auto-login. Required alone
                        // gives a dialog with only Update that cannot be cancelled, and pressing
                        // Update hides the sign-up and sign-in controls. If both flags are true,
                        // Update hides the controls and Not now continues to auto-login.
                        if (!model.isUpdateRequired && !model.isUpdateRecommended) {
                            LoggedOutActivity.this.checkLoginStatus();
                            return;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(LoggedOutActivity.this);
                        builder.setTitle(AppContext.appName)
                                .setMessage(model.message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.update, (dialog, which) -> {
                                    // Open the store listing after a 2 second delay
                                    new Handler().postDelayed(() -> {
                                        try {
                                            // Tries the store app's scheme first; if no activity
                                            // handles it, the catch opens the store's web page for
                                            // the same package.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppContext.context.getPackageName()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException anfe) {

                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppContext.context.getPackageName()));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(intent);
                                        }
                                    }, 2000);

                                    // Runs at once, not after the 2 second delay, so auto-login
                                    // can start before the store opens.
                                    if (!model.isUpdateRequired) {
                                        LoggedOutActivity.this.checkLoginStatus();
                                    } else {
                                        LoggedOutActivity.this.frameLayoutSignUpBackground.setVisibility(View.GONE);
                                        LoggedOutActivity.this.signInWithEmailButton.setVisibility(View.GONE);
                                    }
                                });

                        if (model.isUpdateRecommended) {
                            builder.setNegativeButton(R.string.not_now, (dialog, which) -> LoggedOutActivity.this.checkLoginStatus());
                        }

                        builder.show();
                    }
                });
            }
        });
    }

    private void checkLoginStatus() {
        // Auto-login needs both a non-empty cached refresh token and remember-me set. Otherwise
        // the user stays on this screen to sign in by hand.
        if (LocalCacheManager.getRefreshToken().isEmpty() || !LocalCacheManager.getRememberMe()) {
            return;
        }

        // If a refresh token is cached, use it to log in automatically
        final ProgressDialog progressDialog = ProgressDialog.show(LoggedOutActivity.this, "Please Wait", "Attempting to auto-login...", true);
        LoginManager.loginWithRefreshToken(0, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo errorInfo) {
                progressDialog.dismiss();
                // Any null member shows the expired message, whatever the error info says.
                if (member == null) {
                    new AlertDialog.Builder(LoggedOutActivity.this)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage("Oops! It’s been too long - the auto-login validation has expired. Please login again using your email and password.").show();
                    return;
                } else {

                    // pushIntent is null unless a push arrived as the launching intent or as a
                    // broadcast while resumed.
                    LoginUtilities.getOrganizationsAndNavigate(member, LoggedOutActivity.this, LoggedOutActivity.this, pushIntent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    //
    // Handlers
    //

    public void onClickLoginWithEmail(View view) {
        Intent intent = new Intent(LoggedOutActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    public void onClickSignUp(View view) {
        Intent intent = new Intent(LoggedOutActivity.this, SignUpActivity.class);
        startActivity(intent);
    }

    /**
     * The window is measured from the first tap. With taps at 0, 1, 2, 2.5 and 2.9 s, the first
     * sets the count to 1, the next three raise it to 4 and return, and the fifth reaches 5 and
     * prompts. More taps inside the window prompt again at 6, 7 and so on. A tap more than 3000 ms
     * after the first starts a new burst at 1.
     */
    public void onClickView(View view) {
        long millis = System.currentTimeMillis();
        if (startMillis == 0 || millis - startMillis > 3000) {
            startMillis = millis;
            clickCount = 1;
        } else {
            if (++clickCount < 5) {
                return;
            }

            SelectApiEnvironment.promptUser(LoggedOutActivity.this);
        }
    }

    private void showHelpOverlay() {
        new MaterialShowcaseView.Builder(this)
                .setTarget(this.signUpButton)
                .setDismissOnTouch(true)
                .setContentText(AppContext.getResourceString(R.string.sign_up_help_overlay))
                .singleUse("LoggedOutActivity.SignUpButton2")
                .show();
    }
}
