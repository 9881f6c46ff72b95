/*
 * A list row that shows one category item's name and a membership checkbox, and writes the user's
 * taps straight back into that item. onFinishInflate must run before configCell, which binds the
 * item and callback. A tap then sets isMemberCategory and reports the item to the callback.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppUI.R;

public class SettingsListItem extends FrameLayout {
    private CategoryItem categoryItem;
    private TextView nameTextView;
    private AppCompatCheckBox checkbox;
    private SettingChangedCallback callback;

    public SettingsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameTextView = findViewById(R.id.infoTextView);
        checkbox = findViewById(R.id.checkbox);
        // One listener for the row's whole life; it reads whichever item configCell bound last, so
        // a reused row reports its current item.
        checkbox.setOnClickListener(checkBoxOnClickListener);
    }

    public void configCell(CategoryItem categoryItem, boolean editable, SettingChangedCallback callback) {
        this.categoryItem = categoryItem;
        this.callback = callback;

        nameTextView.setText(categoryItem.name);
        checkbox.setChecked(categoryItem.isMemberCategory);
        // Editable only for non-guests and only when the caller allows editing.
        checkbox.setEnabled(!LocalCacheManager.isGuest && editable);
    }

    private final OnClickListener checkBoxOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Changes the bound item itself, so whoever holds that object sees the new value
            // without a copy.
            categoryItem.isMemberCategory = checkbox.isChecked();

            // The callback may be null, as the fragment passes none outside category mode.
            if (callback != null) {
                callback.onChange(categoryItem);
            }
        }
    };

    public interface SettingChangedCallback {
        void onChange(CategoryItem categoryItem);
    }
}
