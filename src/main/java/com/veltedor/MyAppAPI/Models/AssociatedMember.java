/*
 * Fills an associated member from one JSON object with the keys "Id", "FirstName" and "LastName".
 * deserializeCollection hands a whole array to JsonParseHelper, which builds one instance per
 * element from the class.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A member linked to the signed-in member's membership, listed under "AssociatedMembers".
 */
public class AssociatedMember implements JsonSerializableObject<AssociatedMember>, JsonSerializableCollection<AssociatedMember> {
    public int id;
    public String firstName;
    public String lastName;

    /**
     * Kept public and empty because instances are created from the class when an array is read.
     */
    public AssociatedMember() {}

    @Override
    public AssociatedMember deserialize(JsonObject jsonObject) {
        // A null object leaves the fields at their defaults (id 0, names null) instead of failing.
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.firstName = jsonParseHelper.getAsString("FirstName");
        this.lastName = jsonParseHelper.getAsString("LastName");

        return this;
    }

    @Override
    public List<AssociatedMember> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, AssociatedMember.class);
    }
}
