/*
 * Carries a member's membership details, notification and media permissions, organization,
 * categories, linked members and saved event ids, filled from a member's nested MemberInfo JSON.
 * Member builds it through getMemberInfo, which returns null for a null object. Member's methods
 * treat that null as having no membership data.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class MemberInfo implements JsonSerializableObject<MemberInfo>, JsonSerializableCollection<MemberInfo> {
    public int id;
    public int membershipType;
    public int languageId;
    public String membershipNumber;
    public Date startDate;
    public Date renewalDate;

    public boolean shouldDisplayInDirectory = false;
    public boolean shouldReceivePushNotifications = false;
    public boolean shouldReceiveEmailNotifications = false;
    public boolean shouldReceiveSmsNotifications = false;
    public boolean shouldViewSocialMedia = false;
    /**
     * The media permissions start true and the other flags false. These defaults only survive on
     * instances that are never deserialized or are deserialized from null, since deserialize
     * overwrites every flag.
     */
    public boolean canUploadMedia = true;
    public boolean canDeleteMedia = true;

    public int organizationId;
    public String organizationName;

    public List<CategoryItem> categories;
    public List<AssociatedMember> associatedMembers;
    /**
     * Ids of the events the member saved. Member's addUserEvent, removeUserEvent and isUserEvent
     * read and change this list in place, and each deserialize replaces it.
     */
    public List<Integer> memberEventIds;

    public MemberInfo() {}

    private MemberInfo(JsonObject jsonObject) {
        this.deserialize(jsonObject);
    }

    static MemberInfo getMemberInfo(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        return new MemberInfo(jsonObject);
    }

    @Override
    public MemberInfo deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);

        this.id = jsonParseHelper.getAsInt("Id");
        this.membershipType = jsonParseHelper.getAsInt("MembershipType");
        this.membershipNumber = jsonParseHelper.getAsString("MembershipNumber");
        this.startDate = jsonParseHelper.getAsDate("StartDate");
        this.renewalDate = jsonParseHelper.getAsDate("RenewalDate");
        this.shouldDisplayInDirectory = jsonParseHelper.getAsBoolean("ShouldDisplayInDirectory");
        this.shouldReceivePushNotifications = jsonParseHelper.getAsBoolean("ShouldReceivePushNotifications");
        this.shouldReceiveEmailNotifications = jsonParseHelper.getAsBoolean("ShouldReceiveEmailNotifications");
        this.shouldReceiveSmsNotifications = jsonParseHelper.getAsBoolean("ShouldReceiveSmsNotifications");
        this.canUploadMedia = jsonParseHelper.getAsBoolean("CanUploadMedia");
        this.canDeleteMedia = jsonParseHelper.getAsBoolean("CanDeleteMedia");
        this.shouldViewSocialMedia = jsonParseHelper.getAsBoolean("ShouldViewSocialMedia");
        this.organizationId = jsonParseHelper.getAsInt("OrganizationId");
        this.organizationName = jsonParseHelper.getAsString("OrganizationName");
        this.languageId = jsonParseHelper.getAsInt("LanguageId");
        this.associatedMembers = new AssociatedMember().deserializeCollection(jsonParseHelper.getAsArray("AssociatedMembers"));
        // Every category parsed here is flagged isMemberCategory by the loop below; Organization
        // parses the same CategoryItems key without setting that flag.
        this.categories = new CategoryItem().deserializeCollection(jsonParseHelper.getAsArray("CategoryItems"));

        for (CategoryItem categoryItem : this.categories) {
            categoryItem.isMemberCategory = true;
        }

        // Replaces the saved event list as a whole, discarding ids added locally through
        // Member.addUserEvent since the last parse.
        this.memberEventIds = jsonParseHelper.getAsArrayOfIntegers("MyEvents");

        return this;
    }

    @Override
    public List<MemberInfo> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, MemberInfo.class);
    }
}
