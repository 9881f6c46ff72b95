package com.veltedor.MyAppAPI.Utilities;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Null-safe reads from a JsonObject. A missing key, a JSON null or a value of the wrong kind gives
 * "", 0, false or null; the list getters never return null.
 */
public class JsonParseHelper {

    private JsonObject jsonObject;

    /**
     * A null object is allowed and reads as empty.
     */
    public JsonParseHelper(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Builds one T per object element of the array through its no-argument constructor and
     * deserialize. A null array gives an empty list; elements that are not objects are skipped.
     */
    public static <T extends JsonSerializableObject> List<T> deserializeArray(JsonArray jsonArray, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (jsonArray == null) {
            return list;
        }

        for (JsonElement element : jsonArray) {
            if (element == null || !element.isJsonObject()) {
                continue;
            }
            try {
                T item = clazz.newInstance();
                item.deserialize(element.getAsJsonObject());
                list.add(item);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return list;
    }

    private JsonElement get(String key) {
        if (jsonObject == null) {
            return null;
        }
        JsonElement element = jsonObject.get(key);
        return (element == null || element.isJsonNull()) ? null : element;
    }

    public String getAsString(String key) {
        JsonElement element = get(key);
        if (element == null || !element.isJsonPrimitive()) {
            return "";
        }
        return element.getAsString();
    }

    /**
     * Numbers and numeric strings are read; anything else gives 0.
     */
    public int getAsInt(String key) {
        JsonElement element = get(key);
        try {
            return element == null || !element.isJsonPrimitive() ? 0 : element.getAsInt();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getAsDouble(String key) {
        JsonElement element = get(key);
        try {
            return element == null || !element.isJsonPrimitive() ? 0 : element.getAsDouble();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * true and "true" (any case) give true.
     */
    public boolean getAsBoolean(String key) {
        JsonElement element = get(key);
        return element != null && element.isJsonPrimitive() && element.getAsBoolean();
    }

    public JsonObject getAsJsonObject(String key) {
        JsonElement element = get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /**
     * Null when the key holds no array, so callers can tell a missing array from an empty one.
     */
    public JsonArray getAsArray(String key) {
        JsonElement element = get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    public List<Integer> getAsArrayOfIntegers(String key) {
        List<Integer> list = new ArrayList<>();
        JsonArray array = getAsArray(key);
        if (array != null) {
            for (JsonElement element : array) {
                if (element != null && element.isJsonPrimitive()) {
                    list.add(element.getAsInt());
                }
            }
        }
        return list;
    }

    public List<String> getAsArrayOfStrings(String key) {
        List<String> list = new ArrayList<>();
        JsonArray array = getAsArray(key);
        if (array != null) {
            for (JsonElement element : array) {
                if (element != null && element.isJsonPrimitive()) {
                    list.add(element.getAsString());
                }
            }
        }
        return list;
    }

    /**
     * Reads a date in ApiConstants.DATE_AND_TIME_STRING as device local time. Anything after the
     * seconds (fractions, a zone) is ignored; a missing or unreadable value gives null.
     */
    public Date getAsDate(String key) {
        return parseDate(getAsString(key), TimeZone.getDefault());
    }

    /**
     * Same as getAsDate, but the value is read as UTC.
     */
    public Date getAsDateUtc(String key) {
        return parseDate(getAsString(key), TimeZone.getTimeZone("UTC"));
    }

    private static Date parseDate(String value, TimeZone timeZone) {
        if (value.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING);
        format.setTimeZone(timeZone);
        try {
            return format.parse(value);
        } catch (Exception e) {
            return null;
        }
    }
}
