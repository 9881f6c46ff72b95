/*
 * Models an event, parsed from a JSON object or copied from a NewsEvent, and answers calendar
 * questions about it for a given day. deserialize fills the public fields from keyed JSON values
 * and builds the nested asset, recurrence and location objects through their factories. Once both
 * dates are read, it passes the event's length to the recurrence object. The date queries compare
 * calendar days through ApiUtilities, first against the event's own start and end dates and then
 * against the per-occurrence dates in recurrenceInfo.dateInfo. Equality and hashing use only id.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Event implements JsonSerializableObject<Event>, JsonSerializableCollection<Event> {
    public int id;
    public boolean isPublished;
    public Date postedDate;
    public String title = "";
    public String description, longDescription, htmlText;
    public PdfAsset pdf;
    public ImageAsset photo, video;
    public Date startDate, endDate;
    public boolean isAllDay;
    public String callToActionText, callToActionLink;
    public int albumId;
    /**
     * Holds the occurrence list (dateInfo) that the date queries scan; when null, every date query
     * uses startDate and endDate alone.
     */
    public RecurrenceInfo recurrenceInfo;
    public OrganizationLocation orgLocation;
    public List<Integer> categoryIds;

    public Event() { }

    public Event(JsonObject jo) {
        deserialize(jo);
    }

    /**
     * Shares the NewsEvent's values, including its Date and asset objects, by reference;
     * categoryIds is not assigned here, so it stays null.
     */
    public Event(NewsEvent newsEvent) {
        id = newsEvent.id;
        isPublished = newsEvent.isPublished;
        postedDate = newsEvent.postedDate;
        title = newsEvent.title;
        description = newsEvent.description;
        longDescription = newsEvent.longDescription;
        htmlText = newsEvent.htmlText;
        pdf = newsEvent.pdf;
        photo = newsEvent.photo;
        video = newsEvent.video;
        startDate = newsEvent.startDate;
        endDate = newsEvent.endDate;
        isAllDay = newsEvent.isAllDay;
        callToActionLink = newsEvent.callToActionLink;
        callToActionText = newsEvent.callToActionText;
        albumId = newsEvent.albumId;
        recurrenceInfo = newsEvent.recurrenceInfo;
        orgLocation = newsEvent.orgLocation;
    }

    @Override
    public Event deserialize(JsonObject jo) {
        if (jo == null)
            return this;

        JsonParseHelper helper = new JsonParseHelper(jo);

        id = helper.getAsInt("Id");
        isPublished = helper.getAsBoolean("IsPublished");
        postedDate = helper.getAsDateUtc("PostDateUTC");
        title = helper.getAsString("Title");
        description = helper.getAsString("ShortDescription");
        longDescription = helper.getAsString("LongDescription");
        htmlText = helper.getAsString("HtmlText");
        pdf = PdfAsset.getPdfAsset(helper.getAsJsonObject("Pdf"));
        photo = ImageAsset.getImageAsset(helper.getAsJsonObject("Photo"));
        video = ImageAsset.getImageAsset(helper.getAsJsonObject("Video"));
        startDate = helper.getAsDateUtc("StartDateUTC");
        endDate = helper.getAsDateUtc("EndDateUTC");
        isAllDay = helper.getAsBoolean("IsAllDay");
        callToActionLink = helper.getAsString("CallToActionLink");
        callToActionText = helper.getAsString("CallToActionText");
        albumId = helper.getAsInt("AlbumId");
        categoryIds = helper.getAsArrayOfIntegers("CategoryIds");

        // Must come after startDate and endDate are parsed, because the recurrence is then given
        // the event's length in milliseconds: a 10:00 to 12:00 event passes 7,200,000, and an
        // event with no end date passes 0.
        recurrenceInfo = RecurrenceInfo.getRecurrenceInfo(helper.getAsJsonObject("Recurrence"));

        if (recurrenceInfo != null)
            recurrenceInfo.updateRecurrenceInfo(endDate == null ? 0 : endDate.getTime() - startDate.getTime());

        orgLocation = OrganizationLocation.getOrganizationLocation(helper.getAsJsonObject("Location"));

        return this;
    }

    @Override
    public List<Event> deserializeCollection(JsonArray ja) {
        return JsonParseHelper.deserializeArray(ja, Event.class);
    }


    /**
     * With considerRecurring set and a recurrence present, only the occurrence start days in
     * dateInfo are checked and the event's own startDate is ignored; a null dateInfo gives false.
     * Otherwise only startDate's calendar day counts, so the later days of a multi-day event
     * return false.
     */
    public boolean hasOccurrenceOnDate(Date date, boolean considerRecurring) {
        if (date == null || startDate == null)
            return false;

        if (recurrenceInfo != null && considerRecurring) {
            if (recurrenceInfo.dateInfo == null)
                return false;
            else if (recurrenceInfo != null) {
                return CollectionUtilities.any(recurrenceInfo.dateInfo, new CollectionUtilities.Predicate<RecurrenceDateInfo>() {
                    @Override
                    public boolean evaluate(RecurrenceDateInfo recurrenceDateInfo) {
                        return ApiUtilities.datesHaveEqualDate(recurrenceDateInfo.startDate, date);
                    }
                });
            }

            return false;
        }

        return ApiUtilities.datesHaveEqualDate(date, startDate);
    }

    /**
     * True when start and end fall on different calendar days; an event with either date missing
     * counts as single-day.
     */
    public boolean isMultiDay() {
        if (startDate == null || endDate == null)
            return false;

        return !ApiUtilities.datesHaveEqualDate(startDate, endDate);
    }

    /**
     * Matches the event's own start day first, then each occurrence's start day.
     */
    public boolean isStartDay(Date date) {
        if (date == null || startDate == null)
            return false;

        if (ApiUtilities.datesHaveEqualDate(startDate, date))
            return true;

        if (recurrenceInfo != null && recurrenceInfo.dateInfo != null) {
            for (RecurrenceDateInfo ri : recurrenceInfo.dateInfo) {
                if (ApiUtilities.datesHaveEqualDate(ri.startDate, date))
                    return true;
            }
        }

        return false;
    }

    public boolean isEndDay(Date date) {
        // An event without an end date ends on its start day.
        Date end = endDate != null ? endDate : startDate;

        if (date == null || startDate == null)
            return false;

        if (ApiUtilities.datesHaveEqualDate(end, date))
            return true;

        // Occurrences are matched on their own endDate, not on their start plus the event's
        // length.
        if (recurrenceInfo != null && recurrenceInfo.dateInfo != null) {
            for (RecurrenceDateInfo ri : recurrenceInfo.dateInfo) {
                if (ApiUtilities.datesHaveEqualDate(ri.endDate, date))
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the RSVP link of the first occurrence that starts on the given day, if that link is
     * non-empty. In every other case, including a null date or no recurrence list, the event-wide
     * callToActionLink is returned.
     */
    public String rsvpLinkForDate(Date date) {
        if (date == null || recurrenceInfo == null || recurrenceInfo.dateInfo == null)
            return callToActionLink;

        for (RecurrenceDateInfo rdi : recurrenceInfo.dateInfo) {
            if (ApiUtilities.datesHaveEqualDate(date, rdi.startDate) && rdi.rsvpLink != null && !rdi.rsvpLink.isEmpty())
                return rdi.rsvpLink;
        }

        return callToActionLink;
    }

    /**
     * Builds a readable summary from the recurrence type, interval and day masks; a missing
     * recurrence, or a type other than Daily, Weekly or Monthly, gives an empty string.
     */
    public String recurrenceText() {
        if (recurrenceInfo == null)
            return "";

        if (recurrenceInfo.recurrenceType == RecurrenceInfo.RecurrenceType.Daily) {
            return recurrenceInfo.interval == 1 ? "Occurs daily" : "Occurs every " + recurrenceInfo.interval + " days";
        } else if (recurrenceInfo.recurrenceType == RecurrenceInfo.RecurrenceType.Weekly) {
            String retVal = "";

            retVal += recurrenceInfo.interval == 1 ? "Occurs weekly on " : "Occurs every " + recurrenceInfo.interval + " weeks on ";

            if (recurrenceInfo.daysOfWeekMask != 0) {
                // Bits 0 to 6 of daysOfWeekMask each select a day, and the bit value, not its
                // index, goes to DayOfWeek.fromInt. With interval 2 and mask 5 (bits 0 and 2), the
                // text is 'Occurs every 2 weeks on ' followed by the names for fromInt(1) and
                // fromInt(4), each followed by ', '.
                for (int i = 0; i <= 6; i++) {
                    int currentBit = (1 << i);

                    if ((recurrenceInfo.daysOfWeekMask & currentBit) != 0)
                        retVal += RecurrenceInfo.DayOfWeek.fromInt(currentBit).name() + ", ";
                }
            }

            return retVal.substring(0, retVal.length() - (retVal.endsWith(", ") ? 2 : 4));    // hack to clear ", " from the last entry, or " on " when no day is named.
        } else if (recurrenceInfo.recurrenceType == RecurrenceInfo.RecurrenceType.Monthly) {
            String retVal;

            retVal = recurrenceInfo.interval == 1 ? "Occurs monthly" : "Occurs every " + recurrenceInfo.interval + " months";
            retVal += " on the ";

            if (recurrenceInfo.daysOfMonthMask != 0) {
                // Bit i of daysOfMonthMask names DayOfMonthNames[i], so bits 0 to 30 cover up to
                // 31 days, listed in bit order; the trailing ', ' is cut below.
                for (int i = 0; i <= 30; i++) {
                    int currentBit = (1 << i);

                    if ((recurrenceInfo.daysOfMonthMask & currentBit) != 0)
                        retVal += RecurrenceInfo.DayOfMonthNames[i] + ", ";
                }

                return retVal.substring(0, retVal.length() - 2);
            } else if (recurrenceInfo.weekNumber != 0 && recurrenceInfo.daysOfWeekMask != 0) {
                retVal += RecurrenceInfo.WeekNames[recurrenceInfo.weekNumber - 1] + " ";

                for (int i = 0; i <= 6; i++) {
                    int currentBit = 1 << i;

                    if ((recurrenceInfo.daysOfWeekMask & currentBit) != 0) {
                        retVal += RecurrenceInfo.DayOfWeek.fromInt(currentBit).name();
                        break;
                    }
                }

                retVal += " of the month";
            }

            // Without days to name, the dangling " on the " is dropped.
            return retVal.endsWith(" on the ") ? retVal.substring(0, retVal.length() - " on the ".length()) : retVal;
        } else
            return "";
    }

    /**
     * Two events are equal whenever their ids match, whatever their other fields hold, so sets and
     * maps keep one event per id.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Event))
            return false;

        Event event = (Event) o;

        return id == event.id;
    }

    @Override
    public int hashCode() {
        // Depends only on id, in step with equals.
        return 37 + id;
    }
    
    /**
     * Returns the event's own startDate if the given day lies within its span, else the
     * recurrence's start for that day, else null when there is no recurrence. Requires startDate
     * and endDate to be set.
     */
    public Date startDateForSpecificDate(Date date) {
    	// need to see if it's one of the regular start dates first
    	
    	// Create new calendar objects and start at the date of the start date
    	Calendar startCal = Calendar.getInstance();
    	// Each day is tested while endDate is still after the cursor. A Monday 10:00 to Wednesday
    	// 12:00 event tests Monday, Tuesday and Wednesday, but with an end of Wednesday 00:00,
    	// Wednesday is not tested.
    	startCal.setTime(ApiUtilities.startOfDay(startDate));
    	
    	// Now loop until we're at the end date. Each iteration of the loop we are one day closer to the end date.
    	while (endDate.after(startCal.getTime())){
    		// equals compares the date AND the time. thus, I used the startOfDay function above to zero out the start time
    		if (ApiUtilities.datesHaveEqualDate(startCal.getTime(), date)) {
    			return startDate;
    		}

    		// They're not the same, so increment date by one day
    		startCal.add(Calendar.DATE, 1);
    	}
    	
    	Date recurringStartDate = recurrenceInfo == null ? null : recurrenceInfo.startDateForSpecificDate(date);
    	
    	return recurringStartDate;
    	
    }

    /**
     * Walks the same day span as startDateForSpecificDate and returns endDate for a day inside it;
     * otherwise it returns the recurrence's end for that day, or null.
     */
    public Date endDateForSpecificDate(Date date) {
    	// need to see if it's one of the regular start dates first
    	
    	// Create new calendar objects and start at the date of the start date
    	Calendar startCal = Calendar.getInstance();
    	startCal.setTime(ApiUtilities.startOfDay(startDate));
    	
    	// Now loop until we're at the end date. Each iteration of the loop we are one day closer to the end date.
    	while (endDate.after(startCal.getTime())){
    		// equals compares the date AND the time. thus, I used the ApiUtilities function above to zero out the start time
    		if (ApiUtilities.datesHaveEqualDate(startCal.getTime(), date)) {
    			return endDate;
    		}

    		// They're not the same, so increment date by one day
    		startCal.add(Calendar.DATE, 1);
    	}

    	Date recurringEndDate = recurrenceInfo == null ? null : recurrenceInfo.endDateForSpecificDate(date);
    	
    	return recurringEndDate;
    }
}
