/*
 * Shows the photos of one album in a grid, opens a swipe viewer on the tapped item, and lets
 * permitted members pick images from the device and upload them one after another. The album id
 * travels in the fragment arguments, and onCreate reuses the album parked in
 * AlbumManager.albumForStateTransitions when its id matches. loadAlbumData then fetches favorites
 * and, after they arrive, the album details that fill the adapter. The upload button appears only
 * after the member and the server's CanUpload answer arrive. Each upload decodes a picked Uri to a
 * bitmap, sends it, registers it with the album, and only then starts the next one, reloading the
 * album after the last.
 */
package com.veltedor.MyAppUI.Photos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;

import java.io.IOException;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class PhotosGalleryFragment extends Fragment {
    /**
     * Holds the album shown; it may be null until a details request from onCreate or loadAlbumData
     * answers, and loadAlbumData replaces it only with a non-null result.
     */
    public Album album;

    private View view;
    private GridView gridView;
    private PhotosGalleryArrayAdapter adapter;
    private TextView statusTextView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private MenuItem uploadButton;
    private View uploadButtonView;
    /**
     * Uris picked in one picker session; currentUploadIndex is the zero-based position of the file
     * being uploaded, which also equals the number of files already finished.
     */
    private List<Uri> uriUploadList;
    private int currentUploadIndex;
    private ProgressDialog uploadProgressDialog;
    private PhotosGallerySwipeImagesFragment swipeImagesFragment;
    /**
     * Favorites album fetched before the album details and passed to the swipe viewer; null until
     * that request answers.
     */
    private Album favorites;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private View statusView;
    /**
     * Set on the first successful image upload; nothing in this class sets it back to false.
     */
    private boolean assetWasUploaded = false;

    /**
     * Parks the album in a static slot on AlbumManager and stores only its id in the arguments, so
     * a recreated fragment can fall back to fetching the album by id.
     */
    public static PhotosGalleryFragment newInstance(Album albumForStateTransitions) {
        AlbumManager.albumForStateTransitions = albumForStateTransitions;
        PhotosGalleryFragment fragment = new PhotosGalleryFragment();
        Bundle args = new Bundle();
        args.putInt("album_id", albumForStateTransitions.id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int albumId = getArguments().getInt("album_id");
            Album albumForStateTransitions = AlbumManager.albumForStateTransitions;
            // The parked album is used only if it belongs to this id, since another fragment may
            // have replaced it in the meantime.
            if ((albumForStateTransitions != null) && (albumForStateTransitions.id == albumId)) {
                album = albumForStateTransitions;
            } else {
                // Asynchronous: album stays null until this answers, and an error leaves it null.
                AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
                    @Override
                    public void result(Album result, ApiServiceErrorInfo error) {
                        if (error != null) return;
                        album = result;
                    }
                });
            }
        }
        // Registration happens here because the activity result API requires launchers to be
        // registered before the fragment is started.
        registerPhotoPicker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos_gallery, container, false);
        gridView = view.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);
        adapter = new PhotosGalleryArrayAdapter(getContext(), 0);
        gridView.setAdapter(adapter);
        statusView = view.findViewById(R.id.statusView);
        statusTextView = view.findViewById(R.id.statusTextView);
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }

    /**
     * Opens the swipe viewer at the tapped grid position, replacing the container and adding a
     * back-stack entry so Back returns to the grid; swipeImagesFragment records the viewer for
     * hasFragmentVisible.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            swipeImagesFragment = PhotosGallerySwipeImagesFragment.newInstance(album, favorites, position);
            getFragmentManager().beginTransaction()
                    .replace(R.id.photos_fragment_container, swipeImagesFragment)
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                            R.anim.slide_in_right, R.anim.slide_out_left)
                    .addToBackStack(null)
                    .commit();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupToolbar must run before loadMemberData, which uses uploadButton, and applyTheme
        // needs the views found in onCreateView.
        setupToolbar();
        applyTheme();
        loadAlbumData();
        loadMemberData();
    }

    private void setupToolbar() {
        // The title counts photos plus videos of the album known at this moment, or 0 while it is
        // still null; e.g., 12 photos and 3 videos give "15 Photos/Videos".
        toolbar = ToolbarUtilities.configureToolbar(requireActivity(),
                (album == null ? 0 : album.photoCount + album.videoCount) + " Photos/Videos",
                R.menu.photos_menu,
                menuItem -> {
                    int id = menuItem.getItemId();
                    if (id == R.id.uploadButton) {
                        // The request limits the picker to images, although the contract allows
                        // several items to be picked at once.
                        pickMedia.launch(new PickVisualMediaRequest.Builder()
                                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                .build());
                        return true;
                    }

                    return false;
                });

        Menu menu = toolbar.getMenu();
        uploadButton = menu.findItem(R.id.uploadButton);
        // The menu item's own view, used as the anchor for the help overlay circle.
        uploadButtonView = toolbar.findViewById(uploadButton.getItemId());
    }

    /**
     * True from the moment a grid item opens the swipe viewer until onBackPressed clears it.
     */
    public boolean hasFragmentVisible() {
        return swipeImagesFragment != null;
    }

    /**
     * Called when leaving the swipe viewer: clears it, refreshes favorites in the background,
     * redraws the grid from the current album and retitles the toolbar with the grid's item count.
     */
    public void onBackPressed() {
        swipeImagesFragment = null;

        // The new favorites are only stored here, so they reach the next swipe viewer that is
        // opened.
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(Album result, ApiServiceErrorInfo error) {
                favorites = result;
            }
        });

        if(adapter!=null)
            adapter.updateData(album);

        if(toolbar!=null)
            toolbar.setTitle(adapter.getCount()  + " Photos/Videos");
    }

    public boolean getAssetWasUploaded() {
        return assetWasUploaded;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        view.setBackgroundColor(theme.mediumBGColor);
        statusTextView.setTextColor(theme.darkTextColor);
        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    private void loadAlbumData() {
        // The status view with its spinner stays visible until the album details request answers,
        // with success or with an error.
        statusView.setVisibility(View.VISIBLE);

        // the album details are requested once the favorites are known
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(Album result, ApiServiceErrorInfo error) {
                favorites = result;

                // The id comes from the arguments: album is still null while the request made in
                // onCreate is unanswered.
                AlbumManager.getAlbumDetails(getArguments().getInt("album_id"), new ApiServiceCallback<Album>() {
                    @Override
                    public void result(Album result, ApiServiceErrorInfo error) {
                        // On error the title is blanked and the message shown, but the adapter is
                        // still updated and the status view hidden below.
                        if (error != null) {
                            toolbar.setTitle("");
                            (new AlertDialog.Builder(getActivity()))
                                    .setMessage(error.errorMessage)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                        }

                        // A failed request keeps the previous album, while the adapter always
                        // receives the raw result.
                        if (result != null)
                            album = result;
                        adapter.updateData(result);
                        statusView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    private void loadMemberData() {
        // Hidden until getUploadStatus and setupUpload confirm that the member may upload.
        uploadButton.setVisible(false);

        MembersManager.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member member, ApiServiceErrorInfo error) {
                // When the first getMember form yields no member, the other overload is tried, and
                // its result, null or not, goes on to getUploadStatus.
                if(member!=null) {
                    getUploadStatus(member);
                }
                else {
                    MembersManager.getMember(null, new ApiServiceCallback<Member>() {
                        @Override
                        public void result(Member member, ApiServiceErrorInfo error) {
                            getUploadStatus(member);
                        }
                    });
                }
            }
        }, null);
    }

    private void getUploadStatus(Member member){
        // Any error or missing response counts as not allowed; otherwise the CanUpload flag of the
        // returned JSON decides.
        AlbumManager.canUploadToAlbum(getArguments().getInt("album_id"), new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject genericJsonSerializableObject, ApiServiceErrorInfo error) {
                if (genericJsonSerializableObject != null && error == null) {
                    JsonParseHelper jsonParseHelper = new JsonParseHelper(genericJsonSerializableObject.jsonObject);
                    boolean canUpload = jsonParseHelper.getAsBoolean("CanUpload");
                    setupUpload(member, canUpload);
                } else {
                    setupUpload(member, false);
                }
            }
        });
    }

    private void setupUpload(Member member, boolean canUploadToAlbum){
        // All four conditions must hold: a member, not a guest session, a positive album id, and
        // server permission; e.g., album id 0 leaves the button hidden. Nothing here hides the
        // button again once shown.
        if ((member != null) && !LocalCacheManager.isGuest && (getArguments().getInt("album_id") > 0) && canUploadToAlbum) {
            uploadButton.setVisible(true);
            showHelpOverlay();
        }
    }

    private void registerPhotoPicker() {
        // Registering twice would create a second launcher, so the first one is kept.
        if (pickMedia != null)
            return;

        pickMedia = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(),
                uris -> {
                    // A cancelled picker yields null or an empty list, and no upload starts.
                    if (uris == null || uris.isEmpty())
                        return;

                    uriUploadList = uris;

                    // One dialog is reused across sessions and is only hidden after each run, so
                    // every setting is reset here before showing it.
                    if (uploadProgressDialog == null)
                        uploadProgressDialog = new ProgressDialog(getActivity());

                    uploadProgressDialog.setTitle(getString(R.string.please_wait));
                    uploadProgressDialog.setMessage(getString(R.string.uploading));
                    uploadProgressDialog.setIndeterminate(false);
                    uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    uploadProgressDialog.setProgress(0);
                    uploadProgressDialog.setMax(100);
                    uploadProgressDialog.show();

                    currentUploadIndex = 0;
                    // Each file gets an equal share of the 100-step bar; e.g., 4 files give 25 per
                    // file.
                    uploadNextUri(100.0 / uriUploadList.size());
                });
    }

    /**
     * Uploads the file at currentUploadIndex and moves to the next only after both the upload and
     * AlbumManager.addImage succeed, so files go strictly one at a time and in order. Any error
     * stops the chain and leaves the later files unsent.
     */
    private void uploadNextUri(double percentPerFile) {
        Uri uri = uriUploadList.get(currentUploadIndex);
        try {
            ImageDecoder.Source source = ImageDecoder.createSource(AppContext.context.getContentResolver(), uri);
            Bitmap bitmap = ImageDecoder.decodeBitmap(source);
            if (bitmap == null)
                return;

            ImageAssetService.uploadImage(bitmap, String.valueOf(album.id), new ApiServiceCallbackWithProgress<UploadResponse>() {
                @Override
                public void progress(int percentComplete) {
                    // Overall progress is the finished files plus this file's fraction, times the
                    // share per file; e.g., with 4 files, index 1 at 50 percent gives (1 + 0.5) ×
                    // 25 = 37.5, shown as 37.
                    uploadProgressDialog.setProgress((int) ((currentUploadIndex + (percentComplete / 100.0)) * percentPerFile));
                }

                @Override
                public void result(UploadResponse result, ApiServiceErrorInfo error) {
                    if (error != null) {
                        showError(error);
                        return;
                    }

                    assetWasUploaded = true;
                    // Registers the uploaded image's URL and pixel size with the album; the grid
                    // shows it only after loadAlbumData reloads the album.
                    AlbumManager.addImage(result.url, result.uploadBitmap.getWidth(), result.uploadBitmap.getHeight(), album, new ApiServiceCallback<Album>() {
                        @Override
                        public void result(Album album, ApiServiceErrorInfo error) {
                            if (error != null) {
                                showError(error);
                                return;
                            }

                            ++currentUploadIndex;
                            // After the last file the index equals the list size; e.g., a run of 3
                            // files ends when the index reaches 3.
                            if (currentUploadIndex == uriUploadList.size()) {
                                uploadProgressDialog.hide();
                                // refresh the album with the newly added data.
                                loadAlbumData();
                            } else {
                                uploadNextUri(percentPerFile);
                            }
                        }
                    });
                }
            });
        } catch (IOException ioException) {
            // Decoding failed for this Uri; the message gets the zero-based index of the file that
            // failed, and later files are not tried.
            uploadProgressDialog.hide();

            (new AlertDialog.Builder(getActivity()))
                    .setTitle(AppContext.appName)
                    .setPositiveButton(android.R.string.ok, null)
                    .setMessage(String.format(getString(R.string.upload_error), currentUploadIndex))
                    .show();
        }
    }

    /**
     * Hides the progress and reports the zero-based index of the file whose upload or album
     * registration failed.
     */
    private void showError(ApiServiceErrorInfo error) {
        uploadProgressDialog.hide();

        (new AlertDialog.Builder(getActivity()))
                .setTitle(AppContext.appName)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(String.format(getString(R.string.upload_error), currentUploadIndex))
                .show();
    }

    private void showHelpOverlay() {
        // don't show the help overlay if help overlays are disabled or if the upload button is hidden
        if (HelpOverlayUtilities.areHelpOverlaysDisabled() || !uploadButton.isVisible())
            return;

        // The string is the id under which the showcase library keys this overlay sequence.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "PhotosGalleryFragment");

        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(getActivity(),
                                                                                uploadButtonView,
                                                                                getString(R.string.overlay_text_photos_upload_button)));

        sequence.start();
    }
}
