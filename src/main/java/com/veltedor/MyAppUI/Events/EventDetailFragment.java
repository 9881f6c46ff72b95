/*
 * Shows one event on a detail screen. newInstance stores the event as JSON in the fragment's
 * arguments, onCreate rebuilds it, and onCreateView binds the title, description, dates, location,
 * recurrence, media, PDF, share, RSVP and "my events" controls from it. An optional specific date
 * picks which occurrence's start, end and RSVP link are shown; without one the event's startDate
 * is used. Links and location details either open outside the app or are added as fragments over
 * R.id.eventDetailFrameLayout with a back-stack entry. After binding, the theme is applied and the
 * help overlays are chained, share button first and album button second.
 */
package com.veltedor.MyAppUI.Events;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.CalendarManager;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.Extensions.ImageAssetVideoPlaybackView;
import com.veltedor.MyAppUI.Extensions.ResourceHelper;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.Locations.LocationDetailsFragment;
import com.veltedor.MyAppUI.News.IClickableLinkHandler;
import com.veltedor.MyAppUI.News.NewsDetailFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.LauncherUtilities;

import java.util.Date;
import java.util.Objects;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class EventDetailFragment extends Fragment implements IClickableLinkHandler {

    /**
     * Rebuilt from the arguments in onCreate. onCreateView reads it without a null check, so the
     * arguments must carry a non-null "event_json".
     */
    public Event event;
    /**
     * Null means no particular occurrence was chosen; the date, end-time and RSVP code then fall
     * back to event.startDate.
     */
    public Date specificDateForEvent;

    private TextView titleTextView;
    private WebView descriptionWebView;
    private TextView dateTextView;
    private Button locationButton;
    private TextView recurrenceTextView;
    private Button shareButton;
    private ImageAssetImageView imageView;
    private ImageAssetVideoPlaybackView videoView;
    private TextView timePostedTextView;
    private Button callToActionButton;
    private FrameLayout myEventsFrameLayout;
    private Button myEventsButton;
    /**
     * Set to true as soon as the my-events button is tapped, before the add or remove request
     * finishes. It stays true even if that request later reports an error.
     */
    private boolean myEventChanged = false;

    private Button albumButton;
    private ImageButton pdfButton;

    /**
     * Only newInstance assigns this field. A fragment recreated by the system therefore gives the
     * video view a null container.
     */
    public FrameLayout fullScreenViewContainer;

    /**
     * The event travels as Gson JSON in the arguments, so it survives recreation.
     * fullScreenViewContainer is only a field and is not in the bundle. A null theSpecificDate is
     * stored as -1.
     */
    public static EventDetailFragment newInstance(Event anEvent, Date theSpecificDate, FrameLayout fullScreenViewContainer) {
        EventDetailFragment fragment = new EventDetailFragment();

        // pass in arguments as bundle
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        String eventJson = gson.toJson(anEvent);
        bundle.putString("event_json", eventJson);
        bundle.putLong("specificDateMillis", theSpecificDate != null ? theSpecificDate.getTime() : -1);

        fragment.fullScreenViewContainer = fullScreenViewContainer;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            String eventJson = getArguments().getString("event_json");
            if (eventJson != null)
            {
                // Gson builds a fresh Event from the JSON, so later changes to the object passed
                // to newInstance are not seen here.
                event = new Gson().fromJson(eventJson, Event.class);
            }

            // The -1 default is the same sentinel newInstance writes for a null date. Any other
            // value is read as epoch milliseconds.
            long specificDateMillis = getArguments().getLong("specificDateMillis",-1);
            specificDateForEvent = specificDateMillis != -1 ? new Date(specificDateMillis) : null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_detail, container, false);

        titleTextView = view.findViewById(R.id.titleTextView);
        descriptionWebView = view.findViewById(R.id.descriptionWebView);
        dateTextView = view.findViewById(R.id.dateTextView);
        locationButton = view.findViewById(R.id.locationButton);
        recurrenceTextView = view.findViewById(R.id.recurrenceTextView);
        imageView = view.findViewById(R.id.imageView);
        videoView = view.findViewById(R.id.videoView);
        timePostedTextView = view.findViewById(R.id.timePostedTextView);
        albumButton = view.findViewById(R.id.albumButton);
        pdfButton = view.findViewById(R.id.pdfButton);
        shareButton = view.findViewById(R.id.eventShareButton);
        callToActionButton = view.findViewById(R.id.callToActionButton);

        myEventsFrameLayout = view.findViewById(R.id.myEventsFrameLayout);
        myEventsButton = view.findViewById(R.id.myEventsButton);

        titleTextView.setText(event.title);

        // Rich HTML is preferred. If htmlText is null or empty, longDescription is loaded as HTML
        // whatever its content.
        if (event.htmlText != null && event.htmlText.length() > 0)
        {
            descriptionWebView.loadDataWithBaseURL(null, event.htmlText,"text/html", "utf-8", null);
        } else
        {
            descriptionWebView.loadDataWithBaseURL(null, event.longDescription,"text/html", "utf-8", null);
        }

        // These setup helpers write to the views found above, so they must run after every
        // findViewById call.
        setupDateInfo();
        setupLocationInfo();
        setupRecurrenceInfo();

        timePostedTextView.setText(DateAgo.timeAgoSimple(event.postedDate));

        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses event.albumId. Until checkAlbumCategories gets a positive answer the button
                // stays hidden, so this click handler cannot fire before then.
                NewsDetailFragment.openAlbumGallery(EventDetailFragment.this, event.albumId);
            }
        });

        // Hides the album button at once and may show it later from an asynchronous callback.
        checkAlbumCategories();
        setupCallToActionButton();
        setupMyEventsButton();

        // A null pdf hides the button, so the click handler below only reads event.pdf.url when a
        // PDF exists.
        pdfButton.setVisibility(event.pdf == null ? View.GONE : View.VISIBLE);
        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(event.pdf.url);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.shareEvent(getContext(), event);
            }
        });

        imageView.setAsset(event.photo, View.GONE);
        videoView.setAsset(event.video, View.GONE, fullScreenViewContainer);

        Typeface typeface = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        FontManager.markAsIconContainer(view, typeface);

        // The overlays run last, after every view has its visibility and theme. The album overlay
        // checks visibility only when the share overlay is dismissed or skipped.
        applyTheme();
        showHelpOverlay();

        return view;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        titleTextView.setTextColor(theme.darkTextColor);
        dateTextView.setTextColor(theme.darkTextColor);
        locationButton.setTextColor(theme.accentColor);
        recurrenceTextView.setTextColor(theme.mediumTextColor);

        albumButton.setTextColor(theme.iconColor);
        pdfButton.setColorFilter(theme.iconColor);
        shareButton.setTextColor(theme.iconColor);

        callToActionButton.setTextColor(theme.lightTextColor);
        // The call-to-action button tints its drawable background through ResourceHelper, while
        // the my-events button below sets a plain background colour.
        ResourceHelper.setBackgroundColorForDrawable(callToActionButton, theme.mutedButtonColor);

        myEventsButton.setBackgroundColor(theme.accentColor);
    }

    /**
     * Lets the host know whether the user tapped the save or remove button. Nothing in this class
     * resets the flag.
     */
    public boolean didMyEventChange(){
        return myEventChanged;
    }

    private void setupDateInfo() {
        if (event.startDate == null) {
            dateTextView.setVisibility(View.GONE);
            return;
        }

        // Both bounds come from the event for the chosen reference date. For a repeating event
        // opened on a later occurrence, they are that occurrence's start and end, not the first
        // one.
        Date startDate = event.startDateForSpecificDate(this.specificDateForEvent == null ? event.startDate : this.specificDateForEvent);
        Date endDate = event.endDateForSpecificDate(this.specificDateForEvent == null ? event.startDate : this.specificDateForEvent);

        String endDateStr = "";
        // All-day events show only the localized all-day string, so endDateStr is never built for
        // them.
        if (!event.isAllDay) {
            endDateStr = " - ";
            // The end day is printed only when it differs from the start day. A 3:00pm to 5:00pm
            // event on one day reads "<weekday day month> at 3:00pm - 5:00pm". An event ending on
            // the next day adds that day's name and date before "5:00pm".
            endDateStr += ApiUtilities.datesHaveEqualDate(startDate, endDate) ? "" : DateFormat.format("EEEE d MMMM ", endDate).toString();
            // The "a" field gives AM or PM, and lower-casing turns "5:00PM" into "5:00pm".
            endDateStr += DateFormat.format("h:mma", endDate).toString().toLowerCase();
        }

        String dateStr = event.isAllDay ? getContext().getString(R.string.all_day)
                : DateFormat.format("EEEE d MMMM", startDate).toString()
                + " at "
                + DateFormat.format("h:mma", startDate).toString().toLowerCase()
                + endDateStr;
        dateTextView.setText(dateStr);
    }

    private void setupLocationInfo(){
        // The button is hidden when there is no location or its name is null or empty. A location
        // with a blank name is never shown.
        if (event.orgLocation == null || ApiUtilities.isStringNullOrEmpty(event.orgLocation.name))
        {
            locationButton.setVisibility(View.GONE);
            return;
        }

        locationButton.setText(event.orgLocation.name);
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail fragment is added on top of this one inside eventDetailFrameLayout
                // and put on the back stack, so Back returns to the event.
                Fragment fragment = LocationDetailsFragment.newInstance(event.orgLocation);
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.eventDetailFrameLayout, fragment, fragment.toString())
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                        .addToBackStack(fragment.toString())
                        .commit();
            }
        });
    }

    private void setupRecurrenceInfo(){
        if (event.recurrenceInfo == null)
        {
            recurrenceTextView.setVisibility(View.GONE);
            return;
        }

        recurrenceTextView.setVisibility(View.VISIBLE);

        String recurrenceText = event.recurrenceText();
        recurrenceTextView.setText(recurrenceText);
    }

    private void setupCallToActionButton(){
        // Uses the same reference date as setupDateInfo, so each occurrence can have its own RSVP
        // link. The button is hidden when no link exists for that occurrence.
        String rsvpLink = event.rsvpLinkForDate(this.specificDateForEvent == null ? event.startDate : this.specificDateForEvent);
        if (ApiUtilities.isStringNullOrEmpty(rsvpLink))
        {
            callToActionButton.setVisibility(View.GONE);
            return;
        }


        callToActionButton.setText(event.callToActionText);
        callToActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ApiUtilities.isStringNullOrEmpty(rsvpLink))
                {
                    callToActionButton.setVisibility(View.GONE);
                    return;
                }

                // Takes at most the first seven characters, so links shorter than "mailto:" are
                // compared whole without an index error. The comparison is case-sensitive, so
                // "MAILTO:" links go through openUrl.
                String linkPrefix = rsvpLink.substring(0, Math.min(7, rsvpLink.length()));
                boolean isMailto = Objects.equals(linkPrefix, "mailto:");
                if (!isMailto)
                {
                    openUrl(rsvpLink);
                } else {
                    // The event title is URI-encoded into the subject. A title of "Summer Fair"
                    // becomes "?subject=RSVP%20for%20Summer%20Fair", and the link is always handed
                    // to LauncherUtilities rather than to an in-app WebFragment.
                    String mailToUrl = rsvpLink + "?subject=" + Uri.encode("RSVP for " + event.title);
                    LauncherUtilities.openUrl(getActivity(), mailToUrl);
                }

            }
        });
    }

    /**
     * Shared route for PDF links, non-mailto RSVP links and links reported through onLinkClicked.
     * OrganizationManager decides between the external launcher and an in-app WebFragment pushed
     * onto the back stack.
     */
    private void openUrl(String urlString) {
        boolean shouldOpenExternal = OrganizationManager.isUrlOutOfApp(urlString);
        if (shouldOpenExternal) {
            LauncherUtilities.openUrl(getActivity(), urlString);
            return;
        }

        WebFragment webFragment = new WebFragment();
        webFragment.urlString = urlString;

        getFragmentManager()
                .beginTransaction()
                .add(R.id.eventDetailFrameLayout, webFragment, webFragment.toString())
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .addToBackStack(webFragment.toString())
                .commit();
    }

    private void setupMyEventsButton() {
        // Guests never see the save or remove control.
        if (LocalCacheManager.isGuest) {
            myEventsFrameLayout.setVisibility(View.GONE);
            return;
        }

        Member member = MembersManager.getCurrentMember();
        // The label reflects the member's saved events when the view is built. A missing member
        // counts as not saved.
        boolean eventSaved = member != null ? member.isUserEvent(event) : false;

        String buttonText = getString(eventSaved ? R.string.remove_from_my_events : R.string.save_to_my_events);
        myEventsButton.setText(buttonText);

        myEventsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // again, need to check again if saved
                Member refreshedMember = MembersManager.getCurrentMember();
                boolean savedEvent = refreshedMember != null ? refreshedMember.isUserEvent(event) : false;

                myEventChanged = true;

                if (savedEvent) {
                    // The calendar question is asked only when the event is already in the
                    // calendar. Otherwise the event is removed from the user's events without a
                    // dialog.
                    if (CalendarManager.isEventInCalendar(event)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.remove_event_from_calendar)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeFromUserEvents(true);
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeFromUserEvents(false);
                                    }
                                })
                                .show();
                    } else {
                        removeFromUserEvents(false);
                    }
                } else {
                    // Saving always asks whether to add a calendar entry too. Both answers save
                    // the event; the answer only sets the calendar flag.
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.store_event_in_calendar)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    addToUserEvents(true);
                                }

                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    addToUserEvents(false);
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * The label flips to "remove" only on success. An error returns silently and leaves the old
     * label, although myEventChanged is already true.
     */
    private void addToUserEvents(boolean addToCalendar) {
        EventsManager.addToUserEvents(getActivity(), event, addToCalendar, new ApiServiceCallback<Event>() {
            @Override
            public void result(Event result, ApiServiceErrorInfo error) {
                if (error != null) {
                    return;
                }

                myEventsButton.setText(getString(R.string.remove_from_my_events));
            }
        });
    }

    /**
     * Mirrors addToUserEvents. Only a successful removal flips the label back to "save".
     */
    private void removeFromUserEvents(boolean removeFromCalendar) {
        EventsManager.removeFromUserEvents(getActivity(), event, removeFromCalendar, new ApiServiceCallback<Event>() {
            @Override
            public void result(Event result, ApiServiceErrorInfo error) {
                if (error != null) {
                    return;
                }

                myEventsButton.setText(getString(R.string.save_to_my_events));
            }
        });
    }

    /**
     * Overlays are skipped when they are disabled globally or when the fragment has no activity.
     */
    private void showHelpOverlay(){
        boolean overlaysDisabled = HelpOverlayUtilities.areHelpOverlaysDisabled();
        if (overlaysDisabled){
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null){
            return;
        }

        // The share overlay comes first. Its dismissal, real or skipped, starts the album overlay.
        // That call passes a null listener, so the chain ends there.
        showShareButtonOverlay(activity, new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
            }
            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                showAlbumButtonOverlay(activity, null);
            }
        });
    }

    private void showShareButtonOverlay(FragmentActivity activity, IShowcaseListener listener) {
        MaterialShowcaseView overlay = HelpOverlayUtilities.createCircleHelpOverlay(activity, shareButton, getString(R.string.overlay_text_event_details_share_button), "EventDetailsShareButton");
        // When the library reports this overlay has already fired, it is not shown again. The
        // listener is still told it was dismissed, so the next overlay in the chain gets its turn.
        if (overlay.hasFired()) {
            if (listener != null){
                listener.onShowcaseDismissed(overlay);
            }
            return;
        }

        // Forwards both callbacks to the caller's listener, which may be null.
        overlay.addShowcaseListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                if (listener != null){
                    listener.onShowcaseDisplayed(showcaseView);
                }
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                if (listener != null){
                    listener.onShowcaseDismissed(showcaseView);
                }
            }
        });

        overlay.show(activity);
    }

    private void showAlbumButtonOverlay(FragmentActivity activity, IShowcaseListener listener){
        // Any exception from building or showing the album overlay is swallowed. The screen keeps
        // working and the overlay chain simply ends.
        try {
            MaterialShowcaseView overlay = HelpOverlayUtilities.createCircleHelpOverlay(activity, albumButton, getString(R.string.overlay_text_event_details_album_button), "EventDetailsAlbumButton");

            // Skipped while the album button is hidden. Because its visibility is set
            // asynchronously, the button may still be hidden when this runs, and then no album
            // overlay appears that time.
            if (overlay.hasFired() || albumButton.getVisibility() != View.VISIBLE) {
                if (listener != null){
                    listener.onShowcaseDismissed(overlay);
                }
                return;
            }

            overlay.addShowcaseListener(new IShowcaseListener() {
                @Override
                public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                    if (listener != null){
                        listener.onShowcaseDisplayed(showcaseView);
                    }
                }

                @Override
                public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                    if (listener != null){
                        listener.onShowcaseDismissed(showcaseView);
                    }
                }
            });

            overlay.show(activity);
        } catch (Exception e){
            // swallow
        }
    }

    private void checkAlbumCategories() {
        // Hidden by default. The only path to visibility is a true result from shouldViewAlbum.
        albumButton.setVisibility(View.GONE);

        // An albumId of 0 is treated as no album.
        if (event.albumId == 0){
            return;
        }

        Member currentMember = MembersManager.getCurrentMember();
        // Without a loaded member the album cannot be checked, so the button stays hidden.
        if (currentMember == null){
            return;
        }

        currentMember.shouldViewAlbum(event.albumId, new ApiServiceCallback<Boolean>() {
            @Override
            public void result(Boolean result, ApiServiceErrorInfo error) {
                boolean shouldView = result;
                if (shouldView)
                {
                    // The callback only ever shows the button and never hides it again, so a false
                    // result leaves it in the GONE state set above.
                    albumButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onLinkClicked(String url) {
        // Link clicks take the same in-app or external route as PDF and RSVP links.
        openUrl(url);
    }
}
