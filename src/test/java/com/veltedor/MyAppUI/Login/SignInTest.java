package com.veltedor.MyAppUI.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    @Test
    public void signInOpensTheTabBar() {
        LocalCacheManager.setShowWelcomeScreen("1");
        MainTabBarActivity main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        assertEquals(1, LocalCacheManager.getOrganizationId());
        assertTrue(LocalCacheManager.getRefreshToken().length() > 0);
    }
}
