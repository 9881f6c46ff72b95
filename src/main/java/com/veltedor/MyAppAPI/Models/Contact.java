/*
 * Represents a contact person with a name, title, phone, SMS number, email and photo, filled from
 * JSON through JsonParseHelper. deserializeCollection turns a JSON array into a list of contacts,
 * which is how Department builds its contact list.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Contact implements JsonSerializableObject<Contact>, JsonSerializableCollection<Contact> {

    public int id;
    public String title;
    public String firstName;
    public String lastName;
    public String phoneNumber;
    public String smsNumber;
    public String emailAddress;
    public ImageAsset photo;

    public Contact() {
    }

    public Contact(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * As with Child, a null name part appears as the text "null" in the joined result.
     */
    public String fullName() {
        return this.firstName + " " + this.lastName;
    }

    public Contact deserialize(JsonObject jsonObject){
        if(jsonObject == null){
            return this;
        }
        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.title = jsonParseHelper.getAsString("Title");
        this.firstName = jsonParseHelper.getAsString("FirstName");
        this.lastName = jsonParseHelper.getAsString("LastName");
        // The JSON keys "Phone" and "Email" differ from the field names phoneNumber and
        // emailAddress.
        this.phoneNumber = jsonParseHelper.getAsString("Phone");
        this.smsNumber = jsonParseHelper.getAsString("SmsNumber");
        this.emailAddress = jsonParseHelper.getAsString("Email");

        // The photo comes from the nested "Photo" object and is converted by
        // ImageAsset.getImageAsset.
        JsonObject photoObject = jsonParseHelper.getAsJsonObject("Photo");
        this.photo = ImageAsset.getImageAsset(photoObject);

        return this;
    }

    public List<Contact> deserializeCollection(JsonArray jsonArray){
        return  JsonParseHelper.deserializeArray(jsonArray, Contact.class);
    }
}
