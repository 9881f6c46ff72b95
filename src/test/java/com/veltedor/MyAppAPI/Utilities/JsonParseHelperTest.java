/*
 * Checks that JsonParseHelper's getters fall back to defaults on missing, null or mistyped values,
 * and that model constructors built on it read nested objects and arrays. The json helper turns
 * single-quoted literals into real JSON, and utc turns a zone-less timestamp into epoch millis
 * read as UTC. The first test pins the default time zone so that local and UTC date readings give
 * different numbers. The second feeds nested JSON to Event, NewsEvent, Album and Member and checks
 * which sections become empty lists and which become null.
 */
package com.veltedor.MyAppAPI.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.NewsEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class JsonParseHelperTest {
    private static JsonObject json(String text) {
        // Every single quote becomes a double quote, so test values can't contain an apostrophe.
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    private static long utc(String date) {
        // Appending "Z" makes Instant.parse read the text as UTC; for example
        // "2024-07-01T09:00:00" gives the millis of 09:00 UTC.
        return Instant.parse(date + "Z").toEpochMilli();
    }

    @Test
    public void missingKeysGiveDefaultsAndDatesFollowTheirZone() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so it is restored in finally. A zone away from UTC
        // makes getAsDate and getAsDateUtc differ for the same text.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        try {
            JsonParseHelper h = new JsonParseHelper(json("{'S':null,'N':'12','X':'abc','B':'TRUE','O':[1],'A':[1,'2',null],"
                    + "'D':'2024-03-10T12:30:00.123Z','Bad':'10/03/2024'}"));
            assertEquals("", h.getAsString("S"));
            assertEquals("", h.getAsString("Missing"));
            // An array value gives "" instead of its JSON text.
            assertEquals("", h.getAsString("O"));
            assertEquals(12, h.getAsInt("N"));
            // A non-numeric string gives 0 instead of an exception.
            assertEquals(0, h.getAsInt("X"));
            assertTrue(h.getAsBoolean("B"));
            assertFalse(h.getAsBoolean("Missing"));
            assertNull(h.getAsJsonObject("O"));
            assertNull(h.getAsArray("Missing"));
            // From [1,'2',null] the result is [1,2]: the numeric string is converted and the null
            // entry is dropped.
            assertEquals(Arrays.asList(1, 2), h.getAsArrayOfIntegers("A"));
            assertTrue(h.getAsArrayOfStrings("Missing").isEmpty());
            // A helper built on null answers with defaults too.
            assertEquals("", new JsonParseHelper(null).getAsString("S"));

            // The expected value has no milliseconds, so the ".123" fraction is dropped when the
            // date is read.
            assertEquals(utc("2024-03-10T12:30:00"), h.getAsDateUtc("D").getTime());
            // getAsDate reads the same digits as Chicago wall-clock time, ignoring the trailing Z.
            assertEquals(LocalDateTime.parse("2024-03-10T12:30:00").atZone(ZoneId.of("America/Chicago")).toInstant().toEpochMilli(),
                    h.getAsDate("D").getTime());
            assertNull(h.getAsDate("Bad"));
            assertNull(h.getAsDateUtc("Missing"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void modelsReadNestedObjectsAndArrays() {
        Event event = new Event(json("{'Id':5,'StartDateUTC':'2024-07-01T09:00:00','EndDateUTC':'2024-07-01T11:00:00','CategoryIds':[3],"
                + "'Photo':{'Id':9,'Images':[{'Url':'u','Width':4,'Height':3}],'User':{'FirstName':'Ann'}},"
                + "'Recurrence':{'RecurrenceType':1,'Interval':2,'RecurrenceDateInfo':[{'StartDateUTC':'2024-07-08T09:00:00','RsvpLink':'r'}]}}"));
        assertEquals(Arrays.asList(3), event.categoryIds);
        assertEquals(4, event.photo.images.get(0).width);
        assertEquals("Ann", event.photo.getUserName());
        // The recurrence entry gives only a 09:00 start, yet its end is expected at 11:00, the
        // start plus the event's own two hours.
        assertEquals(utc("2024-07-08T11:00:00"), event.recurrenceInfo.dateInfo.get(0).endDate.getTime());
        assertEquals("r", event.recurrenceInfo.dateInfo.get(0).rsvpLink);

        // An empty object leaves strings empty, lists empty, and nested objects and dates null.
        Event empty = new Event(new JsonObject());
        assertEquals("", empty.title);
        assertTrue(empty.categoryIds.isEmpty());
        assertNull(empty.photo);
        assertNull(empty.startDate);
        assertNull(empty.recurrenceInfo);

        NewsEvent item = new NewsEvent(json("{'NewsFeedType':9,'EventData':{'StartDateUTC':'2024-07-01T09:00:00','LocationText':'Hall'}}"));
        // The type code is expected to map to NewsEventType.News, and the start date and location
        // come from the nested EventData object.
        assertEquals(NewsEvent.NewsEventType.News, item.newsFeedType);
        assertEquals(utc("2024-07-01T09:00:00"), item.startDate.getTime());
        assertEquals("Hall", item.location);

        // ChildAlbums holds one object and a bare number, yet only one child results, so
        // non-object entries are skipped. A nested asset without Images gets an empty list.
        Album root = new Album().deserialize(json("{'Id':0,'ChildAlbums':[{'Id':3,'ImageAssets':[{'Id':8}]},5]}"));
        assertTrue(root.imageAssets.isEmpty());
        assertEquals(1, root.childAlbums.size());
        assertTrue(root.childAlbums.get(0).imageAssets.get(0).images.isEmpty());

        // A category listed under MemberInfo is marked as a member category; an absent
        // professional section stays null.
        Member member = new Member().deserialize(json("{'Id':2,'MemberInfo':{'MyEvents':[4],'CategoryItems':[{'Id':2}]}}"));
        assertEquals(Arrays.asList(4), member.memberInfo.memberEventIds);
        assertTrue(member.memberInfo.categories.get(0).isMemberCategory);
        assertNull(member.professionalInfo);
    }
}
