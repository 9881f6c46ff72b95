/*
 * Describes a category that an item can belong to, read from JSON, with its kind stored as a
 * CategoryItemType. The enum maps the server's integer codes to kinds, falls back to Other for
 * unknown codes, and gives each kind a label, an icon string, a color and a fixed sort position.
 * equals and hashCode both use id and name, so they stay consistent.
 */
package com.veltedor.MyAppAPI.Models;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class CategoryItem implements JsonSerializableObject<CategoryItem>, JsonSerializableCollection<CategoryItem> {

    public int id;
    public String name;
    public String description;
    public boolean isMemberCategory;
    public CategoryItemType categoryItemType;
    public boolean showInApp;
    public boolean isFilteredCategory;

    /**
     * Each constant carries the integer code used in the JSON "CategoryItemType" field; fromInt
     * turns codes back into constants.
     */
    public enum CategoryItemType {
        Other(0),
        Group(1),
        Session(2),
        Bus(3),
        Location(4);

        private int _value;

        CategoryItemType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Scans the five constants in turn; a code with no match, such as 7 or -1, yields Other
         * rather than null, so this method never returns a null type.
         */
        public static CategoryItemType fromInt(int i) {
            for (CategoryItemType type : CategoryItemType.values()) {
                if (type.getValue() == i) {
                    return type;
                }
            }

            return Other;
        }

        public String getDescription() {
            switch (this){
                case Group:
                    return "Group";
                case Session:
                    return "Session";
                case Bus:
                    return "Bus";
                case Location:
                    return "Location";
                case Other:
                default:
                    return "Other";
            }
        }

        public String getIcon() {
            switch (this){
                case Group:
                    return "\uF500";
                case Session:
                    return "\uF784";
                case Bus:
                    return "\uF55E";
                case Location:
                    return "\uF5A0";
                case Other:
                    return "\uF02C";
                default:
                    return "Other";
            }
        }

        /**
         * Each kind maps to its own fixed color; Other shares its branch with the default case.
         */
        public int getColor() {
            switch (this){
                case Group:
                    return Color.parseColor("#AEC4E5");
                case Session:
                    return Color.parseColor("#E5AEC4");
                case Bus:
                    return Color.parseColor("#DFE5AE");
                case Location:
                    return Color.parseColor("#AEDFE5");
                case Other:
                default:
                    return Color.parseColor("#AEE5CF");
            }
        }

        /**
         * Compares two kinds in the manner of a Comparator: negative means this kind sorts first,
         * positive means it sorts after, and zero means the same kind. The resulting order is
         * Session, Group, Bus, Location, Other, and each pair answers consistently in both
         * directions; for example, Bus against Group gives 1 while Group against Bus gives -1.
         */
        public int isSortedBefore(CategoryItemType secondCategoryItem){
            if(this == secondCategoryItem){
                return 0;
            } else {
                switch (this){
                    case Other:
                        // Other always goes last
                        return 1;
                    case Group:
                        // Group goes after Session
                        if(secondCategoryItem == Session)
                            return 1;
                        return -1;
                    case Session:
                        // Session always goes first
                        return -1;
                    case Bus:
                        // Bus goes after Session and Group
                        if(secondCategoryItem == Group || secondCategoryItem == Session)
                            return 1;
                        return -1;
                    case Location:
                        // Location goes after Session, Group and Bus
                        if(secondCategoryItem == Group || secondCategoryItem == Session || secondCategoryItem == Bus)
                            return 1;
                        return -1;
                    default:
                        return 0;
                }
            }
        }
    }

    public CategoryItem(){
    }

    /**
     * Builds a category of kind Other that is shown in the app; isFilteredCategory stays false.
     */
    public CategoryItem(int id, String name, String description, boolean isMemberCategory) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isMemberCategory = isMemberCategory;
        this.categoryItemType = CategoryItemType.Other;
        this.showInApp = true;
    }

    /**
     * Copies all seven fields; enum constants are single shared instances, so both objects refer
     * to the same type value.
     */
    public CategoryItem(CategoryItem categoryItem) {
        this.id = categoryItem.id;
        this.name = categoryItem.name;
        this.description = categoryItem.description;
        this.isMemberCategory = categoryItem.isMemberCategory;
        this.isFilteredCategory = categoryItem.isFilteredCategory;
        this.categoryItemType = categoryItem.categoryItemType;
        this.showInApp = categoryItem.showInApp;
    }

    public CategoryItem(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * Reads only id, name, description, kind and visibility; isMemberCategory and
     * isFilteredCategory keep whatever values the object already had. An unknown kind code passes
     * through fromInt and becomes Other.
     */
    public CategoryItem deserialize(JsonObject jsonObject){
        if(jsonObject == null){
            return this;
        }
        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.id = jsonParseHelper.getAsInt("Id");
        this.name = jsonParseHelper.getAsString("Name");
        this.description = jsonParseHelper.getAsString("Description");
        this.categoryItemType = CategoryItemType.fromInt(jsonParseHelper.getAsInt("CategoryItemType"));
        this.showInApp = jsonParseHelper.getAsBoolean("ShowInApp");

        return this;
    }

    public List<CategoryItem> deserializeCollection(JsonArray jsonArray){
        return  JsonParseHelper.deserializeArray(jsonArray, CategoryItem.class);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CategoryItem)) {
            return false;
        }

        CategoryItem categoryItemObj = (CategoryItem) o;
        return this.id == categoryItemObj.id && this.name.equals(categoryItemObj.name);
    }

    @Override
    public int hashCode() {
        int hash = 37;
        hash = 37 * (hash + this.id);
        hash = hash + this.name.hashCode();
        return hash;
    }
}
