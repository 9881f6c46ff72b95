/*
 * Check-out screen: it shows the member's pin code and a checkbox list of children, and sends the
 * ticked children as a check-out announcement. Member and children load asynchronously when the
 * view is created. Only the first children result builds the adapter, and later results are
 * ignored. Rows write selection straight into the shared Child objects and report it through
 * checkOutListItemChangedCallback, which re-evaluates the button. The toolbar gets this screen's
 * title and menu in onViewCreated and is restored in onDestroyView.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.CheckOutManager;
import com.veltedor.MyAppAPI.Managers.ChildrenManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CheckOutActivity;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

import java.util.List;
import java.util.Objects;

public class CheckOutFragment extends Fragment {

    private TextView introTextView, pinCode;
    private ListView listView;
    private Button readyForCheckOutButton;

    /**
     * Holds the same Child objects the adapter shows, so ticks made in rows are visible here to
     * updateButtons and the submit handler.
     */
    private List<Child> children;
    private CheckOutAdapter adapter;

    /**
     * Toolbar title from before this screen; null means the toolbar is hidden again when leaving.
     */
    private String oldBarTitle;

    /**
     * Passed to every row through the adapter, so any tick or untick re-checks whether the button
     * can be used.
     */
    public final CheckOutListItem.CheckOutListItemChangedCallback checkOutListItemChangedCallback =
            new CheckOutListItem.CheckOutListItemChangedCallback() {
                @Override
                public void onChange(Child child) {
                    updateButtons();
                }
            };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_check_out, container, false);

        introTextView = fragmentView.findViewById(R.id.introTextView);
        pinCode = fragmentView.findViewById(R.id.pinCode);

        // "Campers" is used when no product is known or the organization type is exactly "Camps",
        // "Children" otherwise; the same word fills both placeholders of the intro text.
        String campersOrChildren = OrganizationManager.product != null && !Objects.equals(OrganizationManager.product.organizationTypeName, "Camps") ? "Children" : "Campers";
        introTextView.setText(String.format(getString(R.string.check_out_intro_text), campersOrChildren, campersOrChildren));

        listView = fragmentView.findViewById(R.id.listView);

        readyForCheckOutButton = fragmentView.findViewById(R.id.readyForCheckOutButton);
        readyForCheckOutButton.setOnClickListener(v -> {
            // Ids of ticked children only, e.g. A ticked, B unticked, C ticked gives [A.id, C.id].
            List childIds = CollectionUtilities.transform(CollectionUtilities.where(children, c -> c.isSelected), c -> c.id);

            // disable the button while the request is sent
            readyForCheckOutButton.setEnabled(false);

            CheckOutManager.readyForCheckOut(childIds, CheckOutActivity.CheckInCheckOutActivityType.CheckOutAnnounced, new ApiServiceCollectionCallback<CheckOutActivity>() {
                @Override
                public void result(List<CheckOutActivity> result, ApiServiceErrorInfo errorInfo) {
                    // An error is shown and keeps the selection, so the button is enabled again.
                    if (errorInfo != null) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(errorInfo.errorMessage)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        updateButtons();
                        return;
                    }

                    // A success shows the announcement, clears the selection and refreshes the
                    // list.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.check_out_announced))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                    for(Child child: children) {
                        child.isSelected = false;
                    }

                    // The fragment's own list is passed back, so the adapter is cleared and
                    // refilled, and every row redraws with its box unticked.
                    adapter.updateData(children);

                    updateButtons();
                }
            });
        });

        // Runs after the views are looked up, because it colours pinCode and the button.
        applyTheme();

        // Results arrive later through callbacks, which fill the pin code and the list when they
        // come back.
        loadData();

        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
    }

    @Override
    public void onDestroyView() {
        // Puts back whatever toolbar state existed before this screen was shown.
        if (oldBarTitle != null) {
            ToolbarUtilities.setToolbarTitle(requireActivity(), oldBarTitle);
        }
        else {
            ToolbarUtilities.hideToolbar(requireActivity());
        }
        super.onDestroyView();
    }

    private void setupToolbar() {
        oldBarTitle = ToolbarUtilities.getToolbarTitle(requireActivity());
        // The edit action adds ScheduleCheckOutFragment on top of this one in the same parent
        // container and puts it on the back stack, so Back returns here; every menu click is
        // reported as handled.
        ToolbarUtilities.configureToolbar(requireActivity(), getString(R.string.check_out), R.menu.calendar, item -> {
            if (item.getItemId() == R.id.actionEdit) {
                ScheduleCheckOutFragment fragment = new ScheduleCheckOutFragment();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager
                        .beginTransaction()
                        .add(((ViewGroup) getView().getParent()).getId(), fragment, "scheduleCheckOut")
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                        .addToBackStack(fragment.toString())
                        .commit();
            }
            return true;
        });
    }

    private void applyTheme() {
        ApplicationTheme currentTheme = ThemeManager.currentTheme;

        pinCode.setTextColor(currentTheme.accentColor);
        readyForCheckOutButton.setBackgroundColor(currentTheme.accentColor);
    }

    private void loadData() {
        MembersManager.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member currentMember, ApiServiceErrorInfo errorInfo) {
                // A missing member leaves the pin code text as laid out, and no error is shown.
                if (currentMember == null) {
                    return;
                }

                // The pin is printed as a plain integer, so leading zeros are not kept, e.g. a
                // stored 427 shows as "427".
                pinCode.setText(Integer.toString(currentMember.checkInCheckOutPinCode));
            }
        }, null);

        ChildrenManager.getChildren(new ApiServiceCollectionCallback<Child>() {
            @Override
            public void result(List<Child> result, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null || result == null) {
                    return;
                }

                // if this is already set, then this is not the initial load, so don't do anything
                if (adapter != null) {
                    return;
                }

                children = result;
                // Resource 0 is passed because getView inflates its own row layout.
                adapter = new CheckOutAdapter(getContext(), 0, checkOutListItemChangedCallback);
                listView.setAdapter(adapter);
                adapter.updateData(result);

                updateButtons();
            }
        });
    }

    private void updateButtons() {
        // One ticked child is enough to enable the button at full opacity; with none ticked it is
        // disabled at half opacity.
        boolean readyToCheckOut = CollectionUtilities.any(children, c -> c.isSelected);
        readyForCheckOutButton.setEnabled(readyToCheckOut);
        readyForCheckOutButton.setAlpha(readyToCheckOut ? 1.0f : 0.5f);
    }
}
