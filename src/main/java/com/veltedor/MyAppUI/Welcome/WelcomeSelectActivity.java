/*
 * Lets the user pick one of several organizations and signs into the chosen one. onCreate decodes
 * the organization list from an intent extra, sorts it by name and shows it in a ListView. A tap
 * sets that organization's theme, logs in with the refresh token for its id, and on success hands
 * the organization and any kept push intent to LoginUtilities.showWelcomeOrContentScreen.
 */
package com.veltedor.MyAppUI.Welcome;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Login.LoginUtilities;
import com.veltedor.MyAppUI.R;

import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.List;

public class WelcomeSelectActivity extends AppCompatActivity {

    private View overlayView;
    private Intent pushIntent;
    
    private List<Organization> organizations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_select);

        overlayView = findViewById(R.id.overlayView);
        ListView listView = findViewById(R.id.listView);
        ImageView imageViewLogo = findViewById(R.id.imageViewLogo);

        imageViewLogo.setImageDrawable(ResourceHelper.getDrawable("org_logo_white"));

        String organizationsJson = getIntent().getStringExtra(getString(R.string.intent_select_organization));
        // A TypeToken keeps the element type, which List.class alone would lose, so Gson builds
        // Organization objects rather than generic maps.
        Type type = new TypeToken<List<Organization>>() {}.getType();
        organizations = new Gson().fromJson(organizationsJson, type);
        // Sorting happens before the adapter is built because the click listener maps the tapped
        // position back into this same list. Case is ignored, so "beta", "Alpha", "Charlie" shows
        // as Alpha, beta, Charlie.
        organizations.sort(new Comparator<Organization>() {
            @Override
            public int compare(Organization o1, Organization o2) {
               return o1.name.compareToIgnoreCase(o2.name);
            }
        });
        listView.setAdapter(new WelcomeSelectAdapter(getApplicationContext(), organizations));
        listView.setOnItemClickListener(itemClickListener);

        applyTheme();

        if (getIntent().getAction() != null && getIntent().getAction().equals("push_notification_click_action")) {
            pushIntent = getIntent();
        }
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        // Uses the theme current at creation, before any organization is chosen; a later choice
        // changes ThemeManager but not this overlay.
        overlayView.setBackgroundColor(theme.overlayColor);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
            Organization organization = organizations.get(position);

            // The theme is switched before login so the screens opened after a successful login
            // already use this organization's colors; an organization with no theme passes null.
            ThemeManager.setCurrentThemeFromDictionary(organization.theme == null ? null : organization.theme.colors);

            LoginManager.loginWithRefreshToken(organization.id, new ApiServiceCallback<Member>() {
                @Override
                public void result(Member data, ApiServiceErrorInfo error) {
                    // Every error, whatever its kind, shows the same no-network dialog and leaves
                    // the user on this list, with the theme set above still in place.
                    if (error != null) {
                        new AlertDialog.Builder(WelcomeSelectActivity.this)
                                .setTitle(AppContext.appName)
                                .setPositiveButton(android.R.string.ok, null)
                                .setIcon(R.mipmap.ic_launcher)
                                .setMessage("There is no network detected. Please check your internet connection.")
                                .show();
                        return;
                    }

                    // Navigate to welcome screen or content
                    LoginUtilities.showWelcomeOrContentScreen(WelcomeSelectActivity.this, organization, pushIntent);
                }
            });
        }
    };

}
