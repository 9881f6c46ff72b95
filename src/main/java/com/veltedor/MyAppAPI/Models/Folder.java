/*
 * Models a folder node parsed from JSON, holding its metadata, child folders and PDF assets.
 * deserialize builds the whole subtree by parsing the Folders array into further Folder objects,
 * each of which parses its own children the same way. Equality and hashing use only id.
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

public class Folder implements JsonSerializableObject<Folder>, JsonSerializableCollection<Folder> {
    public int id = 0;
    public int parentId;
    public List<Integer> categoryIds;
    public Date date;
    public String description;
    public String name;

    public List<Folder> folders;
    public List<PdfAsset> pdfs;

    /**
     * Only this constructor starts with empty child lists; after deserialize, the lists are
     * whatever JsonParseHelper returns for the Folders and Pdfs keys.
     */
    public Folder() {
        folders = new ArrayList<>();
        pdfs = new ArrayList<>();
    }

    public Folder(JsonObject jo) {
        deserialize(jo);
    }

    @Override
    public Folder deserialize(JsonObject jo) {
        if (jo == null)
            return this;

        JsonParseHelper helper = new JsonParseHelper(jo);

        id = helper.getAsInt("Id");
        categoryIds = helper.getAsArrayOfIntegers("CategoryIds");
        date = helper.getAsDateUtc("Date");
        description = helper.getAsString("Description");
        folders = new Folder().deserializeCollection(helper.getAsArray("Folders"));
        name = helper.getAsString("Name");
        parentId = helper.getAsInt("ParentId");
        pdfs = new PdfAsset().deserializeCollection(helper.getAsArray("Pdfs"));

        return this;
    }

    @Override
    public List<Folder> deserializeCollection(JsonArray ja) {
        return JsonParseHelper.deserializeArray(ja, Folder.class);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Folder))
            return false;

        Folder folder = (Folder) o;

        return id == folder.id;
    }

    @Override
    public int hashCode() {
        return 37 + id;
    }
}
