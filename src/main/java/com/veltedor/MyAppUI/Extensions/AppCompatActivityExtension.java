package com.veltedor.MyAppUI.Extensions;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.R;

/**
 * Base of the app's themed activities.
 */
public class AppCompatActivityExtension extends AppCompatActivity {

    /**
     * The status bar takes mainThemeDarkColor. The action bar, and the app bar and toolbar when
     * the screen has them, take navBarColor with the title in lightTextColor.
     */
    public void setBarColorsForTheme(ApplicationTheme theme) {
        getWindow().setStatusBarColor(theme.mainThemeDarkColor);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(theme.navBarColor));
        }

        View appBarLayout = findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(theme.navBarColor);
        }

        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            toolbar.setBackgroundColor(theme.navBarColor);
            ((Toolbar) toolbar).setTitleTextColor(theme.lightTextColor);
        }
    }
}
