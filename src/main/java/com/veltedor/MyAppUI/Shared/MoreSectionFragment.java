package com.veltedor.MyAppUI.Shared;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

/**
 * A screen that More opens over its list (sponsors, locations, children): its title shows in the
 * toolbar while its view exists, and the previous title comes back (or the toolbar hides) when it
 * closes. Its detail screens open over it in More's container, and its load errors show in a dialog.
 */
public abstract class MoreSectionFragment extends Fragment {
    private String oldBarTitle;

    /** The string resource shown as the toolbar title. */
    protected abstract int titleId();

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved before reconfiguring so onDestroyView can put it back.
        oldBarTitle = ToolbarUtilities.getToolbarTitle(requireActivity());
        ToolbarUtilities.configureToolbar(requireActivity(), getString(titleId()), 0, null);
    }

    @Override
    public void onDestroyView() {
        if (oldBarTitle != null)
            ToolbarUtilities.setToolbarTitle(requireActivity(), oldBarTitle);
        else
            ToolbarUtilities.hideToolbar(requireActivity());
        super.onDestroyView();
    }

    /** Adds the screen over this one in the More container, so Back returns here. */
    protected void open(Fragment fragment) {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(fragment.toString())
                .commit();
    }

    /** Shows the server's message, or a general one when there is none. */
    protected void showError(ApiServiceErrorInfo errorInfo) {
        new AlertDialog.Builder(getActivity())
                .setMessage(errorInfo != null ? errorInfo.errorMessage : getString(R.string.update_error))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
