/*
 * Feeds a ListView with one Folder's contents, flattened into a single list. Positions below the
 * subfolder count map to subfolders, and the remaining positions map to PDFs. updateData swaps in
 * a new folder and asks the list to refresh. getView builds a FolderListItem or PdfListItem row
 * for each position, inflating a new one when the recycled view is of the other kind.
 */
package com.veltedor.MyAppUI.Folders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.Folder;
import com.veltedor.MyAppAPI.Models.PdfAsset;
import com.veltedor.MyAppUI.R;

class FoldersAdapter extends BaseAdapter {
    public static final int TYPE_FOLDER = 0;
    public static final int TYPE_PDF = 1;

    private Context context;
    private static LayoutInflater inflater = null;

    private Folder folder;

    private Fragment fragment;

    FoldersAdapter(Context context, int resource) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(Folder folder) {
        this.folder = folder;

        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    // Subfolders come first, followed by the folder's PDFs
    @Override
    public int getItemViewType(int position) {
        if(position < this.folder.folders.size()) {
            return TYPE_FOLDER;
        } else {
            return TYPE_PDF;
        }
    }

    @Override
    public int getCount() {
        // Before updateData runs there is no folder, so the count is zero and the list asks for no
        // rows. This keeps the other methods, which read the folder without a null check, from
        // being called.
        if(this.folder == null) {
            return 0;
        } else {
            return this.folder.folders.size() + this.folder.pdfs.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (this.getItemViewType(position) == TYPE_FOLDER) {
            return this.folder.folders.get(position);
        } else {
            // PDF indices are offset by the subfolder count. For example, with 3 subfolders,
            // position 5 maps to PDF index 2.
            return this.folder.pdfs.get(position - this.folder.folders.size());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if(this.getItemViewType(position) == TYPE_FOLDER) {
            // A recycled view may be a row of the other kind, so it is reused only when its class
            // matches.
            if (!(vi instanceof FolderListItem)) {
                vi = inflater.inflate(R.layout.fragment_folder_list_item, parent, false);
            }

            FolderListItem item = (FolderListItem)vi;

            Folder folder = (Folder)this.getItem(position);

            item.configCell(folder);
        } else {
            if (!(vi instanceof PdfListItem)) {
                vi = inflater.inflate(R.layout.fragment_pdf_list_item, parent, false);
            }

            PdfListItem item = (PdfListItem)vi;

            PdfAsset pdfAsset = (PdfAsset)this.getItem(position);

            item.configCell(pdfAsset);
        }

        return vi;
    }
}
