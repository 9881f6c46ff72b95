/*
 * Backs a list in which position 0 is a header and every later position maps, one place lower,
 * into either the settings list or the categories of the chosen type. updateData replaces every
 * list and recomputes the filtered subset; enterEditMode and selectAllFiltered change state in
 * place and refresh the list. A recycled row view is reused only when it is of the right class,
 * and each item row is bound with the current edit flag and the shared change callback.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a header row followed by either the settings or the categories of one type.
 */
class SettingsAdapter extends BaseAdapter {

    private List<CategoryItem> categories;
    private List<CategoryItem> filteredCategories;
    private List<CategoryItem> settings;
    private CategoryItem.CategoryItemType categoryItemType;
    private Context context;
    private boolean isEditable = false;
    private boolean showCategories;
    private SettingsListItem.SettingChangedCallback callback;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    /**
     * Static, so each new adapter replaces it with an inflater from its own context.
     */
    private static LayoutInflater inflater;

    SettingsAdapter(Context context, SettingsListItem.SettingChangedCallback callback) {
        this.categories = new ArrayList<>();
        this.filteredCategories = new ArrayList<>();
        this.settings = new ArrayList<>();
        this.showCategories = false;
        this.context = context;
        this.callback = callback;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<CategoryItem> categories, List<CategoryItem> settings, boolean showCategories, CategoryItem.CategoryItemType categoryItemType) {
        this.categories = categories;
        this.categoryItemType = categoryItemType;
        this.settings = settings;
        this.showCategories = showCategories;
        // In category mode only the categories of the given type are kept; otherwise the filtered
        // list is the full list itself, the same instance.
        this.filteredCategories = (showCategories ? CollectionUtilities.where(categories, (cat) -> (cat.categoryItemType == categoryItemType)) : categories);
        this.notifyDataSetChanged();
    }

    void enterEditMode() {
        this.isEditable = true;
        this.notifyDataSetChanged();
    }

    public void selectAllFiltered(boolean select) {
		// Sets the membership flag in place on every filtered item, then redraws.
		for (CategoryItem cat : filteredCategories)
			cat.isMemberCategory = select;
		this.notifyDataSetChanged();
	}

    List<CategoryItem> getSettings() { return this.settings; }

    List<CategoryItem> getCategories() { return this.categories; }

    List<CategoryItem> getFilteredCategories() { return this.filteredCategories; }

    @Override
    public int getCount() {
        // Returns 0 only when both lists are empty; otherwise it is the active list's size plus
        // the header. For example, 3 filtered categories give 4 rows, but in category mode with no
        // filtered categories and 2 settings the count is 1, the header alone.
        if ((this.filteredCategories.size() == 0) &&
                (this.settings.size() == 0)) {
            return 0;
        } else {
            return (this.showCategories ? this.filteredCategories : this.settings).size() + 1; /* one more for the header */
        }
    }

    @Override
    public CategoryItem getItem(int i) {
        // Steps past the header, so position 1 maps to index 0; getView calls this only for item
        // rows, never for position 0.
        i--;
        return (this.showCategories ? this.filteredCategories : this.settings).get(i);
    }

    int indexOfSmsSetting() {
        // Finds the first setting whose lowercased name contains "text message" and returns its
        // list position counting the header; returns -1 when no setting matches.
        CategoryItem cat = CollectionUtilities.first(this.settings, (setting) -> setting.name.toLowerCase().contains("text message"));
        if (cat != null)
            return this.settings.indexOf(cat) + 1;
        else
            return -1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;

        if (getItemViewType(i) == TYPE_ITEM) {
            // A recycled view of the other row kind is not reused; a fresh row is inflated
            // instead.
            if (!(view instanceof SettingsListItem)) {
                vi = inflater.inflate(R.layout.fragment_settings_list_item, viewGroup, false);
            }

            SettingsListItem item = (SettingsListItem)vi;
            item.configCell(this.getItem(i), this.isEditable, this.callback);
        } else {
            if (!(view instanceof SimpleListHeader)) {
                vi = inflater.inflate(R.layout.fragment_simple_list_header, viewGroup, false);
            }

            SimpleListHeader header = (SimpleListHeader)vi;
            if (showCategories) {
                header.configCellWithColor(this.categoryItemType.getDescription(),
                    this.categoryItemType.getColor());
            } else {
                header.configCell(this.context.getString(R.string.settings));
            }
        }
        return vi;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header.
        if (position == 0)
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }
}
