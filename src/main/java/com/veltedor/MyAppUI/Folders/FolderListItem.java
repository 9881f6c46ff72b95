/*
 * Shows a folder as a list row. onFinishInflate looks up the icon and name views, and configCell
 * fills them from a Folder, so configCell can run only after inflation has finished. The icon is a
 * glyph drawn with the font file loaded through FontManager.
 */
package com.veltedor.MyAppUI.Folders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.Folder;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

public class FolderListItem extends LinearLayout {
    private Folder folder;

    private TextView icon;
    private TextView nameTextView;

    public FolderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.icon = this.findViewById(R.id.icon);
        this.nameTextView = this.findViewById(R.id.infoTextView);
    }

    public void configCell(Folder folder) {
        this.folder = folder;

        this.nameTextView.setText(folder.name);

        // The glyph text set below shows as an icon only while this typeface is applied.
        Typeface fontAwesome = FontManager.getTypeface(this.getContext(), "fonts/fa-solid-900.ttf");
        this.icon.setTypeface(fontAwesome);
        this.icon.setText("\uf07b");
        this.icon.setTextColor(Color.parseColor("#AEDFE5"));
    }
}
