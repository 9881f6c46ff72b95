/*
 * A tab screen that browses an album tree, loading one album at a time through AlbumManager. It
 * lists the children of folder albums and opens a PhotosGalleryFragment over the list for an album
 * that is not a folder. loadAlbum hides the list and shows the status view until its callback
 * reaches handleLoadedAlbum, which stores currentAlbum and picks list or gallery. currentAlbum and
 * photosGalleryFragment together drive back navigation: onBackPressed lets an open gallery handle
 * the press first, then walks up to the parent album until an album with id 0 is reached.
 */
package com.veltedor.MyAppUI.Photos;

import android.app.AlertDialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

import java.util.ArrayList;

public class PhotosFragment extends TabBarFragment {
    /**
     * The album loaded when the view is created, and retried by pull-to-refresh while nothing has
     * loaded yet; it only takes effect if set before the view is created.
     */
    public int initialAlbumId = 0;

    /**
     * Non-null only while a gallery added by showAlbumPhotos is open; onBackPressed uses it to
     * decide whether the press belongs to the gallery.
     */
    private PhotosGalleryFragment photosGalleryFragment;

    private AlbumsArrayAdapter adapter;
    /**
     * The album on screen or being opened; null until the first successful load. An item click
     * sets it before its details arrive.
     */
    private Album currentAlbum;

    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;

    private View statusView;
    private TextView statusTextView;
    private ProgressBar progressBar;

    private TextView messageTextView;
    private ListView albumListView;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos, container, false);

        messageTextView = view.findViewById(R.id.messageTextView);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Before any album has loaded, the first one is tried again.
                loadAlbum(currentAlbum == null ? initialAlbumId : currentAlbum.id);
            }
        });

        albumListView = view.findViewById(R.id.albumListView);
        adapter = new AlbumsArrayAdapter(getContext(), 0, new ArrayList<>());
        albumListView.setAdapter(adapter);
        albumListView.setOnItemClickListener(itemClickListener);

        messageTextView.setText(getResources().getString(R.string.loading_photos));

        statusView = view.findViewById(R.id.statusView);
        statusTextView = view.findViewById(R.id.statusTextView);
        progressBar = view.findViewById(R.id.progressBar);

        // Reset so that a refresh before the first load finishes falls back to initialAlbumId.
        currentAlbum = null;

        // applyTheme uses view, statusTextView and progressBar, so it must run after they are
        // looked up.
        applyTheme();

        loadAlbum(initialAlbumId);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);
        setupToolbar();
    }

    private void setupToolbar() {
        ToolbarUtilities.configureToolbar(requireActivity(), "Photo Albums", 0, null);
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        view.setBackgroundColor(theme.mediumBGColor);
        statusTextView.setTextColor(theme.darkTextColor);
        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when the gallery handled the press, and true otherwise, including when the
        // screen moved up to the parent album.
        if (photosGalleryFragment != null) {
            boolean hadFragmentVisible = photosGalleryFragment.hasFragmentVisible();

            photosGalleryFragment.onBackPressed();
            // If the gallery only closed an inner view, it stays open. Otherwise it is dropped, the
            // parent of the album it showed is reloaded and the list's toolbar is set again.
            if (!hadFragmentVisible) {
                photosGalleryFragment = null;
                loadAlbum(currentAlbum.parentId);
                setupToolbar();
            }
            return false;
        }
        else if (currentAlbum != null && currentAlbum.id != 0) {
            // Below an album with id 0, back goes up one level; at id 0, or before any album has
            // loaded, nothing is reloaded.
            loadAlbum(currentAlbum.parentId);
        }

        return true;
    }

    private void loadAlbum(int albumId) {
        // The list stays hidden and the status view shown until the callback arrives; on an error
        // the list is not shown again, leaving only the dialog.
        albumListView.setVisibility(View.GONE);
        messageTextView.setVisibility(View.INVISIBLE);
        statusView.setVisibility(View.VISIBLE);

        AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album album, ApiServiceErrorInfo errorInfo) {
                handleLoadedAlbum(album, errorInfo);

                // Runs after either outcome, so the pull-to-refresh spinner stops whether the load
                // succeeded or failed.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void handleLoadedAlbum(Album album, ApiServiceErrorInfo errorInfo) {
        statusView.setVisibility(View.INVISIBLE);

        if (errorInfo != null) {
            // On failure the list is emptied but currentAlbum keeps its previous value, so a
            // refresh retries that same album.
            adapter.updateData(new ArrayList<>());

            messageTextView.setVisibility(View.GONE);
            new AlertDialog.Builder(getContext())
                    .setTitle(AppContext.appName)
                    .setPositiveButton(android.R.string.ok, null)
                    .setMessage(errorInfo.errorMessage)
                    .show();
        }
        else {
            currentAlbum = album;

            if (album.isFolder) {
                adapter.updateData(album.childAlbums);

                messageTextView.setVisibility(View.GONE);
                albumListView.setVisibility(View.VISIBLE);
            }
            else {
                showAlbumPhotos(album);
            }
        }
    }

    private void showAlbumPhotos(Album album) {
        photosGalleryFragment = PhotosGalleryFragment.newInstance(album);
        getFragmentManager().beginTransaction()
                .add(R.id.photos_fragment_container, photosGalleryFragment, photosGalleryFragment.toString())
                .setCustomAnimations(
                        R.anim.slide_in_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left)
                .addToBackStack(photosGalleryFragment.toString())
                .commit();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // The clicked album becomes currentAlbum before its details load, so back and refresh
            // already refer to it.
            Album album = adapter.getItem(position);
            StatisticsManager.logEvent(StatisticsManager.ActionType.AlbumViewed, album.id);

            currentAlbum = album;
            if (album.isFolder) {
                loadAlbum(album.id);
            }
            else {
                // A non-folder album opens with the list item's data as it is, without fetching
                // its details first.
                showAlbumPhotos(album);
            }
        }
    };
}
