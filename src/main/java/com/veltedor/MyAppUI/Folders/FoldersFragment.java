/*
 * Shows one folder, chosen through folderId, as a list of subfolders and PDFs. onCreateView wires
 * the list to a FoldersAdapter and calls loadFolder. loadFolder hides the list and the empty
 * message while FolderManager fetches the folder, and the callback then shows one of them and
 * hands the folder to the adapter. Tapping a subfolder pushes a new FoldersFragment for it onto
 * the back stack, and tapping a PDF opens its url through LauncherUtilities.
 */
package com.veltedor.MyAppUI.Folders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.FolderManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Folder;
import com.veltedor.MyAppAPI.Models.PdfAsset;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class FoldersFragment extends Fragment {

    private TextView noDocumentsTextView;
    private ListView listView;

    private FoldersAdapter adapter;

    /**
     * This must be set before the view is created, because onCreateView reads it once to load the
     * folder.
     */
    public int folderId = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_folders, container, false);

        this.noDocumentsTextView = rootView.findViewById(R.id.noDocumentsTextView);
        this.listView = rootView.findViewById(R.id.listView);
        this.listView.setOnItemClickListener((adapterView, view, i, l) -> {
            if (this.adapter.getItemViewType(i) == FoldersAdapter.TYPE_FOLDER) {
                Folder folder = (Folder)this.adapter.getItem(i);
                FoldersFragment fragment = new FoldersFragment();
                fragment.folderId = folder.id;
                // add, rather than replace, keeps this folder's fragment beneath the child. The
                // back stack entry lets the back action remove the child, using the last two
                // animations given.
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left)
                        .add(R.id.folder_fragment_container, fragment, "folderFragment")
                        .addToBackStack(fragment.toString())
                        .commit();

            } else {
                PdfAsset pdfAsset = (PdfAsset)this.adapter.getItem(i);
                LauncherUtilities.openUrl(this.getActivity(), pdfAsset.url);
            }
        });

        // The adapter exists before loadFolder runs, so the callback always has an adapter to
        // update.
        this.adapter = new FoldersAdapter(this.getContext(), 0);
        this.listView.setAdapter(this.adapter);

        this.loadFolder(this.folderId);

        return rootView;
    }

    private void loadFolder(int folderId) {
        // Both views stay hidden until the result arrives, so neither the empty message nor an old
        // list shows while the folder loads.
        this.noDocumentsTextView.setVisibility(View.GONE);
        this.listView.setVisibility(View.GONE);

        FolderManager.getFolder(folderId, new ApiServiceCallback<Folder>() {
            @Override
            public void result(Folder folder, ApiServiceErrorInfo error) {
                handleLoadedFolder(folder, error);
            }
        });
    }

    private void handleLoadedFolder(Folder folder, ApiServiceErrorInfo error) {
        // On error no folder comes back, so the views are set from an empty one.
        if(error != null) {
            folder = new Folder();
        }
        // Exactly one of these two views becomes visible: the message when there are no subfolders
        // and no PDFs, and the list otherwise.
        this.noDocumentsTextView.setVisibility((folder.folders.size() == 0 && folder.pdfs.size() == 0) ? View.VISIBLE : View.GONE);
        this.listView.setVisibility((folder.folders.size() > 0 || folder.pdfs.size() > 0) ? View.VISIBLE : View.GONE);

        if(error != null) {
            this.adapter.updateData(new Folder());
        } else {
            this.adapter.updateData(folder);
        }
    }
}
