package com.veltedor.MyAppUI.MyCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCardTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    /** J23: with has_my_card TRUE the fourth tab is My Card; its card opens the card portal. */
    @Test
    public void myCardTab() {
        LocalCacheManager.setShowWelcomeScreen("1");
        MainTabBarActivity main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        assertEquals("My Card", navigation.getMenu().findItem(R.id.navigation_contacts).getTitle().toString());
        // The theme's action bar is kept for My profile; the tabs show only their toolbar.
        assertFalse(main.getSupportActionBar().isShowing());

        main.findViewById(R.id.navigation_contacts).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.card) != null);
        assertEquals("My Card", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        ImageView card = main.findViewById(R.id.card);
        assertTrue(card.getDrawable() != null);

        card.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.cardportal.example", open.getDataString());

        // The tab's view is counted as My Card (ViewSelected 2, view type 10).
        TestSupport.waitFor(() -> TestSupport.server.userActions().stream()
                .anyMatch(a -> a.get("ActionType").getAsInt() == 2 && a.get("Id").getAsInt() == 10));
    }
}
