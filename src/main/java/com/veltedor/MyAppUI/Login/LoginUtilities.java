/*
 * Finishes a login once the member is known by choosing an organization, applying its theme and
 * opening the next screen, then loading the product and setting up push notifications.
 * checkOrganizationAndContinueLogin starts from the cached organization id. With no id, or when
 * loading that organization fails, getOrganizationsAndNavigate fetches the member's organizations
 * and branches on how many come back: none logs out, several go to a selection screen, and one is
 * themed and used after a refresh-token login. showWelcomeOrContentScreen stores the organization,
 * starts the product and push setup asynchronously and at once opens either the welcome screen or
 * the main tabs. An optional intent is carried forward by copying it and replacing only its target
 * class.
 */
package com.veltedor.MyAppUI.Login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.PushNotifications.MyAppFirebaseMessagingService;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.List;
import java.util.Map;

public class LoginUtilities {

    /**
     * An organization id of 0 is treated as none cached. Any other id is loaded, and a load error
     * falls back to asking for the list.
     */
    public static void checkOrganizationAndContinueLogin(final Member member, final AppCompatActivity activity,
                                                         final Context context, final Intent intentToLaunchAfterLogin) {
        // if no organization set, let's ask the user which one they should login as
        if (LocalCacheManager.getOrganizationId() == 0) {
            getOrganizationsAndNavigate(member, activity, context, intentToLaunchAfterLogin);
        } else {
            OrganizationManager.getOrganization(false, null, new ApiServiceCallback<Organization>() {
                @Override
                public void result(Organization organization, ApiServiceErrorInfo error) {
                    if (error != null) {
                        // Need to select an organization
                        getOrganizationsAndNavigate(member, activity, context, intentToLaunchAfterLogin);
                        return;
                    }

                    finalizeLoginWithSelectedOrg(organization, activity, intentToLaunchAfterLogin);
                }
            });
        }
    }

    /**
     * The organization must be non-null. A missing theme or colour map passes null to
     * ThemeManager.
     */
    private static void finalizeLoginWithSelectedOrg(Organization organization,
                                                     AppCompatActivity activity, Intent intentToLaunchAfterLogin) {
        // Apply the organization's theme and continue to the next screen
        Map<String, String> themeColors = organization.theme == null ? null : organization.theme.colors;
        ThemeManager.setCurrentThemeFromDictionary(themeColors);
        showWelcomeOrContentScreen(activity, organization, intentToLaunchAfterLogin);
    }

    /**
     * Every branch closes the progress dialog before it shows a message or a screen. In the
     * single-organization branch this happens only when the refresh-token call returns.
     */
    public static void getOrganizationsAndNavigate(final Member member, final AppCompatActivity activity,
                                                   final Context context, final Intent intentToLaunchAfterLogin) {
        // Fetch the member's organizations and navigate depending on how many there are

        final ProgressDialog progress = ProgressDialog.show(context, "Please Wait",
                "Finishing login...", true);
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(List<Organization> organizations, ApiServiceErrorInfo error) {
                // A null or empty error message is replaced with a generic text, so the dialog
                // never shows a blank message.
                if (error != null) {
                    progress.dismiss();
                    progress.hide();
                    (new AlertDialog.Builder(context)).setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setMessage(ApiUtilities.isStringNullOrEmpty(error.errorMessage) ?
                                    "Error getting organization" :
                                    error.errorMessage)
                            .show();
                    return;
                }

                // A null or empty list logs the member out, and the message fills the
                // no_organizations string with the organization_type string.
                if (organizations == null || organizations.size() == 0) {
                    progress.dismiss();
                    progress.hide();
                    LoginManager.logOut();
                    (new AlertDialog.Builder(context)).setTitle(AppContext.appName).setPositiveButton(android.R.string.ok, null)
                            .setMessage(String.format(AppContext.getResourceString(R.string.no_organizations), AppContext.getResourceString(R.string.organization_type)))
                            .show();
                    return;
                }

                // With more than one organization, the whole list goes to the selection screen as
                // JSON under the key read from intent_select_organization. A supplied intent is
                // copied with its other contents and only its class is changed.
                if (organizations.size() > 1) {
                    progress.dismiss();
                    progress.hide();

                    Intent organizationIntent;
                    if (intentToLaunchAfterLogin == null) {
                        organizationIntent = new Intent(activity, WelcomeSelectActivity.class);
                    } else {
                        organizationIntent = new Intent(intentToLaunchAfterLogin).setClass(activity, WelcomeSelectActivity.class);
                    }

                    organizationIntent.putExtra(context.getString(R.string.intent_select_organization),
                                    (new Gson()).toJson(organizations));

                    activity.startActivity(organizationIntent);
                    return;
                }

                // From here the list holds exactly one organization, which is used without a
                // prompt.
                final Organization organization = organizations.get(0);

                // Apply the theme of the only organization
                Map<String, String> themeColors = organization.theme != null ? organization.theme.colors : null;
                ThemeManager.setCurrentThemeFromDictionary(themeColors);

                // The refresh-token login is scoped to this organization's id. Its member and
                // error are ignored, so navigation continues whether or not it succeeded.
                LoginManager.loginWithRefreshToken(organization.id, new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member member, ApiServiceErrorInfo error) {
                        progress.dismiss();
                        progress.hide();
                        showWelcomeOrContentScreen(activity, organization, intentToLaunchAfterLogin);
                    }
                });
            }
        });
    }

    /**
     * Stores the organization before the product request starts. The screen opened at the end is
     * started at once and does not wait for that request.
     */
    public static void showWelcomeOrContentScreen(final AppCompatActivity activity,
                                                  Organization organization, Intent intentToLaunchAfterLogin) {
        OrganizationManager.setOrganization(organization);

        // Load the product, then refresh the member and register for push notifications
        OrganizationService.getProduct(new ApiServiceCallback<Product>() {
            @Override
            public void result(Product product, ApiServiceErrorInfo error) {
                // A failed request leaves product null, and it is stored and passed on as it is.
                OrganizationManager.product = product;

                // The member is refreshed with nothing done with the result.
                MembersManager.getMember(new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member member, ApiServiceErrorInfo error) {
                        // Result is not used
                    }
                }, null);

                // Ask for notification permission on Android 13 and later
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, 0b01100101);
                    }
                }
                registerWithNotificationHub(activity, product);
                // The channel setup runs even when registration returned false because Play
                // services were missing.
                MyAppFirebaseMessagingService.createChannelAndHandleNotifications(activity.getApplicationContext());
            }
        });

        Context context = activity.getApplicationContext();
        // The cached flag is looked up by the organization id as a string. When it is false the
        // welcome screen gets the organization as JSON; when it is true the main tabs open, using
        // a copy of the supplied intent if there is one.
        if (!LocalCacheManager.getShowWelcomeScreen(String.valueOf(organization.id))) {
            Intent welcomeIntent = new Intent(context, WelcomeOrganizationActivity.class);
            welcomeIntent.putExtra(context.getString(R.string.intent_welcome_organization),
                    (new Gson()).toJson(organization));
            activity.startActivity(welcomeIntent);
        } else {
            Intent mainIntent = intentToLaunchAfterLogin == null ? new Intent(context, MainTabBarActivity.class) :
                    new Intent(intentToLaunchAfterLogin).setClass(context, MainTabBarActivity.class);
            activity.startActivity(mainIntent);
        }
    }

    /**
     * Hands a new messaging token straight to the push notification manager.
     */
    public static void fcmRegistrationComplete(String token) {
        PushNotificationManager.updatePnsToken(token);
    }

    /**
     * Request code the Play services error dialog reports back to the activity when it finishes.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // Returns false when Google Play services are not available.
    public static boolean registerWithNotificationHub(final AppCompatActivity activity, Product product) {
        // The notification channel is set up before the availability check, so it exists even when
        // this method returns false.
        Context context = activity.getApplicationContext();
        MyAppFirebaseMessagingService.createChannelAndHandleNotifications(context);


        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            // A dialog is shown only for errors the user can resolve. Every other failure just
            // returns false.
            if (googleAPI.isUserResolvableError(result)) {
                Dialog errorDialog = googleAPI.getErrorDialog(activity, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST);
                if (errorDialog != null) {
                    errorDialog.show();
                }
            }

            return false;
        }

        // Push notifications
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // getResult throws when the task failed or was cancelled. The catch drops that
                    // case, leaving the stored token unchanged.
                    if (!task.isComplete()) {
                        return;
                    }

                    try {
                        PushNotificationManager.updatePnsToken(task.getResult());
                    } catch (Exception ex) {
                        // Ignore failures to get the token.
                    }
                }
            });

        return true;
    }


}
