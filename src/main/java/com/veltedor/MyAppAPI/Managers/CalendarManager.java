/*
 * Writes app events into the device calendar through the Android CalendarContract provider. Each
 * public path first checks the runtime calendar permission and quietly does nothing, or returns
 * false, without it. Events are found again by calendar id plus title. getCalendarId picks that
 * calendar id once and caches it for the process. getContentValues turns an Event into column
 * values, storing recurring events as a duration plus a recurrence rule instead of an end time.
 */
package com.veltedor.MyAppAPI.Managers;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarManager{

    /**
     * -1 means not looked up yet. Once set, the value is never reset.
     */
    private static int calendarId = -1;
    private static int getCalendarId(){
        if(calendarId != -1){
            return calendarId;
        }else{
            // Set before the query so that a null cursor still leaves 1 cached and later calls
            // skip the query.
            calendarId = 1; //default value in case we don't find one

            String arr[] = { "_id", "calendar_access_level" };
            int level;

            Uri uri = Uri.parse("content://com.android.calendar/calendars");
            ContentResolver cr = AppContext.context.getContentResolver();
            Cursor cur = cr.query(uri, arr, null, null, null);
            if (cur == null) return calendarId;

            cur.moveToFirst();
            // Every row with owner access overwrites the id, so the last such row wins. For
            // example, rows (3, editor), (5, owner) and (7, owner) give 7. If no row has owner
            // access, the id stays 1.
            for (int i = 0; i < cur.getCount(); i++) {
                level = cur.getInt(1);
                if(level == CalendarContract.Calendars.CAL_ACCESS_OWNER){ calendarId = cur.getInt(0); }
                cur.moveToNext();
            }
            cur.close();
        }

        return calendarId;
    }

    static void addEvent(Event event){
        // Without write permission the insert is skipped and the caller is not told.
        if (ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ContentResolver cr = AppContext.context.getContentResolver();

        // When the event lacks a start or end date, the values come back empty.
        ContentValues eventValues = getContentValues(event);

        cr.insert(CalendarContract.Events.CONTENT_URI, eventValues);
    }

    static void removeEvent(Event event){
        if (ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        ContentResolver cr = AppContext.context.getContentResolver();
        // The title goes in as a selection argument, while the calendar id is joined into the
        // text.
        String selection = CalendarContract.Events.CALENDAR_ID + "=" + getCalendarId() + " AND " + CalendarContract.Events.TITLE + "=?";
        Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE}, selection, new String[]{String.valueOf(event.title)}, null);
        if(cursor == null){
            return;
        }
        // Deletes every row that matches, so all events with the same title in that calendar are
        // removed.
        while(cursor.moveToNext()){
            long eventId =(cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID)));
            cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        }

        cursor.close();
    }

    public static boolean isEventInCalendar(Event event){
        if (ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        ContentResolver cr = AppContext.context.getContentResolver();
        // Also excludes rows the provider still keeps but has marked as deleted.
        String selection = CalendarContract.Events.CALENDAR_ID + "=" + getCalendarId() + " AND " + CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DELETED + " != 1";
        Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE}, selection, new String[]{String.valueOf(event.title)}, null);

        if(cursor == null){
            return false;
        }

        // Any matching row counts as present.
        boolean eventWasInCalendar = cursor.getCount() != 0;
        cursor.close();
        return eventWasInCalendar;
    }

    private static ContentValues getContentValues(Event eventObj) {
        ContentValues eventValues = new ContentValues();

        if(eventObj.startDate == null || eventObj.endDate == null){
            return eventValues;
        }

        // Recurring events use DURATION instead of DTEND. For example, a start at 10:00 and an end
        // at 11:30 differ by 5,400,000 ms, which is 90 minutes, giving "P90M".
        if(eventObj.recurrenceInfo != null){
            long diff = eventObj.endDate.getTime() - eventObj.startDate.getTime();
            String duration = "P" + TimeUnit.MILLISECONDS.toMinutes(diff) + "M";

            eventValues.put(CalendarContract.Events.DURATION, duration);
            eventValues.put(CalendarContract.Events.DTSTART, eventObj.startDate.getTime());
            eventValues.put(CalendarContract.Events.RRULE, eventObj.recurrenceInfo.getRruleString());
        }else{
            eventValues.put(CalendarContract.Events.DTSTART, eventObj.startDate.getTime());
            eventValues.put(CalendarContract.Events.DTEND, eventObj.endDate.getTime());
        }

        eventValues.put(CalendarContract.Events.TITLE, eventObj.title);
        eventValues.put(CalendarContract.Events.DESCRIPTION, eventObj.description);
        // A missing location is stored as an empty string.
        eventValues.put(CalendarContract.Events.EVENT_LOCATION, eventObj.orgLocation == null ? "" : eventObj.orgLocation.name);
        // Uses the device's current default time zone.
        eventValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        eventValues.put(CalendarContract.Events.ALL_DAY, eventObj.isAllDay);
        eventValues.put(CalendarContract.Events.CALENDAR_ID, getCalendarId());

        return eventValues;
    }
}
