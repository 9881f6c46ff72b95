/*
 * Shows one album's images as a swipeable pager, with a toolbar counter, caption details, and
 * favorite, disapprove, delete and share actions for the image on screen. newInstance leaves the
 * album in the static AlbumManager.albumForStateTransitions and puts only its id, the favorites as
 * JSON and the start index into the arguments. onCreate takes the album back from that static slot
 * when the ids match, or else fetches it by id. onCreateView builds a SwipeImageAdapter over the
 * album. Page changes, deletions and a late album arrival all go through updateUIForPosition,
 * which sets the shared imageAsset, isFavorite and currentPosition fields that the button handlers
 * then act on.
 */
package com.veltedor.MyAppUI.Photos;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppAPI.Utilities.ReviewUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class PhotosGallerySwipeImagesFragment extends Fragment {

    /**
     * An image counts as a favorite when its id appears in favorites.imageAssets; the whole album
     * is fetched again after each successful add or remove.
     */
    public Album favorites;
    /**
     * Stays null until it is taken from the static slot or fetched; updateUIForPosition does
     * nothing while it is null.
     */
    public Album album;
    /**
     * Pager position to open at, read from the arguments with 0 as the default.
     */
    public int imageIndex;

    private View view;
    private Toolbar toolbar;
    private Button shareButton;

    private ViewPager pager;
    private SwipeImageAdapter adapter;

    private View bottomView;
    private View infoView;

    private TextView favoriteButton;
    private TextView disapproveButton;
    private TextView deleteButton;
    private TextView captionTextView;
    private TextView uploadedByTextView;
    private TextView postedDateTextView;

    private Typeface fontAwesomeRegular;
    private Typeface fontAwesomeSolid;

    /**
     * Image on the current page, set by updateUIForPosition and read by the favorite, disapprove
     * and delete handlers; it is null when currentPosition falls outside the list.
     */
    private ImageAsset imageAsset;
    private boolean isFavorite;
    /**
     * Blocks a second favorite request while one is pending; each callback clears it whether the
     * request failed or not.
     */
    private boolean callingFavoriteApi = false;
    /**
     * Copied back from the adapter on each update; the share handler also indexes
     * album.imageAssets with it.
     */
    private int currentPosition;

    public PhotosGallerySwipeImagesFragment() {
        // Required empty public constructor
    }

    /**
     * Only the album id goes into the arguments, while the album object waits in the static
     * AlbumManager slot for onCreate to pick up. Favorites are written as JSON so they fit in the
     * Bundle as a string.
     */
    public static PhotosGallerySwipeImagesFragment newInstance(Album albumToDisplay, Album favorites, int imageIndex) {
        AlbumManager.albumForStateTransitions = albumToDisplay;
        PhotosGallerySwipeImagesFragment fragment = new PhotosGallerySwipeImagesFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putInt("album_id", albumToDisplay.id);
        args.putString("favorites_json", gson.toJson(favorites));
        args.putInt("imageIndex", imageIndex);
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
            favorites = Album.albumFromSerializedString(getArguments().getString("favorites_json"));
            this.imageIndex = getArguments().getInt("imageIndex", 0);
            int albumId = getArguments().getInt("album_id");

            // The static album is used only when its id matches. If the slot holds another album
            // or none, the album is fetched by id, and onCreateView starts with an empty pager
            // until the fetch returns.
            if (AlbumManager.albumForStateTransitions != null && AlbumManager.albumForStateTransitions.id == albumId)
                this.album = AlbumManager.albumForStateTransitions;
            else {
                AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
                    @Override
                    public void result(Album album, ApiServiceErrorInfo error) {
                        if (error != null) return;

                        PhotosGallerySwipeImagesFragment.this.album = album;
                        // Once the fetched album arrives, the pager gets it and shows the starting
                        // index; a failed fetch leaves the screen blank. Before the view exists,
                        // onCreateView does both.
                        if (adapter == null) return;
                        adapter.album = album;
                        adapter.notifyDataSetChanged();
                        pager.setCurrentItem(PhotosGallerySwipeImagesFragment.this.imageIndex);
                        updateUIForPosition(PhotosGallerySwipeImagesFragment.this.imageIndex, false);
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos_gallery_swipe_images, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        shareButton = view.findViewById(R.id.shareButton);
        pager = view.findViewById(R.id.pager);
        bottomView = view.findViewById(R.id.bottomView);
        infoView = view.findViewById(R.id.infoView);
        favoriteButton= view.findViewById(R.id.favoriteButton);
        disapproveButton = view.findViewById(R.id.disapproveButton);
        deleteButton = view.findViewById(R.id.deleteButton);
        captionTextView = view.findViewById(R.id.captionTextView);
        uploadedByTextView = view.findViewById(R.id.uploadedByTextView);
        postedDateTextView = view.findViewById(R.id.postedDateTextView);

        // Page fragments are handled by the activity's FragmentManager.
        adapter = new SwipeImageAdapter(getActivity().getSupportFragmentManager(), pager);
        adapter.album = this.album;
        pager.setAdapter(adapter);
        // This jump happens before the page listener is attached, so it never reaches
        // onPageSelected; updateUIForPosition is called directly near the end instead.
        pager.setCurrentItem(imageIndex);

        // Setting any listener makes the panel clickable, so taps on it are consumed by the panel.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap that arrives while a request is pending is dropped.
                if (callingFavoriteApi) return;
                callingFavoriteApi = true;

                // The current state picks the request: remove when isFavorite, add otherwise.
                if (isFavorite) {
                    MembersManager.deleteFavoriteImage(imageAsset.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                        @Override
                        public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                            callingFavoriteApi = false;
                            if (error != null) return;

                            // On success the local state and the AlbumManager cache change first,
                            // then the full favorites album is refetched and every page redrawn.
                            isFavorite = false;
                            AlbumManager.favoriteDeleted(imageAsset);
                            AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
                                @Override
                                public void result(Album favoritesAlbum, ApiServiceErrorInfo error) {
                                    // On error the list held so far is kept.
                                    if (error != null) return;
                                    favorites = favoritesAlbum;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // Runs before the refetch returns, so the icon changes as soon as the
                            // server confirms.
                            updateFavoriteButton();
                        }
                    });
                } else {
                    MembersManager.addFavoriteImage(imageAsset.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                        @Override
                        public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                            callingFavoriteApi = false;
                            if (error != null) return;

                            isFavorite = true;
                            AlbumManager.favoriteAdded(imageAsset);
                            AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
                                @Override
                                public void result(Album favoritesAlbum, ApiServiceErrorInfo error) {
                                    // On error the list held so far is kept.
                                    if (error != null) return;
                                    favorites = favoritesAlbum;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            updateFavoriteButton();

                            // A review prompt follows only a successful add, never a removal.
                            ReviewUtilities.promptForReview((AppCompatActivity) getActivity());
                        }
                    });
                }
            }
        });
        disapproveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled to stop duplicate requests and enabled again when the answer comes; on
                // success the button is hidden and the image is recorded as disapproved.
                disapproveButton.setEnabled(false);
                MembersManager.disapproveRecognizedImage(album.id, imageAsset.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                    @Override
                    public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                        disapproveButton.setEnabled(true);
                        if (error != null) return;

                        disapproveButton.setVisibility(View.GONE);
                        // Recording the album and image id pair makes isDisapprovedImage keep the
                        // button hidden for this image when the page is shown again.
                        AlbumManager.addDisapprovedImage(album.id, imageAsset.id);
                        // A disapproved image that was a favorite is also dropped from the cached
                        // favorites.
                        if (isFavorite) AlbumManager.favoriteDeleted(imageAsset);
                    }
                });
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the request runs and enabled again on either outcome.
                deleteButton.setEnabled(false);
                AlbumManager.deleteMedia(album.id, imageAsset.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
                    @Override
                    public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                        deleteButton.setEnabled(true);
                        if (error != null) {
                            // Failures show the server's error message in a dialog with a single
                            // OK button.
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(error.errorMessage)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .show();
                            return;
                        }

                        // With isDeleteUpdate true, the adapter drops the image at the pager's
                        // page and chooses the next position. For example, deleting index 4 of 5
                        // moves to 3, while deleting any other index keeps the same index, which
                        // now holds the following image.
                        updateUIForPosition(currentPosition, true);
                        if (album.imageAssets.isEmpty()) {
                            // If we deleted all the images, then send the user back.
                            getActivity().onBackPressed();
                        }
                    }
                });
            }
        });

        // Only page selection matters here; scroll events are ignored.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override public void onPageScrollStateChanged(int state) {}
            @Override public void onPageSelected(int position) {
                updateUIForPosition(position, false);
            }
        });

        // The share button gets its listener only when the organization arrives. Until then, or if
        // the fetch fails, it keeps its layout visibility and does nothing when tapped.
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo errorInfo) {
                if (errorInfo != null || organization == null) return;

                String disabled = organization.getFeatureValue("DisablePhotoShare");
                // The flag is compared to "true" ignoring case; a missing flag or any other value
                // leaves sharing on.
                if (disabled != null && disabled.toLowerCase().equals("true")) {
                    shareButton.setVisibility(View.GONE);
                } else {
                    shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The image is looked up at tap time from currentPosition, and the tap
                            // does nothing when that index is outside the list.
                            ImageAsset imageAsset = null;
                            try {
                                imageAsset = album.imageAssets.get(currentPosition);
                            } catch (Exception e) { }
                            if (imageAsset == null) return;
                            ShareManager.shareImageAsset(getContext(), imageAsset);
                        }
                    });
                }
            }
        }, null);

        // Icons are drawn as font glyphs: fontello for the toolbar, and the regular and solid Font
        // Awesome faces for the off and on favorite states.
        Typeface fontelloFont = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        FontManager.markAsIconContainer(toolbar, fontelloFont);
        fontAwesomeRegular = FontManager.getTypeface(getContext(), "fonts/fa-regular-400.ttf");
        fontAwesomeSolid = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");

        // Must run after the typefaces load, because it applies fontAwesomeRegular to the
        // disapprove and delete buttons.
        applyTheme();

        // Needed because the first setCurrentItem ran before the listener existed; it does nothing
        // while the album is still loading.
        updateUIForPosition(imageIndex, false);

        // Runs last because it chooses overlays from button visibilities that updateUIForPosition
        // has just set.
        showHelpOverlay();

        return view;
    }

    /**
     * Brings the adapter, the shared fields and the labels in line with one page. For a deletion
     * the adapter picks the position itself, so pagerPosition is ignored; in both cases
     * currentPosition is read back from the adapter. An index outside the list hides only the
     * favorite button and clears the three labels, leaving the other buttons and the title as they
     * were.
     */
    private void updateUIForPosition(int pagerPosition, boolean isDeleteUpdate) {
        if (album == null) return;

        if (isDeleteUpdate) adapter.removeCurrentImage();
        else adapter.setCurrentItemPosition(pagerPosition);
        currentPosition = adapter.getCurrentItemPosition();

        // Reset first so that a failed lookup, such as an index of -1 after the last image is
        // removed, leaves it null instead of stale.
        imageAsset = null;
        try {
            imageAsset = album.imageAssets.get(currentPosition);
        } catch (Exception e) { }

        if (imageAsset == null) {
            favoriteButton.setVisibility(View.INVISIBLE);
            captionTextView.setText("");
            uploadedByTextView.setText("");
            postedDateTextView.setText("");
            return;
        }

        favoriteButton.setVisibility(View.VISIBLE);
        // Matching is by id, so a different ImageAsset object for the same image still counts as a
        // favorite.
        isFavorite = CollectionUtilities.any(favorites.imageAssets, img -> img.id == imageAsset.id);
        updateFavoriteButton();

        // Disapprove appears only in recognition albums, and only for images not already
        // disapproved.
        boolean showDisapproveButton = AlbumManager.isAlbumRecognitionAlbum(album) && !AlbumManager.isDisapprovedImage(album.id, imageAsset.id);
        disapproveButton.setVisibility(showDisapproveButton ? View.VISIBLE : View.GONE);

        // Delete needs a positive album id and the member's canDeleteMedia permission.
        boolean showDelete = album.id > 0 && MembersManager.getCurrentMember().memberInfo.canDeleteMedia;
        deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);

        String userName = imageAsset.getUserName();
        captionTextView.setText(imageAsset.caption);
        captionTextView.setVisibility(imageAsset.caption.length() == 0 ? View.GONE : View.VISIBLE);
        uploadedByTextView.setText(!ApiUtilities.isStringNullOrEmpty(userName) ? String.format(getString(R.string.uploaded_by), userName) : "");
        postedDateTextView.setText(DateAgo.timeAgo(imageAsset.createdOn));
        // The count is shown 1-based: index 0 of 12 images reads "1 / 12".
        toolbar.setTitle(String.format("%d / %d", currentPosition + 1, album.imageAssets.size()));
    }

    /**
     * Favorites get the solid glyph in red; other images get the regular glyph in the theme's
     * light text color.
     */
    private void updateFavoriteButton() {
        FontManager.markAsIconContainer(favoriteButton, isFavorite ? fontAwesomeSolid : fontAwesomeRegular);
        favoriteButton.setTextColor(isFavorite ? Color.RED : ThemeManager.currentTheme.lightTextColor);
    }

    /**
     * Colors come from ThemeManager.currentTheme; the favorite button is left to
     * updateFavoriteButton because its color depends on isFavorite.
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        toolbar.setTitleTextColor(theme.lightTextColor);
        view.setBackgroundColor(theme.mediumBGColor);
        bottomView.setBackgroundColor(theme.darkBGColor);

        FontManager.markAsIconContainer(disapproveButton, fontAwesomeRegular);
        disapproveButton.setTextColor(theme.lightTextColor);

        FontManager.markAsIconContainer(deleteButton, fontAwesomeRegular);
        deleteButton.setTextColor(theme.lightTextColor);

        captionTextView.setTextColor(theme.lightTextColor);
        uploadedByTextView.setTextColor(theme.lightTextColor);
        postedDateTextView.setTextColor(theme.lightTextColor);
    }

    /**
     * Shows the share overlay first and the disapprove overlay second. The share step uses the id
     * "PhotosGallerySwipeImagesFragment1" and runs only if that sequence has not fired. When it
     * does run, the second overlay waits for it to be dismissed; otherwise the second overlay
     * starts at once.
     */
    private void showHelpOverlay() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) {
            return;
        }

        if (shareButton.getVisibility()==View.VISIBLE) {
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "PhotosGallerySwipeImagesFragment1");
            if (!sequence.hasFired()) {
                MaterialShowcaseView shareButtonShowcaseView = HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), shareButton, getString(R.string.overlay_text_photos_share_button));
                sequence.addSequenceItem(shareButtonShowcaseView);
                sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
                    @Override
                    public void onDismiss(MaterialShowcaseView itemView, int position) {
                        showHelpOverlay2();
                    }
                });
                sequence.start();
                return;
            }
        }

        showHelpOverlay2();
    }

    /**
     * Runs only when the disapprove button is visible for the page on screen, under its own
     * sequence id.
     */
    private void showHelpOverlay2() {
        if (disapproveButton.getVisibility()==View.VISIBLE) {
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "PhotosGallerySwipeImagesFragment2");
            MaterialShowcaseView disapproveButtonShowcaseView = HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), disapproveButton, getString(R.string.overlay_text_photos_disapprove_button));
            sequence.addSequenceItem(disapproveButtonShowcaseView);
            sequence.start();
        }
    }

}
