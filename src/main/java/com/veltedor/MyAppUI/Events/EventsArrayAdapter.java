/*
 * Builds the rows of an Android event list, where each day with events gets one header row
 * followed by that day's event rows. Events are grouped into maps keyed by the start-of-day Date
 * they fall on. The visible list is rebuilt from one of three sources, chosen by the view mode:
 * the current date's month of all events, the current member's events from two days back to three
 * months ahead, or search matches grouped by start day. updateData, myEventsChanged, changeDate,
 * setViewMode and search each end by rebuilding the list through updateVisibleList. getView then
 * renders headers and event rows, reusing recycled views of the matching class.
 */
package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.RecurrenceDateInfo;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class EventsArrayAdapter extends ArrayAdapter<EventsArrayAdapter.ListItem> {
    // region members
    // Data
    private List<Event> allEvents;
    /**
     * Events from allEvents that the current member has as their own and that are not over;
     * recomputed by calculateMyEvents.
     */
    private List<Event> myEvents;

    // view
    enum ViewMode { Calendar, MyEvents, Search };
    private ViewMode viewMode = ViewMode.Calendar;
    /**
     * Set by the first event row rendered, so firstItemDisplayed fires once per adapter.
     */
    private boolean firedFirstDisplay = false;

    // Column view settings
    private static LayoutInflater inflater;
    private EventsFragment eventsFragment;
    private Date currentDate = new Date();
    /**
     * Day of month plus full month name in the device locale; static, so all instances share it.
     */
    private static SimpleDateFormat headerFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());

    // Searching
    private String currentSearchString = null;

    // endregion

    // region classes
    class ListItem {
        static final int ITEM_TYPE_HEADER = 0;
        static final int ITEM_TYPE_ITEM = 1;

        /**
         * Chooses the layout in getView, and getItemViewType returns it directly, so it must stay
         * below getViewTypeCount.
         */
        public int type;
        public String title;
        public Event event;
        /**
         * For a header, the day it heads; for an event row, the day it is listed under, which a
         * multi-day event has several of.
         */
        public Date date;

        ListItem(String t, Date d) {
            type = ITEM_TYPE_HEADER;
            title = t;
            date = d;
        }

        ListItem(Event e, Date d) {
            type = ITEM_TYPE_ITEM;
            event = e;
            date = d;
        }
    }
    // endregion

    // region Setup

    private Map<Date, List<Event>> groupedCalendarEvents = new HashMap<>();
    /**
     * Keys are start-of-day Dates, so lookups must use the same midnight value.
     */
    private Map<Date, List<Event>> groupedMyEvents = new HashMap<>();
    /**
     * Each inner list holds events sharing one start day; search keeps these ordered by that day.
     */
    private List<List<Event>> searchResults = new ArrayList<>();

    EventsArrayAdapter(Context context, int resource, EventsFragment eventsFragment) {
        super(context, resource);
        this.eventsFragment = eventsFragment;
        // Static field, overwritten by each new adapter.
        EventsArrayAdapter.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<Event> list, Date date) {
        // A null list is treated as no events.
        if(list == null) list = new ArrayList<>();
        allEvents = list;
        currentDate = date;
        // Calendar grouping lists an event under every day it spans.
        groupedCalendarEvents = getGroupedEvents(list, false, true);
        calculateMyEvents();
        // A search on screen runs again over the new events.
        String searchString = currentSearchString;
        currentSearchString = null;
        // The current string is cleared first because search returns early when given the same
        // string again.
        if(viewMode == ViewMode.Search) search(searchString); else updateVisibleList();
    }

    void myEventsChanged() {
        calculateMyEvents();
        updateVisibleList();
    }

    private void calculateMyEvents() {
        myEvents = CollectionUtilities.where(allEvents, new CollectionUtilities.Predicate<Event>() {
            @Override
            public boolean evaluate(Event event) {
                // With no current member, no event counts as the member's own.
                if(MembersManager.getCurrentMember() == null || !MembersManager.getCurrentMember().isUserEvent(event)) {
                    return false;
                }
                // The cutoff is exactly 24 hours ago, with the clock time kept. An event qualifies
                // if it starts after that, or if it recurs and its series ends after it.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -1);
                Date date = c.getTime();
                return event.startDate.after(date) ||
                        (event.recurrenceInfo != null && event.recurrenceInfo.endDate.after(date));
            }
        });

        groupedMyEvents = getGroupedEvents(myEvents, false, true);
    }

    /**
     * Returns a map from start-of-day Date to events. With useStartDateOnly, each event gets one
     * key, its start day. Otherwise each event, or each recurrence, gets every day from its start
     * day to its end date inclusive. For example, start 3rd 10:00 and end 5th 09:00 give the 3rd,
     * 4th and 5th. When includeMultiday is false, only the first of those days is kept.
     */
    private Map<Date, List<Event>> getGroupedEvents(List<Event> events, final boolean useStartDateOnly, final boolean includeMultiday) {
        Map<Date, List<Event>> groupedEvents = CollectionUtilities.groupByList(events, new CollectionUtilities.GroupByKeyListPredicate<Date, Event>() {
            @Override
            public List<Date> getKeyList(Event event) {
                List<Date> ret = new ArrayList<>();

                if(useStartDateOnly) {
                    ret.add(ApiUtilities.startOfDay(event.startDate));
                    return ret;
                }

                if (event.recurrenceInfo == null) {
                    Calendar dayCounter = Calendar.getInstance();
                    dayCounter.setTime(ApiUtilities.startOfDay(event.startDate)); // We are concerned with dates not times
                    // If the end date is before midnight of the start day, no day is added and the
                    // event is not grouped at all.
                    while (event.endDate.after(dayCounter.getTime()) || event.endDate.equals(dayCounter.getTime())) { // every day?

                        ret.add(dayCounter.getTime());
                        dayCounter.add(Calendar.DAY_OF_MONTH, 1); // add one day
                        if (!includeMultiday) break; // just one date
                    }
                } else {
                    // check each recurring entry
                    for (RecurrenceDateInfo dateInfo : event.recurrenceInfo.dateInfo) {
                        Calendar recurrenceDayCounter = Calendar.getInstance();
                        recurrenceDayCounter.setTime(ApiUtilities.startOfDay(dateInfo.startDate));
                        while (dateInfo.endDate.after(recurrenceDayCounter.getTime()) || dateInfo.endDate.equals(recurrenceDayCounter.getTime())) { // every day?
                            ret.add(recurrenceDayCounter.getTime());
                            recurrenceDayCounter.add(Calendar.DAY_OF_MONTH, 1); // add one day
                            if (!includeMultiday) break; // just one date
                        }
                    }
                }
                return ret;
            }
        });

        // Sorts within each day by hour and minute of the start only, ignoring the date. A
        // multi-day event that began at 23:00 the day before sorts after one starting at 10:00
        // today.
        for (List<Event> dayEvents : groupedEvents.values()) {
            // Two Calendars per day list, reused by every comparison in that sort.
            final Calendar aStart = Calendar.getInstance();
            final Calendar bStart = Calendar.getInstance();
            Collections.sort(dayEvents, new Comparator<Event>() {
                @Override
                public int compare(Event a, Event b) {
                    aStart.setTime(a.startDate);
                    bStart.setTime(b.startDate);

                    int hour = aStart.get(Calendar.HOUR_OF_DAY) - bStart.get(Calendar.HOUR_OF_DAY);
                    if(hour != 0) return hour;

                    return aStart.get(Calendar.MINUTE) - bStart.get(Calendar.MINUTE);
                }
            });
        }
        return groupedEvents;
    }
    // endregion

    // region View Management
    int changeDate(Date newDate) {
        currentDate = newDate;
        return updateVisibleList();
    }

    /**
     * Replaces the adapter's rows with newly built ones. Returns how many rows come before the
     * current date's day, which is always zero in search mode.
     */
    private int updateVisibleList() {
        // Add all events
        clear();

        int newTotal = 0;
        List<ListItem> newList = new ArrayList<>();

        if(viewMode == ViewMode.Search) {
            for (List<Event> dayEvents : searchResults) {
                // The header uses the group's first start date; all events in a group share that
                // day because search groups by start day only.
                newList.add(new ListItem(headerFormat.format(dayEvents.get(0).startDate), dayEvents.get(0).startDate));
                for (Event event : dayEvents) {
                    newList.add(new ListItem(event, dayEvents.get(0).startDate));
                }
            }
        } else {
            Map<Date, List<Event>> events;
            Calendar startDate = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();

            // calendar and my events are two different data sources
            if (viewMode == ViewMode.Calendar) {
                startDate.setTime(ApiUtilities.startOfMonth(currentDate));
                endDate.setTime(ApiUtilities.endOfMonth(currentDate));
                events = groupedCalendarEvents;
            } else {
                // MyEvents
                startDate.add(Calendar.DAY_OF_MONTH, -2);
                startDate.setTime(ApiUtilities.startOfDay(startDate.getTime()));
                endDate.add(Calendar.MONTH, 3);
                events = groupedMyEvents;
            }

            // Add what we find
            long days = TimeUnit.MILLISECONDS.toDays(endDate.getTimeInMillis() - startDate.getTimeInMillis());
            for (long d = 0; d <= days; ++d) {
                Date day = startDate.getTime();
                // This lookup hits because startDate began at midnight and moves by calendar days,
                // matching the startOfDay keys.
                List<Event> dayEvents = events.get(day);
                if (dayEvents != null && dayEvents.size() > 0) {
                    addEventsForDateToList(newList, dayEvents, day);
                    // Counts the header and event rows of the days before currentDate's day. For
                    // example, two earlier days with 3 and 1 events give 4 + 2 = 6.
                    if (startDate.getTime().before(ApiUtilities.startOfDay(this.currentDate))) {
                        newTotal += dayEvents.size() + 1; // plus header
                    }
                }
                startDate.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        // Rows are added only after the whole list is built; clear() ran before building.
        addAll(newList);

        notifyDataSetChanged();
        return newTotal;
    }

    private void addEventsForDateToList(List<ListItem> list, List<Event> dayEvents, Date date) {
        // Empty or null lists add no header, so days without events get no row.
        if(dayEvents == null || dayEvents.size() <= 0) return;
        list.add(new ListItem(headerFormat.format(date), date));
        for(Event event : dayEvents) {
            list.add(new ListItem(event, date));
        }
    }

    ViewMode getViewMode() {
        return viewMode;
    }

    void setViewMode(ViewMode m) {
        // Setting the current mode again does nothing, so an active search is not reset.
        if(viewMode == m) return;
        viewMode = m;
        currentSearchString = null;

        if(m == ViewMode.Search) {
            // Entering search shows every event once, under its start day, until a search string
            // is entered.
            search("");
        } else {
            updateVisibleList();
        }
    }

    // endregion

    // region Calendar day event getting
    void search(String searchString) {
        // Matching is case-insensitive; the string must not be null.
        searchString = searchString.toLowerCase();
        // The same string as the last search makes no rebuild.
        if(searchString.equals(currentSearchString)) return;

        Map<Date, List<Event>> events;
        currentSearchString = searchString;

        if(ApiUtilities.isStringNullOrEmpty(searchString)) {
            // just everything
            events =  getGroupedEvents(allEvents, true, false);
        } else {
            // search
            final String finalSearchString = searchString;
            List<Event> searchedEvents = CollectionUtilities.where(allEvents, new CollectionUtilities.Predicate<Event>() {
                @Override
                public boolean evaluate(Event event) {
                    // Substring match on title, description, long description or organisation
                    // location name.
                    return (event.title != null && event.title.toLowerCase().contains(finalSearchString)) ||
                            (event.description != null && event.description.toLowerCase().contains(finalSearchString)) ||
                            (event.longDescription != null && event.longDescription.toLowerCase().contains(finalSearchString)) ||
                            (event.orgLocation != null && event.orgLocation.name.toLowerCase().contains(finalSearchString));
                }
            });

            // Grouping by start day with no multi-day expansion lists each match once.
            events =  getGroupedEvents(searchedEvents, true, false);
        }
        searchResults = new ArrayList<>();
        searchResults.addAll(events.values());
        Collections.sort(searchResults, new Comparator<List<Event>>() {
            @Override
            public int compare(List<Event> lhs, List<Event> rhs) {
                // Groups are ordered by their first event's start date. Within a group the first
                // event has the earliest clock time, so this orders by day.
                return lhs.get(0).startDate.compareTo(rhs.get(0).startDate);
            }
        });

        updateVisibleList();
    }

    /**
     * Looks up the all-events calendar grouping, so the date must be a start of day to match a
     * key. Returns a new empty list when the day has no events.
     */
    List<Event> eventsForDate(Date date) {
        List<Event> events = groupedCalendarEvents.get(date);
        if (events != null) return events;
        return new ArrayList<>();
    }
    // endregion

    // region Rendering
    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case ListItem.ITEM_TYPE_HEADER: {
                EventsListHeader header;
                // A recycled view is reused only if it is a header; otherwise the header layout is
                // inflated.
                if(convertView instanceof EventsListHeader) {
                    header = (EventsListHeader)convertView;
                } else {
                    header = (EventsListHeader)inflater.inflate(R.layout.fragment_events_list_header, parent, false);
                }
                header.configCell(getItem(position).title);
                return header;
            }
            case ListItem.ITEM_TYPE_ITEM: {
                EventsListItemView view;
                if(convertView instanceof EventsListItemView) {
                    view = (EventsListItemView)convertView;
                } else {
                    view = (EventsListItemView)inflater.inflate(R.layout.fragment_events_list_item, parent, false);
                }
                view.configCell(eventsFragment, getItem(position).event, eventsFragment, getItem(position).date);
                // The first event row rendered is also passed to the fragment.
                if(!firedFirstDisplay) {
                    firedFirstDisplay = true;
                    eventsFragment.firstItemDisplayed(view);
                }
                return view;
            }
        }
        // Reached only for a type other than the two constants.
        return null;
    }

    /**
     * Matches the two ListItem type constants, header and event.
     */
    @Override
    public int getViewTypeCount() {
        // return the total number of layouts you have
        return 2;
    }
    // endregion
}
