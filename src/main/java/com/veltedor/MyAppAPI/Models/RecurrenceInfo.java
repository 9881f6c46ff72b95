/*
 * Describes a repeating schedule, with its type, interval, weekday and month-day bit masks, week
 * number and start and end dates, plus a list of RecurrenceDateInfo occurrences, all filled from
 * JSON by deserialize. Callers can then set each occurrence's end to a fixed offset from its
 * start, ask for the start or end of the occurrence covering a given day, or render the rule as an
 * RRULE string. Both day lookups walk the occurrences in list order and return the first one that
 * covers the day.
 */
package com.veltedor.MyAppAPI.Models;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecurrenceInfo implements JsonSerializableObject<RecurrenceInfo>,
        JsonSerializableCollection<RecurrenceInfo> {

    static String[] WeekNames = {"first", "second", "third", "fourth", "fifth"};
    static String[] DayOfMonthNames = {"1st", "2nd", "3rd", "4th", "5th", "6th", "7th", "8th", "9th",
            "10th", "11th", "12th", "13th", "14th", "15th", "16th", "17th", "18th", "19th",
            "20th", "21st", "22nd", "23rd", "24th", "25th", "26th", "27th", "28th", "29th", "30th", "31st"};
    /**
     * Indexed by bit position in daysOfWeekMask: bit 0 (value 1, Sunday) gives SU, through bit 6
     * (value 64, Saturday) giving SA, matching the DayOfWeek values.
     */
    private static String[] ShortWeekDays = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    RecurrenceType recurrenceType;
    /**
     * Each day is one bit of the weekday mask; fromInt only finds exact single-bit values, so a
     * combined value such as 3, or 0, falls back to Sunday.
     */
    enum DayOfWeek{
        Sunday(1),
        Monday(2),
        Tuesday(4),
        Wednesday(8),
        Thursday(16),
        Friday(32),
        Saturday(64);
        private int value;

        private static SparseArray<DayOfWeek> map = new SparseArray<DayOfWeek>();

        DayOfWeek(final int value) {
            this.value = value;
        }

        static {
            for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
                map.put(dayOfWeek.value, dayOfWeek);
            }
        }

        public static DayOfWeek fromInt(int dayOfWeek) {
            DayOfWeek day = map.get(dayOfWeek);
            return (day == null)?Sunday:day;
        }
    }

    /**
     * Maps the numeric RecurrenceType codes 0 to 3; fromInt turns an unknown code such as 7 into
     * Daily instead of null.
     */
    public enum RecurrenceType{
        Daily(0),
        Weekly(1),
        Monthly(2),
        Yearly(3);

        private int value;

        private static Map<Integer, RecurrenceType> map = new HashMap<Integer, RecurrenceType>();

        RecurrenceType(final int value) {
            this.value = value;
        }

        static {
            for (RecurrenceType recurrenceType : RecurrenceType.values()) {
                map.put(recurrenceType.value, recurrenceType);
            }
        }

        public static RecurrenceType fromInt(int recurrenceType) {
            RecurrenceType type = map.get(recurrenceType);
            return (type == null)?Daily:type;
        }
    }

    public int interval;
    public List<RecurrenceDateInfo> dateInfo;
    public int daysOfWeekMask;
    public int weekNumber; // This is not used when computing days and months. Only rrule string.
    public Date endDate;
    /**
     * Bit j stands for day j+1 of the month, except bit 30, which getRruleString writes as -1; for
     * example mask 5 means days 1 and 3.
     */
    public int daysOfMonthMask;
    public Date startDate;

    public RecurrenceInfo(){
        super();
        // Only this constructor sets these defaults; the JSON constructor leaves interval and
        // recurrenceType to deserialize.
        this.recurrenceType = RecurrenceType.Daily;
        this.interval = 1;
    }

    /**
     * Will return null if recurrenceJson is null. A non-null result does not guarantee that all the
     * object properties are set.
     */
    public static RecurrenceInfo getRecurrenceInfo(JsonObject recurrenceJson){
        if(recurrenceJson == null){
            return null;
        } else{
            return new RecurrenceInfo(recurrenceJson);
        }
    }

    private RecurrenceInfo(JsonObject recurrenceJson){
        super();
        this.deserialize(recurrenceJson);
    }

    @Override
    public RecurrenceInfo deserialize(JsonObject json) {
        if(json == null){
            return this;
        }
        JsonParseHelper elemHelper = new JsonParseHelper(json);

        this.recurrenceType = RecurrenceType.fromInt(elemHelper.getAsInt("RecurrenceType"));
        this.interval = elemHelper.getAsInt("Interval");
        this.daysOfWeekMask = elemHelper.getAsInt("DaysOfWeekMask");
        this.daysOfMonthMask = elemHelper.getAsInt("DaysOfMonthMask");
        this.weekNumber = elemHelper.getAsInt("WeekNumber"); // This is used only in rrule string computation.
        this.startDate = elemHelper.getAsDateUtc("StartDateUTC");
        this.endDate = elemHelper.getAsDateUtc("EndDateUTC");

        // A throwaway RecurrenceDateInfo is built only to reach its deserializeCollection, and
        // dateInfo is replaced on every non-null deserialize.
        this.dateInfo = new RecurrenceDateInfo().deserializeCollection(elemHelper.getAsArray("RecurrenceDateInfo"));
        return this;
    }

    @Override
    public List<RecurrenceInfo> deserializeCollection(JsonArray jsonList) {
        return JsonParseHelper.deserializeArray(jsonList, RecurrenceInfo.class);
    }

    /**
     * Sets each occurrence's end date to its start date plus the given millis.
     * @param millisDelta offset in milliseconds from the start date
     */
    public void updateRecurrenceInfo(long millisDelta){
        // One hour is 3600000. Every info.startDate must be non-null.
        if(this.dateInfo != null){
            // One Calendar is reused because setTimeInMillis fully resets it for each entry; only
            // endDate changes, and each startDate stays as it was.
            Calendar calendar = Calendar.getInstance();
            for (RecurrenceDateInfo info : this.dateInfo){
                calendar.setTimeInMillis(info.startDate.getTime() + millisDelta);
                info.endDate = calendar.getTime();
            }
        }
    }
    /**
     * Returns the start of the first occurrence whose days include checkDate's day, or null when
     * dateInfo is null or nothing matches; every entry needs non-null start and end dates.
     */
    public Date startDateForSpecificDate(Date checkDate){

        if(this.dateInfo == null) {
            return null;
        }
        Calendar dateCal = Calendar.getInstance();
        for (RecurrenceDateInfo info : this.dateInfo){
            // The walk starts at midnight of the start day and continues while that midnight is
            // before endDate, so a start at 18:00 with an end at 00:00 the next day covers only
            // the first day, while an end at 01:00 would cover both.
            dateCal.setTime(ApiUtilities.startOfDay(info.startDate));
            while (info.endDate.after(dateCal.getTime())){
                if(ApiUtilities.datesHaveEqualDate(dateCal.getTime(), checkDate)){
                    return info.startDate;
                }
                dateCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        return null;
    }

    /**
     * Same day walk as startDateForSpecificDate but returns the matching occurrence's endDate, so
     * the two calls together give the span for one day.
     */
    public Date endDateForSpecificDate(Date checkDate){

        if(this.dateInfo == null) {
            return null;
        }
        Calendar dateCal = Calendar.getInstance();
        for (RecurrenceDateInfo info : this.dateInfo){
            dateCal.setTime(ApiUtilities.startOfDay(info.startDate));
            while (info.endDate.after(dateCal.getTime())){
                if(ApiUtilities.datesHaveEqualDate(dateCal.getTime(), checkDate)){
                    return info.endDate;
                }
                dateCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        return null;
    }

    /**
     * RRULE string that can be used with calendar applications
     */
    public String getRruleString(){
        // Parts follow a fixed order: FREQ, INTERVAL, then WKST with BYDAY for a non-zero weekday
        // mask, BYMONTHDAY for a non-zero month-day mask, and UNTIL when endDate is set, each
        // ending in a semicolon; startDate is not used.
        String rruleString = "";
        switch (recurrenceType){
            case Daily:
                rruleString += "FREQ=DAILY;";
                break;
            case Weekly:
                rruleString += "FREQ=WEEKLY;";
                break;
            case Monthly:
                rruleString += "FREQ=MONTHLY;";
                break;
            case Yearly:
                rruleString += "FREQ=YEARLY;";
                break;
        }

        rruleString += "INTERVAL=" + this.interval + ";";

        if(daysOfWeekMask != 0){
            boolean firstItemProcessed = false;
            // Only bits 0 to 6 are read and a non-zero weekNumber prefixes every day, so mask 10
            // with weekNumber 2 gives WKST=SU;BYDAY=2MO,2WE;.
            for (int j = 0; j <= 6; j++) {
                int k = 1 << j;
                if ((daysOfWeekMask & k) != 0) {
                    if(!firstItemProcessed){
                        rruleString += "WKST=SU;" + "BYDAY=" + (weekNumber == 0?"":weekNumber) + ShortWeekDays[j];
                        firstItemProcessed = true;
                    } else {
                        rruleString += "," + (weekNumber == 0?"":weekNumber) + ShortWeekDays[j];
                    }
                }
            }
            if(firstItemProcessed){
                rruleString += ";";
            }
        }

        if(daysOfMonthMask != 0) {
            boolean firstItemProcessed = false;
            // For example, mask 1 | 1 << 30 gives BYMONTHDAY=1,-1;.
            for (int j = 0; j <= 31; j++) {
                int k = 1 << j;
                if ((daysOfMonthMask & k) != 0) {
                    if(!firstItemProcessed){
                        rruleString += "BYMONTHDAY=" + (j == 30?-1:j + 1);
                        firstItemProcessed = true;
                    } else {
                        rruleString += "," + (j == 30?-1:j + 1);
                    }
                }
            }
            if(firstItemProcessed){
                rruleString += ";";
            }
        }
        if(this.endDate != null){
            Calendar endTimeCal = Calendar.getInstance();
            endTimeCal.setTime(this.endDate);
            // UNTIL gets the calendar day after endDate, formatted as yyyyMMdd in the default time
            // zone with no time part.
            endTimeCal.add(Calendar.DAY_OF_MONTH, 1);

            rruleString += "UNTIL=" + new SimpleDateFormat( "yyyyMMdd").format(new Date( endTimeCal.getTimeInMillis() )) + ";";
        }
        return rruleString;
    }
}
