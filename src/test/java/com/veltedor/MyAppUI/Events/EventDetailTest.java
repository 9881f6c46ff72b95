/*
 * Robolectric tests cover the event detail screen and saving events to My Events, against the test
 * server and an in-memory calendar provider registered under the com.android.calendar authority.
 * CalendarProvider keeps calendars and events in a SQLite database made in onCreate, so what the
 * app writes to the phone calendar can be read back through events(). setUp installs a new
 * provider for each test and tearDown closes its database. Tests open events through
 * EventsScreens, answer questions with its answer helper or tap, drive the permission prompt with
 * answerPermissions, and then compare button labels, the server's event ids and the provider's
 * rows.
 */
package com.veltedor.MyAppUI.Events;

import static com.veltedor.MyAppUI.Events.EventsScreens.answer;
import static com.veltedor.MyAppUI.Events.EventsScreens.format;
import static com.veltedor.MyAppUI.Events.EventsScreens.myEventsOnServer;
import static com.veltedor.MyAppUI.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppUI.Extensions.WebFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {
    /**
     * Read and write are requested together; answerPermissions expects exactly this list in this
     * order.
     */
    private static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    /**
     * Set up anew in setUp, so calendar rows from one test never reach the next.
     */
    private CalendarProvider calendar;

    /** The phone's calendar provider, in memory: one writable calendar and its events. */
    public static class CalendarProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives only as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_access_level INTEGER)");
            // A single calendar with id 1; events() reads only that calendar's rows.
            db.execSQL("INSERT INTO calendars VALUES (1, 700)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart, dtend, duration,"
                    + " rrule, eventLocation, eventTimezone, allDay, deleted DEFAULT 0)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The first path segment picks the table, so a calendars URI queries calendars and an
            // events URI queries events; any id in the URI is ignored.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI that was given, e.g. an events URI plus id 1
            // ends in /events/1, which the caller receives as the inserted event.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only events are deleted, by the id in the URI's last segment; the selection and its
            // arguments are ignored.
            return db.delete("events", "_id=?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates are accepted but change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** Its events as "title start end". */
        List<String> events() {
            List<String> list = new ArrayList<>();
            // Start and end are read as longs, so they compare with the Date.getTime values the
            // test builds.
            try (Cursor c = db.rawQuery("SELECT title, dtstart, dtend FROM events WHERE calendar_id = 1", null)) {
                while (c.moveToNext()) list.add(c.getString(0) + " " + c.getLong(1) + " " + c.getLong(2));
            }
            return list;
        }
    }

    @Before
    public void setUp() {
        TestSupport.useServer();
        calendar = Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    @After
    public void tearDown() {
        calendar.db.close();
    }

    /** Answers the system's question for the calendar permissions. */
    private static void answerPermissions(MainTabBarActivity main, int result) {
        // Robolectric records a permission request as an activity started for result, carrying the
        // requested names.
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(CALENDAR), Arrays.asList(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // Both permissions get the same result, so a test can only grant or deny them together.
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, CALENDAR)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result}));
        // Idling lets the app's permission callback run before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Button button, int question, int answer, String label) {
        button.performClick();
        // A question of 0 means no dialog is expected, so none is answered.
        if (question != 0) answer(question, answer);
        // The tap finishes only once the button shows the label its new state should read.
        TestSupport.waitFor(() -> button.getText().toString().equals(label));
    }

    @Test
    public void detailSavesToMyEventsWithOrWithoutThePhoneCalendar() {
        // Calendar permission is granted up front, so no permission prompt comes between the
        // question and the calendar row checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALENDAR);
        MainTabBarActivity main = EventsScreens.openEvents("bob@example.com", "Passw0rd!");
        EventDetailFragment detail = EventsScreens.openEvent(main, "Opening Campfire", 2);
        View view = detail.requireView();
        // Offset 2 is the day the row was tapped; the text is weekday, day and month, followed by
        // the times.
        assertEquals(format("EEEE d MMMM", 2) + " at 7:00pm - 9:00pm", text(view, R.id.dateTextView));
        assertEquals(View.GONE, view.findViewById(R.id.recurrenceTextView).getVisibility());
        assertEquals("Main Lodge", text(view, R.id.locationButton));
        assertEquals(View.GONE, view.findViewById(R.id.pdfButton).getVisibility());
        // The expected calendar row uses the detail's own start and end in milliseconds, the form
        // events() returns.
        String event = "Opening Campfire " + detail.event.startDate.getTime() + " " + detail.event.endDate.getTime();

        // Yes: on the server and in the phone calendar; removing asks again and takes it out of both.
        Button button = view.findViewById(R.id.myEventsButton);
        tap(button, R.string.store_event_in_calendar, DialogInterface.BUTTON_POSITIVE, "Remove from My Events");
        assertEquals(Arrays.asList(101), myEventsOnServer());
        assertEquals(Arrays.asList(event), calendar.events());
        tap(button, R.string.remove_event_from_calendar, DialogInterface.BUTTON_POSITIVE, "Save to My Events");
        assertEquals(Collections.emptyList(), myEventsOnServer());
        assertEquals(Collections.emptyList(), calendar.events());

        // No: on the server only; removing then asks nothing.
        tap(button, R.string.store_event_in_calendar, DialogInterface.BUTTON_NEGATIVE, "Remove from My Events");
        assertEquals(Arrays.asList(101), myEventsOnServer());
        assertEquals(Collections.emptyList(), calendar.events());
        // Clearing the dialog record ensures an earlier question cannot satisfy the null check
        // below.
        ShadowDialog.reset();
        tap(button, 0, 0, "Save to My Events");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.emptyList(), myEventsOnServer());

        // The RSVP opens in the app; the album button switches to Photos at the event's album.
        view.findViewById(R.id.callToActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<?> fragments = main.getSupportFragmentManager().getFragments();
        // The web fragment is the last one added, so it is read from the end of the list.
        assertEquals("https://forms.example.org/rsvp/campfire", ((WebFragment) fragments.get(fragments.size() - 1)).urlString);
        main.onBackPressed();
        // After back, the album button is awaited as visible before it is tapped.
        TestSupport.waitFor(() -> view.findViewById(R.id.albumButton).getVisibility() == View.VISIBLE);
        view.findViewById(R.id.albumButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_photos, ((BottomNavigationView) main.findViewById(R.id.navigation)).getSelectedItemId());
        // The Photos fragment in the content container carries the event's album id.
        assertEquals(2, ((PhotosFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer)).initialAlbumId);
    }

    @Test
    public void detailShowsTheDayTappedRecurrenceSpansAllDayAndPdf() {
        MainTabBarActivity main = EventsScreens.openEvents("bob@example.com", "Passw0rd!");
        // A weekly event opened on today's occurrence: today, and its rule in words.
        View view = EventsScreens.openEvent(main, "Swim Lessons", 0).requireView();
        assertEquals(format("EEEE d MMMM", 0) + " at 10:00am - 11:00am", text(view, R.id.dateTextView));
        assertEquals("Occurs weekly on " + format("EEEE", 0), text(view, R.id.recurrenceTextView));
        main.onBackPressed();

        // Three days, opened on the middle one: where it starts and ends; no place, no call to action; a PDF for a viewer.
        view = EventsScreens.openEvent(main, "Overnight Canoe Trip", 6).requireView();
        // Opened on day 6, the text runs from the first day, 5, to the last, 7, each with its own
        // time.
        assertEquals(format("EEEE d MMMM", 5) + " at 8:00am - " + format("EEEE d MMMM", 7) + " 4:00pm", text(view, R.id.dateTextView));
        assertEquals(View.GONE, view.findViewById(R.id.locationButton).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.callToActionButton).getVisibility());
        view.findViewById(R.id.pdfButton).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf", viewer.getAction() + " " + viewer.getType());
        // Only the end of the URI is checked, so the location the file is served from may vary.
        assertTrue(viewer.getDataString().endsWith("/files/Field_Trip_Form_0c9d8e7f6a5b4c3d2e1f0a9b8c7d6e5f.pdf"));
        main.onBackPressed();

        view = EventsScreens.openEvent(main, "Parents' Day", 10).requireView();
        // An all-day event shows no times.
        assertEquals("All day", text(view, R.id.dateTextView));
    }

    /** With no member (its request failed at sign-in) the events and an event with an album open, the album button
     *  hidden, and a row's button still saves; an RSVP link shorter than "mailto:" opens in the app. */
    @Test
    public void noMemberAndAShortRsvpLink() {
        LocalCacheManager.setShowWelcomeScreen("1");
        MainTabBarActivity main = TestSupport.signIn("bob@example.com", "Passw0rd!");
        // Clearing the members cache after sign-in leaves the app without a current member, as if
        // its request had failed.
        MembersManager.clearCache();
        main.findViewById(R.id.navigation_events).performClick();
        TestSupport.waitFor(() -> main.findViewById(R.id.eventsListView) != null && main.findViewById(R.id.eventsListView).getVisibility() == View.VISIBLE);
        // The row is fetched first, so its event can be changed before the detail opens from it.
        EventsListItemView row = EventsScreens.row(main, "Opening Campfire", 2, new int[1]);
        // Six characters, one fewer than "mailto:", and no scheme.
        row.event.callToActionLink = "t.co/r";
        View view = EventsScreens.openEvent(main, "Opening Campfire", 2).requireView();
        assertEquals(View.GONE, view.findViewById(R.id.albumButton).getVisibility());
        view.findViewById(R.id.callToActionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<?> fragments = main.getSupportFragmentManager().getFragments();
        assertEquals("t.co/r", ((WebFragment) fragments.get(fragments.size() - 1)).urlString);

        row.findViewById(R.id.userEventButton).performClick();
        answer(R.string.store_event_in_calendar, DialogInterface.BUTTON_NEGATIVE);
        // Both checks share one wait, which ends once a current member exists and lists the event
        // as its own.
        TestSupport.waitFor(() -> MembersManager.getCurrentMember() != null && MembersManager.getCurrentMember().isUserEvent(row.event));
    }

    @Test
    public void phoneCalendarWaitsForPermission() {
        MainTabBarActivity main = EventsScreens.openEvents("bob@example.com", "Passw0rd!");
        Button button = EventsScreens.openEvent(main, "Arts & Crafts Fair", 0).requireView().findViewById(R.id.myEventsButton);
        // Yes without calendar permission asks for it; refused, nothing is saved.
        button.performClick();
        // Yes is chosen, so the permission prompt follows the question.
        answer(R.string.store_event_in_calendar, DialogInterface.BUTTON_POSITIVE);
        // Denied: the label and the server list both stay unchanged.
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        assertEquals("Save to My Events", button.getText().toString());
        assertEquals(Collections.emptyList(), myEventsOnServer());

        // Asked again and granted: saved, and in the calendar.
        button.performClick();
        answer(R.string.store_event_in_calendar, DialogInterface.BUTTON_POSITIVE);
        // Granted on the application as well as in the result below, so later permission checks
        // also see it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALENDAR);
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        TestSupport.waitFor(() -> button.getText().toString().equals("Remove from My Events"));
        // 105 is this event's id on the server, and exactly one row reaches the calendar.
        assertEquals(Arrays.asList(105), myEventsOnServer());
        assertEquals(1, calendar.events().size());
    }
}
