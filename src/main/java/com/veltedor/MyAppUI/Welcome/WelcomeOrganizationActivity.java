/*
 * Shows one organization's welcome screen and then moves on to the main tab screen. onCreate
 * decodes the organization from an intent extra and fills the text views at once, while
 * OrganizationManager loads the logo and background later through a callback. The current theme
 * colors the overlay and button, and a push notification intent that started the activity is kept
 * so onClickContinue can pass it on.
 */
package com.veltedor.MyAppUI.Welcome;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class WelcomeOrganizationActivity extends AppCompatActivityExtension {

    private View overlayView;
    private ImageAssetImageView imageViewBackground;
    private ImageView imageViewLogo;
    private TextView textViewOrganizationName;
    private TextView textViewTagLine;
    private TextView textViewDescription;
    private Button buttonContinue;
    
    private Organization organization;
    /**
     * Set only when the launching intent's action is push_notification_click_action; otherwise
     * null, and Continue builds a plain intent.
     */
    private Intent pushIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_organization);

        overlayView = findViewById(R.id.overlayView);
        imageViewBackground = findViewById(R.id.imageViewBackground);
        imageViewLogo = findViewById(R.id.imageViewLogo);
        textViewOrganizationName = findViewById(R.id.textViewOrganizationName);
        textViewTagLine = findViewById(R.id.textViewTagLine);
        textViewDescription = findViewById(R.id.textViewDescription);
        buttonContinue = findViewById(R.id.buttonContinue);

        // Fill in screen data
        String organizationJson = getIntent().getStringExtra(getString(R.string.intent_welcome_organization));
        // The extra holds the organization as JSON; Gson rebuilds it, and its numeric id is turned
        // into a string for the cache call.
        organization = new Gson().fromJson(organizationJson, Organization.class);
        String organizationId = String.valueOf(organization.id);
        LocalCacheManager.setShowWelcomeScreen(organizationId);
        textViewOrganizationName.setText(organization.name);
        textViewTagLine.setText(organization.tagLine);
        textViewDescription.setText(organization.shortDescription);

        // Load organization logo and background image
        OrganizationManager.getOrganizationImages(new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization data, ApiServiceErrorInfo error) {
                // With no data nothing is loaded and the logo and background stay as the layout
                // set them; the error argument is not inspected.
                if (data == null) { return; }
                // Glide decodes the logo as a bitmap, requested at 300 by 300; without a logo the
                // image view is left unchanged.
                if (data.logo != null)
                    GlideApp.with(getApplicationContext())
                            .asBitmap()
                            .load(data.logo.getAbsoluteUrlString(300, 300))
                            .into(imageViewLogo);
                // Without a welcome image the bundled drawable main_background_image is used, so a
                // loaded organization without its own image still gets a background.
                if (data.welcomeImage != null)
                    imageViewBackground.setAsset(data.welcomeImage, View.VISIBLE);
                else {
                    Drawable drawable = ResourceHelper.getDrawable("main_background_image");
                    imageViewBackground.setImageDrawable(drawable);
                }
            }
        });

        // Reads ThemeManager.currentTheme as it stands now; a theme changed later does not recolor
        // this screen.
        applyTheme();
        if (getIntent().getAction() != null && getIntent().getAction().equals("push_notification_click_action"))
            pushIntent = getIntent();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        overlayView.setBackgroundColor(theme.overlayColor);
        buttonContinue.setBackgroundColor(theme.accentColor);
    }

    public void onClickContinue(View sender) {
        // new Intent(pushIntent) copies the push intent's action and extras, and setClass points
        // it at MainTabBarActivity, so the notification data reaches the tab screen; this activity
        // is not finished here.
        Intent tabIntent = pushIntent == null ? new Intent(WelcomeOrganizationActivity.this, MainTabBarActivity.class) :
                new Intent(pushIntent).setClass(WelcomeOrganizationActivity.this, MainTabBarActivity.class);
        startActivity(tabIntent);
    }

}
