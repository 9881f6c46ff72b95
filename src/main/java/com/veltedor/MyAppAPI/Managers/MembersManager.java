/*
 * Holds the signed-in member in a static cache and wraps MembersService calls, updating the cached
 * member for some of them. getMember fills the cache. getCurrentMember, updateMemberCategories,
 * updateProfilePhoto and updateSettings read or change it, and updateProfilePhoto dereferences it
 * directly, so getMember has to have delivered a member first. updateSettings also reads the
 * organization through OrganizationManager to rebuild the member's category list. The other
 * update, delete and favourite methods pass straight through to MembersService with the caller's
 * callback.
 */
package com.veltedor.MyAppAPI.Managers;

import android.graphics.Bitmap;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;

public class MembersManager {

    /**
     * Shared by all callers; set only by getMember's web result and cleared by clearCache.
     */
    private static Member member;

    public static void clearCache() {
        member = null;
    }


    /**
     * fromCache gets the cached member at once if there is one; otherwise it waits for the web
     * result. A fetch starts when fromWeb is given or when fromCache finds nothing cached, so with
     * a cached member and no fromWeb no request is made.
     */
    public static void getMember(final ApiServiceCallback<Member> fromCache, final ApiServiceCallback<Member> fromWeb) {
        if (fromCache != null && member != null)
            fromCache.result(member, null);

        if (fromWeb != null || (fromCache != null && member == null)) {

            MembersService.getMember(new ApiServiceCallback<Member>() {
                public void result(Member member, ApiServiceErrorInfo error) {
                    // The callback parameter shadows the field, hence the class-qualified name.
                    // fromCache is called here only when the cache is still empty as the result
                    // arrives.
                    if (fromCache != null && MembersManager.member == null)
                        fromCache.result(member, error);

                    if (fromWeb != null)
                        fromWeb.result(member, error);

                    // Stored after both callbacks and regardless of error, so a null result
                    // empties the cache.
                    MembersManager.member = member;
                }
            });
        }
    }

    public static Member getCurrentMember() {
        return member;
    }

    public static void updateBasicMember(Member member, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        MembersService.updateBasicMember(member, callback);
    }

    public static void updateMemberCategories(List<CategoryItem> categoryItems) {
        // Changes only the local copy; nothing is sent to the server, and with no cached member or
        // memberInfo the call does nothing.
        if (member == null || member.memberInfo == null)
            return;

        member.memberInfo.categories = categoryItems;
    }

    public static void updateProfessionalInfo(ProfessionalInfo proInfo, ApiServiceCallback<GenericJsonSerializableObject> callback) {

        MembersService.updateProfessionalInfo(proInfo, callback);
    }

    public static void updateProfilePhoto(Bitmap bitmap, final ApiServiceCallback<ImageAsset> callback) {

        // Two steps: upload the bitmap, then register the uploaded URL and the bitmap's pixel size
        // with the member. Progress updates are ignored.
        final ApiServiceCallbackWithProgress<UploadResponse> fCallback = new ApiServiceCallbackWithProgress<UploadResponse>() {
            @Override
            public void result(UploadResponse response, ApiServiceErrorInfo errors) {
                if (response != null && errors == null) {
                    MembersService.updateProfilePhoto(response.url, response.uploadBitmap.getWidth(), response.uploadBitmap.getHeight(), new ApiServiceCallback<ImageAsset>() {
                        public void result(ImageAsset photo, ApiServiceErrorInfo error) {

                            // If the second step fails, the caller gets the service's photo and
                            // error as they are, and the cached member is left unchanged.
                            if (photo == null || error != null) {
                                callback.result(photo, error);
                                return;
                            }

                            // Assumes a cached member; the new photo is set there before the
                            // caller is told of success.
                            MembersManager.member.photo = photo;
                            callback.result(photo, null);
                        }
                    });
                }
                else
                    callback.result(null, errors);
            }

            public void progress(int progress) {
            }
        };

        // Passes the cached member's id as the upload's second argument, so this fails if no
        // member has been loaded.
        ImageAssetService.uploadImage(bitmap, String.valueOf(member.id), fCallback);
    }

    public static void updateSettings(boolean shouldDisplayInDirectory, boolean shouldReceivePushNotifications, boolean shouldReceiveEmailNotifications, boolean shouldReceiveSmsNotifications, boolean shouldViewSocialMedia, List<CategoryItem> categories, ApiServiceCallback<GenericJsonSerializableObject> callback) {

        final List<Integer> categoryIds = CollectionUtilities.transform(categories, new CollectionUtilities.TransformPredicate<CategoryItem, Integer>() {
            @Override
            public Integer transform(CategoryItem item) {
                // Only categories flagged as the member's contribute their id; all others map to
                // null in the transform.
                return item.isMemberCategory ? item.id : null;
            }
        });

        // The request's outcome reaches only callback; the cache update below neither waits for it
        // nor depends on its success.
        MembersService.updateSettings(shouldDisplayInDirectory, shouldReceivePushNotifications, shouldReceiveEmailNotifications, shouldReceiveSmsNotifications, shouldViewSocialMedia, categoryIds, callback);

        // With getProduct false and only a fromCache callback, the result comes at once when an
        // organization is cached, otherwise after a fetch.
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization result, ApiServiceErrorInfo error) {

                // Replaces the member's categories with copies of the organization categories
                // whose id was selected. For example, selected ids [3,7] against organization
                // categories 3, 5 and 7 give copies of 3 and 7 flagged as member categories;
                // selected ids missing from the organization are dropped.
                MembersManager.member.memberInfo.categories = new ArrayList<CategoryItem>();

                for (CategoryItem category : result.categories) {
                    if (categoryIds.contains(category.id)) {
                        CategoryItem memberCategory = new CategoryItem(category);
                        memberCategory.isMemberCategory = true;
                        MembersManager.member.memberInfo.categories.add(memberCategory);
                    }
                }

                // The five flags are copied as passed, matching what was sent to the service.
                MembersManager.member.memberInfo.shouldDisplayInDirectory = shouldDisplayInDirectory;
                MembersManager.member.memberInfo.shouldReceivePushNotifications = shouldReceivePushNotifications;
                MembersManager.member.memberInfo.shouldReceiveEmailNotifications = shouldReceiveEmailNotifications;
                MembersManager.member.memberInfo.shouldReceiveSmsNotifications = shouldReceiveSmsNotifications;
                MembersManager.member.memberInfo.shouldViewSocialMedia = shouldViewSocialMedia;
            }
        }, null);
    }

    public static void deleteCurrentMember(ApiServiceCallback<GenericJsonSerializableObject> callback) {

        MembersService.deleteCurrentMember(callback);
    }

    public static void addFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {

        MembersService.addFavoriteImage(imageId, callback);
    }

    public static void deleteFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {

        MembersService.deleteFavoriteImage(imageId, callback);
    }

    public static void disapproveRecognizedImage(int albumId, int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {

        MembersService.disapproveRecognizedImage(albumId, imageId, callback);
    }
}
