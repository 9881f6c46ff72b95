/*
 * Represents a child with a name, a birth date and face sample images read from JSON, plus an
 * isSelected flag that holds in-app selection state rather than data. fullName joins the two names
 * and also serves as toString.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Child implements JsonSerializableObject<Child>, JsonSerializableCollection<Child> {

    public int id;
    public String firstName;
    public String lastName;
    public Date birthDate;
    public List<ImageAsset> faceDetectionSamples;
    public boolean isSelected;

    /**
     * Starts with empty names and an empty sample list so fullName and list access work before any
     * data arrives; the JSON constructor does not run this one, so its fields start null.
     */
    public Child(){
        this.firstName = "";
        this.lastName = "";
        this.faceDetectionSamples = new ArrayList<>();
        this.isSelected = false;
    }

    public Child(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    public Child deserialize(JsonObject jsonObject){
        if(jsonObject == null){
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.firstName = jsonParseHelper.getAsString("FirstName");
        this.lastName = jsonParseHelper.getAsString("LastName");
        this.birthDate = jsonParseHelper.getAsDate("BirthDate");
        this.faceDetectionSamples = new ImageAsset().deserializeCollection(jsonParseHelper.getAsArray("FaceDetectionSamples"));
        // Selection is reset on every deserialize because the JSON carries no such field.
        this.isSelected = false;

        return this;
    }

    /**
     * Java concatenation renders a null part as "null"; with "A" and "B" the result is "A B".
     */
    public String fullName(){
        return this.firstName + " " + this.lastName;
    }

    public List<Child> deserializeCollection(JsonArray jsonArray){
        return  JsonParseHelper.deserializeArray(jsonArray, Child.class);
    }
    public String toString(){
        return this.fullName();
    }
}
