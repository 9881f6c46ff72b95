/*
 * Shows a member's settings or categories in a list, loads them from the server and saves the
 * member's edits back. onCreateView wires the select-all checkbox and label, then loadCategories
 * fetches the organization and then the member. It copies the organization's categories, marks the
 * ones the member belongs to and hands them to the adapter. The toolbar's edit item first puts the
 * adapter into edit mode and renames itself to save. The next tap calls saveInfo, which sends the
 * style flags and categories and, on success, notifies the callback and pops the back stack.
 */
package com.veltedor.MyAppUI.Settings;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

// region Top-level class
public class SettingsFragment extends Fragment {
    // region Private properties
    private ListView listView;
    private AppCompatCheckBox selectAllCheckbox;
    private TextView selectAllTextView;
    private SettingsAdapter adapter;
    private Member member;
    /**
     * Toolbar title captured in setupToolbar so onDestroyView can restore it; when it is null the
     * toolbar is hidden instead.
     */
    private String oldBarTitle;
    // endregion

    // region Public Properties
    public CategoryItem.CategoryItemType categoryItemType;
    /**
     * Must be set before the view is created: onCreateView hides select-all when false, and
     * loadCategories uses it to choose the row callback and the toolbar title.
     */
    public boolean showCategories;
    public SettingsFragmentCallback callback;
    /**
     * Handed to the adapter only in category mode, so a row change keeps the select-all checkbox
     * and label in step.
     */
    public final SettingsListItem.SettingChangedCallback settingsChangedCallback = categoryItem -> setSelectAllText();
    // endregion

    // region override fragment methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        listView = view.findViewById(R.id.listView);
        selectAllTextView = view.findViewById(R.id.selectAllTextView);
        selectAllCheckbox = view.findViewById(R.id.selectAllCheckbox);

        selectAllCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed filters out programmatic setChecked calls, such as those from
            // setSelectAllText, so only a user's touch selects or clears the filtered categories.
            if (selectAllCheckbox.isPressed()) {
                if (adapter != null) {
                    adapter.selectAllFiltered(isChecked);
                }

                setSelectAllText();
            }
        });

        selectAllTextView.setOnClickListener(v -> {
            // The checkbox stays disabled until edit mode, so tapping the label does nothing
            // before the user presses edit.
            if (!selectAllCheckbox.isEnabled()) {
                return;
            }

            // This setChecked is not a press, so the checkbox listener ignores it and the adapter
            // is updated explicitly below.
            selectAllCheckbox.setChecked(!selectAllCheckbox.isChecked());
            if (adapter != null) {
                adapter.selectAllFiltered(selectAllCheckbox.isChecked());
            }

            setSelectAllText();
        });

        if (!showCategories) {
            selectAllCheckbox.setVisibility(View.INVISIBLE);
            selectAllTextView.setVisibility(View.INVISIBLE);
        }

        // The load is asynchronous; adapter stays null until it returns, which the toolbar handler
        // checks.
        loadCategories();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar();
    }

    @Override
    public void onDestroyView() {
        if (oldBarTitle != null) {
            // The screen below gets its title back and none of this screen's menu items.
            ToolbarUtilities.configureToolbar(requireActivity(), oldBarTitle, 0, null);
        } else {
            // With no saved title, the toolbar is hidden rather than left showing this screen's
            // title and menu.
            ToolbarUtilities.hideToolbar(requireActivity());
        }

        super.onDestroyView();
    }
    // endregion

    // region Private Methods
    private void setupToolbar() {
        // Read before configureToolbar overwrites the title, so onDestroyView can put it back.
        oldBarTitle = ToolbarUtilities.getToolbarTitle(requireActivity());

        ToolbarUtilities.configureToolbar(
                requireActivity(),
                getString(R.string.settings),
                R.menu.edit,
                item -> {
                    // Nothing to edit or save until the settings have loaded.
                    if (adapter == null) {
                        return true;
                    }

                    // The menu item's title carries the mode: while it reads edit the tap starts
                    // editing, otherwise it saves.
                    if (item.getTitle().equals(getString(R.string.edit))) {
                        adapter.enterEditMode();
                        item.setTitle(getString(R.string.save));
                        showHelpOverlayForEditButton();
                        // Select-all becomes usable only here; loadCategories leaves it disabled.
                        selectAllCheckbox.setEnabled(true);
                        selectAllTextView.setTextColor(Color.BLACK);
                    } else {
                        saveInfo();
                    }

                    return true;
                }
        );
    }

    private void saveInfo() {
        List<CategoryItem> styles = adapter.getSettings();
        List<CategoryItem> categories = adapter.getCategories();

        String overrideIsProductDisplayMemberList = OrganizationManager.getOrganizationImmediate()
                .getFeatureValue("OverrideProductDisplayMemberList");

        // The default message style applies when the feature value is "true" in any letter case,
        // or when the product's feature flags include DisplayMemberList.
        boolean productDisplayMemberList = (overrideIsProductDisplayMemberList != null && overrideIsProductDisplayMemberList.equalsIgnoreCase("true")) ||
                OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0;

        // Styles are read in order, with index advancing only past items actually read. If
        // productDisplayMemberList is false the first read is skipped and index stays 0. With
        // three styles, those three then fill big image, text only and SMS, and style four falls
        // back to false.
        int index = 0;
        boolean useDefaultMessageStyle = productDisplayMemberList && styles.size() > index ? styles.get(index++).isMemberCategory : false;
        boolean useWebMemberBigImagePlusText = styles.size() > index ? styles.get(index++).isMemberCategory : false;
        boolean useWebMemberTextOnly = styles.size() > index ? styles.get(index++).isMemberCategory : false;
        boolean useWebMemberSMSPlusText = styles.size() > index ? styles.get(index++).isMemberCategory : false;
        boolean useWebMemberStyleFour = styles.size() > index ? styles.get(index).isMemberCategory : false;

        MembersManager.updateSettings(useDefaultMessageStyle, useWebMemberBigImagePlusText, useWebMemberTextOnly, useWebMemberSMSPlusText, useWebMemberStyleFour, categories, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo serviceErrorInfo) {
                // Dropped if the fragment has detached before the server answered.
                if (getActivity() == null) {
                    return;
                }

                if (serviceErrorInfo != null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(serviceErrorInfo.errorMessage)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    PushNotificationManager.reRegisterCurrentPnsToken();

                    if (callback != null) {
                        callback.settingsSaved();
                    }

                    // Popping the fragment runs onDestroyView, which restores the previous
                    // toolbar.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    private void loadCategories() {
        // The organization supplies the full category list; the member request is nested inside
        // its callback so both results are at hand together.
        OrganizationManager.getOrganization(true, null, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo serviceErrorInfo) {
                // The result can arrive after the fragment has detached, with nothing to show.
                if (getActivity() == null) {
                    return;
                }

                // A null organization without a service error falls back to the generic update
                // error text.
                if (serviceErrorInfo != null || organization == null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(serviceErrorInfo != null ? serviceErrorInfo.errorMessage : getString(R.string.update_error))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                    return;
                }

                MembersManager.getMember(null, new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member loadedMember, ApiServiceErrorInfo serviceErrorInfo) {
                        if (getActivity() == null) {
                            return;
                        }

                        // Any missing link down to the member's categories counts as a failure,
                        // since the copying below reads that list.
                        if (serviceErrorInfo != null || loadedMember == null || loadedMember.memberInfo == null || loadedMember.memberInfo.categories == null) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(serviceErrorInfo != null ? serviceErrorInfo.errorMessage : getString(R.string.update_error))
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();

                            return;
                        }

                        member = loadedMember;

                        // Each row gets a new CategoryItem built from the organization's item, so
                        // checkbox edits change the copy. Membership comes from contains, which
                        // relies on CategoryItem's equality.
                        List<CategoryItem> categories = CollectionUtilities.clone(organization.categories, item -> {
                            CategoryItem clonedItem = new CategoryItem(item);
                            clonedItem.isMemberCategory = loadedMember.memberInfo.categories.contains(clonedItem);
                            return clonedItem;
                        });

                        // Created once; a later load reuses it and only replaces its data.
                        if (adapter == null) {
                            adapter = new SettingsAdapter(getContext(), showCategories ? settingsChangedCallback : null);
                            listView.setAdapter(adapter);
                        }

                        adapter.updateData(categories, loadedMember.getSettingsInfoAsPseudoEventCategories(), showCategories, categoryItemType);
                        setSelectAllText();
                        // Disabled until the user presses edit, even though the text and check
                        // state are already set.
                        selectAllCheckbox.setEnabled(false);

                        // Guests keep the current title.
                        if (!LocalCacheManager.isGuest) {
                            ToolbarUtilities.setToolbarTitle(requireActivity(), getString(showCategories ? R.string.categories : R.string.settings));
                        }

                        showHelpOverlay();
                    }
                });
            }
        });
    }

    private void setSelectAllText() {
        // Checked only when no filtered category is unselected. An empty filtered list has nothing
        // unselected, so it shows checked with the deselect text.
        boolean anyUnselected = CollectionUtilities.any(adapter.getFilteredCategories(), it -> !it.isMemberCategory);

        selectAllCheckbox.setChecked(!anyUnselected);
        selectAllTextView.setText(anyUnselected ? "Select All Categories" : "Deselect All Categories");
    }
    // endregion

    // region Tutorial Overlay Methods
    private void showHelpOverlay() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        // Posted so the list has laid out its rows before child views are looked up.
        new Handler().post(() -> {
            FragmentActivity activity = getActivity();

            if (activity == null || adapter.getCount() == 0) {
                return;
            }

            if (showCategories) {
                // send the 2nd list item to help overlay
                View view = listView.getChildAt(1) == null ? null : listView.getChildAt(1).findViewById(R.id.checkbox);
                // A row that has no child view yet gets no overlay, and the sequence is skipped.
                if (view == null) {
                    return;
                }

                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "SettingsFragmentCategories");
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, view.findViewById(R.id.checkbox), getString(R.string.overlay_text_settings_category_item)));
                sequence.addSequenceItem(HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(), getActivity().findViewById(R.id.actionEdit), getString(R.string.overlay_text_settings_edit_button)));

                sequence.start();
            } else {
                // indexOfSmsSetting is used as a child position, which matches the adapter
                // position only while the list is scrolled to the top.
                View view = listView.getChildAt(adapter.indexOfSmsSetting()) == null ? null : listView.getChildAt(adapter.indexOfSmsSetting()).findViewById(R.id.checkbox);
                if (view == null) {
                    return;
                }

                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity, "SettingsFragmentCommunicationSettings");
                sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, view.findViewById(R.id.checkbox), getString(R.string.overlay_text_settings_sms_item)));

                sequence.start();
            }
        });
    }

    private void showHelpOverlayForEditButton() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }
    }
    // endregion

    // region nested type
    public interface SettingsFragmentCallback {
        /**
         * Called only after a successful save, just before the fragment pops itself.
         */
        void settingsSaved();
    }
    // endregion
}
// endregion
