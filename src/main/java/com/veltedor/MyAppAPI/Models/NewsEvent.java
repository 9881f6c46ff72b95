/*
 * Represents one feed entry: a news item, an event or a social media post, told apart by
 * newsFeedType. It is deserialized from JSON in which the event-only fields sit in a nested
 * EventData object. Event timing goes into startDate, endDate and a RecurrenceInfo, which receives
 * the event's length in milliseconds once both dates are read. Entries compare equal by id alone,
 * which list lookups such as contains and indexOf rely on.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class NewsEvent implements JsonSerializableObject<NewsEvent>, JsonSerializableCollection<NewsEvent> {
    public int id;
    public String socialMediaId;
    public String title;
    public String description;
    public String longDescription;
    public String htmlText;
    public PdfAsset pdf;
    public String location;
    public boolean isAllDay;
    public Date startDate;
    public Date endDate;
    public boolean isUserEvent;
    public String callToActionText;
    public String callToActionLink;
    public String sourceURI;
    public String photoURI;
    public Date postedDate;
    public boolean pinToTop;
    public boolean isPublished;
    public int albumId;
    public List<Integer> categoryIds;
    public ImageAsset photo;
    public ImageAsset video;
    public NewsEventType newsFeedType;
    public RecurrenceInfo recurrenceInfo;
    public OrganizationLocation orgLocation;

    public NewsEvent() {}

    public NewsEvent(JsonObject jsonObject) {
        this.deserialize(jsonObject);
    }

    @Override
    public NewsEvent deserialize(JsonObject jsonObject) {
        // A null object returns the instance unchanged. Top-level fields are read first, so
        // newsFeedType is known before the photo URI is adjusted.
        if (jsonObject != null) {
            JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
            this.id = jsonParseHelper.getAsInt("Id");
            this.pinToTop = jsonParseHelper.getAsBoolean("PinToTop");
            this.isPublished = jsonParseHelper.getAsBoolean("IsPublished");
            this.postedDate = jsonParseHelper.getAsDateUtc("PostDateUTC");
            this.title = jsonParseHelper.getAsString("Title");
            this.description = jsonParseHelper.getAsString("ShortDescription");
            this.longDescription = jsonParseHelper.getAsString("LongDescription");
            this.htmlText = jsonParseHelper.getAsString("HtmlText");
            this.pdf = PdfAsset.getPdfAsset(jsonParseHelper.getAsJsonObject("Pdf"));
            this.photo = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Photo"));
            this.video = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Video"));
            this.callToActionText = jsonParseHelper.getAsString("CallToActionText");
            this.callToActionLink = jsonParseHelper.getAsString("CallToActionLink");
            this.sourceURI = jsonParseHelper.getAsString("SourceURI");
            this.photoURI = jsonParseHelper.getAsString("PhotoURI");
            this.socialMediaId = jsonParseHelper.getAsString("SocialMediaId");
            this.albumId = jsonParseHelper.getAsInt("AlbumId");
            this.newsFeedType = NewsEventType.fromInt(jsonParseHelper.getAsInt("NewsFeedType"));
            this.categoryIds = jsonParseHelper.getAsArrayOfIntegers("CategoryIds");

            // Twitter photo links are moved to https; replace changes every occurrence of http: in
            // the string, so a value starting with http: comes out starting with https:.
            if (this.newsFeedType == NewsEventType.Twitter) {
                this.photoURI = this.photoURI.replace("http:", "https:");
            }

            JsonObject eventDataJsonObject = jsonParseHelper.getAsJsonObject("EventData");

            // On a freshly built entry without EventData, the dates, location, recurrence and
            // orgLocation stay null, and isAllDay and isUserEvent stay false.
            if (eventDataJsonObject != null) {
                JsonParseHelper eventDataJsonParser = new JsonParseHelper(eventDataJsonObject);
                this.startDate = eventDataJsonParser.getAsDateUtc("StartDateUTC");
                this.endDate = eventDataJsonParser.getAsDateUtc("EndDateUTC");
                this.isAllDay = eventDataJsonParser.getAsBoolean("IsAllDay");
                this.pdf = PdfAsset.getPdfAsset(jsonParseHelper.getAsJsonObject("Pdf"));
                this.location = eventDataJsonParser.getAsString("LocationText");
                this.isUserEvent = eventDataJsonParser.getAsBoolean("IsMyEvent");

                this.recurrenceInfo = RecurrenceInfo.getRecurrenceInfo(eventDataJsonParser.getAsJsonObject("Recurrence"));

                // The duration is end minus start. For example, a start of 10:00 and an end of
                // 11:30 give 5,400,000 ms, and a missing end gives 0.
                if (this.recurrenceInfo != null) {
                    long durationInMilliSeconds;

                    if (this.endDate == null) {
                        durationInMilliSeconds = 0;
                    } else {
                        durationInMilliSeconds = this.endDate.getTime() - this.startDate.getTime();
                    }
                    this.recurrenceInfo.updateRecurrenceInfo(durationInMilliSeconds);
                }

                this.orgLocation = OrganizationLocation.getOrganizationLocation(eventDataJsonParser.getAsJsonObject("Location"));
            }
        }

        return this;
    }

    @Override
    public List<NewsEvent> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, NewsEvent.class);
    }

    /**
     * Only ids are compared, so two entries with the same id but different content are equal; null
     * or a non-NewsEvent argument fails the instanceof check and gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NewsEvent)) {
            return false;
        }

        NewsEvent newsEvent = (NewsEvent) o;

        return this.id == newsEvent.id;
    }

    /**
     * The numeric feed type codes sent in NewsFeedType run from News as 0 to Instagram as 4.
     */
    public enum NewsEventType {
        News(0),
        Event(1),
        Facebook(2),
        Twitter(3),
        Instagram(4);

        private int _value;

        NewsEventType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Scans the constants for a matching code. Any unknown code falls back to News, so
         * fromInt(9) yields News rather than failing.
         */
        public static NewsEventType fromInt(int i) {
            for (NewsEventType type : NewsEventType.values()) {
                if (type.getValue() == i) {
                    return type;
                }
            }
            return News;
        }
    }
}
