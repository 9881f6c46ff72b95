/*
 * Shows events over a fixed twelve-month window as a calendar with a list below it, with three
 * list modes: Calendar, MyEvents and Search. onCreateFragmentView builds the views, the date
 * window, the calendar and the theme, then starts an asynchronous load whose callback fills
 * EventsArrayAdapter. Calendar taps and month changes store selectedDate and scroll the list to
 * the adapter position for that date. Expanding the toolbar search switches to Search mode and
 * collapsing it restores the earlier mode. Tapping a row opens a detail fragment and stashes any
 * search text, which restoreSearch puts back when the tab is shown again.
 */
package com.veltedor.MyAppUI.Events;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.EventsManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;
import com.veltedor.MyAppUI.Utilities.ToolbarUtilities;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Rows report add and remove results through myEventsChanged, because this fragment is passed to
 * the adapter as the row callback.
 */
public class EventsFragment extends TabBarFragment implements EventsListItemView.EventListItemCallback
{
    private MaterialCalendarView calendarView;
    private Button              calendarButton;
    private Button              myEventsButton;
    private ProgressBar         progressBar;
    private ListView            eventsListView;
    private EventsArrayAdapter  adapter;
    private MenuItem            searchMenuItem;
    private SearchView          searchView;
    private View                statusView;
    private TextView            statusTextView;
    private TextView            messageTextView;

    /**
     * Mode active when search expanded, so collapsing search can return to it.
     */
    private EventsArrayAdapter.ViewMode preSearchViewMode;
    /**
     * firstDate and lastDate bound both the calendar range and the events request, so the two
     * always cover the same months.
     */
    private Date                        firstDate;
    private Date                        lastDate;
    /**
     * Date the list is scrolled to. It starts as today and changes on calendar taps and month
     * changes.
     */
    private Date                        selectedDate;
    /**
     * Non-null only when a row was tapped while the search field was open. restoreSearch uses it
     * to reopen search with the same query.
     */
    private String                      previousSearchText = null;

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the returned view is attached by the fragment machinery.
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        calendarButton = view.findViewById(R.id.calendarButton);
        myEventsButton = view.findViewById(R.id.myEventsButton);
        calendarView = view.findViewById(R.id.calendarView);
        eventsListView = view.findViewById(R.id.eventsListView);
        messageTextView = view.findViewById(R.id.messageTextView);
        statusView = view.findViewById(R.id.statusView);
        statusTextView = view.findViewById(R.id.statusTextView);
        progressBar = view.findViewById(R.id.progressBar);

        // Setup calendar and my events button listener
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only two buttons share this listener, so any view other than calendarButton
                // means MyEvents.
                switchToViewMode(view == calendarButton ? EventsArrayAdapter.ViewMode.Calendar : EventsArrayAdapter.ViewMode.MyEvents);
            }
        };
        calendarButton.setOnClickListener(clickListener);
        myEventsButton.setOnClickListener(clickListener);

        // Setup events list view
        adapter = new EventsArrayAdapter(getContext(), 0, this);
        eventsListView.setAdapter(adapter);
        eventsListView.setOnItemClickListener(onItemClickListener);

        // Setup date range for calendar
        Calendar cal = Calendar.getInstance();
        // The window runs from three months back to nine months ahead: if today is in month m,
        // firstDate falls in m-3 and lastDate twelve months later, in m+9.
        cal.add(Calendar.MONTH, -3);
        firstDate = cal.getTime();
        cal.add(Calendar.MONTH, 12);
        lastDate = cal.getTime();

        // Runs before loadData so selectedDate is set when handleLoadedEvents passes it to the
        // adapter.
        setupCalendar();

        // Apply the app theme and load data
        applyTheme();
        loadData();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Runs here, not in onCreateFragmentView, because it configures and reads the activity
        // toolbar.
        setupToolbar();
    }

    private void setupToolbar()
    {
        // The menu is inflated here; the findItem lookup below relies on it containing
        // R.id.search. The item handler returns false for every item.
        ToolbarUtilities.configureToolbar(requireActivity(), "Events", R.menu.search, menuItem -> false);
        searchMenuItem = ((Toolbar)requireActivity().findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint("Search events...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting does nothing extra, since filtering already happens on every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // The adapter is filtered on every keystroke, including an empty string when the
                // field is cleared.
                adapter.search(newText);
                return true;
            }
        });

        // Setup listener so we can handle search
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem)
            {
                // The mode is saved before switching, since switchToViewMode changes the adapter
                // mode that getViewMode reports.
                preSearchViewMode = adapter.getViewMode();
                switchToViewMode(EventsArrayAdapter.ViewMode.Search);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem)
            {
                // Collapsing returns to the saved mode. switchToViewMode also shows the buttons
                // again and rescrolls or resets the list.
                switchToViewMode(preSearchViewMode);
                return true;
            }
        });
    }

    @Override
    public void tabBecameVisible()
    {
        // Called each time this tab is shown, reopening search if a row was tapped mid-search.
        restoreSearch();
    }

    @Override
    public boolean onBackPressed()
    {
        EventDetailFragment detail = (EventDetailFragment)getActivity().getSupportFragmentManager().findFragmentByTag("eventDetail");
        // A detail fragment tagged "eventDetail" that reports a change to the user's events
        // triggers a full reload, so the list and calendar dots match.
        if (detail != null && detail.didMyEventChange()) loadData();
        return false;
    }

    @Override
    public void myEventsChanged(Event event)
    {
        // The adapter refreshes its own data, and the decorators are not invalidated here.
        adapter.myEventsChanged();
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------
    / private methods
    / ----------------------------------------------------------------------------------------------------------------------------------*/

    private void applyTheme()
    {
        // Buttons start with Calendar dark and MyEvents light, matching the Calendar look set in
        // switchToViewMode.
        ApplicationTheme theme = ThemeManager.currentTheme;
        calendarButton.setTextColor(theme.lightTextColor);
        calendarButton.setBackgroundColor(theme.mainThemeDarkColor);
        myEventsButton.setTextColor(theme.lightTextColor);
        myEventsButton.setBackgroundColor(theme.mainThemeLightColor);
        calendarView.setSelectionColor(theme.accentColor);
        // The dots depend on adapter data, so they are refreshed by invalidateDecorators after
        // each load.
        calendarView.addDecorator(new CalendarEventDecorator(theme.accentColor));
        calendarView.setArrowColor(theme.accentColor);
        statusTextView.setTextColor(theme.darkTextColor);
        // MULTIPLY tints the indeterminate spinner drawable with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    // Used to collapse search after item is selected. This will hide the keyboard and collapse view
    private void collapseSearch(View view)
    {
        hideKeyboardFrom(getContext(), view);
        // Collapsing the item fires onMenuItemActionCollapse, which restores the pre-search mode.
        MenuItemCompat.collapseActionView(searchMenuItem);
    }

    // This is used to display search if we are coming back to the view
    private void restoreSearch()
    {
        // Null until setupToolbar has run, so nothing happens before then.
        if (searchMenuItem != null)
        {
            // Make the search menu visible
            searchMenuItem.setVisible(true);

            // Search is reopened and its query text restored only when a query was stashed by a
            // row tap.
            if (previousSearchText != null)
            {
                // Expand the search action bar view
                searchMenuItem.expandActionView();

                // Programmatically set query text
                searchView.setQuery(previousSearchText, false);

                // Un-iconify the widget (expands the search field)
                searchView.setIconified(false);
            }
        }
    }

    private void setupCalendar()
    {
        // Setup calendar date range
        calendarView.state().edit()
                .setMinimumDate(firstDate)
                .setMaximumDate(lastDate)
                .commit();

        // The initial selection is today, which falls within the window because firstDate is three
        // months earlier.
        selectedDate = new Date();
        calendarView.setSelectedDate(selectedDate);

        calendarView.setOnDateChangedListener(new OnDateSelectedListener()
        {
            @Override
            public void onDateSelected(MaterialCalendarView materialCalendarView, CalendarDay calendarDay, boolean selected)
            {
                // A tapped day becomes the scroll target straight away.
                selectedDate = calendarDay.getDate();
                scrollToSelectedDateInList();
            }
        });

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener()
        {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date)
            {
                Calendar today = Calendar.getInstance();
                // If the new page's month number equals today's month number, today is selected;
                // otherwise the first day of that page's month is selected.
                selectedDate = (date.getMonth() == today.get(Calendar.MONTH)) ? today.getTime() : ApiUtilities.startOfMonth(date.getDate());
                // The selection is set in code so the highlighted day matches the list position.
                calendarView.setSelectedDate(selectedDate);
                scrollToSelectedDateInList();
            }
        });

        // Sets a black background on the calendar's first child view.
        calendarView.getChildAt(0).setBackgroundColor(Color.BLACK);
    }

    private void scrollToSelectedDateInList()
    {
        // changeDate returns the list position for the date, which is scrolled to the top edge
        // (offset 0).
        int offset = adapter.changeDate(selectedDate);
        eventsListView.smoothScrollToPositionFromTop(offset, 0);
        // The message appears when the adapter holds no rows for the current date.
        messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void loadData()
    {
        // INVISIBLE keeps the message's layout space during loading. handleLoadedEvents shows the
        // list again.
        eventsListView.setVisibility(View.GONE);
        messageTextView.setVisibility(View.INVISIBLE);

        // The request covers the same window as the calendar; the result goes to
        // handleLoadedEvents whether it holds events or an error.
        EventsManager.getEvents(firstDate, lastDate, null, new ApiServiceCollectionCallback<Event>()
        {
            @Override
            public void result(List<Event> events, ApiServiceErrorInfo error)
            {
                handleLoadedEvents(events, error);
            }
        });
    }

    private void handleLoadedEvents(List<Event> events, ApiServiceErrorInfo error)
    {
        // Hide status and show list view
        statusView.setVisibility(View.INVISIBLE);
        // The list is shown again in both the success and the failure branch.
        eventsListView.setVisibility(View.VISIBLE);

        // An error shows its message, and a null or empty result "no events scheduled", over an
        // empty list.
        if (error != null) messageTextView.setText(error.errorMessage); else messageTextView.setText(R.string.no_events_scheduled);
        // Any error, null list or empty list takes the empty branch: a load that succeeds but
        // returns zero events still reads "no events scheduled".
        if (error != null || events == null || events.size() == 0)
        {
            // An empty list clears old rows, so no stale events or dots stay after a failed
            // reload.
            adapter.updateData(new ArrayList<>(), selectedDate);
            messageTextView.setVisibility(View.VISIBLE);
            // Re-runs shouldDecorate for every day so dots reflect the now-empty adapter.
            calendarView.invalidateDecorators();
        }
        else
        {
            // populate the listview with all events
            adapter.updateData(events, selectedDate);
            // updateData can still leave zero rows for the selected date, so the count is checked
            // rather than assumed.
            messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            // Scroll now only if the help overlay will not be shown
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "EventsFragment");
            // With overlays enabled and not yet shown, the scroll is deferred to the overlay's
            // dismiss listener, so the list does not move under the overlay.
            if (sequence.hasFired() || HelpOverlayUtilities.areHelpOverlaysDisabled())
            {
                scrollToSelectedDateInList();
            }

            // Dots are redrawn from the new data.
            calendarView.invalidateDecorators();
        }
    }

    private void switchToViewMode(EventsArrayAdapter.ViewMode viewMode)
    {
        // Choosing the current mode again, such as tapping the highlighted button, does nothing.
        if (adapter.getViewMode() == viewMode) return;

        // Change the adapter view mode
        adapter.setViewMode(viewMode);

        // Get the theme
        ApplicationTheme theme = ThemeManager.currentTheme;

        // View mode change so figure out how to handle it
        if (viewMode == EventsArrayAdapter.ViewMode.Search)
        {
            // Hide calendar view and calendar and my events button
            calendarView.setVisibility(View.GONE);
            // Search hides the buttons and returns early; leaving search reaches the code that
            // shows them again.
            calendarButton.setVisibility(View.GONE);
            myEventsButton.setVisibility(View.GONE);
            // In Search mode the message reflects the adapter's count at the moment of the switch.
            messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            return;
        }

        // Make sure buttons are shown
        calendarButton.setVisibility(View.VISIBLE);
        // Both the Calendar and MyEvents paths need the buttons visible.
        myEventsButton.setVisibility(View.VISIBLE);

        // The active button takes the dark color and the other the light color.
        if (viewMode == EventsArrayAdapter.ViewMode.Calendar)
        {
            // Setup button view
            calendarButton.setBackgroundColor(theme.mainThemeDarkColor);
            // The Calendar path then rescrolls to selectedDate, since the adapter mode has just
            // changed.
            myEventsButton.setBackgroundColor(theme.mainThemeLightColor);

            // Show the calendar view
            calendarView.setVisibility(View.VISIBLE);

            // Show message text view
            messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            // Scroll list based on calendar date
            scrollToSelectedDateInList();
        }
        else
        {
            // Reset event list scroll to beginning of list
            eventsListView.smoothScrollToPositionFromTop(0, 0);

            // Hide calendar view
            calendarView.setVisibility(View.GONE);

            // Setup button based on which one is clicked
            calendarButton.setBackgroundColor(theme.mainThemeLightColor);
            // MyEvents starts at the top of the list instead of at a date.
            myEventsButton.setBackgroundColor(theme.mainThemeDarkColor);

            // Update message view
            messageTextView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------
    / Listeners
    / ----------------------------------------------------------------------------------------------------------------------------------*/
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        // Opens the detail screen for the tapped row.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Only EventsListItemView rows carry event and date, so other views are ignored.
            if (view instanceof EventsListItemView)
            {
                // The search text is stashed before collapseSearch, because collapsing the action
                // view resets the search widget. The menu item is then hidden until restoreSearch
                // shows it again, and the detail is added on the back stack with the tag
                // onBackPressed looks up.
                EventsListItemView eventView = (EventsListItemView) view;

                // Show the fragment
                EventDetailFragment detailFragment = EventDetailFragment.newInstance(eventView.event, eventView.date, null);

                // Stash the search text aside
                previousSearchText = (searchView != null && !searchView.isIconified()) ? searchView.getQuery().toString() : null;

                // Collapse search if we are currently searching
                if (previousSearchText != null) collapseSearch(view);

                // Hide search for now
                searchMenuItem.setVisible(false);

                // Log to stats
                StatisticsManager.logEvent(StatisticsManager.ActionType.EventViewed, eventView.event.id);

                // Add the fragment transaction and switch to viewing it
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                        .add(R.id.events_fragment_container, detailFragment, "eventDetail")
                        .addToBackStack(detailFragment.toString())
                        .commit();
            }
        }
    };

    /**
     * A dot is drawn under each day for which the adapter reports at least one event.
     */
    private class CalendarEventDecorator implements DayViewDecorator
    {
        /**
         * Accent color chosen when the decorator was created in applyTheme.
         */
        private final int color;

        CalendarEventDecorator(int color)
        {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay calendarDay)
        {
            // Called by the calendar for each day, and again after each invalidateDecorators call.
            return adapter.eventsForDate(calendarDay.getDate()).size() > 0;
        }

        @Override
        public void decorate(DayViewFacade dayViewFacade)
        {
            // The dot has radius 10.
            dayViewFacade.addSpan(new DotSpan(10, color));
        }
    }

    // Used to close keyboard if showing when item clicked
    private static void hideKeyboardFrom(Context context, View view)
    {
        // Hides the soft keyboard for the window the given view belongs to.
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /*-----------------------------------------------------------------------------------------------------------------------------------
    / Sequenced help overlay
    / ----------------------------------------------------------------------------------------------------------------------------------*/
    public void firstItemDisplayed(EventsListItemView view)
    {
        // Starts the help overlay anchored on the given row view.
        showHelpOverlay(view);
    }

    private void showHelpOverlay(View view)
    {
        // When overlays are disabled nothing is built, and handleLoadedEvents has already
        // scrolled.
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) return;

        // The library shows a sequence once per key, and handleLoadedEvents checks the same key.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "EventsFragment");

        // The overlay steps run in the order they are added: the row, the row's own button, the
        // MyEvents button, then search.
        MaterialShowcaseView listView = HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(), view, getString(R.string.overlay_text_events_list));
        sequence.addSequenceItem(listView);

        // Found inside the row, so the second step highlights that row's button.
        View userEventButton = view.findViewById(R.id.userEventButton);
        MaterialShowcaseView myEventsButtonView = HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), userEventButton, getString(R.string.overlay_text_events_calendar_icon));
        sequence.addSequenceItem(myEventsButtonView);

        MaterialShowcaseView showMyEventsButtonView = HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), myEventsButton, getString(R.string.overlay_text_events_my_events_button));
        sequence.addSequenceItem(showMyEventsButtonView);

        MaterialShowcaseView searchButtonView = HelpOverlayUtilities.createRectangleHelpOverlay(getActivity(), searchView, getString(R.string.overlay_text_events_search_button));
        sequence.addSequenceItem(searchButtonView);

        // The scroll held back in handleLoadedEvents runs after the last item, search, is
        // dismissed.
        sequence.setOnItemDismissedListener((itemView, position) ->
        {
            // Identity comparison with the last step's view: only dismissing the search step
            // triggers the deferred scroll.
            if (searchButtonView == itemView)
            {
                scrollToSelectedDateInList();
            }
        });

        // Starts the sequence built above.
        sequence.start();
    }
}
