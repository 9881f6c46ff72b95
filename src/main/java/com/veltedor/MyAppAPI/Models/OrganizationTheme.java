/*
 * Carries a theme's id, name, description and color map, read from JSON in which the colors sit
 * under Values.Colors as name-to-text pairs.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

public class OrganizationTheme implements JsonSerializableObject<OrganizationTheme> {
    public int id = 0;
    public String name;
    public String description;

    public Map<String, String> colors;
    public Map<String, String> fonts;

    public OrganizationTheme() {}

    public OrganizationTheme(JsonObject jsonObject) {
        this.deserialize(jsonObject);
    }

    /**
     * This package-private constructor sets only the id, leaving name, description and both maps
     * null.
     */
    OrganizationTheme(int id) {
        this.id = id;
    }

    @Override
    public OrganizationTheme deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.name = jsonParseHelper.getAsString("Name");
        this.description = jsonParseHelper.getAsString("Description");

        this.colors = new HashMap<String, String>();
        this.fonts = new HashMap<String, String>();

        // A missing Values or Colors object makes the lookup throw, which is swallowed, leaving
        // colors empty. A color value that is not text stops the loop, and the colors read before
        // it are kept.
        try {
            JsonObject valuesJson = jsonObject.get("Values").getAsJsonObject();
            JsonObject colorsJson = valuesJson.get("Colors").getAsJsonObject();

            for (Map.Entry<String, JsonElement> entry : colorsJson.entrySet()) {
                this.colors.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception e) {}
        return this;
    }
}
