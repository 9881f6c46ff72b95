/*
 * Records one check-in or check-out event for a child, read from JSON, with the event kind decoded
 * from an integer code into CheckInCheckOutActivityType. deserialize fills a single event, and
 * deserializeCollection turns a JSON array into a list of events through JsonParseHelper.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class CheckOutActivity implements JsonSerializableObject<CheckOutActivity>, JsonSerializableCollection<CheckOutActivity> {


    public int id;
    public String notes;
    public CheckInCheckOutActivityType activity;
    public int childId;
    public int guardianMemberId;
    public Date date;
    public Date scheduledDate;

    /**
     * Codes run from 0 to 7 and match the JSON "Activity" field; the check-in kinds use 1 to 3 and
     * the check-out kinds use 4 to 7.
     */
    public enum CheckInCheckOutActivityType {
        Unknown(0),
        CheckInAnnounced(1),
        CheckInOnBus(2),
        CheckInConfirmed(3),
        CheckOutAnnounced(4),
        CheckOutOnBus(5),
        CheckOutReleasedToGuardian(6),
        CheckOutScheduled(7);

        private int _value;

        CheckInCheckOutActivityType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Any code outside 0 to 7 maps to Unknown, the same constant as code 0, so an unrecognised
         * code and an explicit 0 cannot be told apart afterwards.
         */
        public static CheckInCheckOutActivityType fromInt(int i) {
            for (CheckInCheckOutActivityType type : CheckInCheckOutActivityType.values()) {
                if (type.getValue() == i) {
                    return type;
                }
            }

            return Unknown;
        }
    }

    public CheckOutActivity(){
    }

    public CheckOutActivity(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * A null object leaves every field unset; otherwise each field is overwritten in turn, and
     * both dates are parsed by JsonParseHelper.
     */
    public CheckOutActivity deserialize(JsonObject jsonObject){
        if(jsonObject == null){
            return this;
        }
        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.activity = CheckInCheckOutActivityType.fromInt(jsonParseHelper.getAsInt("Activity"));
        this.date = jsonParseHelper.getAsDate("Date");
        this.childId = jsonParseHelper.getAsInt("ChildId");
        this.guardianMemberId = jsonParseHelper.getAsInt("GuardianMemberId");
        this.id = jsonParseHelper.getAsInt("Id");
        this.notes = jsonParseHelper.getAsString("Notes");
        this.scheduledDate = jsonParseHelper.getAsDate("ScheduledDate");

        return this;
    }

    public List<CheckOutActivity> deserializeCollection(JsonArray jsonArray){
        return JsonParseHelper.deserializeArray(jsonArray, CheckOutActivity.class);
    }
}
