/*
 * A list row that shows one industry's name with a checkbox for whether the member belongs to it.
 * onFinishInflate looks up the views and must run before configCell, which writes to them. Each
 * checkbox click reports the industry and its new checked state through the callback given to
 * configCell.
 */
package com.veltedor.MyAppUI.Profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppUI.R;

public class EditIndustryItemView extends RelativeLayout {

	private TextView nameTextView;
	private AppCompatCheckBox checkbox;
	private Industry industry;
	private IndustryChangedCallback callback;

	public EditIndustryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.nameTextView = findViewById(R.id.infoTextView);
		this.checkbox = findViewById(R.id.checkbox);
		this.checkbox.setOnClickListener(this.checkBoxOnClickListener);
	}

	public void configCell(Industry industry, IndustryChangedCallback callback) {
		this.industry = industry;
		this.callback = callback;
		this.nameTextView.setText(industry.name);
		// The checked state comes from the callback, so the owner of the list decides membership,
		// not the Industry object.
		this.checkbox.setChecked(callback.isMemberIndustry(industry.id));
		// Guests see their membership but cannot toggle it.
		this.checkbox.setEnabled(!LocalCacheManager.isGuest);
	}

	interface IndustryChangedCallback {
		boolean isMemberIndustry(int industryId);
		void onChange(Industry industry, boolean selected);
	}

	private final View.OnClickListener checkBoxOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A checkbox toggles itself before its click listener runs, so isChecked() here is the
			// new selection.
			EditIndustryItemView.this.callback.onChange(
					EditIndustryItemView.this.industry,
					EditIndustryItemView.this.checkbox.isChecked()
			);
		}
	};
}
