/*
 * Robolectric tests cover the Events tab list and its calendar: day headers with their events,
 * dots on the days that have events, saving from a row to My Events, search, and the list
 * scrolling to today. Rows are compared as the strings EventsScreens.rows builds, with headers in
 * the "dd MMMM" form of header(). dottedDays walks the calendar's views and collects the marked
 * days in that same form, so the two sets can be compared. Help overlays are dismissed and months
 * turned through the calendar's top-bar children.
 */
package com.veltedor.MyAppUI.Events;

import static com.veltedor.MyAppUI.Events.EventsScreens.format;
import static com.veltedor.MyAppUI.Events.EventsScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Before
    public void setUp() {
        TestSupport.useServer();
    }

    private static String header(int offsetDays) {
        // E.g. offset 0 on the fifth of a month gives "05" and the month name, the form of a list
        // header.
        return format("dd MMMM", offsetDays);
    }

    /** The days of this month the calendar shows with a dot, as the list's headers read. */
    private static Set<String> dottedDays(ViewGroup view, Set<String> days) throws Exception {
        // The recursion walks every nested group, collecting into the set passed in.
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                dottedDays((ViewGroup) child, days);
            } else if (child.getClass().getSimpleName().equals("DayView") && child.getVisibility() == View.VISIBLE) {
                // getDate is called by reflection, after being made accessible.
                Method getDate = child.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                CalendarDay day = (CalendarDay) getDate.invoke(child);
                CharSequence text = ((TextView) child).getText();
                if (text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), DotSpan.class).length > 0
                        && format("MM", 0).equals(String.format("%02d", day.getMonth() + 1))) {
                    // Written as a two-digit day plus today's month name, e.g. "07" and the month,
                    // matching header().
                    days.add(String.format("%02d", day.getDay()) + format(" MMMM", 0));
                }
            }
        }
        return days;
    }

    @Test
    public void calendarDotsListByDayMyEventsAndSearch() throws Exception {
        MainTabBarActivity main = EventsScreens.openEvents("bob@example.com", "Passw0rd!");
        ListView list = main.findViewById(R.id.eventsListView);

        // The month by day: today the weekly swim lessons, then the fair; a three-day trip on each of its days.
        List<String> rows = rows(list);
        int today = rows.indexOf(header(0));
        assertEquals(Arrays.asList(header(0), "10:00 AM 11:00 AM Swim Lessons", "1:00 PM 3:00 PM Arts & Crafts Fair"), rows.subList(today, today + 3));
        // The first day shows only its start, the middle day only dashes, and the last day only
        // its end.
        String[] trip = {"8:00 AM - - - Overnight Canoe Trip", "- - - - - - Overnight Canoe Trip", "- - - 4:00 PM Overnight Canoe Trip"};
        for (int d = 5; d <= 7; d++) {
            // A trip day in another month is skipped, since the list shows only the current
            // month's days.
            if (format("MM", d).equals(format("MM", 0))) assertEquals(trip[d - 5], rows.get(rows.indexOf(header(d)) + 1));
        }
        // The calendar dots exactly the days the list has.
        Set<String> headers = new TreeSet<>();
        // The pattern picks headers, two digits then a month word, and leaves event rows out.
        for (String row : rows) if (row.matches("\\d\\d \\S+")) headers.add(row);
        assertEquals(headers, dottedDays(main.findViewById(R.id.calendarView), new TreeSet<>()));
        // The month title reads light on the calendar's black top bar.
        TextView title = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.calendarView)).getChildAt(0)).getChildAt(1);
        assertEquals(format("MMMM yyyy", 0), title.getText().toString());
        // Luminance runs from 0 to 1, so above 0.5 is the lighter half.
        assertTrue(ColorUtils.calculateLuminance(title.getCurrentTextColor()) > 0.5);

        // Saved from its row, without the phone calendar: in My Events and on the server.
        EventsListItemView campfire = EventsScreens.row(main, "Opening Campfire", 2, new int[1]);
        campfire.findViewById(R.id.userEventButton).performClick();
        EventsScreens.answer(R.string.store_event_in_calendar, DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(() -> MembersManager.getCurrentMember().isUserEvent(campfire.event));
        main.findViewById(R.id.myEventsButton).performClick();
        // My Events hides the calendar and lists only saved events.
        assertEquals(View.GONE, main.findViewById(R.id.calendarView).getVisibility());
        List<String> mine = Arrays.asList(header(2), "7:00 PM 9:00 PM Opening Campfire");
        assertEquals(mine, rows(list));
        assertEquals(Arrays.asList(101), EventsScreens.myEventsOnServer());

        // Search: title, descriptions and place, any case; a recurring event once, at its start.
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        SearchView searchView = (SearchView) search.getActionView();
        // Expanded before the query, so the search is active when the text changes.
        search.expandActionView();
        searchView.setQuery("BOATHOUSE", false);
        // header(-7) is where the weekly event is listed, and the trip appears only under its
        // first day.
        List<String> found = Arrays.asList(header(-7), "10:00 AM 11:00 AM Swim Lessons", header(5), "8:00 AM - - - Overnight Canoe Trip");
        assertEquals(found, rows(list));
        // A result's detail hides search; back brings the same search back, and closing it My Events.
        EventsScreens.openEvent(main, "Overnight Canoe Trip", 5);
        assertFalse(search.isVisible());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Search must be shown again and still expanded with its query.
        assertTrue(search.isVisible() && search.isActionViewExpanded());
        assertEquals("BOATHOUSE", searchView.getQuery().toString());
        assertEquals(found, rows(list));
        search.collapseActionView();
        // Collapsing search restores the My Events list seen before it.
        assertEquals(mine, rows(list));
        // Taken out from its row there, it leaves My Events.
        EventsScreens.row(main, "Opening Campfire", 2, new int[1]).findViewById(R.id.userEventButton).performClick();
        // No question is answered here; the wait ends once My Events has no rows left.
        TestSupport.waitFor(() -> rows(list).isEmpty());
    }

    /** Search opened before the events arrive lists them once they do. */
    @Test
    public void searchOpenedBeforeTheEventsArriveListsThem() {
        LocalCacheManager.setShowWelcomeScreen("1");
        MainTabBarActivity main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        main.findViewById(R.id.navigation_events).performClick();
        // Pending transactions are run so the Events fragment's menu is on the toolbar before
        // search is expanded.
        main.getSupportFragmentManager().executePendingTransactions();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).expandActionView();
        ListView list = main.findViewById(R.id.eventsListView);
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertTrue(rows(list).contains("7:00 PM 9:00 PM Opening Campfire"));
    }

    private static void assertTodayShown(ListView list) {
        // Three seconds of idle time let delayed work run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int today = rows(list).indexOf(header(0));
        // Today's header must lie within the visible positions, inclusive.
        assertTrue(list.getFirstVisiblePosition() <= today && today <= list.getLastVisiblePosition());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void listShowsTodayAfterTheHelpOverlaysAndBackOnThisMonth() {
        MainTabBarActivity main = EventsScreens.openEvents("bob@example.com", "Passw0rd!");
        ListView list = main.findViewById(R.id.eventsListView);
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // Each help overlay is the decor view's last child; tapping it and idling repeats until
        // the last child is no longer an overlay.
        while (decor.getChildAt(decor.getChildCount() - 1) instanceof MaterialShowcaseView) {
            decor.getChildAt(decor.getChildCount() - 1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTodayShown(list);

        // Next month lists only its own days; back on this month the list is at today again.
        ViewGroup arrows = (ViewGroup) ((ViewGroup) main.findViewById(R.id.calendarView)).getChildAt(0);
        // Child 2 of the top bar turns to the next month.
        arrows.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An offset of 32 minus today's day always lands in next month: on the 15th it is 17 days
        // ahead, day 32 of this month, and since no month has 32 days that is early next month, a
        // few days in after February.
        String nextMonth = format(" MMMM", 32 - Integer.parseInt(format("d", 0)));
        List<String> rows = rows(list);
        for (String row : rows) if (row.matches("\\d\\d \\S+")) assertTrue(row.endsWith(nextMonth));
        // An empty month shows the message view, and a month with events hides it.
        assertEquals(rows.isEmpty(), main.findViewById(R.id.messageTextView).getVisibility() == View.VISIBLE);
        // Child 0 of the top bar turns back one month.
        arrows.getChildAt(0).performClick();
        assertTodayShown(list);
    }
}
