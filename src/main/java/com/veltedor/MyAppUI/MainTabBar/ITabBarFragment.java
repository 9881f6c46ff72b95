package com.veltedor.MyAppUI.MainTabBar;

/**
 * Hooks the main tab bar calls on the fragment of the selected tab.
 */
public interface ITabBarFragment {
    void tabBecameVisible();

    void tabWillBeHidden();

    /**
     * False keeps the tab bar from handling a Back press that the fragment did not consume.
     */
    boolean allowBackPressed();

    /**
     * Returns true when the fragment consumed the Back press.
     */
    boolean onBackPressed();
}
