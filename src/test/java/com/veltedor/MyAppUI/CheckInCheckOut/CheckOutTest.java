/*
 * UI tests for announcing a check-out, scheduling one, and deleting one, run against the stub
 * server after a sign-in in setUp. The static helpers are shared: shown waits until a row is
 * actually laid out, count returns -1 while a list has no adapter, alert waits for a showing
 * AlertDialog with an exact message, and press clicks a dialog button and drains the main looper.
 * serverCheckOuts reads the stub's private checkOuts array by reflection, so tests can compare
 * server state before and after an action. Other tests stop the server to check error paths, and
 * one opens the schedule screen before the product has loaded.
 */
package com.veltedor.MyAppUI.CheckInCheckOut;

import static com.veltedor.MyAppUI.TestSupport.fragment;
import static com.veltedor.MyAppUI.TestSupport.openFromMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import apistub.ApiStubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckOutTest {
    private MainTabBarActivity main;

    @Before
    public void setUp() {
        TestSupport.useServer();
        LocalCacheManager.setShowWelcomeScreen("1");
        main = TestSupport.signIn("bob@example.com", "Passw0rd!");
    }

    /** The list's row at the position as it is on screen. */
    static View shown(ListView list, int position) {
        // getChildAt only returns laid-out rows, so waiting on the child count and not just the
        // adapter avoids a null row; the position counts from the first visible row.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > position);
        return list.getChildAt(position);
    }

    static int count(ListView list) {
        // -1 tells "no adapter yet" apart from an empty list, so a wait for 0 or 1 can't pass too
        // early.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Waits for an alert with the message, and returns it. */
    static AlertDialog alert(String message) {
        // The latest dialog may be a date picker or an older alert, so the type, its showing state
        // and the exact message must all match.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button; the dialog handles it on the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the click handler and the dismissal queued on the main looper before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JsonArray serverCheckOuts() throws Exception {
        // The field is private on the stub, so reflection is used. Tests record its size before an
        // action and index or compare from that size afterwards.
        Field field = ApiStubServer.class.getDeclaredField("checkOuts");
        field.setAccessible(true);
        return (JsonArray) field.get(TestSupport.server);
    }

    /** Picks the day so many days from today in the schedule screen's date picker. */
    static void pickDay(ScheduleCheckOutFragment schedule, int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year, so -1 on the first of a month gives the last day
        // of the previous month.
        day.add(Calendar.DAY_OF_MONTH, days);
        schedule.requireView().findViewById(R.id.dateButton).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate sets the picker without touching its widgets; the positive button then
        // delivers the date to the fragment.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(date, Dialog.BUTTON_POSITIVE);
    }

    ScheduleCheckOutFragment openSchedule() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when the edit item was handled, which here
        // opens the schedule screen.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.actionEdit, 0));
        return fragment(main, ScheduleCheckOutFragment.class, null);
    }

    @Test
    public void pinReadyForCheckOutThenScheduleListAndDelete() throws Exception {
        CheckOutFragment checkOut = openFromMore(main, main.getString(R.string.check_out), CheckOutFragment.class);
        View view = checkOut.requireView();
        TextView pin = view.findViewById(R.id.pinCode);
        // The PIN loads from the server asynchronously, so the test waits for the expected code
        // before going on.
        TestSupport.waitFor(() -> pin.getText().toString().equals("5678"));
        ListView children = view.findViewById(R.id.listView);
        Button ready = view.findViewById(R.id.readyForCheckOutButton);
        View mia = shown(children, 0);
        assertEquals("Mia Smith", ((TextView) mia.findViewById(R.id.nameTextView)).getText().toString());
        // The ready button stays off until a child is ticked.
        assertFalse(ready.isEnabled());

        mia.findViewById(R.id.checkbox).performClick();
        assertTrue(ready.isEnabled());
        // The size taken before the click points straight at the new entry, whatever the stub
        // seeded.
        int before = serverCheckOuts().size();
        ready.performClick();
        press(alert(main.getString(R.string.check_out_announced)), AlertDialog.BUTTON_POSITIVE);
        JsonObject announced = serverCheckOuts().get(before).getAsJsonObject();
        // The announced entry's Activity and ChildId fields must hold the values the test expects
        // for the ticked child.
        assertEquals(4, announced.get("Activity").getAsInt());
        assertEquals(3, announced.get("ChildId").getAsInt());
        // After a successful announcement, the button is off again.
        assertFalse(ready.isEnabled());

        // Schedule Mia for tomorrow at 4:30 PM; the seeded check-out in two days is listed already.
        ScheduleCheckOutFragment schedule = openSchedule();
        ListView scheduled = schedule.requireView().findViewById(R.id.scheduledCheckOutsListView);
        // The seeded row's text is kept so it can be matched after the new check-out is deleted.
        String seeded = ((TextView) shown(scheduled, 0).findViewById(R.id.infoTextView)).getText().toString();
        assertEquals(1, count(scheduled));
        assertTrue(seeded.startsWith("Mia Smith - "));
        shown(schedule.requireView().findViewById(R.id.childrenListView), 0).findViewById(R.id.checkbox).performClick();
        pickDay(schedule, 1);
        Button timeButton = schedule.requireView().findViewById(R.id.timeButton);
        timeButton.performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 16:30 in 24-hour time must show as "4:30PM" on the time button.
        time.updateTime(16, 30);
        press(time, Dialog.BUTTON_POSITIVE);
        assertEquals("4:30PM", timeButton.getText().toString());
        // The date button's own label is reused as the expected text, so the assertion doesn't
        // depend on a date format.
        String when = ((Button) schedule.requireView().findViewById(R.id.dateButton)).getText().toString();

        // Opened again from More (the check-out screen's toolbar comes back without its action), the list
        // holds the new check-out first; its delete button removes it.
        ListView list = scheduleAndReopen(schedule, checkOut);
        // Two rows means the new check-out plus the seeded one; the new one, for tomorrow, is
        // expected first.
        TestSupport.waitFor(() -> count(list) == 2);
        View first = shown(list, 0);
        assertEquals("Mia Smith - " + when, ((TextView) first.findViewById(R.id.infoTextView)).getText().toString());
        first.findViewById(R.id.deleteButton).performClick();
        TestSupport.waitFor(() -> count(list) == 1);
        assertEquals(seeded, ((TextView) shown(list, 0).findViewById(R.id.infoTextView)).getText().toString());
        // Net change on the server is one entry: the announcement stays, while the scheduled entry
        // was added and then deleted.
        assertEquals(before + 1, serverCheckOuts().size());
    }

    @Test
    public void aCheckOutInThePastIsRefusedWithTheServersMessage() throws Exception {
        openFromMore(main, main.getString(R.string.check_out), CheckOutFragment.class);
        ScheduleCheckOutFragment schedule = openSchedule();
        Button button = schedule.requireView().findViewById(R.id.scheduleCheckOutButton);
        // Sending is off while no child is ticked.
        assertFalse(button.isEnabled());
        shown(schedule.requireView().findViewById(R.id.childrenListView), 0).findViewById(R.id.checkbox).performClick();
        pickDay(schedule, -1);
        int before = serverCheckOuts().size();

        button.performClick();
        // The alert text is the server's refusal message, matched exactly.
        press(alert("The scheduled time must be in the future."), AlertDialog.BUTTON_POSITIVE);
        // A refused request turns the button back on and leaves the schedule screen open, with
        // nothing added on the server.
        assertTrue(button.isEnabled());
        assertTrue(schedule.isResumed());
        assertEquals(before, serverCheckOuts().size());
    }

    /** Sends the schedule, confirms it, goes back and opens the schedule screen again from More; its list. */
    private ListView scheduleAndReopen(ScheduleCheckOutFragment schedule, CheckOutFragment checkOut) {
        schedule.requireView().findViewById(R.id.scheduleCheckOutButton).performClick();
        press(alert(main.getString(R.string.check_out_scheduled)), AlertDialog.BUTTON_POSITIVE);
        // The schedule screen removes itself after the confirmation; waiting for that makes the
        // back press pop the check-out screen, not the schedule screen.
        TestSupport.waitFor(() -> !schedule.isAdded());
        main.onBackPressed();
        TestSupport.waitFor(() -> !checkOut.isAdded());
        // Reopening from More builds fresh fragments, so the scheduled list is loaded from the
        // server again.
        openFromMore(main, main.getString(R.string.check_out), CheckOutFragment.class);
        return openSchedule().requireView().findViewById(R.id.scheduledCheckOutsListView);
    }

    static String info(View row) {
        return ((TextView) row.findViewById(R.id.infoTextView)).getText().toString();
    }

    @Test
    public void aTickOutlivesScrollingAndAFailedAnnouncementShowsItsError() {
        CheckOutFragment checkOut = openFromMore(main, main.getString(R.string.check_out), CheckOutFragment.class);
        ListView children = checkOut.requireView().findViewById(R.id.listView);
        Button ready = checkOut.requireView().findViewById(R.id.readyForCheckOutButton);
        View mia = shown(children, 0);
        mia.findViewById(R.id.checkbox).performClick();
        // Scrolling the row out and back binds its view to Mia again.
        children.getAdapter().getView(0, mia, children);
        assertTrue(((CheckBox) mia.findViewById(R.id.checkbox)).isChecked());

        // With the server down, the announcement must fail.
        TestSupport.server.stop();
        ready.performClick();
        // Once it has answered, the button is on again for another try, and Mia still ticked.
        TestSupport.waitFor(ready::isEnabled);
        // A dialog is shown, but it must not carry the success text.
        assertNotEquals(main.getString(R.string.check_out_announced), TestSupport.message(TestSupport.dialog()));
        assertTrue(((CheckBox) shown(children, 0).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void deleteTakesOffTheTappedCheckOutOnceTheServerHas() throws Exception {
        CheckOutFragment checkOut = openFromMore(main, main.getString(R.string.check_out), CheckOutFragment.class);
        ScheduleCheckOutFragment schedule = openSchedule();
        shown(schedule.requireView().findViewById(R.id.childrenListView), 0).findViewById(R.id.checkbox).performClick();
        pickDay(schedule, 1);
        ListView list = scheduleAndReopen(schedule, checkOut);
        TestSupport.waitFor(() -> count(list) == 2);
        View first = shown(list, 0);
        // Rendering row 1 with no convertView captures its text before anything is deleted.
        String other = info(list.getAdapter().getView(1, null, list));
        int before = serverCheckOuts().size();
        first.findViewById(R.id.deleteButton).performClick();
        // The list scrolls while the request goes on, and the tapped row's view shows the other check-out.
        list.getAdapter().getView(1, first, list);
        TestSupport.waitFor(() -> count(list) == 1);
        assertEquals(other, info(shown(list, 0)));
        // Exactly one entry must leave the server.
        assertEquals(before - 1, serverCheckOuts().size());

        TestSupport.server.stop();
        // With the server stopped, delete must show a dialog and keep the row.
        shown(list, 0).findViewById(R.id.deleteButton).performClick();
        TestSupport.dialog();
        assertEquals(1, count(list));
    }

    @Test
    public void scheduleOpensBeforeTheProductHasLoaded() {
        // Offline since sign-in, before the product's request answered.
        TestSupport.server.stop();
        // A null product stands in for the product request never having answered.
        OrganizationManager.product = null;
        openFromMore(main, main.getString(R.string.check_out), CheckOutFragment.class);
        TextView intro = openSchedule().requireView().findViewById(R.id.introTextView);
        // The intro still holds the expected word without a product, so the screen's text does not
        // depend on the product being loaded.
        assertTrue(intro.getText().toString().contains("Campers"));
    }
}
