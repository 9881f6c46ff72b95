/*
 * Shows one member's profile: photo or initials, name, personal phone and email, and professional
 * title, company, industries, company phone and website. The caller assigns member before the view
 * is built; onCreateView binds every view, sets the icon fonts, applies the current theme colors
 * and then calls updateUI. The updaters fill each row with its value or hide the row when the
 * value is null or empty. Each tappable row logs a member-communication statistic with the member
 * id and a contact type, then hands the value to LauncherUtilities to call, email or open it.
 */
package com.veltedor.MyAppUI.Contacts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

/**
 * The member field is read only while the view is being built, in updateUI, so it has to be set
 * before the fragment is added; ContactsFragment sets it right after constructing the fragment.
 */
public class MemberDetailFragment extends Fragment {
    // Public Properties
    public Member member;

    // Fields
    private View photoLayout;
    /**
     * These two views work as a pair: loadAssetIntoCircularView gets both, along with the initials
     * string built in updateProfileImage.
     */
    private ImageView profileImageView;
    private TextView initialsTextView;
    private TextView nameTextView;
    private View phoneLayout;
    private TextView phoneNumberTextView;
    private View emailLayout;
    private TextView emailTextView;
    private TextView titleTextView;
    private TextView companyTextView;
    /**
     * Both icons are TextViews because they draw glyphs from an icon font. They are fields rather
     * than one-off lookups because each gets a second font, and industriesIcon can also be hidden.
     */
    private TextView industriesIcon;
    private TextView industriesTextView;
    private View companyPhoneLayout;
    private TextView companyPhoneTextView;
    private View websiteLayout;
    private TextView websiteIcon;
    private TextView websiteTextView;

    // Overrides
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_member_detail, container, false);

        // Grab all references to views and controls
        photoLayout = view.findViewById(R.id.photoLayout);
        profileImageView = view.findViewById(R.id.profileImageView);
        initialsTextView = view.findViewById(R.id.initialsTextView);
        nameTextView = view.findViewById(R.id.infoTextView);

        phoneLayout = view.findViewById(R.id.phoneLayout);
        phoneNumberTextView = view.findViewById(R.id.phoneNumberTextView);

        emailLayout = view.findViewById(R.id.emailLayout);
        emailTextView = view.findViewById(R.id.emailTextView);

        titleTextView = view.findViewById(R.id.titleTextView);
        companyTextView = view.findViewById(R.id.companyTextView);

        industriesIcon = view.findViewById(R.id.industriesIcon);
        industriesTextView = view.findViewById(R.id.industriesTextView);

        companyPhoneLayout = view.findViewById(R.id.companyPhoneLayout);
        companyPhoneTextView = view.findViewById(R.id.companyPhoneTextView);

        websiteLayout = view.findViewById(R.id.websiteLayout);
        websiteIcon = view.findViewById(R.id.websiteIcon);
        websiteTextView = view.findViewById(R.id.websiteTextView);

        // Set up icon fonts
        FontManager.markAsIconContainer(view, FontManager.getTypeface(getContext(), "fonts/fontello.ttf"));
        // This runs after the whole view was marked with the first icon font. The website and
        // industries icons are marked again here with the solid font, which is applied to them
        // last.
        Typeface solidFont = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        FontManager.markAsIconContainer(websiteIcon, solidFont);
        FontManager.markAsIconContainer(industriesIcon, solidFont);

        // Apply the theme
        applyTheme(view);

        // Update the UI
        updateUI();

        // Return the new view
        return view;
    }

    // Private Methods
    private void applyTheme(View view) {
        // Retrieve the current theme
        ApplicationTheme theme = ThemeManager.currentTheme;

        // Theme controls
        ResourceHelper.setBackgroundColorForDrawable(photoLayout, theme.accentColor);

        ((TextView)view.findViewById(R.id.phoneIcon)).setTextColor(theme.iconColor);
        // The phone, email and company phone icons are found by id only here, since they are just
        // colored once. Their text views keep the dark text color while the icons use the theme's
        // icon color.
        phoneNumberTextView.setTextColor(theme.darkTextColor);

        ((TextView)view.findViewById(R.id.emailIcon)).setTextColor(theme.iconColor);
        emailTextView.setTextColor(theme.darkTextColor);

        titleTextView.setTextColor(theme.darkTextColor);
        companyTextView.setTextColor(theme.darkTextColor);

        industriesIcon.setTextColor(theme.iconColor);
        industriesTextView.setTextColor(theme.darkTextColor);

        ((TextView)view.findViewById(R.id.companyPhoneIcon)).setTextColor(theme.iconColor);
        companyPhoneTextView.setTextColor(theme.darkTextColor);

        websiteIcon.setTextColor(theme.iconColor);
        websiteTextView.setTextColor(theme.darkTextColor);

    }

    /**
     * When member is null, every row keeps its layout default: nothing is hidden, filled in or
     * given a listener. The theme has already been applied by then.
     */
    private void updateUI() {
        // Check if the member is valid
        if (member == null)
            return;

        // Update the UI
        updateProfileImage();
        // Each updater works on its own views, so the order of these calls does not change the
        // result.
        updateMainInfo();
        updateContactInfo();
        updateProfessionalInfo();
    }

    /**
     * Initials use the first character of each non-empty name. For example, "Ana" and "Lee" give
     * "AL", a missing last name gives "A", and both missing give an empty string.
     */
    private void updateProfileImage() {
        // Compose initials
        String initials = (ApiUtilities.isStringNullOrEmpty(member.firstName) ? "" : String.valueOf(member.firstName.charAt(0))) +
                (ApiUtilities.isStringNullOrEmpty(member.lastName) ? "" : String.valueOf(member.lastName.charAt(0)));

        // Load the image
        ImageAssetImageView.loadAssetIntoCircularView(profileImageView, member.photo, initialsTextView, initials);
    }

    private void updateMainInfo() {
        nameTextView.setText(member.fullName());
    }

    private void updateContactInfo() {
        // Update phone information and set up listeners
        if (ApiUtilities.isStringNullOrEmpty(member.phoneNumber)) {
            phoneLayout.setVisibility(View.GONE);
        }
        else {
            // The row reacts through a touch listener rather than a click listener. The call and
            // the log entry happen only when ACTION_UP arrives.
            phoneNumberTextView.setText(member.phoneNumber);
            phoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every action other than ACTION_UP returns false and is not consumed, so one
                    // tap logs and dials once.
                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;

                    // Log event
                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication,
                            member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Phone.getValue()));

                    // Call the number
                    LauncherUtilities.callNumber(getActivity(), member.phoneNumber);
                    // Returning true marks the up event as handled by this row.
                    return true;
                }
            });
        }

        // Update email information and set up listeners
        if (ApiUtilities.isStringNullOrEmpty(member.emailAddress)) {
            // With no email address the whole row, icon included, is hidden, and no listener is
            // attached.
            emailLayout.setVisibility(View.GONE);
        }
        else {
            emailTextView.setText(member.emailAddress);
            emailLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;

                    // Log event
                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication,
                            member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Email.getValue()));

                    // Send e-mail
                    LauncherUtilities.email(getActivity(), member.emailAddress);
                    return true;
                }
            });
        }
    }

    /**
     * profInfo is final so the anonymous touch listeners below can capture it. When it is null,
     * the title, company, industries, company phone and website rows are all hidden.
     */
    private void updateProfessionalInfo() {
        // Grab the professional info
        final ProfessionalInfo profInfo = member.professionalInfo;

        // Update title
        if (profInfo == null || ApiUtilities.isStringNullOrEmpty(profInfo.title))
            titleTextView.setVisibility(View.GONE);
        else
            titleTextView.setText(profInfo.title);

        // Update company name
        if (profInfo == null || ApiUtilities.isStringNullOrEmpty(profInfo.companyName))
            companyTextView.setVisibility(View.GONE);
        else
            companyTextView.setText(profInfo.companyName);

        // Update industries
        String industries = profInfo == null || profInfo.industryIds == null ? "" : Industry.getStringFromList(profInfo.industryIds);
        // industries is an empty string when profInfo or its id list is null. That lets this
        // single check hide both the text and its separate icon view.
        if (ApiUtilities.isStringNullOrEmpty(industries)) {
            industriesTextView.setVisibility(View.GONE);
            industriesIcon.setVisibility(View.GONE);
        }
        else
            industriesTextView.setText(industries);

        // Update phone number and add listeners
        if (profInfo == null || ApiUtilities.isStringNullOrEmpty(profInfo.companyPhone))
            companyPhoneLayout.setVisibility(View.GONE);
        else {
            // The company phone is logged with ContactType.Phone, the same type as the member's
            // own number. The statistic therefore records the same contact type for both numbers,
            // while the dialed number comes from profInfo.
            companyPhoneTextView.setText(profInfo.companyPhone);
            companyPhoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;

                    // Log event
                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication,
                            member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Phone.getValue()));

                    // Call the number
                    LauncherUtilities.callNumber(getActivity(), profInfo.companyPhone);
                    return true;
                }
            });
        }

        // Update website and add listeners
        if (profInfo == null || ApiUtilities.isStringNullOrEmpty(profInfo.companyWebSiteUrl))
            websiteLayout.setVisibility(View.GONE);
        else {
            // The website text is shown exactly as stored, and that same string is passed to
            // openUrl when the row is tapped.
            websiteTextView.setText(profInfo.companyWebSiteUrl);
            websiteLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;

                    // Log event
                    StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication,
                            member.id, "ContactType", String.valueOf(StatisticsManager.ContactType.Website.getValue()));

                    // Open URL
                    LauncherUtilities.openUrl(getActivity(), profInfo.companyWebSiteUrl);
                    return true;
                }
            });
        }
    }
}
