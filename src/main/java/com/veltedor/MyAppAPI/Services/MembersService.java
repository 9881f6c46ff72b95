/*
 * Wraps the member endpoints. Each method takes its URL from ApiConstants.Services and, for
 * updates, builds a JSON body with PascalCase keys before calling ApiService with the flag true.
 * Parsed results go straight to the caller's callback. Profile, professional info and settings
 * updates use PUT, the photo update uses POST, and favorite images are added or removed through
 * one URL, with only the HTTP verb differing.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;

import java.util.List;

public class MembersService {
    /**
     * No id is passed, since the member URL takes none.
     */
    public static void getMember(ApiServiceCallback<Member> callback) {
        ApiService.apiRequest(ApiConstants.Services.memberUrl(), HttpRequestType.GET, true, callback);
    }

    /**
     * Only the id, names, email and phone number are sent; no other Member field is part of the
     * body.
     */
    public static void updateBasicMember(Member member, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Id", member.id);
        postData.addProperty("FirstName", member.firstName);
        postData.addProperty("LastName", member.lastName);
        postData.addProperty("Email", member.emailAddress);
        postData.addProperty("PhoneNumber", member.phoneNumber);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.memberBasicUpdateUrl(), HttpRequestType.PUT, postData, true, callback);
    }

    public static void updateProfessionalInfo(ProfessionalInfo proInfo, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonArray industryIds = new JsonArray();
        // Each industry id becomes one element of the JSON array; an empty list sends an empty
        // array.
        for(Integer industryId: proInfo.industryIds){
            industryIds.add(industryId);
        }
        JsonObject postData = new JsonObject();
        postData.addProperty("Title", proInfo.title);
        postData.addProperty("CompanyName", proInfo.companyName);
        postData.addProperty("CompanyPhone", proInfo.companyPhone);
        postData.addProperty("CompanyWebSiteUrl", proInfo.companyWebSiteUrl);
        postData.add("IndustryIds", industryIds);
        // SocialMediaAccounts is sent as an empty array on every update.
        postData.add("SocialMediaAccounts", new JsonArray());
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.memberUpdateProfessionalInfo(), HttpRequestType.PUT, postData, true, callback);
    }

    public static void updateProfilePhoto(String url, int width, int height, ApiServiceCallback<ImageAsset> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Url", url);
        postData.addProperty("Width", width);
        postData.addProperty("Height", height);
        // The body carries the photo URL with its pixel width and height; the response is parsed
        // as an ImageAsset.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.memberUpdatePhotoUrl(),HttpRequestType.POST, postData, true, callback);
    }

    public static void getIndustries(ApiServiceCollectionCallback<Industry> callback) {
        // Uses the collection variant so that the callback receives a list of Industry items.
        ApiService.apiCollectionRequest(ApiConstants.Services.industriesUrl(), HttpRequestType.GET, true, callback);
    }

    public static void updateSettings(boolean shouldDisplayInDirectory,
                                      boolean shouldReceivePushNotifications,
                                      boolean shouldReceiveEmailNotifications,
                                      boolean shouldReceiveSmsNotifications,
                                      boolean shouldViewSocialMedia,
                                      List<Integer> categoryIds,
                                      ApiServiceCallback<GenericJsonSerializableObject> callback){

        JsonArray categoryIdArray = new JsonArray();
        // The category ids are copied in list order into the CategoryIds array.
        for(Integer id: categoryIds){
            categoryIdArray.add(id);
        }

        JsonObject postData = new JsonObject();
        postData.addProperty("ShouldDisplayInDirectory", shouldDisplayInDirectory);
        postData.addProperty("ShouldReceivePushNotifications", shouldReceivePushNotifications);
        postData.addProperty("ShouldReceiveEmailNotifications", shouldReceiveEmailNotifications);
        postData.addProperty("ShouldReceiveSmsNotifications", shouldReceiveSmsNotifications);
        postData.addProperty("ShouldViewSocialMedia", shouldViewSocialMedia);

        postData.add("CategoryIds", categoryIdArray);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.memberUpdateSettingsUrl(), HttpRequestType.PUT, postData, true, callback);
    }

    public static void deleteCurrentMember(ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // No id is sent, only the DELETE verb on the current-member URL.
        ApiService.apiRequest(ApiConstants.Services.deleteCurrentMemberUrl(), HttpRequestType.DELETE, true, callback);
    }

    public static void addFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback){
        // Same URL as deleteFavoriteImage; POST adds the image.
        ApiService.apiRequest(ApiConstants.Services.membersAddOrDeleteFavoriteImageUrl(imageId), HttpRequestType.POST, true, callback);
    }

    public static void deleteFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback){
        // DELETE removes the image added by addFavoriteImage at the same URL.
        ApiService.apiRequest(ApiConstants.Services.membersAddOrDeleteFavoriteImageUrl(imageId), HttpRequestType.DELETE, true, callback);
    }

    /**
     * Sent as a DELETE to a URL built from both the album id and the image id.
     */
    public static void disapproveRecognizedImage(int albumId, int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ApiService.apiRequest(ApiConstants.Services.disapproveRecognizedImageUrl(albumId, imageId), HttpRequestType.DELETE, true, callback);
    }
}
