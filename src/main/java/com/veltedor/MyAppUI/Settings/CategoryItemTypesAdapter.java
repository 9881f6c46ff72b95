/*
 * Draws one row per category type. updateData sets the types, and memberCategories is a separate
 * field the owner sets. getView filters memberCategories for each row it draws, so after
 * memberCategories changes the owner must call notifyDataSetChanged, or updateData, for the rows
 * on screen to show the change. A type with no member categories shows the not_specified string.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per category type: its icon and name, and the names of the member's categories of that
 * type.
 */
class CategoryItemTypesAdapter extends ArrayAdapter<CategoryItem.CategoryItemType> {
    /**
     * The field is static, so it holds the inflater from the most recently built adapter, and
     * every instance shares it.
     */
    private static LayoutInflater inflater;

    /**
     * Every category of the organization, each flagged by whether the member has it.
     */
    List<CategoryItem> memberCategories = new ArrayList<>();

    CategoryItemTypesAdapter(Context context, int resource) {
        super(context, resource);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces all types at once. clear and addAll already notify by default before the final
     * notify.
     */
    void updateData(List<CategoryItem.CategoryItemType> categoryItemTypes) {
        clear();
        addAll(categoryItemTypes);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is rebound in full, so no names from its previous type remain.
        View view = (convertView != null) ? convertView : inflater.inflate(R.layout.category_item_type_list_item, parent, false);
        TextView iconTextView = view.findViewById(R.id.icon);
        TextView nameTextView = view.findViewById(R.id.infoTextView);
        TextView descriptionTextView = view.findViewById(R.id.descriptionTextView);
        CategoryItem.CategoryItemType type = getItem(position);
        ApplicationTheme theme = ThemeManager.currentTheme;

        // The type icons are glyphs of the solid icon font.
        iconTextView.setTypeface(FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf"));
        iconTextView.setText(type.getIcon());
        // The icon takes the type's own colour rather than a theme colour.
        iconTextView.setTextColor(type.getColor());
        nameTextView.setText(type.getDescription());
        nameTextView.setTextColor(theme.darkTextColor);

        // Types are compared by reference. For example, with A (this type, member), B (this type,
        // not member) and C (another type, member), only A is kept, and the row reads "A".
        List<CategoryItem> selected = CollectionUtilities.where(memberCategories, c -> c.categoryItemType == type && c.isMemberCategory);
        List<String> names = CollectionUtilities.transform(selected, c -> c.name);
        // Names are joined with ", " in memberCategories order, so A and D read "A, D". An empty
        // result shows not_specified instead.
        descriptionTextView.setText(names.isEmpty() ? getContext().getString(R.string.not_specified) : String.join(", ", names));
        descriptionTextView.setTextColor(theme.mediumTextColor);
        return view;
    }
}
