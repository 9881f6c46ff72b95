package com.veltedor.MyAppUI.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

import java.util.List;

/**
 * Rows of the More menu: an icon glyph from the item's font and a title.
 */
class MoreArrayAdapter extends ArrayAdapter<MoreArrayAdapter.MoreItem> {
    private static LayoutInflater inflater;

    MoreArrayAdapter(Context context, int resource) {
        super(context, resource);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<MoreItem> items) {
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the row position of the item with the given id, or -1 when there is none.
     */
    int indexOfItemWithId(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = (convertView != null) ? convertView : inflater.inflate(R.layout.more_list_item, parent, false);
        TextView iconTextView = view.findViewById(R.id.icon);
        TextView textView = view.findViewById(R.id.textView);
        MoreItem item = getItem(position);
        ApplicationTheme theme = ThemeManager.currentTheme;

        // The glyph is a code point of the item's own font, so the typeface is set with it.
        iconTextView.setTypeface(FontManager.getTypeface(getContext(), item.fontPath));
        iconTextView.setText(item.icon);
        iconTextView.setTextColor(theme.iconColor);
        textView.setText(item.title);
        textView.setTextColor(theme.darkTextColor);
        return view;
    }

    static class MoreItem {
        int id;
        String icon;
        String title;
        String fontPath;

        MoreItem(int id, String icon, String title, String fontPath) {
            this.id = id;
            this.icon = icon;
            this.title = title;
            this.fontPath = fontPath;
        }
    }
}
