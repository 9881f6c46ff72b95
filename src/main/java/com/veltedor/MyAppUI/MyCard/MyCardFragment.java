/*
 * Tab-bar fragment that shows a card image; tapping the image opens a fixed web address through
 * LauncherUtilities.
 */
package com.veltedor.MyAppUI.MyCard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class MyCardFragment extends TabBarFragment {

    @Nullable
    @Override
    public View onCreateFragmentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_card, container, false);

        ImageView imageView = v.findViewById(R.id.card);
        // The URL is fixed in code, and the tap opens it through the launcher rather than inside
        // the app.
        imageView.setOnClickListener((clickedView) -> LauncherUtilities.openUrl(getActivity(), "https://www.cardportal.example"));

        return v;
    }
}
