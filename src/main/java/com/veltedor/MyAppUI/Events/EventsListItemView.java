package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.CalendarManager;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One event row. configCell must run before any click, because the click handler uses
 * eventsFragment, event and callback.
 */
public class EventsListItemView extends RelativeLayout
{
    private EventsFragment  eventsFragment;
    public Event            event;
    public Date             date;
    private TextView        startTimeTextView;
    private TextView        endTimeTextView;
    private TextView        titleTextView;
    private TextView        locationTextView;
    private Button          userEventButton;
    private FrameLayout     separator;

    private EventListItemCallback callback;

    public EventsListItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------
    / View setup
    / ----------------------------------------------------------------------------------------------------------------------------------*/

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Find the controls
        separator = findViewById(R.id.separator);
        startTimeTextView = findViewById(R.id.startTimeTextView);
        endTimeTextView = findViewById(R.id.endTimeTextView);
        titleTextView = findViewById(R.id.titleTextView);
        locationTextView = findViewById(R.id.locationTextView);
        userEventButton = findViewById(R.id.userEventButton);

        // Setup the button listener
        userEventButton.setOnClickListener(buttonOnClickListener);

        Typeface fontelloFont = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        FontManager.markAsIconContainer(this, fontelloFont);

        // Colors are set once at inflate, not on each configCell.
        applyTheme();
    }

    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;
        startTimeTextView.setTextColor(theme.darkTextColor);
        endTimeTextView.setTextColor(theme.mediumTextColor);
        titleTextView.setTextColor(theme.darkTextColor);
        locationTextView.setTextColor(theme.darkTextColor);
        separator.setBackgroundColor(theme.accentColor);
    }

    // Configure the cell based on the passed in event
    public void configCell(EventsFragment eventsFragment, Event event, EventListItemCallback callback, Date date)
    {
        this.eventsFragment = eventsFragment;
        this.event = event;
        this.callback = callback;
        this.date = date;

        if (event.isAllDay)
        {
            startTimeTextView.setText(R.string.all_day);
            // "- - -" marks a time that doesn't apply or doesn't fit.
            endTimeTextView.setText("- - -");
        }
        else
        {
            // For example, 14:05 formats as "2:05 PM".
            SimpleDateFormat df = new SimpleDateFormat("h:mm a");

            // Because of limited space, we set the text to - - - to indicate when an event starts on a prior day
            if (event.isMultiDay() && date != null && !event.isStartDay(date))
            {
                startTimeTextView.setText("- - -");
            }
            else
            {
                startTimeTextView.setText(df.format(event.startDate));
            }

            // Only the last day of a multi-day event shows the real end time.
            if (event.isMultiDay() && !event.isEndDay(date))
            {
                endTimeTextView.setText("- - -");
            }
            else
            {
                endTimeTextView.setText(df.format(event.endDate));
            }
        }

        titleTextView.setText(event.title);
        // Rows with no orgLocation show an empty location.
        locationTextView.setText(event.orgLocation == null ? "" : event.orgLocation.name);

        // Have to set the button state based on if it is in user events or not
        userEventButton.setSelected(MembersManager.getCurrentMember() != null && MembersManager.getCurrentMember().isUserEvent(event));
        setButtonColor();
    }

    private void setButtonColor()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;
        // Selected buttons use the icon color, unselected ones the medium text color.
        userEventButton.setTextColor(userEventButton.isSelected() ? theme.iconColor : theme.mediumTextColor);
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------
    / Add and remove from user events methods
    / ----------------------------------------------------------------------------------------------------------------------------------*/

    private final View.OnClickListener buttonOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Guests cannot change user events, so the button is left unchanged.
            if (LocalCacheManager.isGuest) return;
            // Selection flips right away, before any dialog answer or server result. A dialog
            // dismissed without an answer flips it back.
            userEventButton.setSelected(!userEventButton.isSelected());
            setButtonColor();

            // Determine if the event is currently part of user events
            if (MembersManager.getCurrentMember() != null && MembersManager.getCurrentMember().isUserEvent(event))
            {
                // It is so determine if we need to remove it from calendar
                if (CalendarManager.isEventInCalendar(event))
                {
                    // User has opted to have the item in their phone's calendar,
                    // We now ask them if they want it removed
                    new AlertDialog.Builder(eventsFragment.getActivity())
                            .setMessage(R.string.remove_event_from_calendar)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    // Remove it from calendar
                                    removeFromUserEvents(true);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    removeFromUserEvents(false);
                                }
                            })
                            .setOnCancelListener(dialogInterface -> { userEventButton.setSelected(!userEventButton.isSelected()); setButtonColor(); })
                            .show();
                }
                else
                {
                    // They have not opted for putting it in their phone calendar
                    removeFromUserEvents(false);
                }
            }
            else
            {
                // Ask the user if they want the event stored in their phone calendar
                new AlertDialog.Builder(eventsFragment.getActivity())
                        .setMessage(R.string.store_event_in_calendar)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                // User wants it in their calendar
                                addToUserEvents(true);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                // They are not interested in having the user event added to their phone calendar
                                addToUserEvents(false);
                            }
                        })
                        .setOnCancelListener(dialogInterface -> { userEventButton.setSelected(!userEventButton.isSelected()); setButtonColor(); })
                        .show();
            }
        }
    };

    /**
     * With addToCalendar true the event is also added to the phone calendar. The callback fires
     * even when error is set, with whatever result comes back.
     */
    private void addToUserEvents(boolean addToCalendar)
    {
        EventsManager.addToUserEvents(getContext(), event, addToCalendar, new ApiServiceCallback<Event>()
        {
            @Override
            public void result(Event result, ApiServiceErrorInfo error)
            {
                callback.myEventsChanged(result);
            }
        });
    }

    private void removeFromUserEvents(boolean removeFromCalendar)
    {
        EventsManager.removeFromUserEvents(getContext(), event, removeFromCalendar, new ApiServiceCallback<Event>()
        {
            @Override
            public void result(Event result, ApiServiceErrorInfo error)
            {
                callback.myEventsChanged(result);
            }
        });
    }

    /**
     * Implemented by EventsFragment to learn that a row changed the user's events.
     */
    interface EventListItemCallback
    {
        void myEventsChanged(Event event);
    }
}
