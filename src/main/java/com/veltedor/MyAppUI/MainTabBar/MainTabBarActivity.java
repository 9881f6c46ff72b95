/*
 * Hosts the tabbed main screen. Every bottom-bar selection goes through switchTabs, which builds a
 * new fragment for the tab, swaps it into the content container, sets the toolbar title and
 * allowed orientation, and logs a view statistic. Two local broadcast receivers are registered in
 * onResume and removed in onPause. They show a no-network alert or a push message dialog.
 * Permission requests from fragments pass through requestPermissions, which stores one pending
 * requester until onRequestPermissionsResult delivers the outcome. switchToPhotos leaves an album
 * id that the next tab switch consumes.
 */
package com.veltedor.MyAppUI.MainTabBar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Services.FacebookService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.Contacts.ContactsFragment;
import com.veltedor.MyAppUI.Events.EventsFragment;
import com.veltedor.MyAppUI.Extensions.AppCompatActivityExtension;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.MyCard.MyCardFragment;
import com.veltedor.MyAppUI.News.NewsFragment;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.R;

public class MainTabBarActivity extends AppCompatActivityExtension implements PermissionsHelper.PermissionRequestHandler {
    private BottomNavigationView bottomNavigationView;
    private boolean hasMyCard = false;
    private int currentTabId = -1;
    private TabBarFragment currentFragment = null;
    
    private PermissionsHelper.PermissionRequestor permissionRequestor;
    private int requestPermissionRequestCode;
    private Object permissionData;

    private int desiredAlbumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is drawn behind the system bars, so the inset listeners below must supply the
        // needed padding themselves.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_main_tab_bar);
        // The theme's action bar stays hidden until a screen shows it (My profile).
        getSupportActionBar().hide();

        View root = findViewById(android.R.id.content);
        // Returning the insets unconsumed means the root adds no padding itself and passes the
        // insets on to its children.
        ViewCompat.setOnApplyWindowInsetsListener(
            root,
            (v, windowInsets) -> windowInsets);

        AppBarLayout topView = findViewById(R.id.appBarLayout);
        // The app bar is padded down by the status-bar height, for example 24 px of top inset
        // gives 24 px of top padding, with the other sides set to zero.
        ViewCompat.setOnApplyWindowInsetsListener(topView, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(0, insets.top, 0, 0);

            return windowInsets;
        });

        // Asks for a fresh inset pass so the listener runs even if insets were already dispatched
        // before it was set.
        ViewCompat.requestApplyInsets(topView);

        bottomNavigationView = findViewById(R.id.navigation);
        // The flag is true only when the resource string is exactly "TRUE"; "true" does not match.
        hasMyCard = AppContext.getResourceString(R.string.has_my_card).equals("TRUE");
        if (hasMyCard) {
            // Only the fourth item's title changes here; switchTabs separately picks
            // MyCardFragment for the contacts id when the flag is set.
            bottomNavigationView.getMenu().getItem(3).setTitle("My Card");
        }
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        applyTheme();

        //NEWS TAB IS DEFAULT TAB
        if (savedInstanceState == null) {
            // Setting the selected item fires the listener, and that calls switchTabs to create
            // and show the fragment.
            bottomNavigationView.setSelectedItemId(R.id.navigation_news);
        } else {
            bottomNavigationView.setSelectedItemId(savedInstanceState.getInt("LastTab"));
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(noNetworkReceiver, new IntentFilter("NO_NETWORK"));
        LocalBroadcastManager.getInstance(AppContext.context).registerReceiver(pushNotificationReceiver, new IntentFilter("PushNotificationReceived"));

        // A notification click opens the notifications list once, only when News is the current tab.
        if (getIntent().getAction() != null && getIntent().getAction().equals("push_notification_click_action")) {
            // If another tab is current, the action is left in place so a later resume can still
            // handle it.
            if (currentFragment instanceof NewsFragment) {
                ((NewsFragment)currentFragment).showNotificationsList();
                getIntent().setAction(null);
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noNetworkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);

    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        setBarColorsForTheme(theme);
        BottomNavigationViewHelper.setNavigationViewColorsForTheme(bottomNavigationView, theme);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Holds -1 if no tab has been shown yet.
        savedState.putInt("LastTab", this.currentTabId);
        super.onSaveInstanceState(savedState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            FacebookService.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {

        }
    }

    @Override
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionsHelper.PermissionRequestor requestor,
            Object data) {
        // Any missing permission stops the check; an empty array counts as all granted.
        Boolean permissionsGranted = true;
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
                break;
            }
        }

        if (permissionsGranted) {
            // The callback runs at once, with no system prompt.
            requestor.permissionGranted(requestCode, data);
            return;
        }

        // Only one pending request is held, so a second request before the result replaces the
        // first requester and its data.
        permissionRequestor = requestor;
        requestPermissionRequestCode = requestCode;
        permissionData = data;

        // This is the framework's two-argument overload; the system answers through
        // onRequestPermissionsResult below.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The code is reset and the requester cleared before the callback, so one result is
        // handled only once.
        if (requestCode == requestPermissionRequestCode) {
            requestPermissionRequestCode = -1;
            PermissionsHelper.PermissionRequestor requestor = permissionRequestor;
            permissionRequestor = null;

            // Only the first result decides, so results of [granted, denied] still call
            // permissionGranted. A denial or an empty, cancelled result calls nothing.
            if (requestor != null && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestor.permissionGranted(requestCode, permissionData);
            }
        }
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
        = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning false leaves the bar's highlighted item unchanged.
            return switchTabs(item.getItemId());
        }
    };

    private boolean switchTabs(int tabId) {
        // Re-selecting the current tab creates nothing.
        if (currentTabId == tabId) {
            return false;
        }

        if (currentFragment != null) {
            currentFragment.tabWillBeHidden();
        }

        // Earlier screens pushed inside the old tab are dropped, so the new tab starts at its
        // root.
        clearBackStack();
        currentFragment = null;
        String tabName = "";
        if (tabId == R.id.navigation_news) {
            currentFragment = new NewsFragment();
            tabName = "News";
        } else if (tabId == R.id.navigation_events) {
            currentFragment = new EventsFragment();
            tabName = "Events";
        } else if (tabId == R.id.navigation_photos) {
            currentFragment = new PhotosFragment();
            ((PhotosFragment)currentFragment).initialAlbumId = desiredAlbumId;
            
            tabName = "Photos";
        } else if (tabId == R.id.navigation_contacts) {
            currentFragment = hasMyCard ? new MyCardFragment() : new ContactsFragment();

            tabName = hasMyCard ? "My Card" : "Contacts";
        } else if (tabId == R.id.navigation_more) {
            currentFragment = new MoreFragment();
            tabName = "More";
        }

        // Reset on every call that gets this far, including unknown ids, so a later plain Photos
        // selection does not reuse an old album.
        desiredAlbumId = 0;

        // For an id not matched above, currentTabId keeps its old value.
        if (currentFragment == null) {
            return false;
        }

        currentTabId = tabId;

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(tabName);

        // Only the Photos tab may rotate; every other tab is locked to portrait.
        setRequestedOrientation(currentTabId == R.id.navigation_photos ?
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.contentContainer, currentFragment);
        transaction.commit();

        // commit() is asynchronous, so this may run before the fragment's view exists.
        currentFragment.tabBecameVisible();

        // Maps the title set above to a statistics type, for example "My Card" to MyCard. Any
        // title not listed falls through to More.
        StatisticsManager.ViewType type =
                tabName.equals("News") ? StatisticsManager.ViewType.News :
                        tabName.equals("Events") ? StatisticsManager.ViewType.Events :
                                tabName.equals("Contacts") ? StatisticsManager.ViewType.Contacts :
                                        tabName.equals("Photos") ? StatisticsManager.ViewType.Photos :
                                                tabName.equals("My Card") ? StatisticsManager.ViewType.MyCard :
                                                        StatisticsManager.ViewType.More;
        StatisticsManager.logEvent(StatisticsManager.ActionType.ViewSelected, type.getValue());

        return true;
    }

    private void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        // Issues one pop per entry counted at the start.
        for(int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets first refusal. Otherwise a back-stack entry is popped only if the
        // fragment allows it. With an empty back stack nothing happens, so back on a tab's root
        // screen does not close the activity.
        if (currentFragment != null && currentFragment.onBackPressed()) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() != 0) {
            if (currentFragment != null && !currentFragment.allowBackPressed()) {
                return;
            }

            super.onBackPressed();

            if (currentFragment != null) {
                // The fragment's earlier content is visible again after the pop, so it is told
                // again.
                currentFragment.tabBecameVisible();
            }
        }
    }

    public void switchToPhotos(int desiredAlbumId) {
        this.desiredAlbumId = desiredAlbumId;
        // desiredAlbumId is read and reset by the next switchTabs call that passes its same-tab
        // check.
        bottomNavigationView.setSelectedItemId(R.id.navigation_photos);
    }

    /**
     * Allows at most one no-network alert; closing it in any way clears it.
     */
    private Boolean showingNoNetworkAlert = false;

    private BroadcastReceiver noNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (showingNoNetworkAlert) {
                return;
            }

            // Set before posting, so broadcasts that arrive before the dialog appears are ignored.
            showingNoNetworkAlert = true;

            // The dialog is posted to the current thread's looper and shown after onReceive
            // returns.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    new AlertDialog.Builder(MainTabBarActivity.this)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showingNoNetworkAlert = false;
                                }
                            })
                            .setOnDismissListener(dialogInterface -> showingNoNetworkAlert = false)
                            .setIcon(R.mipmap.ic_launcher)
                            .setMessage("There is no network detected. Please check your internet connection.")
                            .show();
                }
            });

        }
    };

    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String messageBody = intent.getStringExtra("body");

            // A missing or empty "body" extra shows nothing.
            if (ApiUtilities.isStringNullOrEmpty(messageBody)) {
                return;
            }

            Handler handler = new Handler();
            handler.post(new Runnable() {
                public void run() {
                    // Unlike the no-network alert, each message opens its own dialog with no limit
                    // on how many.
                    new AlertDialog.Builder(MainTabBarActivity.this)
                            .setTitle(AppContext.appName)
                            .setPositiveButton(android.R.string.ok, null)
                            .setIcon(R.mipmap.ic_launcher)
                            .setMessage(messageBody)
                            .show();
                }
            });

        }
    };}
