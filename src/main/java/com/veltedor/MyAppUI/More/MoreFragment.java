/*
 * Builds the "More" tab: a list of menu entries derived from the current organization, its product
 * flags and its custom links, plus account, help, legal and feedback buttons. onCreateFragmentView
 * wires the views and then starts loadOrganizationInfo, which chains organization, sponsors and
 * links requests before rebuilding the list through updateItemList and showing a help overlay.
 * Each menu entry carries a fixed id, and the item click listener dispatches on that id.
 * Subscreens are added into more_frame_placeholder on the back stack. The links and organizations
 * fields are filled by asynchronous callbacks and read later by click handlers.
 */
package com.veltedor.MyAppUI.More;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.BuildConfig;
import com.veltedor.MyAppUI.CheckInCheckOut.CheckOutFragment;
import com.veltedor.MyAppUI.Children.ChildrenFragment;
import com.veltedor.MyAppUI.Contacts.ContactsFragment;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Folders.FoldersFragment;
import com.veltedor.MyAppUI.Locations.LocationsFragment;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.Profile.ProfileFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Settings.CategoryTypesFragment;
import com.veltedor.MyAppUI.Settings.SettingsFragment;
import com.veltedor.MyAppUI.Sponsors.SponsorsFragment;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Implements SettingsFragmentCallback so a SettingsFragment opened from this menu can report saved
 * changes through settingsSaved.
 */
public class MoreFragment extends TabBarFragment implements SettingsFragment.SettingsFragmentCallback {

    /**
     * Entries are matched by these ids, not by list position, because updateItemList includes most
     * entries conditionally and positions shift from one organization to another.
     */
    private static int ORG_INFO_ID = 0;
    private static int MY_PROFILE_ID = 1;
    private static int COMMUNICATION_SETTINGS_ID = 2;
    private static int CHECK_IN_CHECK_OUT_ID = 3;
    private static int SPONSORS_ID = 4;
    private static int LOCATIONS_ID = 5;
    private static int FOLDERS_ID = 6;
    private static int CATEGORIES_ID = 7;
    private static int MY_CAMPERS_ID = 8;
    private static int MY_CARD_ID = 9;
    /**
     * The link at index i in links gets id BASE_LINK_ID + i, so every fixed id above must stay
     * below this value. For example, the third link (i = 2) gets id 12, and handleExternalLink
     * turns 12 back into index 2.
     */
    private static int BASE_LINK_ID = 10;

    private View view;
    private ListView listView;
    private MoreArrayAdapter adapter;
    private Button logOutButton;
    private Button switchAccountButton;
    /**
     * Set only in the getOrganizations callback, to the result or an empty list when that is null;
     * it is serialized into the switch-account intent.
     */
    private List<Organization> organizations;
    private View helpOverlayArea;
    private Button resetHelpOverlaysButton;
    private TextView resetHelpOverlaysIcon;
    private Button removeAccountButton;
    private Member member;
    /**
     * Replaced by each links response, possibly with null; updateItemList and handleExternalLink
     * both read it, so the ids shown and the indices looked up come from the same list.
     */
    private List<Link> links;

    /**
     * Resolves the tapped row to its MoreItem through the adapter, then opens the screen or link
     * matching that item's id.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
            MoreArrayAdapter.MoreItem item;

            item = adapter.getItem(position);

            if(item.id == ORG_INFO_ID) {
                transitionToFragment(OrgInfoFragment.class, StatisticsManager.MoreInfoType.OrgInfo, null);

            }

            if(item.id == MY_CARD_ID) {
                transitionToFragment(ContactsFragment.class, StatisticsManager.MoreInfoType.Contacts, null);

            } else if(item.id == MY_PROFILE_ID) {
                // The "profile" tag lets onBackPressed find this fragment again with
                // findFragmentByTag.
                transitionToFragment(ProfileFragment.class, StatisticsManager.MoreInfoType.Profile, "profile");

            } else if(item.id == COMMUNICATION_SETTINGS_ID) {
                // Tagged "Settings" for onBackPressed; the callback routes a save back to
                // settingsSaved, and categories stay hidden here because the separate
                // CATEGORIES_ID entry opens them.
                SettingsFragment fragment = transitionToFragment(SettingsFragment.class, StatisticsManager.MoreInfoType.Settings, "Settings");
                fragment.callback = MoreFragment.this;
                fragment.showCategories = false;

            } else if(item.id == CATEGORIES_ID) {
                // Categories are logged under the same Settings statistics type as the
                // communication settings entry.
                transitionToFragment(CategoryTypesFragment.class, StatisticsManager.MoreInfoType.Settings, null);

            } else if(item.id == SPONSORS_ID) {
                transitionToFragment(SponsorsFragment.class, StatisticsManager.MoreInfoType.Sponsor, null);

            } else if(item.id == LOCATIONS_ID) {
                transitionToFragment(LocationsFragment.class, StatisticsManager.MoreInfoType.Location, null);

            } else if (item.id == MY_CAMPERS_ID) {
                transitionToFragment(ChildrenFragment.class, StatisticsManager.MoreInfoType.Children, null);

            } else if(item.id == FOLDERS_ID) {
                transitionToFragment(FoldersFragment.class, StatisticsManager.MoreInfoType.Folder, null);

            } else if(item.id == CHECK_IN_CHECK_OUT_ID) {
                transitionToFragment(CheckOutFragment.class, StatisticsManager.MoreInfoType.CheckOut, null);

            } else if(item.id >= BASE_LINK_ID) {
                handleExternalLink(item);

            }
        }
    };

    /**
     * The button is only made visible once getOrganizations has reported more than one
     * organization, so organizations is already set when this runs.
     */
    private View.OnClickListener onSwitchAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), WelcomeSelectActivity.class);
            // These flags start the welcome screen in a fresh task and drop the current activity
            // stack, so Back cannot return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(getString(R.string.intent_select_organization), new Gson().toJson(organizations));

            //after you've switched, we need to load all of this information again, from scratch...
            MembersManager.clearCache();
            // Member, organization and album caches are cleared before leaving, so the chosen
            // organization's data is fetched from scratch.
            OrganizationManager.clearCache();
            AlbumManager.clearCache();
            startActivity(intent);
        }
    };

    /**
     * Ignores its view argument, which lets the remove-account flow call it with null after a
     * successful deletion.
     */
    private View.OnClickListener onLogOutClickListener = view -> {
        // The welcome-screen flag is reset before logging out; the logged-out activity then
        // replaces the whole task.
        LocalCacheManager.resetShowWelcomeScreen();
        LoginManager.logOut();

        Intent intent = new Intent(getActivity(), LoggedOutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    };

    /**
     * Each of these three buttons opens a bundled HTML page from the app assets through
     * launchInternalHtml.
     */
    private View.OnClickListener onFaqClickListener = view -> launchInternalHtml("FAQ.html");

    private View.OnClickListener onPrivacyPolicyClickListener = view -> launchInternalHtml("PrivacyPolicy.html");

    private View.OnClickListener onTermsOfServiceClickListener = view -> launchInternalHtml("TermsOfService.html");

    private View.OnClickListener onSendFeedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The message/rfc822 type limits the chooser to apps that handle email.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.feedback_subject), AppContext.appName));
            // The body carries the app name, version name and version code; with version name 2.1
            // and code 57 the inserted text reads appName 2.1 [57].
            intent.putExtra(Intent.EXTRA_TEXT, String.format(
                    getString(R.string.feedback_text),
                    AppContext.appName + " " + BuildConfig.VERSION_NAME + " [" + Integer.toString(BuildConfig.VERSION_CODE) + "]"));

            // When no app can handle the chooser, startActivity throws ActivityNotFoundException,
            // and a toast is shown instead of crashing.
            try {
                startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * resetAll clears the stored shown state of every showcase, so sequences such as the one in
     * showHelpOverlay appear again.
     */
    private View.OnClickListener onResetHelpOverlaysClickListener = view -> {
        //remove the state of showcase views (i.e. show them all again)
        MaterialShowcaseView.resetAll(getActivity());

        //let someone know we've done this...
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.help_overlays_reset))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    };

    /**
     * Asks for confirmation first; only the Yes button triggers the deletion request.
     */
    private View.OnClickListener onRemoveAccountClickListener = view -> {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.remove_account_prompt)
                .setPositiveButton(R.string.yes, (d, which) -> {
                    MembersManager.deleteCurrentMember(new ApiServiceCallback<GenericJsonSerializableObject>() {
                        @Override
                        public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                            // On failure the server's error message is shown and the user stays
                            // logged in.
                            if (error != null) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(error.errorMessage)
                                        .setPositiveButton(android.R.string.ok, null)
                                        .show();
                            }
                            else {
                                // A successful deletion reuses the logout path, which also clears
                                // the task and opens the logged-out screen.
                                onLogOutClickListener.onClick(null);
                                super.result(result, error);
                            }
                        }
                    });
                })
                .setNegativeButton(R.string.no, null)
                .show();
    };

    /**
     * Controls are looked up and the adapter is created before setupSwitchAccountButton and
     * loadOrganizationInfo run, since their callbacks write to those fields.
     */
    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        //inflate the main layout with the list of menu items
        view = inflater.inflate(R.layout.fragment_more, container, false);

        //get a handle on the various controls...
        listView = view.findViewById(R.id.listView);
        switchAccountButton = view.findViewById(R.id.switchAccountButton);
        logOutButton = view.findViewById(R.id.logoutButton);
        helpOverlayArea = view.findViewById(R.id.helpOverlayArea);
        resetHelpOverlaysButton = view.findViewById(R.id.resetHelpOverlaysButton);
        removeAccountButton = view.findViewById(R.id.removeAccountButton);
        resetHelpOverlaysIcon = view.findViewById(R.id.resetHelpOverlaysIcon);
        TextView versionInfoTextView = view.findViewById(R.id.versionInfoTextView);

        //configure the list view
        adapter = new MoreArrayAdapter(getContext(), 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        //configure the switch account button and the available organizations
        setupSwitchAccountButton();

        //hook up various click listeners
        logOutButton.setOnClickListener(onLogOutClickListener);
        resetHelpOverlaysButton.setOnClickListener(onResetHelpOverlaysClickListener);
        removeAccountButton.setOnClickListener(onRemoveAccountClickListener);
        view.findViewById(R.id.faqButton).setOnClickListener(onFaqClickListener);
        view.findViewById(R.id.privacyPolicyButton).setOnClickListener(onPrivacyPolicyClickListener);
        view.findViewById(R.id.termsOfServiceButton).setOnClickListener(onTermsOfServiceClickListener);
        view.findViewById(R.id.sendFeedbackButton).setOnClickListener(onSendFeedbackClickListener);

        //set some font icons
        Typeface solidFont = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        resetHelpOverlaysIcon.setTypeface(solidFont);

        //set version info
        String versionInfo = BuildConfig.VERSION_NAME + " (" + Integer.toString(BuildConfig.VERSION_CODE) + ")";
        versionInfoTextView.setText(versionInfo);

        // When help overlays are globally disabled, the reset button is pointless, so its whole
        // area is removed from the layout.
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            helpOverlayArea.setVisibility(View.GONE);
        }

        //style user interface with current theme
        applyTheme();

        //load organization, sponsors, links, and other dynamic data
        loadOrganizationInfo();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The toolbar is hidden while this view exists and restored in onDestroyView, so the two
        // calls must stay paired.
        ToolbarUtilities.hideToolbar(requireActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ToolbarUtilities.showToolbar(requireActivity());
    }

    /**
     * The switch button starts hidden, and its listener is attached before the request so it works
     * as soon as it becomes visible.
     */
    private void setupSwitchAccountButton() {
        //initially don't show the 'switch accounts' button
        switchAccountButton.setVisibility(View.GONE);
        switchAccountButton.setOnClickListener(onSwitchAccountClickListener);

        //check to see if we are associated with multiple organizations - if so, show the 'switch accounts' button
        OrganizationManager.getOrganizations(new ApiServiceCollectionCallback<Organization>() {
            @Override
            public void result(List<Organization> result, ApiServiceErrorInfo error) {
                //keep the list of organizations for the switch account screen
                organizations = result != null ? result : new ArrayList<>();

                // With zero or one organization there is nothing to switch to, so the button stays
                // hidden.
                if(result != null && result.size() > 1) {
                    switchAccountButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Returns false in every case after notifying child screens.
     */
    @Override
    public boolean onBackPressed() {
        //let an open profile screen handle the back press as well
        ProfileFragment profileFragment = (ProfileFragment) getActivity().getSupportFragmentManager().findFragmentByTag("profile");
        if (profileFragment != null) {
            // An open profile screen gets the back press forwarded as well.
            profileFragment.onBackPressed();
        }

        // Reloads if a settings screen is open, because a cancel brings no notification while a
        // save arrives through settingsSaved, which also reloads.
        SettingsFragment settingsFragment = (SettingsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("Settings");
        if (settingsFragment != null) {
            //we need to reload info if the user cancels, but when the user saves changes, we are notified
            loadOrganizationInfo();
        }

        return false;
    }

    /**
     * Colors the reset icon and button with the accent color, tints the logout drawable with the
     * attention color, and gives the switch button a light background with dark text.
     */
    private void applyTheme() {
        ApplicationTheme theme;

        theme = ThemeManager.currentTheme;

        resetHelpOverlaysIcon.setTextColor(theme.accentColor);
        resetHelpOverlaysButton.setTextColor(theme.accentColor);

        ResourceHelper.setBackgroundColorForDrawable(logOutButton, theme.attentionColor);

        switchAccountButton.setBackgroundColor(theme.lightBGColor);
        switchAccountButton.setTextColor(theme.darkTextColor);
    }

    /**
     * Passes two callbacks to getOrganization: by the code's own comments the first receives the
     * cached organization and the second a fresh one. The second chains the sponsors request and
     * then the links request before rebuilding the list.
     */
    private void loadOrganizationInfo() {
        //keep the current member
        member = MembersManager.getCurrentMember();

        //get the current organization
        OrganizationManager.getOrganization(true, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                //update item list with the organization we currently have cached
                updateItemList(error, organization);
            }
        }, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {
                // A failed or empty fresh load hides the list even when the cached build had shown
                // it.
                if (error != null || organization == null) {
                    listView.setVisibility(View.GONE);
                    return;
                }

                //now that we have an organization, set it
                OrganizationManager.setOrganization(organization);

                //load organization's sponsors
                OrganizationManager.getOrganizationSponsors(new ApiServiceCallback<Organization>() {
                    @Override
                    public void result(Organization sponsorsOrganization, ApiServiceErrorInfo sponsorsError) {
                        // Links are requested whatever the sponsors call returned; the list is
                        // rebuilt with the organization from the enclosing callback.
                        OrganizationService.getLinks(new ApiServiceCollectionCallback<Link>() {
                            @Override
                            public void result(List<Link> result, ApiServiceErrorInfo error) {
                                links = result;
                                //now update the item list again with that organization and links ...
                                updateItemList(error, organization);
                                //now that we have the contents of the list fully seeded, go ahead and attempt to show the help overlay if there is an element to
                                showHelpOverlay();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A null organization or any error hides the list and leaves the adapter unchanged. Otherwise
     * the full item list is rebuilt from scratch and the list is shown.
     */
    private void updateItemList(ApiServiceErrorInfo error, Organization organization) {
        //if there's a problem, hide the list view
        if (error != null || organization == null) {
            // The adapter keeps its old items; only visibility changes.
            listView.setVisibility(View.GONE);
            return;
        }

        // The has_my_card resource must equal "TRUE" exactly, so "true" leaves the contacts entry
        // out.
        boolean hasMyCard = AppContext.getResourceString(R.string.has_my_card).equals("TRUE");

        //otherwise assemble updated list
        Product product = OrganizationManager.product;
        List<MoreArrayAdapter.MoreItem> items = new ArrayList<>();
        items.add(new MoreArrayAdapter.MoreItem(ORG_INFO_ID, "\ue80c", ApiUtilities.capitalizeEachWord(getString(R.string.organization_type)) + " Info", "fonts/fontello.ttf"));
        if (hasMyCard) {
            items.add(new MoreArrayAdapter.MoreItem(MY_CARD_ID, "\ue80e", getString(R.string.contacts), "fonts/fontello.ttf"));
        }

        //camps do not have profiles
        if (product != null && !product.organizationTypeName.equals("Camps")) {
            items.add(new MoreArrayAdapter.MoreItem(MY_PROFILE_ID, "\ue806", getString(R.string.my_profile), "fonts/fontello.ttf"));
        }

        items.add(new MoreArrayAdapter.MoreItem(COMMUNICATION_SETTINGS_ID, "\ue803", getString(R.string.communication_settings), "fonts/fontello.ttf"));
        items.add(new MoreArrayAdapter.MoreItem(CATEGORIES_ID, "\ue803", "My " + ApiUtilities.capitalizeEachWord(getString(R.string.organization_type)) + " " + getString(R.string.settings), "fonts/fontello.ttf"));

        //show partners / sponsors option, so long as the product has it enabled and the partner list isn't empty
        if (product != null && (product.featureFlags & Product.Sponsor) != 0 && !organization.sponsorCategories.isEmpty()) {
            items.add(new MoreArrayAdapter.MoreItem(SPONSORS_ID, "\ue814", getString(R.string.sponsors_and_partners), "fonts/fontello.ttf"));
        }

        if (organization.isFaceRecognitionEnabled) {
            items.add(new MoreArrayAdapter.MoreItem(MY_CAMPERS_ID, "\ue806", getString(R.string.my_campers), "fonts/fontello.ttf"));
        }

        if (organization.isDocumentCenterEnabled) {
            items.add(new MoreArrayAdapter.MoreItem(FOLDERS_ID, "\uf07b", getString(R.string.my_folders), "fonts/fa-solid-900.ttf"));
        }

        String connectionName;

        // A null product or the "Camps" type gives "Campers"; any other known type gives
        // "Children".
        if (product != null && !Objects.equals(product.organizationTypeName, "Camps")) {
            connectionName = "Children";
        } else {
            connectionName = "Campers";
        }

        if(organization.isCheckInCheckOutEnabled) {
            items.add(new MoreArrayAdapter.MoreItem(CHECK_IN_CHECK_OUT_ID, "\ue552", getString(R.string.check_out) + " " + connectionName, "fonts/fa-solid-900.ttf"));
        }

        if(!ApiUtilities.isCollectionNullOrEmpty(organization.locations)) {
            items.add(new MoreArrayAdapter.MoreItem(LOCATIONS_ID, "\ue817", getString(R.string.locations), "fonts/fontello.ttf"));
        }

        //now add organization links
        if(links != null) {
            for(int i = 0; i < links.size(); i++) {
                Link link = links.get(i);
                items.add(new MoreArrayAdapter.MoreItem(BASE_LINK_ID + i, "\uf0ac", link.name, "fonts/fa-solid-900.ttf"));
            }
        }

        // The adapter receives the whole new list, so entries dropped by a flag change disappear.
        adapter.updateData(items);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * The statistics event is logged before instantiation, so it is recorded even if the screen
     * fails to open. clazz needs a no-argument constructor usable by newInstance. The fragment is
     * added on top of this view in more_frame_placeholder, falling back to fragment.toString() as
     * its tag, and goes on the back stack. Any exception makes the method return null.
     */
    private <T extends Fragment> T transitionToFragment(Class<T> clazz, StatisticsManager.MoreInfoType infoType, String fragmentTag) {
        StatisticsManager.logEvent(StatisticsManager.ActionType.MoreInfoSelected, infoType.getValue());

        //instantiate the fragment and transition to show it
        try {
            T fragment = clazz.newInstance();

            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.more_frame_placeholder, fragment, fragmentTag == null ? fragment.toString() : fragmentTag)
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .addToBackStack(fragment.toString())
                    .commit();

            return fragment;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Subtracts BASE_LINK_ID from the id to get an index into links. The bounds check covers links
     * having been replaced by a shorter or null list after the rows were built; for id 12 the
     * index is 2, which needs at least three links.
     */
    private void handleExternalLink(MoreArrayAdapter.MoreItem item) {
        //check to see if the item id clicked is associated with a link we have stored
        int linkIndex = item.id - BASE_LINK_ID;
        if(links != null && linkIndex >= 0 && linkIndex < links.size()) {
            //log the event and open the link's URL
            Link link = links.get(linkIndex);
            // Links are logged under the Link statistics type together with the link's own id.
            StatisticsManager.logEvent(StatisticsManager.ActionType.MoreInfoSelected, StatisticsManager.MoreInfoType.Link.getValue(), "LinkId", String.valueOf(link.id));
            openUrl(link.url);
        }
    }

    /**
     * SettingsFragment calls this on save, and the menu is rebuilt from a fresh load.
     */
    @Override
    public void settingsSaved() {
        //when the SettingsFragment tells us that settings were saved, refresh the organization info
        loadOrganizationInfo();
    }

    private void launchInternalHtml(String filename) {
        WebFragment fragment;

        //create and configure destination view controller
        fragment = new WebFragment();
        // Points the web screen at the bundled asset file named by the caller, e.g. FAQ.html.
        fragment.urlString = "file:///android_asset/" + filename;

        //transition to reveal controller
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(fragment.toString())
                .commit();
    }

    /**
     * Fills in the user's email and then either hands the URL to an outside app or shows it in an
     * embedded WebFragment.
     */
    private void openUrl(String urlString) {
        WebFragment fragment;

        //first, substitute the user's email for the email placeholder...
        if (urlString.contains("{{email}}")) {
            // The braces are escaped because replaceAll takes a regular expression; every
            // occurrence of the placeholder is replaced with the cached email.
            urlString = urlString.replaceAll("\\{\\{email\\}\\}", LocalCacheManager.getEmail());
        }

        //if the URL is supposed to be launched out of application, just call the utility to do so, otherwise show it in an embedded WebKit webview
        if (OrganizationManager.isUrlOutOfApp(urlString)) {
            LauncherUtilities.openUrl(getActivity(), urlString);
        }
        else
        {
            //create and configure destination view controller
            fragment = new WebFragment();
            fragment.urlString = urlString;

            //transition to reveal controller
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .addToBackStack(fragment.toString())
                    .commit();
        }
    }

    /**
     * Points a one-step showcase at the categories row after the list has been rebuilt.
     */
    private void showHelpOverlay() {
        // if overlay info is disabled, stop now
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        //make this happen after the list has been laid out
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //get the current activity for view
                FragmentActivity activity = MoreFragment.this.getActivity();
                // The fragment may have been detached before the posted task runs; without an
                // activity the showcase cannot be created.
                if (activity == null) {
                    return;
                }

                // getChildAt counts only currently created rows and returns null for an index
                // outside them, so a row that is scrolled away or missing shows no overlay.
                View categoryListItem = listView.getChildAt(adapter.indexOfItemWithId(CATEGORIES_ID));
                if (categoryListItem != null) {
                    // The sequence id lets the showcase library remember that this overlay was
                    // shown; the reset button clears that record.
                    MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "MoreFragment");

                    sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(
                            activity,
                            categoryListItem.findViewById(R.id.textView),
                            getString(R.string.overlay_text_settings_settings_menu_item)));

                    sequence.start();
                }
            }
        });
    }
}
