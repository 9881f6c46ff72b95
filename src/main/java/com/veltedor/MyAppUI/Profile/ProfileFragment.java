/*
 * Shows the signed-in member's profile (photo, name, membership rows, contact and professional
 * details) and lets non-guest members edit it when the product enables professional info. Loading
 * starts in onCreateView: MembersManager.getMember answers twice, and each answer goes through
 * updateUI, which fills the views from the member. A single options-menu item drives editing: its
 * title decides whether a tap enters edit mode or saves, and enterEditMode and exitEditMode flip
 * the edit boxes between editable and read-only. Industry editing runs in a child
 * EditIndustriesFragment that changes the shared working list `industries` through a callback, and
 * saveInfo sends that list as ids. Photo uploads come either from the picker launcher registered
 * in onCreate or from onActivityResult, and both share the progress dialog field.
 */
package com.veltedor.MyAppUI.Profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.MemberInfo;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

/**
 * Displays profile information about a user and handles editing.
 */
public class ProfileFragment extends Fragment {
    /**
     * Snapshot of OrganizationManager.product, taken in loadProfileInfo. When it is null, the edit
     * menu, the Since/ID/Expiration rows and the professional section are all withheld.
     */
    private Product product;

    // Photo views
    private View photoLayout;
    private ImageView profileImageView;
    private TextView initialsTextView;

    // Main info views
    private TextView nameTextView; // Name
    /**
     * These three rows are hidden together by updateMainInfo when there is no product or the
     * organization type is Camps.
     */
    private View sinceLayout, idLayout, expirationLayout;
    // Since
    private TextView sinceTextView;
    // ID
    private TextView idTextView;
    // Expiration
    private TextView expirationTextView;

    // Contact info views
    private TextView phoneIcon; // Phone icon (specially colored)
    /**
     * Uses InputType.TYPE_NULL outside edit mode so taps dial instead of opening a keyboard.
     * saveInfo copies its text into member.phoneNumber.
     */
    private EditText phoneNumberEditText;
    private TextView emailIcon; // Email icon (specially colored)
    private TextView emailTextView;

    // Professional info views
    private View professionalInfoLayout;
    /**
     * Centered and read-only outside edit mode, start-aligned and editable with word
     * capitalization inside it.
     */
    private EditText titleEditText, companyEditText;
    private TextView industriesIcon; // Industries icon (specially colored)
    private TextView industriesTextView;
    /**
     * Visible only in edit mode, where it takes the place of industriesTextView and opens
     * EditIndustriesFragment.
     */
    private Button industriesButton;
    private EditText companyPhoneEditText;
    private TextView websiteIcon; // Website icon (specially colored)
    private EditText websiteEditText;

    // Edit-related members
    private boolean inEditMode = false;
    /**
     * Assigned in onCreateOptionsMenu. exitEditMode tolerates null, but enterEditMode, saveInfo
     * and the save callbacks use it directly, so they rely on the menu already existing.
     */
    private MenuItem editMenuItem;
    /**
     * Created lazily by the picker path, replaced with a new dialog by onActivityResult, and
     * hidden by showError and the upload callbacks.
     */
    private ProgressDialog uploadProgressDialog;

    // The member whose profile is being displayed
    private Member member;

    // Temporary version of industries that can be cancelled if the user enters edit mode and then
    // hits the back button.
    private List<Industry> industries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result launcher has to be registered before the fragment is started.
        registerPhotoPicker();
    }

    /**
     * Caches every view before calling applyTheme and loadProfileInfo, because both of those read
     * the cached fields. Guests get no photo click handler, so the picker is never launched for
     * them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Cache layout views
        photoLayout = view.findViewById(R.id.photoLayout);
        profileImageView = view.findViewById(R.id.profileImageView);
        initialsTextView = view.findViewById(R.id.initialsTextView);

        // The name is shown in the view whose id is infoTextView.
        nameTextView = view.findViewById(R.id.infoTextView);
        sinceLayout = view.findViewById(R.id.sinceLayout);
        sinceTextView = view.findViewById(R.id.sinceTextView);
        idLayout = view.findViewById(R.id.idLayout);
        idTextView = view.findViewById(R.id.idTextView);
        expirationLayout = view.findViewById(R.id.expirationLayout);
        expirationTextView = view.findViewById(R.id.expirationTextView);

        phoneIcon = view.findViewById(R.id.phoneIcon);
        phoneNumberEditText = view.findViewById(R.id.phoneNumberEditText);
        emailIcon = view.findViewById(R.id.emailIcon);
        emailTextView = view.findViewById(R.id.emailTextView);

        professionalInfoLayout = view.findViewById(R.id.professionalInfoLayout);
        titleEditText = view.findViewById(R.id.titleEditText);
        companyEditText = view.findViewById(R.id.companyEditText);
        industriesIcon = view.findViewById(R.id.industriesIcon);
        industriesTextView = view.findViewById(R.id.industriesTextView);
        industriesButton = view.findViewById(R.id.industriesButton);
        companyPhoneEditText = view.findViewById(R.id.companyPhoneEditText);
        websiteIcon = view.findViewById(R.id.websiteIcon);
        websiteEditText = view.findViewById(R.id.websiteEditText);

        // The listener is a field initializer, so it already exists when the views are wired here.
        industriesButton.setOnClickListener(onIndustriesButtonListener);

        // Set up font icons
        FontManager.markAsIconContainer(view, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));
        // The whole tree is marked with the fontello face first, then the website and industries
        // icons are re-marked with the solid face. That order lets the second call win for those
        // two icons.
        Typeface solidTypeface = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        FontManager.markAsIconContainer(websiteIcon, solidTypeface);
        FontManager.markAsIconContainer(industriesIcon, solidTypeface);

        applyTheme(view);
        // Runs before the options menu exists, so a call from updateUI into exitEditMode meets a
        // null editMenuItem, which that method allows for.
        loadProfileInfo();

        if(!LocalCacheManager.isGuest) {
            photoLayout.setOnClickListener(clickedView -> {
                // Include only image and video content types
                pickMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE).build());
            });
        }

        showHelpOverlay();

        return view;
    }

    /**
     * Menu items from the hosting activity or other fragments are cleared before the edit menu is
     * inflated. Calling exitEditMode here sets the title to Edit, which onOptionsItemSelected uses
     * to decide the action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.edit, menu);
        editMenuItem = menu.findItem(R.id.actionEdit);

        // Start outside of edit mode
        exitEditMode();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Hides the action bar that updateUI showed for editable profiles, so other screens start
     * without it.
     */
    @Override
    public void onDestroyView() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        super.onDestroyView();
    }

    /**
     * Dispatches on the item title, not the item id. For example, the first tap on "Edit" calls
     * enterEditMode, which renames the item "Save"; the next tap fails the title test and reaches
     * saveInfo. Every item whose title is not the edit string also saves.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getTitle().equals(getString(R.string.edit))) {
            enterEditMode();
            return true;
        }

        saveInfo();

        super.onOptionsItemSelected(item);

        // Simply consume the event so it isn't passed along
        return true;
    }

    /**
     * Returns whether the back button was handled. If the industries view is displayed, the
     * edited industries are reset to the member's industries.
     */
    public boolean onBackPressed() {
        // Looks at what currently fills more_frame_placeholder. If the industries editor is open,
        // the working list is rebuilt from the member, which discards unsaved picks, and the label
        // is refreshed. Both branches return false, so the caller still does its default back
        // handling, such as popping the back stack.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder);

        if(fragment instanceof EditIndustriesFragment) {
            copyIndustriesFromMember();
            industriesTextView.setText(ApiUtilities.isCollectionNullOrEmpty(industries) ? null : Industry.getStringFromIndustryList(industries));

            // Backstack will handle popping
            return false;
        }

        return false;
    }

    /**
     * Resolves the member's industry ids through IndustriesManager and copies each Industry with
     * its copy constructor. The result is wrapped in an ArrayList so the change callback can add
     * and remove items without touching the manager's objects. It needs member.professionalInfo to
     * be non-null.
     */
    private void copyIndustriesFromMember() {
        industries = new ArrayList<>(CollectionUtilities.clone(IndustriesManager.getIndustriesForIds(member.professionalInfo.industryIds), new CollectionUtilities.CopyPredicate<Industry>() {
            @Override
            public Industry copy(Industry industry) {
                return new Industry(industry);
            }
        }));
    }

    // region UI updates

    private void applyTheme(View view) {
        // All colors come from ThemeManager.currentTheme. Icons use iconColor, editable values use
        // darkTextColor, and the non-editable email uses mediumTextColor.
        ApplicationTheme theme = ThemeManager.currentTheme;

        ResourceHelper.setBackgroundColorForDrawable(photoLayout, theme.accentColor);
        ((TextView) view.findViewById(R.id.phoneIcon)).setTextColor(theme.iconColor);

        phoneNumberEditText.setTextColor(theme.darkTextColor);

        ((TextView) view.findViewById(R.id.emailIcon)).setTextColor(theme.iconColor);

        emailTextView.setTextColor(theme.mediumTextColor);

        titleEditText.setTextColor(theme.darkTextColor);
        companyEditText.setTextColor(theme.darkTextColor);
        industriesIcon.setTextColor(theme.iconColor);
        industriesTextView.setTextColor(theme.darkTextColor);
        ((TextView) view.findViewById(R.id.companyPhoneIcon)).setTextColor(theme.iconColor);
        companyPhoneEditText.setTextColor(theme.darkTextColor);
        websiteIcon.setTextColor(theme.iconColor);
        websiteEditText.setTextColor(theme.darkTextColor);
    }

    /**
     * Stays null until registerPhotoPicker runs. The guard there keeps the launcher registered
     * only once for each fragment instance.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    private void registerPhotoPicker() {
        if(pickMedia != null) return;

        // Registers a photo picker activity launcher in single-select mode.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // The PickVisualMedia contract delivers null when the user backs out without choosing
            // anything.
            if(uri == null) return;

            // The dialog is reused across picks, so every property is reset below before it is
            // shown again.
            if(uploadProgressDialog == null) {
                uploadProgressDialog = new ProgressDialog(getActivity());
            }

            //noinspection deprecation
            uploadProgressDialog.setTitle(getString(R.string.please_wait));
            uploadProgressDialog.setMessage(getString(R.string.uploading));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.setMax(100);
            uploadProgressDialog.show();

            try {
                // Decodes the full image through ImageDecoder using the app-wide content resolver,
                // then uploads it. On success the member's photo is replaced and the circular view
                // is redrawn. On error, showError hides the dialog and shows the message.
                MembersManager.updateProfilePhoto(ImageDecoder.decodeBitmap(ImageDecoder.createSource(AppContext.context.getContentResolver(), uri)), new ApiServiceCallback<ImageAsset>() {
                    @Override
                    public void result(ImageAsset photo, ApiServiceErrorInfo error) {
                        if (error != null) {
                            showError(error);
                            return;
                        }

                        member.photo = photo;
                        updateProfileImage();
                        uploadProgressDialog.hide();
                    }
                });
            }
            catch (IOException exception) {
                // A decode failure only hides the dialog; the user sees no message.
                uploadProgressDialog.hide();
            }
        });
    }

    /**
     * Takes the product snapshot before requesting the member, because updateUI reads product on
     * every call.
     */
    private void loadProfileInfo() {
        product = OrganizationManager.product;

        // The first callback updates the UI directly, the second after the industries are loaded
        MembersManager.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member localMember, ApiServiceErrorInfo error) {
                updateUI(localMember, error);
            }
        }, new ApiServiceCallback<Member>() {
            @Override
            public void result(Member asyncMember, ApiServiceErrorInfo error) {
                // Captured under a new name because the inner callback's own parameter is also
                // called error and would hide it.
                final ApiServiceErrorInfo memberError = error;

                IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
                    @Override
                    public void result(List<Industry> items, ApiServiceErrorInfo error) {
                        // The member is applied only after the industry list has loaded, so its
                        // industry ids can be resolved to Industry objects. The member call's
                        // error comes first, then the industries call's.
                        updateUI(asyncMember, memberError != null ? memberError : error);
                    }
                });
            }
        });
    }

    /**
     * Called once per member answer, so the menu and action bar setup can run twice. Menu setup
     * runs even when an error arrives, but an error leaves the previous member and views in place.
     * A null member leaves the views untouched.
     */
    private void updateUI(Member asyncMember, ApiServiceErrorInfo error) {
        // Non-guest users may edit the profile as long as the product allows professional info.
        if(!LocalCacheManager.isGuest && product != null && (product.featureFlags & Product.ProfessionalInfo) != 0) {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
            actionBar.setTitle(getString(R.string.my_profile));
            actionBar.show();

            // Asks the host to build the options menu, which leads to onCreateOptionsMenu and sets
            // editMenuItem.
            setHasOptionsMenu(true);
        }
        else {
            // Without edit rights, the boxes are forced read-only.
            exitEditMode();
        }

        if(error != null) return;

        member = asyncMember;

        if(member != null) {
            updateProfileImage();
            updateMainInfo();
            updateContactInfo();
            updateProfessionalInfo();
        }
    }

    /**
     * Takes the first letter of each name that is present. For example, "Ada" and "Lovelace" give
     * "AL", a missing last name gives "A", and two missing names give "". The helper receives both
     * the photo asset and the initials view, so it can fall back to the letters.
     */
    private void updateProfileImage() {
        String initials = ApiUtilities.isStringNullOrEmpty(member.firstName) ? "" : Character.toString(member.firstName.charAt(0));
        initials += ApiUtilities.isStringNullOrEmpty(member.lastName) ? "" : Character.toString(member.lastName.charAt(0));

        ImageAssetImageView.loadAssetIntoCircularView(profileImageView, member.photo, initialsTextView, initials);
    }

    private void updateMainInfo() {
        nameTextView.setText(member.fullName());

        // organizationTypeName must be non-null here, because equals is called on it.
        if(product != null && !product.organizationTypeName.equals("Camps")) {
            MemberInfo info = member.memberInfo;
            // With no memberInfo, the rows keep their layout defaults and are not hidden.
            if(info == null) return;

            // A fixed US month/day/four-digit-year pattern, whatever the device locale.
            java.text.DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

            sinceTextView.setText(info.startDate == null ? getString(R.string.n_a) : dateFormat.format(member.memberInfo.startDate));
            idTextView.setText(info.membershipNumber == null ? getString(R.string.n_a) : info.membershipNumber);
            // A missing renewal date reads "not specified", while the other two rows fall back to
            // "n/a".
            expirationTextView.setText(info.renewalDate == null ? getString(R.string.not_specified) : dateFormat.format(info.renewalDate));
        }
        else {
            // Without a product or for the Camps organization type, ID, Since, and Expiration
            // rows are hidden
            sinceLayout.setVisibility(View.GONE);
            idLayout.setVisibility(View.GONE);
            expirationLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Text and click handlers are set only for non-null values. A null value leaves whatever the
     * view already showed.
     */
    private void updateContactInfo() {
        if(member.phoneNumber != null) {
            phoneNumberEditText.setText(member.phoneNumber);

            View.OnClickListener onPhoneClickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    // In edit mode a tap is for editing the number, so it neither logs nor dials.
                    // Outside edit mode, member.phoneNumber is read at click time, so a saved edit
                    // is the number that gets dialed.
                    if(inEditMode) return;

                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Phone.getValue()));
                    LauncherUtilities.callNumber(getActivity(), member.phoneNumber);
                }
            };
            phoneNumberEditText.setOnClickListener(onPhoneClickListener);
            phoneIcon.setOnClickListener(onPhoneClickListener);
        }

        if(member.emailAddress != null) {
            emailTextView.setText(member.emailAddress);

            View.OnClickListener onEmailClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // This handler has no edit-mode check, since the email view is never made
                    // editable.
                    LauncherUtilities.email(getActivity(), member.emailAddress);
                }
            };

            emailTextView.setOnClickListener(onEmailClickListener);
            emailIcon.setOnClickListener(onEmailClickListener);
        }
    }

    /**
     * The section is hidden when the product is missing, lacks the ProfessionalInfo flag, or the
     * member has no professional info. The feature check matches the one updateUI uses to allow
     * editing.
     */
    private void updateProfessionalInfo() {
        final ProfessionalInfo professionalInfo = member.professionalInfo;
        if(product == null || (product.featureFlags & Product.ProfessionalInfo) == 0 || professionalInfo == null) {
            professionalInfoLayout.setVisibility(View.GONE);
            return;
        }

        if(professionalInfo.title != null) titleEditText.setText(professionalInfo.title);
        if(professionalInfo.companyName != null) companyEditText.setText(professionalInfo.companyName);

        // Display industries in simple text view
        industriesTextView.setText(Industry.getStringFromList(professionalInfo.industryIds));

        if(professionalInfo.companyPhone != null) {
            companyPhoneEditText.setText(professionalInfo.companyPhone);
            companyPhoneEditText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(inEditMode) return;

                    // professionalInfo is the member's own object, and saveInfo updates its fields
                    // in place, so this handler dials the latest saved company phone.
                    LauncherUtilities.callNumber(getActivity(), professionalInfo.companyPhone);
                }
            });
        }

        if(professionalInfo.companyWebSiteUrl != null) {
            websiteEditText.setText(professionalInfo.companyWebSiteUrl);
            websiteEditText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(inEditMode) return;

                    LauncherUtilities.openUrl(getActivity(), professionalInfo.companyWebSiteUrl);
                }
            });
        }

        // Builds the working list that the editor and saveInfo use. The next line then replaces
        // the text set from raw ids above with names from the resolved list, and an empty list
        // shows no text.
        copyIndustriesFromMember();

        industriesTextView.setText(ApiUtilities.isCollectionNullOrEmpty(industries) ? null : Industry.getStringFromIndustryList(industries));
    }

    // endregion

    // region Saving info

    private void saveInfo() {
        // Disabled to block a second save while requests are in flight. It is re-enabled on
        // success or when the user dismisses the error dialog.
        editMenuItem.setEnabled(false);

        // Takes one of two paths. With the industries editor open, only professional info is sent,
        // carrying the new industry ids. Otherwise the basic member is saved first and
        // professional info is sent after it succeeds.
        Fragment industriesFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.more_frame_placeholder);
        if(industriesFragment instanceof EditIndustriesFragment) {
            final ProfessionalInfo info = new ProfessionalInfo();
            // The non-industry fields come from the stored member, not from the edit boxes, and
            // member.professionalInfo must be non-null.
            info.title = member.professionalInfo.title;
            info.companyName = member.professionalInfo.companyName;
            info.companyPhone = member.professionalInfo.companyPhone;
            info.companyWebSiteUrl = member.professionalInfo.companyWebSiteUrl;
            // Converts the working list to ids. For example, industries with ids 3 and 7 become
            // [3, 7].
            info.industryIds = CollectionUtilities.transform(industries, new CollectionUtilities.TransformPredicate<Industry, Integer>() {
                @Override
                public Integer transform(Industry industry) {
                    return industry.id;
                }
            });

            MembersManager.updateProfessionalInfo(info, new ApiServiceCallback<GenericJsonSerializableObject>() {
                @Override
                public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                    if(error != null) {
                        displayUpdateError(error);
                        return;
                    }

                    // Only the ids are copied back, because the other fields sent were already the
                    // member's own.
                    member.professionalInfo.industryIds = info.industryIds;

                    // Closes the editor but leaves the profile in edit mode, with the item still
                    // titled Save.
                    getActivity().getSupportFragmentManager().popBackStack();

                    editMenuItem.setEnabled(true);
                }
            });

            return;
        }

        // Written into the member before the request, so the local copy already holds the new
        // number even if the update fails.
        member.phoneNumber = phoneNumberEditText.getText().toString();

        // First update basic member info
        MembersManager.updateBasicMember(member, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                if(error != null) {
                    displayUpdateError(error);
                    return;
                }

                // The edit boxes are read when the first request succeeds, not when Save was
                // tapped.
                final ProfessionalInfo info = new ProfessionalInfo();
                info.title = titleEditText.getText().toString();
                info.companyName = companyEditText.getText().toString();
                info.companyPhone = companyPhoneEditText.getText().toString();
                info.companyWebSiteUrl = websiteEditText.getText().toString();
                info.industryIds = CollectionUtilities.transform(industries, new CollectionUtilities.TransformPredicate<Industry, Integer>() {
                    @Override
                    public Integer transform(Industry industry) {
                        return industry.id;
                    }
                });

                // Now update professional info
                MembersManager.updateProfessionalInfo(info, new ApiServiceCallback<GenericJsonSerializableObject>() {
                    @Override
                    public void result(GenericJsonSerializableObject response, ApiServiceErrorInfo error) {
                        if (error != null) {
                            displayUpdateError(error);
                            return;
                        }

                        // Apply the saved values locally instead of reloading the member, which may
                        // have had no professional info before.
                        if (member.professionalInfo == null) member.professionalInfo = new ProfessionalInfo();
                        // Copies what was sent into the member, so the click handlers and later
                        // saves see the new values without a reload.
                        member.professionalInfo.title = info.title;
                        member.professionalInfo.companyName = info.companyName;
                        member.professionalInfo.companyPhone = info.companyPhone;
                        member.professionalInfo.companyWebSiteUrl = info.companyWebSiteUrl;
                        member.professionalInfo.industryIds = info.industryIds;

                        editMenuItem.setEnabled(true);

                        // Also hides the soft keyboard if any view has focus.
                        exitEditMode();
                    }
                });
            }
        });
    }

    /**
     * Handles only an OK result with request code 1. It takes the first ClipData item when there
     * is one; otherwise it uses getData when the intent has no action or has the image-capture
     * action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && requestCode == 1) {
            if(data == null) return;

            Uri uri = null;

            ClipData mClipData = data.getClipData();
            if(mClipData != null && mClipData.getItemCount() > 0) {
                uri = mClipData.getItemAt(0).getUri();
            }
            else if(data.getAction() == null || data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                uri = data.getData();
            }

            if(uri == null) return;

            // A new dialog replaces the field each time, unlike the picker path, which reuses it.
            uploadProgressDialog = new ProgressDialog(getActivity());
            //noinspection deprecation
            uploadProgressDialog.setTitle(getString(R.string.please_wait));
            uploadProgressDialog.setMessage(getString(R.string.uploading));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.setMax(100);
            uploadProgressDialog.show();

            final Uri finalUri = uri;
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                if(bitmap == null) return;

                // The bitmap passes through UrlUtilities.getRotatedBitmap with the source uri
                // before upload. Success and error are handled the same way as in the picker path.
                MembersManager.updateProfilePhoto(UrlUtilities.getRotatedBitmap(getActivity(), finalUri, bitmap), new ApiServiceCallback<ImageAsset>() {
                    @Override
                    public void result(ImageAsset photo, ApiServiceErrorInfo error) {
                        if(error != null) {
                            showError(error);
                            return;
                        }

                        member.photo = photo;
                        updateProfileImage();
                        uploadProgressDialog.hide();
                    }
                });
            } catch (IOException exception) {
                uploadProgressDialog.hide();
            }

            // The superclass is called only for the handled OK, code-1 case.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides the upload dialog first, so it must already exist; only the photo upload callbacks
     * call this method. The alert uses the framework AlertDialog with the app name as its title.
     */
    private void showError(ApiServiceErrorInfo error) {
        uploadProgressDialog.hide();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(AppContext.appName);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setMessage(error.errorMessage);
        builder.show();
    }

    /**
     * Dismissing with OK re-enables the menu item and leaves edit mode. Edited text stays in the
     * boxes, but the action now reads Edit.
     */
    private void displayUpdateError(ApiServiceErrorInfo error) {
        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
            .setMessage(error.errorMessage)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                editMenuItem.setEnabled(true);
                exitEditMode();
            })
            .show();
    }

    // endregion

    // region Edit mode

    private void exitEditMode() {
        inEditMode = false;

        // May not be initialized yet
        if(editMenuItem != null) {
            editMenuItem.setTitle(getString(R.string.edit));
        }

        // TYPE_NULL stops the soft keyboard from opening, which is what makes these boxes
        // read-only.
        phoneNumberEditText.setInputType(InputType.TYPE_NULL);

        titleEditText.setInputType(InputType.TYPE_NULL);
        titleEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        companyEditText.setInputType(InputType.TYPE_NULL);
        companyEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        companyPhoneEditText.setInputType(InputType.TYPE_NULL);
        websiteEditText.setInputType(InputType.TYPE_NULL);

        industriesButton.setVisibility(View.GONE);
        industriesTextView.setVisibility(View.VISIBLE);

        // The keyboard is hidden only when some view has focus. This needs the fragment to be
        // attached, because getActivity is used directly.
        View view = getActivity().getCurrentFocus();
        if(view == null) return;

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Needs editMenuItem to exist, which holds because this is reached only from
     * onOptionsItemSelected.
     */
    private void enterEditMode() {
        inEditMode = true;

        // The item's new title is what sends the next tap to saveInfo.
        editMenuItem.setTitle(getString(R.string.save));

        phoneNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);

        titleEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        titleEditText.setGravity(Gravity.CENTER_VERTICAL);

        companyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        companyEditText.setGravity(Gravity.CENTER_VERTICAL);

        companyPhoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        websiteEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        industriesButton.setVisibility(View.VISIBLE);
        industriesTextView.setVisibility(View.GONE);
    }

    /**
     * Adds the editor on top of more_frame_placeholder and passes it the change callback.
     * fragment.toString() serves as both tag and back-stack name, so back or a successful save
     * pops it.
     */
    public final View.OnClickListener onIndustriesButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditIndustriesFragment fragment = new EditIndustriesFragment();
            fragment.callback = industryChangedCallback;

            getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.more_frame_placeholder, fragment, fragment.toString())
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(fragment.toString()).commit();
        }
    };

    /**
     * Both methods work on the working list `industries`, not on the member. Changes persist only
     * through saveInfo and are discarded by onBackPressed.
     */
    public final EditIndustryItemView.IndustryChangedCallback industryChangedCallback = new EditIndustryItemView.IndustryChangedCallback() {
        @Override
        public void onChange(final Industry industry, boolean selected) {
            if(selected) {
                // Appended without checking for duplicates; this relies on the editor sending
                // selected only for unselected items.
                industries.add(industry);
            }
            else {
                // Matched by id rather than by reference, because the list holds copies made in
                // copyIndustriesFromMember.
                CollectionUtilities.remove(industries, new CollectionUtilities.Predicate<Industry>() {
                    @Override
                    public boolean evaluate(Industry i) {
                        return i.id == industry.id;
                    }
                });
            }

            industriesTextView.setText(ApiUtilities.isCollectionNullOrEmpty(industries) ? null : Industry.getStringFromIndustryList(industries));
        }

        @Override
        public boolean isMemberIndustry(final int industryId) {
            // Checks the working list, so picks made earlier in the same session show as selected.
            Industry industry = CollectionUtilities.first(industries, new CollectionUtilities.Predicate<Industry>() {
                @Override
                public boolean evaluate(Industry i) {
                    return i.id == industryId;
                }
            });

            return industry != null;
        }
    };

    // endregion

    // region Help Overlay

    private void showHelpOverlay() {
        // Returns when the fragment is not attached, since the showcase needs an activity.
        FragmentActivity activity = getActivity();
        if(activity == null) return;

        // The library uses the sequence id to remember whether this overlay has already been
        // shown.
        MaterialShowcaseSequence seq = new MaterialShowcaseSequence(activity, "ProfileFragment");
        seq.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(activity, photoLayout, getString(R.string.overlay_text_profile_image)));

        seq.start();
    }

    // endregion
}
