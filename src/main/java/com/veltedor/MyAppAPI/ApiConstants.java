/*
 * Builds the endpoint URLs for a remote REST API from one mutable base address chosen by a named
 * environment. When the class loads, Services reads the saved environment name from
 * LocalCacheManager but leaves baseURL on the production address until initFromSettings or
 * setApiEnvironment runs setBaseUrl. Every URL method concatenates onto baseApiUrl at call time,
 * so switching environments changes all URLs built afterwards. The nested HTTPMethods and
 * ApiEnvironment classes hold string constants for request verbs and environment names.
 */
package com.veltedor.MyAppAPI;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ApiConstants {
    /**
     * SimpleDateFormat pattern for timestamps with a literal T between date and time and no zone
     * or fractional seconds; it is public and not final, so its value is whatever was last
     * assigned.
     */
    public static String DATE_AND_TIME_STRING = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Request verb names kept as plain strings rather than an enum.
     */
    public static final class HTTPMethods {
        public static final String GET = "GET";
        public static final String POST = "POST";
        public static final String DELETE = "DELETE";
        public static final String PUT = "PUT";
    }

    /**
     * Environment names compared in setBaseUrl and persisted through LocalCacheManager; they must
     * stay compile-time constants because they serve as case labels in that switch.
     */
    public static final class ApiEnvironment {
        public static final String Test = "Test";
        public static final String Production = "Production";
        public static final String MacDebug = "MacDebug";
        public static final String Staging = "Staging";
    }

    public static final class Services
    {
        private static final String baseURLProduction = "https://apiv2.api-host.example/";
        private static final String baseURLMacDebug = "http://192.168.1.244:5002/";
        private static final String baseURLDev = "https://apidev.api-host.example/";
        private static final String baseURLStaging = "https://apiv2staging.api-host.example/";
        private static final String baseURLTest = "https://apiv2test.api-host.example/";

        // Set initial base URL
        public static String baseURL = baseURLProduction;

        /**
         * Read once during class initialization, after baseURL has already been set to the
         * production address; baseURL follows this value only after setBaseUrl runs.
         */
        private static String _apiEnvironment = LocalCacheManager.getApiEnvironment();


        /**
         * Maps the current environment name to a base address. A name that matches no case leaves
         * baseURL at its previous value, and a null name makes the String switch throw
         * NullPointerException. Each base ends with a slash, which baseApiUrl relies on.
         */
        private static void setBaseUrl() {
            switch (_apiEnvironment) {
                case ApiEnvironment.Production:
                    baseURL = baseURLProduction;
                    break;
                case ApiEnvironment.MacDebug:
                    // The start and the tests point it at the local server replacement with -Dmacdebug.url=<base>.
                    baseURL = System.getProperty("macdebug.url", baseURLMacDebug);
                    break;
                case ApiEnvironment.Staging:
                    baseURL = baseURLStaging;
                    break;
                case ApiEnvironment.Test:
                    baseURL = baseURLTest;
                    break;
            }
        }

        /**
         * Call once at startup so baseURL reflects the cached environment instead of the
         * production default it holds after class loading.
         */
        public static void initFromSettings() {
            setBaseUrl();
        }

        public static String getApiEnvironment() {
            return _apiEnvironment;
        }

        /**
         * Order matters: the field is updated before setBaseUrl reads it, and the name is
         * persisted even when it matches no case and the base address stays unchanged.
         */
        public static void setApiEnvironment(String newEnvironment) {
            _apiEnvironment = newEnvironment;

            setBaseUrl();

            // Update cache for later.
            LocalCacheManager.setApiEnvironment(_apiEnvironment);
        }

        // This includes api/
        public static String baseApiUrl() {
            // Every builder below appends to this value when called, so switching environments
            // affects only strings built afterwards; strings built earlier keep the old host.
            return baseURL + "api/";
        }

        private static String albumsUrl() {
            return baseApiUrl() + "albums";
        }
        public static String albumURL(int albumId) {
            // albumURL(12) gives api/albums/12 after the base; the album routes below add one more
            // segment to the same prefix.
            return albumsUrl() + "/" + albumId;
        }
        public static String albumAddMediaUrl(int albumId) {
            return albumsUrl() + "/" + albumId + "/addmedia";
        }
        public static String deleteMediaUrl(int albumId) {
            return albumsUrl() + "/" + albumId + "/deletemedia";
        }
        public static String canUploadToAlbumUrl(int albumId) {
            return albumsUrl() + "/" + albumId + "/canUpload";
        }

        public static String baseAuthUrl() {
            return baseApiUrl() + "auth";
        }

        public static String loginUserUrl() {
            return baseAuthUrl() + "/token";
        }

        public static String registerUserUrl() {
            return baseAuthUrl() + "/register";
        }

        public static String registerAndAddUserUrl() {
            return baseApiUrl() + "members/registerAndAdd";
        }

        public static String forgotPasswordUrl() {
            return baseAuthUrl() + "/forgotpassword";
        }

        public static String checkVersionUrl()
        {
            // The platform and version query values are fixed in the string, while tenantId is
            // read from AppContext on each call.
            return baseApiUrl() + "admin/checkversion?platform=android&version=2.3.164&tenantId="+ AppContext.tenantId;
        }

        public static String authorizationCodeTenant() {
            return baseApiUrl() + "tenants/allowsAuthorizationCode";
        }

        private static String childrenUrl() {
            return baseApiUrl() + "children";
        }

        public static String getChildrenUrl() {
            return childrenUrl();
        }

        public static String getChildUrl(int childId) {
            return childrenUrl() + "/" + childId;
        }

        public static String addChildImageUrl(int childId) {
            return childrenUrl() + "/" + childId + "/image";
        }

        public static String deleteChildImageUrl(int childId, int childImageId) {
            // deleteChildImageUrl(3, 7) yields children/3/image/7 under the API base.
            return childrenUrl() + "/" + childId + "/image/" + childImageId;
        }

        public static String departmentsUrl() {
            return baseApiUrl() + "departments?includeContacts=true";
        }

        public static String eventsFeedUrl(Date from, Date to) {
            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe; only the day is kept and it is computed in the default time zone, so
            // the same instant can fall on different days on different devices.
            String fromDateString = new SimpleDateFormat("yyyy-MM-dd").format(from);
            String toDateString = new SimpleDateFormat("yyyy-MM-dd").format(to);

            return baseApiUrl() + "events/daterange/" + fromDateString + "/" + toDateString;
        }

        public static String updateUserEventsUrl(int eventId) {
            return baseApiUrl() + "events/myevents/" + eventId;
        }

        private static String foldersUrl() { return baseApiUrl() + "folders"; }
        public static String folderURL(int folderId) {
            return foldersUrl()+ "/" + folderId;
        }

        public static String imagesUrl() {
            return baseApiUrl() + "images";
        }

        /**
         * The file name is appended without encoding and becomes the last path segment.
         */
        public static String getSasTokenUrl(String fileName) {
            return imagesUrl() + "/sas/" + fileName;
        }

        public static String industriesUrl() { return baseApiUrl() + "industries";}

        public static String linksUrl() { return baseApiUrl() + "links";}

        private static String membersUrl() {
            return baseApiUrl() + "members";
        }

        public static String memberUrl() {
            return membersUrl() + "/member";
        }

        public static String memberBasicUpdateUrl() {
            return membersUrl() + "/basic";
        }

        public static String memberUpdateProfessionalInfo() {
            return membersUrl() + "/professionalinfo";
        }

        public static String memberUpdatePhotoUrl() {
            return membersUrl() + "/image";
        }

        public static String memberUpdateSettingsUrl() {
            return membersUrl() + "/settings";
        }

        public static String registerAPNSTokenUrl() {
            return membersUrl() + "/member/registerdevice";
        }

        public static String deleteCurrentMemberUrl() {
            return membersUrl() + "/current";
        }

        public static String membersAddOrDeleteFavoriteImageUrl(int imageId) {
            return membersUrl() + "/favoriteImage/" + imageId;
        }

        public static String disapproveRecognizedImageUrl(int albumId, int imageId) {
            // Both ids go into the query string rather than the path, so albumId 4 and imageId 9
            // give disapproveRecognizedImage?albumId=4&imageId=9.
            return membersUrl() + "/disapproveRecognizedImage?albumId=" + albumId +"&imageId=" + imageId;
        }

        public static String newsEventsFeedUrl(int pageIndex, int numberOfItemsPerPage) {
            // Page index and size are inserted as given, with no range check.
            return baseApiUrl() + "news/feed?pageIndex=" + pageIndex + "&pageSize=" + numberOfItemsPerPage;
        }

        public static String recentNotificationsUrl(int numberOfItemsToReturn, boolean includeEmail) {
            // String concatenation renders the boolean as true or false, so
            // recentNotificationsUrl(20, true) ends with numRequests=20&includeEmail=true.
            return baseApiUrl() + "notifications/recent?numRequests=" + numberOfItemsToReturn + "&includeEmail=" + includeEmail;
        }

        public static String addCheckOutActivityUrl() {
            return baseApiUrl() + "checkOut/activity";
        }

        public static String deleteCheckOutActivityUrl(int activityId) {
            return baseApiUrl() + "checkOut/activity/" + activityId;
        }

        public static String getScheduledCheckOutActivitiesUrl() {
            return baseApiUrl() + "checkOut/upcomingScheduledActivityList";
        }

        public static String organizationsUrl() {
            return baseApiUrl() + "organizations";
        }

        public static String organizationUrl() {
            return organizationsUrl() + "/current";
        }

        public static String organizationImagesUrl() {
            return organizationUrl() + "/images";
        }

        public static String organizationMembersUrl() {
            // The directory lives under the members route, not under organizations.
            return baseApiUrl() + "members/directory";
        }

        public static String productUrl() {
            return baseApiUrl() + "tenants/product";
        }

        public static String sponsorCategoriesUrl() {
            return baseApiUrl() + "sponsorCategories";
        }

        public static String getTenantThemeUrl() { return baseApiUrl() + "tenants/getTheme"; }
        public static String userActionsUrl() {
            return baseApiUrl() + "userActions";
        }

        public static String geocodeURL(String query) {
            try {
                // URLEncoder applies form encoding, so a space becomes a plus sign and an
                // ampersand becomes %26, which keeps the address text from splitting the query.
                return "http://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(query, "UTF-8") + "&sensor=false";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "http://maps.google.com/maps/api/geocode/json?address=&sensor=false";
            }

        }

    }
}
