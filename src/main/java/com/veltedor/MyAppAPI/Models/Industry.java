/*
 * Models an industry as an id and a name parsed from JSON. It also turns a list of industries, or
 * of industry ids resolved through IndustriesManager, into one comma-separated string of names.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Industry implements JsonSerializableObject<Industry>, JsonSerializableCollection<Industry> {
    public int id = 0;
    public String name = "";

    public Industry() {}

    public Industry(JsonObject jo) {
        deserialize(jo);
    }

    public Industry(Industry industry) {
        id = industry.id;
        name = industry.name;
    }

    /**
     * A null or empty id list returns '' without consulting IndustriesManager.
     */
    public static String getStringFromList(List<Integer> industryIds) {
        if (industryIds == null || industryIds.size() == 0)
            return "";

        List<Industry> industries = IndustriesManager.getIndustriesForIds(industryIds);

        return getStringFromIndustryList(industries);
    }

    public static String getStringFromIndustryList(List<Industry> industries) {
        String industryStr = "";

        for (Industry industry : industries)
            industryStr += industry.name + ", ";

        // Each name adds ', ', so names A and B build 'A, B, ', which loses its last two
        // characters to give 'A, B'; an empty list stays '' through this length check.
        if (industryStr.length() < 2)
            return industryStr;

        return industryStr.substring(0, industryStr.length() - 2);
    }

    @Override
    public Industry deserialize(JsonObject jo) {
        if (jo == null)
            return this;

        JsonParseHelper helper = new JsonParseHelper(jo);

        id = helper.getAsInt("Id");
        name = helper.getAsString("Name");

        return this;
    }

    @Override
    public List<Industry> deserializeCollection(JsonArray ja) {
        return JsonParseHelper.deserializeArray(ja, Industry.class);
    }
}
