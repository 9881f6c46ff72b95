package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * One of the organization's social media accounts. accountInfo is the page URL for Facebook and
 * Instagram and the account name for Twitter.
 */
public class SocialMediaAccount implements JsonSerializableObject<SocialMediaAccount>, JsonSerializableCollection<SocialMediaAccount> {
    public SocialMediaAccountType accountType;
    public String accountInfo;

    public SocialMediaAccount() {}

    @Override
    public SocialMediaAccount deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        JsonParseHelper jsonParseHelper = new JsonParseHelper(jsonObject);
        this.accountType = SocialMediaAccountType.fromInt(jsonParseHelper.getAsInt("AccountType"));
        this.accountInfo = jsonParseHelper.getAsString("AccountInfo");

        return this;
    }

    @Override
    public List<SocialMediaAccount> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, SocialMediaAccount.class);
    }

    /**
     * The integer values are the codes read from "AccountType".
     */
    public enum SocialMediaAccountType {
        Unknown(0),
        Facebook(1),
        Twitter(2),
        Instagram(3);

        private int _value;

        SocialMediaAccountType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Unknown codes map to Unknown instead of failing.
         */
        public static SocialMediaAccountType fromInt(int i) {
            for (SocialMediaAccountType type : SocialMediaAccountType.values()) {
                if (type.getValue() == i) {
                    return type;
                }
            }
            return Unknown;
        }
    }
}
