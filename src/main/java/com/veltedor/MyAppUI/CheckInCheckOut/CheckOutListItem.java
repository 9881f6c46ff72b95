/*
 * One row of the check-out list: it shows a child's name and a checkbox. The inner views are
 * looked up once after inflation, and configCell rebinds the row to a child and callback each time
 * the adapter uses it. Ticking the box writes the new state into the bound Child and then calls
 * the callback, so its owner reads the updated value.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppUI.R;

public class CheckOutListItem extends FrameLayout {

    /**
     * Called after a row's checkbox has changed the bound child's isSelected.
     */
    public interface CheckOutListItemChangedCallback {
        void onChange(Child child);
    }

    private TextView nameTextView;

    private AppCompatCheckBox checkbox;

    private Child child;
    private CheckOutListItem.CheckOutListItemChangedCallback callback;

    public CheckOutListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameTextView = this.findViewById(R.id.nameTextView);

        checkbox = this.findViewById(R.id.checkbox);
        // The listener is attached once here and finds the current child through the fields that
        // configCell resets.
        checkbox.setOnClickListener(checkBoxOnClickListener);
    }

    /**
     * Called from every getView, including when a recycled row is rebound, so the checkbox shows
     * the child's current selection.
     */
    public void configCell(Child child, CheckOutListItem.CheckOutListItemChangedCallback callback) {
        this.child = child;
        this.callback = callback;

        nameTextView.setText(child.fullName());

        checkbox.setChecked(child.isSelected);
    }

    private final View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checkbox has already toggled when this runs, e.g. ticking an empty box stores
            // true before onChange is called.
            child.isSelected = checkbox.isChecked();
            if (callback != null) {
                callback.onChange(child);
            }
        }
    };
}
