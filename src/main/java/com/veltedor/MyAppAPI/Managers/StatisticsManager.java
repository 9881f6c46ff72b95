/*
 * Defines the integer-coded enums that describe analytics events and forwards each event to
 * StatisticsService. Every enum stores its code in the constructor and exposes it through
 * getValue. Codes are set explicitly rather than taken from the ordinal, so reordering constants
 * does not change them. ContentType and ShareToType also map free-form strings to constants,
 * falling back to Unknown, and events go out through the two logEvent overloads.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Services.StatisticsService;
import com.veltedor.MyAppAPI.Utilities.AppContext;

public class StatisticsManager {

    /**
     * Codes start at 1 and follow declaration order; DeviceType, ViewType, OrgInfoType,
     * MoreInfoType, ContactType and ActionType follow the same pattern.
     */
    public enum LoginType {
        Email(1),
        Facebook(2),
        Automatic(3);

        private int _value;

        LoginType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum DeviceType {
        iOS(1),
        Android(2);

        private int _value;

        DeviceType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum ViewType {
        News(1),
        Events(2),
        Photos(3),
        Contacts(4),
        More(5),
        NotificationList(6),
        Facebook(7),
        Instagram(8),
        Twitter(9),
        MyCard(10);

        private int _value;

        ViewType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Here and in ShareToType, Unknown takes code 0, so an unrecognised string still maps to a
     * constant with a value.
     */
    public enum ContentType {
        Unknown(0),
        News(1),
        Event(2),
        Photo(3),
        Facebook(4),
        Twitter(5),
        Instagram(6);

        private int _value;

        ContentType(int Value) {
            this._value = Value;
        }

        /**
         * Matches the whole string, ignoring case: "ImageAsset" and "photo" both give Photo, while
         * "news" gives Unknown because only "newsevent" maps to News. typeName must be non-null.
         */
        public static ContentType ContentTypeFromString(String typeName) {

            if (typeName.equalsIgnoreCase("newsevent")) {
                return News;
            } else if (typeName.equalsIgnoreCase("event")) {
                return Event;
            } else if (typeName.equalsIgnoreCase("photo") || typeName.equalsIgnoreCase("imageasset")) {
                return Photo;
            } else if (typeName.equalsIgnoreCase("facebook")) {
                return Facebook;
            } else if (typeName.equalsIgnoreCase("twitter")) {
                return Twitter;
            } else if (typeName.equalsIgnoreCase("instagram")) {
                return Instagram;
            }

            return Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum ShareToType {
        Unknown(0),
        Email(1),
        Sms(2),
        PhotoLibrary(3),
        Twitter(4),
        Facebook(5);

        private int _value;

        ShareToType(int Value) {
            this._value = Value;
        }

        public static ShareToType ShareToTypeFromString(String shareToString) {
            // Lowercased once, then matched by substring in a fixed order, so the first hit wins.
            // A string containing both "photo" and "facebook" yields PhotoLibrary, and one
            // containing "email" is Email even if it also contains "message".
            shareToString = shareToString.toLowerCase();

            if (shareToString.contains("email") || shareToString.contains("android.gm")) {
                return Email;
            } else if (shareToString.contains("message") || shareToString.contains("mms")) {
                return Sms;
            } else if (shareToString.contains("photo")) {
                return PhotoLibrary;
            } else if (shareToString.contains("facebook")) {
                return Facebook;
            } else if (shareToString.contains("twitter")) {
                return Twitter;
            }

            return Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum OrgInfoType {
        WelcomeScreen(1),
        Website(2),
        Directions(3),
        Phone(4);

        private int _value;

        OrgInfoType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum MoreInfoType {
        OrgInfo(1),
        Profile(2),
        Settings(3),
        Sponsor(4),
        Filters(5),
        Link(6),
        Location(7),
        Categories(8),
        Children(9),
        Folder(10),
        CheckOut(11),
        Contacts(12);

        private int _value;

        MoreInfoType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum ContactType {
        Phone(1),
        Email(2),
        Website(3),
        Sms(4);

        private int _value;

        ContactType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum ActionType {
        Login(1),
        ViewSelected(2),
        AlbumViewed(3),
        ContentShared(4),
        OrgInfoRequested(5),
        MoreInfoSelected(6),
        SponsorViewed(7),
        SponsorLinkViewed(8),
        MemberCommunication(9),
        ContactCommunication(10),
        UserRegistration(11),
        NewsItemViewed(12),
        EventViewed(13);

        private int _value;

        ActionType(int Value) {
            this._value = Value;
        }

        public int getValue() {
            return _value;
        }
    }

    private static boolean isSessionStarted;

    public static void initializeStatistics(AppContext appContext) {
    }

    public static void logEvent(ActionType actionType) {
        // Uses -1 as the id and passes no key-value pairs.
        logEvent(actionType, -1);
    }

    /**
     * keyValuePairs may be empty. They are passed on together with the action and id.
     */
    public static void logEvent(ActionType actionType, int id, String... keyValuePairs) {
        // Each call goes straight to the service with no local buffering. A call with no extra
        // arguments passes a zero-length array, not null.
        StatisticsService.logEvent(actionType, id, keyValuePairs);
    }

}
