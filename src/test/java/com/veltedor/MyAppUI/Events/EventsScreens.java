/*
 * Shared steps for the Events tests: sign in and open the Events tab, turn day offsets from today
 * into dates and formatted text, read the events list as strings, find and open an event's row,
 * answer a dialog, and fetch the member's saved event ids from the server. row and openEvent turn
 * the calendar to the target month before searching the list. openEvent relies on row to report
 * the row's position through a one-element array.
 */
package com.veltedor.MyAppUI.Events;

import static com.veltedor.MyAppUI.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Steps the Events and Locations tests share. */
public final class EventsScreens {
    /** Signs in (one organization, welcome seen) and opens the Events tab once the member and the events are in. */
    public static MainTabBarActivity openEvents(String email, String password) {
        LocalCacheManager.setShowWelcomeScreen("1");
        MainTabBarActivity main = TestSupport.signIn(email, password);
        TestSupport.waitFor(() -> MembersManager.getCurrentMember() != null);
        main.findViewById(R.id.navigation_events).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.eventsListView) != null
                && main.findViewById(R.id.eventsListView).getVisibility() == View.VISIBLE);
        return main;
    }

    public static Date day(int offsetDays) {
        // Today plus the offset in the default time zone, keeping the current time of day;
        // negative offsets go back.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        return c.getTime();
    }

    public static String format(String pattern, int offsetDays) {
        // Uses the default locale, so e.g. "dd MMMM" with offset 0 gives today's two-digit day and
        // month name.
        return new SimpleDateFormat(pattern).format(day(offsetDays));
    }

    /** The list as it reads: day headers, and event rows as "start end title". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Event rows read as "start end title", and a header only as its title text.
            rows.add(row instanceof EventsListItemView ? text(row, R.id.startTimeTextView) + " " + text(row, R.id.endTimeTextView)
                    + " " + text(row, R.id.titleTextView) : text(row, R.id.titleTextView));
        }
        return rows;
    }

    /** The event's row under the day offsetDays from today, whose month the calendar (when shown) turns to first. */
    public static EventsListItemView row(MainTabBarActivity main, String title, int offsetDays, int[] position) {
        MaterialCalendarView calendar = main.findViewById(R.id.calendarView);
        // CalendarDay months count from 0 here while "M" counts from 1, hence the minus one, e.g.
        // a target in March gives 3 - 1 = 2. Each pass taps the top bar's third child to turn one
        // month forward and idles so the list follows; when the calendar is hidden, the list is
        // searched as it stands.
        while (calendar.getVisibility() == View.VISIBLE && calendar.getCurrentDate().getMonth() != Integer.parseInt(format("M", offsetDays)) - 1) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = main.findViewById(R.id.eventsListView);
        // The loop writes the index into position[0], so the caller gets the row's list position
        // along with the row.
        for (position[0] = 0; position[0] < list.getAdapter().getCount(); position[0]++) {
            View row = list.getAdapter().getView(position[0], null, list);
            if (row instanceof EventsListItemView && ((EventsListItemView) row).event.title.equals(title)
                    && ApiUtilities.datesHaveEqualDate(day(offsetDays), ((EventsListItemView) row).date)) {
                return (EventsListItemView) row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the event's row and waits for its detail. */
    public static EventDetailFragment openEvent(MainTabBarActivity main, String title, int offsetDays) {
        int[] position = new int[1];
        View row = row(main, title, offsetDays, position);
        ((ListView) main.findViewById(R.id.eventsListView)).performItemClick(row, position[0], position[0]);
        TestSupport.waitFor(() -> {
            EventDetailFragment detail = (EventDetailFragment) main.getSupportFragmentManager().findFragmentByTag("eventDetail");
            // The wait ends only when the detail has a view and holds the tapped event, not a
            // detail left from an earlier event.
            return detail != null && detail.getView() != null && detail.event.title.equals(title);
        });
        return (EventDetailFragment) main.getSupportFragmentManager().findFragmentByTag("eventDetail");
    }

    /** Checks the question on screen and answers it with the given button. */
    public static void answer(int message, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message view must show the given string resource.
        assertEquals(dialog.getContext().getString(message), text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(button).performClick();
        // Idling again lets the button's handling run before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signed-in member's events as the server has them. */
    public static List<Integer> myEventsOnServer() {
        List<Member> member = new ArrayList<>();
        MembersService.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member result, ApiServiceErrorInfo error) {
                // The callback stores whatever comes back, null included, so the wait below ends
                // on any reply.
                member.add(result);
            }
        });
        TestSupport.waitFor(() -> !member.isEmpty());
        return member.get(0).memberInfo.memberEventIds;
    }
}
