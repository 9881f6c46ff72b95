/*
 * Base class for the tab screens. Subclasses build their view in onCreateFragmentView, and the
 * base attaches a bottom-padding inset listener to it. The visibility and back-press hooks default
 * to doing nothing and allowing back.
 */
package com.veltedor.MyAppUI.MainTabBar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppUI.R;

public abstract class TabBarFragment extends Fragment implements ITabBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateFragmentView(inflater, container, savedInstanceState);

        updatePadding(view);

        return view;
    }

    /**
     * Padding is the larger of the system-bar bottom inset and the bottom bar's height when
     * visible. For example, an inset of 48 and a bar of 56 give 56, and a hidden bar gives 48. The
     * height is read at dispatch time and is 0 before layout.
     */
    private void updatePadding(View view) {
        final View navigationView = requireActivity().findViewById(R.id.navigation);

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets (WindowInsetsCompat.Type.systemBars());
            int height = navigationView != null && navigationView.getVisibility() == View.VISIBLE ? navigationView.getHeight() : 0;
            int padding = Math.max(insets.bottom, height);

            v.setPadding(0, 0, 0, padding);
            return windowInsets;
        });
    }

    @Override
    public void tabBecameVisible() {

    }

    @Override
    public void tabWillBeHidden() {

    }

    @Override
    public boolean allowBackPressed() {
        // true lets the activity pop the back stack.
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // false means the back press was not handled here.
        return false;
    }

    protected abstract View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
