/*
 * Holds a member record, filled by deserialize from either of two JSON shapes, and answers
 * questions about that member's settings, saved events and album access. Most checks go through
 * memberInfo. When memberInfo is null, the settings list is empty, isUserEvent returns false,
 * adding or removing events does nothing, and albums with categories are not viewable.
 * getSettingsInfoAsPseudoEventCategories also reads the current organization and product from
 * OrganizationManager. shouldViewAlbum fetches the album asynchronously through AlbumManager
 * before it answers through its callback.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

public class Member implements JsonSerializableObject<Member>, JsonSerializableCollection<Member> {
    public int id;
    public int checkInCheckOutPinCode;
    public String userId;
    public String accessToken;
    public String refreshToken;
    public String firstName;
    public String lastName;
    public String emailAddress;
    public String phoneNumber;
    public String registerStatus;
    public ImageAsset photo;
    public MemberInfo memberInfo;
    public ProfessionalInfo professionalInfo;

    /**
     * Joins the first and last name with one space; Java string concatenation renders an unset
     * name as the text null.
     */
    public String fullName() {
        return this.firstName + " " + this.lastName;
    }

    public Member() {}

    /**
     * deserialize fills and returns this same instance, so member is this and the tokens land on
     * the object being built. The tokens are set afterwards because deserialize reads no token
     * fields.
     */
    public Member(JsonObject jsonObject, String accessToken, String refreshToken) {
        Member member = this.deserialize(jsonObject);
        member.accessToken = accessToken;
        member.refreshToken = refreshToken;
    }

    /**
     * Builds the member's notification and directory settings as CategoryItems with id 0 and an
     * empty third argument, so they can be listed in the same way as event categories. Without
     * memberInfo the settings are unknown and the list is empty.
     */
    public List<CategoryItem> getSettingsInfoAsPseudoEventCategories() {
        List<CategoryItem> pseudoCategories = new ArrayList<>();
        if (this.memberInfo == null) {
            return pseudoCategories;
        }
        // getFeatureValue looks the key up in the organization's map parsed from its FeatureJson
        // string; a missing key gives null, which the check below treats as no override.
        Organization organization = OrganizationManager.getOrganizationImmediate();
        String displayMemberList = organization.getFeatureValue("OverrideProductDisplayMemberList");
        // The directory toggle appears when the override is the text true in any letter case.
        // Otherwise it appears when a product is loaded and the DisplayMemberList bit is set in
        // its featureFlags; only a nonzero AND is needed, so other set bits do not matter.
        boolean showDisplayInDirectorySetting = (displayMemberList != null && displayMemberList.equalsIgnoreCase("true")) ||
                ( OrganizationManager.product != null &&
                        (OrganizationManager.product.featureFlags & Product.DisplayMemberList ) != 0);
        if (showDisplayInDirectorySetting) {
            pseudoCategories.add(new CategoryItem(0, "Display in Directory", "", this.memberInfo.shouldDisplayInDirectory));
        }
        // The three notification toggles are always added, in this order, after the optional
        // directory toggle, so the list has three or four entries.
        pseudoCategories.add(new CategoryItem(0, "Receive Push Notifications", "", this.memberInfo.shouldReceivePushNotifications));
        pseudoCategories.add(new CategoryItem(0, "Receive Email Notifications", "", this.memberInfo.shouldReceiveEmailNotifications));
        pseudoCategories.add(new CategoryItem(0, "Receive Text Messages", "", this.memberInfo.shouldReceiveSmsNotifications));
        return pseudoCategories;
    }

    /**
     * A null object leaves every field as it was. A non-empty sid selects the claim-style shape
     * with lowercase keys; it sets only userId, email and both names and leaves id, phone, photo,
     * memberInfo and the rest untouched. Otherwise the PascalCase shape is read in full, with
     * photo, memberInfo and professionalInfo each built by its class's factory from the nested
     * object.
     */
    @Override
    public Member deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return  this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);

        if (!jsonParseHelper.getAsString("sid").isEmpty())
        {
            this.userId = jsonParseHelper.getAsString("sid");
            this.emailAddress = jsonParseHelper.getAsString("email");
            this.firstName = jsonParseHelper.getAsString("given_name");
            this.lastName = jsonParseHelper.getAsString("family_name");
        }
        else
        {
            this.id = jsonParseHelper.getAsInt("Id");
            this.checkInCheckOutPinCode = jsonParseHelper.getAsInt("CheckInCheckOutPinCode");
            this.userId = jsonParseHelper.getAsString("UserId");
            this.firstName = jsonParseHelper.getAsString("FirstName");
            this.lastName = jsonParseHelper.getAsString("LastName");
            this.emailAddress = jsonParseHelper.getAsString("Email");
            this.phoneNumber = jsonParseHelper.getAsString("PhoneNumber");
            this.registerStatus = jsonParseHelper.getAsString("RegisterStatus");
            this.photo = ImageAsset.getImageAsset(jsonParseHelper.getAsJsonObject("Photo"));
            this.memberInfo = MemberInfo.getMemberInfo(jsonParseHelper.getAsJsonObject("MemberInfo"));
            this.professionalInfo = ProfessionalInfo.getProfessionalInfo(jsonParseHelper.getAsJsonObject("ProfessionalInfo"));
        }

        return this;
    }

    /**
     * Adds the event's id only if it is not already listed, so this path adds no repeats; without
     * memberInfo nothing is recorded.
     */
    public void addUserEvent(Event event) {
        if (this.memberInfo != null && !this.memberInfo.memberEventIds.contains(event.id)) {
            this.memberInfo.memberEventIds.add(event.id);
        }
    }

    public void removeUserEvent(Event event) {
        if (this.memberInfo != null && this.memberInfo.memberEventIds.contains(event.id)) {
            // Removal goes by position: indexOf finds the first entry equal to the id and
            // remove(int) drops it, so only one entry goes even if the list held repeats.
            this.memberInfo.memberEventIds.remove(this.memberInfo.memberEventIds.indexOf(event.id));
        }
    }

    @Override
    public List<Member> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, Member.class);
    }

    /**
     * Reads memberEventIds directly, so it reflects addUserEvent and removeUserEvent calls made
     * since the last deserialize replaced that list.
     */
    public boolean isUserEvent(Event event) {
        if (this.memberInfo == null) {
            return false;
        } else {
            return this.memberInfo.memberEventIds.contains(event.id);
        }
    }

    /**
     * Answers asynchronously: the callback runs once from inside AlbumManager's result, with true
     * or false and a null error on every path. A null album and a denied album therefore look the
     * same to the caller.
     */
    public void shouldViewAlbum(final int albumId, final ApiServiceCallback<Boolean> callback) {
        AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album result, ApiServiceErrorInfo errorInfo) {
                // A null album gives false; the errorInfo received here is not passed on.
                if (result == null) {
                    callback.result(false, null);
                    return;
                }

                if (result.categoryIds.size() == 0) {
                    // if this is not categorized with any specific categories
                    // we allow anyone to view this...
                    callback.result(true, null);
                    return;
                }

                // let's check to see user has the categories that are associated with this album
                callback.result(
                        CollectionUtilities.any(result.categoryIds,
                                new CollectionUtilities.Predicate<Integer>() {
                                    @Override
                                    public boolean evaluate(final Integer categoryId) {
                                        // The album is viewable when any of its category ids
                                        // equals the id of any category in the member's
                                        // memberInfo.categories. Without memberInfo it is not.
                                        return memberInfo != null && CollectionUtilities.any(memberInfo.categories,
                                                new CollectionUtilities.Predicate<CategoryItem>() {
                                                    @Override
                                                    public boolean evaluate(CategoryItem myCategory) {
                                                        // categoryId is unboxed before it is compared with
                                                        // the int id. Example: album categoryIds 3 and 7
                                                        // with member categories 5 and 7 match on 7, giving
                                                        // true; member categories 1 and 2 would give false.
                                                        return myCategory.id == categoryId.intValue();
                                                    }
                                                });
                                    }
                                }), null);
            }
        });
    }
}
