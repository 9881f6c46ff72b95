package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's work details, nested under "ProfessionalInfo" in a member record. Industries are
 * held as ids and resolved through IndustriesManager.
 */
public class ProfessionalInfo implements JsonSerializableObject<ProfessionalInfo> {
    public String title;
    public String companyName;
    public String companyPhone;
    public String companyWebSiteUrl;
    public List<Integer> industryIds = new ArrayList<>();

    public ProfessionalInfo() {}

    /**
     * Returns null for an absent block, so Member.professionalInfo stays null.
     */
    static ProfessionalInfo getProfessionalInfo(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        return new ProfessionalInfo().deserialize(jsonObject);
    }

    @Override
    public ProfessionalInfo deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.title = jsonParseHelper.getAsString("Title");
        this.companyName = jsonParseHelper.getAsString("CompanyName");
        this.companyPhone = jsonParseHelper.getAsString("CompanyPhone");
        this.companyWebSiteUrl = jsonParseHelper.getAsString("CompanyWebSiteUrl");
        this.industryIds = jsonParseHelper.getAsArrayOfIntegers("IndustryIds");

        return this;
    }
}
