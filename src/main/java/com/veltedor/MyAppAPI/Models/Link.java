/*
 * Reads an organization link from "Id", "Name" and "Url". deserialize fills and returns the same
 * instance, so new Link().deserialize(json) reads a link in one step.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * A web page the organization lists in the More menu. url may hold an {{email}} placeholder.
 */
public class Link implements JsonSerializableObject<Link>, JsonSerializableCollection<Link> {
    public int id;
    public String name;
    public String url;

    public Link() {}

    @Override
    public Link deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.name = jsonParseHelper.getAsString("Name");
        // url is stored as sent, and any {{email}} placeholder is not replaced here.
        this.url = jsonParseHelper.getAsString("Url");

        return this;
    }

    /**
     * JsonParseHelper turns the array's elements into Links and relies on the public no-argument
     * constructor above.
     */
    @Override
    public List<Link> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, Link.class);
    }
}
