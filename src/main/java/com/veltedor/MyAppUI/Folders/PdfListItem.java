/*
 * Shows a PDF asset as a list row. onFinishInflate looks up the icon and name views, and
 * configCell shows the asset's simple name beside a glyph from a regular-weight icon font. As with
 * the folder row, configCell needs onFinishInflate to have run first.
 */
package com.veltedor.MyAppUI.Folders;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.PdfAsset;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

public class PdfListItem extends LinearLayout {
    private PdfAsset pdfAsset;

    private TextView icon;
    private TextView nameTextView;

    public PdfListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.icon = this.findViewById(R.id.icon);
        this.nameTextView = this.findViewById(R.id.infoTextView);
    }

    public void configCell(PdfAsset pdfAsset) {
        this.pdfAsset = pdfAsset;

        this.nameTextView.setText(pdfAsset.getSimpleName());

        // This row uses a different font file from the folder row, and the glyph set below shows
        // as an icon only while this typeface is applied.
        Typeface fontAwesome = FontManager.getTypeface(this.getContext(), "fonts/fa-regular-400.ttf");
        this.icon.setTypeface(fontAwesome);
        this.icon.setText("\uf1c1");
    }
}
