/*
 * Lists the organization's category types in sorted order and opens a SettingsFragment for the
 * type the user taps. Loading chains two API calls: first the organization, then the member, whose
 * categories mark which of the organization's categories the member belongs to. A failure at
 * either step shows an alert instead of the list. The fragment puts its own toolbar title in place
 * when its view is created and restores the earlier title, or hides the toolbar, when its view is
 * destroyed. A save reported by a child settings screen is passed on to this fragment's callback
 * and triggers a reload.
 */
package com.veltedor.MyAppUI.Settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CategoryTypesFragment extends Fragment implements SettingsFragment.SettingsFragmentCallback {

	/**
	 * Optional listener for saves made in a settings screen opened from here; it may stay null.
	 */
	public SettingsFragmentCallback callback;

	private ListView listView;
	private CategoryItemTypesAdapter adapter;
	/**
	 * Toolbar title captured before this screen changed it; null makes onDestroyView hide the
	 * toolbar instead.
	 */
	private String oldBarTitle;
	private Member member;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category_types, container, false);
		this.listView = view.findViewById(R.id.listView);
		this.adapter = new CategoryItemTypesAdapter(this.getContext(), 0);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(this.itemClickListener);
		// Loading starts before the view is attached and finishes asynchronously, so every result
		// callback checks getActivity() before touching the UI.
		this.loadCategories();
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.setupToolbar();
	}

	@Override
	public void onDestroyView() {
		if (oldBarTitle != null)
			ToolbarUtilities.setToolbarTitle(this.requireActivity(), this.oldBarTitle);
		else
			ToolbarUtilities.hideToolbar(this.requireActivity());
		super.onDestroyView();
	}

	private void setupToolbar() {
		// Reads the current title before configureToolbar overwrites it, so onDestroyView can put
		// it back.
		this.oldBarTitle = ToolbarUtilities.getToolbarTitle(this.requireActivity());
		ToolbarUtilities.configureToolbar(this.requireActivity(), this.getString(R.string.category_types), 0, null);
	}

	private void loadCategories() {
		OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
			@Override
			public void result(Organization organization, ApiServiceErrorInfo errorInfo) {
				// The result can arrive after the fragment has detached, with nothing to show.
				if (CategoryTypesFragment.this.getActivity() == null)
					return;
				if (errorInfo == null && organization != null) {
					MembersManager.getMember(new ApiServiceCallback<Member>() {
						@Override
						public void result(Member member, ApiServiceErrorInfo errorInfo) {
							if (CategoryTypesFragment.this.getActivity() == null)
								return;
							// Any error, or a member with no info or no category list, falls
							// through to an alert that shows the server message, or a generic
							// update error when there is none.
							if (errorInfo == null && member != null && member.memberInfo != null &&
									member.memberInfo.categories != null) {
								// Each organization category is wrapped in a new CategoryItem
								// whose member flag is set from the member's list, so the
								// organization's own items are not flagged; contains relies on
								// CategoryItem equality.
								List<CategoryItem> memberCategories = CollectionUtilities.clone(organization.categories,
										(category) -> {
											CategoryItem categoryItem = new CategoryItem(category);
											categoryItem.isMemberCategory = member.memberInfo.categories.contains(categoryItem);
											return categoryItem; });
								CategoryTypesFragment.this.adapter.memberCategories = memberCategories;
								// The rows shown are the distinct category types, not the
								// categories, and the comparator puts them in isSortedBefore
								// order.
								Map<CategoryItem.CategoryItemType, List<CategoryItem>> categoryMap = organization.getCategoriesByType();
								ArrayList<CategoryItem.CategoryItemType> keys = new ArrayList<>(categoryMap.keySet());
								Collections.sort(keys, (k1, k2) -> k1.isSortedBefore(k2));
								CategoryTypesFragment.this.adapter.updateData(keys);
							} else
								new AlertDialog.Builder(CategoryTypesFragment.this.getActivity()).setMessage((errorInfo != null? errorInfo.errorMessage : CategoryTypesFragment.this.getString(R.string.update_error)))
										.setPositiveButton(android.R.string.ok, null)
										.show();
						}
					}, null);
				} else
					new AlertDialog.Builder(CategoryTypesFragment.this.getActivity()).setMessage((errorInfo != null? errorInfo.errorMessage : CategoryTypesFragment.this.getString(R.string.update_error)))
							.setPositiveButton(android.R.string.ok, null)
							.show();
			}
		},null);
	}

	@Override
	public void settingsSaved() {
		// Forwards the save first, then reloads so the list shows the saved membership.
		if (this.callback != null)
			this.callback.settingsSaved();
		this.loadCategories();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CategoryItem.CategoryItemType categoryItemType = CategoryTypesFragment.this.adapter.getItem(position);
			SettingsFragment fragment = new SettingsFragment();
			// Setting this fragment as the child's callback routes the child's saves back to
			// settingsSaved above.
			fragment.callback = CategoryTypesFragment.this;
			fragment.showCategories = true;
			fragment.categoryItemType = categoryItemType;
			// The child is added over this screen in the placeholder frame rather than replacing
			// it, and goes on the back stack so Back removes it again.
			CategoryTypesFragment.this.getFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left,
							R.anim.slide_out_right,
							R.anim.slide_in_right,
							R.anim.slide_out_left)
					.add(R.id.category_types_frame_placeholder, fragment, "categoriesFragment")
					.addToBackStack(fragment.toString())
					.commit();
		}
	};

	public interface SettingsFragmentCallback {
		void settingsSaved();
	}
}
