package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.FastScrollHelper;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Contacts tab: a list with organization and member view modes, toolbar search, and member details
 * opened on tap. Search text is kept across a details visit and restored when the tab shows again.
 */
public class ContactsFragment extends TabBarFragment {

    // Fields
    private View buttonArea;
    private Button organizationButton;
    private Button membersButton;
    private ListView listView;
    private TextView messageTextView;
    private ContactsArrayAdapter adapter;
    /**
     * View mode in effect when the search action expanded, restored on collapse. Stays null until
     * search has been opened once.
     */
    private ContactsArrayAdapter.ViewMode preSearchViewMode;

    // Search
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Query saved when a member is opened from an active search. Null means there is no search to
     * restore.
     */
    private String previousSearchText = null;

    // Overrides
    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        // Find views and controls
        buttonArea = view.findViewById(R.id.buttonArea);
        organizationButton = view.findViewById(R.id.organizationButton);
        membersButton = view.findViewById(R.id.membersButton);
        listView = view.findViewById(R.id.listView);
        messageTextView = view.findViewById(R.id.messageTextView);

        // Create adapter for list view
        adapter = new ContactsArrayAdapter(getContext(), 0, this);
        listView.setAdapter(adapter);

        // Hook up event listeners
        setupButtons();

        // Apply the theme
        applyTheme();

        // Show help overlay if necessary
        showHelpOverlay();

        // Return the view
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up the toolbar
        setupToolbar();
    }

    /**
     * Runs from onViewCreated because it looks up the activity's toolbar. Expects the search menu
     * item to carry a SearchView as its action view.
     */
    private void setupToolbar() {
        // Configure the toolbar
        ToolbarUtilities.configureToolbar(requireActivity(), getString(R.string.contacts), R.menu.search, null);

        // Find the search menu item
        Toolbar toolbar = requireActivity().findViewById(R.id.toolbar);
        searchMenuItem = toolbar.getMenu().findItem(R.id.search);

        // Get the search view from the menu item
        searchView = (SearchView)searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is consumed with no action because results already follow every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Search as text is entered
                adapter.search(newText);
                return true;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            // Collapse restores the saved mode only if one was recorded.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Restore previous view mode after search is cancelled
                if (preSearchViewMode != null)
                    switchToViewMode(preSearchViewMode);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Save current view mode in case we cancel search
                preSearchViewMode = adapter.getViewMode();
                // Expanding while already in Search leaves the adapter as it is, because
                // switchToViewMode returns early.
                switchToViewMode(ContactsArrayAdapter.ViewMode.Search);
                return true;
            }
        });


    }

    /**
     * The starting colors mark Organization as selected (dark) and Members as unselected (light).
     * switchToViewMode swaps them.
     */
    private void applyTheme() {
        // Retrieve the current theme
        ApplicationTheme theme = ThemeManager.currentTheme;

        // Theme organization/members button
        organizationButton.setTextColor(theme.lightTextColor);
        organizationButton.setBackgroundColor(theme.mainThemeDarkColor);

        membersButton.setTextColor(theme.lightTextColor);
        membersButton.setBackgroundColor(theme.mainThemeLightColor);

        // Set color of fast scroll thumb
        FastScrollHelper.setFastScrollThumbColor(listView, theme.accentColor);
    }

    /**
     * Called when the tab is shown again, such as after returning from member details. It brings
     * back the search item that was hidden on navigation.
     */
    @Override
    public void tabBecameVisible() {

        restoreSearch();
    }

    private void restoreSearch() {
        // Check for restore search text
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);
            if (previousSearchText != null) {
                // Expanding fires the expand listener, so the adapter is in Search before the
                // saved query is put back.
                searchMenuItem.expandActionView();
                searchView.setQuery(previousSearchText, false);
                searchView.setIconified(false);
            }
        }
    }

    // Internal Methods
    private void setupButtons() {
        // Check if member list is not available
        if (OrganizationManager.product == null) {
            // Hide the button area
            buttonArea.setVisibility(View.GONE);
        }
        else {
            // Keep the buttons hidden until the feature is confirmed
            buttonArea.setVisibility(View.GONE);

            // Determine if the "Display Member List" feature is enabled
            OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
                // On an error or a null result the button area stays hidden.
                @Override
                public void result(Organization result, ApiServiceErrorInfo errorInfo) {
                    // Check for failure or unexpected null
                    if (errorInfo != null || result == null)
                        return;

                    // Check if the feature is enabled
                    String featureEnabledVal = result.getFeatureValue("DisplayMemberList");
                    String forceEnabledVal = result.getFeatureValue("OverrideProductDisplayMemberList");
                    // Shown when the override value is "true" in any case. Otherwise both the
                    // product DisplayMemberList flag and an unset or "true" organization value are
                    // needed. Example: flag set and DisplayMemberList "false" gives hidden, while
                    // override "TRUE" gives shown.
                    if ((forceEnabledVal != null && forceEnabledVal.equalsIgnoreCase("true")) ||
                            (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0 &&
                                    (featureEnabledVal == null || featureEnabledVal.equalsIgnoreCase("true")) ) {
                        // Show buttons
                        buttonArea.setVisibility(View.VISIBLE);
                    }
                }
            }, null);
        }

        // Update button titles and behavior
        organizationButton.setText(ApiUtilities.capitalizeEachWord(AppContext.organizationType));
        // The plural is formed by appending "s" to the member description.
        membersButton.setText(ApiUtilities.capitalizeEachWord(AppContext.memberDescription + "s"));

        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click not on the organization button selects Members.
                switchToViewMode(v == organizationButton ? ContactsArrayAdapter.ViewMode.Organization : ContactsArrayAdapter.ViewMode.Members);
            }
        };

        organizationButton.setOnClickListener(buttonClickListener);
        membersButton.setOnClickListener(buttonClickListener);

        // Set up list item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Check if MemberDetail is enabled
                if ((adapter.getViewMode() == ContactsArrayAdapter.ViewMode.Members
                        || adapter.getViewMode() == ContactsArrayAdapter.ViewMode.Search)
                        && OrganizationManager.product != null
                        && (OrganizationManager.product.featureFlags & Product.ProfessionalInfo) != 0
                        && view instanceof ContactsContactListItem) {
                    // Header rows and rows without a member are ignored.
                    ContactsContactListItem listItem = (ContactsContactListItem) view;
                    if (listItem.member != null) {
                        // Create member detail fragment
                        MemberDetailFragment memberDetailFragment = new MemberDetailFragment();
                        memberDetailFragment.member = listItem.member;

                        // Check for active search
                        if (searchView != null && !searchView.isIconified())
                            previousSearchText = searchView.getQuery().toString();
                        else
                            previousSearchText = null;

                        // Dismiss the keyboard if necessary
                        if (previousSearchText != null)
                            collapseSearch(view);

                        // Hide the search menu item
                        searchMenuItem.setVisible(false);

                        // Request the detail display
                        MenuItemCompat.collapseActionView(searchMenuItem);
                        searchMenuItem.setVisible(false);
                        // The details fragment is added over the list, not put in its place. The
                        // back stack entry lets Back return to the list.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                            R.anim.slide_in_right, R.anim.slide_out_left)
                                    .add(R.id.fragment_container, memberDetailFragment, memberDetailFragment.toString())
                                    .addToBackStack(memberDetailFragment.toString())
                                    .commit();
                    }
                }
            }
        });
    }

    // Private Methods
    private void collapseSearch(View view) {
        hideKeyboardFrom(getContext(), view);
        MenuItemCompat.collapseActionView(searchMenuItem);
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    private static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Repeat calls with the current mode do nothing. Otherwise it scrolls to the top and restyles
     * the buttons.
     */
    private void switchToViewMode(ContactsArrayAdapter.ViewMode viewMode) {
        // Skip if we're already in that mode
        if (adapter.getViewMode() == viewMode)
            return;

        // Set the view mode
        adapter.setViewMode(viewMode);

        // Scroll to the top of the list
        listView.smoothScrollToPosition(0);

        // Retrieve the current theme
        ApplicationTheme theme = ThemeManager.currentTheme;

        // Hide or show the member buttons
        if (viewMode == ContactsArrayAdapter.ViewMode.Search) {
            organizationButton.setVisibility(View.GONE);
            membersButton.setVisibility(View.GONE);
            // In Search the message shows only when there are no matches.
            messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
        else {
            organizationButton.setVisibility(View.VISIBLE);
            membersButton.setVisibility(View.VISIBLE);

            // Show appropriate color based on view mode
            if (viewMode == ContactsArrayAdapter.ViewMode.Organization) {
                // The selected mode's button gets the dark color and the other gets the light
                // color.
                organizationButton.setBackgroundColor(theme.mainThemeDarkColor);
                membersButton.setBackgroundColor(theme.mainThemeLightColor);
            } else {
                organizationButton.setBackgroundColor(theme.mainThemeLightColor);
                membersButton.setBackgroundColor(theme.mainThemeDarkColor);
            }
        }
    }

    // Public Methods
    public void dataLoaded() {
        // Show or hide the message text view
        messageTextView.setVisibility(adapter != null && adapter.getCount() != 0 ? View.GONE : View.VISIBLE);

        // Grab the list view and enable the fast scroller if necessary
        if (listView != null && adapter != null) {
            // Fast scroll only in Members mode with more than 100 rows: 101 rows enables it, 100
            // does not. The message shows when the adapter is null or empty.
            boolean enableFastScroll = adapter.getViewMode() == ContactsArrayAdapter.ViewMode.Members
                    && adapter.getCount() > 100;

            listView.setFastScrollEnabled(enableFastScroll);
            // The adapter's extra right margin is on exactly when the fast scroller is on.
            adapter.setExtraRightMargin(enableFastScroll);
        }
    }

    /**
     * Shows nothing when overlays are disabled or the button area is not visible. The sequence id
     * "ContactsFragment" names this sequence to the showcase library.
     */
    private void showHelpOverlay() {
        // Check if overlays are disabled
        if (HelpOverlayUtilities.areHelpOverlaysDisabled())
            return;

        // Check if button area is visible
        if (buttonArea.getVisibility() != View.VISIBLE)
            return;

        // Otherwise, create a new show case sequence
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "ContactsFragment");

        // Add help overlay
        // The format string receives the capitalized organization type.
        String overlayText = String.format(getString(R.string.overlay_text_contacts_members_button), ApiUtilities.capitalizeEachWord(AppContext.organizationType));
        MaterialShowcaseView showcaseView = HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), membersButton, overlayText);
        sequence.addSequenceItem(showcaseView);

        // Start the sequence
        sequence.start();
    }
}
