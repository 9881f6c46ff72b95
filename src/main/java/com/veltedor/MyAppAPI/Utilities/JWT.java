package com.veltedor.MyAppAPI.Utilities;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Reads JSON Web Tokens. The signature is not checked here; the server checks it on every call.
 */
public class JWT {

    /**
     * Returns the token's payload, its middle base64url part, as a JsonObject. A token that is not
     * of the form header.payload.signature, or whose payload is not a JSON object, throws.
     */
    public static JsonObject GetJwtJson(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("Not a JWT");
        }
        byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        return new JsonParser().parse(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
