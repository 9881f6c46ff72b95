/*
 * A list row view that shows either a department contact or an organization member, with photo or
 * initials, name, title and call, SMS and email buttons. After inflation it looks up its child
 * views, marks itself as an icon-font container and applies the current theme colours. Both public
 * configCell overloads go through a private configCell that fills the shared fields and shows each
 * action button only when its value is present. Member rows then apply professional info, while
 * contact rows hide company and industries. The member field, set at bind time, decides which
 * statistics event a button tap logs.
 */
package com.veltedor.MyAppUI.Contacts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Contact;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

public class ContactsContactListItem extends FrameLayout {
    /**
     * Non-null only while a member is bound. sendStatisticsUpdate reads it when a button is
     * tapped, not when the row is bound.
     */
    public Member member;

    private String department;
    private View listItemLayout;
    private View photoLayout;
    private ImageView profileImageView;
    private TextView initialsTextView;
    private TextView nameTextView;
    private TextView titleTextView;
    private TextView companyTextView;
    private TextView industriesTextView;
    private Button callButton;
    private Button smsButton;
    private Button emailButton;

    public ContactsContactListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The child lookups must come before applyTheme, which uses them. The icon-font setup is
        // skipped when isInEditMode reports a layout-editor preview.
        super.onFinishInflate();

        listItemLayout = findViewById(R.id.listItemLayout);
        photoLayout = findViewById(R.id.photoLayout);
        profileImageView = findViewById(R.id.profileImageView);
        initialsTextView = findViewById(R.id.initialsTextView);
        nameTextView = findViewById(R.id.infoTextView);
        titleTextView = findViewById(R.id.titleTextView);
        companyTextView = findViewById(R.id.companyTextView);
        industriesTextView = findViewById(R.id.industriesTextView);
        callButton = findViewById(R.id.callButton);
        smsButton = findViewById(R.id.smsButton);
        emailButton = findViewById(R.id.emailButton);

        if (!isInEditMode()) {
            Typeface typeface = FontManager.getTypeface(AppContext.context, "fonts/fontello.ttf");
            FontManager.markAsIconContainer(this, typeface);
        }

        applyTheme();
    }

    private void applyTheme() {
        // The theme is read once, at inflation, so recycled rows keep the colours they were
        // inflated with.
        ApplicationTheme theme = ThemeManager.currentTheme;

        ResourceHelper.setBackgroundColorForDrawable(photoLayout, theme.accentColor);
        callButton.setTextColor(theme.iconColor);
        smsButton.setTextColor(theme.iconColor);
        emailButton.setTextColor(theme.iconColor);

        // The SMS button uses its glyph from the regular icon font
        Typeface typeface = FontManager.getTypeface(getContext(), "fonts/fa-regular-400.ttf");
        smsButton.setTypeface(typeface);
        smsButton.setText("\uf075");
    }

    public void configCell(Contact contact, Department department, int rightMargin) {
        // Cleared first because the view may be recycled from a member row, and taps must log a
        // contact event.
        this.member = null;
        configCell(contact.id, contact.firstName, contact.lastName, contact.title,
                department == null ? null : department.name,
                contact.photo, contact.phoneNumber, contact.smsNumber, contact.emailAddress,
                rightMargin);

        // Hidden afterwards because a recycled member row may have shown company and industries.
        companyTextView.setVisibility(View.GONE);
        industriesTextView.setVisibility(View.GONE);
    }

    /**
     * The member has no title, department or SMS number, so the shared configCell hides the title
     * and the SMS button, and updateProfessionalInfo may then show the title again.
     */
    public void configCell(Member member, int rightMargin) {
        this.member = member;

        configCell(member.id, member.firstName, member.lastName, null, null,
                member.photo, member.phoneNumber, null, member.emailAddress, rightMargin);
        updateProfessionalInfo(member);
    }

    private void configCell(int id, String firstName, String lastName, String title, String departmentName, ImageAsset photoAsset,
                            final String phoneNumber, final String smsNumber, final String emailAddress,
                            int rightMargin) {

        // The row's department name. Members always store null.
        department = departmentName;
        // Initials come from each name's first character, so "Jane" with a null last name gives
        // "J", and two empty names give "".
        String firstInitial = (ApiUtilities.isStringNullOrEmpty(firstName) ? "" : String.valueOf(firstName.charAt(0)));
        String lastInitial = (ApiUtilities.isStringNullOrEmpty(lastName) ? "" : String.valueOf(lastName.charAt(0)));
        String initials = firstInitial + lastInitial;
        ImageAssetImageView.loadAssetIntoCircularView(profileImageView, photoAsset, initialsTextView, initials);

        // Missing parts become empty and the result is trimmed, so "Ann" with a null last name
        // shows "Ann".
        nameTextView.setText(String.format("%s %s", firstName == null ? "" : firstName, lastName == null ? "" : lastName).trim());

        if (ApiUtilities.isStringNullOrEmpty(title)) {
            titleTextView.setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }

        // Each visible button gets a new listener that captures this bind's id and values. A
        // hidden button keeps its earlier listener but stays GONE.
        if (ApiUtilities.isStringNullOrEmpty(phoneNumber)) {
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setVisibility(View.VISIBLE);
            callButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendStatisticsUpdate(id, StatisticsManager.ContactType.Phone);
                    LauncherUtilities.callNumber(getContext(), phoneNumber);
                }
            });
        }

        if (ApiUtilities.isStringNullOrEmpty(smsNumber)) {
            smsButton.setVisibility(View.GONE);
        } else {
            smsButton.setVisibility(View.VISIBLE);
            smsButton.setOnClickListener(v -> {
                sendStatisticsUpdate(id, StatisticsManager.ContactType.Sms);
                LauncherUtilities.sendSms(getContext(), smsNumber);
            });
        }

        if (ApiUtilities.isStringNullOrEmpty(emailAddress)) {
            emailButton.setVisibility(View.GONE);
        } else {
            emailButton.setVisibility(View.VISIBLE);
            emailButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendStatisticsUpdate(id, StatisticsManager.ContactType.Email);
                    LauncherUtilities.email(getContext(), emailAddress);
                }
            });
        }

        // Update margin for each contact item
        ViewGroup.MarginLayoutParams marginLayoutParams
                = (ViewGroup.MarginLayoutParams) listItemLayout.getLayoutParams();
        // Only the right margin changes; the others keep their layout values. listItemLayout's
        // params must be MarginLayoutParams for the cast, and setLayoutParams applies the change.
        marginLayoutParams.setMargins(
                marginLayoutParams.leftMargin,
                marginLayoutParams.topMargin,
                rightMargin,
                marginLayoutParams.bottomMargin);
        listItemLayout.setLayoutParams(marginLayoutParams);
    }

    private void updateProfessionalInfo(Member member) {
        // A missing product counts as feature enabled. When the flag bit is clear, company and
        // industries are hidden and the title stays as configCell left it, hidden because members
        // pass a null title.
        if (OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.ProfessionalInfo) == 0) {
            companyTextView.setVisibility(View.GONE);
            industriesTextView.setVisibility(View.GONE);
        } else if (member != null && member.professionalInfo != null) {
            ProfessionalInfo professionalInfo = member.professionalInfo;
            titleTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(professionalInfo.title) ? View.GONE : View.VISIBLE);
            companyTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(professionalInfo.companyName) ? View.GONE : View.VISIBLE);

            // Text is set only for non-null values. A null value already hides its view, so old
            // text from a recycled row is not shown.
            if (professionalInfo.title != null) {
                titleTextView.setText(professionalInfo.title);
            }

            if (professionalInfo.companyName != null) {
                companyTextView.setText(professionalInfo.companyName);
            }

            // Null ids give "", which hides the industries line.
            String industries = professionalInfo.industryIds == null ? "" : Industry.getStringFromList(professionalInfo.industryIds);
            industriesTextView.setVisibility(ApiUtilities.isStringNullOrEmpty(industries) ? View.GONE : View.VISIBLE);
            industriesTextView.setText(industries);
        } else {
            titleTextView.setVisibility(View.GONE);
            companyTextView.setVisibility(View.GONE);
            industriesTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The event type depends only on whether the row shows a member. The contact type is logged
     * as its numeric value in string form.
     */
    private void sendStatisticsUpdate(int id, StatisticsManager.ContactType contactType) {
        if (member != null) {
            StatisticsManager.logEvent(StatisticsManager.ActionType.MemberCommunication, id, "ContactType", String.valueOf(contactType.getValue()));
        } else {
            StatisticsManager.logEvent(StatisticsManager.ActionType.ContactCommunication, id, "ContactType", String.valueOf(contactType.getValue()));
        }
    }

}
