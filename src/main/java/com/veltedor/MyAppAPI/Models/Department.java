/*
 * Represents a department with a name, a description and a list of contacts read from the nested
 * "Contacts" array. copy makes a new Department that takes over each field value.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Department implements JsonSerializableObject<Department>, JsonSerializableCollection<Department> {

    public int id;
    public String name;
    public String description;
    public List<Contact> contacts;

    public Department() {
    }

    public Department(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    public Department deserialize(JsonObject jsonObject){
        if(jsonObject == null){
            return this;
        }
        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.name = jsonParseHelper.getAsString("Name");
        this.description = jsonParseHelper.getAsString("Description");
        // Each entry of the "Contacts" array becomes a Contact through Contact's own
        // deserializeCollection.
        this.contacts = new Contact().deserializeCollection(jsonParseHelper.getAsArray("Contacts"));

        return this;
    }

    public List<Department> deserializeCollection(JsonArray jsonArray){
        return  JsonParseHelper.deserializeArray(jsonArray, Department.class);
    }

    /**
     * The copy and the original share one contacts list object, so adding or removing a contact
     * through either shows in both; id, name and description can be changed separately.
     */
    public Department copy() {
        Department department = new Department();
        department.id = this.id;
        department.name = this.name;
        department.description = this.description;
        department.contacts = this.contacts;
        return department;
    }
}
